// Stand-in for the Naver map SDK (not served by the registries here): only the members this app calls.
package com.naver.maps.map;

import android.view.Gravity;

/**
 * Keeps the UI settings NaverMap is given; nothing is drawn.
 */
public class UiSettings {
    private boolean compassEnabled = true;
    private boolean locationButtonEnabled = false;
    private boolean zoomControlEnabled = true;
    private int logoGravity = Gravity.BOTTOM | Gravity.LEFT;
    private int[] logoMargin = new int[4];
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private float scrollGesturesFriction;
    private float zoomGesturesFriction;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setLocationButtonEnabled(boolean enabled) {
        locationButtonEnabled = enabled;
    }

    public void setZoomControlEnabled(boolean enabled) {
        zoomControlEnabled = enabled;
    }

    public void setLogoGravity(int gravity) {
        logoGravity = gravity;
    }

    public void setLogoMargin(int left, int top, int right, int bottom) {
        logoMargin = new int[]{left, top, right, bottom};
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setScrollGesturesFriction(float friction) {
        scrollGesturesFriction = friction;
    }

    public void setZoomGesturesFriction(float friction) {
        zoomGesturesFriction = friction;
    }
}
