// Stand-in for the Naver map SDK (not served by the registries here): only the members this app calls.
package com.naver.maps.map;

import android.location.Location;

import androidx.annotation.NonNull;

/**
 * What NaverMap asks for locations while tracking is on (FusedLocationSource here).
 */
public interface LocationSource {
    void activate(@NonNull OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
