// Stand-in for the TopOn SDK's ad info (see TUSDK.java): a stand-in ad sells nothing.
package com.thinkup.core.api;

public class TUAdInfo {
    public int getNetworkFirmId() {
        return 0;
    }

    public double getPublisherRevenue() {
        return 0.0;
    }

    public String getCurrency() {
        return "USD";
    }
}
