// Stand-in for the Naver map SDK (not served by the registries here): only the members this app calls.
package com.naver.maps.map.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.naver.maps.map.LocationSource;

/**
 * Reports the newest last known location of the fragment's LocationManager when activated. The
 * permission request code is not used: the app asks for the permission itself.
 */
public class FusedLocationSource implements LocationSource {
    private final Fragment fragment;

    public FusedLocationSource(@NonNull Fragment fragment, int permissionRequestCode) {
        this.fragment = fragment;
    }

    @Override
    public void activate(@NonNull OnLocationChangedListener listener) {
        Context context = fragment.getContext();
        if (context == null) return;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;

        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location;
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // No location permission.
                return;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime()))
                newest = location;
        }

        if (newest != null) listener.onLocationChanged(newest);
    }

    @Override
    public void deactivate() {
    }
}
