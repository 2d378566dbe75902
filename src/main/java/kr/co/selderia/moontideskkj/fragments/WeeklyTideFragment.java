/*
 * Shows one page of daily tide rows, either a week or a month depending on the list type, with
 * lunar date, tide times and heights, a tide-range bar and morning and afternoon weather for each
 * day. The host activity must implement WeeklyTideCallback: it maps the page position to year,
 * week and month, supplies the day list as JSON objects and the current weather bundle, and gives
 * the font size multiplier. onCreateView fixes the period, and onViewCreated loads the list into
 * DailyListAdapter and registers a local broadcast receiver and a preference listener, which
 * onDestroyView unregisters. Each row's getView calls the four weather lookup methods, which
 * search the short-term and mid-term forecasts for the row's date.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.Dfs;
import kr.co.selderia.moontideskkj.data.MidtermForecast;
import kr.co.selderia.moontideskkj.data.TideData;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import kr.co.selderia.moontideskkj.util.WeatherUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeeklyTideFragment extends Fragment {
    /**
     * Bundle keys used both for the creation arguments and for saved instance state, so a restored
     * fragment reads the same keys that onSaveInstanceState wrote.
     */
    public static final String ARG_POSITION = "weekly_tide_fragment_arg_position";
    public static final String ARG_LIST_TYPE = "weekly_tide_fragment_arg_list_type";
    public static final String ARG_WEEK_OF_YEAR = "weekly_tide_fragment_arg_week_of_year";
    public static final String ARG_MONTH = "weekly_tide_fragment_arg_month";
    public static final String ARG_YEAR = "weekly_tide_fragment_arg_year";

    /**
     * Values of listType; wherever the list is loaded, any value other than LIST_TYPE_WEEKLY is
     * treated as monthly.
     */
    public static final int LIST_TYPE_WEEKLY = 1;
    public static final int LIST_TYPE_MONTHLY = 2;

    /**
     * Page index given to create; the callback turns it into weekOfYear, month and year, and all
     * five values are saved and restored together.
     */
    private int position;
    private int listType = 1; /* 1. weekly, 2. monthly */
    private int weekOfYear;
    private int month;
    private int year;

    private ListView listView;
    private DailyListAdapter adapter;
    /**
     * Day records currently shown; the adapter holds the same reference, so replacing this list
     * also needs setList on the adapter.
     */
    List<JSONObject> dailyList;
    /**
     * Inflater captured in onCreateView and handed to the adapter in onViewCreated, which runs
     * after it.
     */
    LayoutInflater inflater;
    /**
     * Host activity cast in onAttach; it is null before attach, after onDetach, or when the host
     * does not implement the interface. Every data lookup and font size query goes through it.
     */
    WeeklyTideCallback callback;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * One receiver for three local actions; each branch ends with the adapter redrawing, so
     * getView reads data, weather and font size again.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            AppUtility.debug("WeekelyTideFragment", "onReceive : " + action);

            if ("kr.co.selderia.moontideskkj.service.action.TIDE_CALENDAR_WEEKLY".equals(action)) {
                try {
                    // The location and date extras are only logged; the period to load still comes
                    // from the fragment's own year, weekOfYear and month.
                    AppUtility.debug("WeekelyTideFragment", intent.getStringExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_LOCATION_ID")
                        + " -> Year : (" + intent.getStringExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_DATE") + ")" + year + ", mWeekOfYear : " + weekOfYear
                        + ", ACTION_TIDE_CALENDAR_WEEKLY");

                    // Reloads only when nothing is loaded or the list is not exactly seven
                    // entries. A full week is kept as it is, while a monthly list of any other
                    // size is fetched again on every such broadcast. The second prepareData
                    // argument is the week of year or the month, chosen by listType.
                    if (dailyList == null || dailyList.size() != 7) {
                        dailyList = (listType == LIST_TYPE_WEEKLY) ?
                            callback.prepareData(year, weekOfYear) : callback.prepareData(year, month);
                        adapter.setList(dailyList);
                        adapter.notifyDataSetChanged();
                    }

                    AppUtility.debug("WeekelyTideFragment", "mTdays : " + dailyList);
                } catch (Exception e) {
                    // Any failure, including one from the callback, is logged and the current list
                    // stays on screen.
                    AppUtility.error("WeekelyTideFragment", e.getMessage(), e);
                }
            } else if ("kr.co.selderia.moontideskkj.service.action.WEATHER_DATA_PARSE".equals(action)) {
                // The weather bundle is fetched here only for the log line; the redraw below makes
                // getView fetch it again for each row.
                AppUtility.debug("WeekelyTideFragment", "prepareWeather : " +
                    ((callback == null) ? "" : callback.prepareWeather().toString()));
                adapter.notifyDataSetChanged();
            } else if ("kr.co.selderia.moontideskkj.service.action.FONT_SIZE_CHANGED".equals(action)) {
                // Font sizes are applied in getView from prepareFontSizeMultiplier, so a redraw is
                // enough to pick up a new size.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Only position and listType go into the arguments; week, month and year are derived from
     * position through the callback when the view is first created.
     */
    public static WeeklyTideFragment create(int position, int listType) {
        final WeeklyTideFragment fragment = new WeeklyTideFragment();
        final Bundle args = new Bundle();

        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_LIST_TYPE, listType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the morning low-temperature text for a yyyy-MM-dd date, or null when there is no
     * weather bundle or nothing matches. Short-term DFS entries are read first and mid-term
     * entries after them, and each match overwrites the previous value, so the last matching
     * mid-term entry wins over any DFS entry.
     */
    public String getAmTemp(final String fctDate) {
        String wTmn = null;
        final TideData tideDAta = callback.prepareWeather();

        if (tideDAta == null) AppUtility.debug("WeekelyTideFragment", "tideDAta ==================== null");

        if (tideDAta == null) {
            return wTmn;
        }
        try {
            // DFS parse
            final Dfs dfs = tideDAta.getDfs();
            if (dfs != null) {
                // A short-term entry's date is the bundle's base time (tm, parsed as yyyyMMddHHmm)
                // plus its day offset. An offset of 1 gives the day after the base date, which is
                // then compared as yyyy-MM-dd text with fctDate.
                final Calendar curFctCal = Calendar.getInstance();
                curFctCal.setTime(AppUtility.parseDate(dfs.getTm(), "yyyyMMddHHmm"));

                final JSONArray fcsArr = dfs.getForecasts();

                for (int i = 0; i < fcsArr.length(); i++) {
                    final JSONObject fct = fcsArr.getJSONObject(i);
                    final Calendar fctCal = (Calendar) curFctCal.clone();
                    fctCal.add(Calendar.DAY_OF_MONTH, fct.getInt("day"));

                    if (AppUtility.formatDate(fctCal.getTime(), "yyyy-MM-dd").equals(fctDate)) {
                        // Only entries at hour 12 or earlier count as morning; the afternoon
                        // getters take hours above 12, so hour 12 belongs to the morning and each
                        // entry falls in one half only.
                        if (fct.getInt("hour") <= 12) {
                            // 최저 온도
                            wTmn = WeatherUtility.getTmnEx(fct.getInt("tmn"));
                            // The degree unit from resources is appended unless the text is the
                            // placeholder "-".
                            if (!wTmn.equals("-")) {
                                wTmn += this.getResources().getString(R.string.degree);
                            }
                        }
                    }
                }
            }

            // Mid term parse
            final MidtermForecast mftf = tideDAta.getMidterm();
            if (mftf != null) {
                final JSONArray fcsArr = mftf.getForecasts();

                for (int i = 0; fcsArr != null && i < fcsArr.length(); i++) {
                    final JSONObject fct = fcsArr.getJSONObject(i);

                    if (fctDate.equals(fct.getString("fct_date"))) {
                        // Mid-term entries carry a text period instead of an hour; entries marked
                        // "오전" or "종일" count for the morning.
                        if (fct.getString("ampm").equals("오전") || fct.getString("ampm").equals("종일")) {
                            wTmn = fct.getString("tmn");
                            if (!wTmn.equals("-")) {
                                wTmn += this.getResources().getString(R.string.degree);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON or parse error is logged, and whatever value was found before the failure
            // is returned, possibly null.
            AppUtility.error("WeekelyTideFragment", e.getMessage(), e);
        }
        return wTmn;
    }

    /**
     * Returns the morning weather icon code for a date, or null. The ODAM, VSDFS and DFS
     * short-term sets are scanned in turn, keeping the largest pty and the largest sky among
     * matching morning entries. A matching mid-term entry returns its own icon at once and takes
     * precedence over the short-term result.
     */
    public String getAmWeatherIcon(final String fctDate) {
        String wIcon = null;
        final TideData tideDAta = callback.prepareWeather();

        if (tideDAta == null) {
            return wIcon;
        }
        try {
            // Both start at -1, so a short-term icon is produced only when matching entries raised
            // both values to zero or more.
            int wPty = -1;
            int wSky = -1;

            // ODAM Parsing
            final Dfs odam = tideDAta.getOdam();
            if (odam != null) {
                final Calendar curFctCal = Calendar.getInstance();
                curFctCal.setTime(AppUtility.parseDate(odam.getTm(), "yyyyMMddHHmm"));

                final JSONArray fcsArr = odam.getForecasts();

                for (int i = 0; i < fcsArr.length(); i++) {
                    final JSONObject fct = fcsArr.getJSONObject(i);
                    final Calendar fctCal = (Calendar) curFctCal.clone();
                    fctCal.add(Calendar.DAY_OF_MONTH, fct.getInt("day"));

                    if (AppUtility.formatDate(fctCal.getTime(), "yyyy-MM-dd").equals(fctDate)) {
                        if (fct.getInt("hour") <= 12) {
                            // 강수형태
                            if (wPty < fct.getInt("pty")) {
                                wPty = fct.getInt("pty");
                            }

                            // 하늘상태
                            if (wSky < fct.getInt("sky")) {
                                wSky = fct.getInt("sky");
                            }
                        }
                    }
                }
            }

            // VSDFS Parsing
            final Dfs vsdfs = tideDAta.getVsdfs();
            if (vsdfs != null) {
                final Calendar curFctCal = Calendar.getInstance();
                curFctCal.setTime(AppUtility.parseDate(vsdfs.getTm(), "yyyyMMddHHmm"));

                final JSONArray fcsArr = vsdfs.getForecasts();

                for (int i = 0; i < fcsArr.length(); i++) {
                    final JSONObject fct = fcsArr.getJSONObject(i);
                    final Calendar fctCal = (Calendar) curFctCal.clone();
                    fctCal.add(Calendar.DAY_OF_MONTH, fct.getInt("day"));

                    if (AppUtility.formatDate(fctCal.getTime(), "yyyy-MM-dd").equals(fctDate)) {
                        if (fct.getInt("hour") <= 12) {
                            // 강수형태
                            if (wPty < fct.getInt("pty")) {
                                wPty = fct.getInt("pty");
                            }

                            // 하늘상태
                            if (wSky < fct.getInt("sky")) {
                                wSky = fct.getInt("sky");
                            }
                        }
                    }
                }
            }

            // DFS Parsing
            final Dfs dfs = tideDAta.getDfs();
            if (dfs != null) {
                final Calendar curFctCal = Calendar.getInstance();
                curFctCal.setTime(AppUtility.parseDate(dfs.getTm(), "yyyyMMddHHmm"));

                final JSONArray fcsArr = dfs.getForecasts();

                for (int i = 0; i < fcsArr.length(); i++) {
                    final JSONObject fct = fcsArr.getJSONObject(i);
                    final Calendar fctCal = (Calendar) curFctCal.clone();
                    fctCal.add(Calendar.DAY_OF_MONTH, fct.getInt("day"));

                    if (AppUtility.formatDate(fctCal.getTime(), "yyyy-MM-dd").equals(fctDate)) {
                        if (fct.getInt("hour") <= 12) {
                            // 강수형태
                            if (wPty < fct.getInt("pty")) {
                                wPty = fct.getInt("pty");
                            }

                            // 하늘상태
                            if (wSky < fct.getInt("sky")) {
                                wSky = fct.getInt("sky");
                            }
                        }
                    }
                }
            }

            // Mid term parse
            final MidtermForecast mftf = tideDAta.getMidterm();
            if (mftf != null) {
                final JSONArray fcsArr = mftf.getForecasts();

                for (int i = 0; fcsArr != null && i < fcsArr.length(); i++) {
                    final JSONObject fct = fcsArr.getJSONObject(i);

                    if (fctDate.equals(fct.getString("fct_date"))) {
                        if (fct.getString("ampm").equals("오전") || fct.getString("ampm").equals("종일")) {
                            // Returns at the first match with the mid-term description mapped
                            // through getWeatherIcon; any pty and sky collected above are dropped.
                            return WeatherUtility.getWeatherIcon(fct.getString("wf"), 12);
                        }
                    }
                }
            }

            // Short-term fallback, reached only when no mid-term entry matched the date and
            // period; the constant 12 is passed as in the mid-term call.
            if (wPty >= 0 && wSky >= 0) {
                wIcon = WeatherUtility.getDFSWfCode(wSky, wPty, 12);
            }
        } catch (Exception e) {
            // An exception before the end leaves wIcon null even if pty and sky were already
            // collected, because the icon is assigned only at the end.
            AppUtility.error("WeekelyTideFragment", e.getMessage(), e);
        }
        return wIcon;
    }

    /**
     * Afternoon counterpart of getAmTemp. DFS entries with hour above 12 give the tmx value, then
     * matching "오후" or "종일" mid-term entries overwrite it, with the last match winning; the result
     * is null when there is no bundle or no match.
     */
    public String getPmTemp(final String fctDate) {
        final TideData tideDAta = callback.prepareWeather();
        String wTmx = null;

        if (tideDAta == null) AppUtility.debug("WeekelyTideFragment", "tideDAta ==================== null");

        if (tideDAta == null) {
            return wTmx;
        }
        try {
            // DFS parse
            final Dfs dfs = tideDAta.getDfs();
            if (dfs != null) {
                final Calendar curFctCal = Calendar.getInstance();
                curFctCal.setTime(AppUtility.parseDate(dfs.getTm(), "yyyyMMddHHmm"));

                final JSONArray fcsArr = dfs.getForecasts();

                for (int i = 0; i < fcsArr.length(); i++) {
                    final JSONObject fct = fcsArr.getJSONObject(i);
                    final Calendar fctCal = (Calendar) curFctCal.clone();
                    fctCal.add(Calendar.DAY_OF_MONTH, fct.getInt("day"));

                    if (AppUtility.formatDate(fctCal.getTime(), "yyyy-MM-dd").equals(fctDate)) {
                        // Afternoon means hour above 12; tmx goes through the same getTmnEx
                        // conversion used for the morning minimum.
                        if (fct.getInt("hour") > 12) {
                            // 최고 온도
                            wTmx = WeatherUtility.getTmnEx(fct.getInt("tmx"));
                            if (!wTmx.equals("-")) {
                                wTmx += this.getResources().getString(R.string.degree);
                            }
                        }
                    }
                }
            }

            // Mid term parse
            final MidtermForecast mftf = tideDAta.getMidterm();
            if (mftf != null) {
                final JSONArray fcsArr = mftf.getForecasts();

                for (int i = 0; fcsArr != null && i < fcsArr.length(); i++) {
                    final JSONObject fct = fcsArr.getJSONObject(i);

                    if (fctDate.equals(fct.getString("fct_date"))) {
                        if (fct.getString("ampm").equals("오후") || fct.getString("ampm").equals("종일")) {
                            wTmx = fct.getString("tmx");
                            if (!wTmx.equals("-")) {
                                wTmx += this.getResources().getString(R.string.degree);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtility.error("WeekelyTideFragment", e.getMessage(), e);
        }
        return wTmx;
    }

    /**
     * Afternoon counterpart of getAmWeatherIcon. The same three short-term scans keep the maximum
     * pty and sky over entries after hour 12, and a matching "오후" or "종일" mid-term entry returns
     * its icon directly.
     */
    public String getPmWeatherIcon(final String fctDate) {
        final TideData tideDAta = callback.prepareWeather();
        String wIcon = null;

        if (tideDAta == null) AppUtility.debug("WeekelyTideFragment", "tideDAta ==================== null");

        if (tideDAta == null) {
            return wIcon;
        }
        try {
            int wPty = -1;
            int wSky = -1;

            // ODAM Parsing
            final Dfs odam = tideDAta.getOdam();
            if (odam != null) {
                final Calendar curFctCal = Calendar.getInstance();
                curFctCal.setTime(AppUtility.parseDate(odam.getTm(), "yyyyMMddHHmm"));

                final JSONArray fcsArr = odam.getForecasts();

                for (int i = 0; i < fcsArr.length(); i++) {
                    final JSONObject fct = fcsArr.getJSONObject(i);
                    final Calendar fctCal = (Calendar) curFctCal.clone();
                    fctCal.add(Calendar.DAY_OF_MONTH, fct.getInt("day"));

                    if (AppUtility.formatDate(fctCal.getTime(), "yyyy-MM-dd").equals(fctDate)) {
                        if (fct.getInt("hour") > 12) {
                            // 강수형태
                            if (wPty < fct.getInt("pty")) {
                                wPty = fct.getInt("pty");
                            }

                            // 하늘상태
                            if (wSky < fct.getInt("sky")) {
                                wSky = fct.getInt("sky");
                            }
                        }
                    }
                }
            }

            // VSDFS Parsing
            final Dfs vsdfs = tideDAta.getVsdfs();
            if (vsdfs != null) {
                final Calendar curFctCal = Calendar.getInstance();
                curFctCal.setTime(AppUtility.parseDate(vsdfs.getTm(), "yyyyMMddHHmm"));

                final JSONArray fcsArr = vsdfs.getForecasts();

                for (int i = 0; i < fcsArr.length(); i++) {
                    final JSONObject fct = fcsArr.getJSONObject(i);
                    final Calendar fctCal = (Calendar) curFctCal.clone();
                    fctCal.add(Calendar.DAY_OF_MONTH, fct.getInt("day"));

                    if (AppUtility.formatDate(fctCal.getTime(), "yyyy-MM-dd").equals(fctDate)) {
                        if (fct.getInt("hour") > 12) {
                            // 강수형태
                            if (wPty < fct.getInt("pty")) {
                                wPty = fct.getInt("pty");
                            }

                            // 하늘상태
                            if (wSky < fct.getInt("sky")) {
                                wSky = fct.getInt("sky");
                            }
                        }
                    }
                }
            }

            // DFS Parsing
            final Dfs dfs = tideDAta.getDfs();
            if (dfs != null) {
                final Calendar curFctCal = Calendar.getInstance();
                curFctCal.setTime(AppUtility.parseDate(dfs.getTm(), "yyyyMMddHHmm"));

                final JSONArray fcsArr = dfs.getForecasts();

                for (int i = 0; i < fcsArr.length(); i++) {
                    final JSONObject fct = fcsArr.getJSONObject(i);
                    final Calendar fctCal = (Calendar) curFctCal.clone();
                    fctCal.add(Calendar.DAY_OF_MONTH, fct.getInt("day"));

                    if (AppUtility.formatDate(fctCal.getTime(), "yyyy-MM-dd").equals(fctDate)) {
                        if (fct.getInt("hour") > 12) {
                            // 강수형태
                            if (wPty < fct.getInt("pty")) {
                                wPty = fct.getInt("pty");
                            }

                            // 하늘상태
                            if (wSky < fct.getInt("sky")) {
                                wSky = fct.getInt("sky");
                            }
                        }
                    }
                }
            }

            // Mid term parse
            final MidtermForecast mftf = tideDAta.getMidterm();
            if (mftf != null) {
                final JSONArray fcsArr = mftf.getForecasts();

                for (int i = 0; fcsArr != null && i < fcsArr.length(); i++) {
                    final JSONObject fct = fcsArr.getJSONObject(i);

                    if (fctDate.equals(fct.getString("fct_date"))) {
                        if (fct.getString("ampm").equals("오후") || fct.getString("ampm").equals("종일")) {
                            // As in the morning lookup, the first matching mid-term entry ends the
                            // scan, and its result wins over the short-term values.
                            return WeatherUtility.getWeatherIcon(fct.getString("wf"), 12);
                        }
                    }
                }
            }

            if (wPty >= 0 && wSky >= 0) {
                wIcon = WeatherUtility.getDFSWfCode(wSky, wPty, 12);
            }
        } catch (Exception e) {
            AppUtility.error("WeekelyTideFragment", e.getMessage(), e);
        }
        return wIcon;
    }

    /**
     * The host activity is expected to implement WeeklyTideCallback; if the cast fails, the
     * exception is only logged and callback stays null.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            callback = (WeeklyTideCallback) context;
        } catch (ClassCastException e) {
            AppUtility.warn("WeekelyTideFragment", e.getMessage(), e);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.calendar_weekly, container, false);

        this.inflater = inflater;

        // After recreation the saved values are used, so the page keeps its period without asking
        // the callback. On first creation they come from the arguments and from the callback's
        // mapping of position.
        if (savedInstanceState != null) {
            listType = savedInstanceState.getInt(ARG_LIST_TYPE);
            position = savedInstanceState.getInt(ARG_POSITION);
            weekOfYear = savedInstanceState.getInt(ARG_WEEK_OF_YEAR);
            month = savedInstanceState.getInt(ARG_MONTH);
            year = savedInstanceState.getInt(ARG_YEAR);
        } else {
            listType = getArguments().getInt(ARG_LIST_TYPE);
            position = getArguments().getInt(ARG_POSITION);
            // These calls rely on onAttach having set callback. onCreateView runs after onAttach
            // and before onViewCreated, so the period is fixed before the list is loaded.
            weekOfYear = callback.prepareWeekOfYear(position);
            month = callback.prepareMonth(position);
            year = callback.prepareYear(position);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Undoes the two registrations made in onViewCreated, so the receiver and the preference
     * listener no longer redraw an adapter whose view is gone.
     */
    @Override
    public void onDestroyView() {
        try {
            // An IllegalArgumentException here is swallowed, so the preference listener is still
            // removed and super is still called.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {  // receiver not registered
            // do nothing here
        }
        PrefUtility.getPreference().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity; any later lookup
        // through it fails inside getView's catch.
        this.callback = null;
    }

    /**
     * Writes the same five keys that onCreateView reads back. Position alone would not be enough,
     * because the restore branch does not call the callback.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_LIST_TYPE, listType);
        outState.putInt(ARG_POSITION, position);
        outState.putInt(ARG_WEEK_OF_YEAR, weekOfYear);
        outState.putInt(ARG_MONTH, month);
        outState.putInt(ARG_YEAR, year);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.daily_list);
        // A fresh adapter is built for each view, using the inflater saved in onCreateView.
        adapter = new DailyListAdapter(getContext(), inflater);

        // Same week-or-month choice as in the receiver: weekly pages pass weekOfYear, and any
        // other listType passes month.
        dailyList = (listType == LIST_TYPE_WEEKLY) ?
            callback.prepareData(year, weekOfYear) : callback.prepareData(year, month);
        adapter.setList(dailyList);
        listView.setAdapter(adapter);

        final LocalBroadcastManager ctx = LocalBroadcastManager.getInstance(getActivity());
        // The one receiver instance is registered under three filters, and onReceive tells them
        // apart by action.
        ctx.registerReceiver(receiver, new IntentFilter("kr.co.selderia.moontideskkj.service.action.TIDE_CALENDAR_WEEKLY"));
        ctx.registerReceiver(receiver, new IntentFilter("kr.co.selderia.moontideskkj.service.action.WEATHER_DATA_PARSE"));
        ctx.registerReceiver(receiver, new IntentFilter("kr.co.selderia.moontideskkj.service.action.FONT_SIZE_CHANGED"));

        // getView reads the icon pack preference for every row, so a change of pref_icon_pack only
        // needs a redraw; other keys are ignored.
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
                if (key.equals("pref_icon_pack")) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        PrefUtility.getPreference().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Contract the host activity fulfils: position-to-period mapping, the day list for a year and
     * a week or month, the weather bundle read by the four lookup methods, and the multiplier
     * applied to every text size in a row.
     */
    public interface WeeklyTideCallback {
        TideData prepareWeather();
        List<JSONObject> prepareData(int year, int weekOfYear);
        int prepareYear(int position);
        int prepareWeekOfYear(int position);
        int prepareMonth(int position);
        float prepareFontSizeMultiplier();
    }

    /**
     * Keeps its own items list instead of ArrayAdapter's storage: getCount and getItem read items,
     * and the resource id passed to super is -1 because getView inflates calendar_weekly_row
     * itself.
     */
    class DailyListAdapter extends ArrayAdapter<JSONObject> {
        List<JSONObject> items;
        LayoutInflater inflater;

        public DailyListAdapter(Context context, LayoutInflater inflater) {
            super(context, -1);
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // A null list, as before the first setList, shows as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public JSONObject getItem(int pos) {
            // There is no bounds or null check; the list view asks only for positions below
            // getCount.
            return items.get(pos);
        }

        public List<JSONObject> getList() {
            return items;
        }

        /**
         * Builds one day row. Every view in a recycled row is set on each call, visibility
         * included, so values from a previously shown day do not remain. Any exception ends the
         * call early, is logged, and the row is returned as far as it was filled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.calendar_weekly_row, parent, false);
            }

            try {
                // Read for each row, so a new icon pack shows on the next redraw.
                final String iconPack = PrefUtility.getIconPacType();
                final JSONObject item = getItem(position);
                final Calendar cal = Calendar.getInstance();

                cal.setTime(AppUtility.parseDate(item.getString("info_date"), "yyyy-MM-dd"));

                // 요일 property 설정
                TextView textView = (TextView) rowView.findViewById(R.id.weekday);
                // Base sizes in sp are scaled by the host's multiplier: 15 for the weekday, 14 for
                // dates and temperatures, and 13 for the tide-phase and tide texts.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, callback.prepareFontSizeMultiplier() * 15f);
                textView.setText(AppUtility.formatDate(cal.getTime(), "E"));
                // Sunday and Saturday get their own header colors; every other day uses the
                // weekday color.
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    textView.setBackgroundResource(R.color.calendar_header_sunday);
                } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    textView.setBackgroundResource(R.color.calendar_header_saturday);
                } else {
                    textView.setBackgroundResource(R.color.calendar_header_weekday);
                }

                // 날자 property 설정
                textView = (TextView) rowView.findViewById(R.id.date);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, callback.prepareFontSizeMultiplier() * 14f);
                textView.setText(AppUtility.formatDate(AppUtility.parseDate(item.getString("info_date"), "yyyy-MM-dd"), "M/d"));

                // 음력 처리
                final String[] luna = item.getString("luna").split("-");
                textView = (TextView) rowView.findViewById(R.id.luna_date);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, callback.prepareFontSizeMultiplier() * 14f);
                // The luna value is split on dashes; field 1 is shown as the lunar month and field
                // 2 as the lunar day, each passed through AppUtility.toInt with 0 as its second
                // argument.
                textView.setText("(" + getResources().getString(R.string.luna_short) +
                    AppUtility.toInt(luna[1], 0) + "/" + AppUtility.toInt(luna[2], 0) + ")");

                // 물때 처리
                int lunaDay = Integer.valueOf(luna[2]).intValue(); // 음력일
                // The lunar day above is parsed with Integer.valueOf, which throws on a
                // non-numeric day; the outer catch then ends the row, leaving the later tide and
                // weather views unset.
                textView = (TextView) rowView.findViewById(R.id.mool);
                textView.setText(AppUtility.mool(item.getString("section"), lunaDay));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, callback.prepareFontSizeMultiplier() * 13f);

                // 날자에 따른 달 이미지
                ImageView imView = (ImageView) rowView.findViewById(R.id.moonImageView);
                // The lunar day is zero-padded to two digits by adding 100 and dropping the first
                // character. Day 7 gives "107", then "07", so the drawable looked up is
                // moonage_07; day 15 gives moonage_15.
                imView.setImageResource(getResources().getIdentifier("moonage_" +
                    Integer.toString(100 + lunaDay).substring(1),
                    "drawable", getActivity().getPackageName()));

                //  조류차 막대그래프
                final TextView tideCurrentText = (TextView) rowView.findViewById(R.id.tide_current);
                final FrameLayout tideCurrentBarWrapper = (FrameLayout) rowView.findViewById(R.id.tide_current_wrapper);
                final ImageView tideCurrentBarImage = (ImageView) rowView.findViewById(R.id.tide_current_bar);
                int tidePer;

                // Shows where the day's average maximum tide height sits within the month's
                // lowest-to-highest range, drawn as a bar.
                try {
                    // avg current > -1, max != min
                    final int avgCurrent = AppUtility.toInt(item.getString("daily_avg_max_tide_height"), 0);
                    final int minCurrent = AppUtility.toInt(item.getString("monthly_lowest_max_tide_height"), 0);
                    final int maxCurrent = AppUtility.toInt(item.getString("monthly_highest_max_tide_height"), 0);
                    final int diffCurrent = maxCurrent - minCurrent;
                    // Starts hidden and is applied at the end, so the bar shows only when a width
                    // was actually computed.
                    int visibility = View.INVISIBLE;

                    // A zero range would divide by zero, and a negative average is excluded, so
                    // both cases leave the bar hidden.
                    if (avgCurrent > -1 && diffCurrent != 0) {
                        // With average 350, lowest 200 and highest 500: 100 * 150 / 300 = 50
                        // percent. Averages outside the monthly range land outside 0 to 100 and
                        // hide the bar.
                        tidePer = 100 * (avgCurrent - minCurrent) / diffCurrent;
                        if (tidePer > -1 && tidePer <=100) {
                            // Maps 0 to 100 percent onto 10 to 100 in steps of 5. The cast
                            // truncates 0.9 * percent + 9, integer division by 5 times 5 rounds
                            // down, then 5 is added. 50 percent gives 54, then 50, then 55; 100
                            // gives 99, then 95, then 100; 0 gives 9, then 5, then 10.
                            final int drawPos = (int) ((tidePer * .9f) + 9) / 5 * 5 + 5;

                            // Only a full bar (drawPos 100, reached from 96 percent up) is labeled
                            // with the maximum text; otherwise a single space clears the label.
                            if (drawPos > 95) {
                                tideCurrentText.setText(R.string.maximum);
                            } else {
                                tideCurrentText.setText(" ");
                            }
                            // The width is drawPos percent of the tide_current_width dimension in
                            // pixels minus 2, and the height is the tide_current_height dimension
                            // minus 2.
                            final int drawWidth = (int) (((float) getResources().getDimension(R.dimen.tide_current_width) - 2f) * drawPos / 100);
                            final int drawHeight = (int) (getResources().getDimension(R.dimen.tide_current_height)) - 2;
                            tideCurrentBarWrapper.setVisibility(View.VISIBLE);
                            tideCurrentBarImage.setImageBitmap(AppUtility.colorAsBitmap(
                                ContextCompat.getColor(getContext(), R.color.tide_current_bg),
                                drawWidth, drawHeight));
                            visibility = View.VISIBLE;
                        } else {
                            tideCurrentBarWrapper.setVisibility(View.INVISIBLE);
                            tideCurrentText.setText(" ");
                        }
                    }
                    // Overrides the direct visibility settings above: the bar is visible only when
                    // it was drawn.
                    tideCurrentBarWrapper.setVisibility(visibility);
                } catch (Exception e) {
                    // A missing or malformed height field hides the bar without aborting the rest
                    // of the row.
                    AppUtility.warn("WeekelyTideFragment", e.getMessage(), e);
                    tideCurrentBarWrapper.setVisibility(View.INVISIBLE);
                }

                // 물때 데이터 처리
                TextView txtTide0 = (TextView) rowView.findViewById(R.id.tide0);
                txtTide0.setTextSize(TypedValue.COMPLEX_UNIT_SP, callback.prepareFontSizeMultiplier() * 13f);
                JSONObject symbolJSON = null;
                // The symbol object is optional; without it, each tide slot shows only time and
                // height.
                if (!item.isNull("symbol"))
                    symbolJSON = item.getJSONObject("symbol");

                // A slot shows only when its tide field is neither JSON null nor the literal text
                // "null". Its text is the time, then the height in parentheses, then the matching
                // symbol with spaces removed when a symbol object exists; its color comes from the
                // tide field. INVISIBLE rather than GONE keeps the slot's space in the layout.
                if (!item.isNull("first_tide") && item.getString("first_tide") != null && !item.getString("first_tide").equals("null")) {
                    String tdiv = (symbolJSON == null) ?
                        item.getString("first_time")
                            + "\n(" + item.getString("first_height") + ")" :
                        item.getString("first_time")
                            + "\n(" + item.getString("first_height") + ")"
                            + "\n" + symbolJSON.getString("first").replace(" ", "");
                    txtTide0.setText(tdiv);
                    txtTide0.setTextColor(AppUtility.fixTideSymbolColor(getContext(), item.getString("first_tide")));
                    txtTide0.setVisibility(View.VISIBLE);
                } else {
                    txtTide0.setVisibility(View.INVISIBLE);
                }

                // Slots two to four repeat the same rules with the second, third and fourth keys
                // and symbol fields.
                TextView txtTide1 = (TextView) rowView.findViewById(R.id.tide1);
                txtTide1.setTextSize(TypedValue.COMPLEX_UNIT_SP, callback.prepareFontSizeMultiplier() * 13f);
                if (!item.isNull("second_tide") && item.getString("second_tide") != null && !item.getString("second_tide").equals("null")) {
                    String tdiv = (symbolJSON == null) ?
                        item.getString("second_time")
                            + "\n(" + item.getString("second_height") + ")" :
                        item.getString("second_time")
                            + "\n(" + item.getString("second_height") + ")"
                            + "\n" + symbolJSON.getString("second").replace(" ", "");
                    txtTide1.setText(tdiv);
                    txtTide1.setTextColor(AppUtility.fixTideSymbolColor(getContext(), item.getString("second_tide")));
                    txtTide1.setVisibility(View.VISIBLE);
                } else {
                    txtTide1.setVisibility(View.INVISIBLE);
                }

                TextView txtTide2 = (TextView) rowView.findViewById(R.id.tide2);
                txtTide2.setTextSize(TypedValue.COMPLEX_UNIT_SP, callback.prepareFontSizeMultiplier() * 13f);
                if (!item.isNull("third_tide") && item.getString("third_tide") != null && !item.getString("third_tide").equals("null")) {
                    String tdiv = (symbolJSON == null) ?
                        item.getString("third_time")
                            + "\n(" + item.getString("third_height") + ")" :
                        item.getString("third_time")
                            + "\n(" + item.getString("third_height") + ")"
                            + "\n" + symbolJSON.getString("third").replace(" ", "");
                    txtTide2.setText(tdiv);
                    txtTide2.setTextColor(AppUtility.fixTideSymbolColor(getContext(), item.getString("third_tide")));
                    txtTide2.setVisibility(View.VISIBLE);
                } else {
                    txtTide2.setVisibility(View.INVISIBLE);
                }

                TextView txtTide3 = (TextView) rowView.findViewById(R.id.tide3);
                txtTide3.setTextSize(TypedValue.COMPLEX_UNIT_SP, callback.prepareFontSizeMultiplier() * 13f);
                if (!item.isNull("fourth_tide") && item.getString("fourth_tide") != null && !item.getString("fourth_tide").equals("null")) {
                    String tdiv = (symbolJSON == null) ?
                        item.getString("fourth_time")
                            + "\n(" + item.getString("fourth_height") + ")" :
                        item.getString("fourth_time")
                            + "\n(" + item.getString("fourth_height") + ")"
                            + "\n" + symbolJSON.getString("fourth").replace(" ", "");
                    txtTide3.setText(tdiv);
                    txtTide3.setTextColor(AppUtility.fixTideSymbolColor(getContext(), item.getString("fourth_tide")));
                    txtTide3.setVisibility(View.VISIBLE);
                } else {
                    txtTide3.setVisibility(View.INVISIBLE);
                }

                //  날씨 처리
                // 오전
                final ImageView icon_am = (ImageView) rowView.findViewById(R.id.icon_am);
                // The row's info_date is the yyyy-MM-dd key the weather lookups compare forecast
                // dates against; a null icon hides the whole morning wrapper.
                final String wIconAm = getAmWeatherIcon(item.getString("info_date"));
                if (wIconAm != null) {
                    icon_am.setImageDrawable(WeatherUtility.getCurrentTypeWeatherIcon(getContext(), iconPack, wIconAm));
                    rowView.findViewById(R.id.am_wrapper).setVisibility(View.VISIBLE);
                } else {
                    rowView.findViewById(R.id.am_wrapper).setVisibility(View.INVISIBLE);
                }

                // 오후
                final ImageView icon_pm = (ImageView) rowView.findViewById(R.id.icon_pm);
                // The afternoon icon follows the same rule through getPmWeatherIcon and the pm
                // wrapper.
                final String wIconPm = getPmWeatherIcon(item.getString("info_date"));
                if (wIconPm != null) {
                    icon_pm.setImageDrawable(WeatherUtility.getCurrentTypeWeatherIcon(getContext(), iconPack, wIconPm));
                    rowView.findViewById(R.id.pm_wrapper).setVisibility(View.VISIBLE);
                } else {
                    rowView.findViewById(R.id.pm_wrapper).setVisibility(View.INVISIBLE);
                }

                TextView tdiv = (TextView) rowView.findViewById(R.id.weather_temp_am);
                tdiv.setTextSize(TypedValue.COMPLEX_UNIT_SP, callback.prepareFontSizeMultiplier() * 14f);
                // A temperature text is hidden when the lookup returns null; the "-" placeholder
                // is shown as it is, without the degree unit.
                final String wTemp = getAmTemp(item.getString("info_date"));
                if (wTemp != null) {
                    tdiv.setText(wTemp);
                    tdiv.setVisibility(View.VISIBLE);
                } else {
                    tdiv.setVisibility(View.INVISIBLE);
                }

                tdiv = (TextView) rowView.findViewById(R.id.weather_temp_pm);
                tdiv.setTextSize(TypedValue.COMPLEX_UNIT_SP, callback.prepareFontSizeMultiplier() * 14f);
                final String wTemp2 = getPmTemp(item.getString("info_date"));
                if (wTemp2 != null) {
                    tdiv.setText(wTemp2);
                    tdiv.setVisibility(View.VISIBLE);
                } else {
                    tdiv.setVisibility(View.INVISIBLE);
                }
            } catch (final Exception e) {
                AppUtility.warn("WeekelyTideFragment", e.getMessage(), e);
            }
            return rowView;
        }

        /**
         * Replaces the reference only. The receiver follows it with notifyDataSetChanged, and
         * onViewCreated follows it with setAdapter, so the list view picks up the new list.
         */
        public void setList(List<JSONObject> list) {
            items = list;
        }
    }
}
