/*
 * Shows the stored tide locations as labelled markers on a Google map and lets the user pick one
 * for a forecast or add it to favourites. onCreate loads the location list from the defaults, then
 * checkLocationPermission either asks for coarse location or goes straight to initMapFragment.
 * Both paths end in getMapAsync, whose onMapReady callback stores the map and runs setupMap.
 * setupMap turns on the my-location layer when permitted, builds the markers and then fits the
 * camera, reading the markers list that addLocationMarkers filled. A chosen location leaves
 * through a local broadcast carrying the marker's snippet as its ID, after which the activity
 * finishes.
 */
package kr.co.selderia.moontideskkj;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import kr.co.selderia.moontideskkj.util.AppUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSelectionMapActivity extends AdInitActivity implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_MAPS = 1;

    /**
     * Null until onMapReady; initMapFragment asks for the map only while this is null, so once
     * set, later onResume calls do not run setup again.
     */
    private GoogleMap googleMap;

    Toolbar toolbar;
    /**
     * Written from the first grant result; setupMap checks the permission itself rather than
     * reading this flag.
     */
    boolean locationPermissionGranted = false;
    /**
     * The defaults' "locations" array, or an empty array if loading failed, so the marker loop
     * then adds nothing.
     */
    JSONArray locations;

    /**
     * Rebuilt on each addLocationMarkers call and read later by the layout listener in
     * fitCameraToMarkers.
     */
    List<Marker> markers;

    /**
     * Adds one marker per readable entry in locations, drawing the text name(display_name_en) in
     * black at size 40 as the icon and storing name_en in the snippet, which both click paths read
     * back as the location ID. An entry missing any of the five keys throws inside the try and is
     * skipped, so markers can hold fewer entries than locations. It then installs a marker-click
     * handler that opens a two-item dialog instead of the map's default behaviour.
     */
    private void addLocationMarkers() {
        float theDefaultHue = (float) 210;
        BitmapDescriptor hue = BitmapDescriptorFactory.defaultMarker(theDefaultHue);

        markers = new ArrayList<>();

        for (int x = 0; x < locations.length(); x++) {
            try {
                JSONObject location = locations.getJSONObject(x);
                double lat = location.getDouble("lat");
                double lng = location.getDouble("lng");
                String name = location.getString("name");
                String locationId = location.getString("name_en");
                String displayLabel = location.getString("display_name_en");

                Marker marker = googleMap.addMarker(
                        new MarkerOptions()
                                .position(new LatLng(lat, lng))
                                .title(name)
                                .draggable(false)
                                .snippet(locationId)
                                .icon(BitmapDescriptorFactory.fromBitmap(AppUtility.textAsBitmapForGoogleMapMarker(name+"("+displayLabel+")", 40, Color.BLACK)))
                );

                markers.add(marker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returning true marks the click as consumed, so the map does not run its default centring
        // and info-window behaviour for it.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker aMarker) {

                try {
                    final String title = aMarker.getTitle();
                    final String locationId = aMarker.getSnippet();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(LocationSelectionMapActivity.this);

                    builder.setTitle(title);
                    builder.setMessage(null);

                    // Item positions must match the order of R.array.popupmenus: index 0 selects
                    // the location for its forecast, index 1 adds it to favourites, and a
                    // JSONException from the add is shown as a toast.
                    builder.setItems(R.array.popupmenus, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //위치에 대한 예보보기
                            if (which == 0) {
                                Intent locationSelectedIntent = new Intent("kr.co.selderia.moontideskkj.service.action.ACTION_LOCATION_SELECTED");
                                locationSelectedIntent.putExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_LOCATION_ID", locationId);

                                // LocalBroadcastManager delivers only to receivers registered
                                // inside this app; the broadcast is sent before finish so the ID
                                // goes out even as the screen closes.
                                LocalBroadcastManager.getInstance(LocationSelectionMapActivity.this).sendBroadcast(locationSelectedIntent);
                                finish();
                            } else if (which == 1) {
                            //즐겨찾기에 추가
                                try {
                                    AppUtility.addLocation(LocationSelectionMapActivity.this, locationId);
                                } catch (JSONException e) {
                                    Toast.makeText(LocationSelectionMapActivity.this, getResources().getString(R.string.error_message_for_add_favorite_failed), Toast.LENGTH_SHORT).show();
                                    AppUtility.warn("LocationSelectionMapActivity", e.getMessage(), e);
                                }
                            }
                        }
                    });

                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.setCancelable(true);

                    final AlertDialog alert = builder.create();

                    alert.show();
                } catch (Exception e) {
                    // Any failure while building the dialog is only logged; the click is still
                    // reported as consumed.
                    AppUtility.warn("LocationSelectionMapActivity", e.getMessage(), e);
                }

                return true;
            }
        });
    }

    /**
     * Runs from both onCreate and onResume. With no permission and a rationale due, nothing is
     * requested and the map is initialised without the my-location layer.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Request the permission only when no explanation has to be shown.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // The answer comes back through onRequestPermissionsResult, which loads the map
                // whether or not the permission was granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_MAPS);
            } else {
                initMapFragment();
            }
        } else {
            initMapFragment();
        }
    }

    /**
     * Defers the camera fit until the map view has been laid out, because a bounds update needs
     * the view's size. The listener removes itself on its first call, so each call of this method
     * fits at most once. With zero markers it removes itself and leaves the camera alone, since
     * LatLngBounds.Builder.build throws when no point was included.
     */
    private void fitCameraToMarkers() {

        if (locations != null) {
            final Fragment theMapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
            final View mapView = theMapFragment.getView();

            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        int sizeOfMarkers = markers.size();

                        AppUtility.debug("LocationSelectionMapActivity", "sizeOfMarkers : " + sizeOfMarkers);

                        if (sizeOfMarkers == 0) {
                            AppUtility.removeOnGlobalLayoutListener(mapView.getViewTreeObserver(), this);
                            return;
                        }

                        for (int x = 0; x < sizeOfMarkers; x++) {
                            LatLng position = markers.get(x).getPosition();
                            builder.include(position);
                        }

                        LatLngBounds theBounds = builder.build();

                        AppUtility.removeOnGlobalLayoutListener(mapView.getViewTreeObserver(), this);

                        // Padding of 40 pixels keeps the outermost markers off the edges; with two
                        // markers the bounds are the box spanning both, inset by 40 on each side.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(theBounds, 40));
                    }
                });
            }
        }
    }

    private void setupMap() {
        googleMap.setTrafficEnabled(false);

        // Either coarse or fine permission is enough for the my-location layer; with neither the
        // map still loads, just without it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The outer check keeps this call from running without any location permission.
            googleMap.setMyLocationEnabled(true);
        }

        // Markers must exist before fitCameraToMarkers, whose listener reads the markers list.
        addLocationMarkers();

        googleMap.setOnInfoWindowClickListener(this);

        fitCameraToMarkers();
    }

    /**
     * Starts the asynchronous map request only while googleMap is still null; onMapReady then
     * stores the map and calls setupMap.
     */
    private void initMapFragment() {
        if (googleMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);
        }
    }

    @Override
    public void onBackPressed() {

        super.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.map);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            JSONObject defaults = AppUtility.getDefaults(this);

            locations = defaults.getJSONArray("locations");
        } catch (Exception e) {
            e.printStackTrace();
            locations = new JSONArray();
        }

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_chevron_left_white_24dp);
        ab.setTitle(R.string.location_selection_map_title);

        // Looks up the platform's action bar title view by name; getIdentifier returns 0 when no
        // such id exists, and then the white tint is skipped.
        final int actionBarTitleId = Resources.getSystem().getIdentifier(
                "action_bar_title",
                "id",
                "android"
        );

        if (actionBarTitleId > 0) {
            TextView title = (TextView) findViewById(actionBarTitleId);

            if (title != null) {
                title.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // Starts the permission and map chain before the ad view is set up and loaded.
        checkLocationPermission();
        setupAdView();
        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.favorite_maps, menu);

        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Same selection as the dialog's first item: broadcast the snippet as the location ID,
        // then close.
        String title = marker.getTitle();
        String locationId = marker.getSnippet();

        Intent locationSelectedIntent = new Intent("kr.co.selderia.moontideskkj.service.action.ACTION_LOCATION_SELECTED");
            locationSelectedIntent.putExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_LOCATION_ID", locationId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(locationSelectedIntent);
        finish();
    }

    @Override
    public void onMapReady(GoogleMap aMap) {
        googleMap = aMap;

        setupMap();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Close and the toolbar Up button both go through onBackPressed; Up returns true at once,
        // while close falls through to the superclass.
        switch (id) {
            case R.id.menu_close:
                onBackPressed();

                break;
            case R.id.menu_search:
                // Search replaces this screen rather than stacking on top of it.
                startActivity(new Intent(this, LocationSearchActivity.class));
                finish();
                break;
            case android.R.id.home:
                onBackPressed();

                return true;
            default:

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        AppUtility.debug("LOC MAP", "onRequestPermissionsREsult : " + requestCode);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Granted or denied, the map is loaded; denial only means setupMap leaves the
            // my-location layer off.
            case MY_PERMISSIONS_REQUEST_MAPS: {
                locationPermissionGranted =
                        (grantResults.length > 0
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED);

                initMapFragment();
                break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checking again on resume covers a permission changed while the screen was away; the null
        // check in initMapFragment keeps an existing map from being set up again.
        checkLocationPermission();
    }

    @Override
    protected void onStart() {

        // Reports the screen's start and stop to Google Analytics alongside the normal lifecycle
        // calls.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
