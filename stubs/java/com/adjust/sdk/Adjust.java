// Stand-in for the Adjust SDK (com.adjust.sdk), an ad-attribution service no registry here serves
// with all the members this app calls. It keeps what reaches it and logs it under tag "Adjust";
// no server answers, so the adid and attribution stay null until a test sets them.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static final String TAG = "Adjust";

    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    public static final List<AdjustAdRevenue> trackedAdRevenues = new ArrayList<>();
    public static String pushToken;
    /** What Adjust's server answered; null while none has. */
    public static String adid;
    public static AdjustAttribution attribution;

    private Adjust() {}

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        Log.d(TAG, "Event tracked: " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        trackedAdRevenues.add(adRevenue);
        Log.d(TAG, "Ad revenue tracked: " + adRevenue);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
        Log.d(TAG, "Push token set: " + token);
    }

    public static void sendFirstPackages() {
        Log.d(TAG, "Queued packages sent");
    }

    public static String getAdid() {
        return adid;
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }
}
