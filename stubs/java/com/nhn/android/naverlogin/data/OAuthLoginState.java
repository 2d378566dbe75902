// Stand-in for the Naver login SDK (com.naver.nid:naveridlogin-android-sdk, not served by the registries here): only the members this app calls.
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_INIT,
    NEED_LOGIN,
    NEED_REFRESH_TOKEN,
    OK
}
