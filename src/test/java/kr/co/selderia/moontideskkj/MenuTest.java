/*
 * Robolectric tests that drive the side drawer menu on several of the app's screens, with a fresh
 * ApiServer started before each test, which the app then calls, and stopped after it. The helpers
 * start a screen and let its startup work settle. They find menu entries in the ExpandableListView
 * adapter by reading each item's private key field, and build rows or tap groups the way a user
 * would. The tests check which screen each entry and button opens with which extras, that the
 * favourite and the folded groups are kept in PrefUtility and shown by menus on other screens,
 * that badges, promoted apps and the member header follow the server's data, and that an entry for
 * the screen already shown switches its page without starting another screen.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

import kr.co.selderia.moontideskkj.account.AccountLoginActivity;
import kr.co.selderia.moontideskkj.fragments.*;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import stubs.server.ApiServer;

/** The drawer menu (TideMenuFragment) on the app's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MenuTest {

    /**
     * One server per test: setUp replaces it and tearDown stops it, so data put by one test never
     * reaches the next.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // pointAppHere runs before any activity is built, so every request a screen makes during
        // setup goes to this server.
        server = new ApiServer().start().pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the activity through its full lifecycle with setup(), then settles for 2000 so the
     * assertions see the screen after its startup loads.
     */
    private static Activity start(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        AppHost.settle(2000);
        return activity;
    }

    /**
     * The menu is looked up by the platform list id, so this returns null on a screen whose layout
     * has no such view.
     */
    private static ExpandableListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /**
     * Menu items expose their key only as a private field, so it is read by reflection; a null
     * item fails with NullPointerException and a class without a key field fails with
     * NoSuchFieldException.
     */
    private static String key(Object item) throws Exception {
        java.lang.reflect.Field field = item.getClass().getDeclaredField("key");
        field.setAccessible(true);
        return (String) field.get(item);
    }

    /** {group, child} of the entry with that key (child -1 for a group), outside the favourites. */
    private static int[] find(ExpandableListAdapter adapter, String key) throws Exception {
        // Starts at group 1 to skip group 0, the favourites group, so a starred entry is found in
        // its own category and not as its favourite copy; a null group object is never matched as
        // a group, but its children are still searched.
        for (int g = 1; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroup(g) != null && key.equals(key(adapter.getGroup(g)))) return new int[]{g, -1};
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (key.equals(key(adapter.getChild(g, c)))) return new int[]{g, c};
            }
        }
        // A missing key fails the test here rather than returning a position that does not exist.
        throw new AssertionError("no entry " + key);
    }

    /** The row the list shows for that entry. */
    private static View row(Activity activity, String key) throws Exception {
        ExpandableListView list = list(activity);
        int[] at = find(list.getExpandableListAdapter(), key);
        // A null convertView makes the adapter build a fresh row that is not attached to the list,
        // so only its content can be checked, not its place on screen.
        return at[1] < 0 ? list.getExpandableListAdapter().getGroupView(at[0], false, null, list)
                : list.getExpandableListAdapter().getChildView(at[0], at[1], false, null, list);
    }

    private static void tapGroup(ExpandableListView list, int group) {
        // The group's packed position is turned into a flat list position for the click, with the
        // group index as the id, and the main looper is idled so the click's handlers run before
        // the method returns.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int navigationIcon(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Returns the resource id the toolbar's navigation drawable was created from, so the tests
        // can compare it with R.drawable ids.
        return shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId();
    }

    @Test
    public void everyEntryAndButtonOpensWhatItNames() {
        Activity main = start(MainActivity.class);
        // Each row holds the key, the expected activity class, the expected TITLE string resource
        // and the expected FRAGMENT extra: a class is compared by its name, and "" means the extra
        // must be an empty string, not absent.
        Object[][] entries = {
                {"ALL_LOCATIONS", AllLocationsActivity.class, R.string.tide_menu_all_locations, ""},
                {"TIDE_CALENDAR", TideCalendarActivity.class, R.string.tide_menu_tide_calendar, ""},
                {"TIDE_WEEKLY_CALENDAR", TideWeeklyCalendarActivity.class, R.string.tide_menu_tide_weekly_calendar, ""},
                {"FISHING_MOVIE", FishingMovieActivity.class, R.string.tide_menu_fishing_movie, ""},
                {"WEATHER_WARNING", WebWeatherWarnActivity.class, R.string.tide_menu_warning_title, WebWeatherWarnFragment.class},
                {"KMA_NATION_WEATHER", KmaNationalWeatherActivity.class, R.string.tide_menu_fct_nation_title, ""},
                {"NATION_WEATHER", WebWeatherNationActivity.class, R.string.tide_menu_nation_weather, WebWeatherNationFctFragment.class},
                {"RADAR_IMAGE", WebWeather4ImagesActivity.class, R.string.tide_menu_radar_title, WebWeatherRadarFragment.class},
                {"SAT_IMAGE", WebWeather4ImagesActivity.class, R.string.tide_menu_sat_title, WebWeatherSatFragment.class},
                {"FOG_IMAGE", WebWeather4ImagesActivity.class, R.string.tide_menu_fog_title, WebWeatherFogFragment.class},
                {"LGT_IMAGE", WebWeather4ImagesActivity.class, R.string.tide_menu_lgt_title, WebWeatherLgtFragment.class},
                {"JMA_WAVE_FORECAST", WebWeatherJmaActivity.class, R.string.tide_menu_fct_wh_title, WebWeatherWaveFctFragment.class},
                {"JMA_RAIN_FORECAST", WebWeatherJmaActivity.class, R.string.tide_menu_fct_rain_title, WebWeatherRainFctFragment.class},
                {"JMA_CLOUD_FORECAST", WebWeatherJmaActivity.class, R.string.tide_menu_fct_cloud_title, WebWeatherCloudFctFragment.class},
                {"TYPHOON_FORECAST", TyphoonActivity.class, R.string.tide_menu_fct_typ_title, ""},
                {"TYPHOON_PREDICT", WebWeatherTypPredictActivity.class, R.string.tide_menu_typ_jpn_title, WebWeatherTypJpnFragment.class},
                {"RED_TIDE", RedTideActivity.class, R.string.tide_menu_red_tide_title, ""},
                {"EQK_INFO", EqkReportActivity.class, R.string.tide_menu_eqk_info_title, ""},
                {"JELLYFISH", JellyfishActivity.class, R.string.tide_menu_jellyfish_title, ""},
                {"WINDYTY_WIND", WindytyWindActivity.class, R.string.tide_menu_windyty_wind_title, ""},
                {"WINDYTY_RAIN_CLOUD", WindytyRainCloudActivity.class, R.string.tide_menu_windyty_rain_cloud_title, ""},
                {"WINDYTY_WAVE", WindytyWaveActivity.class, R.string.tide_menu_windyty_wave_title, ""},
                {"OCEAN_STREAM", WebWeatherOceanActivity.class, R.string.tide_menu_ocean_stream_title, WebWeatherOceanStreamChartFragment.class},
                {"OCEAN_TEMP", WebWeatherOceanActivity.class, R.string.tide_menu_ocean_temp_title, WebWeatherOceanTempChartFragment.class},
                {"OCEAN_SALT", WebWeatherOceanActivity.class, R.string.tide_menu_ocean_salt_title, WebWeatherOceanSaltChartFragment.class},
                {"ALL_WATER_TEMP", SeaWeatherActivity.class, R.string.tide_menu_all_water_temp, ""},
                {"AVG_DAILY_WATER_TEMP", WaterTempAvgActivity.class, R.string.tide_menu_avg_daily_water_temp, ""},
                {"OCEAN_FORECAST", OceanForecastActivity.class, R.string.tide_menu_marine_fct_title, ""},
                {"OCEAN_REALTIME_WEATHER", SeaWeatherObsActivity.class, R.string.tide_menu_marine_buoy_title, ""},
                {"COMPASS", CompassActivity.class, R.string.tide_menu_compass_title, ""},
                {"FLASHLIGHT", FlashlightActivity.class, R.string.tide_menu_flashlight, ""},
                {"APP_HELP", HelpActivity.class, R.string.tide_menu_app_help, ""},
                {"ERROR_REPORT", ErrorReportActivity.class, R.string.tide_menu_error_report, ""},
        };
        for (Object[] entry : entries) {
            String key = (String) entry[0];
            assertTrue(key, AppHost.openMenu(main, key));
            // getNextStartedActivity removes the intent from the shadow's queue, so each pass sees
            // only the intent its own entry started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(key, ((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            assertEquals(key, main.getString((Integer) entry[2]), next.getStringExtra("TITLE"));
            Object fragment = entry[3];
            assertEquals(key, fragment instanceof Class ? ((Class<?>) fragment).getName() : fragment, next.getStringExtra("FRAGMENT"));
        }

        // These entries open a page with ACTION_VIEW and a data URI instead of one of the app's
        // screens.
        String[][] pages = {
                {"OCEAN_WEATHER_INFO_AUDIO", "https://marine.kma.go.kr/mobile/m/voice.html"},
                {"OCEAN_WEATHER_LOCAL_INFO_AUDIO", "https://marine.kma.go.kr/mobile/m/mPort.html"},
                {"OCEAN_WEATHER_CHART", "https://marine.kma.go.kr/mobile/m/weatherMap.html"},
                {"OCEAN_REALTIME_OBS", "https://marine.kma.go.kr/mobile/m/condition.html"},
                {"APP_FEEDBACK", "market://details?id=kr.co.selderia.moontideskkj"},
        };
        for (String[] page : pages) {
            assertTrue(page[0], AppHost.openMenu(main, page[0]));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(page[0], Intent.ACTION_VIEW, next.getAction());
            assertEquals(page[0], page[1], next.getDataString());
        }

        // With no saved session the guest layout shows; the member layout is INVISIBLE rather than
        // GONE, so it keeps its space.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutGuest).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layoutLoggedIn).getVisibility());
        main.findViewById(R.id.tide_menu_button_login).performClick();
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tide_menu_button_setting).performClick();
        assertEquals(PreferenceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tide_menu_button_invite).performClick();
        // The invite intent is read only after a settle; it is a chooser whose EXTRA_INTENT
        // carries the ACTION_SEND share.
        AppHost.settle(500);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The home button closes the open drawer.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, but closing animates: each of the 40 frames
        // idles 20 ms and calls computeScroll to advance the drag helper, 800 ms in all, because
        // Robolectric draws no frames by itself.
        drawer.openDrawer(Gravity.START, false);
        main.findViewById(R.id.tide_menu_button_home).performClick();
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void favouriteStarIsKeptForEveryMenu() throws Exception {
        // With no favourite saved, favourites child 0 is a placeholder row that asks the user to
        // pick one.
        Activity main = start(FlashlightActivity.class);
        TextView placeholder = list(main).getExpandableListAdapter().getChildView(0, 0, false, null, list(main)).findViewById(R.id.row_title);
        assertEquals(main.getString(R.string.tide_menu_please_select_fav), placeholder.getText().toString());

        // Tapping the star in the entry's own row saves its key as the whole value of
        // pref_fav_menu.
        row(main, "TIDE_CALENDAR").findViewById(R.id.favorite_button).performClick();
        assertEquals("TIDE_CALENDAR", PrefUtility.getString("pref_fav_menu", ""));

        // Another screen's new menu lists it first and opens it from the favourites.
        Activity other = start(CompassActivity.class);
        // A menu built after the star was set reads the preference, so its favourites group holds
        // exactly that one entry.
        ExpandableListAdapter adapter = list(other).getExpandableListAdapter();
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("TIDE_CALENDAR", key(adapter.getChild(0, 0)));
        // The group is expanded first because a collapsed group's child has no flat position to
        // click.
        list(other).expandGroup(0);
        list(other).performItemClick(null, list(other).getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertEquals(TideCalendarActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());

        // The star again takes it out.
        adapter.getChildView(0, 0, false, null, list(other)).findViewById(R.id.favorite_button).performClick();
        assertEquals("", PrefUtility.getString("pref_fav_menu", ""));
        assertNull(adapter.getChild(0, 0));
    }

    @Test
    public void foldingIsKeptAndMirroredToTheOtherMenus() throws Exception {
        Activity main = start(ErrorReportActivity.class);
        Activity other = start(CompassActivity.class);
        ExpandableListView mainList = list(main);
        // The tools category is found by key, so the test does not depend on its index.
        int tools = find(mainList.getExpandableListAdapter(), "CATEGORY_TOOLS")[0];

        // Expanding in one screen's menu also expands the same group in the other live screen's
        // menu, and the open group indexes are saved as a string, here just the tools index.
        tapGroup(mainList, tools);
        assertTrue(mainList.isGroupExpanded(tools));
        assertTrue(list(other).isGroupExpanded(tools));
        assertEquals(String.valueOf(tools), PrefUtility.getString("pref_expaned_group_indexes", ""));

        // A second tap folds the group again everywhere and leaves the saved string empty.
        tapGroup(mainList, tools);
        assertFalse(list(other).isGroupExpanded(tools));
        assertEquals("", PrefUtility.getString("pref_expaned_group_indexes", ""));

        TextView toggle = main.findViewById(R.id.tide_menu_button_toggle);
        // After the toggle the button offers collapse, so every group is open; one tap then folds
        // only the tools group.
        toggle.performClick();
        assertEquals(main.getString(R.string.tide_menu_collapse), toggle.getText().toString());
        tapGroup(mainList, tools);

        // A new menu opens the groups left open.
        ExpandableListView next = list(start(FlashlightActivity.class));
        // Groups with no children are skipped, since their expanded state cannot be seen; every
        // other group must be open except tools.
        for (int g = 0; g < next.getExpandableListAdapter().getGroupCount(); g++) {
            if (next.getExpandableListAdapter().getChildrenCount(g) > 0) assertEquals("group " + g, g != tools, next.isGroupExpanded(g));
        }
    }

    /**
     * The server's default data holds warnings and a typhoon, so both category rows show their
     * subtitle, the warning entry shows its icon and the toolbar uses the drawer icon with the
     * new-item mark.
     */
    @Test
    public void warningBadgesFollowTheStandIn() throws Exception {
        Activity main = start(FlashlightActivity.class);
        TextView weather = row(main, "CATEGORY_WEATHER_IMAGE").findViewById(R.id.row_title_sub);
        assertEquals(View.VISIBLE, weather.getVisibility());
        assertEquals(main.getString(R.string.tide_menu_warning_subtitle), weather.getText().toString());
        assertEquals(View.VISIBLE, row(main, "WEATHER_WARNING").findViewById(R.id.row_icon).getVisibility());
        TextView typhoon = row(main, "CATEGORY_WINDINFO").findViewById(R.id.row_title_sub);
        assertEquals(View.VISIBLE, typhoon.getVisibility());
        assertEquals(main.getString(R.string.tide_menu_typ_subtitle), typhoon.getText().toString());
        assertEquals(R.drawable.ic_drawer_new, navigationIcon(main));

        // No warning and no typhoon: the badges go.
        server.put("menu_kma_warnings", new JSONObject().put("tm", "202408211000").put("warnings", new JSONArray()));
        server.put("typhoon_bulletins", new JSONArray());
        Activity other = start(CompassActivity.class);
        assertEquals(View.GONE, row(other, "CATEGORY_WEATHER_IMAGE").findViewById(R.id.row_title_sub).getVisibility());
        assertEquals(View.GONE, row(other, "WEATHER_WARNING").findViewById(R.id.row_icon).getVisibility());
        assertEquals(View.GONE, row(other, "CATEGORY_WINDINFO").findViewById(R.id.row_title_sub).getVisibility());
        assertEquals(R.drawable.ic_drawer, navigationIcon(other));
    }

    @Test
    public void promotedAppsComeFromTheStandIn() throws Exception {
        // One of them is installed.
        ComponentName knots = new ComponentName("kr.co.selderia.fishingknots", "kr.co.selderia.fishingknots.MainActivity");
        // The package manager is given a launcher activity for this component, so the app sees
        // that package as installed and can launch it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(knots);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(knots, launcher);

        Activity main = start(CompassActivity.class);
        ExpandableListView list = list(main);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The promoted apps follow one group after APP_FEEDBACK, a header and then two apps: if
        // APP_FEEDBACK were group 20, the header would be 21, the apps 22 and 23, and the count
        // 24.
        int header = find(adapter, "APP_FEEDBACK")[0] + 1;
        assertEquals(header + 3, adapter.getGroupCount());

        View first = adapter.getGroupView(header + 1, false, null, list);
        assertEquals("바다날씨 알리미", ((TextView) first.findViewById(R.id.row_title)).getText().toString());
        assertEquals("해상 특보와 파고를 한눈에", ((TextView) first.findViewById(R.id.row_sub_title)).getText().toString());
        // The icon arrives after the row is built, so the test settles before checking it.
        AppHost.settle(1500);
        assertNotNull(((ImageView) first.findViewById(R.id.row_icon)).getDrawable());

        // The first app is not installed, so tapping it opens its store page.
        tapGroup(list, header + 1);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=kr.co.selderia.seaweather", store.getDataString());

        // The second app is installed, so tapping it starts its launcher activity directly.
        tapGroup(list, header + 2);
        assertEquals(knots, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void loginStateShowsTheMember() throws Exception {
        // A member signed in on the account stand-in, with a profile photo there.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // ISO_8859_1 maps each byte to one char and back, so the PNG bytes survive being stored as
        // a String.
        server.put("account_photo/member_photos/badaro.png", new String(png.toByteArray(), StandardCharsets.ISO_8859_1));
        // The token is registered with the server and saved locally in the session, so the menu's
        // header treats the user as signed in.
        server.object("account_sessions").put("menu-token", "badaro@example.com");
        PrefUtility.saveSessionData(new JSONObject().put("isLogin", true).put("type", "FISHINGNOTE")
                .put("session_token", "menu-token").put("email", "badaro@example.com").put("nickname", "인천강태공")
                .put("status_note", "주말마다 영종도 갯바위").put("profile_image", "/member_photos/badaro.png"));

        // With the session saved, the member layout shows nickname, status and the photo fetched
        // from the server, and the guest layout is hidden.
        Activity member = start(FlashlightActivity.class);
        assertEquals(View.VISIBLE, member.findViewById(R.id.layoutLoggedIn).getVisibility());
        assertEquals(View.INVISIBLE, member.findViewById(R.id.layoutGuest).getVisibility());
        assertEquals("인천강태공", ((TextView) member.findViewById(R.id.textViewNick)).getText().toString());
        assertEquals("주말마다 영종도 갯바위", ((TextView) member.findViewById(R.id.textViewStatus)).getText().toString());
        ImageView photo = member.findViewById(R.id.imageViewPhoto);
        assertNotNull(photo.getDrawable());
        photo.performClick();
        assertEquals(kr.co.selderia.moontideskkj.account.AccountProfileActivity.class.getName(),
                shadowOf(member).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void entryOfTheShownScreenSwitchesItsPageInPlace() {
        Activity main = start(MainActivity.class);
        AppHost.openMenu(main, "RADAR_IMAGE");
        // The RADAR_IMAGE entry starts the image screen, which then becomes the screen whose menu
        // is used.
        AppCompatActivity images = (AppCompatActivity) AppHost.followNext(main);
        AppHost.settle(1000);

        // SAT_IMAGE belongs to the same activity, so no new activity starts; the action bar title
        // changes and the pager moves to page 1.
        AppHost.openMenu(images, "SAT_IMAGE");
        assertNull(shadowOf(images).getNextStartedActivity());
        assertEquals(images.getString(R.string.tide_menu_sat), images.getSupportActionBar().getTitle().toString());
        ViewPager pager = images.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
    }
}
