// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.network;

public class ErrorResult {
    private final String errorMessage;

    public ErrorResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
