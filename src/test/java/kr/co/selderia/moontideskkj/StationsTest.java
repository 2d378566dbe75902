/*
 * Robolectric tests for finding and choosing tide stations: the search screen (by name, by Korean
 * initial consonants and by distance), the all-stations list grouped by sea, the station map, and
 * the favourites dialog and map opened from settings. Each test runs against a local ApiServer.
 * setUp also registers a LocalBroadcastManager receiver that appends the location id of every
 * station-selected broadcast to selected, which is how a choice on the main screen is observed.
 * Stored favourites are read back through favourites(), and waiting is done in main-looper time
 * through idle.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.selderia.moontideskkj.util.PrefUtility;
import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StationsTest {

    private ApiServer server;
    /**
     * Location ids from station-selected broadcasts, in arrival order. JUnit builds a new test
     * instance per test, so each test starts with an empty list.
     */
    private final List<String> selected = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start().pointAppHere();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action and extra key must match the app's broadcast exactly. If the extra is
                // missing, null is recorded.
                selected.add(intent.getStringExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_LOCATION_ID"));
            }
        }, new IntentFilter("kr.co.selderia.moontideskkj.service.action.ACTION_LOCATION_SELECTED"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchFindsStationsByNameAndByInitialConsonants() throws Exception {
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();

        assertEquals(Arrays.asList("부산(Busan)"), search(search, "부산"));
        // "ㅁㅍ" is the pair of initial consonants of 목포, so the search must match on initials as
        // well as on whole names.
        assertEquals(Arrays.asList("목포(Mokpo)"), search(search, "ㅁㅍ"));
    }

    @Test
    public void searchWithoutMatchShowsNoResults() throws Exception {
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();

        assertEquals(0, search(search, "서울").size());
        // With zero rows, the no-results view must be shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_results).getVisibility());
    }

    @Test
    public void distanceOrderPutsTheNearestStationFirst() throws Exception {
        // The location agreement is marked in preferences and the permissions granted up front, so
        // the distance order can use the last known GPS fix set below without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        PrefUtility.put("preference_key_access_location", Boolean.TRUE);
        Location mokpo = new Location(LocationManager.GPS_PROVIDER);
        mokpo.setLatitude(34.79);
        mokpo.setLongitude(126.40);
        mokpo.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, mokpo);

        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        // One second of main-looper time passes after start before the distance order is chosen,
        // so the position lookup has had time to finish.
        idle(1000);
        search.findViewById(R.id.order_distance).performClick();

        View first = row(search.findViewById(R.id.list), 0);
        assertEquals("목포(Mokpo)", text(first, R.id.location_name));
        // Only the nearest row is checked: the fix placed near 목포 must make it first, with its
        // distance label.
        assertEquals("2.5km", text(first, R.id.location_distance));

        // Not yet agreed: the distance order asks first, and agreeing starts the location updates.
        PrefUtility.put("preference_key_access_location", Boolean.FALSE);
        // A new screen is built after the flag is set to false, rather than reusing the first one.
        search = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        search.findViewById(R.id.order_distance).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals("2.5km", text(row(search.findViewById(R.id.list), 0), R.id.location_distance));
    }

    @Test
    public void pickFromSearchSelectsTheStationOnTheMainScreen() throws Exception {
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        search(search, "부산");
        ListView list = search.findViewById(R.id.list);
        // The row is built for position 0 and passed with position and id 0. chooseItem(0) then
        // takes the first entry of the select-or-add dialog.
        list.performItemClick(row(list, 0), 0, 0);
        chooseItem(0);

        assertEquals(Arrays.asList("BUSAN"), selected);
        Intent main = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // assertEquals on getFlags means the intent must carry exactly
        // FLAG_ACTIVITY_REORDER_TO_FRONT and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, main.getFlags());
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchMenuOpensAllStationsAndTheMapWhereMarkersSelectAndAddFavourites() throws Exception {
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        shadowOf(search).clickMenuItem(R.id.menu_all_locations);
        assertEquals(AllLocationsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        shadowOf(search).clickMenuItem(R.id.menu_locations);
        Activity map = AppHost.followNext(search);
        // The map asks for location permission on start. Answering with DENIED for the requested
        // permissions checks that the stations still load without it.
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle(500);

        GoogleMap googleMap = map(map);
        // Five distinct marker titles, one per station the server lists. This matches the 2 + 2 +
        // 1 stations in the sea groups of the all-stations test.
        assertEquals(5, titles(googleMap).size());
        googleMap.performMarkerClick(marker(googleMap, "제주"));
        // The second dialog entry adds the station as a favourite, with notifications off.
        chooseItem(1);
        assertEquals(Collections.singletonMap("JEJU", false), favourites());

        // Tapping a marker's info window selects the station, broadcasting its id, and closes the
        // map.
        googleMap.performInfoWindowClick(marker(googleMap, "인천"));
        idle(100);
        assertEquals(Arrays.asList("INCHEON"), selected);
        assertTrue(map.isFinishing());
    }

    @Test
    public void mapShowsTheStationsAfterTheLocationPermissionWasDenied() throws Exception {
        // A pending rationale for coarse location makes the map behave as if the permission had
        // been refused before.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        Activity map = Robolectric.buildActivity(LocationSelectionMapActivity.class).setup().get();
        idle(500);

        assertEquals(5, titles(map(map)).size());
        // Without the permission, the stations must still be shown, but my-location must stay off.
        assertEquals(false, map(map).isMyLocationEnabled());
    }

    @Test
    public void mapShowsMyLocationWhenThePermissionWasGrantedBefore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity map = Robolectric.buildActivity(LocationSelectionMapActivity.class).setup().get();
        idle(500);

        assertTrue(map(map).isMyLocationEnabled());
    }

    @Test
    public void allStationsAreGroupedBySeaAndAddedAsFavourite() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllLocationsActivity.class).putExtra("TITLE", "전체 지역");
        AllLocationsActivity all = Robolectric.buildActivity(AllLocationsActivity.class, intent).setup().get();
        idle(1000);

        ExpandableListView list = all.findViewById(R.id.list);
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            // Each group header's text1 carries the sea name and its station count.
            groups.add(((TextView) list.getExpandableListAdapter().getGroupView(g, true, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        assertEquals(Arrays.asList("남해 (2)", "서해 (2)", "제주도 (1)"), groups);
        // 서해: 목포, 인천
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
        assertEquals("인천(Incheon)", text(list.getExpandableListAdapter().getChildView(1, 1, false, null, list), R.id.location_name));
        list.performItemClick(null, flat, 0);
        // chooseItem(1) is the add entry, so 인천 is stored with its notification flag false.
        chooseItem(1);

        assertEquals(false, favourites().get("INCHEON"));
    }

    @Test
    public void favouriteListFromSettingsKeepsEachNotificationFlag() throws Exception {
        PrefUtility.put("preference_key_favorite_location", new JSONArray()
                .put("{\"name_en\":\"BUSAN\",\"notification_enabled\":true}")
                .put("{\"name_en\":\"JEJU\",\"notification_enabled\":false}"));
        // The favourites dialog is opened through clickSetting, the preference's click listener,
        // not through the settings list.
        clickSetting(Robolectric.buildActivity(PreferenceActivity.class).setup().get(), "preference_key_favorite_location_opener");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Tapping 제주 removes a stored favourite and tapping 인천 adds one. After confirming, 부산 must
        // keep its true flag and 인천 must be added with false.
        list.performItemClick(null, position(list, "제주"), 0);
        list.performItemClick(null, position(list, "인천"), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        Map<String, Boolean> expected = new HashMap<>();
        expected.put("BUSAN", true);
        expected.put("INCHEON", false);
        assertEquals(expected, favourites());
    }

    @Test
    public void favouriteMapRemovesAndAddsStations() throws Exception {
        PrefUtility.put("preference_key_favorite_location", new JSONArray()
                .put("{\"name_en\":\"BUSAN\",\"notification_enabled\":true}")
                .put("{\"name_en\":\"JEJU\",\"notification_enabled\":true}"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // The favourites map is reached from settings and then built from the started intent, with
        // the coarse permission already granted.
        clickSetting(settings, "favorite_location_map");
        Activity map = AppHost.followNext(settings);
        idle(500);

        // Confirming on 부산, a stored favourite, removes it. Confirming on 목포 adds it with
        // notifications off. 제주 must keep its true flag.
        map(map).performMarkerClick(marker(map(map), "부산"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        map(map).performMarkerClick(marker(map(map), "목포"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        Map<String, Boolean> expected = new HashMap<>();
        expected.put("JEJU", true);
        expected.put("MOKPO", false);
        assertEquals(expected, favourites());
    }

    private static void clickSetting(PreferenceActivity settings, String key) {
        // Calls the preference's click listener directly and then idles 300 ms. It only works for
        // preferences with an OnPreferenceClickListener; without one the call fails with a null
        // pointer.
        android.preference.Preference preference = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content)).findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle(300);
    }

    /** Types the keyword, waits for the delayed search and returns the rows' names. */
    private static List<String> search(LocationSearchActivity activity, String keyword) {
        ((TextView) activity.findViewById(R.id.keyword)).setText(keyword);
        // 500 ms covers the search's delay after typing, so the list holds the results of this
        // keyword.
        idle(500);
        ListView list = activity.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(text(row(list, i), R.id.location_name));
        return names;
    }

    private static View row(ListView list, int position) {
        // Builds a new row for the position rather than reading an on-screen child, so rows beyond
        // the visible area can be read too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int position(ListView list, String prefix) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the item's string form, so items must render with the station name first.
            // The first match wins, and no match fails with the prefix as the message.
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(prefix)) return i;
        }
        throw new AssertionError(prefix);
    }

    /** Taps an entry of the select-or-add dialog (R.array.popupmenus). */
    private static void chooseItem(int which) {
        // The dialog's row for which is built and passed along with which as both position and id,
        // then 300 ms of main-looper time lets the chosen action run.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        idle(300);
    }

    private static GoogleMap map(Activity activity) {
        // The one-element array lets the getMapAsync lambda hand back the map. The 100 ms idle is
        // what lets the callback run, and null comes back if it has not.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle(100);
        return map[0];
    }

    /** The stations that have a marker. */
    private static Set<String> titles(GoogleMap map) {
        // A set, so duplicate titles collapse; a size of 5 means five distinct station titles.
        Set<String> titles = new HashSet<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    /** Runs the main looper for the given time; the services the app starts are left unrun. */
    private static void idle(long millis) {
        // The clock of the paused main looper is advanced, so posted and delayed tasks due within
        // that time run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) if (marker.getTitle().equals(title)) return marker;
        throw new AssertionError(title);
    }

    /** The stored favourites: name_en to notification flag. */
    private static Map<String, Boolean> favourites() throws Exception {
        Map<String, Boolean> favourites = new HashMap<>();
        // Each stored element is a JSON object written as a string and parsed here. A missing
        // array gives an empty map.
        JSONArray stored = PrefUtility.getJSONArray("preference_key_favorite_location", new JSONArray());
        for (int i = 0; i < stored.length(); i++) {
            JSONObject favourite = new JSONObject(stored.optString(i));
            // optBoolean turns a missing flag into false. When name_en repeats, the later entry's
            // flag wins.
            favourites.put(favourite.optString("name_en"), favourite.optBoolean("notification_enabled"));
        }
        return favourites;
    }
}
