// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Kakao sign-in is not available here: the session is always closed, holds no tokens, and every
 * open attempt is reported to the callbacks as a failure.
 */
public class Session {
    private static Session currentSession;

    private final ISessionConfig config;
    private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();

    private Session(ISessionConfig config) {
        this.config = config;
    }

    static void initialize(ISessionConfig config) {
        currentSession = new Session(config);
    }

    public static Session getCurrentSession() {
        if (currentSession == null) {
            throw new IllegalStateException("Session is not initialized. Call KakaoSDK.init first.");
        }
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return false;
    }

    public boolean isClosed() {
        return true;
    }

    public boolean isOpenable() {
        return false;
    }

    public void close() {
        // Never opened, so there is nothing to close.
    }

    public String getAccessToken() {
        return null;
    }

    public String getRefreshToken() {
        return null;
    }

    public boolean isProjectLogin() {
        return config.getApprovalType() == ApprovalType.PROJECT;
    }

    /**
     * The types from the session config; none, or KAKAO_LOGIN_ALL, means every type.
     */
    public AuthType[] getAuthTypes() {
        AuthType[] types = config.getAuthTypes();
        if (types == null || types.length == 0) {
            return AuthType.values();
        }
        for (AuthType type : types) {
            if (type == AuthType.KAKAO_LOGIN_ALL) {
                return AuthType.values();
            }
        }
        return types;
    }

    /**
     * No login screen can be started here, so each callback is told that opening failed.
     */
    public void open(AuthType authType, Activity activity) {
        KakaoException exception = new KakaoException("Kakao login (" + authType + ") is not available.");
        for (ISessionCallback callback : new ArrayList<ISessionCallback>(callbacks)) {
            callback.onSessionOpenFailed(exception);
        }
    }

    /**
     * No Kakao login activity is ever started, so no result belongs to the session.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
