// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
