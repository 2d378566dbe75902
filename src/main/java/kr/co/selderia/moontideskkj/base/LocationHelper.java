/*
 * Wraps Google Play services location for a host activity: connect, fetch a last known fix, check
 * location settings, then stream periodic updates to one listener. The constructor builds the API
 * client and requests, start connects, and onConnected reports a cached or last known location
 * through onLocationConnected. startUpdates or refresh checks settings, and onResult either starts
 * updates or shows a resolution dialog whose outcome arrives back through onActivityResult. Each
 * update goes to onLocationChanged. The silently flag is forwarded untouched to both listener
 * calls.
 */
package kr.co.selderia.moontideskkj.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.text.DateFormat;
import java.util.Date;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class LocationHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>
    {

    /**
     * Request code for the settings resolution dialog; the host must pass its onActivityResult
     * calls to this class for the code to be matched.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Must be an AppCompatActivity: onConnected casts it for the success listener and onResult
     * casts it to Activity, throwing ClassCastException otherwise.
     */
    private Context context;

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    /**
     * Null until the first fix; when set, onConnected reports it directly instead of querying
     * again.
     */
    private Location lastLocation;
    private String lastUpdateTime;

    private boolean silently = false;

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Set even for a null result, so any delivered update lets resume restart updates
            // later.
            requestingUpdates = true;
            if ( locationResult == null ) {
                return;
            }
            // A batch may hold several fixes; each one is reported in order and the last ends up
            // in lastLocation.
            for ( Location location : locationResult.getLocations() ) {

                AppUtility.debug("LocationHelper", "onLoctionChanged : location " + location);

                lastLocation = location;
                lastUpdateTime = DateFormat.getTimeInstance().format(new Date());

                if (interactionListener != null) {
                    interactionListener.onLocationChanged(lastLocation, silently);
                }
            }
        }
    };

    private OnInteractionListener interactionListener;

    public LocationHelper(Context context) {
        this(context, false);
    }

    public LocationHelper(Context context, boolean silently) {
        this.context = context;
        this.silently = silently;
        // requestingUpdates is a Boolean object, and resume unboxes it, so leaving it null would
        // throw NullPointerException there.
        requestingUpdates = false;

        buildApiClient();
        // Must precede buildSettingsRequest, which adds locationRequest to the settings builder.
        createLocationRequest();
        buildSettingsRequest();
    }

    public boolean isSilently() {
        return silently;
    }

    /**
     * Only RESULT_OK starts updates; cancellation just logs, and other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    AppUtility.debug("LocationHelper", "User agreed to make required location settings changes.");
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    AppUtility.debug("LocationHelper", "User chose not to make required location settings changes.");
                    break;
            }
        }
    }

    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    private void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    private void checkLocationSettings() {
        // Asynchronous; the outcome arrives in onResult because this object is the result
        // callback.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsRequest);

        result.setResultCallback(this);
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();

        // Asks for a fix about every 10 seconds and accepts updates no faster than every 5
        // seconds.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    public void onConnected(Bundle bundle) {

        if (lastLocation == null) {
            // Either coarse or fine permission is enough; with neither, nothing is fetched and the
            // listener hears nothing.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
                // Binding the success listener to the activity ties its lifetime to that activity,
                // so it is removed once the activity stops.
                LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                        .addOnSuccessListener((AppCompatActivity) context, location -> handleLocation(location));
            }
        } else {
            if (interactionListener != null) {
                interactionListener.onLocationConnected(lastLocation, silently);
            }
        }
    }

    private void handleLocation(Location location) {
        // A null result means no known location, and the listener is not called.
        if ( location != null ) {
            lastLocation = location;
            DateFormat.getTimeInstance().format(new Date());

            if (interactionListener != null) {
                interactionListener.onLocationConnected(lastLocation, silently);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away instead of waiting for a new start call.
        apiClient.connect();
        AppUtility.debug("LocationHelper", "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppUtility.error("LocationHelper", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

        Toast.makeText(context, context.getResources().getString(R.string.location_connection_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        // SUCCESS starts updates, RESOLUTION_REQUIRED shows the system dialog, and
        // SETTINGS_CHANGE_UNAVAILABLE only logs, so updates never start in that case.
        final Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                AppUtility.debug("LocationHelper", "All location settings are satisfied.");
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                AppUtility.debug("LocationHelper", "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");

                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult((Activity)context, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    AppUtility.debug("LocationHelper", "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                AppUtility.debug("LocationHelper", "Location settings are inadequate, and cannot be " +
                        "fixed here. Dialog not created.");
                break;
        }
    }

    /**
     * Does nothing if the client is not connected or neither location permission is granted; the
     * main looper makes locationCallback run on the main thread.
     */
    private void startLocationUpdates() {
        AppUtility.debug("LocationHelper", "startLocationUpdates mGoogleApiClient.isConnected() : "+apiClient.isConnected());

        if (apiClient.isConnected()) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
                AppUtility.debug("LocationHelper", "startLocationUpdates FusedLocationApi");
                LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            }
        }
    }

    private void stopLocationUpdates() {
        AppUtility.debug("LocationHelper", "stopLocationUpdates mGoogleApiClient.isConnected() : "+apiClient.isConnected());

        if (apiClient.isConnected()) {
            FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(context);
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Leaves requestingUpdates as it is, so a later resume can restart the same updates.
     */
    public void pause() {
        if (apiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    public void refresh() {
        // Same path as startUpdates: a fresh settings check that restarts updates on success.
        checkLocationSettings();
    }

    public void resume() {
        // Restarts only when at least one update has arrived and stopUpdates has not been called
        // since.
        if (apiClient.isConnected() && requestingUpdates) {
            startLocationUpdates();
        }
    }

    public void setInteractionListener(OnInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void setSilently(boolean silently) {
        this.silently = silently;
    }

    public void start() {
        apiClient.connect();
    }

    public void startUpdates() {
        checkLocationSettings();
    }

    public void stop() {
        if (apiClient.isConnected()) {
            // Disconnecting does not clear requestingUpdates, so after start reconnects, resume
            // may restart updates.
            apiClient.disconnect();
        }
    }

    public void stopUpdates() {
        // Cleared here and not on pause, so a later resume restarts only paused updates.
        requestingUpdates = false;
        stopLocationUpdates();
    }

    /**
     * Set true by locationCallback, false in the constructor and in stopUpdates.
     */
    private Boolean requestingUpdates;

    /**
     * onLocationConnected delivers the cached or last known fix after connecting;
     * onLocationChanged delivers each periodic update.
     */
    public interface OnInteractionListener {
        void onLocationConnected(Location location, boolean silently);
        void onLocationChanged(Location location, boolean silently);
    }
}
