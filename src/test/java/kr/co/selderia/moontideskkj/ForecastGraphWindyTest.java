/*
 * Robolectric tests for the hourly forecast graph activity and the Windy map activities, each run
 * against a stub ApiServer started in setUp and stopped in tearDown. The graph tests launch
 * WForecastGraphActivity with the ten-item list from forecast() and then read back the charts, the
 * per-item columns and the share flow, which writes its image into a fake media store. The Windy
 * tests drive the WebView by hand: pageLoaded replays the client callbacks, and windyOnLoad calls
 * the JavaScript bridge as the page would. They then check the javascript: URLs the activity loads
 * and the time tabs it builds from the reported range.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import kr.co.selderia.moontideskkj.data.WForecastItem;
import stubs.server.ApiServer;

/**
 * The hourly forecast graph (charts and rows from the forecast list, the share image) and the Windy
 * map screens (the page's calls, the time tabs, the overlay menu).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class ForecastGraphWindyTest {

    /**
     * One hour in milliseconds, used to build the timestamps and ranges passed to windyOnLoad.
     */
    private static final long HOUR = 3600 * 1000L;

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test; the app is pointed at it before any activity is
        // built.
        server = new ApiServer().start().pointAppHere();
        // Called in setUp so it runs before any activity is created in the test.
        AppHost.prepareNativeGraphics();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Ten 3-hourly items; the last two have no wave height (-1), so they go to the second panel. */
    private static ArrayList<WForecastItem> forecast() {
        // Parallel arrays: index i of each array describes item i, so all of them must keep the
        // same length as ws, which bounds the loop.
        float[] ws = {3.2f, 4.1f, 5.6f, 7.0f, 6.4f, 5.1f, 4.0f, 3.3f, 2.8f, 2.5f};
        float[] gust = {5.0f, 6.2f, 8.3f, 10.4f, 9.1f, 7.7f, 6.0f, 5.2f, 4.4f, 4.0f};
        float[] wave = {0.5f, 0.7f, 1.0f, 1.4f, 1.2f, 0.9f, 0.8f, 0.6f, -1f, -1f};
        float[] temp = {24.0f, 27.5f, 29.0f, 26.5f, 25.0f, 24.5f, 23.5f, 26.0f, 28.5f, 27.0f};
        float[] rain = {0f, 0f, 1.5f, 4.0f, 0.5f, 0f, 0f, 0f, 0f, 0f};
        ArrayList<WForecastItem> items = new ArrayList<>();
        for (int i = 0; i < ws.length; i++) {
            WForecastItem item = new WForecastItem();
            // Items 0 to 4 fall on the first day and items 5 to 9 on the next.
            item.setDate(i < 5 ? "2024-08-20" : "2024-08-21");
            // Hours step by three from 9 and wrap at 24: i=0 gives "0900", i=4 gives "2100", and
            // i=5 gives (9+15)%24 = 0, so "0000". The wrap lands exactly where the date switches.
            item.setTime(String.format("%02d00", (9 + i * 3) % 24));
            item.setWsVal(ws[i]);
            item.setWsGustVal(gust[i]);
            item.setWaveHeightVal(wave[i]);
            item.setTempVal(temp[i]);
            item.setPrecipVal(rain[i]);
            item.setWd("225");
            item.setWdImageResourceId(R.drawable.wind_arrow_north);
            // Only items 2, 3 and 4 have rain (1.5, 4.0, 0.5), so only they get the rain icon and
            // the text "비".
            item.setWfImageResourceId(rain[i] > 0 ? R.drawable.a_wicon08 : R.drawable.a_wicon03);
            item.setWf(rain[i] > 0 ? "비" : "구름많음");
            items.add(item);
        }
        return items;
    }

    /**
     * Collects the y value of every entry in index order so that a whole data set can be compared
     * with one assertArrayEquals.
     */
    private static float[] ys(IDataSet<? extends Entry> set) {
        float[] values = new float[set.getEntryCount()];
        for (int i = 0; i < values.length; i++) values[i] = set.getEntryForIndex(i).getY();
        return values;
    }

    private WForecastGraphActivity launchGraph() {
        // As WForecastFragment's graph button sends it.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("kr.co.selderia.moontideskkj", WForecastGraphActivity.class.getName());
        intent.putExtra("arg_wforecast_location_id", "INCHEON");
        intent.putParcelableArrayListExtra("arg_wforecast", forecast());
        // setup() takes the activity through create, start and resume, so the charts are already
        // filled when it returns.
        return Robolectric.buildActivity(WForecastGraphActivity.class, intent).setup().get();
    }

    @Test
    public void graphIsBuiltFromTheForecastList() {
        WForecastGraphActivity activity = launchGraph();

        LineData wind = ((LineChart) activity.findViewById(R.id.windChart)).getData();
        // Two wind sets, speed then gust, each holding only the first eight items: the ones with a
        // wave height.
        assertEquals(2, wind.getDataSetCount());
        assertArrayEquals(new float[]{3.2f, 4.1f, 5.6f, 7.0f, 6.4f, 5.1f, 4.0f, 3.3f}, ys(wind.getDataSetByIndex(0)), 0f);
        assertArrayEquals(new float[]{5.0f, 6.2f, 8.3f, 10.4f, 9.1f, 7.7f, 6.0f, 5.2f}, ys(wind.getDataSetByIndex(1)), 0f);
        // The second wind panel holds the two items whose wave height is -1.
        LineData windTail = ((LineChart) activity.findViewById(R.id.windChart2)).getData();
        assertArrayEquals(new float[]{2.8f, 2.5f}, ys(windTail.getDataSetByIndex(0)), 0f);

        LineData wave = ((LineChart) activity.findViewById(R.id.waveChart)).getData();
        assertArrayEquals(new float[]{0.5f, 0.7f, 1.0f, 1.4f, 1.2f, 0.9f, 0.8f, 0.6f}, ys(wave.getDataSetByIndex(0)), 0f);
        // 0.9 is the span 1.4 − 0.5 of the plotted waves, so the expected axis minimum is 0.5 −
        // 0.9·0.17·0.5 = 0.4235, within 1e-4.
        assertEquals(0.5f - 0.9f * 0.17f * 0.5f, ((LineChart) activity.findViewById(R.id.waveChart)).getAxisLeft().getAxisMinimum(), 1e-4f);

        CombinedChart tempChart = activity.findViewById(R.id.tempChart);
        assertArrayEquals(new float[]{24.0f, 27.5f, 29.0f, 26.5f, 25.0f, 24.5f, 23.5f, 26.0f}, ys(tempChart.getData().getLineData().getDataSetByIndex(0)), 0f);
        // The bar data of the combined chart carries the rain values, and the line data carries
        // the temperatures.
        assertArrayEquals(new float[]{0f, 0f, 1.5f, 4.0f, 0.5f, 0f, 0f, 0f}, ys(tempChart.getData().getBarData().getDataSetByIndex(0)), 0f);

        // One column per item: the hour row, the date on the first hour of each day, the weather text.
        View first = activity.findViewById(R.id.hour_item1);
        // "0900" of item 0 is shown as "9시".
        assertEquals("9시", ((TextView) first.findViewById(R.id.hour)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.date)).getText().toString().startsWith("08/20("));
        // The date is shown only on the first hour of each day: column 2 hides it, and column 6
        // (item 5, "0000" of the next day) shows it.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.hour_item2).findViewById(R.id.date).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hour_item6).findViewById(R.id.date).getVisibility());
        // Column 3 is item 2, the first one with rain, so its weather text is "비".
        assertEquals("비", ((TextView) activity.findViewById(R.id.temp_item3).findViewById(R.id.temp)).getText().toString());
        // There are only ten items, so the eleventh column is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.hour_item11).getVisibility());
        // The wind arrow is rotated by the item's direction, "225" degrees.
        assertEquals(225f, activity.findViewById(R.id.winddir_item1).findViewById(R.id.winddir).getRotation(), 0f);
    }

    /** The device's media store as MediaStore.Images.Media.insertImage uses it: a file per insert. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static and never reset, so ids keep rising across inserts and across tests in the same
         * JVM; each insert gets the next one.
         */
        static int count = 0;

        /**
         * Maps an inserted Uri to a cache file named after its last path segment (the appended
         * id), so the test can find the bytes the app wrote through openFile.
         */
        static File file(android.content.Context context, Uri uri) {
            return new File(context.getCacheDir(), "media-" + uri.getLastPathSegment() + ".jpg");
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Each insert returns the given Uri with a new id appended, as a real media store would.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++count); }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        /**
         * No row is ever queryable; only insert and openFile carry data.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // MODE_CREATE is added to the caller's mode so that the first write to a new id
            // creates its file instead of failing.
            return ParcelFileDescriptor.open(file(getContext(), uri), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }
    }

    @Test
    public void shareWritesTheGraphImageAndSharesIt() {
        // Must be registered before the activity launches, so that the media store authority
        // resolves to the fake provider when the image is saved.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        WForecastGraphActivity activity = launchGraph();
        AppHost.settle(500);

        // The share item first shows a choice dialog; the test picks its first entry.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choice.getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        // The image is written in the background; the result dialog follows.
        long end = System.currentTimeMillis() + 20000;
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != choice)
                && System.currentTimeMillis() < end) {
            AppHost.settle(200);
        }
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(saved != choice && saved.isShowing());
        // The neutral button of the result dialog starts the share.
        saved.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        AppHost.settle(200);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser, and the actual ACTION_SEND intent is wrapped in its
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // More than 1000 bytes shows that a real image was written, not an empty file created by
        // openFile.
        assertTrue(MediaStoreProvider.file(activity, image).length() > 1000);
        // The share text is the Korean name of the location id INCHEON followed by the graph
        // title.
        assertEquals("인천 " + activity.getString(R.string.wforecast_graph), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The WebView's callbacks once its page has loaded. */
    private static void pageLoaded(WebView webView) {
        // Replays the started and finished callbacks in that order for the last loaded URL; the
        // activity reacts to the finish by loading its javascript: call.
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** What windy.html does once its map is ready: reports the shown time and the forecast range. */
    private static void windyOnLoad(WebView webView, long timestamp, long start, long end) throws Exception {
        // The bridge is fetched by its JavaScript name and called through reflection, since only
        // its method name and signature are known here.
        Object bridge = shadowOf(webView).getJavascriptInterface("WindyInterface");
        java.lang.reflect.Method method = bridge.getClass().getMethod("windyOnLoad", String.class, String.class);
        method.setAccessible(true);
        // The two arguments are JSON strings, for example {"timestamp":T} and {"start":S,"end":E},
        // the same as the page would pass.
        method.invoke(bridge, "{\"timestamp\":" + timestamp + "}", "{\"start\":" + start + ",\"end\":" + end + "}");
        // Lets the activity handle the bridge call, which may arrive off the main thread, before
        // the tabs are read.
        AppHost.settle(300);
    }

    @Test
    public void windyMapOfOneLocationWithOverlayMenu() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("kr.co.selderia.moontideskkj", WindytyActivity.class.getName());
        intent.putExtra("arg_windyty_location_name", "인천");
        intent.putExtra("arg_windyty_latitude", 37.45f);
        intent.putExtra("arg_windyty_longitude", 126.6f);
        WindytyActivity activity = Robolectric.buildActivity(WindytyActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // The first load is the bundled map page, before any coordinates are sent.
        assertEquals("file:///android_asset/www/windy.html", shadowOf(webView).getLastLoadedUrl());
        pageLoaded(webView);
        // Once the page has finished, the location and the default 'wind' overlay are passed to
        // loadWindy.
        assertEquals("javascript:loadWindy({lat: 37.45, lon: 126.6, overlay:'wind'});", shadowOf(webView).getLastLoadedUrl());

        long start = 1724112000000L;
        // The page reports start+7h as shown, within a 48-hour range.
        windyOnLoad(webView, start + 7 * HOUR, start, start + 48 * HOUR);
        TabLayout tabs = activity.findViewById(R.id.bottom_tabbar);
        // 48 hours in 3-hour steps, counting both ends: 48/3 + 1 = 17 tabs.
        assertEquals(17, tabs.getTabCount());
        // The reported start+7h lands on the tab at index 3, which is start+9h, and that time is
        // sent back to the page through changeTime.
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals("javascript:changeTime('" + (start + 9 * HOUR) + "');", shadowOf(webView).getLastLoadedUrl());

        // The overlay menu reloads the page, which then asks for the waves overlay.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ww_select));
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        pageLoaded(webView);
        assertEquals("javascript:loadWindy({lat: 37.45, lon: 126.6, overlay:'waves'});", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void windyFixedViewFromTheMenuKeepsOneTabPerTimeStepAfterRefresh() throws Exception {
        // Opened from the main screen's menu entry WINDYTY_WIND rather than by an explicit intent.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(3000);
        assertTrue(AppHost.openMenu(main, "WINDYTY_WIND"));
        WindytyWindActivity activity = (WindytyWindActivity) AppHost.followNext(main);
        WebView webView = activity.findViewById(R.id.webView);
        pageLoaded(webView);
        // This screen uses fixed coordinates and zoom 6 instead of a location from an intent.
        assertEquals("javascript:loadWindy({lat: 37.7387, lon: 126.503, overlay:'wind', zoom:6});", shadowOf(webView).getLastLoadedUrl());

        long start = 1724112000000L;
        windyOnLoad(webView, start, start, start + 24 * HOUR);
        TabLayout tabs = activity.findViewById(R.id.bottom_tabbar);
        // 24 hours in 3-hour steps, counting both ends: 24/3 + 1 = 9 tabs.
        assertEquals(9, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition()); // the page's time is the range's first step

        // Refresh reloads the page, and the page then reports the range again; the tab count stays
        // at 9, so the tabs are rebuilt rather than appended, and the selection follows the new
        // time start+3h at index 1.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        pageLoaded(webView);
        windyOnLoad(webView, start + 3 * HOUR, start, start + 24 * HOUR);
        assertEquals(9, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("javascript:changeTime('" + (start + 3 * HOUR) + "');", shadowOf(webView).getLastLoadedUrl());
    }
}
