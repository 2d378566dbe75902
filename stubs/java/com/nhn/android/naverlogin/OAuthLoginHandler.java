// Stand-in for the Naver login SDK (com.naver.nid:naveridlogin-android-sdk, not served by the registries here): only the members this app calls.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    /**
     * Called with the outcome of a login.
     */
    public abstract void run(boolean success);
}
