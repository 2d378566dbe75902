// Stand-in for the Naver map SDK (not served by the registries here): only the members this app calls.
package com.naver.maps.map.overlay;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Opened on a marker, it shows the view its adapter makes for it.
 */
public class InfoWindow extends Overlay {
    public static abstract class Adapter {
        @NonNull
        public abstract View getView(@NonNull InfoWindow infoWindow);
    }

    /**
     * Shows getText in a TextView.
     */
    public static abstract class DefaultTextAdapter extends Adapter {
        private final Context context;

        public DefaultTextAdapter(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public abstract CharSequence getText(@NonNull InfoWindow infoWindow);

        @NonNull
        @Override
        public View getView(@NonNull InfoWindow infoWindow) {
            TextView textView = new TextView(context);
            textView.setText(getText(infoWindow));
            return textView;
        }
    }

    private Adapter adapter;
    private Marker marker;

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(@NonNull Adapter adapter) {
        this.adapter = adapter;
    }

    /** The marker the window is open on, or null. */
    public Marker getMarker() {
        return marker;
    }

    public void open(@NonNull Marker marker) {
        this.marker = marker;
        setMap(marker.getMap());
    }

    public void close() {
        marker = null;
        setMap(null);
    }
}
