// Stand-in for the Adjust SDK's Util (see Adjust.java).
package com.adjust.sdk;

import java.util.Map;

public final class Util {
    private Util() {}

    /** Adjust's uninstall-detection push carries exactly one entry: adjust_purpose = "uninstall detection". */
    public static boolean isAdjustUninstallDetectionPayload(Map<String, String> payload) {
        return payload != null && payload.size() == 1
                && "uninstall detection".equals(payload.get("adjust_purpose"));
    }
}
