// Stand-in for the Naver map SDK (not served by the registries here): only the members this app calls.
package com.naver.maps.map;

import android.graphics.PointF;
import android.location.Location;

import androidx.annotation.NonNull;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, map type, UI settings, location tracking and overlays it is given, and calls
 * back the camera listeners on every camera move. Nothing is drawn.
 */
public class NaverMap {
    /** Camera change reasons passed to OnCameraChangeListener. */
    private static final int REASON_DEVELOPER = 0;
    private static final int REASON_LOCATION = -3;

    private static final double MINIMUM_ZOOM = 0;
    private static final double MAXIMUM_ZOOM = 21;

    public enum MapType {
        Basic,
        Hybrid
    }

    public interface OnMapClickListener {
        void onMapClick(@NonNull PointF point, @NonNull LatLng coord);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(int reason, boolean animated);
    }

    // Starts over Seoul City Hall.
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(37.5666102, 126.9783881), 14);
    private MapType mapType = MapType.Basic;
    private float symbolScale = 1f;
    private final UiSettings uiSettings = new UiSettings();
    private OnMapClickListener onMapClickListener;
    private final List<OnCameraChangeListener> cameraChangeListeners = new ArrayList<>();
    private LocationSource locationSource;
    private boolean locationSourceActive = false;
    private LocationTrackingMode locationTrackingMode = LocationTrackingMode.None;
    private final List<Overlay> overlays = new ArrayList<>();

    NaverMap() {
    }

    @NonNull
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(@NonNull CameraUpdate update) {
        moveCamera(update.apply(cameraPosition, MINIMUM_ZOOM, MAXIMUM_ZOOM), REASON_DEVELOPER, update.isAnimated());
    }

    private void moveCamera(CameraPosition position, int reason, boolean animated) {
        cameraPosition = position;
        for (OnCameraChangeListener listener : new ArrayList<>(cameraChangeListeners)) {
            listener.onCameraChange(reason, animated);
        }
    }

    public void addOnCameraChangeListener(@NonNull OnCameraChangeListener listener) {
        cameraChangeListeners.add(listener);
    }

    public void setMapType(@NonNull MapType mapType) {
        this.mapType = mapType;
    }

    public void setSymbolScale(float symbolScale) {
        this.symbolScale = symbolScale;
    }

    @NonNull
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        stopLocationSource();
        locationSource = source;
        if (locationTrackingMode != LocationTrackingMode.None) startLocationSource();
    }

    /**
     * Any mode but None activates the location source; in Follow the camera moves to each
     * location it reports.
     */
    public void setLocationTrackingMode(@NonNull LocationTrackingMode mode) {
        locationTrackingMode = mode;
        if (mode == LocationTrackingMode.None) stopLocationSource();
        else startLocationSource();
    }

    private void startLocationSource() {
        if (locationSource == null || locationSourceActive) return;
        locationSourceActive = true;
        locationSource.activate(this::onLocationChanged);
    }

    private void stopLocationSource() {
        if (locationSource == null || !locationSourceActive) return;
        locationSourceActive = false;
        locationSource.deactivate();
    }

    private void onLocationChanged(Location location) {
        if (location == null || !locationSourceActive) return;
        if (locationTrackingMode == LocationTrackingMode.Follow) {
            LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
            moveCamera(new CameraPosition(target, cameraPosition.zoom), REASON_LOCATION, false);
        }
    }

    /**
     * The overlays on this map, in the order they were added. Overlay.setMap adds to and removes
     * from this list.
     */
    @NonNull
    public List<Overlay> getOverlays() {
        return overlays;
    }
}
