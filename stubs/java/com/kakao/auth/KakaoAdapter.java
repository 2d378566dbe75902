// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract ISessionConfig getSessionConfig();

    public abstract IApplicationConfig getApplicationConfig();
}
