/*
 * Lists sea-weather observation stations in a fragment, next to the user's current location when
 * location is allowed. onCreate restores or receives the tide location, places the stations
 * fragment, registers for the observation broadcast and calls onRefresh to ask TideIntentService
 * for the list. The fragment reaches this activity through prepareDataList, prepareMyLocation and
 * prepareTideLocation, and is told about new data with dataLoaded. Location access runs as a chain
 * of steps: location services check, settings dialog, permission request, permission result, and
 * then startLocationHelper. That last step also depends on the user's location preference. The
 * LocationHelper is started in onStart and stopped in onStop, and it writes fixes into myLocation.
 */
package kr.co.selderia.moontideskkj;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Map;

import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.base.LocationHelper;
import kr.co.selderia.moontideskkj.data.SeaWeatherObs;
import kr.co.selderia.moontideskkj.data.TideLocation;
import kr.co.selderia.moontideskkj.fragments.SeaWeatherObsStationsFragment;
import kr.co.selderia.moontideskkj.fragments.SeaWeatherObsStationsNFragment;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;

public class SeaWeatherObsActivity extends BaseActivity implements SeaWeatherObsStationsFragment.FragmentListener, LocationHelper.OnInteractionListener {

    public final static String ARG_SEA_WEATHER_OBS_STATIONS = "ARG_SEA_WEATHER_OBS_STATIONS";
    private final static String TAG = SeaWeatherObsActivity.class.getName();
    public final static String ARG_TIDE_LOCATION = "ARG_TIDE_LOCATION";

    /**
     * Latest station list from the service. It is null before the first broadcast, or when a
     * broadcast carries no list, and it survives recreation through the saved state.
     */
    private ArrayList<SeaWeatherObs> observations;
    private TideLocation tideLocation;

    /**
     * Only fine location is requested, so onPermissionResult acts on that single entry.
     */
    String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    private LocationHelper locationHelper;
    /**
     * Set and cleared by the fragment's attach and detach callbacks, so updateViews only notifies
     * a fragment that is currently attached.
     */
    private SeaWeatherObsStationsFragment stationsFragment = null;
    /**
     * Last fix reported by LocationHelper. It is reset to null each time the helper starts, so the
     * fragment sees no location until a new fix arrives.
     */
    private Location myLocation = null;
    /**
     * True once either location permission is known to be granted. canUseLocation also needs the
     * user preference before any tracking starts.
     */
    private boolean locationPermitted = false;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean success = intent.getBooleanExtra("kr.co.selderia.moontideskkj.service.action.BROADCAST_ARG_RESULT", false);
            AppUtility.debug(TAG, intent.getAction() + " action received, success: " + success);
            if (success) {
                if ("kr.co.selderia.moontideskkj.service.action.BROADCAST_SEA_WEATHER_OBS_UPDATED".equals(intent.getAction())) {
                    // The list may be null even on success; updateViews then shows the alert
                    // message.
                    observations = intent.getParcelableArrayListExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_DATA");
                    updateViews();
                }
            }
            else {
                if (intent.getAction().equals("kr.co.selderia.moontideskkj.service.action.BROADCAST_SEA_WEATHER_OBS_UPDATED")) {
                    // On failure, any list the service still sent is shown before the failure
                    // toast.
                    observations = intent.getParcelableArrayListExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_DATA");
                    updateViews();
                    Toast.makeText(SeaWeatherObsActivity.this, R.string.failed_receive_sea_weather_obs, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onPrepareLayout() {

    }

    @Override
    protected void onPostLayout() {

    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts an asynchronous
     * request and returns false, and the outcome arrives later in onPermissionResult.
     */
    boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // When the system says a rationale is due, the explanation toast is shown first and the
        // request waits 3.5 seconds, so the toast can be read before the permission dialog covers
        // it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(this, R.string.message_need_to_enabled_location, Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
            handler.postDelayed(() -> launchPermissionRequest(), 3500);
        }
        else {
            permissionLauncher.launch(locationPermissions);
        }

        return false;
    }

    /**
     * Location counts as available if either the GPS or the network provider is on. A missing
     * LocationManager counts as unavailable.
     */
    public boolean checkLocationServicesStatus() {
        LocationManager locationManager = ContextCompat.getSystemService(this, LocationManager.class);
        if (locationManager == null)
            return false;

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean canUseLocation() {
        // Both conditions must hold, and the preference defaults to false, so location tracking is
        // off until the user has turned it on.
        return locationPermitted && PrefUtility.getBoolean(getResources().getString(R.string.preference_key_access_location), false);
    }

    @Override
    public void onBackPressed() {
        // With no fragment back stack, leaving depends on how the activity was reached. If another
        // activity of the task lies beneath it, handleBackPressed runs instead. If this is the
        // task's only activity, MainActivity is started first, so backing out lands on the main
        // screen instead of closing the app.
        if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            if (!isTaskRoot()) {
                super.handleBackPressed();
                return;
            }
            else {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        // With fragment back stack entries this pops one; in the task-root case it finishes this
        // activity after MainActivity has been launched.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sea_weather_obs);

        // Saved state wins over the intent, and it also restores the station list so the screen
        // has data before the service answers.
        if (savedInstanceState != null) {
            observations = savedInstanceState.getParcelableArrayList(ARG_SEA_WEATHER_OBS_STATIONS);
            tideLocation = (TideLocation) savedInstanceState.getSerializable(ARG_TIDE_LOCATION);
        }
        else if (getIntent().getExtras() != null) {
            tideLocation = (TideLocation) getIntent().getExtras().getSerializable(ARG_TIDE_LOCATION);
        }

        AppUtility.debug(TAG, "tideLocation: " + tideLocation);

        setupViews2();

        getSupportActionBar().setTitle(R.string.sea_weather);
        setupAdView();

        // The container is replaced, not added, so the stations fragment is not stacked twice.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SeaWeatherObsStationsNFragment(), "Sea Weather Observations").commit();

        addMenuFragment(savedInstanceState);

        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("kr.co.selderia.moontideskkj.service.action.BROADCAST_SEA_WEATHER_OBS_UPDATED"));
        loadAd();

        // Checks the values against -1, which is PackageManager.PERMISSION_DENIED. The condition
        // is false only when both coarse and fine location are denied. For example, coarse granted
        // with fine denied still sets locationPermitted.
        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == -1 && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == -1)) {
            locationPermitted = true;
            startLocationHelper();
        }

        // The service answer arrives through updateReceiver, which updates the list and tells the
        // fragment.
        onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.close_only, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onFragmentAttached(SeaWeatherObsStationsFragment fragment) {
        stationsFragment = fragment;
    }

    @Override
    public void onFragmentDetached(SeaWeatherObsStationsFragment fragment) {
        stationsFragment = null;
    }

    @Override
    public void onLocationChanged(Location location, boolean newLocationFound) {
        // Only stores the fix; the fragment reads it on demand through prepareMyLocation.
        myLocation = location;
    }

    @Override
    public void onLocationConnected(Location location, boolean newLocationFound) {
        myLocation = location;
    }

    @Override
    public void onMapAuthenticationError(SeaWeatherObsStationsFragment fragment) {
        if (fragment == null)
            return;

        // The failed fragment is detached in the same transaction that puts the replacement in the
        // container, so the two fragments are never shown together.
        getSupportFragmentManager().beginTransaction().detach(fragment).replace(R.id.container, new SeaWeatherObsStationsNFragment(), "Sea Weather Observations").commit();
        PrefUtility.setKakaoMapEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int index = item.getItemId();
        switch (index) {
            case R.id.menu_close:

                onBackPressed();
                return true;

            case R.id.menu_refresh:

                onRefresh();
                return true;

            case android.R.id.home:

                onBackPressed();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onRefresh() {
        TideIntentService.startActionSeaWeatherObs(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-null values are stored; on restore a missing key reads back as null, which
        // gives the same state.
        if (observations != null)
            outState.putParcelableArrayList(ARG_SEA_WEATHER_OBS_STATIONS, observations);
        if (tideLocation != null)
            outState.putSerializable(ARG_TIDE_LOCATION, tideLocation);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Tracking resumes each time the screen becomes visible. It does nothing unless
        // canUseLocation allows it.
        startLocationHelper();
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Stopping here pairs with onStart, so location updates run only while the activity is
        // visible.
        stopLocationHelper();
        super.onStop();
    }

    @Override
    public ArrayList<SeaWeatherObs> prepareDataList() {
        // The fragment reads the shared list here. It can be null before data arrives.
        return observations;
    }

    @Override
    public Location prepareMyLocation() {
        return myLocation;
    }

    @Override
    public TideLocation prepareTideLocation() {
        return tideLocation;
    }

    @Override
    public boolean requestLocationPermission() {
        if (!checkLocationServicesStatus()) {
            showLocationSettingsDialog();
            return false;
        }
        else
            return checkLocationPermission();
    }

    /**
     * Shows the alert message when there is no list, hides it otherwise. It then tells the
     * attached fragment to reload. With no fragment attached, the list stays in observations for
     * prepareDataList.
     */
    private void updateViews() {
        AppUtility.debug(TAG, "seaWeatherObsList : " + observations);
        if (observations == null)
            findViewById(R.id.alert_message).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.alert_message).setVisibility(View.GONE);

        if (stationsFragment != null)
            stationsFragment.dataLoaded(true);
    }

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started.
     */
    ActivityResultLauncher<Intent> locationSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onLocationSettingsResult);

    private void onLocationSettingsResult(ActivityResult result) {
        // A result of RESULT_OK enables location and starts the helper, RESULT_CANCELED only logs,
        // and any other code is ignored.
        switch (result.getResultCode()) {
            case Activity.RESULT_OK:
                // All required changes were successfully made
                AppUtility.debug(TAG, "User agreed to make required location settings changes.");
                locationPermitted = true;
                startLocationHelper();
                break;
            case Activity.RESULT_CANCELED:
                // The user was asked to change settings, but chose not to
                AppUtility.debug(TAG, "User chose not to make required location settings changes.");
                break;
        }
    }

    /**
     * Also a field initializer for the same registration-order reason. Both
     * checkLocationPermission and onPermissionResult use it to ask again.
     */
    ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionResult);

    private void onPermissionResult(Map<String, Boolean> grantResults) {
        // Each returned permission is checked, but only the fine-location entry is acted on.
        for (Map.Entry<String, Boolean> entry : grantResults.entrySet()) {
            Boolean value = entry.getValue();

            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(entry.getKey())) {
                if (!value) {
                    Toast.makeText(this, getResources().getString(R.string.message_need_to_enabled_location), Toast.LENGTH_SHORT).show();
                    // After a denial, the request is asked again 1.5 seconds later only while the
                    // system still says a rationale is due. Otherwise the user just sees the
                    // toast.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            String[] permissionArray = {Manifest.permission.ACCESS_FINE_LOCATION};
                            permissionLauncher.launch(permissionArray);
                        }, 1500);
                    }
                }
                else {
                    // A grant sets locationPermitted and starts the helper right away, but the
                    // helper still waits on the location preference.
                    locationPermitted = true;
                    startLocationHelper();
                }
            }
        }
    }

    private void launchPermissionRequest() {
        // Lets the delayed Handler in checkLocationPermission re-issue the same fine-location
        // request.
        permissionLauncher.launch(locationPermissions);
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        // Opens the system location-source settings through the launcher, so returning from that
        // screen calls onLocationSettingsResult.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        locationSettingsLauncher.launch(intent);
    }

    private void showLocationSettingsDialog() {
        // Cancelable dialog: Settings opens the location settings screen, Cancel or dismissing it
        // leaves location off.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.title_fishing_spot_location);
        alertDialog.setMessage(R.string.message_fishing_spot_location_setting);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(R.string.label_settings, (dialog, which) -> {
            openLocationSettings(dialog, which);
        });
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void startLocationHelper() {
        AppUtility.debug(TAG, "startLocationHelper");
        // Runs only when permission and the preference both allow it. The helper is created once,
        // lazily, and reused on every later start.
        if (canUseLocation()) {
            // Clearing the old fix keeps a stale location from being shown after a restart.
            myLocation = null;
            if (locationHelper == null) {
                locationHelper = new LocationHelper(this);
                locationHelper.setInteractionListener(this);
            }
            // start is called before startUpdates; stopLocationHelper undoes them in the reverse
            // order.
            locationHelper.start();
            locationHelper.startUpdates();
        }
    }

    private void stopLocationHelper() {
        // A helper that was never created means tracking never started, so there is nothing to
        // stop.
        if (locationHelper != null) {
            locationHelper.stopUpdates();
            locationHelper.stop();
        }
    }
}
