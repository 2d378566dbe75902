// Stand-in for the Naver login SDK (com.naver.nid:naveridlogin-android-sdk, not served by the registries here): only the members this app calls.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE(""),
    CLIENT_ERROR_NOT_AVAILABLE("login_not_available");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
