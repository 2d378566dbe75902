/*
 * Drives the typhoon and earthquake screens end to end under Robolectric, with an ApiServer
 * started and passed through pointAppHere before each test and stopped after it. Screens are
 * reached either through the main menu (fromMenu) or by building the activity directly. Pages are
 * then found by their "arg_position" argument, their RecyclerView rows are read back as flattened
 * text, and clicks are checked by the Intent they start. Tests that change server data, through
 * put or by editing the array that array returns, do so before the screen loads or before a
 * refresh, so the next fetch answers with the changed data.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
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

import kr.co.selderia.moontideskkj.fragments.TyphoonForecastFragment;
import stubs.server.ApiServer;

/** Typhoon bulletins and the earthquake report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TyphoonEqkTest {

    /**
     * A new instance for each test; tests read and replace its data sets by key.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // start runs before pointAppHere in the chain, and the returned instance is kept so
        // tearDown can stop it.
        server = new ApiServer().start().pointAppHere();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so every test starts from a fresh server in setUp.
        server.stop();
    }

    @Test
    public void twoTyphoonsGiveTwoTabsWithTheirRows() {
        // The cast holds only if the TYPHOON_FORECAST entry starts TyphoonActivity; fromMenu has
        // already waited for the screen to load.
        TyphoonActivity activity = (TyphoonActivity) fromMenu("TYPHOON_FORECAST");
        TabLayout tabs = activity.findViewById(R.id.tabbar);
        // Tab titles and order are checked against the served bulletins; the rows below use the
        // same positions to find each tab's page.
        assertEquals(2, tabs.getTabCount());
        assertEquals("힌남노", tabs.getTabAt(0).getText().toString());
        assertEquals("무이파", tabs.getTabAt(1).getText().toString());

        // Position 0 selects the fragment whose arg_position is 0, the page behind the first tab.
        RecyclerView first = list(activity, 0);
        assertEquals(5, first.getAdapter().getItemCount());
        // row() appends '|' after every TextView's text, so a prefix ending in '|' pins whole
        // fields: here the title, then the issue time.
        assertTrue(row(first, 0).startsWith("제11호 태풍 힌남노(HINNAMNOR)|2022년 9월 4일 10:00 발표|"));
        // The '\n' shows that the coordinates and the place description share one TextView.
        assertTrue(row(first, 1).contains("26.1 N, 126.4 E\n대만 타이베이 동북동쪽 약 320 km 부근 해상|"));
        assertTrue(row(first, 1).contains("430km (북동쪽 약470km)|"));
        String last = row(first, 4);
        // Passing last as the message prints the whole row when the check fails.
        assertTrue(last, last.startsWith("2022.09.07 09:00 예상|") && last.contains("러시아 블라디보스토크 남동쪽"));
        assertEquals(3, list(activity, 1).getAdapter().getItemCount());

        // row() left the list at position 4, so it scrolls back; otherwise the holder for position
        // 0 may not be attached and the lookup returns null.
        first.scrollToPosition(0);
        AppHost.settle(100);
        first.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.typhoon_image).performClick();
        // The click is observed through the shadow's record of started activities rather than by
        // running the viewer.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TyphoonImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The expected URL is built on this server's url(), so it follows whatever address each
        // test's server has.
        assertEquals(server.url() + "/repositary/image/typ/img/WTKO20_202209041000]11_ko.png", viewer.getStringExtra("arg_image_url"));
    }

    @Test
    public void pullToRefreshShowsTheNewBulletin() throws Exception {
        // Built directly rather than through the menu, and settled so the first load completes
        // before the data is changed.
        TyphoonActivity activity = Robolectric.buildActivity(TyphoonActivity.class).setup().get();
        AppHost.settle(1000);
        // The test relies on array returning the data the server answers with, so editing its
        // first object changes the next response without a put.
        JSONArray bulletins = server.array("typhoon_bulletins");
        bulletins.getJSONObject(0).put("tm_fc", "202209051000").put("typ_loc", "제주 서귀포 남쪽 약 200 km 부근 해상");

        // onRefresh is called directly instead of a swipe gesture.
        TyphoonForecastFragment page = (TyphoonForecastFragment) page(activity, 0);
        page.onRefresh();
        AppHost.settle(1000);
        // Row 1 holds the typ_loc text, as in the first test.
        String shown = row(list(activity, 0), 1);
        assertTrue(shown, shown.contains("제주 서귀포 남쪽 약 200 km 부근 해상"));
        // The page's root view is the SwipeRefreshLayout; its spinner must be off once the reload
        // has finished.
        assertFalse(((SwipeRefreshLayout) page.getView()).isRefreshing());
    }

    @Test
    public void noTyphoonHidesTheTabs() {
        // Replaced before the activity is built, so even the first load sees an empty list.
        server.put("typhoon_bulletins", new JSONArray());
        TyphoonActivity activity = Robolectric.buildActivity(TyphoonActivity.class).setup().get();
        AppHost.settle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.tabbar).getVisibility());
        // With no bulletins the tab bar leaves the layout (GONE, not INVISIBLE) and the
        // empty-state view is shown instead.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.typ_not_exists).getVisibility());
    }

    @Test
    public void earthquakeReportShownFieldByField() {
        EqkReportActivity activity = (EqkReportActivity) fromMenu("EQK_INFO");
        // The report is the first row of page 0; fromMenu has already settled, so the holder is
        // bound.
        View row = list(activity, 0).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2022년 10월 29일 08:27:49", text(row, R.id.eqk_tm_eqk));
        assertEquals("4.1", text(row, R.id.eqk_mt));
        assertEquals("충북 괴산군 북동쪽 11km 지역(36.88 N, 127.88 E)", text(row, R.id.eqk_loc));
        assertEquals("12", text(row, R.id.eqk_dp));
        assertEquals("최대진도 Ⅴ(충북)", text(row, R.id.eqk_in_t));
        assertTrue(text(row, R.id.eqk_rem).startsWith("지진 발생 시"));
        // The wrapper is hidden for this report, and eqk_not_exists stays GONE because a report
        // exists.
        assertEquals(View.GONE, row.findViewById(R.id.eqk_cor_wrap).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.eqk_not_exists).getVisibility());
        // The epicentre map, served with the report.
        assertNotNull(((ImageView) row.findViewById(R.id.eqk_img)).getDrawable());

        row.findViewById(R.id.eqk_img).performClick();
        // followNext returns the activity the click started; the settle gives its WebView time to
        // load.
        TyphoonImageActivity viewer = (TyphoonImageActivity) AppHost.followNext(activity);
        AppHost.settle(500);
        assertEquals("지진정보", viewer.getSupportActionBar().getTitle().toString());
        WebView web = viewer.findViewById(R.id.webWeatherView);
        // The viewer loads a bundled HTML page; the image address travels only in the
        // arg_image_url extra.
        assertEquals("file:///android_asset/www/typhoon_image.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(server.url() + "/repositary/image/eqk/img/eqk_img_3_20221029082749.png", viewer.getIntent().getStringExtra("arg_image_url"));
    }

    /**
     * Builds MainActivity, opens the menu entry named by key and returns the screen it started; a
     * false from openMenu fails the test at once. Each step is followed by a settle so loads
     * finish before the caller reads views.
     */
    private Activity fromMenu(String key) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(1000);
        assertTrue(AppHost.openMenu(main, key));
        Activity screen = AppHost.followNext(main);
        AppHost.settle(1000);
        return screen;
    }

    /**
     * Fragments without arguments are skipped, and the -1 default keeps pages lacking the key from
     * matching position 0; no match throws an AssertionError naming the position.
     */
    private static Fragment page(FragmentActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && fragment.getArguments().getInt("arg_position", -1) == position) return fragment;
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * requireView throws when the page has no view yet, so the page must already be created.
     */
    private static RecyclerView list(FragmentActivity activity, int position) {
        return page(activity, position).requireView().findViewById(R.id.recyclerView);
    }

    /**
     * Scrolls first so the holder is laid out; findViewHolderForAdapterPosition returns null for a
     * row that is not attached.
     */
    private static String row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.settle(100);
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first over the tree in child order; a TextView is never descended into, and leaves of
     * other kinds add nothing. Example: a title 'A' followed by a group holding 'B' and 'C' gives
     * 'A|B|C|'.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
