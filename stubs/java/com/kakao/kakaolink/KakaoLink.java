// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.kakaolink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kakao.util.KakaoParameterException;

/**
 * Sends the message text to KakaoTalk as a plain share (ACTION_SEND). The app button can't travel
 * in a plain share, so only the text is sent.
 */
public class KakaoLink {
    private static final String KAKAO_TALK_PACKAGE = "com.kakao.talk";

    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
        if (context == null) {
            throw new KakaoParameterException("context is null.");
        }
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) throws KakaoParameterException {
        if (builder.text == null) {
            throw new KakaoParameterException("The message has no text.");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(KAKAO_TALK_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, builder.text);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
