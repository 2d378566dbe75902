// Stand-in for the old (before v20) com.google.firebase:firebase-config API (not served here; no config server): only the members this app calls.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
