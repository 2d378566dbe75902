/*
 * Robolectric tests of the marine screens against a stub ApiServer whose clock is fixed in setUp.
 * The screens are the ocean forecast list, the sea weather station pages with their value dialog,
 * and the observation map with its markers, nearest-station dialog, chart and location following.
 * Each test builds an activity, waits with AppHost.settle, and then reads views, dialog fragments
 * found by tag, or the NaverMap obtained through map(). startObs opens the observation screen,
 * with or without a tide location extra, and is shared by most of the map tests.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.naver.maps.map.MapView;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import kr.co.selderia.moontideskkj.data.TideLocation;
import kr.co.selderia.moontideskkj.fragments.SeaWeatherStationsFragment;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import stubs.server.ApiServer;

/** Marine forecast, sea weather stations and live sea observations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MarineTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test; the app is pointed at it before any activity is
        // built.
        server = new ApiServer().start().pointAppHere();
        // The held reports are dated from the request time: 2024-05-20 17:30 here.
        server.clock = Clock.fixed(LocalDateTime.of(2024, 5, 20, 17, 30).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void forecastOfChosenAreaRedrawnOnIconPackChange() {
        OceanForecastActivity activity = Robolectric.buildActivity(OceanForecastActivity.class).setup().get();
        AppHost.settle(3000);
        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(2);
        AppHost.settle(3000);

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        String shown = texts(list);
        // The report time comes from the fixed clock of 2024-05-20 17:30.
        assertTrue(shown, shown.contains("2024년 5월 20일 17:00"));
        assertTrue(shown, shown.contains("파고(m) 1.5 ~ 2.5"));
        assertTrue(shown, shown.contains("풍향 북동 후 동"));

        // Switching the icon pack preference to "b" has to redraw the already loaded list with b_
        // icons, without another selection.
        PrefUtility.getPreference().edit().putString("pref_icon_pack", "b").commit();
        AppHost.settle(1000);
        // Position 1 is used for the icon; its holder has to be bound, so it is read after the
        // settle.
        ImageView icon = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.weather_icon);
        assertEquals(R.drawable.b_wicon04, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stationRowOpensItsValues() {
        SeaWeatherActivity activity = Robolectric.buildActivity(SeaWeatherActivity.class).setup().get();
        AppHost.settle(3000);
        String buoys = texts(pageList(activity, 0));
        // The first page lists buoys; 거제도 with 5.6m/s comes from the stub's data.
        assertTrue(buoys, buoys.contains("거제도") && buoys.contains("5.6m/s"));

        activity.tabLayout.getTabAt(1).select();
        AppHost.settle(1000);
        ((View) findText(pageList(activity, 1), "광안").getParent()).performClick();
        AppHost.settle(1000);

        // The tag is spelled as the app uses it.
        View dialog = dialog(activity, "seaWeaterData_dialog").requireView();
        assertEquals("광안", text(dialog, R.id.title));
        assertEquals("북동", text(dialog, R.id.wind_dir));
        assertEquals("5.5m/s", text(dialog, R.id.wind_speed));
        assertEquals("18.1°C", text(dialog, R.id.temp_water));
        assertEquals("0.8m", text(dialog, R.id.wave_height_sig));
        assertEquals("1.4m", text(dialog, R.id.wave_height_max));
        assertEquals("광안해수욕장 전방 3km", text(dialog, R.id.location_description));
    }

    @Test
    public void nearestStationToTideLocationShown() {
        SeaWeatherObsActivity activity = startObs(incheon());

        NaverMap map = map(activity);
        // Five overlays are on the map for the stub's stations.
        assertEquals(5, map.getOverlays().size());
        View dialog = dialog(activity, "seaWeaterObsData_dialog").requireView();
        assertEquals("서수도", text(dialog, R.id.title));
        // The nearest station's dialog opens by itself, with its latest values first.
        assertTrue(text(dialog, R.id.recent_values), text(dialog, R.id.recent_values).startsWith("20일 14:00 수온 14.5℃"));
        // A toast reports the distance from the tide location to that station.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("인천에서 가장 가까운 관측소까지 22"));
        // The camera ends on the station (37.325), not on Incheon (37.4519).
        assertEquals(37.325, map.getCameraPosition().target.latitude, 0.001);
    }

    @Test
    public void markerDialogOpensFullScreenChartOfSeries() {
        SeaWeatherObsActivity activity = startObs(null);
        for (Overlay overlay : map(activity).getOverlays()) {
            // Every overlay is cast to Marker, and only the one captioned 거제도 is clicked.
            if ("거제도".equals(((Marker) overlay).getCaptionText())) overlay.performClick();
        }
        AppHost.settle(3000);
        // The chart button in the marker's dialog starts the full-screen chart activity, which
        // followNext returns.
        dialog(activity, "seaWeaterObsData_dialog").requireView().findViewById(R.id.btn_chart).performClick();

        Activity chart = AppHost.followNext(activity);
        assertEquals("거제도", text(chart.getWindow().getDecorView(), R.id.location_name));
        LineDataSet series = (LineDataSet) ((LineChart) chart.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
        // Four points in the series, from 18.6 at the first to 18.9 at the last.
        assertEquals(4, series.getEntryCount());
        assertEquals(18.6f, series.getEntryForIndex(0).getY(), 0.001);
        assertEquals(18.9f, series.getEntryForIndex(3).getY(), 0.001);
    }

    @Test
    public void stationMarkersOnTheNewMapAfterTheViewIsRebuilt() {
        SeaWeatherObsActivity activity = startObs(null);
        int stations = map(activity).getOverlays().size();
        Fragment stationsMap = activity.getSupportFragmentManager().findFragmentByTag("Sea Weather Observations");
        // Detaching and reattaching destroys and rebuilds the fragment's view and its map; the
        // same number of markers has to appear on the new map.
        activity.getSupportFragmentManager().beginTransaction().detach(stationsMap).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(stationsMap).commitNow();
        AppHost.settle(1000);

        assertEquals(stations, map(activity).getOverlays().size());
    }

    @Test
    public void emptyAnswerCentresOnTideLocation() {
        // An empty station list leaves a single overlay and no dialog, and the camera stays on the
        // tide location (37.4519) with no alert message.
        server.put("sea_weather_obs", new JSONArray());
        SeaWeatherObsActivity activity = startObs(incheon());

        NaverMap map = map(activity);
        assertEquals(1, map.getOverlays().size());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("seaWeaterObsData_dialog"));
        assertEquals(37.4519, map.getCameraPosition().target.latitude, 0.001);
        assertEquals(View.GONE, activity.findViewById(R.id.alert_message).getVisibility());
    }

    @Test
    public void myLocationFollowedAfterBackground() {
        // Permission, the app's location preference, an enabled GPS provider and a first fix all
        // have to be in place before the screen starts, or it will not follow the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrefUtility.getPreference().edit().putBoolean("preference_key_access_location", true).commit();
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location(37.38, 126.61));

        ActivityController<SeaWeatherObsActivity> controller = Robolectric.buildActivity(SeaWeatherObsActivity.class).setup();
        AppHost.settle(3000);
        assertEquals(37.38, map(controller.get()).getCameraPosition().target.latitude, 0.001);

        // The screen goes to the background and back; a fix sent after the return has to be picked
        // up, so prepareMyLocation reports 35.10.
        controller.pause().stop();
        controller.restart().start().resume();
        AppHost.settle(1000);
        shadowOf(locationManager).simulateLocation(location(35.10, 129.04));
        AppHost.settle(1000);
        assertEquals(35.10, controller.get().prepareMyLocation().getLatitude(), 0.001);
    }

    private static SeaWeatherObsActivity startObs(TideLocation tideLocation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeaWeatherObsActivity.class);
        // Without a tide location the screen starts with no extra, as it would from a menu.
        if (tideLocation != null) intent.putExtra(SeaWeatherObsActivity.ARG_TIDE_LOCATION, tideLocation);
        SeaWeatherObsActivity activity = Robolectric.buildActivity(SeaWeatherObsActivity.class, intent).setup().get();
        AppHost.settle(3000);
        return activity;
    }

    private static TideLocation incheon() {
        TideLocation location = new TideLocation();
        location.setName("인천");
        location.setLatitude(37.4519f);
        location.setLongitude(126.5922f);
        return location;
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time so the fix is recent when it is simulated.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The map the stations fragment was handed: the map view hands out its one map again. */
    private static NaverMap map(Activity activity) {
        // A one-element array holds the map because the lambda can only write to an effectively
        // final variable; the settle lets the callback run before it is read.
        NaverMap[] map = new NaverMap[1];
        ((MapView) activity.findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        AppHost.settle(500);
        return map[0];
    }

    private static RecyclerView pageList(FragmentActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Station pages are told apart by their arg_position argument; the RecyclerView of the
            // matching page is returned.
            if (fragment instanceof SeaWeatherStationsFragment && fragment.requireArguments().getInt("arg_position") == position) {
                return fragment.requireView().findViewById(R.id.recyclerView);
            }
        }
        // Fails the test when no page with that position exists.
        throw new AssertionError("no page " + position);
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag as the message unless the fragment exists and its dialog is showing.
        assertTrue(tag, dialog != null && dialog.getDialog().isShowing());
        return dialog;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static TextView findText(View view, String text) {
        // Depth-first search for the first TextView whose text equals the given string exactly;
        // returns null if none matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        // Each TextView's text is followed by a newline, and a group concatenates its children in
        // order, so contains() checks can span the whole list.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
