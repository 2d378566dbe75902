/*
 * Shows a RecyclerView list of sea-weather observations for one station group, "buoy" or "lhaws",
 * picked by the constructor's position. Row 0 is a header with the observation time above a map of
 * that group's stations; each later row shows one station's wind direction, wind speed, wave
 * height and water temperature. The adapter stores no data itself: every count and bind asks the
 * listener's prepareSeaWeather for the current SeaWeather, so the listener must be set before the
 * list is shown. Two static tables map station codes to coordinates and descriptions, and both row
 * clicks and marker clicks resolve a station through them before passing it to showSeaWeatherData.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.SeaWeather;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.WeatherUtility;

public class SeaWeatherStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type strings stored in each SeaWeatherStation and compared with stationType to choose the
     * observation list, the lookup table and the marker set.
     */
    public static final String BUOY = "buoy";
    public static final String LHAWS = "lhaws";

    /**
     * Static table from buoy code to station metadata, shared by every adapter instance and filled
     * once at class load. Row clicks look up the observation's code here, and the header map draws
     * one marker per value. A code that is not in the table gives null to showSeaWeatherData.
     */
    public static final Map<String, SeaWeatherStation> buoyStations = new HashMap<String, SeaWeatherStation>();

    static {
        buoyStations.put("22103", new SeaWeatherStation(BUOY, "22103", "거문도", 34.00138889, 127.5013889, "여수시 남쪽 85km"));
        buoyStations.put("22104", new SeaWeatherStation(BUOY, "22104", "거제도", 34.76666667, 128.9, "거제시 남동쪽 28km"));
        buoyStations.put("22101", new SeaWeatherStation(BUOY, "22101", "덕적도", 37.23611111, 126.0188889, "인천시 서쪽 65km"));
        buoyStations.put("22105", new SeaWeatherStation(BUOY, "22105", "동해", 37.48055556, 129.95, "동해시 동쪽 75km"));
        buoyStations.put("22107", new SeaWeatherStation(BUOY, "22107", "마라도", 33.08333333, 126.0333333, "서귀포시 남서쪽 53km"));
        buoyStations.put("22186", new SeaWeatherStation(BUOY, "22186", "부안", 35.65861111, 125.8138889, "부안군 서쪽 73km"));
        buoyStations.put("22187", new SeaWeatherStation(BUOY, "22187", "서귀포", 33.12805556, 127.0227778, "서귀포시 남동쪽 45km"));
        buoyStations.put("22183", new SeaWeatherStation(BUOY, "22183", "신안", 34.73333333, 126.2416667, "신안군 남동쪽 16km"));
        buoyStations.put("22108", new SeaWeatherStation(BUOY, "22108", "외연도", 36.25, 125.75, "보령시 서쪽 78km"));
        buoyStations.put("21229", new SeaWeatherStation(BUOY, "21229", "울릉도", 37.45555556, 131.1144444, "울릉군 동쪽 19km"));
        buoyStations.put("22189", new SeaWeatherStation(BUOY, "22189", "울산", 35.34527778, 129.8413889, "울산시 동남쪽 52km"));
        buoyStations.put("22190", new SeaWeatherStation(BUOY, "22190", "울진", 36.90694444, 129.8744444, "울진군 동쪽 42km"));
        buoyStations.put("22185", new SeaWeatherStation(BUOY, "22185", "인천", 37.09166667, 125.4288889, "인천시 서남서쪽 119km"));
        buoyStations.put("22184", new SeaWeatherStation(BUOY, "22184", "추자도", 33.79361111, 126.1411111, "제주시 북서쪽 49km"));
        buoyStations.put("22102", new SeaWeatherStation(BUOY, "22102", "칠발도", 34.79333333, 125.7769444, "목포시 서쪽 56km"));
        buoyStations.put("22188", new SeaWeatherStation(BUOY, "22188", "통영", 34.39166667, 128.225, "통영시 남서쪽 54km"));
        buoyStations.put("22106", new SeaWeatherStation(BUOY, "22106", "포항", 36.35, 129.7833333, "포항시 북동쪽 54km"));
    }

    /**
     * Static table from lhaws code to station metadata, used the same way as buoyStations when
     * stationType is LHAWS.
     */
    public static final Map<String, SeaWeatherStation> lhawsStations = new HashMap<String, SeaWeatherStation>();

    static {
        lhawsStations.put("955", new SeaWeatherStation(LHAWS, "955", "서수도", 37.325, 126.3933333, "인천 남서쪽27km"));
        lhawsStations.put("956", new SeaWeatherStation(LHAWS, "956", "가대암", 36.77, 125.9766667, "서산 서쪽 47km"));
        lhawsStations.put("957", new SeaWeatherStation(LHAWS, "957", "십이동파", 35.98666667, 126.225, "군산 서쪽 46km"));
        lhawsStations.put("958", new SeaWeatherStation(LHAWS, "958", "갈매여", 35.61333333, 126.245, "군산 남서쪽 62km"));
        lhawsStations.put("959", new SeaWeatherStation(LHAWS, "959", "해수서", 34.26333333, 126.0266667, "목포 남서쪽 37km"));
        lhawsStations.put("960", new SeaWeatherStation(LHAWS, "960", "지귀도", 33.22333333, 126.6541667, "여수시 남서쪽 33km"));
        lhawsStations.put("961", new SeaWeatherStation(LHAWS, "961", "간여암", 34.285, 127.8577778, "인천 남서쪽27km"));
        lhawsStations.put("962", new SeaWeatherStation(LHAWS, "962", "광안", 35.13166667, 129.1358333, "광안해수욕장 전방 3km"));
        lhawsStations.put("963", new SeaWeatherStation(LHAWS, "963", "이덕서", 35.56666667, 129.475, "울산 미포 북동쪽 5km"));
    }

    /**
     * The only source of data and the target of clicks. While it is null, getItemCount returns 0
     * and getSeaWeather returns null.
     */
    private SeaWeatherStationsAdapter.OnInteractionListener listener;

    /**
     * Set once in the constructor and never changed. It decides which list, table and marker set
     * every method uses.
     */
    private String stationType;

    public SeaWeatherStationsAdapter(Context context, int position) {
        // Position 0 selects the buoy group. Any other value, including negatives, selects lhaws.
        if (position == 0) {
            stationType = BUOY;
        } else {
            stationType = LHAWS;
        }
    }

    /**
     * Fills a station row from the observation at list index position - 1. Each empty field is
     * shown as "-". Otherwise wind direction goes through WeatherUtility.getWdEnToKor, and units
     * are appended to speed and wave height. For example, a wind speed of "7.2" is shown as
     * "7.2m/s".
     */
    private void bindStationRow(RecyclerView.ViewHolder viewHolder, SeaWeather seaWeather, int position) {
        StationViewHolder stationViewHolder = (StationViewHolder) viewHolder;
        SeaWeather.SeaStation station = getStation(seaWeather, position);
        stationViewHolder.nameText.setText(station.getName());
        stationViewHolder.windDirText.setText("".equals(station.getWindDir()) ? "-" : WeatherUtility.getWdEnToKor(station.getWindDir()));
        stationViewHolder.windSpeedText.setText("".equals(station.getWindSpeed()) ? "-" : station.getWindSpeed() + "m/s");
        stationViewHolder.waveHeightText.setText("".equals(station.getWaveHeightSig()) ? "-" : station.getWaveHeightSig() + "m");
        // Water Temp
        String temp = WeatherUtility.qcTw(station.getTempWater());
        // The check tests the qcTw result rather than the raw value, so a value that qcTw turns
        // into "" also shows "-". Any other result gets the degree-C suffix.
        stationViewHolder.waterTempText.setText(!"".equals(temp) ? temp + "\u02daC" : "-");
    }

    private void bindTmRow(RecyclerView.ViewHolder viewHolder, SeaWeather seaWeather, int position) {
        TmViewHolder tmViewHolder = (TmViewHolder) viewHolder;
        // Reformats the 12-digit minute-resolution timestamp from SeaWeather into year, month, day
        // and 24-hour time with a quoted literal suffix.
        String tm = AppUtility.convertDateFormat(seaWeather.getTm(), "yyyyMMddHHmm", "yyyy년 M월 d일 HH:mm '현재'");
        tmViewHolder.timeText.setText(tm);
    }

    /**
     * Position 0 is the header, so the list index is position - 1; for example, adapter position 3
     * reads stations.get(2). Returns null when the selected list is null or the index is past its
     * end.
     */
    private SeaWeather.SeaStation getStation(SeaWeather seaWeather, int position) {
        if (BUOY.equals(stationType)) {
            List<? extends SeaWeather.SeaStation> stations = seaWeather.getBuoyList();
            if (stations == null || (position - 1) >= stations.size()) {
                return null;
            } else {
                return stations.get(position - 1);
            }
        } else {
            List<? extends SeaWeather.SeaStation> stations = seaWeather.getLhawsList();
            if (stations == null || (position - 1) >= stations.size()) {
                return null;
            } else {
                return stations.get(position - 1);
            }
        }
    }

    /**
     * Asks the listener afresh on each call. Nothing is cached between binds.
     */
    SeaWeather getSeaWeather() {
        if (listener != null) {
            return listener.prepareSeaWeather();
        }
        return null;
    }

    /**
     * Counts rows as the selected list's size plus one header row, so 17 buoy observations give 18
     * items. A null SeaWeather, a null list or a missing listener gives 0, in which case no header
     * is shown either.
     */
    @Override
    public int getItemCount() {
        if (listener != null) {
            SeaWeather seaWeather = listener.prepareSeaWeather();
            if (seaWeather == null) {
                // Nothing to count.
                return 0;
            }

            if (BUOY.equals(stationType)) {
                if (seaWeather.getBuoyList() == null) {
                    return 0;
                }
                return seaWeather.getBuoyList().size() + 1; // Add 1 for the tm header row.
            } else {
                if (seaWeather.getLhawsList() == null) {
                    return 0;
                }
                return seaWeather.getLhawsList().size() + 1; // Add 1 for the tm header row.
            }
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The tag lets TmViewHolder's marker-click handler find this adapter and reach its
        // listener. It is set again on each bind, so a recycled holder always points at the
        // adapter that last bound it.
        viewHolder.itemView.setTag(this);

        if (getItemViewType(position) == 0) {
            TmViewHolder tmViewHolder = (TmViewHolder) viewHolder;
            tmViewHolder.itemView.setTag(this);
            SeaWeather seaWeather = getSeaWeather();
            if (seaWeather != null) {
                bindTmRow(viewHolder, seaWeather, position);
            }
        } else {
            StationViewHolder stationViewHolder = (StationViewHolder) viewHolder;
            stationViewHolder.itemView.setTag(this);
            // A new click listener is attached on every bind and captures that bind's position. At
            // click time it fetches SeaWeather again, finds the observation at position - 1, and
            // passes the static table entry for its code rather than the observation itself.
            stationViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SeaWeather cachedSeaWeather = listener.prepareSeaWeather();
                    SeaWeather.SeaStation station = getStation(cachedSeaWeather, position);
                    if (stationType.equals(BUOY)) {
                        listener.showSeaWeatherData(buoyStations.get(station.getCode()));
                    } else {
                        listener.showSeaWeatherData(lhawsStations.get(station.getCode()));
                    }
                }
            });

            // When no SeaWeather is available the row's text views keep whatever they showed
            // before.
            SeaWeather seaWeather = getSeaWeather();
            if (seaWeather != null) {
                bindStationRow(viewHolder, seaWeather, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        if (type == 0) {
            View view = inflater.inflate(R.layout.fragment_sea_weather_tm_row, null);
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            // The station type is passed in so the header map shows markers for the same group the
            // list shows.
            TmViewHolder tmViewHolder = new TmViewHolder(view, stationType);
            // The MapView is created with no saved state and resumed right away. mapViewOnCreate
            // also starts getMapAsync, and the markers appear later in onMapReady.
            tmViewHolder.mapViewOnCreate(null);
            tmViewHolder.mapViewOnResume();
            return tmViewHolder;
        } else {
            View view = inflater.inflate(R.layout.fragment_sea_weather_station_row, null);
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            return new StationViewHolder(view);
        }
    }

    /**
     * Must be called before the RecyclerView first asks for a count; until then the list is empty.
     */
    public void setOnInteractionListener(OnInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * prepareSeaWeather supplies the data for every count, bind and click. showSeaWeatherData
     * receives the static table entry chosen by a row click or a marker click.
     */
    public interface OnInteractionListener {
        SeaWeather prepareSeaWeather();
        void showSeaWeatherData(SeaWeatherStation station);
    }

    /**
     * Mutable metadata for one station: its group type, code, display name, latitude and longitude
     * in degrees, and a text description of its location.
     */
    public static class SeaWeatherStation {
        private String type;
        private String code;
        private String name;
        private double latitude;
        private double longitude;
        private String locationDescription;

        public SeaWeatherStation(String type, String code, String name, double latitude, double longitude, String locationDescription) {
            this.type = type;
            this.code = code;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.locationDescription = locationDescription;
        }

        public String getCode() {
            return code;
        }

        public double getLatitude() {
            return latitude;
        }

        public String getLocationDescription() {
            return locationDescription;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLocationDescription(String locationDescription) {
            this.locationDescription = locationDescription;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "SeaWeatherStation{" +
                    "type='" + type + '\'' +
                    ", code='" + code + '\'' +
                    ", name='" + name + '\'' +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", locationDescription='" + locationDescription + '\'' +
                    '}';
        }
    }

    /**
     * Caches the five text views of a station row so binding does not search the layout again.
     */
    public static class StationViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView windDirText;
        private TextView windSpeedText;
        private TextView waveHeightText;
        private TextView waterTempText;

        public StationViewHolder(View view) {
            super(view);

            this.nameText = view.findViewById(R.id.name);
            this.windDirText = view.findViewById(R.id.wind_dir);
            this.windSpeedText = view.findViewById(R.id.wind_speed);
            this.waveHeightText = view.findViewById(R.id.wave_height);
            this.waterTempText = view.findViewById(R.id.tw);
        }
    }

    /**
     * Header row holder: a time label plus a MapView. map stays null until onMapReady, and markers
     * and markerStations are built only after that.
     */
    public static class TmViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {
        private TextView timeText;
        private Map<Marker, SeaWeatherStation> markerStations;
        private String stationType;
        private GoogleMap map;
        private List<Marker> markers;
        protected MapView mapView;

        public TmViewHolder(View view, String stationType) {
            super(view);

            this.stationType = stationType;
            this.timeText = view.findViewById(R.id.tm);
            this.mapView = (MapView) view.findViewById(R.id.mapview);
        }

        /**
         * Rebuilds both collections on each call, adding one marker per table entry in the
         * HashMap's unspecified iteration order. Each icon is a bitmap of the station name at size
         * 40 in black. If one station throws, the exception is logged and the remaining stations
         * are still added.
         */
        private void addMarkers() {
            markers = new ArrayList<>();
            markerStations = new HashMap<>();
            if (BUOY.equals(stationType)) {
                List<SeaWeatherStation> stations = new ArrayList<>(buoyStations.values());
                for (SeaWeatherStation station : stations) {
                    try {
                        Marker marker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(station.getLatitude(), station.getLongitude()))
                                .title(station.getName())
                                .draggable(false)
                                .icon(BitmapDescriptorFactory.fromBitmap(AppUtility.textAsBitmapForGoogleMapMarker(station.getName(), 40, Color.BLACK))));
                        markers.add(marker);
                        markerStations.put(marker, station);
                    } catch (Exception e) {
                        AppUtility.error(SeaWeatherStationsAdapter.class.getSimpleName(), e.getMessage());
                    }
                }
            } else {
                List<SeaWeatherStation> stations = new ArrayList<>(lhawsStations.values());
                for (SeaWeatherStation station : stations) {
                    try {
                        Marker marker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(station.getLatitude(), station.getLongitude()))
                                .title(station.getName())
                                .draggable(false)
                                .icon(BitmapDescriptorFactory.fromBitmap(AppUtility.textAsBitmapForGoogleMapMarker(station.getName(), 40, Color.BLACK))));
                        markers.add(marker);
                        markerStations.put(marker, station);
                    } catch (Exception e) {
                        AppUtility.error(SeaWeatherStationsAdapter.class.getSimpleName(), e.getMessage());
                    }
                }
            }
        }

        private void setUpMap() {
            // Hybrid map type with scroll, rotate and zoom gestures, zoom controls, the toolbar
            // and the my-location button all off, so the map works as a fixed overview whose only
            // input is a marker tap.
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);

            // Returning true consumes the tap, so the map's default marker behaviour does not run.
            // The adapter is read from the itemView tag set in onBindViewHolder, and the station
            // comes from the marker-to-station map built in addMarkers.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    SeaWeatherStationsAdapter parentAdapter = (SeaWeatherStationsAdapter) itemView.getTag();
                    if (markerStations != null) {
                        SeaWeatherStation station = markerStations.get(marker);
                        parentAdapter.listener.showSeaWeatherData(station);
                    }
                    return true;
                }
            });

            // Markers are added only once the map exists, after the click handler is in place.
            addMarkers();
        }

        /**
         * Must run before the other MapView forwarders. It registers this holder as the
         * OnMapReadyCallback, so onMapReady runs later rather than during this call.
         */
        public void mapViewOnCreate(Bundle savedInstanceState) {
            if (this.mapView != null) {
                this.mapView.onCreate(savedInstanceState);
                this.mapView.getMapAsync(this);
            }
        }

        /**
         * Like every forwarder here, it does nothing when the layout has no view with the id
         * mapview.
         */
        public void mapViewOnDestroy() {
            if (this.mapView != null) {
                this.mapView.onDestroy();
            }
        }

        public void mapViewOnLowMemory() {
            if (this.mapView != null) {
                this.mapView.onLowMemory();
            }
        }

        public void mapViewOnPause() {
            if (this.mapView != null) {
                this.mapView.onPause();
            }
        }

        public void mapViewOnResume() {
            if (this.mapView != null) {
                this.mapView.onResume();
            }
        }

        public void mapViewOnSaveInstanceState(Bundle outState) {
            if (this.mapView != null) {
                this.mapView.onSaveInstanceState(outState);
            }
        }

        /**
         * The first point at which map is non-null. setUpMap and addMarkers depend on it.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            AppUtility.debug(SeaWeatherStationsAdapter.class.getSimpleName(), "onMapReady");
            setUpMap();
        }
    }
}
