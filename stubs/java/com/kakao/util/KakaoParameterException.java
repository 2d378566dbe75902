// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.util;

public class KakaoParameterException extends Exception {
    public KakaoParameterException(String message) {
        super(message);
    }
}
