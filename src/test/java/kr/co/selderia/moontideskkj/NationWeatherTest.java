/*
 * Robolectric tests for KmaNationalWeatherActivity's three top tabs: current weather, forecast
 * slots and yesterday's highs and lows. Each test runs against its own ApiServer, whose clock is
 * fixed so the report times and tab labels can be predicted. The helpers pick a top tab, move the
 * sub ViewPager to a page and find that page's fragment by its arg_position argument. They then
 * scroll its RecyclerView to a row and flatten the row's visible TextViews into a "text|text|"
 * string. Other tests cover refresh, a response cut off partway, a null answer and forecast slots
 * after midnight.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.widget.AirCityView;
import stubs.server.ApiServer;

/** National weather: current, forecast and yesterday by city. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NationWeatherTest {

    /**
     * Replaced in each setUp and stopped in each tearDown, so the clock and data one test sets
     * never reach the next.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start().pointAppHere();
        // The held reports are dated from the request time: 2024-05-20 17:30 here.
        server.clock = Clock.fixed(LocalDateTime.of(2024, 5, 20, 17, 30).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void currentWeatherOnMapAndTable() {
        // This test reaches the screen through the main screen's menu entry rather than starting
        // it directly.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(1000);
        assertTrue(AppHost.openMenu(main, "KMA_NATION_WEATHER"));
        KmaNationalWeatherActivity activity = (KmaNationalWeatherActivity) AppHost.followNext(main);
        AppHost.settle(1000);

        // Row 0 of the current-weather list holds the time line and the city views; the table rows
        // start at position 2, as the first city shows.
        RecyclerView list = page(activity, 0);
        assertEquals("2024-05-20 17:00 현재", text(row(list, 0), R.id.tm));
        assertEquals("24.1", city(list, R.id.city_seoul).getValueView().getText().toString());
        assertEquals("19.5", city(list, R.id.city_gangleung).getValueView().getText().toString());
        assertEquals(23 + 2, list.getAdapter().getItemCount());
        assertEquals("강릉|흐림|20˚|", texts(row(list, 2)));

        // Sub page 2 of the current-weather tab shows wind values on the same city views.
        RecyclerView wind = page(activity, 2);
        assertEquals("3.1", city(wind, R.id.city_seoul).getValueView().getText().toString());
    }

    @Test
    public void forecastTabShowsEachSlot() {
        KmaNationalWeatherActivity activity = start(KmaNationalWeatherActivity.TAB_FORECAST);
        TabLayout slots = activity.findViewById(R.id.sub_tab);
        // At the fixed 17:30 clock the forecast tab offers four slots, the first being the 20th
        // afternoon.
        assertEquals(4, slots.getTabCount());
        assertEquals("20일 오후", slots.getTabAt(0).getText().toString());

        RecyclerView list = page(activity, 0);
        assertEquals("2024-05-20 17:00 발표", text(row(list, 0), R.id.tm));
        assertEquals("↑24°", city(list, R.id.city_seoul).getValueView().getText().toString());
        assertEquals("서울|맑음|↑24°|", texts(row(list, 2)));
    }

    @Test
    public void yesterdayTabShowsHighsAndLows() {
        KmaNationalWeatherActivity activity = start(KmaNationalWeatherActivity.TAB_YESTERDAY);
        RecyclerView list = page(activity, 0);
        assertEquals("2024-05-19", text(row(list, 0), R.id.tm));
        AirCityView seoul = city(list, R.id.city_seoul);
        assertEquals("↑26.4", seoul.getValueView().getText().toString());
        assertEquals("↓14.5", seoul.getValueView2().getText().toString());
        assertEquals("강릉|↓10.2°|↑22.1°|", texts(row(list, 2)));
    }

    @Test
    public void refreshAsksAgain() throws Exception {
        KmaNationalWeatherActivity activity = start(KmaNationalWeatherActivity.TAB_WEATHER);
        // The server's data is changed after the first load, so the new value can only appear if
        // refresh makes a fresh request.
        server.object("city_weather").getJSONArray("data").getJSONObject(0).put("ta", "27.3");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        AppHost.settle(1000);
        assertEquals("27.3", city(page(activity, 0), R.id.city_seoul).getValueView().getText().toString());
    }

    @Test
    public void answerCutOffOnRefreshLeavesNoBrokenCopy() throws Exception {
        // A controller is kept so the same activity can be recreated later in the test.
        ActivityController<KmaNationalWeatherActivity> controller = Robolectric.buildActivity(KmaNationalWeatherActivity.class).setup();
        AppHost.settle(1000);
        // A host that breaks the answer off after its first chunk.
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = host.accept()) {
                    // The thread reads the request once, sends a chunked header and one 9-byte
                    // chunk, {"data":[, then closes without the final chunk, so the body is cut
                    // off partway through.
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\n{\"data\":[\r\n".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }).start();
            // Only the base URL of the weather source is moved to this socket; the host socket is
            // closed when the try block ends, after the refresh has settled.
            TideIntentService.SMARTWEATHER_API_SOURCE_BASE_URL = "http://" + host.getInetAddress().getHostAddress() + ":" + host.getLocalPort();
            controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
            AppHost.settle(1000);
        }

        // Recreated, the screen reads the kept copy only if there is one: none is left of the cut answer.
        server.pointAppHere();
        controller.recreate();
        AppHost.settle(1000);
        // 24.1 is the server's value, showing that the screen did not read back any copy of the
        // cut-off answer.
        assertEquals("24.1", city(page(controller.get(), 0), R.id.city_seoul).getValueView().getText().toString());
    }

    @Test
    public void emptyAnswerShowsNothing() {
        // A JSON null answer yields a list with no rows at all, not even the time row.
        server.put("city_weather", JSONObject.NULL);
        KmaNationalWeatherActivity activity = start(KmaNationalWeatherActivity.TAB_WEATHER);
        assertEquals(0, page(activity, 0).getAdapter().getItemCount());
    }

    @Test
    public void forecastIssuedLastNightSkipsItsPastSlot() throws Exception {
        // Asked at 00:30 today: the last forecast was issued at 23:00 yesterday.
        server.clock = Clock.fixed(LocalDate.now().atTime(0, 30).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        KmaNationalWeatherActivity activity = start(KmaNationalWeatherActivity.TAB_FORECAST);
        TabLayout slots = activity.findViewById(R.id.sub_tab);
        // The previous night's slot has already passed, so one fewer slot is shown than at 17:30,
        // and the first tab is this morning.
        assertEquals(3, slots.getTabCount());
        // The expected label is built from the device's own date, matching the date the server
        // clock was set from.
        assertEquals(new SimpleDateFormat("d").format(new Date()) + "일 오전", slots.getTabAt(0).getText().toString());
        RecyclerView list = page(activity, 0);
        assertEquals("↓14°", city(list, R.id.city_seoul).getValueView().getText().toString());
        assertEquals("서울|구름많음|↓14°|", texts(row(list, 2)));
    }

    /**
     * Builds the activity through setup, settles, selects the top tab by index and settles again
     * so the tab's pages have loaded.
     */
    private static KmaNationalWeatherActivity start(int tab) {
        KmaNationalWeatherActivity activity = Robolectric.buildActivity(KmaNationalWeatherActivity.class).setup().get();
        AppHost.settle(1000);
        ((TabLayout) activity.findViewById(R.id.tabbar)).getTabAt(tab).select();
        AppHost.settle(1000);
        return activity;
    }

    /** The list of the given sub page of the tab on screen. */
    private static RecyclerView page(KmaNationalWeatherActivity activity, int position) {
        // The shown top tab is the fragment in nation_content; its sub pager is moved first so the
        // wanted page exists.
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.nation_content);
        ((ViewPager) tab.requireView().findViewById(R.id.sub_viewpager)).setCurrentItem(position);
        AppHost.settle(300);
        // The ViewPager keeps neighbouring pages alive as well, so the page is matched by its
        // arg_position argument rather than by list order.
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("arg_position") == position) return page.requireView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no page " + position);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first lets the RecyclerView bind that position; without a bound holder the
        // lookup returns null and the next access throws.
        list.scrollToPosition(position);
        AppHost.settle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AirCityView city(RecyclerView list, int id) {
        // City views are looked up in row 0 and must be visible, so a hidden city fails here
        // rather than giving an empty value.
        AirCityView city = row(list, 0).findViewById(id);
        assertEquals(View.VISIBLE, city.getVisibility());
        return city;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        // Walks the view tree depth first, dropping any view that is not VISIBLE together with its
        // children; each TextView, including subclasses, adds its text and a "|", so a row reads
        // like "강릉|흐림|20˚|".
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
