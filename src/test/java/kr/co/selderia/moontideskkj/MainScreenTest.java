/*
 * Robolectric tests of MainActivity against a stub ApiServer, started in setUp and stopped in
 * tearDown. launch() starts the activity for a station id and waits with settle() until the day
 * has loaded or a toast has appeared. assertDayShown then fetches the same day from the server and
 * checks the tide boxes, sunrise, lunar date and date header against it. Other tests move the day
 * with the buttons and the date picker, fix the server clock to check the weather header, remove a
 * station to check the error screen, and opt out of a server notice. One test checks the moon rise
 * and set calculator directly, with no activity involved.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ephemeris.CivilDate;
import ephemeris.Latitude;
import ephemeris.Longitude;
import ephemeris.Observer;
import ephemeris.RiseSetCalculator;
import ephemeris.RiseSetResult;
import kr.co.selderia.moontideskkj.fragments.MoonTidesFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;
import stubs.server.ApiServer;

/** The main screen: a station's day of tides, moon, sun and weather from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainScreenTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test; the app is pointed at it before launch() builds the
        // activity.
        server = new ApiServer().start().pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchDrawsTheStationsDay() throws Exception {
        MainActivity activity = launch("GADEOKDO");

        // The title is the station's Korean name, not its id.
        assertEquals("가덕도", activity.getTitle().toString());
        // "Today" follows the device clock, and the server is asked for the same date inside
        // assertDayShown.
        String today = AppUtility.formatDate(new Date(), "yyyy-MM-dd");
        assertDayShown(activity, today);
        List<String> timeline = texts(activity.findViewById(R.id.timeline));
        // The timeline has to contain either a moonrise or a moonset entry, since either one can
        // be missing on a given day.
        assertTrue(timeline.toString(), startsWith(timeline, "월출 ") || startsWith(timeline, "월몰 "));
        // Today's hourly weather of the station: the min/max row and its eight hours.
        LinearLayout weather = activity.findViewById(R.id.weatherContainer);
        assertEquals(9, weather.getChildCount());
        assertEquals("최저: 2°", ((TextView) weather.getChildAt(0).findViewById(R.id.weather_min)).getText().toString());
        // The first hour column after the min/max row is midnight.
        assertEquals("0시", ((TextView) weather.getChildAt(1).findViewById(R.id.weather_hour)).getText().toString());
    }

    @Test
    public void weatherTabShowsTheForecastsOwnDayAndHour() throws Exception {
        MainActivity activity = null;
        // 09:30 and 21:30 are the service's UTC "12:30 AM" and "12:30 PM"; the second is a refresh
        for (int hour : new int[]{9, 21}) {
            LocalDateTime now = LocalDate.now().atTime(hour, 30);
            // The server answers as if asked at this moment, in the device's zone, so the header
            // time is predictable.
            server.clock = Clock.fixed(now.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
            // The first pass launches and opens the weather tab, and the second pass refreshes it
            // in place with requestWForecast(true).
            if (activity == null) {
                activity = launch("GADEOKDO");
                activity.tabLayout.getTabAt(1).select();
            } else {
                activity.requestWForecast(true);
            }
            AppHost.settle(3000);
            // The expected header reads, for example, "2024년 8월 20일 21:30 기준" on the second pass.
            assertEquals(now.format(DateTimeFormatter.ofPattern("yyyy년 M월 d일 HH:mm 기준")),
                    ((TextView) activity.findViewById(R.id.now_date)).getText().toString());
        }
    }

    @Test
    public void dayButtonsAndDatePickerMoveTheDay() throws Exception {
        MainActivity activity = launch("INCHEON");
        Date today = new Date();

        // Next, then back twice, lands on yesterday; then the today button returns to the current
        // date.
        click(activity, R.id.buttonNextDay);
        assertDayShown(activity, AppUtility.formatDate(AppUtility.addDate(today, 1), "yyyy-MM-dd"));
        click(activity, R.id.buttonPrevDay);
        click(activity, R.id.buttonPrevDay);
        assertDayShown(activity, AppUtility.formatDate(AppUtility.addDate(today, -1), "yyyy-MM-dd"));
        click(activity, R.id.buttonToday);
        assertDayShown(activity, AppUtility.formatDate(today, "yyyy-MM-dd"));

        click(activity, R.id.buttonDatePicker);
        // The picker is a DialogFragment that was added under the tag "date_picker".
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("date_picker")).getDialog();
        // The dialog's positive button applies the date set here.
        picker.updateDate(2025, Calendar.JANUARY, 29);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(activity);
        assertDayShown(activity, "2025-01-29");
        // 2025-01-29 is lunar month 1, day 1.
        assertEquals("음력 1월 1일", ((TextView) activity.findViewById(R.id.lunaTextView)).getText().toString());
    }

    @Test
    public void stationWithoutDataShowsTheErrorAndAnEmptyDay() throws Exception {
        // Taking MOKPO out of the server's station table makes the station request fail, and the
        // test expects a toast that contains 404.
        server.object("tide_locations").remove("MOKPO");
        MainActivity activity = launch("MOKPO");

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));
        assertEquals("목포", activity.getTitle().toString());
        // No data is marked as loaded, the left panel is hidden, and no high tide box is present.
        assertFalse(activity.dataLoaded);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.leftContentWrapper).getVisibility());
        assertFalse(startsWith(texts(activity.findViewById(R.id.timeline)), "만조 "));
        // The day can still be changed from the empty screen.
        click(activity, R.id.buttonNextDay);
        // The day still advances even though nothing loaded, so the check compares currentDate
        // instead of calling assertDayShown.
        assertEquals(AppUtility.formatDate(AppUtility.addDate(new Date(), 1), "yyyy-MM-dd"),
                AppUtility.formatDate(activity.currentDate, "yyyy-MM-dd"));
    }

    @Test
    public void serverNoticeShowsUntilTheUserOptsOut() throws Exception {
        // One published alert for android; its content is the text the dialog has to show.
        server.put("tide_alert", new JSONArray().put(new JSONObject().put("id", 12).put("os", "android")
                .put("title", "앱 업데이트 안내").put("content", "새 버전이 나왔습니다.").put("hit", 0)
                .put("is_alert", true).put("is_published", true).put("is_update", true).put("is_campaign", false)
                .put("campaign_title", JSONObject.NULL).put("campaign_url", JSONObject.NULL)));
        MainActivity activity = launch("GADEOKDO");

        DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("announce");
        assertNotNull(notice);
        AlertDialog dialog = (AlertDialog) notice.getDialog();
        assertEquals("새 버전이 나왔습니다.", ((TextView) dialog.findViewById(R.id.announce_message)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.no_alert_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(activity);

        MainActivity again = launch("GADEOKDO");
        // A second launch with the same notice on the server shows no announce fragment.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("announce"));
    }

    /** Moon rise and set at Incheon against an independent ephemeris (astronomy-engine), UT. */
    @Test
    public void moonRiseAndSetMatchKnownTimes() {
        // Incheon's latitude and longitude in degrees.
        Observer incheon = new Observer(new Latitude(37.45), new Longitude(126.59));
        RiseSetResult day = RiseSetCalculator.getTimes(1, new CivilDate(1, 1, 2024).jd(), incheon);
        // Rise and set are fractions of a UT day: 13:21:42 is 48102/86400 ≈ 0.5567. The tolerance
        // 2/1440 is two minutes.
        assertEquals((13 * 3600 + 21 * 60 + 42) / 86400.0, day.rise, 2 / 1440.0);
        assertEquals((2 * 3600 + 10 * 60 + 40) / 86400.0, day.set, 2 / 1440.0);
        // The Moon rises at 23:40 UT on the 11th and 00:24 UT on the 13th: none on the 12th.
        RiseSetResult noRise = RiseSetCalculator.getTimes(1, new CivilDate(12, 1, 2024).jd(), incheon);
        // With no rise that day, the string made from rise does not parse as HH:mm:ss.
        assertNull(AppUtility.parseDate(AppUtility.getAstroTimeToString(noRise.rise), "HH:mm:ss"));
    }

    private MainActivity launch(String station) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.ARG_LOCATION, station);
        // setup() runs create, start and resume before settle waits for the network.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    /** Settles until the day asked for has loaded or failed (a toast), at most 10 s. */
    private static void settle(MainActivity activity) {
        // Runs at least one 2-second settle, then stops once data has loaded, any toast has been
        // shown in the test, or 10 s have passed. Once a toast has appeared, every later call
        // returns after a single round.
        long end = System.currentTimeMillis() + 10000;
        do {
            AppHost.settle(2000);
        } while (!activity.dataLoaded && ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end);
    }

    private static void click(MainActivity activity, int id) {
        // Each click is followed by settle, so the next check sees the day the click asked for.
        activity.findViewById(id).performClick();
        settle(activity);
    }

    /** The tide boxes, sunrise and lunar date of the day as the stand-in answers them for the station. */
    private void assertDayShown(MainActivity activity, String date) throws Exception {
        assertTrue(activity.dataLoaded);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MoonTidesFragment);
        // Asks the stub for the same day the activity requested, so the expected texts come from
        // the server's own answer.
        JSONObject answer = server.fetch("/api/tide_forecast2/" + activity.prepareLocationNameEn() + ".json?date=" + date);
        JSONObject tide = answer.getJSONObject("tide");
        List<String> timeline = texts(activity.findViewById(R.id.timeline));
        int boxes = 0;
        for (String slot : new String[]{"first", "second", "third", "fourth"}) {
            // A slot with an empty time has no tide that day, so it is skipped and not counted.
            if (tide.getString(slot + "_time").isEmpty()) continue;
            boxes++;
            // Builds the expected box, for example "<tide> 03:12\n(<height>) <symbol>", with the
            // tide name passed through fixTideText as the app does.
            String box = AppUtility.fixTideText(tide.getString(slot + "_tide")) + " " + tide.getString(slot + "_time")
                    + "\n(" + tide.getString(slot + "_height") + ") " + answer.getJSONObject("symbol").getString(slot);
            assertTrue(box + " in " + timeline, timeline.contains(box));
        }
        // At least three of the four slots have to be filled for the day to count as drawn.
        assertTrue(boxes >= 3);
        // Sunrise is shown as HH:mm, the first five characters of rise_time.
        assertTrue(timeline.contains("일출 " + answer.getJSONObject("sun_riset").getString("rise_time").substring(0, 5)));
        // The lunar value is split on "-", and its second and third parts become month and day;
        // parseInt drops leading zeros, so "01" and "05" give "음력 1월 5일".
        String[] luna = answer.getJSONObject("luna").getString("luna").split("-");
        assertEquals("음력 " + Integer.parseInt(luna[1]) + "월 " + Integer.parseInt(luna[2]) + "일",
                ((TextView) activity.findViewById(R.id.lunaTextView)).getText().toString());
        assertEquals(AppUtility.formatDate(AppUtility.parseDate(date, "yyyy-MM-dd"), "yyyy년 M월 d일(E)"),
                ((TextView) activity.findViewById(R.id.dateTextView)).getText().toString());
    }

    /**
     * Depth-first: a view's own text comes before its children's. Buttons are TextViews, so their
     * labels are collected too.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * True if any collected text begins with the prefix; false on an empty list.
     */
    private static boolean startsWith(List<String> texts, String prefix) {
        for (String text : texts) if (text.startsWith(prefix)) return true;
        return false;
    }
}
