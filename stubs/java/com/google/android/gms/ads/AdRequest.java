// Stand-in for com.google.android.gms:play-services-ads (no ad service here; shows nothing, never loads an ad): only the members this app calls.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
