package kr.co.selderia.moontideskkj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.data.TideData;
import kr.co.selderia.moontideskkj.data.TideForecastDataProvider;
import kr.co.selderia.moontideskkj.fragments.WeeklyTideFragment;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import kr.co.selderia.moontideskkj.util.SharedTideLocation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Daily tide rows of one station, a week (or, with list_type 2, a month) per page of a
 * ViewPager that starts at the current week or month. The rows come month by month from
 * TideIntentService's tide calendar file, whose "data" array holds one object per day keyed by
 * info_date; the weather of the rows comes from TideForecastDataProvider.
 */
public class TideWeeklyCalendarActivity extends BaseActivity implements WeeklyTideFragment.WeeklyTideCallback {
    private static final String TAG = "TideWeeklyCalendar";

    public static final String ARG_LIST_TYPE = "list_type";
    public static final String PREF_FONT_SIZE = "pref_tide_calendar_font_size";

    /** Pages before (and after) the current week or month. */
    static final int WEEKS_AROUND = 52;
    static final int MONTHS_AROUND = 12;

    protected int listType;
    protected String locationNameEn;
    private TideData weather;
    private int fontSizePercent;

    /** Rows by info_date (yyyy-MM-dd), from every calendar file read so far. */
    private final Map<String, JSONObject> days = new HashMap<>();
    /** Months (yyyy-MM) asked of the service, so each is asked once until a refresh. */
    private final Set<String> requestedMonths = new HashSet<>();

    private ViewPager viewPager;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!locationNameEn.equals(intent.getStringExtra(TideIntentService.EXTRA_PARAM_LOCATION_ID))) return;

            if (TideIntentService.ACTION_WEATHER_DATA.equals(intent.getAction())) {
                onWeatherReceived(intent);
            } else {
                onCalendarReceived(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listType = getIntent().getIntExtra(ARG_LIST_TYPE, defaultListType());
        locationNameEn = MainActivity.locationNameEn(getIntent());
        fontSizePercent = PrefUtility.getInt(PREF_FONT_SIZE, 100);

        // Registered before any page exists, so this receiver reads a calendar file before the
        // pages' own receivers ask for their rows again.
        IntentFilter filter = new IntentFilter(calendarAction());
        filter.addAction(TideIntentService.ACTION_WEATHER_DATA);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        setupContent(savedInstanceState);
        setupViews2();

        // The menu passes its title as "TITLE"; the station's name goes below it.
        String title = getIntent().getStringExtra("TITLE");
        if (title == null || title.equals("")) {
            getSupportActionBar().setTitle(defaultTitle());
        } else {
            getSupportActionBar().setTitle(title);
        }
        SharedTideLocation locations = SharedTideLocation.getSharedTideLocation();
        getSupportActionBar().setSubtitle(locations.getLocationName(locations.getLocationIndex(locationNameEn)));

        setupAdView();
        addMenuFragment(savedInstanceState);
        loadAd();

        // A valid cache comes back at once; otherwise the WEATHER_DATA broadcast brings it.
        weather = TideForecastDataProvider.getSharedTFDataProvider().requestWeatherData(locationNameEn, false);
    }

    protected int defaultListType() {
        return WeeklyTideFragment.LIST_TYPE_WEEKLY;
    }

    protected int defaultTitle() {
        return R.string.tide_menu_tide_weekly_calendar;
    }

    protected String calendarAction() {
        return TideIntentService.ACTION_TIDE_CALENDAR_WEEKLY;
    }

    protected void requestCalendar(String yearMonth, boolean force) {
        TideIntentService.startActionTideCalendarWeekly(this, locationNameEn, yearMonth, force);
    }

    /**
     * Sets the layout and shows the pages, starting at the current week or month.
     */
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tide_weekly_calendar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return WeeklyTideFragment.create(position, listType);
            }

            @Override
            public int getCount() {
                return 2 * pagesAround() + 1;
            }
        });
        if (savedInstanceState == null) viewPager.setCurrentItem(pagesAround());
    }

    /**
     * Called once a calendar file of yearMonth has been read into the rows.
     */
    protected void onCalendarLoaded(String yearMonth) {
    }

    protected int pagesAround() {
        return listType == WeeklyTideFragment.LIST_TYPE_WEEKLY ? WEEKS_AROUND : MONTHS_AROUND;
    }

    /**
     * The first day of the page's week or month; page pagesAround() holds today.
     */
    protected Calendar pageStart(int position) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        if (listType == WeeklyTideFragment.LIST_TYPE_WEEKLY) {
            cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7));
            cal.add(Calendar.WEEK_OF_YEAR, position - pagesAround());
        } else {
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, position - pagesAround());
        }
        return cal;
    }

    private void onCalendarReceived(Intent intent) {
        String yearMonth = intent.getStringExtra(TideIntentService.EXTRA_PARAM_DATE);
        String path = intent.getStringExtra(TideIntentService.EXTRA_PARAM_FILE_PATH);
        if (path == null) {
            Toast.makeText(this, R.string.tide_calendar_load_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONArray rows = new JSONObject(AppUtility.readFileAll(path)).getJSONArray("data");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                days.put(row.getString("info_date"), row);
            }
        } catch (Exception e) {
            AppUtility.warn(TAG, e.getMessage(), e);
            Toast.makeText(this, R.string.tide_calendar_load_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        onCalendarLoaded(yearMonth);
    }

    /**
     * Parses the weather the broadcast carries and tells the pages to redraw. Nothing is sent
     * without weather, since the pages' receiver logs prepareWeather().toString().
     */
    private void onWeatherReceived(Intent intent) {
        String data = intent.getStringExtra(TideIntentService.EXTRA_PARAM_DATA);
        if (!intent.getBooleanExtra(TideIntentService.EXTRA_PARAM_RESULT, false) || data == null) return;

        try {
            weather = TideForecastDataProvider.getSharedTFDataProvider().initializeFromString(data);
        } catch (Exception e) {
            AppUtility.warn(TAG, e.getMessage(), e);
            return;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TideIntentService.ACTION_WEATHER_DATA_PARSE));
    }

    private void changeFontSize(int step) {
        fontSizePercent = Math.max(70, Math.min(160, fontSizePercent + step));
        PrefUtility.put(PREF_FONT_SIZE, fontSizePercent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TideIntentService.FONT_SIZE_CHANGED));
    }

    @Override
    public TideData prepareWeather() {
        return weather;
    }

    /**
     * The rows already read for the week (or month) asked; each month not read yet is asked of
     * the service, and the pages ask again when its file arrives.
     */
    @Override
    public List<JSONObject> prepareData(int year, int weekOfYear) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        int count;
        if (listType == WeeklyTideFragment.LIST_TYPE_WEEKLY) {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.WEEK_OF_YEAR, weekOfYear);
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            count = 7;
        } else {
            cal.set(year, weekOfYear - 1, 1);
            count = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String date = AppUtility.formatDate(cal.getTime(), "yyyy-MM-dd");
            JSONObject row = days.get(date);
            if (row != null) {
                list.add(row);
            } else if (requestedMonths.add(date.substring(0, 7))) {
                requestCalendar(date.substring(0, 7), false);
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * Weekly pages take the year the week is numbered in, so the week that holds 1 January
     * counts as week 1 of the new year even when it starts in December.
     */
    @Override
    public int prepareYear(int position) {
        Calendar cal = pageStart(position);
        int year = cal.get(Calendar.YEAR);
        if (listType == WeeklyTideFragment.LIST_TYPE_WEEKLY
                && cal.get(Calendar.WEEK_OF_YEAR) == 1 && cal.get(Calendar.MONTH) == Calendar.DECEMBER) {
            year++;
        }
        return year;
    }

    @Override
    public int prepareWeekOfYear(int position) {
        return pageStart(position).get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 1 to 12.
     */
    @Override
    public int prepareMonth(int position) {
        return pageStart(position).get(Calendar.MONTH) + 1;
    }

    @Override
    public float prepareFontSizeMultiplier() {
        return fontSizePercent / 100f;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tide_calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                for (String yearMonth : requestedMonths) {
                    requestCalendar(yearMonth, true);
                }
                TideForecastDataProvider.getSharedTFDataProvider().requestWeatherData(locationNameEn, false, true);
                return true;
            case R.id.menu_font_larger:
                changeFontSize(10);
                return true;
            case R.id.menu_font_smaller:
                changeFontSize(-10);
                return true;
            case R.id.menu_close:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void onPrepareLayout() {
    }

    @Override
    protected void onPostLayout() {
    }
}
