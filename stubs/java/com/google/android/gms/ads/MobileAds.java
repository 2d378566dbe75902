// Stand-in for com.google.android.gms:play-services-ads (no ad service here; shows nothing, never loads an ad): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /**
     * Nothing to start: there is no ad service here.
     */
    public static void initialize(Context context) {
    }
}
