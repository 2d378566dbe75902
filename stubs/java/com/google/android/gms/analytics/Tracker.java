// Stand-in for com.google.android.gms:play-services-analytics (not served by the registries here; records nothing): only the members this app calls.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
