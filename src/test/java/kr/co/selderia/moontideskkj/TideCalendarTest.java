/*
 * Robolectric tests for the weekly and monthly tide calendars, with GADEOKDO stored as the current
 * station. setUp fetches the calendar for last, this and next month from the same server the app
 * uses and indexes the rows by info_date. assertRow can then compare each on-screen row with the
 * data the screen should have shown. Screens are opened through launch, which records each
 * controller so tearDown can pause, stop and destroy them after the server is stopped.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;

import kr.co.selderia.moontideskkj.fragments.WeeklyTideFragment;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TideCalendarTest {

    private ApiServer server;
    /** The stand-in's GADEOKDO rows of last, this and next month by info_date. */
    private final Map<String, JSONObject> rows = new HashMap<>();
    /**
     * Controllers from launch, closed in tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start().pointAppHere();
        // Stored before any screen starts, so a launch without a location extra uses GADEOKDO.
        PrefUtility.put(MainActivity.PREF_CURRENT_LOCATION, "GADEOKDO");

        Calendar month = Calendar.getInstance();
        // Starting one month back and fetching three months covers the days the tests read. A week
        // starting on the first day of the week can begin in the previous month, and paging a week
        // or a month forward reaches the next one. Calendar.add rolls the year at December.
        month.add(Calendar.MONTH, -1);
        for (int i = 0; i < 3; i++) {
            JSONArray data = server.fetch("/api/tide_calendar/GADEOKDO?ym=" + date(month, "%tY-%<tm")).getJSONArray("data");
            for (int k = 0; k < data.length(); k++) rows.put(data.getJSONObject(k).getString("info_date"), data.getJSONObject(k));
            month.add(Calendar.MONTH, 1);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        // The pages' receivers sit on a LocalBroadcastManager that outlives the test: close the screens as the user would.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    @Test
    public void weekShowsEachDaysTidesAndTheNextWeekAfterPaging() throws Exception {
        TideWeeklyCalendarActivity weekly = launch(TideWeeklyCalendarActivity.class, null);
        ViewPager pager = weekly.findViewById(R.id.viewpager);
        Calendar day = Calendar.getInstance();
        // Steps back to the start of the current week. For example, Wednesday (4) with a Sunday
        // (1) first day gives (4 - 1 + 7) % 7 = 3 days back. Sunday with a Monday first day gives
        // (1 - 2 + 7) % 7 = 6.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));

        for (int page = 0; page < 2; page++) {
            // The page is found by the fragment whose ARG_POSITION equals the pager's current
            // item, since the pager also keeps neighbouring pages.
            ListView list = page(weekly, pager.getCurrentItem()).findViewById(R.id.daily_list);
            assertEquals(7, list.getAdapter().getCount());
            for (int i = 0; i < 7; i++) {
                assertRow(list.getAdapter().getView(i, null, list), rows.get(date(day, "%tF")));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            // After checking seven days the pager moves one page on and settles, so the second
            // pass reads the following week.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            AppHost.settle(2000);
        }
    }

    @Test
    public void monthShowsItsDaysAndPagesUpToTheLastMonthTheServerHas() throws Exception {
        TideCalendarActivity monthly = launch(TideCalendarActivity.class, null);
        Calendar month = Calendar.getInstance();
        ListView list = monthly.findViewById(R.id.daily_list);
        // The month view must have one row per day of the month, the first row being day 1.
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), list.getAdapter().getCount());
        assertRow(list.getAdapter().getView(0, null, list), rows.get(date(month, "%tY-%<tm-01")));

        monthly.findViewById(R.id.tide_calendar_next).performClick();
        AppHost.settle(2000);
        month.add(Calendar.MONTH, 1);
        // Formatting gives a two-digit month, so "년 0" is turned into "년 ", giving "3월" for March
        // while "11월" stays unchanged.
        assertEquals(date(month, "%tY년 %<tm월").replace("년 0", "년 "), ((TextView) monthly.findViewById(R.id.tide_calendar_month)).getText().toString());
        list = monthly.findViewById(R.id.daily_list);
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), list.getAdapter().getCount());
        assertRow(list.getAdapter().getView(0, null, list), rows.get(date(month, "%tY-%<tm-01")));

        // The server has a year from this month on.
        for (int i = 1; i < 12; i++) monthly.findViewById(R.id.tide_calendar_next).performClick();
        AppHost.settle(2000);
        assertFalse(monthly.findViewById(R.id.tide_calendar_next).isEnabled());
    }

    @Test
    public void monthWithoutDataShowsNoRows() {
        // Removing INCHEON from the server's tide_locations leaves the screen without data. It
        // must show no rows, keep next enabled and show no toast.
        server.object("tide_locations").remove("INCHEON");
        TideCalendarActivity monthly = launch(TideCalendarActivity.class, "INCHEON");

        assertEquals(0, ((ListView) monthly.findViewById(R.id.daily_list)).getAdapter().getCount());
        assertTrue(monthly.findViewById(R.id.tide_calendar_next).isEnabled());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void unreachableServerIsReported() {
        // With the server stopped before launch, the screen must show no rows and the failure
        // toast.
        server.stop();
        TideCalendarActivity monthly = launch(TideCalendarActivity.class, null);

        assertEquals(0, ((ListView) monthly.findViewById(R.id.daily_list)).getAdapter().getCount());
        assertEquals("물때 달력을 받지 못했습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the screen as the drawer menu does (its title), for the current station or the given one. */
    private <T extends FragmentActivity> T launch(Class<T> screen, String location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("TITLE", "물때");
        // The location extra is only added when one is given; otherwise the stored current station
        // is used.
        if (location != null) intent.putExtra(MainActivity.ARG_LOCATION, location);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // Recorded before setup, so tearDown closes this screen too.
        screens.add(controller);
        T activity = controller.setup().get();
        AppHost.settle(3000);
        return activity;
    }

    private static View page(FragmentActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Assumes every WeeklyTideFragment carries arguments with ARG_POSITION.
            if (fragment instanceof WeeklyTideFragment && fragment.getArguments().getInt(WeeklyTideFragment.ARG_POSITION) == position) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** The row shows the day, its lunar date, 물때 and strength bar, and each tide's time, height and change. */
    private static void assertRow(View row, JSONObject day) throws Exception {
        String[] date = day.getString("info_date").split("-");
        String[] luna = day.getString("luna").split("-");
        // parseInt drops leading zeros, so "03-07" in the data is expected as "3/7", and the lunar
        // date as "(음3/7)".
        assertEquals(Integer.parseInt(date[1]) + "/" + Integer.parseInt(date[2]), text(row, R.id.date));
        assertEquals("(음" + Integer.parseInt(luna[1]) + "/" + Integer.parseInt(luna[2]) + ")", text(row, R.id.luna_date));
        assertTrue(text(row, R.id.mool).length() > 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tide_current_wrapper).getVisibility());
        String[] tides = {"first", "second", "third"};
        int[] ids = {R.id.tide0, R.id.tide1, R.id.tide2};
        for (int i = 0; i < tides.length; i++) {
            // Each tide cell must be time, newline, height in parentheses, newline, then the
            // symbol with its spaces removed. For example, "05:12", "320" and "+ 45" give
            // "05:12\n(320)\n+45".
            assertEquals(day.getString(tides[i] + "_time") + "\n(" + day.getString(tides[i] + "_height") + ")\n"
                    + day.getJSONObject("symbol").getString(tides[i]).replace(" ", ""), text(row, ids[i]));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String date(Calendar day, String format) {
        // Locale.US keeps digits and formats independent of the default locale. %<t in the formats
        // reuses the same Calendar argument.
        return String.format(Locale.US, format, day);
    }
}
