// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.auth;

public enum ApprovalType {
    INDIVIDUAL,
    PROJECT
}
