// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.auth;

public class KakaoSDK {
    private static KakaoAdapter adapter;

    /**
     * Keeps the adapter and sets up the current session from its session config.
     */
    public static void init(KakaoAdapter adapter) {
        KakaoSDK.adapter = adapter;
        Session.initialize(adapter.getSessionConfig());
    }
}
