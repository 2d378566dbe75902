/*
 * Robolectric tests of four content screens reached from the app's drawer, each filled by an
 * ApiServer that setUp starts and points the app at for every test. Most tests go through
 * openFromMenu, which starts MainActivity, taps a drawer key through AppHost.openMenu and follows
 * the activity that tap started. They then check the first page's row count, load the next page
 * with scrollToEnd and tap a row. AppHost.settle runs after each step so server answers and posted
 * work reach the main thread before anything is asserted.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import kr.co.selderia.moontideskkj.data.TideForecastDataProvider;
import kr.co.selderia.moontideskkj.fragments.FishingMovieListFragment;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.server.ApiServer;

/**
 * The red tide, jellyfish, help and fishing video screens, each opened from the drawer menu and
 * filled from the stand-in server (pages of 5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ContentTest {

    /**
     * Each test gets its own server, so answers changed with put in one test do not carry into the
     * next.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start().pointAppHere();
    }

    /**
     * Runs even when a test fails, so a failed test does not leave its server running.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void redTideListsPagesAndShowsReport() throws Exception {
        Activity activity = openFromMenu("RED_TIDE");
        StickyListHeadersListView list = activity.findViewById(R.id.list);
        // The first request answers one page of 5 rows.
        assertEquals(5, list.getAdapter().getCount());

        scrollToEnd(activity, "RedTideList", list.getWrappedList());
        // Reaching the end asks for the next page; the server has 2 more reports, so 5 + 2 = 7
        // rows.
        assertEquals(7, list.getAdapter().getCount());

        // Position 6 is the last of the 7 rows, a report that only the second page brought in.
        list.getWrappedList().performItemClick(null, 6, 6);
        AppHost.settle(1000);
        assertEquals("적조 속보 제25호 - 적조특보 전면 해제", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // area, species, density and content
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.content_wrapper)).getChildCount());
    }

    /** A refresh answered with no reports empties the list, one that fails keeps it; both stop the spinner. */
    @Test
    public void redTideRefreshAnsweredEmptyOrFailed() throws Exception {
        // Built directly rather than from the menu, because only the refresh behaviour is under
        // test here.
        Activity activity = Robolectric.buildActivity(RedTideActivity.class).setup().get();
        AppHost.settle(3000);
        StickyListHeadersListView list = activity.findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getCount());

        // Replaces the server's answer for this content with an empty array, so the next refresh
        // gets no reports.
        server.put("content_redtides", new JSONArray());
        pullToRefresh(activity);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());

        // Changes a static domain on the data provider so the next request goes to a path under
        // the server that is expected to fail.
        TideForecastDataProvider.tideForecastServiceDomain = server.url() + "/gone";
        pullToRefresh(activity);
        // The list was already emptied by the previous refresh, so 0 here shows that the failed
        // request added no rows.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void jellyfishListsPagesAndShowsReport() throws Exception {
        Activity activity = openFromMenu("JELLYFISH");
        StickyListHeadersListView list = activity.findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getCount());

        scrollToEnd(activity, "JellyfishList", list.getWrappedList());
        // The second page adds only 1 report: 5 + 1 = 6.
        assertEquals(6, list.getAdapter().getCount());

        list.getWrappedList().performItemClick(null, 0, 0);
        AppHost.settle(1000);
        assertEquals("해파리 주간 보고 제34호 (2019.08.23)", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        LinearLayout species = activity.findViewById(R.id.spot_wrapper);
        assertEquals(4, species.getChildCount());
        assertEquals("노무라입깃해파리", ((TextView) species.getChildAt(0).findViewById(R.id.jellyfish_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.prospect_content)).getText().toString().startsWith("당분간 수온이"));
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.news_nom_nam_wrapper)).getChildCount());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.news_img_wrapper)).getChildCount());
    }

    /** A topic's page loads in the web view; Back goes back within it first, then to the list. */
    @Test
    public void helpListsPagesAndShowsTopic() throws Exception {
        FragmentActivity activity = (FragmentActivity) openFromMenu("APP_HELP");
        ListView list = activity.findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getCount());

        scrollToEnd(activity, "HelpList", list);
        assertEquals(7, list.getAdapter().getCount());

        list.performItemClick(null, 2, 2);
        AppHost.settle(1000);
        assertEquals("물때 알람 설정하기", ((HelpActivity) activity).getSupportActionBar().getTitle().toString());
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        assertEquals(server.url() + "/helps/tide_alarm.html", web.getLastLoadedUrl());

        // With history reported, Back should step back inside the web view and keep the topic
        // shown.
        web.setCanGoBack(true);
        activity.onBackPressed();
        AppHost.settle(500);
        assertEquals(1, web.getGoBackInvocations());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HelpContent"));

        // With no history left, Back closes the topic fragment and the title returns to the list's
        // title.
        web.setCanGoBack(false);
        activity.onBackPressed();
        AppHost.settle(500);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("HelpContent"));
        assertEquals("도움말", ((HelpActivity) activity).getSupportActionBar().getTitle().toString());
    }

    /** Each channel's feed fills its tab; a tap opens the video's page. */
    @Test
    public void fishingMovieTabsListFeedsAndOpenVideo() throws Exception {
        FragmentActivity activity = (FragmentActivity) openFromMenu("FISHING_MOVIE");
        TabLayout tabs = activity.findViewById(R.id.tabbar);
        assertEquals(3, tabs.getTabCount());
        assertEquals("시마노", tabs.getTabAt(1).getText().toString());

        int[] counts = new int[3];
        ListView shimano = null;
        // The fragments may come back in any order, so each one is placed by the tab index stored
        // in its arguments.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof FishingMovieListFragment)) continue;
            ListView list = fragment.getView().findViewById(R.id.list);
            int tab = fragment.getArguments().getInt(FishingMovieActivity.ARG_TAB);
            // videos plus the footer row
            counts[tab] = list.getAdapter().getCount();
            if (tab == 1) shimano = list;
        }
        assertEquals(5, counts[0]);
        assertEquals(4, counts[1]);
        assertEquals(3, counts[2]);

        // Row 1 of the second channel's list.
        shimano.performItemClick(null, 1, 1);
        // A video opens as a VIEW intent for another app, so it is read from the shadow rather
        // than followed with AppHost.followNext.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://www.youtube.com/watch?v=Ld9oB2vNc7Q", next.getDataString());
    }

    /** Starts the app's main screen and taps the drawer entry; returns the screen it opened. */
    private Activity openFromMenu(String key) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(3000);
        // Fails the test at once if no drawer entry has this key.
        assertTrue(AppHost.openMenu(main, key));
        Activity activity = AppHost.followNext(main);
        AppHost.settle(3000);
        return activity;
    }

    /** The list stops scrolling at its last row, as after a fling to the end. */
    private static void scrollToEnd(Activity activity, String tag, ListView list) {
        // Selecting the last row moves the list to its end without a real fling.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Runs the work that the selection change posted, so the list sits at its end before the
        // scroll state is reported.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.settle(3000);
    }

    /** Pulls the list down: the spinner shows and the refresh listener runs. */
    private static void pullToRefresh(Activity activity) throws Exception {
        // setRefreshing(true) shows the spinner first, so the later isRefreshing() false checks
        // prove that the refresh work turned it off.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        // The listener the activity registered is kept in a private field; reading it by
        // reflection calls it directly, because no swipe gesture is simulated. If the library
        // renames the field, this throws NoSuchFieldException.
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
        // Waits for the refresh request's answer to reach the list before the caller checks it.
        AppHost.settle(3000);
    }
}
