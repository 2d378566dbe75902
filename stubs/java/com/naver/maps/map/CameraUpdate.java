// Stand-in for the Naver map SDK (not served by the registries here): only the members this app calls.
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;

/**
 * A camera move: a new target, an absolute zoom or a zoom step. NaverMap.moveCamera applies it.
 */
public class CameraUpdate {
    private final LatLng target;
    private final double zoom;
    private final double zoomDelta;
    private CameraAnimation animation = CameraAnimation.None;

    private CameraUpdate(LatLng target, double zoom, double zoomDelta) {
        this.target = target;
        this.zoom = zoom;
        this.zoomDelta = zoomDelta;
    }

    public static CameraUpdate scrollTo(LatLng target) {
        return new CameraUpdate(target, Double.NaN, 0);
    }

    public static CameraUpdate zoomTo(double zoom) {
        return new CameraUpdate(null, zoom, 0);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, Double.NaN, 1);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, Double.NaN, -1);
    }

    public CameraUpdate animate(CameraAnimation animation) {
        this.animation = animation;
        return this;
    }

    boolean isAnimated() {
        return animation != CameraAnimation.None;
    }

    CameraPosition apply(CameraPosition from, double minZoom, double maxZoom) {
        LatLng newTarget = target != null ? target : from.target;
        double newZoom = (Double.isNaN(zoom) ? from.zoom : zoom) + zoomDelta;
        newZoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
        return new CameraPosition(newTarget, newZoom);
    }
}
