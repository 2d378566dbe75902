// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.util.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class TalkProtocol {
    /**
     * True when the KakaoTalk app is installed.
     */
    public static boolean existCapriLoginActivityInTalk(Context context, boolean projectLogin) {
        try {
            context.getPackageManager().getPackageInfo("com.kakao.talk", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
