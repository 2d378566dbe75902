// Stand-in for com.google.android.gms:play-services-maps (no map renderer here): only the members this app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Either a bitmap or the hue of the default marker (bitmap null).
 */
public final class BitmapDescriptor {
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
