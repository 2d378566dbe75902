// Stand-in for com.google.android.gms.common.api.Api (play-services-base, not on the class path here): only the members this app calls.
package com.google.android.gms.common.api;

/**
 * Names one API that a GoogleApiClient is built with.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
