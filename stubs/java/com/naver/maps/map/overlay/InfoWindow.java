// Stand-in for the Naver map SDK (not served by the registries here): only the members this app calls.
package com.naver.maps.map.overlay;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A window for a marker, with the adapter that gives its text. The app sets the adapter but never
 * opens the window, so it has no marker.
 */
public class InfoWindow extends Overlay {
    public static abstract class Adapter {
    }

    public static abstract class DefaultTextAdapter extends Adapter {
        private final Context context;

        public DefaultTextAdapter(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public abstract CharSequence getText(@NonNull InfoWindow infoWindow);
    }

    private Adapter adapter;
    private Marker marker;

    public void setAdapter(@NonNull Adapter adapter) {
        this.adapter = adapter;
    }

    /** The marker the window is open on, or null. */
    public Marker getMarker() {
        return marker;
    }
}
