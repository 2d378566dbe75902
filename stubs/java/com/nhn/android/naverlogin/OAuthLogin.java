// Stand-in for the Naver login SDK (com.naver.nid:naveridlogin-android-sdk, not served by the registries here): only the members this app calls.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

/**
 * Naver sign-in is not available here: no token is ever held, and a login or token refresh ends
 * in failure.
 */
public class OAuthLogin {
    private static final String NOT_AVAILABLE = "Naver login is not available.";

    private static OAuthLogin instance;

    private boolean initialized;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        initialized = true;
    }

    public OAuthLoginState getState(Context context) {
        return initialized ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.NEED_INIT;
    }

    /**
     * No login screen can be shown here, so the handler is told that the login failed.
     */
    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        setLastError(OAuthErrorCode.CLIENT_ERROR_NOT_AVAILABLE, NOT_AVAILABLE);
        handler.run(false);
    }

    /**
     * There is no refresh token to use, so no new access token comes back.
     */
    public String refreshAccessToken(Context context) {
        setLastError(OAuthErrorCode.CLIENT_ERROR_NOT_AVAILABLE, NOT_AVAILABLE);
        return null;
    }

    /**
     * No token is held, so there is nothing left to delete.
     */
    public boolean logoutAndDeleteToken(Context context) {
        setLastError(OAuthErrorCode.NONE, "");
        return true;
    }

    public String getAccessToken(Context context) {
        return null;
    }

    public String getRefreshToken(Context context) {
        return null;
    }

    public long getExpiresAt(Context context) {
        return 0;
    }

    public String getTokenType(Context context) {
        return null;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    private void setLastError(OAuthErrorCode code, String desc) {
        lastErrorCode = code;
        lastErrorDesc = desc;
    }
}
