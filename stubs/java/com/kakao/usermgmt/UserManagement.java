// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.usermgmt;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeResponseCallback;

public class UserManagement {
    /**
     * The Kakao session is never open here, so the request ends as a closed session.
     */
    public static void requestMe(MeResponseCallback callback) {
        callback.onSessionClosed(new ErrorResult("Kakao session is closed."));
    }
}
