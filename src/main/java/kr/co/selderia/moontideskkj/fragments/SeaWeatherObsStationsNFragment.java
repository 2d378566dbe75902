/*
 * Shows sea weather observation stations as markers on a map and opens a detail dialog for a
 * tapped station or for the station nearest the current tide location. The view is created first,
 * and then initMapView requests the map asynchronously. onMapReady configures the map, wires the
 * buttons in setupControls and places markers from the listener's data list; dataLoaded repeats
 * the marker pass and focuses the nearest station once data arrives. Markers are kept in a map
 * keyed by station name, which later passes and zoom updates reuse, so a station is added at most
 * once per view. A camera listener swaps each marker between a circle and a pin chosen by station
 * type when the whole-number zoom changes, and lifecycle callbacks are forwarded to the MapView
 * whenever it exists.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraAnimation;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.LocationTrackingMode;
import com.naver.maps.map.MapView;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.UiSettings;
import com.naver.maps.map.overlay.InfoWindow;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;
import com.naver.maps.map.overlay.OverlayImage;
import com.naver.maps.map.util.FusedLocationSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.SeaWeatherObs;
import kr.co.selderia.moontideskkj.data.TideLocation;
import kr.co.selderia.moontideskkj.fragments.dialogs.SeaWeatherObsDataDialogFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

/**
 * dataLoaded overrides an inherited hook, and the fragment is itself the map-ready callback that
 * initMapView passes to getMapAsync.
 */
public class SeaWeatherObsStationsNFragment extends SeaWeatherObsStationsFragment implements OnMapReadyCallback {

    private static final String CLASS_NAME = SeaWeatherObsStationsNFragment.class.getName();

    /**
     * Set in onAttach from the host context and cleared in onDetach. The station list, tide
     * location, own location and permission requests all come through it, so many methods return
     * early while it is null.
     */
    FragmentListener listener = null;

    /**
     * Its text adapter is installed in onMapReady, and the text is read from the tag of the marker
     * it is attached to.
     */
    InfoWindow infoWindow = new com.naver.maps.map.overlay.InfoWindow();
    /**
     * Keyed by getStnKo value. The key makes setupMarkers skip stations already placed, so when
     * two stations share a name only the first gets a marker. The map is cleared in onDestroyView.
     */
    Map<String, Marker> markers = new HashMap<>();

    private MapView mapView;

    private NaverMap naverMap;

    /**
     * Built in initMapView with this fragment, before onMapReady installs it as the map's location
     * source.
     */
    private FusedLocationSource locationSource;
    /**
     * All five icons are loaded in onCreateView, which runs before the map request starts, so
     * setupMarkers and updateMarkersForZoom can use them.
     */
    private OverlayImage buoyIcon;
    private OverlayImage defaultStationIcon;
    private OverlayImage lhawsIcon;
    private OverlayImage tideIcon;
    private OverlayImage circleIcon;

    /**
     * Applied in onMapReady. lastZoom starts equal to it, so a camera change that stays at whole
     * zoom 8 triggers no icon pass.
     */
    private int initialZoom = 8;
    /**
     * In toggleMapType, 1 means Basic and 0 means Hybrid.
     */
    private int mapTypeIndex = 1;
    private int lastZoom = initialZoom;

    /**
     * Becomes true after the first setupMarkers call that gets a data list. Until then
     * onCameraZoomChanged ignores zoom changes and does not move lastZoom.
     */
    private boolean markersLoaded = false;

    /**
     * Pin for the tide location, created by focusNearestStation and kept out of markers.
     */
    private Marker tideLocationMarker;

    // 0: 추적 해제, 1: 추적(Follow), 2: 현재 위치(NoFollow)
    private int trackingMode = 0;

    /**
     * A zoom at or above this shows circle icons; below it, pins chosen by station type are shown.
     * setupMarkers compares the exact zoom, while onCameraZoomChanged compares it truncated, so
     * 7.9 gives pins in both.
     */
    private double zoomThreshold = 8;


    /**
     * Passes the station to the dialog as a Parcelable under ARG_OBS_DATA. Returning true marks
     * the marker click as handled.
     */
    private boolean showObsDataDialog(SeaWeatherObs obsData, Overlay overlay) {
        FragmentActivity fragmentActivity = getActivity();

        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();

        // Create and show the dialog.
        SeaWeatherObsDataDialogFragment fragment = new SeaWeatherObsDataDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_OBS_DATA", obsData);
        fragment.setArguments(bundle);

        fragment.show(ft, "seaWeaterObsData_dialog");
        return true;
    }


    /**
     * Called from onMapReady, so naverMap is already set when the buttons or setupMarkers use it.
     * Nothing is wired when there is no listener, activity or view.
     */
    private void setupControls(View rootView) {

        if (listener == null) return;


        final FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) return;


        if (rootView == null) return;


        FloatingActionButton fab = rootView.findViewById(R.id.zoomIn);
        fab.setOnClickListener((View v) -> {
            zoomIn(v);
        });

        fab = rootView.findViewById(R.id.zoomOut);
        fab.setOnClickListener((View v) -> {
            zoomOut(v);
        });

        fab = rootView.findViewById(R.id.toggleCurrentLocation);
        fab.setOnClickListener((View v) -> {
            toggleLocationTracking(v);
        });

        fab = rootView.findViewById(R.id.toggleMapType);
        fab.setOnClickListener((View v) -> {
            toggleMapType(v);
        });


        Location myLocation = listener.prepareMyLocation();
        if (myLocation != null) {
            double lat = myLocation.getLatitude();
            double lng = myLocation.getLongitude();
        }


        setupMarkers();
    }


    /**
     * Adds a marker for each station in the listener's list whose name is not yet in markers and
     * whose coordinates are usable, then sets markersLoaded. Calling it again adds only stations
     * that were not placed before. It needs naverMap to be set.
     */
    private void setupMarkers() {
        AppUtility.debug(CLASS_NAME, "setupMarkers");

        if (listener == null) return;

        ArrayList<SeaWeatherObs> obsData = listener.prepareDataList();
        if (obsData == null)
            return;


        // Read once before the loop. The icon choice here must agree with updateMarkersForZoom,
        // which runs only when the whole-number zoom later changes.
        double curZoom = naverMap.getCameraPosition().zoom;
        LatLng location;

        for (int i = 0; i < obsData.size(); i++) {
            SeaWeatherObs seaWeatherObs = obsData.get(i);

            if (markers.get(seaWeatherObs.getStnKo()) != null)
                continue;

            double lat = AppUtility.toDouble(seaWeatherObs.getLat(), 0.0);
            double lng = AppUtility.toDouble(seaWeatherObs.getLng(), 0.0);

            if (lat == 0.0 || lng == 0.0)
                continue;

            location = new LatLng(lat, lng);
            Marker marker = new Marker(location);

            marker.setWidth(getResources().getDimensionPixelSize(R.dimen.sea_obs_circle_marker_width));
            marker.setHeight(getResources().getDimensionPixelSize(R.dimen.sea_obs_circle_marker_height));

            // The lambda captures this station object, so a click opens the dialog with exactly
            // the data used to build the marker.
            marker.setOnClickListener((Overlay overlay) -> showObsDataDialog(seaWeatherObs, overlay));


            // Example: at zoom 8.0 every station gets circleIcon. At 7.5, a type of "BUOY" gets
            // buoyIcon because the match ignores case, "lhaws" gets lhawsIcon, and any other type
            // gets defaultStationIcon.
            marker.setIcon(
                    curZoom >= zoomThreshold ? circleIcon :
                            (seaWeatherObs.getStationType().equalsIgnoreCase("buoy") ? buoyIcon :
                                    (seaWeatherObs.getStationType().equalsIgnoreCase("lhaws") ? lhawsIcon :
                                            defaultStationIcon)));
            marker.setCaptionText(seaWeatherObs.getStnKo());
            marker.setCaptionMinZoom(7);
            // This is the same negative offset that updateMarkersForZoom gives circle icons; pins
            // get 0 there.
            marker.setCaptionOffset(-getResources().getDimensionPixelSize(R.dimen.sea_obs_circle_marker_caption_offset));

            // Builds at most two lines and skips empty values. With a wind speed, it shows wind
            // speed plus wave height, or air temperature when wave height is empty. Without a wind
            // speed, it shows wave height and water temperature when water temperature exists;
            // otherwise it shows wave height and maximum wave height. Example: Ws1Ex "3.2",
            // WhSigEx "" and TaEx "12" give "풍속:3.2\n기온:12\n".
            StringBuilder sb = new StringBuilder();
            if (!seaWeatherObs.getWs1Ex().equals("")) {
                sb.append("풍속:").append(seaWeatherObs.getWs1Ex()).append("\n");
                if (!seaWeatherObs.getWhSigEx().equals("")) {
                    sb.append("파고:").append(seaWeatherObs.getWhSigEx()).append("\n");
                } else if (!seaWeatherObs.getTaEx().equals("")) {
                    sb.append("기온:").append(seaWeatherObs.getTaEx()).append("\n");
                }
            } else {
                if (!seaWeatherObs.getTwEx().equals("")) {
                    if (!seaWeatherObs.getWhSigEx().equals(""))
                        sb.append("파고:").append(seaWeatherObs.getWhSigEx()).append("\n");
                    sb.append("수온:").append(seaWeatherObs.getTwEx()).append("\n");
                } else {
                    if (!seaWeatherObs.getWhSigEx().equals(""))
                        sb.append("파고:").append(seaWeatherObs.getWhSigEx()).append("\n");
                    if (!seaWeatherObs.getWhMaxEx().equals(""))
                        sb.append("최대:").append(seaWeatherObs.getWhMaxEx()).append("\n");
                }
            }
            marker.setSubCaptionText(sb.toString());
            // The sub caption appears one zoom level later than the caption, which appears from 7.
            marker.setSubCaptionMinZoom(8);
            marker.setSubCaptionTextSize(10);
            // The tag carries the station, so focusNearestStation, updateMarkersForZoom and the
            // info window adapter can read it back from the marker.
            marker.setTag(seaWeatherObs);

            marker.setMap(naverMap);

            markers.put(seaWeatherObs.getStnKo(), marker);
        }
        markersLoaded = true;
    }


    /**
     * Drops a pin at the listener's tide location, finds the placed station marker nearest to it,
     * moves the camera there and opens its dialog with a toast giving the name, distance and
     * observation time. With no markers, the camera goes to the tide location instead. Returns
     * false only when there is no listener or tide location, which makes dataLoaded fall back to
     * location tracking.
     */
    private boolean focusNearestStation() {
        if (listener == null) return false;

        TideLocation tideLocation = listener.prepareTideLocation();
        if (tideLocation == null)
            return false;

        float tideLat = tideLocation.getLatitude();
        float tideLng = tideLocation.getLongitude();

        double curLat = tideLat;
        double curLng = tideLng;

        tideLocationMarker = new Marker(new LatLng(curLat, curLng));
        tideLocationMarker.setWidth(getResources().getDimensionPixelSize(R.dimen.marker_default_width));
        // The height is 1.5 times the width, truncated; for example, a width of 25 px gives 37 px.
        tideLocationMarker.setHeight((int) (getResources().getDimensionPixelSize(R.dimen.marker_default_width) * 1.5));

        tideLocationMarker.setIcon(tideIcon);
        tideLocationMarker.setMap(naverMap);
        tideLocationMarker.setCaptionText(tideLocation.getName());

        // The sentinel exceeds any distance on Earth in meters, so the first marker checked always
        // replaces it.
        float minDistance = 1000000000;
        Marker minMarker = null;

        AppUtility.debug(CLASS_NAME, "mMarkersMap : " + markers.values().size());
        for (Marker marker : markers.values()) {
            float[] results = new float[2];

            double lat = marker.getPosition().latitude;
            double lng = marker.getPosition().longitude;

            // -999.0 은 좌표 미지정 값
            if (lat == -999.0 || lng == -999.0)
                continue;

            // results[0] receives the distance in meters; the two-element array also has room for
            // the initial bearing, which is not read.
            Location.distanceBetween(curLat, curLng, marker.getPosition().latitude, marker.getPosition().longitude, results);

            AppUtility.debug(CLASS_NAME, "results[0] : " + results[0]);
            // With a strict comparison, a tie keeps the marker met first, and HashMap iteration
            // order is not the insertion order.
            if (results[0] < minDistance) {
                minDistance = results[0];
                minMarker = marker;
            }
        }

        if (minMarker != null) {

            CameraUpdate mapUpdate = CameraUpdate.scrollTo(new LatLng(minMarker.getPosition().latitude, minMarker.getPosition().longitude));
            mapUpdate.animate(CameraAnimation.Easing);
            naverMap.moveCamera(mapUpdate);

            FragmentActivity fragmentActivity = getActivity();

            FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();

            // Create and show the dialog.
            SeaWeatherObsDataDialogFragment fragment = new SeaWeatherObsDataDialogFragment();

            Bundle bundle = new Bundle();
            // Every marker in markers got a SeaWeatherObs tag in setupMarkers, so this cast holds
            // for minMarker.
            SeaWeatherObs seaWeatherObs = (SeaWeatherObs) minMarker.getTag();
            bundle.putParcelable("ARG_OBS_DATA", seaWeatherObs);
            fragment.setArguments(bundle);

            fragment.show(ft, "seaWeaterObsData_dialog");

            // convertMtoKM turns the meter distance into the km figure. tm is parsed as
            // yyyyMMddHHmm and shown as HH:mm, so a value ending in 1430 is shown as 14:30.
            String message = getResources().getString(R.string.sea_weather_obs_station_distance,
                    tideLocation.getName(),
                    AppUtility.convertMtoKM(minDistance) + "km",
                    seaWeatherObs.getStationTypeName(), AppUtility.convertDateFormat(seaWeatherObs.getTm(), "yyyyMMddHHmm", "HH:mm")
            );

            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        } else {
            CameraUpdate mapUpdate = CameraUpdate.scrollTo(new LatLng(tideLocation.getLatitude().floatValue(), tideLocation.getLongitude().floatValue()));
            mapUpdate.animate(CameraAnimation.Easing);
            naverMap.moveCamera(mapUpdate);
        }

        return true;
    }


    /**
     * Applies tracking mode 0 (None), 1 (Follow) or 2 (NoFollow) and sets the matching button
     * icon. For 1 and 2, it first asks the listener for location permission and returns without
     * touching the map or icon when that returns false; the caller has already stored the new
     * trackingMode by then. Any other value does nothing.
     */
    private void updateLocationMode(int mode, boolean showInfo, FloatingActionButton fab) {

        int iconId;

        switch (mode) {
            case 0:
                naverMap.setLocationTrackingMode(LocationTrackingMode.None);
                iconId = R.drawable.ic_ionicons_locate_white_24dp;
                break;
            case 1:
                if (!listener.requestLocationPermission()) return;

                naverMap.setLocationTrackingMode(LocationTrackingMode.Follow);
                iconId = R.drawable.ic_ionicons_navigate_blue_24dp;
                break;
            case 2:
                if (!listener.requestLocationPermission()) return;

                naverMap.setLocationTrackingMode(LocationTrackingMode.NoFollow);
                iconId = R.drawable.ic_ionicons_navigate_white_24dp;
                break;
            default:
                return;
        }

        fab.setImageResource(iconId);
    }


    private void toggleMapType(View v) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null)
            return;

        if (naverMap == null) return;

        FloatingActionButton fab = (FloatingActionButton) v;

        // The pre-increment runs before the modulus: 1 becomes 2 % 2 = 0 (Hybrid), and 0 becomes 1
        // (Basic).
        mapTypeIndex = ++mapTypeIndex % 2;

        int iconId;

        if (mapTypeIndex == 1) {
            naverMap.setMapType(NaverMap.MapType.Basic);
            iconId = R.drawable.ic_fa_map_solid_white_24dp;
        } else {
            naverMap.setMapType(NaverMap.MapType.Hybrid);
            iconId = R.drawable.ic_fa_satellite_solid_white_24dp;
        }

        fab.setImageResource(iconId);
    }


    /**
     * Called from onViewCreated. mapView.onCreate must run before the lifecycle calls forwarded
     * later, and getMapAsync delivers the map afterwards through onMapReady.
     */
    private void initMapView(View rootView, Bundle savedInstanceState) {
        mapView = (MapView) rootView.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        mapView.setTag("MAP");

        // 지도 준비가 완료되면 지도 객체를 전달받을 콜백 등록
        mapView.getMapAsync(this);

        locationSource =
                new FusedLocationSource(this, 1000);
    }


    /**
     * Resets the icon, size and caption offset of every placed marker for the given zoom. Circles
     * use the circle dimensions and the negative caption offset; pins use the default width, 1.5
     * times that as height, and offset 0. The pin branch casts the SeaWeatherObs tag that
     * setupMarkers set.
     */
    private void updateMarkersForZoom(double zoom) {

        if (markers == null)
            return;

        for (Marker marker : markers.values()) {
            int captionOffset = 0;
            if (zoom >= zoomThreshold) {
                marker.setIcon(circleIcon);

                marker.setWidth(getResources().getDimensionPixelSize(R.dimen.sea_obs_circle_marker_width));
                marker.setHeight(getResources().getDimensionPixelSize(R.dimen.sea_obs_circle_marker_height));
                captionOffset = -getResources().getDimensionPixelSize(R.dimen.sea_obs_circle_marker_caption_offset);
            } else {
                SeaWeatherObs seaWeatherObs = (SeaWeatherObs) marker.getTag();

                marker.setIcon(
                        seaWeatherObs.getStationType().equalsIgnoreCase("buoy") ? buoyIcon :
                                (seaWeatherObs.getStationType().equalsIgnoreCase("lhaws") ? lhawsIcon :
                                        defaultStationIcon));

                marker.setWidth(getResources().getDimensionPixelSize(R.dimen.marker_default_width));
                marker.setHeight((int) (getResources().getDimensionPixelSize(R.dimen.marker_default_width) * 1.5));
            }
            marker.setCaptionOffset(captionOffset);
        }
    }


    /**
     * Runs an icon pass only when the whole-number zoom differs from the last one seen. Example:
     * moving from 7.6 to 7.9 keeps 7 and does nothing, while 7.9 to 8.1 goes from 7 to 8 and
     * switches every marker to a circle, since 8 is at least zoomThreshold.
     */
    private void onCameraZoomChanged(int reason, boolean animated) {

        if (!markersLoaded)
            return;

        // The cast truncates the fractional zoom, so only whole-level crossings count.
        int zoom = (int) naverMap.getCameraPosition().zoom;

        AppUtility.debug(CLASS_NAME, "onCameraChange : zoom " + zoom + ", animated :" + animated);
        if (lastZoom != zoom)
            updateMarkersForZoom(zoom);

        lastZoom = zoom;
    }


    /**
     * The animated camera change passes through onCameraZoomChanged like a gesture zoom would.
     */
    private void zoomIn(View v) {
        CameraUpdate mapUpdate = CameraUpdate.zoomIn();
        mapUpdate.animate(CameraAnimation.Easing);
        naverMap.moveCamera(mapUpdate);
    }


    private void zoomOut(View v) {
        CameraUpdate mapUpdate = CameraUpdate.zoomOut();
        mapUpdate.animate(CameraAnimation.Easing);
        naverMap.moveCamera(mapUpdate);
    }


    /**
     * Cycles the stored mode: 0 becomes 1 (the increment gives 1, and 1 % 3 = 1), 1 becomes 0, and
     * 2 becomes 1. The new value is stored even when updateLocationMode then returns early.
     */
    private void toggleLocationTracking(View v) {

        if (trackingMode == 2)
            trackingMode = 1;
        else
            trackingMode = trackingMode == 1 ? 0 : ++trackingMode % 3;

        updateLocationMode(trackingMode, true, (FloatingActionButton) v);
    }


    /**
     * Needs a ready map and an attached activity. runOnUiThread runs setupMarkers at once when
     * called on the UI thread and otherwise posts it, so focusNearestStation sees the new markers
     * only in the first case. When there is no tide location, tracking switches to Follow.
     */
    @Override
    public void dataLoaded(boolean success) {
        AppUtility.debug(CLASS_NAME, "mNaverMap : " + naverMap + ", success: " + success + " , getActivity() : " + getActivity());
        if (!success || naverMap == null || getActivity() == null)
            return;

        getActivity().runOnUiThread(this::setupMarkers);

        if (!focusNearestStation()) {

            trackingMode = 1;
            FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.toggleCurrentLocation);
            updateLocationMode(trackingMode, false, fab);
        }

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host context must implement FragmentListener, or this cast throws
        // ClassCastException.
        listener = (FragmentListener) context;
        listener.onFragmentAttached(this);
    }


    /**
     * The icons are loaded here, before onViewCreated starts the map request, so they exist when
     * onMapReady places markers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sea_weather_obs_stations_navermap, null);

        buoyIcon = OverlayImage.fromResource(R.drawable.ic_pin_np_long_18dp);
        defaultStationIcon = OverlayImage.fromResource(R.drawable.ic_pin_pp_long_18dp);
        lhawsIcon = OverlayImage.fromResource(R.drawable.ic_pin_sp_long_18dp);
        tideIcon = OverlayImage.fromResource(R.drawable.ic_pin_station_long_18dp);
        circleIcon = OverlayImage.fromResource(R.drawable.sea_obs_circle_marker);

        setHasOptionsMenu(true);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        if (mapView != null)
            mapView.onDestroy();
        // The markers belong to the destroyed map, so a new view's setupMarkers adds them again.
        markers.clear();

        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();

        listener.onFragmentDetached(this);

        // After this, the listener-guarded methods return early until the next onAttach.
        listener = null;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapView != null)
            mapView.onLowMemory();
    }


    /**
     * Configures the map's look and gestures, installs the location source and info window text,
     * zooms to initialZoom, registers the zoom listener and finally wires the controls and
     * markers. The zoom is set before the listener is added, so that first change never reaches
     * onCameraZoomChanged.
     */
    @Override
    public void onMapReady(@NonNull NaverMap naverMap) {
        this.naverMap = naverMap;

        naverMap.setMapType(NaverMap.MapType.Hybrid);

        naverMap.setSymbolScale(1.25f);

        // 지도 객체가 전달되면, 지도 속성 설정 기능을 사용할 수 있다.
        // UiSettings는 NaverMap에 포함되어 있는 클래스로, 지도의 UI 설정을 담당한다.
        UiSettings uiSettings = naverMap.getUiSettings();

        // 나침반 표시 여부 설정
        uiSettings.setCompassEnabled(false);

        // 현재위치 버튼 표시 여부 설정
        uiSettings.setLocationButtonEnabled(false);

        // 줌 컨트롤 버튼 표시 여부 설정
        uiSettings.setZoomControlEnabled(false);


        // 지도의 로고 위치 설정
        uiSettings.setLogoGravity(Gravity.BOTTOM | Gravity.LEFT);

        // 지도의 로고 여백 설정
        int logoMargin = getResources().getDimensionPixelSize(R.dimen.naver_map_logo_margin);
        uiSettings.setLogoMargin(logoMargin, logoMargin, logoMargin, logoMargin);



        // 지도 회전 제스처 활성화 여부 설정
        uiSettings.setRotateGesturesEnabled(false);


        // 기울이기 제스처 활성화 여부 설정
        uiSettings.setTiltGesturesEnabled(false);


        uiSettings.setScrollGesturesFriction(0.2f);
        uiSettings.setZoomGesturesFriction(0.2f);

        // 지도 클릭 시 별도 처리 없음
        naverMap.setOnMapClickListener(((PointF pointF, com.naver.maps.geometry.LatLng latLng) -> {
        }));


        // 현재위치 제공소스 설정
        naverMap.setLocationSource(locationSource);


        // 정보창 어답터 설정

        // 표시되는 문구 설정
        infoWindow.setAdapter(new InfoWindow.DefaultTextAdapter(getContext()) {
            @Override
            public CharSequence getText(@NonNull InfoWindow infoWindow) {
                // Returns the tagged station's getStnKo value, or an empty string when the window
                // is not on a marker.
                Marker marker = infoWindow.getMarker();
                if (marker != null) {
                    SeaWeatherObs seaWeatherObs = (SeaWeatherObs) marker.getTag();
                    return seaWeatherObs.getStnKo();
                }

                return "";
            }
        });


        CameraUpdate mapUpdate = CameraUpdate.zoomTo(initialZoom);
        naverMap.moveCamera(mapUpdate);

        naverMap.addOnCameraChangeListener(this::onCameraZoomChanged);

        // Runs last, so setupMarkers finds the map set and the initial zoom applied.
        setupControls(getView());
    }


    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null)
            mapView.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null)
            mapView.onResume();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();

        if (mapView != null)
            mapView.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();

        if (mapView != null)
            mapView.onStop();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without a listener the map is never created, so mapView stays null and each lifecycle
        // forwarder skips it.
        if (listener == null) {
            return;
        }

        initMapView(view, savedInstanceState);
    }

    public void removeMap() {

    }
}
