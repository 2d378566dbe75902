/*
 * Shows a weather forecast, which the host activity supplies as JSON, as a scrolling list with
 * sticky date headers. populateList turns the "current" array into the leading row and each day's
 * "local_hourly" entries into hourly rows, joining each hourly row to the "marine_hourly" entry
 * with the same time. It then hands the rows to the inner adapter, which uses a "now" layout for
 * position 0 and a body layout for the rest, and groups rows under headers keyed by their date.
 * The host, reached through the listener set in onAttach, supplies the forecast and the location
 * details, and refreshView swaps in a new forecast and rebuilds the list. Scrolling down hides the
 * upper button area and scrolling up shows it again; its buttons open a graph screen with the
 * built rows or a wind map screen with the location's coordinates.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.WForecastGraphActivity;
import kr.co.selderia.moontideskkj.WindytyActivity;
import kr.co.selderia.moontideskkj.data.WForecastItem;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.WeatherUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is its own click listener and scroll listener, so this one instance handles both
 * buttons and every scroll event of the list.
 */
public class WWeatherFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    public final static String TAG = "WWeatherFragment";

    /**
     * Host activity cast in onAttach and cleared in onDetach; the header view and onClick call it
     * for location details, so they rely on the fragment being attached.
     */
    WWeatherFragmentListener listener = null;
    /**
     * Last forecast JSON handed in through refreshView or pulled from the host in onCreateView;
     * populateList shows rows only when it has a non-null "weather" key and a true "success".
     */
    JSONObject forecast = null;
    private StickyListHeadersListView listView;
    private WWeatherListAdapter adapter;
    /**
     * First visible list position seen at the previous onScroll call, starting at 0, so the next
     * call can tell which way the list moved.
     */
    int lastFirstVisibleItem;
    private View upperButtonArea;
    /**
     * Whether the upper button area should show; onScroll flips it on each change of direction and
     * keeps it while the first visible position stays put.
     */
    boolean upperAreaVisible = true;
    /**
     * Set once populateList has filled the adapter, so that onViewCreated can hide the progress
     * bar, which populateList cannot reach while the view is still being created.
     */
    private boolean dataLoaded;


    /**
     * Reports whether the list can still move in the given direction: a positive direction checks
     * downward and any other value checks upward. A list with no child views always answers false.
     */
    private boolean canScrollDirection(AbsListView view, int direction) {
        if (view.getChildCount() == 0) {
            return false;
        }

        int index = view.getFirstVisiblePosition();
        int childCount = view.getChildCount();
        int bottomPadding = view.getListPaddingBottom();
        int topPadding = view.getListPaddingTop();
        if (direction > 0) {
            // Downward is possible while some adapter positions lie below the last attached child,
            // or while that child's bottom edge reaches past the height minus the bottom padding.
            int distanceToBottom = view.getChildAt(childCount - 1).getBottom();
            int slop = view.getHeight() - bottomPadding;
            return index + childCount < view.getCount() || distanceToBottom > slop;
        } else {
            int distanceToTop = view.getChildAt(0).getTop();
            // Upward is possible while the first visible position is above 0, or while the first
            // child's top sits above the top padding; with a padding of 8 and a child top of 0,
            // this returns true.
            return index > 0 || distanceToTop < topPadding;
        }
    }

    /**
     * Builds every row from the forecast JSON and replaces the adapter's list in one step. A
     * missing key or a value of the wrong type throws, and the catch below then abandons the whole
     * rebuild, leaving the adapter as it was.
     */
    private void populateList() {
        AppUtility.debug(TAG, "setupList");
        try {
            // When there is nothing usable to show, only the message view is revealed; the adapter
            // keeps its old rows and dataLoaded is left unchanged.
            if (forecast == null || forecast.isNull("weather") || forecast.isNull("success") || !forecast.getBoolean("success")) {
                if (getView() != null && getView().findViewById(R.id.message_text) != null) {
                    getView().findViewById(R.id.message_text).setVisibility(View.VISIBLE);
                }
                return;
            }
            AppUtility.debug(TAG, "mWForecast name : " + forecast.getString("name"));
            Date today = new Date();
            String todayDateStr = AppUtility.formatDate(today, "yyyy-MM-dd");
            // The hour is followed by a literal "00", so at 14:37 this gives "1400", which can be
            // compared as a string with "0300" below.
            String nowHourStr = AppUtility.formatDate(today, "HH'00'");

            ArrayList<WForecastItem> items = new ArrayList<WForecastItem>();
            WForecastItem dailyInfo = null;
            String tm = forecast.getString("tm");

            JSONArray current = forecast.getJSONArray("current");
            // The rows from "current" come first in the list, so position 0, which the adapter
            // draws with the now layout, is the first current entry. dailyInfo ends up pointing at
            // the last current entry.
            for (int i = 0; i < current.length(); i++) {
                JSONObject currentInfo = current.getJSONObject(i);
                dailyInfo = new WForecastItem();

                dailyInfo.setTm(tm);
                dailyInfo.setTime(currentInfo.isNull("time") ? "" : currentInfo.getString("time"));
                dailyInfo.setTemp(currentInfo.getString("temp"));
                // Each numeric value is parsed from the raw string before its unit suffix is
                // appended, so the stored number never sees the suffix; text that cannot be parsed
                // is stored as -999.
                dailyInfo.setTempVal(AppUtility.toFloat(dailyInfo.getTemp(), -999));
                if (!dailyInfo.getTemp().equals("")) {
                    dailyInfo.setTemp(dailyInfo.getTemp() + getResources().getString(R.string.degree));
                }
                dailyInfo.setWs(currentInfo.getString("wsMps"));
                dailyInfo.setWsVal(AppUtility.toFloat(dailyInfo.getWs(), -999));
                if (!dailyInfo.getWs().equals("")) {
                    dailyInfo.setWs(dailyInfo.getWs() + "m/s");
                }
                dailyInfo.setWd(currentInfo.getString("wdD"));
                dailyInfo.setWd16p(currentInfo.getString("wd16P"));
                // The wind icon is chosen from the raw wind speed string, not from the direction.
                dailyInfo.setWdImageResourceId(WeatherUtility.makeWWOnlineWindIcon(getContext(), currentInfo.getString("wsMps")));
                dailyInfo.setWfCode(currentInfo.getString("wfCode"));
                // Only the first element of the "wfKo" and "wfIcon" arrays is read; an empty array
                // throws and ends the rebuild.
                dailyInfo.setWf(currentInfo.getJSONArray("wfKo").getJSONObject(0).getString("value"));
                dailyInfo.setWfIconUrl(currentInfo.getJSONArray("wfIcon").getJSONObject(0).getString("value"));
                dailyInfo.setWfImageResourceId(WeatherUtility.makeWWOnlineWeatherIcon(getContext(), currentInfo.getString("wfCode"), currentInfo.getString("time")));
                dailyInfo.setPrecip(currentInfo.getString("precip"));
                dailyInfo.setPrecipVal(AppUtility.toFloat(dailyInfo.getPrecip(), -999));

                dailyInfo.setHumidity(currentInfo.isNull("hm") ? "" : currentInfo.getString("hm"));
                dailyInfo.setHumidityVal(AppUtility.toFloat(dailyInfo.getHumidity(), -999));
                if (!dailyInfo.getHumidity().equals("")) {
                    dailyInfo.setHumidity(dailyInfo.getHumidity() + "%");
                }

                dailyInfo.setVis(currentInfo.isNull("vis") ? "" : currentInfo.getString("vis"));
                dailyInfo.setVisVal(AppUtility.toFloat(dailyInfo.getVis(), -999));
                if (!dailyInfo.getVis().equals("")) {
                    dailyInfo.setVis(dailyInfo.getVis() + "km");
                }

                dailyInfo.setPress(currentInfo.isNull("press") ? "" : currentInfo.getString("press"));
                dailyInfo.setPressVal(AppUtility.toFloat(dailyInfo.getPress(), -999));
                if (!dailyInfo.getPress().equals("")) {
                    dailyInfo.setPress(dailyInfo.getPress() + "hPa");
                }
                dailyInfo.setCloudcover(currentInfo.getString("cloudcover"));
                dailyInfo.setCloudcoverVal(AppUtility.toFloat(dailyInfo.getCloudcover(), -999));

                dailyInfo.setFeelsLike(currentInfo.getString("feelsLike"));
                dailyInfo.setFeelsLikeVal(AppUtility.toFloat(dailyInfo.getFeelsLike(), -999));
                if (!dailyInfo.getFeelsLike().equals("")) {
                    dailyInfo.setFeelsLike(dailyInfo.getFeelsLike() + getResources().getString(R.string.degree));
                }

                items.add(dailyInfo);
            }


            // Each element of "weather" is one day, and only its hourly entries become rows; the
            // day's own minimum and maximum are copied onto each of them for the header.
            JSONArray daily = forecast.getJSONArray("weather");
            for (int i = 0; i < daily.length(); i++) {
                JSONObject dailyObj = daily.getJSONObject(i);
                // past days are only shown until 03:00
                if (dailyObj.getString("date").compareTo(todayDateStr) < 0 && (nowHourStr.compareTo("0300") > 0)) {
                    // At 14:37 nowHourStr is "1400", which sorts after "0300", so any day dated
                    // before today is skipped. At 02:10 the string is "0200" and the day is kept.
                    // At 03:xx the strings are equal, so the day is also kept.
                    continue;
                }
                // The UV index exists only per day, so the first day's value goes onto the current
                // row. If that first day was skipped above, the current row keeps no UV index.
                if (dailyInfo != null && i == 0) {
                    dailyInfo.setUvIndex(dailyObj.isNull("uvIndex") ? "" : dailyObj.getString("uvIndex"));
                    dailyInfo.setUvIndexVal(AppUtility.toInt(dailyInfo.getUvIndex(), -999));
                }

                JSONArray localHourly = dailyObj.getJSONArray("local_hourly");
                JSONArray marineHourly = dailyObj.getJSONArray("marine_hourly");
                // Search start in marineHourly, reset for each day and moved forward as matches
                // are found, so one day's hourly entries are matched in a single forward pass.
                int marineStart = 0;
                for (int k = 0; k < localHourly.length(); k++) {
                    JSONObject local = localHourly.getJSONObject(k);
                    WForecastItem item = new WForecastItem();
                    item.setTm(tm);
                    item.setGroupHeader(false);
                    item.setDate(dailyObj.getString("date"));
                    // The current row takes the date of the first hourly entry of the first day,
                    // so that its header id and date follow that day.
                    if (dailyInfo != null && i == 0 && k == 0) {
                        dailyInfo.setDate(item.getDate());
                    }
                    item.setTmn(dailyObj.getString("tmn"));
                    item.setTmnVal(AppUtility.toFloat(item.getTmn(), -999));
                    item.setTmx(dailyObj.getString("tmx"));
                    item.setTmxVal(AppUtility.toFloat(item.getTmx(), -999));
                    item.setTm(forecast.getString("tm"));
                    item.setTime(local.getString("time"));
                    item.setTemp(local.getString("temp"));
                    item.setTempVal(AppUtility.toFloat(item.getTemp(), -999));
                    if (!item.getTemp().equals("")) {
                        item.setTemp(item.getTemp() + getResources().getString(R.string.degree));
                    }
                    item.setWs(local.getString("wsMps"));
                    item.setWsVal(AppUtility.toFloat(item.getWs(), -999));
                    if (!item.getWs().equals("")) {
                        item.setWs(item.getWs() + "m/s");
                    }
                    // The gust is read from "wsGustMps", or from "wcGustMps" when the first key is
                    // null; if both are absent, getString throws.
                    item.setWsGust(local.getString(local.isNull("wsGustMps") ? "wcGustMps" : "wsGustMps"));
                    item.setWsGustVal(AppUtility.toFloat(item.getWsGust(), -999));
                    if (!item.getWsGust().equals("")) {
                        item.setWsGust(getResources().getString(R.string.maximum) + " " + item.getWsGust() + "m/s");
                    }
                    item.setHumidity(local.isNull("hm") ? "" : local.getString("hm"));
                    item.setHumidityVal(AppUtility.toFloat(item.getHumidity(), -999));
                    if (!item.getHumidity().equals("")) {
                        item.setHumidity(item.getHumidity() + "%");
                    }
                    item.setVis(local.isNull("vis") ? "" : local.getString("vis"));
                    item.setVisVal(AppUtility.toFloat(item.getVis(), -999));
                    if (!item.getVis().equals("")) {
                        item.setVis(item.getVis() + "km");
                    }
                    item.setPress(local.isNull("press") ? "" : local.getString("press"));
                    item.setPressVal(AppUtility.toFloat(item.getPress(), -999));
                    if (!item.getPress().equals("")) {
                        item.setPress(item.getPress() + "hPa");
                    }
                    item.setWd(local.getString("wdD"));
                    item.setWd16p(local.getString("wd16P"));
                    item.setWdImageResourceId(WeatherUtility.makeWWOnlineWindIcon(getContext(), local.getString("wsMps")));
                    item.setWfCode(local.getString("wfCode"));
                    item.setWf(local.getJSONArray("wfKo").getJSONObject(0).getString("value"));
                    item.setWfIconUrl(local.getJSONArray("wfIcon").getJSONObject(0).getString("value"));
                    item.setWfImageResourceId(WeatherUtility.makeWWOnlineWeatherIcon(getContext(), local.getString("wfCode"), local.getString("time")));
                    item.setPrecip(local.getString("precip"));
                    item.setPrecipVal(AppUtility.toFloat(item.getPrecip(), -999));
                    // These integer fields are required: getInt throws on a missing key, and the
                    // throw drops the whole list.
                    item.setCofRain(local.getInt("cofrain"));
                    item.setCofSnow(local.getInt("cofsnow"));
                    item.setHic(local.getInt("HIC"));
                    item.setWcc(local.getInt("WCC"));
                    item.setFlc(local.getInt("FLC"));
                    item.setCloudcover(local.isNull("cloudcover") ? "" : local.getString("cloudcover"));
                    item.setCloudcoverVal(AppUtility.toFloat(item.getCloudcover(), -999));
                    if (!item.getCloudcover().equals("")) {
                        item.setCloudcover(item.getCloudcover() + "%");
                    }

                    // find the marine entry for the same time, continuing from the last match
                    JSONObject marine = null;
                    for (int m = marineStart; m < marineHourly.length(); m++) {
                        marine = marineHourly.getJSONObject(m);
                        // Only an exact string match on "time" counts. Keeping m rather than m+1
                        // lets the next hourly entry match the same marine entry again, while
                        // entries before it are never looked at again for this day.
                        if (item.getTime().equals(marine.getString("time"))) {
                            marineStart = m;
                            break;
                        }
                        // Cleared so that running past the end of the array with no match leaves
                        // marine null, rather than holding the last entry checked.
                        marine = null;
                    }
                    if (marine != null) {
                        item.setWaveDir(marine.isNull("swellDir") ? "" : marine.getString("swellDir"));
                        item.setWaveDir16p(marine.isNull("swellDir16P") ? "" : marine.getString("swellDir16P"));
                        item.setWaveDirImageResouceId(R.drawable.marine);
                        item.setWaveHeight(marine.isNull("sigHeight") ? "" : marine.getString("sigHeight"));
                        item.setWaveHeightVal(AppUtility.toFloat(item.getWaveHeight(), -999));
                        if (!item.getWaveHeight().equals("")) {
                            item.setWaveHeight(item.getWaveHeight() + "m");
                        }
                        item.setWavePeriod(marine.isNull("swellPeriod") ? "" : marine.getString("swellPeriod"));
                        if (!item.getWavePeriod().equals("")) {
                            item.setWavePeriod(item.getWavePeriod() + "s");
                        }
                    } else {
                        // With no marine entry for this hour, the wave fields are blanked and the
                        // wave height value is set to -900, which differs from the -999 used for
                        // text that cannot be parsed.
                        item.setWaveDir("");
                        item.setWaveDir16p("");
                        item.setWaveDirImageResouceId(0);
                        item.setWaveHeight("");
                        item.setWaveHeightVal(-900);
                        item.setWavePeriod("");
                    }

                    items.add(item);
                }
            }

            AppUtility.debug(TAG, "items.size : " + items.size());
            // The adapter was created with notify-on-change off, so nothing redraws until the
            // explicit notify call after the new list is in place.
            adapter.clear();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            dataLoaded = true;
            // During onCreateView, getView() is still null, so this step and the finally block do
            // nothing on the first load; onViewCreated covers that case through dataLoaded.
            if (getView() != null) {
                getView().findViewById(R.id.message_text).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any exception, including one from missing JSON keys, is only logged; dataLoaded
            // stays false and the message view is not shown.
            AppUtility.debug(TAG, ex.getMessage(), ex);
        } finally {
            // The progress bar is hidden whether the rebuild succeeded, returned early or failed,
            // provided a view exists.
            if (getView() != null && getView().findViewById(R.id.progressBar) != null) {
                getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Asks the plain ListView wrapped inside the sticky-header view whether it can move up; before
     * onCreateView has run there is no list, and the answer is false.
     */
    public boolean canScrollup() {
        if (listView != null) {
            return canScrollDirection(listView.getWrappedList(), -1);
        }
        return false;
    }

    /**
     * Keeps its rows in its own items field, not in the ArrayAdapter's internal store; getCount
     * and getItem are overridden to read that field, so setItems alone decides what is shown.
     */
    class WWeatherListAdapter extends ArrayAdapter<WForecastItem> implements StickyListHeadersAdapter {

        public static final int VIEW_TYPE_HEADER = 0;
        public static final int VIEW_TYPE_BODY = 1;
        public static final int VIEW_TYPE_NOW = 2;
        /**
         * The same list object that setItems received; no copy is made.
         */
        ArrayList<WForecastItem> items = new ArrayList<>();

        public WWeatherListAdapter(Context context) {
            // The layout resource passed to the superclass is -1 and is never inflated, because
            // getView and getHeaderView inflate their own layouts.
            super(context, -1);
        }

        @Override
        public int getCount() {
            // setItems can store null, and this check then reports an empty list instead of
            // throwing.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public long getHeaderId(int position) {
            WForecastItem item = (WForecastItem) getItem(position);
            if (position == 0) {
                return 0;
            }
            return (item == null) ? 0 : AppUtility.toInt(item.getDate().replace("-", ""), 0);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_wweather_header_item, parent, false);
                holder = new HeaderViewHolder();
                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                holder.nowDateText = (TextView) convertView.findViewById(R.id.now_date);
                holder.tmnText = (TextView) convertView.findViewById(R.id.tmn);
                holder.tmxText = (TextView) convertView.findViewById(R.id.tmx);
                holder.locationNameText = (TextView) convertView.findViewById(R.id.location_name);
                holder.locationWrapper = convertView.findViewById(R.id.location_wrapper);
                holder.dailyWrapper = convertView.findViewById(R.id.daily_wrapper);
                holder.captionWrapper = convertView.findViewById(R.id.caption_wrapper);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            final WForecastItem item = getItem(position);

            if (position == 0) {
                holder.locationWrapper.setVisibility(View.VISIBLE);
                holder.dailyWrapper.setVisibility(View.GONE);
                holder.captionWrapper.setVisibility(View.GONE);
                // The host listener supplies the name, so this relies on the fragment still being
                // attached while the list draws.
                holder.locationNameText.setText(listener.prepareLocationFullName());
            } else {
                // The stored yyyy-MM-dd date is parsed and formatted again with a pattern from
                // resources; an empty minimum or maximum leaves its text blank rather than
                // printing only the label.
                holder.dateText.setText(AppUtility.formatDate(AppUtility.parseDate(item.getDate(), "yyyy-MM-dd"), getContext().getResources().getString(R.string.format_ymde_wforecast)));
                if (!item.getTmn().equals("")) {
                    holder.tmnText.setText(getResources().getString(R.string.label_tmn) + ": " + item.getTmn() + getResources().getString(R.string.degree));
                } else {
                    holder.tmnText.setText("");
                }
                if (!item.getTmx().equals("")) {
                    holder.tmxText.setText(getResources().getString(R.string.label_tmx) + ": " + item.getTmx() + getResources().getString(R.string.degree));
                } else {
                    holder.tmxText.setText("");
                }
                holder.locationWrapper.setVisibility(View.GONE);
                holder.dailyWrapper.setVisibility(View.VISIBLE);
                holder.captionWrapper.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public WForecastItem getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            WForecastItem item = getItem(position);
            if (position == 0) {
                return VIEW_TYPE_NOW;
            } else if (item != null && item.isGroupHeader()) {
                return VIEW_TYPE_HEADER;
            } else {
                return VIEW_TYPE_BODY;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three values returned by getItemViewType (0 to 2), because ListView
            // recycles views per type and expects each type to fall below this count.
            return 3;
        }

        /**
         * Returns the adapter's live list, which onClick passes on to the graph screen.
         */
        public ArrayList<WForecastItem> getItems() {
            return items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WForecastItem item = getItem(position);

            int viewType = getItemViewType(position);
            ViewHolder holder;
            if (convertView == null) {
                // findViewById returns null for ids that the inflated layout lacks, so each holder
                // field can be used only by the branch for a layout that contains that id.
                convertView = LayoutInflater.from(getContext()).inflate(viewType == VIEW_TYPE_HEADER ? R.layout.fragment_wweather_header_item : (viewType == VIEW_TYPE_NOW ? R.layout.fragment_wweather_now_item : R.layout.fragment_wweather_body_item), parent, false);
                holder = new ViewHolder();
                holder.nowDateText = (TextView) convertView.findViewById(R.id.now_date);
                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                holder.tmnText = (TextView) convertView.findViewById(R.id.tmn);
                holder.tmxText = (TextView) convertView.findViewById(R.id.tmx);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.weatherIcon = (ImageView) convertView.findViewById(R.id.weather_icon);
                holder.weatherText = (TextView) convertView.findViewById(R.id.weather_text);
                holder.tempText = (TextView) convertView.findViewById(R.id.temp);
                holder.rainText = (TextView) convertView.findViewById(R.id.rain);
                holder.humidityText = (TextView) convertView.findViewById(R.id.hm);
                holder.pressText = (TextView) convertView.findViewById(R.id.press);
                holder.locationNameText = (TextView) convertView.findViewById(R.id.location_name);

                holder.windIcon = (ImageView) convertView.findViewById(R.id.wind_icon);
                holder.windText = (TextView) convertView.findViewById(R.id.wind_text);
                holder.humidityLabelText = (TextView) convertView.findViewById(R.id.hm_text);
                holder.uvIndexText = (TextView) convertView.findViewById(R.id.uv_index);
                holder.uvIndexLabelText = (TextView) convertView.findViewById(R.id.uv_index_text);
                holder.rainLabelText = (TextView) convertView.findViewById(R.id.rain_text);
                holder.cloudcoverText = (TextView) convertView.findViewById(R.id.cloudcover);
                holder.popText = (TextView) convertView.findViewById(R.id.pop);

                holder.windText2 = (TextView) convertView.findViewById(R.id.wind_text2);
                holder.visText = (TextView) convertView.findViewById(R.id.vis_text);
                holder.feelTempText = (TextView) convertView.findViewById(R.id.feel_temp);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Header-type rows are drawn just like getHeaderView's date branch: a formatted date
            // plus optional minimum and maximum temperatures.
            if (viewType == VIEW_TYPE_HEADER) {
                holder.dateText.setText(AppUtility.formatDate(AppUtility.parseDate(item.getDate(), "yyyy-MM-dd"), getContext().getResources().getString(R.string.format_ymde_wforecast)));
                if (!item.getTmn().equals("")) {
                    holder.tmnText.setText(getResources().getString(R.string.label_tmn) + ": " + item.getTmn() + getResources().getString(R.string.degree));
                } else {
                    holder.tmnText.setText("");
                }
                if (!item.getTmx().equals("")) {
                    holder.tmxText.setText(getResources().getString(R.string.label_tmx) + ": " + item.getTmx() + getResources().getString(R.string.degree));
                } else {
                    holder.tmxText.setText("");
                }
            } else {
                if (viewType == VIEW_TYPE_NOW) {
                    // tm is shifted back 9 hours to choose the calendar date. The first 5
                    // characters of the item's time (hh:mm on a 12-hour clock, 12 read as 0) are
                    // then placed on that date, 12 hours are added for a "PM" suffix, and 9 hours
                    // are added back. For example, "08:00 PM" becomes 20:00 and "12:30 AM" 00:30 on
                    // the shifted date, shown 9 hours later. A shorter time string, as on an
                    // hourly row, is read as "HHmm" on the item's own date.
                    Calendar calendar = Calendar.getInstance();
                    if (item.getTime().length() >= 5) {
                        Date tm = AppUtility.parseDate(item.getTm(), "yyyyMMddHHmm");
                        tm.setTime(tm.getTime() - (3600 * 9 * 1000));
                        Date date = AppUtility.parseDate(AppUtility.formatDate(tm, "yyyy-MM-dd") + " " + item.getTime().substring(0, 5), "yyyy-MM-dd hh:mm");
                        if (item.getTime().endsWith("PM")) {
                            date.setTime(date.getTime() + (3600 * 12 * 1000));
                        }
                        calendar.setTime(date);
                        calendar.add(Calendar.HOUR_OF_DAY, 9);
                    } else {
                        calendar.setTime(AppUtility.parseDate(item.getDate() + " " + item.getTime(), "yyyy-MM-dd HHmm"));
                    }
                    holder.nowDateText.setText(AppUtility.formatDate(calendar.getTime(), "yyyy'년' M'월' d'일' HH:mm '기준'"));

                    String wdKors = WeatherUtility.getWdEnToKor(item.getWd16p());
                    String wsKors = item.getWs();
                    String visKors = item.getVis();
                    holder.windText.setText(wdKors);
                    holder.windText2.setText(wsKors);
                    if (item.getWdImageResourceId() > 0) {
                        holder.windIcon.setImageResource(item.getWdImageResourceId());
                        holder.windIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.windIcon.setVisibility(View.INVISIBLE);
                    }
                    // The direction in degrees from "wdD" rotates the icon; a value that cannot be
                    // parsed gives -1 and hides the icon.
                    float wind = AppUtility.toFloat(item.getWd(), -1);
                    if (wind != -1) {
                        holder.windIcon.setRotation(wind);
                        holder.windIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.windIcon.setVisibility(View.INVISIBLE);
                    }
                    // These three calls run after the branches above, so on the now row the wind
                    // icon and both wind texts always end up gone, though their text and rotation
                    // are still set.
                    holder.windText.setVisibility(View.GONE);
                    holder.windText2.setVisibility(View.GONE);
                    holder.windIcon.setVisibility(View.GONE);

                    holder.visText.setText(visKors);

                    // Glide loads the drawable resource id; an id of 0 or less means no icon, and
                    // the view is made invisible so it still keeps its space.
                    if (item.getWfImageResourceId() > 0) {
                        holder.weatherIcon.setVisibility(View.VISIBLE);
                        Glide.with(getContext())
                                .load(item.getWfImageResourceId())
                                .fitCenter()
                                .dontAnimate()
                                .into(holder.weatherIcon);
                    } else {
                        holder.weatherIcon.setVisibility(View.INVISIBLE);
                    }

                    holder.weatherIcon.setContentDescription(item.getWf());
                    holder.weatherText.setText(item.getWf());
                    holder.tempText.setText("기온 " + item.getTemp());
                    holder.feelTempText.setText("체감 " + item.getFeelsLike());
                    holder.humidityLabelText.setText("습도 " + item.getHumidity());
                    holder.uvIndexText.setText("자외선지수 " + item.getUvIndex());
                    // The label text is picked from the parsed UV index, which is -999 when the
                    // current row got no UV index.
                    holder.uvIndexLabelText.setText(AppUtility.getUvIndexText(item.getUvIndexVal()));
                    holder.rainLabelText.setText(" | " + "강수량 " + item.getPrecip() + "mm");
                    // The precipitation part is shown only for a positive amount, so zero, or -999
                    // from text that cannot be parsed, hides it.
                    if (item.getPrecipVal() > 0) {
                        holder.rainLabelText.setVisibility(View.VISIBLE);
                    } else {
                        holder.rainLabelText.setVisibility(View.GONE);
                    }
                } else {
                    // Hourly times are "HHmm" strings, so "0900" is parsed and reformatted as the
                    // hour without a leading zero followed by a fixed suffix.
                    holder.timeText.setText(AppUtility.formatDate(AppUtility.parseDate(item.getTime(), "HHmm"), "H시"));

                    if (item.getWfImageResourceId() > 0) {
                        holder.weatherIcon.setVisibility(View.VISIBLE);
                        Glide.with(getContext())
                                .load(item.getWfImageResourceId())
                                .fitCenter()
                                .dontAnimate()
                                .into(holder.weatherIcon);
                    } else {
                        holder.weatherIcon.setVisibility(View.INVISIBLE);
                    }
                    holder.weatherIcon.setContentDescription(item.getWf());
                    holder.weatherText.setText(item.getWf());
                    holder.tempText.setText(item.getTemp());
                    // Rain text is made visible only for weather codes above 143, and the next
                    // check hides it again unless the precipitation is positive, so both
                    // conditions must hold for it to show.
                    if (AppUtility.parseInt(item.getWfCode(), -1) > 143) {
                        holder.rainText.setVisibility(View.VISIBLE);
                    } else {
                        holder.rainText.setVisibility(View.GONE);
                    }
                    if (item.getPrecipVal() > 0) {
                        holder.rainText.setText(item.getPrecip() + "mm");
                    } else {
                        holder.rainText.setVisibility(View.GONE);
                        holder.rainText.setText("");
                    }
                    holder.cloudcoverText.setText(item.getCloudcover());
                    // The chance of rain is shown as the whole-number percentage from "cofrain".
                    holder.popText.setText(item.getCofRain() + "%");
                    holder.humidityText.setText(item.getHumidity());
                    holder.pressText.setText(item.getPress());
                }
            }
            return convertView;
        }

        /**
         * Stores the caller's list as is; the caller must then call notifyDataSetChanged, as
         * populateList does.
         */
        public void setItems(ArrayList<WForecastItem> items) {
            this.items = items;
        }

        /**
         * Holds the views of the header layout so that recycled headers skip findViewById; the
         * location, daily and caption wrappers are switched between position 0 and date headers.
         */
        class HeaderViewHolder {
            TextView dateText;
            TextView nowDateText;
            TextView tmnText;
            TextView tmxText;
            TextView locationNameText;
            View locationWrapper;
            View dailyWrapper;
            View captionWrapper;
        }

        /**
         * Holds the views of all three row layouts in one class; the fields that a given layout
         * lacks stay null.
         */
        class ViewHolder {
            TextView dateText;
            TextView tmnText;
            TextView tmxText;

            TextView timeText;
            ImageView weatherIcon;
            TextView weatherText;
            TextView tempText;

            TextView rainText;
            TextView humidityText;
            TextView pressText;
            TextView locationNameText;

            TextView nowDateText;

            ImageView windIcon;
            TextView windText;
            TextView windText2;
            TextView visText;
            TextView feelTempText;
            TextView humidityLabelText;
            TextView cloudcoverText;
            TextView popText;
            TextView rainLabelText;
            TextView uvIndexText;
            TextView uvIndexLabelText;
        }
    }

    @Override
    public void onAttach(Context context) {
        AppUtility.debug(TAG, "onAttach");
        super.onAttach(context);
        listener = (WWeatherFragmentListener) context;
        listener.onFragmentAttached(WWeatherFragment.this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        if (view.getId() == R.id.buttonGraph) {
            intent = new Intent(getContext(), WForecastGraphActivity.class);
            intent.putExtra("arg_wforecast_location_id", listener.prepareLocationNameEn());
            // The graph screen receives the adapter's current rows, so it sees whatever
            // populateList last built, including an empty list.
            intent.putParcelableArrayListExtra("arg_wforecast", adapter.getItems());
        } else if (view.getId() == R.id.buttonWindSeries) {
            intent = new Intent(getContext(), WindytyActivity.class);
            intent.putExtra("arg_windyty_location_name", listener.prepareLocationName());
            intent.putExtra("arg_windyty_latitude", listener.prepareLocationLatitude());
            intent.putExtra("arg_windyty_longitude", listener.prepareLocationLongitude());
        } else {
            return;
        }

        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtility.debug(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wweather, container, false);
        listView = (StickyListHeadersListView) view.findViewById(R.id.list);

        adapter = new WWeatherListAdapter(getContext());
        // Turns off automatic redraws on ArrayAdapter changes; populateList calls
        // notifyDataSetChanged itself once the whole list is set.
        adapter.setNotifyOnChange(false);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(this);
        if (listener != null) {
            // Pulls the host's forecast when attached; otherwise the field keeps whatever
            // refreshView last stored.
            forecast = listener.prepareWForecast();
        }
        ((Button) view.findViewById(R.id.buttonGraph)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.buttonWindSeries)).setOnClickListener(this);
        upperButtonArea = view.findViewById(R.id.upperButtonArea);
        // Runs populateList at once, while getView() is still null, which is why progress and
        // message handling for this first load falls to onViewCreated.
        refreshView(forecast);
        return view;
    }

    @Override
    public void onDetach() {
        AppUtility.debug(TAG, "onDetach");
        super.onDetach();
        listener.onFragmentDetached(WWeatherFragment.this);
        listener = null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (lastFirstVisibleItem < firstVisibleItem) {
            upperAreaVisible = false;
        }
        if (lastFirstVisibleItem > firstVisibleItem) {
            upperAreaVisible = true;
        }
        // Moving from position 3 to 5 hides the area and moving back to 4 shows it. INVISIBLE
        // keeps the area's space in the layout, and an area that is GONE is left untouched by both
        // branches.
        if (!upperAreaVisible) {
            if (upperButtonArea.getVisibility() == View.VISIBLE) {
                upperButtonArea.setVisibility(View.INVISIBLE);
            }
        } else {
            if (upperButtonArea.getVisibility() == View.INVISIBLE) {
                upperButtonArea.setVisibility(View.VISIBLE);
            }
        }
        lastFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (dataLoaded) {
            view.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the stored forecast and rebuilds the list at once on the calling thread; the
     * adapter must already exist, so onCreateView must have run first.
     */
    public void refreshView(JSONObject forecast) {
        this.forecast = forecast;
        populateList();
    }
}
