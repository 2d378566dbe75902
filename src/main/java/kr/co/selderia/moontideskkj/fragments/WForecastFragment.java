/*
 * Shows an hourly land and marine forecast as a list grouped under sticky date headers. onAttach
 * takes the host context as the listener. onCreateView pulls forecast JSON from that listener and
 * passes it to refreshView, which the host can also call later with new data. loadForecastList
 * turns each day's local_hourly entries into WForecastItem rows, pairs each row with the
 * marine_hourly entry of the same time, and swaps the finished list into the adapter. Two buttons
 * open the graph and wind activities. Scrolling down hides the button area and scrolling up shows
 * it again.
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

public class WForecastFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
    public  final static String TAG = "WForecastFragment";

    /**
     * Set in onAttach and cleared in onDetach; onCreateView and onClick read the host's data
     * through it.
     */
    WForecastFragmentListener listener = null;

    /**
     * Latest forecast JSON; refreshView replaces it before rebuilding the list.
     */
    JSONObject forecastData = null;
    private View upperButtonArea;
    private StickyListHeadersListView listView;
    private WForecastListAdapter adapter;
    /**
     * Becomes true after the first successful parse; onViewCreated reads it to hide the progress
     * bar.
     */
    private boolean forecastLoaded;
    /**
     * Starts true, so the button area stays visible until the first downward scroll.
     */
    boolean isScrollingUp = true;
    /**
     * First visible position from the previous onScroll call, starting at 0; comparing against it
     * gives the scroll direction.
     */
    int lastFirstVisibleItem;

    /**
     * Keeps rows in its own items list instead of ArrayAdapter's storage; getCount and getItem are
     * overridden to read that list. The -1 layout id is never inflated because getView and
     * getHeaderView inflate their own layouts.
     */
    class WForecastListAdapter extends ArrayAdapter<WForecastItem> implements StickyListHeadersAdapter {
        public final static int VIEW_TYPE_HEADER = 0;
        public final static int VIEW_TYPE_BODY = 1;

        /**
         * Replaced as a whole by setItems; ArrayAdapter's own clear does not touch this list.
         */
        ArrayList<WForecastItem> items = new ArrayList<>();

        public WForecastListAdapter(Context context) {
            super(context, -1);
        }

        /**
         * Returns the live list, not a copy; onClick passes it to the graph activity.
         */
        public ArrayList<WForecastItem> getItems() {
            return items;
        }

        /**
         * Only swaps the reference. The caller must call notifyDataSetChanged, as loadForecastList
         * does.
         */
        public void setItems(ArrayList<WForecastItem> items) {
            this.items = items;
        }

        /**
         * Caches the three header TextViews in the header view's tag, so a recycled header skips
         * the findViewById lookups.
         */
        class HeaderViewHolder {
            TextView date;
            TextView tmn;
            TextView tmx;
        }

        /**
         * One holder class serves both layouts. Any id that the inflated layout lacks leaves its
         * field null, so each branch of getView only touches the fields for its own row type.
         */
        class ViewHolder {
            TextView date;
            TextView tmn;
            TextView tmx;
            TextView time;
            TextView windDir;
            ImageView windIcon;
            TextView windSpeed;
            TextView windSpeedGust;
            ImageView weatherIcon;
            TextView temp;
            TextView rain;
            ImageView waveIcon;
            TextView waveHeight;
            TextView wavePeriod;
            View waveDataWrapper;
            View waveDataEmpty;
        }

        // ListView Adapter 기본 method override
        @Override
        public long getHeaderId(int position) {
            // Rows that share a date share a header. A yyyy-MM-dd date with its dashes removed
            // parses as the eight-digit number yyyyMMdd. A null item or an unparsable date falls
            // back to id 0.
            WForecastItem item = getItem(position);
            if (item == null)
                return 0;
            else
                return AppUtility.toInt(item.getDate().replace("-", ""), 0);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its tagged holder when the list offers one; otherwise
            // inflates the header layout and attaches a new holder.
            View view = null;
            HeaderViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.fragment_wforecast_header_item, parent, false);
                holder = new HeaderViewHolder();
                holder.date = (TextView) view.findViewById(R.id.date);
                holder.tmn = (TextView) view.findViewById(R.id.tmn);
                holder.tmx = (TextView) view.findViewById(R.id.tmx);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderViewHolder) view.getTag();
            }
            WForecastItem item = getItem(position);

            Date date = AppUtility.parseDate(item.getDate(), "yyyy-MM-dd");

            // The date pattern comes from a string resource, so the header format can differ by
            // locale.
            String DD_STR = getContext().getResources().getString(R.string.format_ymde_wforecast);
            holder.date.setText(AppUtility.formatDate(date, DD_STR));

            // An empty min or max clears the text rather than leaving it, because a recycled
            // header would otherwise keep the previous day's value.
            if (!item.getTmn().equals("")) {
                holder.tmn.setText(getResources().getString(R.string.label_tmn) + ": " + item.getTmn() + getResources().getString(R.string.degree));
            } else {
                holder.tmn.setText("");
            }
            if (!item.getTmx().equals("")) {
                holder.tmx.setText(getResources().getString(R.string.label_tmx) + ": " + item.getTmx() + getResources().getString(R.string.degree));
            } else {
                holder.tmx.setText("");
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the list recycle header and body rows separately; getItemViewType must
            // return only 0 or 1.
            return 2;
        }

        @Override
        public int getCount() {
            // A null list shows as empty rather than throwing.
            if (items == null)
                return 0;
            else
                return items.size();
        }

        @Override
        public WForecastItem getItem(int position) {
            if (items == null)
                return null;
            else
                return items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            WForecastItem item = getItem(position);

            // loadForecastList sets the header flag false on every item it builds, so those rows
            // all take the body layout and dates appear only through the sticky headers.
            if (item != null && item.isGroupHeader()) {
                return VIEW_TYPE_HEADER;
            } else {
                return VIEW_TYPE_BODY;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            WForecastItem item = getItem(position);

            // The list hands back a convertView of the same view type only, so the cast tag below
            // matches the layout.
            int viewType = getItemViewType(position);

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                if (viewType == VIEW_TYPE_HEADER) {
                    view = inflater.inflate(R.layout.fragment_wforecast_header_item, parent, false);
                } else {
                    view = inflater.inflate(R.layout.fragment_wforecast_body_item, parent, false);
                }
                holder = new ViewHolder();

                holder.date = (TextView) view.findViewById(R.id.date);
                holder.tmn = (TextView) view.findViewById(R.id.tmn);
                holder.tmx = (TextView) view.findViewById(R.id.tmx);

                holder.time = (TextView) view.findViewById(R.id.time);
                holder.windDir = (TextView) view.findViewById(R.id.wind_dir);
                holder.windIcon = (ImageView) view.findViewById(R.id.wind_icon);
                holder.windSpeed = (TextView) view.findViewById(R.id.wind_speed);
                holder.windSpeedGust = (TextView) view.findViewById(R.id.wind_speed_gust);

                holder.weatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
                holder.temp = (TextView) view.findViewById(R.id.temp);
                holder.rain = (TextView) view.findViewById(R.id.rain);

                holder.waveIcon = (ImageView) view.findViewById(R.id.wave_icon);
                holder.waveHeight = (TextView) view.findViewById(R.id.wave_height);
                holder.wavePeriod = (TextView) view.findViewById(R.id.wave_period);

                holder.waveDataWrapper = (View) view.findViewById(R.id.wave_data_wrapper);
                holder.waveDataEmpty = (View) view.findViewById(R.id.wave_data_empty);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            if (viewType == VIEW_TYPE_HEADER) {
                Date date = AppUtility.parseDate(item.getDate(), "yyyy-MM-dd");

                String DD_STR = getContext().getResources().getString(R.string.format_ymde_wforecast);
                holder.date.setText(AppUtility.formatDate(date, DD_STR));

                if (!item.getTmn().equals("")) {
                    holder.tmn.setText(getResources().getString(R.string.label_tmn) + ": " + item.getTmn() + getResources().getString(R.string.degree));
                } else {
                    holder.tmn.setText("");
                }
                if (!item.getTmx().equals("")) {
                    holder.tmx.setText(getResources().getString(R.string.label_tmx) + ": " + item.getTmx() + getResources().getString(R.string.degree));
                } else {
                    holder.tmx.setText("");
                }
            } else {
                // The hour string is parsed as HHmm and printed with the H시 pattern; for example
                // "0900" becomes "9시".
                Date date = AppUtility.parseDate(item.getTime(), "HHmm");
                holder.time.setText(AppUtility.formatDate(date, "H시"));

                // Converts the 16-point direction code to a Korean label through WeatherUtility.
                String wd = WeatherUtility.getWdEnToKor(item.getWd16p());
                holder.windDir.setText(wd);
                if (item.getWdImageResourceId() > 0) {
                    holder.windIcon.setImageResource(item.getWdImageResourceId());
                    holder.windIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.windIcon.setVisibility(View.INVISIBLE);
                }
                // -1 marks a direction that cannot be read. This check runs after the resource
                // check, so the wind icon ends up visible only with both a resource and a direction.
                float windDirection = AppUtility.toFloat(item.getWd(), -1);
                if (windDirection != -1 && item.getWdImageResourceId() > 0) {
                    holder.windIcon.setRotation(windDirection);
                    holder.windIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.windIcon.setVisibility(View.INVISIBLE);
                }

                // Wind, gust and temperature strings already carry their units from
                // loadForecastList.
                holder.windSpeed.setText(item.getWs());
                holder.windSpeedGust.setText(item.getWsGust());

                // A resource id of 0 hides the icon; otherwise Glide loads the drawable id without
                // animation.
                if (item.getWfImageResourceId() > 0) {
                    holder.weatherIcon.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(item.getWfImageResourceId()).fitCenter().dontAnimate().into(holder.weatherIcon);
                } else {
                    holder.weatherIcon.setVisibility(View.INVISIBLE);
                }
                // Uses the forecast text as the icon's accessibility description, even when the
                // icon is hidden.
                holder.weatherIcon.setContentDescription(item.getWf());

                holder.temp.setText(item.getTemp());
                // Rain text shows only when the weather code parses above 143 and precipitation is
                // above 0. For example, code 176 with precipitation 0.5 shows "0.5mm", while the
                // same code with 0 is hidden. An unparsable code becomes -1 and is hidden.
                if (AppUtility.parseInt(item.getWfCode(), -1) > 143) {
                    holder.rain.setVisibility(View.VISIBLE);
                } else {
                    holder.rain.setVisibility(View.GONE);
                }
                // A blank or unparsable precipitation value becomes -999 in loadForecastList, so
                // it lands in the hidden branch too.
                if (item.getPrecipVal() > 0) {
                    holder.rain.setText(item.getPrecip() + "mm");
                } else {
                    holder.rain.setVisibility(View.GONE);
                    holder.rain.setText("");
                }

                // A negative wave height means no usable marine data: -900 when no marine entry
                // matched the hour, -999 when the height was blank. INVISIBLE keeps the row's
                // layout space.
                if (item.getWaveHeightVal() < 0) {
                    holder.waveDataEmpty.setVisibility(View.VISIBLE);
                    holder.waveDataWrapper.setVisibility(View.INVISIBLE);
                } else {
                    holder.waveDataEmpty.setVisibility(View.INVISIBLE);
                    holder.waveDataWrapper.setVisibility(View.VISIBLE);
                }
                // The resource is 0 when no marine entry matched the hour.
                holder.waveIcon.setImageResource(item.getWaveDirImageResouceId());

                // A blank or unreadable swell direction becomes -1, which hides the arrow instead
                // of rotating it.
                float waveDirection = AppUtility.toFloat(item.getWaveDir(), -1);
                if (waveDirection != -1) {
                    holder.waveIcon.setRotation(waveDirection);
                    holder.waveIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.waveIcon.setVisibility(View.INVISIBLE);
                }

                holder.waveHeight.setText(item.getWaveHeight());
                holder.wavePeriod.setText(item.getWavePeriod());
            }
            return view;
        }
    }


    /**
     * A positive direction asks about scrolling toward later rows, and any other value asks about
     * earlier rows; a list with no children reports false. For later rows it is true when rows
     * exist past the last visible one, or the last child's bottom reaches below the height minus
     * the bottom padding. For earlier rows it is true when the first visible position is above 0
     * or the first child's top sits above the top padding; for example, position 0 with a top of
     * -12 and padding 0 returns true.
     */
    private boolean canScrollDirection(AbsListView listView, int direction) {
        final int itemCount = listView.getChildCount();
        if (itemCount == 0) {
            return false;
        } else {
            final int firstVisibleBound = listView.getFirstVisiblePosition();
            final int lastVisibleBound = firstVisibleBound + itemCount;
            int bottomPadding = listView.getListPaddingBottom();
            int topPadding = listView.getListPaddingTop();

            if (direction > 0) {
                final int lastChildBottomBound = listView.getChildAt(itemCount - 1).getBottom();
                return lastVisibleBound < listView.getCount() || lastChildBottomBound > listView.getHeight() - bottomPadding;
            } else {
                final int firstChildTopBound = listView.getChildAt(0).getTop();
                return firstVisibleBound > 0 || firstChildTopBound < topPadding;
            }
        }
    }

    /**
     * Whether the wrapped list can still scroll up.
     */
    public boolean canScrollup() {
        // Checks the inner list that StickyListHeadersListView wraps. Before onCreateView sets
        // listView, it returns false.
        if (listView != null) {
            return canScrollDirection(listView.getWrappedList(), -1);
        } else {
            return false;
        }
    }

    /**
     * The host context must implement WForecastFragmentListener, or the cast throws
     * ClassCastException. The host is told about this fragment right away so it can push data
     * through refreshView.
     */
    @Override
    public void onAttach(Context context) {
        AppUtility.debug(TAG, "onAttach");
        super.onAttach(context);
        listener = (WForecastFragmentListener) context;
        listener.onFragmentAttached(this);
    }

    /**
     * Notifies the host before dropping the reference, so the fragment keeps no host reference
     * after detach.
     */
    @Override
    public void onDetach() {
        AppUtility.debug(TAG, "onDetach");
        super.onDetach();
        listener.onFragmentDetached(this);
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtility.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_wforecast, container, false);

        listView = (StickyListHeadersListView) view.findViewById(R.id.list);

        adapter = new WForecastListAdapter(getContext());
        // Stops ArrayAdapter's own mutators such as clear from notifying, so loadForecastList
        // refreshes the list once after the new items are in place.
        adapter.setNotifyOnChange(false);

        listView.setAdapter(adapter);

        listView.setOnScrollListener(this);

        // Pulls the data the host already has. The listener is normally set here because onAttach
        // runs before onCreateView.
        if (listener != null) {
            forecastData = listener.prepareWForecast();
        }
        ((Button) view.findViewById(R.id.buttonGraph)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.buttonWindSeries)).setOnClickListener(this);

        upperButtonArea = view.findViewById(R.id.upperButtonArea);

        // getView() is still null at this point, so the message and progress-bar updates inside
        // loadForecastList are skipped here. onViewCreated handles the progress bar instead.
        refreshView(forecastData);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the progress bar that loadForecastList could not reach during onCreateView; it
        // stays visible if no data has loaded yet.
        if (forecastLoaded) {
            view.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The graph activity receives the location's English name and the current rows as
        // parcelables. The wind activity receives the display name and the coordinates.
        Intent intent;
        if (view.getId() == R.id.buttonGraph) {
            intent = new Intent(getContext(), WForecastGraphActivity.class);
            intent.putExtra("arg_wforecast_location_id", listener.prepareLocationNameEn());
            intent.putParcelableArrayListExtra("arg_wforecast", adapter.getItems());
            startActivity(intent);
        } else if (view.getId() == R.id.buttonWindSeries) {
            intent = new Intent(getContext(), WindytyActivity.class);
            intent.putExtra("arg_windyty_location_name", listener.prepareLocationName());
            intent.putExtra("arg_windyty_latitude", listener.prepareLocationLatitude());
            intent.putExtra("arg_windyty_longitude", listener.prepareLocationLongitude());
            startActivity(intent);
        }
    }

    /**
     * Entry point for the host to push new data. It updates views, so call it on the UI thread.
     */
    public void refreshView(JSONObject data) {
        forecastData = data;
        loadForecastList();
    }

    /**
     * Rebuilds the rows only when "weather" and "success" are present and success is true;
     * otherwise it shows the message text. Any exception, such as a missing key or a non-numeric
     * value read with getInt, abandons the whole parse, is logged, and leaves the previous rows in
     * place. The progress bar is hidden on every path once the view exists.
     */
    private void loadForecastList() {
        AppUtility.debug(TAG, "setupList");
        try {
            if (forecastData != null && !forecastData.isNull("weather") && !forecastData.isNull("success") && forecastData.getBoolean("success")) {
                AppUtility.debug(TAG, "mWForecast name : " + forecastData.getString("name"));
                Date now = new Date();
                String todayDate = AppUtility.formatDate(now, "yyyy-MM-dd");
                // The quoted 00 is literal, so 14:37 becomes "1400".
                String nowTime = AppUtility.formatDate(now, "HH'00'");

                ArrayList<WForecastItem> tmpItems = new ArrayList<WForecastItem>();

                JSONArray jWForecasts = forecastData.getJSONArray("weather");
                for (int i = 0; i < jWForecasts.length(); i++) {
                    JSONObject jData = jWForecasts.getJSONObject(i);
                    // Days before today are dropped only once nowTime compares above "0300". At
                    // "0200" or "0300" the earlier day stays; from "0400" on it is skipped.
                    if (jData.getString("date").compareTo(todayDate) < 0 && nowTime.compareTo("0300") > 0) {
                        continue;
                    }
                    JSONArray jLocalHourlyWeathers = jData.getJSONArray("local_hourly");
                    JSONArray jMarineHourlyWeathers = jData.getJSONArray("marine_hourly");
                    boolean isToday = jData.getString("date").compareTo(todayDate) == 0;

                    // Reset for each day, because each day has its own marine array.
                    int marineIndex0 = 0;
                    for (int j = 0; j < jLocalHourlyWeathers.length(); j++) {
                        JSONObject jLocalHourlyWeather = jLocalHourlyWeathers.getJSONObject(j);

                        // Each local hourly entry becomes one row, and the day's min and max
                        // temperature are copied onto every row of that day.
                        WForecastItem item = new WForecastItem();
                        item.setGroupHeader(false);
                        item.setDate(jData.getString("date"));
                        item.setTmn(jData.getString("tmn"));
                        // Each numeric copy falls back to -999 when its string is blank or
                        // unparsable. The display string gets a unit only when it is non-blank;
                        // for example, temp "12" gives tempVal 12 and the text "12" plus the
                        // degree string.
                        item.setTmnVal(AppUtility.toFloat(item.getTmn(), -999));
                        item.setTmx(jData.getString("tmx"));
                        item.setTmxVal(AppUtility.toFloat(item.getTmx(), -999));
                        item.setTm(forecastData.getString("tm"));
                        item.setTime(jLocalHourlyWeather.getString("time"));
                        item.setTemp(jLocalHourlyWeather.getString("temp"));
                        item.setTempVal(AppUtility.toFloat(item.getTemp(), -999));
                        if (!item.getTemp().equals("")) {
                            item.setTemp(item.getTemp() + getResources().getString(R.string.degree));
                        }
                        item.setWs(jLocalHourlyWeather.getString("wsMps"));
                        item.setWsVal(AppUtility.toFloat(item.getWs(), -999));
                        if (!item.getWs().equals("")) {
                            item.setWs(item.getWs() + "m/s");
                        }
                        // Reads the gust from wsGustMps, or from wcGustMps when that key is JSON
                        // null, then prefixes the "maximum" label.
                        item.setWsGust((jLocalHourlyWeather.isNull("wsGustMps") ? jLocalHourlyWeather.getString("wcGustMps") : jLocalHourlyWeather.getString("wsGustMps")));
                        item.setWsGustVal(AppUtility.toFloat(item.getWsGust(), -999));
                        if (!item.getWsGust().equals("")) {
                            item.setWsGust(getResources().getString(R.string.maximum) + " " + item.getWsGust() + "m/s");
                        }
                        // A JSON null humidity becomes a blank string and -999.
                        item.setHumidity((jLocalHourlyWeather.isNull("hm") ? "" : jLocalHourlyWeather.getString("hm")));
                        item.setHumidityVal(AppUtility.toFloat(item.getHumidity(), -999));
                        if (!item.getHumidity().equals("")) {
                            item.setHumidity(item.getHumidity() + "%");
                        }
                        item.setWd(jLocalHourlyWeather.getString("wdD"));
                        item.setWd16p(jLocalHourlyWeather.getString("wd16P"));

                        // Uses the raw wsMps value from JSON, not the item's string, which by now
                        // ends in "m/s".
                        item.setWdImageResourceId(WeatherUtility.makeWWOnlineWindIcon(getContext(), jLocalHourlyWeather.getString("wsMps")));

                        item.setWfCode(jLocalHourlyWeather.getString("wfCode"));
                        // Takes the first element of the wfKo and wfIcon arrays; an empty array
                        // throws and abandons the parse.
                        item.setWf(jLocalHourlyWeather.getJSONArray("wfKo").getJSONObject(0).getString("value"));
                        item.setWfIconUrl(jLocalHourlyWeather.getJSONArray("wfIcon").getJSONObject(0).getString("value"));

                        item.setWfImageResourceId(WeatherUtility.makeWWOnlineWeatherIcon(getContext(), jLocalHourlyWeather.getString("wfCode"), jLocalHourlyWeather.getString("time")));

                        item.setPrecip(jLocalHourlyWeather.getString("precip"));
                        item.setPrecipVal(AppUtility.toFloat(item.getPrecip(), -999));
                        // These getInt calls throw on a missing or non-numeric value, which
                        // abandons the whole list.
                        item.setCofRain(jLocalHourlyWeather.getInt("cofrain"));
                        item.setCofSnow(jLocalHourlyWeather.getInt("cofsnow"));
                        item.setHic(jLocalHourlyWeather.getInt("HIC"));
                        item.setWcc(jLocalHourlyWeather.getInt("WCC"));
                        item.setFlc(jLocalHourlyWeather.getInt("FLC"));

                        // marine entries are in time order, so the search resumes at the last match
                        JSONObject jMarineHourlyWeather = null;
                        // Matches on the exact time string. An hour with no match leaves
                        // marineIndex0 unchanged, so the next hour still starts its search from
                        // the last match.
                        for (int k = marineIndex0; k < jMarineHourlyWeathers.length(); k++) {
                            if (item.getTime().equals(jMarineHourlyWeathers.getJSONObject(k).getString("time"))) {
                                jMarineHourlyWeather = jMarineHourlyWeathers.getJSONObject(k);
                                marineIndex0 = k;
                                break;
                            }
                        }
                        if (jMarineHourlyWeather != null) {
                            item.setWaveDir(jMarineHourlyWeather.isNull("swellDir") ? "" : jMarineHourlyWeather.getString("swellDir"));
                            item.setWaveDir16p(jMarineHourlyWeather.isNull("swellDir16P") ? "" : jMarineHourlyWeather.getString("swellDir16P"));
                            // Always the north-pointing arrow; getView rotates it by the swell
                            // direction.
                            item.setWaveDirImageResouceId(R.drawable.forecasticon_north);

                            item.setWaveHeight(jMarineHourlyWeather.isNull("sigHeight") ? "" : jMarineHourlyWeather.getString("sigHeight"));
                            // A blank height gives -999, which getView treats as missing wave
                            // data.
                            item.setWaveHeightVal(AppUtility.toFloat(item.getWaveHeight(), -999));
                            if (!item.getWaveHeight().equals("")) {
                                item.setWaveHeight(item.getWaveHeight() + "m");
                            }
                            item.setWavePeriod(jMarineHourlyWeather.isNull("swellPeriod") ? "" : jMarineHourlyWeather.getString("swellPeriod"));
                            if (!item.getWavePeriod().equals("")) {
                                item.setWavePeriod(item.getWavePeriod() + "s");
                            }
                        } else {
                            // Without a matching marine entry the wave fields are blanked. The
                            // -900 height keeps the value negative so getView shows the empty-data
                            // view.
                            item.setWaveDir("");
                            item.setWaveDir16p("");
                            item.setWaveDirImageResouceId(0);

                            item.setWaveHeight("");
                            item.setWaveHeightVal(-900.0f);
                            item.setWavePeriod("");
                        }

                        tmpItems.add(item);
                    }
                }

                AppUtility.debug(TAG, "items.size : " + tmpItems.size());
                // clear only empties ArrayAdapter's own list. The rows shown come from setItems,
                // and the single notify then redraws the list.
                adapter.clear();
                adapter.setItems(tmpItems);
                adapter.notifyDataSetChanged();
                forecastLoaded = true;
                // The view can be null when this runs from onCreateView, so the message text is
                // only touched once the view exists.
                if (getView() != null) {
                    getView().findViewById(R.id.message_text).setVisibility(View.GONE);
                }
            } else {
                if (getView() != null && getView().findViewById(R.id.message_text) != null) {
                    getView().findViewById(R.id.message_text).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);
        }
        // Runs after success, a failed check, or a caught exception, so the spinner never stays up
        // once data has been handled.
        if (getView() != null && getView().findViewById(R.id.progressBar) != null) {
            getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A higher first visible position means the list moved toward later rows, so the button
        // area hides; a lower one shows it again. Equal positions keep the last direction, so
        // small moves within one row do not toggle it. For example, positions 3 then 5 hide the
        // area, and then 4 shows it.
        if (lastFirstVisibleItem < firstVisibleItem) {
            isScrollingUp = false;
        }
        if (lastFirstVisibleItem > firstVisibleItem) {
            isScrollingUp = true;
        }
        if (!isScrollingUp) {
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
}
