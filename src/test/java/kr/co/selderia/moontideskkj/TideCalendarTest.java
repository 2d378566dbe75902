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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.selderia.moontideskkj.fragments.WeeklyTideFragment;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TideCalendarTest {

    private ApiServer server;
    /** The stand-in's GADEOKDO rows by info_date, moved to start six days before this month. */
    private final Map<String, JSONObject> rows = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start().pointAppHere();
        PrefUtility.put(MainActivity.PREF_CURRENT_LOCATION, "GADEOKDO");

        JSONArray stored = server.array("calendar_GADEOKDO");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.DAY_OF_MONTH, -6);
        JSONArray moved = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject row = new JSONObject(stored.getJSONObject(i).toString()).put("info_date", date(day, "%tF"));
            rows.put(row.getString("info_date"), row);
            moved.put(row);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        server.put("calendar_GADEOKDO", moved);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void weekShowsEachDaysTidesAndTheNextWeekAfterPaging() throws Exception {
        TideWeeklyCalendarActivity weekly = launch(TideWeeklyCalendarActivity.class, null);
        ViewPager pager = weekly.findViewById(R.id.viewpager);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));

        for (int page = 0; page < 2; page++) {
            ListView list = page(weekly, pager.getCurrentItem()).findViewById(R.id.daily_list);
            assertEquals(7, list.getAdapter().getCount());
            for (int i = 0; i < 7; i++) {
                assertRow(list.getAdapter().getView(i, null, list), rows.get(date(day, "%tF")));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            AppHost.settle(2000);
        }
    }

    @Test
    public void monthShowsItsDaysAndPagesToTheNextMonthTheServerHas() throws Exception {
        TideCalendarActivity monthly = launch(TideCalendarActivity.class, null);
        Calendar month = Calendar.getInstance();
        ListView list = monthly.findViewById(R.id.daily_list);
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), list.getAdapter().getCount());
        assertRow(list.getAdapter().getView(0, null, list), rows.get(date(month, "%tY-%<tm-01")));

        monthly.findViewById(R.id.tide_calendar_next).performClick();
        AppHost.settle(2000);
        month.add(Calendar.MONTH, 1);
        assertEquals(date(month, "%tY년 %<tm월").replace("년 0", "년 "), ((TextView) monthly.findViewById(R.id.tide_calendar_month)).getText().toString());
        list = monthly.findViewById(R.id.daily_list);
        int held = 0;
        for (String date : rows.keySet()) if (date.startsWith(date(month, "%tY-%<tm"))) held++;
        assertEquals(held, list.getAdapter().getCount());
        assertRow(list.getAdapter().getView(0, null, list), rows.get(date(month, "%tY-%<tm-01")));
        // The last month of the server's range.
        assertFalse(monthly.findViewById(R.id.tide_calendar_next).isEnabled());
    }

    @Test
    public void monthWithoutDataShowsNoRows() {
        TideCalendarActivity monthly = launch(TideCalendarActivity.class, "INCHEON");

        assertEquals(0, ((ListView) monthly.findViewById(R.id.daily_list)).getAdapter().getCount());
        assertTrue(monthly.findViewById(R.id.tide_calendar_next).isEnabled());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void unreachableServerIsReported() {
        server.stop();
        TideCalendarActivity monthly = launch(TideCalendarActivity.class, null);

        assertEquals(0, ((ListView) monthly.findViewById(R.id.daily_list)).getAdapter().getCount());
        assertEquals("물때 달력을 받지 못했습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the screen as the drawer menu does (its title), for the current station or the given one. */
    private static <T extends FragmentActivity> T launch(Class<T> screen, String location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("TITLE", "물때");
        if (location != null) intent.putExtra(MainActivity.ARG_LOCATION, location);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppHost.settle(3000);
        return activity;
    }

    private static View page(FragmentActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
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
        assertEquals(Integer.parseInt(date[1]) + "/" + Integer.parseInt(date[2]), text(row, R.id.date));
        assertEquals("(음" + Integer.parseInt(luna[1]) + "/" + Integer.parseInt(luna[2]) + ")", text(row, R.id.luna_date));
        assertTrue(text(row, R.id.mool).length() > 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tide_current_wrapper).getVisibility());
        String[] tides = {"first", "second", "third"};
        int[] ids = {R.id.tide0, R.id.tide1, R.id.tide2};
        for (int i = 0; i < tides.length; i++) {
            assertEquals(day.getString(tides[i] + "_time") + "\n(" + day.getString(tides[i] + "_height") + ")\n"
                    + day.getJSONObject("symbol").getString(tides[i]).replace(" ", ""), text(row, ids[i]));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String date(Calendar day, String format) {
        return String.format(Locale.US, format, day);
    }
}
