// Stand-in for com.google.android.gms:play-services-maps (no map renderer here): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws nothing. It keeps the markers, camera and flags the code sets, and calls back the
 * listeners it sets when a test taps a marker or an info window through performMarkerClick and
 * performInfoWindowClick.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled = false;
    private boolean myLocationEnabled = false;
    private boolean indoorEnabled = true;
    private boolean buildingsEnabled = true;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Stand-in only: the markers added so far, in order.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /**
     * A bounds update centres the camera on the bounds and keeps the zoom, as there is no view
     * size to fit them to.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            cameraPosition = CameraPosition.fromLatLngZoom(update.bounds.getCenter(), cameraPosition.zoom);
        } else {
            cameraPosition = CameraPosition.fromLatLngZoom(update.latLng, update.zoom);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * Stand-in only: taps the marker. When no listener consumes the tap, the camera moves to the
     * marker and its info window opens, as on a real map. Returns whether the listener consumed it.
     */
    public boolean performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        cameraPosition = CameraPosition.fromLatLngZoom(marker.getPosition(), cameraPosition.zoom);
        marker.showInfoWindow();
        return false;
    }

    /**
     * Stand-in only: taps the marker's info window.
     */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
