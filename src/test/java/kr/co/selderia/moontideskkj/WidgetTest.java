/*
 * Exercises the three home-screen widget providers under Robolectric. Widgets are created through
 * ShadowAppWidgetManager, their drawn views are read back by id, and their data comes from an
 * ApiServer. The station a widget shows is taken from PrefUtility, set under
 * MainActivity.PREF_CURRENT_LOCATION before the widget is created or updated. Since drawing needs
 * time to finish, tests wait with settleUntil until a chosen text appears, then compare the views
 * with values computed from the server's own tide data.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Date;
import java.util.function.BooleanSupplier;

import kr.co.selderia.moontideskkj.appwidget.AppWidgetFullSizeProvider;
import kr.co.selderia.moontideskkj.appwidget.AppWidgetMidSizeProvider;
import kr.co.selderia.moontideskkj.appwidget.AppWidgetMidSizeWeatherProvider;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import stubs.server.ApiServer;

/** The three home-screen widgets, through AppWidgetManager's shadow and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private ApiServer server;
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server; app and the widget manager shadow are used by the helpers
        // below.
        server = new ApiServer().start().pointAppHere();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachWidgetDrawsTheStationsTides() throws Exception {
        // Set before the widgets exist so their first update uses this station.
        PrefUtility.put(MainActivity.PREF_CURRENT_LOCATION, "GADEOKDO");
        int[] ids = {widgets.createWidget(AppWidgetFullSizeProvider.class, R.layout.appwidget_fullsize),
                widgets.createWidget(AppWidgetMidSizeProvider.class, R.layout.appwidget_midsize),
                widgets.createWidget(AppWidgetMidSizeWeatherProvider.class, R.layout.appwidget_midsize_weather)};
        // The third widget's water temperature is taken as the sign that drawing has finished; the
        // other two are checked after the same wait.
        settleUntil(() -> text(ids[2], R.id.widget_water_temp).length() > 0);

        // Expected texts are built from the same JSON for today's date, so the test holds whatever
        // day it runs.
        JSONObject tide = server.fetch("/api/tide_forecast2/GADEOKDO.json?date=" + AppUtility.formatToday("yyyy-MM-dd")).getJSONObject("tide");
        StringBuilder high = new StringBuilder();
        StringBuilder low = new StringBuilder();
        // Empty slot times are skipped; each slot goes to high or low by its _tide label as
        // 'time(height)', joined by newlines. Example: two high slots 03:10 with 120 and 15:40
        // with 130 give '03:10(120)\n15:40(130)'.
        for (String slot : new String[]{"first", "second", "third", "fourth"}) {
            if (tide.getString(slot + "_time").isEmpty()) continue;
            StringBuilder list = "고조".equals(tide.getString(slot + "_tide")) ? high : low;
            list.append(list.length() > 0 ? "\n" : "").append(tide.getString(slot + "_time")).append("(").append(tide.getString(slot + "_height")).append(")");
        }
        for (int id : ids) {
            assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_face).getVisibility());
            assertEquals("가덕도", text(id, R.id.widget_place_name));
            assertEquals(high.toString(), text(id, R.id.widget_max_tide_text));
            assertEquals(low.toString(), text(id, R.id.widget_min_tide_text));
            assertEquals("14.2 ℃", text(id, R.id.widget_water_temp));
        }
        // Only the full-size widget is checked for the lunar date and the weather temperature.
        assertTrue(text(ids[0], R.id.widget_lunar_date).startsWith("(음)"));
        assertTrue(text(ids[0], R.id.widget_weather_temp).endsWith("°C"));
    }

    @Test
    public void clockTickRedrawsEverySizeUntilTheWidgetsAreDisabled() throws Exception {
        int[] ids = {widgets.createWidget(AppWidgetFullSizeProvider.class, R.layout.appwidget_fullsize),
                widgets.createWidget(AppWidgetMidSizeProvider.class, R.layout.appwidget_midsize),
                widgets.createWidget(AppWidgetMidSizeWeatherProvider.class, R.layout.appwidget_midsize_weather)};
        // No station is set in this test; only the clock text is compared.
        AppHost.settle(2000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The widgets schedule a repeating alarm, and its 60-second interval drives the clock.
        ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
        assertEquals(60 * 1000, tick.interval);

        // Blanks each clock so a redraw shows up; sending the alarm's PendingIntent must rewrite
        // all three.
        for (int id : ids) ((TextView) widgets.getViewFor(id).findViewById(R.id.clock_hour)).setText("--:--");
        tick.operation.send();
        AppHost.settle(2000);
        for (int id : ids) assertNotEquals("--:--", text(id, R.id.clock_hour));

        // Delivering ACTION_APPWIDGET_DISABLED to one provider must leave no alarm scheduled.
        new AppWidgetMidSizeProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void tapOpensMainActivityForTheWidgetsStation() throws Exception {
        PrefUtility.put(MainActivity.PREF_CURRENT_LOCATION, "INCHEON");
        int id = widgets.createWidget(AppWidgetMidSizeProvider.class, R.layout.appwidget_midsize);
        // Waits until the station name is drawn, so the tap reaches a drawn face.
        settleUntil(() -> "인천".equals(text(id, R.id.widget_place_name)));

        widgets.getViewFor(id).findViewById(R.id.widget_face).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The tap carries the widget's station key as the ARG_LOCATION extra.
        assertEquals("INCHEON", started.getStringExtra(MainActivity.ARG_LOCATION));
    }

    @Test
    public void widgetWithoutStationWaitsForTheOneTheAppShows() throws Exception {
        int id = widgets.createWidget(AppWidgetFullSizeProvider.class, R.layout.appwidget_fullsize);
        AppHost.settle(3000);
        // Without a current station the widget gets no bound key and shows its progress view
        // instead of the face.
        assertNull(PrefUtility.getWidgetLocationKey(id));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.progressBarWarpper).getVisibility());
        assertEquals(View.INVISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_face).getVisibility());

        // Once the app has shown a station, the next update binds the widget to it.
        PrefUtility.put(MainActivity.PREF_CURRENT_LOCATION, "BUSAN");
        // onUpdate is called directly on this widget's provider instead of waiting for a system
        // update.
        widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});
        settleUntil(() -> "부산".equals(text(id, R.id.widget_place_name)));
        // The key is stored per widget id once the widget is bound.
        assertEquals("BUSAN", PrefUtility.getWidgetLocationKey(id));
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Settles 2000 ms at least once, then repeats until done holds or about 10 seconds pass; it
     * returns quietly on timeout and leaves the failure to the next assertion.
     */
    private static void settleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        do {
            AppHost.settle(2000);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
