// Stand-in for the Naver map SDK (not served by the registries here): only the members this app calls.
package com.naver.maps.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A plain view that hands out one NaverMap; nothing is drawn. The lifecycle calls only track
 * whether the view was destroyed.
 */
public class MapView extends View {
    private NaverMap map;
    private boolean destroyed = false;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls back on the main thread, after the current message, unless the view is destroyed by
     * then.
     */
    public void getMapAsync(@NonNull final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (map == null) map = new NaverMap();
            callback.onMapReady(map);
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void onLowMemory() {
    }
}
