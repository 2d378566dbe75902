// Stand-in for the Naver map SDK (not served by the registries here): only the members this app calls.
package com.naver.maps.map;

public enum CameraAnimation {
    None,
    Easing
}
