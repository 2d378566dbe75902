// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.kakaolink;

import com.kakao.util.KakaoParameterException;

public class KakaoTalkLinkMessageBuilder {
    String text;
    String buttonText;
    AppActionBuilder.Action buttonAction;

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        if (text == null || text.isEmpty()) {
            throw new KakaoParameterException("The message text is empty.");
        }
        this.text = text;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text, AppActionBuilder.Action action) throws KakaoParameterException {
        if (text == null || text.isEmpty()) {
            throw new KakaoParameterException("The button text is empty.");
        }
        this.buttonText = text;
        this.buttonAction = action;
        return this;
    }
}
