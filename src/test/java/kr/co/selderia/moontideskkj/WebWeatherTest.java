/*
 * Checks the web weather hosts and their pages under Robolectric, with an ApiServer running for
 * each test. Hosts are opened from the main menu or by launch, which passes the page class name
 * and title as intent extras. Pages are then found by fragment class, and their WebView is
 * inspected through ShadowWebView: loaded asset URLs, evaluated JavaScript, reload counts, and
 * HTML put in with loadDataWithBaseURL or loadData. Pages that are fetched are awaited by
 * shownHtml, which polls until different HTML appears, so the order of put, launch and refresh
 * within a test decides what each wait sees.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;

import kr.co.selderia.moontideskkj.data.TideForecastDataProvider;
import kr.co.selderia.moontideskkj.fragments.WebWeatherEqkFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherFogFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherLgtFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineChartFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineObsFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherNationFctFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherRadarFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherSatFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherTypFragment;
import stubs.server.ApiServer;

/**
 * The web weather hosts and their pages: bundled pages with their slideshow, KMA pages fetched from
 * the stand-in site and shown without its header and footer, pages loaded by URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WebWeatherTest {

    /**
     * A new instance for each test; tests swap its data sets with get and put.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start().pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds host with an explicit intent carrying the TITLE and FRAGMENT extras, then settles so
     * the page has loaded before it is returned. Several tests pass a null title.
     */
    private static <T extends Activity> T launch(Class<T> host, String title, Class<?> page) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("kr.co.selderia.moontideskkj", host.getName());
        intent.putExtra("TITLE", title);
        intent.putExtra("FRAGMENT", page.getName());
        T activity = Robolectric.buildActivity(host, intent).setup().get();
        AppHost.settle(1000);
        return activity;
    }

    /**
     * Returns the first fragment of the given class in the manager's list, so only one page per
     * class can be reached this way.
     */
    private static Fragment page(Activity activity, Class<?> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Goes through the fragment's own view because one host can hold several pages, each with a
     * webWeatherView, and an activity-wide lookup would return only one of them.
     */
    private static ShadowWebView web(Activity activity, Class<?> type) {
        return shadowOf((WebView) page(activity, type).getView().findViewById(R.id.webWeatherView));
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole asset; an
     * empty asset would make next() throw NoSuchElementException.
     */
    private static String asset(String name) throws Exception {
        try (InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * The title of the selected pager page, compared by the tests with the menu title strings.
     */
    private static String currentPage(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
    }

    @Test
    public void eachMenuEntryOpensItsHostOnThePageItNames() throws Exception {
        // MainActivity gets a longer settle than the hosts before its menu is used.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(3000);
        // Each row holds the menu key, the expected host class, the bundled asset the page must
        // load, and the string resource of the title the pager must show.
        Object[][] entries = {
                {"WEATHER_WARNING", WebWeatherWarnActivity.class, "www/warn.html", R.string.tide_menu_warning_title},
                {"SAT_IMAGE", WebWeather4ImagesActivity.class, "www/sat.html", R.string.tide_menu_sat_title},
                {"JMA_RAIN_FORECAST", WebWeatherJmaActivity.class, "www/rain_fct.html", R.string.tide_menu_fct_rain_title},
                {"TYPHOON_PREDICT", WebWeatherTypPredictActivity.class, "www/typ_jpn.html", R.string.tide_menu_typ_jpn_title},
                {"OCEAN_SALT", WebWeatherOceanActivity.class, "www/ocean_salt_chart.html", R.string.tide_menu_ocean_salt_title},
        };
        // Every entry goes through the same MainActivity, and each host is finished once its
        // checks pass.
        for (Object[] entry : entries) {
            assertTrue((String) entry[0], AppHost.openMenu(main, (String) entry[0]));
            Activity host = AppHost.followNext(main);
            assertEquals(entry[1], host.getClass());
            AppHost.settle(1000);
            assertEquals(main.getString((Integer) entry[3]), currentPage(host));
            boolean shown = false;
            // Any fragment in the host may hold the matching WebView, so all are scanned, those
            // without a view are skipped, and shown turns true once any loaded URL equals the
            // asset's file URL.
            for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
                WebView w = f.getView() == null ? null : f.getView().findViewById(R.id.webWeatherView);
                shown |= w != null && ("file:///android_asset/" + entry[2]).equals(shadowOf(w).getLastLoadedUrl());
            }
            assertTrue((String) entry[2], shown);
            // Also checks the packaged asset itself includes weather.js.
            assertTrue(asset((String) entry[2]).contains("<script src=\"weather.js\">"));
            host.finish();
        }

        // Launched by nothing in the app: the grouped host and the average water temperature page.
        String sat = main.getString(R.string.tide_menu_sat_title);
        // The pager must open on the page whose title matches the TITLE extra.
        Activity grouped = launch(WebWeatherActivity.class, sat, WebWeatherSatFragment.class);
        assertEquals(sat, currentPage(grouped));
        assertEquals("file:///android_asset/www/sat.html", web(grouped, WebWeatherSatFragment.class).getLastLoadedUrl());
        // This activity keeps its WebView under its own webView id, so it is read straight from
        // the activity.
        Activity avg = Robolectric.buildActivity(WaterTempAvgActivity.class).setup().get();
        assertEquals("file:///android_asset/www/water_temp_avg.html", shadowOf((WebView) avg.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void slideshowPageTogglesWithThePlayButtonAndRefreshStopsIt() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(3000);
        assertTrue(AppHost.openMenu(main, "RADAR_IMAGE"));
        Activity host = AppHost.followNext(main);
        AppHost.settle(1000);
        // The fragment and its WebView shadow are captured once and reused after the refresh.
        Fragment radar = page(host, WebWeatherRadarFragment.class);
        ShadowWebView web = web(host, WebWeatherRadarFragment.class);
        assertEquals("file:///android_asset/www/radar.html", web.getLastLoadedUrl());
        // Confirms that the bundled page and script contain the slideshow entry points the play
        // button relies on.
        assertTrue(asset("www/radar.html").contains("slideshow('radar')"));
        assertTrue(asset("www/weather.js").contains("function toggle_slideshow()"));

        ImageButton play = radar.getView().findViewById(R.id.play_button);
        // A tap sends the toggle script to the WebView and swaps the icon; getCreatedFromResId
        // tells which drawable resource the button now shows.
        play.performClick();
        assertEquals("toggle_slideshow();", web.getLastEvaluatedJavascript());
        assertEquals(R.drawable.icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Refresh reloads the page, whose slideshow starts stopped: the next tap plays it again.
        host.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        // Exactly one reload of this WebView, and the icon goes back to play.
        assertEquals(1, web.getReloadInvocations());
        assertEquals(R.drawable.icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // The fog page and the lightning page beside it show the same icons.
        Activity fog = launch(WebWeather4ImagesActivity.class, main.getString(R.string.tide_menu_fog_title), WebWeatherFogFragment.class);
        // Both pages live in one host; each button is tapped once, and the class name serves as
        // the failure message.
        for (Class<?> type : new Class<?>[] {WebWeatherFogFragment.class, WebWeatherLgtFragment.class}) {
            ImageButton button = page(fog, type).getView().findViewById(R.id.play_button);
            button.performClick();
            assertEquals(type.getSimpleName(), R.drawable.icon_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        }
        // After the refresh only the fog button is checked for the play icon.
        fog.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        ImageButton fogButton = page(fog, WebWeatherFogFragment.class).getView().findViewById(R.id.play_button);
        assertEquals(R.drawable.icon_play, shadowOf(fogButton.getDrawable()).getCreatedFromResId());
    }

    /** The page the fragment put into its WebView once the fetch answered (another than before). */
    private static String shownHtml(Activity activity, Class<?> type, String before) {
        // Polls for up to 10 seconds, settling 200 ms at a time, until the WebView holds HTML from
        // loadDataWithBaseURL that differs from before. before is null for a first page, so any
        // data ends the wait.
        long end = System.currentTimeMillis() + 10000;
        ShadowWebView.LoadDataWithBaseURL data;
        while (((data = web(activity, type).getLastLoadDataWithBaseURL()) == null || data.data.equals(before))
                && System.currentTimeMillis() < end) {
            AppHost.settle(200);
        }
        // The base URL must lie under the KMA domain's /m/ path, so relative links in the fetched
        // page resolve against it.
        assertTrue(data.baseUrl.startsWith(TideForecastDataProvider.kmaDomain + "/m/"));
        return data.data;
    }

    @Test
    public void kmaPagesAreFetchedAndShownWithoutHeaderAndFooter() throws Exception {
        // With a null title the host receives only the page extra.
        Activity typ = launch(WebWeatherTypActivity.class, null, WebWeatherTypFragment.class);
        String html = shownHtml(typ, WebWeatherTypFragment.class, null);
        // The fetched header div is still in the markup: it is hidden by the injected CSS and
        // removed by the script checked next.
        assertTrue(html.contains("제6호 태풍 카눈") && html.contains("<div id=\"hd\">"));
        assertTrue(html.contains("#hd { display:none !important; } #ft { display:none !important; }"));
        assertTrue(html.contains("document.getElementById('hd').remove();document.getElementById('ft').remove();"));
        // The shown page must allow zooming.
        assertTrue(html.contains("user-scalable=1"));

        Activity nation = launch(WebWeatherNationActivity.class, null, WebWeatherNationFctFragment.class);
        assertTrue(shownHtml(nation, WebWeatherNationFctFragment.class, null).contains("<td>서울</td><td>구름많음</td>"));

        // The FRAGMENT extra opens the buoy page; a page link is fetched relative to the shown page.
        Activity marine = launch(WebWeatherKmaOceanWeatherActivity.class, null, WebWeatherMarineObsFragment.class);
        // The FRAGMENT extra selects the pager page even with no title given.
        assertEquals(marine.getString(R.string.tide_menu_marine_buoy_title), currentPage(marine));
        String west = shownHtml(marine, WebWeatherMarineObsFragment.class, null);
        assertTrue(west.contains("덕적도"));
        ShadowWebView web = web(marine, WebWeatherMarineObsFragment.class);
        WebView view = (WebView) page(marine, WebWeatherMarineObsFragment.class).getView().findViewById(R.id.webWeatherView);
        // A true return means the WebView does not load the link itself; the fragment fetches it,
        // and the next shownHtml waits for HTML other than the west page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, TideForecastDataProvider.kmaDomain + "/m/marine/?area=east"));
        String east = shownHtml(marine, WebWeatherMarineObsFragment.class, west);
        assertTrue(east.contains("울릉도") && !east.contains("덕적도"));
        // A link to another site also returns true.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.weather.go.kr/"));
    }

    @Test
    public void failedKmaFetchShowsAnErrorAndRefreshFetchesAgain() throws Exception {
        // Keeps the original data so it can be restored; serving an empty object leads to the
        // error text below.
        Object pages = server.get("kma_risk");
        server.put("kma_risk", new JSONObject());
        Activity eqk = launch(WebWeatherEqkActivity.class, null, WebWeatherEqkFragment.class);
        String error = shownHtml(eqk, WebWeatherEqkFragment.class, null);
        // The error replaces the whole page: shownHtml returns exactly the message.
        assertEquals("데이터 조회 중 오류가 발생하였습니다.", error);

        server.put("kma_risk", pages);
        // Refresh fetches again; passing error as before makes shownHtml wait for a page other
        // than the error.
        eqk.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        assertTrue(shownHtml(eqk, WebWeatherEqkFragment.class, error).contains("전북 부안군 남남서쪽 4km 지역"));

        // An epicentre map link opens in the image dialog.
        Fragment fragment = page(eqk, WebWeatherEqkFragment.class);
        WebView view = fragment.getView().findViewById(R.id.webWeatherView);
        String image = TideForecastDataProvider.kmaDomain + "/repositary/image/eqk/img/eqk_img_3_20240612082649.png";
        // The return value goes unchecked; what is looked for is the dialog tagged eqk_image in
        // the fragment's parent manager.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, image);
        AppHost.settle(500);
        Fragment dialog = fragment.getParentFragmentManager().findFragmentByTag("eqk_image");
        assertNotNull(dialog);
        // The dialog's WebView receives, through loadData, an HTML snippet that wraps the link in
        // an img tag rather than loading the URL.
        assertTrue(shadowOf((WebView) dialog.getView().findViewById(R.id.webWeatherView)).getLastLoadData().data.contains("<img src='" + image + "'/>"));
    }

    @Test
    public void marinePagesAreLoadedByTheirAddresses() {
        // This page loads a fixed address instead of fetched HTML, so getLastLoadedUrl holds it.
        Activity host = launch(WebWeatherKmaOceanWeather2Activity.class, null, WebWeatherMarineChartFragment.class);
        assertEquals(host.getString(R.string.tide_menu_marine_chart_title), currentPage(host));
        assertEquals("http://marine.kma.go.kr/m/sub002_3.html", web(host, WebWeatherMarineChartFragment.class).getLastLoadedUrl());
        // The ads view is GONE on this host.
        assertEquals(View.GONE, host.findViewById(R.id.ads).getVisibility());
    }
}
