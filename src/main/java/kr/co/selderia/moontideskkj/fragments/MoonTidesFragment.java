/*
 * Shows one day of tide, moon, sun and weather data held by the host MainActivity: a solar and
 * lunar date, a moon-age image, a spring/neap strength bar, a vertical 0 to 24 hour timeline with
 * boxes for each event, and an hourly weather list. onViewCreated sets up the compass sensors and
 * a preference listener, then calls startTimeline, which clears boxes left by an earlier draw and
 * calls drawTimeline. drawTimeline ends with refreshWForecastToday, which turns the host's weather
 * JSON into rows through buildForecastItems. A local broadcast from the tide service calls
 * startTimeline again once tide data arrives, and a one-second Timer moves and blinks the
 * current-time label through updateNowTime. The host context must implement
 * MoonTidesFragmentListener, and onDestroyView resets the timer and timeline state so the next
 * view is drawn from scratch.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.ibm.icu.util.ChineseCalendar;

import ephemeris.CivilDate;
import ephemeris.Latitude;
import ephemeris.Longitude;
import ephemeris.Observer;
import ephemeris.RiseSetCalculator;
import ephemeris.RiseSetResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.selderia.moontideskkj.CompassActivity;
import kr.co.selderia.moontideskkj.MainActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.TideWeeklyCalendarActivity;
import kr.co.selderia.moontideskkj.data.SunRiset;
import kr.co.selderia.moontideskkj.data.TideData;
import kr.co.selderia.moontideskkj.data.TideForecast;
import kr.co.selderia.moontideskkj.data.WForecastItem;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import kr.co.selderia.moontideskkj.util.WeatherUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own SensorEventListener, so accelerometer and magnetic readings turn the compass
 * image. Registration follows the compass-visibility preference in onViewCreated, in the
 * preference listener and in onResume, and onPause removes it.
 */
public class MoonTidesFragment extends Fragment implements SensorEventListener {
    /**
     * Angle in degrees that the compass image was last turned to. Each new RotateAnimation starts
     * from this value, so the image turns on from where the previous animation ended instead of
     * jumping back to zero.
     */
    private float compassRotation = 0f;
    private SensorManager sensorManager;

    private ImageView compassView;
    private boolean compassEnabled = false;
    /**
     * Static, so the calibration toast appears at most once for all instances of this fragment
     * while the process lives, even across new views and new fragments.
     */
    static boolean calibrationToastShown = false;

    private ScrollView scrollView;

    /**
     * Host activity, cast in onViewCreated. Its dataLoaded, tideData, currentDate, wForecastData
     * and contentsAlpha fields feed every drawing method here.
     */
    MainActivity mainActivity;

    /**
     * drawTimeline sets this to the tide data's date. The moon section moves it back one day and
     * then forward one day, so after drawTimeline it again holds the shown day. updateNowTime
     * compares its day of month with the clock.
     */
    Calendar displayedDate = null;

    /**
     * The attached context, cast in onAttach and cleared in onDetach. The broadcast receiver
     * checks it for null because a broadcast can arrive after detach.
     */
    private MoonTidesFragmentListener listener;

    /**
     * Kept in a field so onDestroy can unregister the same object that onViewCreated registered.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Top offset of the hour trunk, in pixels from a dimension resource. Half of it is added to
     * the topMargin of hour labels, the now label and the moon and sun boxes. A third of it is
     * added for tide boxes.
     */
    float timelineTrunkTop = 0f;
    /**
     * Trunk offset plus the height of one hour label. It is used only to work out hourSpacing.
     */
    float timelineContentTop = 0f;
    private boolean timelineStarted = false;
    private View timelineView = null;
    /**
     * Child counts the trunk layout and the timeline wrapper had from inflation, recorded on the
     * first draw for a view. On a redraw of the same view, startTimeline removes every child from
     * these indexes onward.
     */
    private int timelineTrunkBase = 0;
    private int timelineWrapperBase = 0;
    /**
     * Pixel distance between neighbouring hour labels 0, 6, 12, 18 and 24. Four spacings span a
     * whole day, so a time at fraction f of the day sits hourSpacing * 4 * f below the top offset.
     */
    float hourSpacing = 0f;
    /**
     * Counter that clockTask advances once a second. After reaching 1000 it is reset to 0 and then
     * incremented, so after the first pass it cycles through 1 to 1000. Its parity sets the
     * now-label colour, and every tenth value moves the label.
     */
    long tickCount = 0;
    /**
     * clockTask is never scheduled itself; a wrapper task made in startTimeline calls run each
     * second on the Timer thread. View work is posted to the UI thread. The Runnable reads
     * tickCount when the UI thread runs it, not when it is posted. The counter advances even while
     * no activity is attached.
     */
    TimerTask clockTask = new TimerTask() {
        @Override
        public void run() {
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateNowTime(tickCount);
                    }
                });
            }
            if(tickCount >= 1000) {
                tickCount = 0;
            }
            tickCount++;
        }
    };
    /**
     * Created at most once per view, only when a now label exists. onDestroyView cancels it and
     * sets it back to null so the next view can start its own timer.
     */
    Timer clockTimer = null;

    @Override
    public void onAttach(Context context) {
        AppUtility.debug("MoonTidesFragment", "onAttach");
        super.onAttach(context);
        // The cast throws ClassCastException if the host context does not implement
        // MoonTidesFragmentListener. The host is told of this fragment right after the cast.
        listener = (MoonTidesFragmentListener)context;
        listener.onFragmentAttached(this);
    }

    @Override
    public void onDetach() {
        AppUtility.debug("MoonTidesFragment", "onDetach");
        super.onDetach();

        // The host is told of the detach before the reference is cleared, because the call needs
        // the listener.
        listener.onFragmentDetached(this);
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view to its
        // container.
        View view = inflater.inflate(R.layout.main, null);
        // Kept for canScrollup and for refreshWForecastToday, which makes the scroll view visible
        // once the weather rows are built.
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a MainActivity; every method below reads its fields through this
        // reference.
        mainActivity = (MainActivity)getActivity();

        // 주간 일정
        Button btnWeekly = (Button)view.findViewById(R.id.buttonWeekly);
        // Opens the weekly tide calendar with list_type 2 as its only extra.
        btnWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), TideWeeklyCalendarActivity.class);
                    intent.putExtra("list_type", 2);
                    startActivity(intent);
            }
        });

        // 나침반
        compassView = view.findViewById(R.id.compassView);
        compassView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CompassActivity.class);
                startActivity(intent);
            }
        });

        // The sensor manager is fetched once per view and used by the preference listener,
        // onResume and onPause.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        final String compassKey = getResources().getString(R.string.preference_key_compass_visibility);
        // Writes true on first run, so the stored value and the default used below agree that the
        // compass is shown until the user turns it off.
        if(!PrefUtility.contains(compassKey)) {
            PrefUtility.put(compassKey, Boolean.TRUE);
        }

        // 마지막 설정 불러오기
        compassEnabled = PrefUtility.getBoolean(compassKey, true);
        // Applies the stored choice. A hidden compass keeps its layout space because it uses
        // INVISIBLE rather than GONE, so nothing around it moves when it is toggled.
        if(!compassEnabled) {
            sensorManager.unregisterListener(this);
            compassView.setVisibility(View.INVISIBLE);
        } else {
            compassView.setVisibility(View.VISIBLE);
            // Both sensors are registered because SensorManager.getRotationMatrix in
            // onSensorChanged needs a gravity reading and a geomagnetic reading together.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            // for the system's orientation sensor registered listeners
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

        // 조석 info
        boolean dataLoaded = mainActivity.dataLoaded;
        // The timeline is drawn with data if either the host has loaded its data or the listener
        // reports a loaded forecast. Otherwise it is drawn with its content hidden, and the
        // broadcast receiver redraws it when tide data arrives.
        boolean tideForecastLoaded = listener.isTideForecastLoaded();
        AppUtility.debug("MoonTidesFragment", "--------------------- MoonTidesFragment-parent.dataLoaded : " + dataLoaded + ", tideForecastLoaded : " + tideForecastLoaded);

        // Must run after mainActivity is set, because startTimeline passes mainActivity.tideData
        // to drawTimeline.
        startTimeline(view, dataLoaded || tideForecastLoaded);

        // 조석 통신 결과 수신용
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tideDataReceiver, new IntentFilter("BROADCAST_TIDE_DATA_RECEIVED"));

        // Rebuilt on every onViewCreated. It reacts only to the compass-visibility key and
        // reapplies the same show-or-hide steps used above.
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // The listener stays registered until onDestroy, so it can fire while the fragment
                // is not added or has no activity. Those calls are ignored.
                if(!isAdded()) return;
                if(getActivity() == null) return;

                if(key.equals(getResources().getString(R.string.preference_key_compass_visibility))) {
                    try {
                        compassEnabled = PrefUtility.getBoolean(compassKey, true);
                        if (!compassEnabled) {
                            sensorManager.unregisterListener(MoonTidesFragment.this);
                            // clearAnimation drops the fillAfter rotation left by onSensorChanged,
                            // so the image is drawn unrotated until the next sensor event starts a
                            // new animation. compassRotation still holds the old angle.
                            compassView.clearAnimation();
                            compassView.setVisibility(View.INVISIBLE);
                        } else {
                            compassView.clearAnimation();
                            compassView.setVisibility(View.VISIBLE);
                            sensorManager.registerListener(MoonTidesFragment.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                    SensorManager.SENSOR_DELAY_NORMAL);
                            // for the system's orientation sensor registered listeners
                            sensorManager.registerListener(MoonTidesFragment.this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                                    SensorManager.SENSOR_DELAY_NORMAL);
                        }
                    } catch (Exception e) {
                        // Any failure while toggling is logged and the preference change is
                        // otherwise ignored.
                        Log.e("ERROR", e.getMessage(), e);
                    }
                }
            }
        };

        // Registered on the shared preferences returned by PrefUtility. onDestroy removes this
        // same object through the preferenceListener field.
        PrefUtility.getPreference().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Builds one item per entry of local_hourly, taken only from day entries whose date equals the
     * host's currentDate formatted as yyyy-MM-dd. The result is empty when the host has no
     * forecast, when weather or success is missing, or when success is false. A JSON error
     * anywhere stops the build, but items added before the error are still returned.
     */
    private List<WForecastItem> buildForecastItems()
    {
        final String TAG = "MoonTidesFragment";

        AppUtility.debug(TAG, "setupList");

        String todayStr = AppUtility.formatDate(mainActivity.currentDate, "yyyy-MM-dd");
        String nowHourStr = AppUtility.formatDate(mainActivity.currentDate, "HH'00'");

        List<WForecastItem> items = new ArrayList<>();

        WForecastItem item;
        JSONObject weather;

        JSONObject mWForecast = mainActivity.wForecastData;
        if(mWForecast != null) {
            try {
                // isNull is true both for a missing key and for a JSON null, so either one skips
                // the whole forecast.
                if(!mWForecast.isNull("weather") && !mWForecast.isNull("success") && mWForecast.getBoolean("success")) {
                    AppUtility.debug(TAG, "mWForecast name : " + mWForecast.getString("name"));

                    JSONArray jArrWeather = mWForecast.getJSONArray("weather");

                    for (int i = 0; i < jArrWeather.length(); i++) {
                        weather = jArrWeather.getJSONObject(i);

                        // Only the day matching today is read; other days in the weather array are
                        // skipped.
                        if (todayStr.equals(weather.getString("date"))) {
                            JSONArray jArrLocalHourly = weather.getJSONArray("local_hourly");
                            JSONArray jArrMarineHourly = weather.getJSONArray("marine_hourly");

                            // Start index for the marine search. Each match stores its index here,
                            // so the next local hour searches from that entry instead of from 0.
                            // This relies on both hourly arrays listing times in the same
                            // ascending order; otherwise a later local hour would miss an earlier
                            // marine entry.
                            int m = 0;

                            for (int j = 0; j < jArrLocalHourly.length(); j++) {
                                JSONObject localHourly = jArrLocalHourly.getJSONObject(j);
                                JSONObject marineHourly = null;

                                item = new WForecastItem();
                                item.setGroupHeader(false);
                                item.setDate(weather.getString("date"));

                                // The day's lowest and highest temperatures are copied into every
                                // hourly item. Each numeric copy is parsed from the raw text, with
                                // -999 passed to AppUtility.toFloat as its fallback.
                                item.setTmn(weather.getString("tmn"));
                                item.setTmnVal(AppUtility.toFloat(item.getTmn(), -999.0F));
                                item.setTmx(weather.getString("tmx"));
                                item.setTmxVal(AppUtility.toFloat(item.getTmx(), -999.0F));


                                // tm is read from the forecast root object, not from the day
                                // entry, so every item carries the same value.
                                item.setTm(mWForecast.getString("tm"));

                                item.setTime(localHourly.getString("time"));

                                // The numeric value is parsed before the degree suffix is added,
                                // because the suffix would stop the text from parsing. For
                                // example, "12.5" gives tempVal 12.5 and the text becomes "12.5"
                                // plus the degree string. An empty temperature gets no suffix.
                                item.setTemp(localHourly.getString("temp"));
                                item.setTempVal(AppUtility.toFloat(item.getTemp(), -999.0F));
                                if(!item.getTemp().equals(""))
                                    item.setTemp(item.getTemp() + getResources().getString(R.string.degree));
                                // Same order as for temperature: "3.2" becomes wsVal 3.2 and the
                                // text "3.2m/s".
                                item.setWs(localHourly.getString("wsMps"));
                                item.setWsVal(AppUtility.toFloat(item.getWs(), -999.0F));
                                if(!item.getWs().equals(""))
                                    item.setWs(item.getWs() + "m/s");

                                // When wsGustMps is null the value is read from wcGustMps instead.
                                // getString on a key that is absent throws, which ends the whole
                                // build.
                                item.setWsGust(localHourly.isNull("wsGustMps") ? localHourly.getString("wcGustMps") : localHourly.getString("wsGustMps"));
                                item.setWsGustVal(AppUtility.toFloat(item.getWsGust(), -999.0F));
                                if(!item.getWsGust().equals(""))
                                    item.setWsGust(getResources().getString(R.string.maximum) + " " + item.getWsGust() + "m/s");

                                // A null humidity becomes an empty string, so it gets no percent
                                // suffix, and its number falls to the toFloat fallback.
                                item.setHumidity(localHourly.isNull("hm") ? "" : localHourly.getString("hm"));
                                item.setHumidityVal(AppUtility.toFloat(item.getHumidity(), -999.0F));
                                if(!item.getHumidity().equals(""))
                                    item.setHumidity(item.getHumidity() + "%");

                                item.setWd(localHourly.getString("wdD"));
                                item.setWd16p(localHourly.getString("wd16P"));
                                // The wind icon is chosen from the raw speed text, not from the
                                // suffixed display text.
                                item.setWdImageResourceId(WeatherUtility.makeWWOnlineWindIcon(getContext(), localHourly.getString("wsMps")));
                                item.setWfCode(localHourly.getString("wfCode"));
                                // Only the first element of the wfKo and wfIcon arrays is used.
                                item.setWf(localHourly.getJSONArray("wfKo").getJSONObject(0).getString("value"));
                                item.setWfIconUrl(localHourly.getJSONArray("wfIcon").getJSONObject(0).getString("value"));
                                // The weather icon takes both the code and the hour text, so the
                                // same code can map to different icons at different times of day.
                                item.setWfImageResourceId(WeatherUtility.makeWWOnlineWeatherIcon(getContext(), localHourly.getString("wfCode"), localHourly.getString("time")));
                                item.setPrecip(localHourly.getString("precip"));
                                item.setPrecipVal(AppUtility.toFloat(item.getPrecip(), -999.0F));
                                // getInt throws if these keys are missing or not numeric, which
                                // ends the build for the remaining hours.
                                item.setCofRain(localHourly.getInt("cofrain"));
                                item.setCofSnow(localHourly.getInt("cofsnow"));
                                item.setHic(localHourly.getInt("HIC"));
                                item.setWcc(localHourly.getInt("WCC"));
                                item.setFlc(localHourly.getInt("FLC"));

                                for(int k = m; k < jArrMarineHourly.length(); k++) {
                                    JSONObject tmo = jArrMarineHourly.getJSONObject(k);

                                    // Local and marine hours match only when their time strings
                                    // are exactly equal.
                                    if (item.getTime().equals(tmo.getString("time"))) {
                                        marineHourly = tmo;
                                        m = k;
                                        break;
                                    }
                                }

                                if(marineHourly != null) {
                                    item.setWaveDir(marineHourly.isNull("swellDir") ? "" : marineHourly.getString("swellDir"));
                                    item.setWaveDir16p(marineHourly.isNull("swellDir16P") ? "" : marineHourly.getString("swellDir16P"));
                                    // The wave direction icon is one fixed drawable whatever the
                                    // swell direction is.
                                    item.setWaveDirImageResouceId(R.drawable.wd_500);
                                    item.setWaveHeight(marineHourly.isNull("sigHeight") ? "" : marineHourly.getString("sigHeight"));
                                    item.setWaveHeightVal(AppUtility.toFloat(item.getWaveHeight(), -999.0F));

                                    // The numeric wave height was already parsed above, so adding
                                    // the "m" suffix here does not affect waveHeightVal.
                                    if(!item.getWaveHeight().equals(""))
                                        item.setWaveHeight(item.getWaveHeight() + "m");

                                    item.setWavePeriod(marineHourly.isNull("swellPeriod") ? "" : marineHourly.getString("swellPeriod"));

                                    if(!item.getWavePeriod().equals(""))
                                        item.setWavePeriod(item.getWavePeriod() + "s");
                                } else {
                                    // No marine hour matched: the wave texts are empty, the icon
                                    // id is 0, and the height value is -900 rather than the -999
                                    // fallback used on the parse path.
                                    item.setWaveDir("");
                                    item.setWaveDir16p("");
                                    item.setWaveDirImageResouceId(0);
                                    item.setWaveHeight("");
                                    item.setWaveHeightVal(-900.0F);
                                    item.setWavePeriod("");
                                }

                                items.add(item);
                            }
                        }
                    }

                    AppUtility.debug(TAG, "items.size : " + items.size());
                }
            } catch (Exception e) {
                // Errors are only logged at debug level, and whatever items were already built are
                // returned.
                AppUtility.debug(TAG, e.getMessage(), e);
            }
        }

        return items;
    }

    /**
     * Returns true only when the scroll view exists and can still scroll toward its top (direction
     * -1). Before onCreateView it returns false.
     */
    public boolean canScrollup()
    {
        if(scrollView != null) {

            AppUtility.debug("MoonTidesFragment", "mScrollView.canScrollVertically(-1)" + scrollView.canScrollVertically(-1));

            return scrollView.canScrollVertically(-1);
        }

        return false;
    }

    /**
     * Entry point for drawing the timeline, called from onViewCreated and from tideDataReceiver. A
     * null view, as getView returns after onDestroyView, is ignored.
     */
    private void startTimeline(final View view, boolean dataLoaded)
    {
        if(view == null) return;
        // A TimerTask can be scheduled only once, and a second schedule throws
        // IllegalStateException, so each Timer gets its own task that runs clockTask. This flag
        // keeps the timeline from being drawn again on the same view once drawn with data.
        if(timelineStarted) return;

        // The flag becomes true only for a draw with data. A draw without data leaves it false, so
        // a later broadcast can still redraw. For example, onViewCreated without data sets false,
        // the receiver then draws with data and sets true, and any later broadcasts return early.
        timelineStarted = dataLoaded;

        RelativeLayout timelineTrunkLayout = view.findViewById(R.id.timeline_trunk);
        RelativeLayout timelineWrapper = view.findViewById(R.id.timeline);
        // Example: a trunk layout inflated with 1 child records base 1. The first draw adds five
        // hour labels, giving 6 children, and a redraw removes 5 children starting at index 1.
        if(timelineView == view) {
            // Removes the boxes of the earlier draw, keeping the layout's own children.
            timelineTrunkLayout.removeViews(timelineTrunkBase, timelineTrunkLayout.getChildCount() - timelineTrunkBase);
            timelineWrapper.removeViews(timelineWrapperBase, timelineWrapper.getChildCount() - timelineWrapperBase);
        } else {
            // First draw on this view: the child counts are recorded before drawTimeline adds
            // anything.
            timelineView = view;
            timelineTrunkBase = timelineTrunkLayout.getChildCount();
            timelineWrapperBase = timelineWrapper.getChildCount();
        }

        // The host's tideData and its current date are read even when dataLoaded is false, so both
        // must already be set before this call.
        drawTimeline(view, mainActivity.tideData, dataLoaded);

        // drawTimeline adds a view with id nowTimeTextView only when the shown date is today, so
        // no timer runs for other dates. The timer first fires after 1000 ms and then every 1000
        // ms.
        if(clockTimer == null && view.findViewById(R.id.nowTimeTextView) != null) {
            clockTimer = new Timer();
            clockTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    clockTask.run();
                }
            }, 1000, 1000);
        }
    }

    /**
     * Fills one view from tideData. The steps run in this order: content visibility, date and
     * lunar labels, moon image, strength bar (deferred until layout), hour labels, now label, up
     * to four tide boxes, moon rise and set boxes, sun rise and set boxes shifted away from the
     * moon boxes, and button backgrounds and click handlers. It ends by rebuilding the weather
     * list. Boxes are only added here; removing earlier ones is done by startTimeline.
     */
    private void drawTimeline(final View view, final TideData tideData, boolean dataLoaded)
    {
        final String TAG = "MoonTidesFragment";

        ViewGroup contentWrapper = view.findViewById(R.id.leftContentWrapper);
        // INVISIBLE keeps the left content's space, so the layout does not shift when the data
        // arrives and the redraw shows it.
        if(dataLoaded)
            contentWrapper.setVisibility(View.VISIBLE);
        else
            contentWrapper.setVisibility(View.INVISIBLE);

        // contentsAlpha is truncated to int and used with Drawable.setAlpha, whose range is 0 to
        // 255.
        int alpha = (int) mainActivity.contentsAlpha;

        Drawable bgDrawable = ContextCompat.getDrawable(getContext(), R.drawable.default_box_bg);
        bgDrawable.setAlpha(alpha);

        TextView txtDate = (TextView) view.findViewById(R.id.dateTextView);
        TextView txtLuna = (TextView) view.findViewById(R.id.lunaTextView);

        txtDate.setText(AppUtility.formatDate(tideData.getCurrentDate(), "yyyy년 M월 d일(E)"));

        String lunaStr = "";
        // When tideData carries no lunar date, one is built with the ICU ChineseCalendar in the
        // same year-month-day text form.
        if(tideData.getLuna() == null) {
            // 음력이 없을 때 계산
            final ChineseCalendar todayChineseCalendar = new ChineseCalendar();
            todayChineseCalendar.setTimeInMillis(tideData.getCurrentDate().getTime());

            // EXTENDED_YEAR minus a fixed offset gives the year part. Only the month and day parts
            // are read below, so the year does not reach the screen.
            int calYear = (todayChineseCalendar.get(ChineseCalendar.EXTENDED_YEAR) - 2637);
            // ChineseCalendar.MONTH is zero-based, so 1 is added to get the calendar month number.
            int calMonth = todayChineseCalendar.get(ChineseCalendar.MONTH) + 1;
            int calDate = todayChineseCalendar.get(ChineseCalendar.DAY_OF_MONTH);

            // Adding 100 and dropping the first character pads to two digits. For example, month 3
            // gives "103" and then "03", and day 15 gives "115" and then "15". This works for
            // values 1 to 99.
            lunaStr = calYear + "-" + Integer.toString(calMonth + 100).substring(1) + "-" + Integer.toString(calDate + 100).substring(1);

        } else {
            lunaStr = tideData.getLuna().getLuna();
        }

        // Text that does not split into exactly three parts is replaced with zeros. Month and day
        // then read as 0, which shows as month 0 day 0 and selects the moonage_00 image.
        String[] lunaArr = lunaStr.split("-");

        if(lunaArr.length != 3)
            lunaArr = new String[] { "0000", "00", "00" };

        // AppUtility.toInt is given 0 as the value to use when a part is not a number.
        int lunaMonth = AppUtility.toInt(lunaArr[1], 0);
        int lunaDate = AppUtility.toInt(lunaArr[2], 0);

        txtLuna.setText(String.format("음력 %d월 %d일", lunaMonth, lunaDate));

        RelativeLayout moonBox = view.findViewById(R.id.moonBox);
        moonBox.setBackgroundDrawable(bgDrawable);

        Calendar today = Calendar.getInstance();
        // displayedDate is set here, before the now-label check and the moon section both read it.
        displayedDate = Calendar.getInstance();
        displayedDate.setTime(tideData.getCurrentDate());

        // 조석 세기
        TextView txtTitle2 = (TextView) view.findViewById(R.id.moolTextView);
        txtTitle2.setText(R.string.current_strength);

        // 월령 이미지
        ImageView twImage = view.findViewById(R.id.moonImageView);
        // The moon image resource name comes from the padded lunar day: day 7 gives moonage_07.
        // getIdentifier returns 0 when no drawable has that name.
        String moonRes = "moonage_" + Integer.toString(lunaDate + 100).substring(1);
        twImage.setImageResource(MoonTidesFragment.this.getResources().getIdentifier(
                moonRes, "drawable", getActivity().getPackageName()));

        /////////////////////////////////////////////////////////////////////////////////////////
        // 사리-조금 수위 바
        /////////////////////////////////////////////////////////////////////////////////////////
        final TextView tvCurrent = view.findViewById(R.id.tide_current);
        final FrameLayout tvCurrentWrapper = view.findViewById(R.id.tide_current_wrapper);
        final View tvCurrentBar = view.findViewById(R.id.tide_current_bar);
        // Without data the label and the bar are hidden, and no layout listener is added.
        if(!dataLoaded) {
            tvCurrent.setVisibility(View.INVISIBLE);
            tvCurrentWrapper.setVisibility(View.INVISIBLE);
            tvCurrentBar.setVisibility(View.INVISIBLE);
        } else {
            tvCurrent.setVisibility(View.VISIBLE);
            tvCurrentBar.setVisibility(View.VISIBLE);
            // The wrapper's width is only known after layout, so the bar is sized in a global
            // layout callback. The callback removes itself first so it runs once.
            tvCurrentWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    AppUtility.removeOnGlobalLayoutListener(tvCurrentWrapper.getViewTreeObserver(), this);

                    try {
                        // A null daily average, or one at or below -1, means there is no value to
                        // show, and the bar is hidden.
                        if (tideData.getTideForecast().getDailyAvgMaxTideHeight() == null || tideData.getTideForecast().getDailyAvgMaxTideHeight() <= -1) {
                            tvCurrentWrapper.setVisibility(View.INVISIBLE);
                        } else {

                            // 조차 백분율
                            int pct = ((tideData.getTideForecast().getDailyAvgMaxTideHeight() - tideData.getTideForecast().getMonthlyLowestMaxTideHeight()) * 100 / (tideData.getTideForecast().getMonthlyHighestMaxTideHeight() - tideData.getTideForecast().getMonthlyLowestMaxTideHeight()));

                            // pct is the day's average high tide as an integer percentage of the
                            // month's range between lowest and highest high tide. Example: daily
                            // 450, lowest 300, highest 500 gives 150 * 100 / 200 = 75. A month
                            // whose highest equals its lowest divides by zero, and the catch then
                            // hides the bar. Results outside 0 to 100 also hide it.
                            if (pct <= -1 || pct > 100) {
                                tvCurrentWrapper.setVisibility(View.INVISIBLE);
                                tvCurrent.setText(" ");
                            } else {
                                // 90%로 축소
                                pct = (int)((float)pct * 0.9f);

                                // 5 단위 값(10~100)으로 변환
                                pct = (9 + pct) / 5;
                                // Trace for pct 75: 0.9 * 75 = 67.5, truncated to 67; (9 + 67) / 5
                                // = 15; 15 * 5 = 75; plus 5 gives 80. pct 0 gives 10 and pct 100
                                // gives 100, so the result is a multiple of 5 from 10 to 100.
                                pct = pct * 5;
                                pct = pct + 5;

                                // Only 100 passes this test, and it comes from an input pct of 96
                                // or more. For example, 96 scales to 86, and (9 + 86) / 5 = 19
                                // gives 95 + 5 = 100.
                                if(pct > 95) {
                                    tvCurrent.setText(R.string.maximum);
                                } else {
                                    tvCurrent.setText(" ");
                                }

                                // Animates the bar from 0 to pct percent of the wrapper width. For
                                // example, a 400 px wrapper at pct 80 ends at 320 px after 200 ms.
                                ValueAnimator animator = ValueAnimator.ofInt(0, (int)((float)tvCurrentWrapper.getWidth() * pct / 100f));
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        // Each animation frame writes the new width into the bar's
                                        // layout params; setting them again makes the bar
                                        // re-layout.
                                        int val = (Integer) valueAnimator.getAnimatedValue();
                                        ViewGroup.LayoutParams layoutParams = tvCurrentBar.getLayoutParams();
                                        layoutParams.width = val;
                                        tvCurrentBar.setLayoutParams(layoutParams);
                                    }
                                });
                                animator.setDuration(200);
                                animator.start();
                                // The wrapper becomes visible only once the bar has a target width
                                // and the animation has started.
                                tvCurrentWrapper.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, including the divide by zero above, is logged as a warning
                        // and the bar is hidden.
                        AppUtility.warn(TAG, e.getMessage(), e);
                        tvCurrentWrapper.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }


        /////////////////////////////////////////////////////////////////////////////////////////
        // 타임라인
        /////////////////////////////////////////////////////////////////////////////////////////

        //timeline_trunk
        final RelativeLayout timelineWrapper = view.findViewById(R.id.timeline);
        // Screen height comes from the default display in pixels. The timeline height is that
        // height minus fixed dp amounts scaled by density and minus several dimension resources.
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float scale = metrics.density;

        // Fixed dp sizes are multiplied by density to get pixels. For example, at density 3 the 24
        // dp status bar is 72 px and each 52 dp item is 156 px.
        float timeLineHeight = display.getHeight() - (24f * scale); // 상태바
        timeLineHeight -= (52f * scale); // 헤더
        timeLineHeight -= getResources().getDimensionPixelSize(R.dimen.tab_height); // 탭
        timeLineHeight -= (52f * scale); // 헤더 bottom space
        timeLineHeight -= getResources().getDimension(R.dimen.content_padding); // 본문 padding-top
        timeLineHeight -= getResources().getDimension(R.dimen.content_padding) * 2; // weekly 버튼 높이 및 margin
        timeLineHeight -= getResources().getDimension(R.dimen.main_row_height); // 사리조금 바 및 텍스트 높이
        timeLineHeight -= getResources().getDimension(R.dimen.content_padding); // weekly 버튼 높이 및 margin
        timeLineHeight -= getResources().getDimension(R.dimen.timeline_bottom_padding); // timeline bottom space

        // 0~24시 라인
        RelativeLayout timelineTrunkLayout = (RelativeLayout)view.findViewById(R.id.timeline_trunk);
        ImageView timelineTrunkView = (ImageView)view.findViewById(R.id.timeline_image);

        // The trunk top offset is recorded in a field so updateNowTime can position the now label
        // with the same formula.
        timelineTrunkTop = getResources().getDimension(R.dimen.timeline_trunk_top_margin);
        timelineContentTop = timelineTrunkTop + getResources().getDimension(R.dimen.timeline_hour_height);
        // Example: a timeline height of 1200 px, a trunk top of 30 and an hour height of 40 give
        // contentTop 70 and hourSpacing (1200 - 100) / 4 = 275 px.
        hourSpacing = (timeLineHeight - (timelineTrunkTop + timelineContentTop)) / 4f;

        // 시간 추가
        for(int i = 0, hour = 0; hour <= 24; i++, hour += 6) {
            // Five labels are made for hours 0, 6, 12, 18 and 24, with i counting them. Label i
            // sits at trunkTop / 2 + i * hourSpacing; with 30 and 275, the 12 o'clock label (i =
            // 2) is at 15 + 550 = 565 px.
            TextView timelineHourView = new TextView(view.getContext());
            timelineHourView.setTextAppearance(view.getContext(), R.style.TimelineHourTextBox);
            timelineHourView.setGravity(Gravity.CENTER);
            timelineHourView.setText(Integer.toString(hour));
            timelineHourView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Hour labels go into the trunk layout, while every event box below goes into the
            // timeline wrapper.
            timelineTrunkLayout.addView(timelineHourView);

            RelativeLayout.LayoutParams timelineLayoutParams = (RelativeLayout.LayoutParams)timelineHourView.getLayoutParams();
            timelineLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            timelineLayoutParams.topMargin = (int)(timelineTrunkTop/2.0f + hourSpacing * (float)i);
            timelineHourView.setLayoutParams(timelineLayoutParams);
        }

        // now time
        if(AppUtility.formatDate(today.getTime(), "yyyyMMdd").equals(AppUtility.formatDate(displayedDate.getTime(), "yyyyMMdd"))) {
            // The now label is added only when today and the shown date have the same yyyyMMdd
            // text. Its id nowTimeTextView is what startTimeline and updateNowTime look up.
            String atTime = AppUtility.formatDate(new Date(), "HH:mm");

            TextView timelineNowTimeView = new TextView(view.getContext());
            timelineNowTimeView.setId(R.id.nowTimeTextView);
            timelineNowTimeView.setTextAppearance(view.getContext(), R.style.NowTimeTextBox);
            timelineNowTimeView.setBackgroundResource(R.drawable.now_background);
            timelineNowTimeView.setGravity(Gravity.CENTER);
            timelineNowTimeView.setText(atTime);
            timelineNowTimeView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            RelativeLayout.LayoutParams timelineLayoutParams = (RelativeLayout.LayoutParams)timelineNowTimeView.getLayoutParams();
            timelineLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // The label's position is the fraction of the day passed, using hours and minutes
            // only. Example: 15:30 is 55800 / 86400 = 0.646 of the day; with trunkTop 30 and
            // hourSpacing 275 that is 15 + 1100 * 0.646, or about 725 px.
            timelineLayoutParams.topMargin = (int)(timelineTrunkTop/2.0f + hourSpacing*4f * ((double)(today.get(Calendar.HOUR_OF_DAY) * 60 * 60 + today.get(Calendar.MINUTE) * 60) / (double)(24 * 60 * 60)));

            timelineNowTimeView.setLayoutParams(timelineLayoutParams);

            timelineWrapper.addView(timelineNowTimeView);
        }


        // 물때 나타내기
        if(dataLoaded) {
            // Up to four tide events are drawn. Each one is skipped when its time text is empty or
            // does not parse as HH:mm.
            TideForecast tf = tideData.getTideForecast();
            if(!"".equals(tf.getFirstTime())) {
                Calendar hourCal = Calendar.getInstance();

                // Only HOUR_OF_DAY and MINUTE of the parsed time are read, so the date the parse
                // produces does not matter.
                Date timeDt = AppUtility.parseDate(tf.getFirstTime(), "HH:mm");
                if (timeDt != null) {
                    hourCal.setTime(timeDt);

                    TextView tideView = new TextView(view.getContext());

                    // Only the exact text 고조 selects the high-tide style and background; any other
                    // text gets the low-tide style.
                    if("고조".equals(tf.getFirstTide())) {
                        tideView.setTextAppearance(view.getContext(), R.style.MaxTideTextBox);
                        tideView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tide_max_background));
                    } else {
                        tideView.setTextAppearance(view.getContext(), R.style.MinTideTextBox);
                        tideView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tide_min_background));
                    }

                    tideView.setGravity(Gravity.CENTER);
                    // Box text: the tide name through fixTideText, the time, the height in
                    // brackets on a second line, and the symbol.
                    tideView.setText(AppUtility.fixTideText(tf.getFirstTide()) + " " + tf.getFirstTime() + "\n(" + tf.getFirstHeight() + ") " + tf.getFirstSymbol());
                    tideView.setShadowLayer(1, 1, 1, ContextCompat.getColor(getContext(), R.color.text_shadow));
                    tideView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    RelativeLayout.LayoutParams timelineLayoutParams = (RelativeLayout.LayoutParams) tideView.getLayoutParams();
                    // Tide boxes sit to the left of the trunk, while moon and sun boxes sit to its
                    // right.
                    timelineLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.timeline_trunk);

                    timelineLayoutParams.rightMargin = (int)getResources().getDimension(R.dimen.timeline_tidebox_margin);
                    // Tide boxes are offset by a third of trunkTop instead of half. With trunkTop
                    // 30 that is 10 px instead of 15 px, which places them slightly higher than
                    // labels for the same time.
                    timelineLayoutParams.topMargin = (int)(timelineTrunkTop / 3.0f + hourSpacing*4f * ((double)(hourCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + hourCal.get(Calendar.MINUTE) * 60) / (double)(24 * 60 * 60)));

                    tideView.setLayoutParams(timelineLayoutParams);
                    timelineWrapper.addView(tideView);
                }
            }

            // The second event follows the same steps as the first: skipped on empty or unparsed
            // time, styled by 고조, and placed by time of day.
            if(!"".equals(tf.getSecondTime())) {
                Calendar hourCal = Calendar.getInstance();

                Date timeDt = AppUtility.parseDate(tf.getSecondTime(), "HH:mm");
                if (timeDt != null) {
                    hourCal.setTime(timeDt);

                    TextView tideView = new TextView(view.getContext());
                    if("고조".equals(tf.getSecondTide())) {
                        tideView.setTextAppearance(view.getContext(), R.style.MaxTideTextBox);
                        tideView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tide_max_background));
                    } else {
                        tideView.setTextAppearance(view.getContext(), R.style.MinTideTextBox);
                        tideView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tide_min_background));
                    }

                    tideView.setGravity(Gravity.CENTER);
                    tideView.setText(AppUtility.fixTideText(tf.getSecondTide()) + " " + tf.getSecondTime() + "\n(" + tf.getSecondHeight() + ") " + tf.getSecondSymbol());
                    tideView.setShadowLayer(1, 1, 1, ContextCompat.getColor(getContext(), R.color.text_shadow));
                    tideView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    RelativeLayout.LayoutParams timelineLayoutParams = (RelativeLayout.LayoutParams) tideView.getLayoutParams();
                    timelineLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.timeline_trunk);

                    timelineLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.timeline_tidebox_margin);
                    timelineLayoutParams.topMargin = (int)(timelineTrunkTop / 3.0f + hourSpacing*4f * ((double)(hourCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + hourCal.get(Calendar.MINUTE) * 60) / (double)(24 * 60 * 60)));
                    tideView.setLayoutParams(timelineLayoutParams);
                    timelineWrapper.addView(tideView);
                }
            }

            // The third event is built the same way; its shadow colour is read through
            // getResources rather than ContextCompat.
            if(!"".equals(tf.getThirdTime())) {
                Calendar hourCal = Calendar.getInstance();

                Date timeDt = AppUtility.parseDate(tf.getThirdTime(), "HH:mm");
                if (timeDt != null) {
                    hourCal.setTime(timeDt);

                    TextView tideView = new TextView(view.getContext());
                    if("고조".equals(tf.getThirdTide())) {
                        tideView.setTextAppearance(view.getContext(), R.style.MaxTideTextBox);
                        tideView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tide_max_background));
                    } else {
                        tideView.setTextAppearance(view.getContext(), R.style.MinTideTextBox);
                        tideView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tide_min_background));
                    }

                    tideView.setGravity(Gravity.CENTER);
                    tideView.setText(AppUtility.fixTideText(tf.getThirdTide()) + " " + tf.getThirdTime() + "\n(" + tf.getThirdHeight() + ") " + tf.getThirdSymbol());
                    tideView.setShadowLayer(1, 1, 1, getResources().getColor(R.color.text_shadow));
                    tideView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    RelativeLayout.LayoutParams timelineLayoutParams = (RelativeLayout.LayoutParams) tideView.getLayoutParams();
                    timelineLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.timeline_trunk);

                    timelineLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.timeline_tidebox_margin);
                    timelineLayoutParams.topMargin = (int)(timelineTrunkTop / 3.0f + hourSpacing*4f * ((double)(hourCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + hourCal.get(Calendar.MINUTE) * 60) / (double)(24 * 60 * 60)));
                    tideView.setLayoutParams(timelineLayoutParams);
                    timelineWrapper.addView(tideView);
                }
            }

            // The fourth event is the last slot; a day with fewer events leaves its time text
            // empty and no box is drawn.
            if(!"".equals(tf.getFourthTime())) {
                Calendar hourCal = Calendar.getInstance();

                Date timeDt = AppUtility.parseDate(tf.getFourthTime(), "HH:mm");
                if (timeDt != null) {
                    hourCal.setTime(timeDt);

                    TextView tideView = new TextView(view.getContext());
                    if("고조".equals(tf.getFourthTide())) {
                        tideView.setTextAppearance(view.getContext(), R.style.MaxTideTextBox);
                        tideView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tide_max_background));
                    } else {
                        tideView.setTextAppearance(view.getContext(), R.style.MinTideTextBox);
                        tideView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tide_min_background));
                    }

                    tideView.setGravity(Gravity.CENTER);
                    tideView.setText(AppUtility.fixTideText(tf.getFourthTide()) + " " + tf.getFourthTime() + "\n(" + tf.getFourthHeight() + ") " + tf.getFourthSymbol());
                    tideView.setShadowLayer(1, 1, 1, ContextCompat.getColor(getContext(), R.color.text_shadow));
                    tideView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    RelativeLayout.LayoutParams timelineLayoutParams = (RelativeLayout.LayoutParams) tideView.getLayoutParams();
                    timelineLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.timeline_trunk);

                    timelineLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.timeline_tidebox_margin);
                    timelineLayoutParams.topMargin = (int)(timelineTrunkTop / 3.0f + hourSpacing*4f * ((double)(hourCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + hourCal.get(Calendar.MINUTE) * 60) / (double)(24 * 60 * 60)));
                    tideView.setLayoutParams(timelineLayoutParams);
                    timelineWrapper.addView(tideView);
                }
            }
        }

        // These margins stay 0 when no moon box is drawn. The sun-box overlap checks below compare
        // against them, so a sun box within 24 dp of the top is also moved.
        int moonRiseTopMargin = 0;
        int moonSetTopMargin = 0;

        // 달뜸, 달짐
        if(tideData.getTideLocation() != null) {
            // Latitude and longitude pass through floatValue before widening to double, so they
            // carry float precision.
            double lat = tideData.getTideLocation().getLatitude().floatValue();
            double lon = tideData.getTideLocation().getLongitude().floatValue();

            final Observer findingPlace = new Observer (new Latitude(lat), new Longitude(lon));

            // Rise and set times are computed for the day before and for the shown day. Each time
            // is shifted by nine hours and kept only if it then falls on the shown date; the
            // previous day's result is preferred, and the shown day's result is used when the
            // previous day's misses.
            displayedDate.add(Calendar.DATE, -1);

            // CivilDate takes day, month, year in that order, with the month 1-based, hence the +
            // 1 on Calendar.MONTH.
            final CivilDate yesterdayCivilDate = new CivilDate(displayedDate.get(Calendar.DATE), displayedDate.get(Calendar.MONTH) + 1, displayedDate.get(Calendar.YEAR));

            RiseSetResult moonRr = RiseSetCalculator.getTimes(1, yesterdayCivilDate.jd(), findingPlace);
            AppUtility.debug(TAG, "moon rise : " + AppUtility.getAstroTimeToString(moonRr.rise) + ", moon set: " + AppUtility.getAstroTimeToString(moonRr.set));

            // The date text is the previous day at this point; the astro time text is appended to
            // form a yyyy-MM-dd HH:mm:ss string before parsing.
            Date moonRiseDt = AppUtility.parseDate(AppUtility.formatDate(displayedDate.getTime(), "yyyy-MM-dd") + " " + AppUtility.getAstroTimeToString(moonRr.rise), "yyyy-MM-dd HH:mm:ss");
            if(moonRiseDt != null) {
                moonRiseDt.setTime(moonRiseDt.getTime() + 32400000L); // 9 hours
            }

            Date moonSetDt = AppUtility.parseDate(AppUtility.formatDate(displayedDate.getTime(), "yyyy-MM-dd") + " " + AppUtility.getAstroTimeToString(moonRr.set), "yyyy-MM-dd HH:mm:ss");
            if(moonSetDt != null) {
                moonSetDt.setTime(moonSetDt.getTime() + 32400000L); // 9 hours
            }


            // 내일날 시간 구함
            displayedDate.add(Calendar.DATE, 1);

            // displayedDate is back on the shown day here, and the checks below compare against
            // this date.
            final CivilDate todayCivilDate = new CivilDate(displayedDate.get(Calendar.DATE), displayedDate.get(Calendar.MONTH) + 1, displayedDate.get(Calendar.YEAR));

            RiseSetResult moonRr2 = RiseSetCalculator.getTimes(1, todayCivilDate.jd(), findingPlace);
            AppUtility.debug(TAG, "moon rise : " + AppUtility.getAstroTimeToString(moonRr2.rise) + ", moon set: " + AppUtility.getAstroTimeToString(moonRr2.set));

            Date moonRiseDt2 = AppUtility.parseDate(AppUtility.formatDate(displayedDate.getTime(), "yyyy-MM-dd") + " " + AppUtility.getAstroTimeToString(moonRr2.rise), "yyyy-MM-dd HH:mm:ss");
            if(moonRiseDt2 != null) {
                moonRiseDt2.setTime(moonRiseDt2.getTime() + 32400000L); // 9 hours
            }

            Date moonSetDt2 = AppUtility.parseDate(AppUtility.formatDate(displayedDate.getTime(), "yyyy-MM-dd") + " " + AppUtility.getAstroTimeToString(moonRr2.set), "yyyy-MM-dd HH:mm:ss");
            if(moonSetDt2 != null) {
                moonSetDt2.setTime(moonSetDt2.getTime() + 32400000L); // 9 hours
            }

            // Example: the previous day's rise at 20:00, plus nine hours, is 05:00 on the shown
            // day and is kept. A rise that still lands on the previous day is replaced by the
            // shown day's result, or set to null if that misses as well.
            if(!AppUtility.formatDate(moonRiseDt, "yyyy-MM-dd").equals(AppUtility.formatDate(displayedDate.getTime(), "yyyy-MM-dd"))) { // 어제 데이터
                if(AppUtility.formatDate(moonRiseDt2, "yyyy-MM-dd").equals(AppUtility.formatDate(displayedDate.getTime(), "yyyy-MM-dd"))) { // 내일 데이터
                    moonRiseDt = moonRiseDt2;
                } else {
                    moonRiseDt = null;
                }
            }

            if(!AppUtility.formatDate(moonSetDt, "yyyy-MM-dd").equals(AppUtility.formatDate(displayedDate.getTime(), "yyyy-MM-dd"))) {
                if(AppUtility.formatDate(moonSetDt2, "yyyy-MM-dd").equals(AppUtility.formatDate(displayedDate.getTime(), "yyyy-MM-dd"))) { // 내일 데이터
                    moonSetDt = moonSetDt2;
                } else {
                    moonSetDt = null;
                }
            }

            if(moonRiseDt != null) {
                Calendar moonRiseCal = Calendar.getInstance();
                moonRiseCal.setTime(moonRiseDt);

                // Seconds of 30 or more round up one minute: 06:41:45 becomes 06:42.
                if(moonRiseCal.get(Calendar.SECOND) >= 30)
                    moonRiseCal.add(Calendar.MINUTE, 1);

                // The day of month is checked again after rounding. For example, 23:59:40 rounds
                // to 00:00 of the next day and no box is drawn.
                if(moonRiseCal.get(Calendar.DATE) == displayedDate.get(Calendar.DATE)) {
                    TextView moonRiseView = new TextView(view.getContext());
                    moonRiseView.setTextAppearance(view.getContext(), R.style.SunRisetTextBox);
                    moonRiseView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sun_riset_background));
                    moonRiseView.setGravity(Gravity.CENTER);
                    moonRiseView.setText(getResources().getString(R.string.moon_rise) + " " + AppUtility.formatDate(moonRiseCal.getTime(), "HH:mm"));
                    moonRiseView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    RelativeLayout.LayoutParams riseLayoutParams = (RelativeLayout.LayoutParams) moonRiseView.getLayoutParams();
                    riseLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.timeline_trunk);
                    riseLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.timeline_tidebox_margin);
                    riseLayoutParams.topMargin = (int)(timelineTrunkTop/2.0f + hourSpacing*4f * ((double)(moonRiseCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + moonRiseCal.get(Calendar.MINUTE) * 60) / (double)(24 * 60 * 60)));

                    // The moonrise position is saved so the sunrise and sunset boxes can be moved
                    // away from it.
                    moonRiseTopMargin = riseLayoutParams.topMargin;

                    moonRiseView.setLayoutParams(riseLayoutParams);
                    timelineWrapper.addView(moonRiseView);
                }
            }

            if(moonSetDt != null) {
                Calendar setCal = Calendar.getInstance();
                setCal.setTime(moonSetDt);

                if(setCal.get(Calendar.SECOND) >= 30)
                    setCal.add(Calendar.MINUTE, 1);

                if(setCal.get(Calendar.DATE) == displayedDate.get(Calendar.DATE)) {
                    TextView moonSetView = new TextView(view.getContext());
                    moonSetView.setTextAppearance(view.getContext(), R.style.SunRisetTextBox);
                    moonSetView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sun_riset_background));
                    moonSetView.setGravity(Gravity.CENTER);
                    moonSetView.setText(getResources().getString(R.string.moon_set) + " " + AppUtility.formatDate(setCal.getTime(), "HH:mm"));
                    moonSetView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    RelativeLayout.LayoutParams setLayoutParams = (RelativeLayout.LayoutParams)moonSetView.getLayoutParams();
                    setLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.timeline_trunk);
                    setLayoutParams.leftMargin = (int)getResources().getDimension(R.dimen.timeline_tidebox_margin);
                    setLayoutParams.topMargin = (int)(timelineTrunkTop/2.0f + hourSpacing*4f * ((double)(setCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + setCal.get(Calendar.MINUTE) * 60) / (double)(24 * 60 * 60)));

                    // The moonset position is saved for the same overlap checks as moonrise.
                    moonSetTopMargin = setLayoutParams.topMargin;

                    moonSetView.setLayoutParams(setLayoutParams);
                    timelineWrapper.addView(moonSetView);
                }
            }
        }

        // 일출 일몰
        if(tideData.getSunRiset() != null) {
            // Sun times are parsed as HH:mm:ss and shown as HH:mm; seconds are dropped, not
            // rounded as for the moon.
            SunRiset sr = tideData.getSunRiset();
            Calendar hourCal = Calendar.getInstance();
            Date timeDt;

            timeDt = AppUtility.parseDate(sr.getRiseTime(), "HH:mm:ss");
            if(timeDt != null) {
                hourCal.setTime(timeDt);

                TextView riseView = new TextView(view.getContext());
                riseView.setTextAppearance(view.getContext(), R.style.SunRisetTextBox);
                riseView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sun_riset_background));
                riseView.setGravity(Gravity.CENTER);
                riseView.setText(getResources().getString(R.string.sun_rise) + " " + AppUtility.formatDate(timeDt, "HH:mm"));
                riseView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                RelativeLayout.LayoutParams setLayoutParams = (RelativeLayout.LayoutParams) riseView.getLayoutParams();
                setLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.timeline_trunk);
                setLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.timeline_tidebox_margin);
                setLayoutParams.topMargin = (int)(timelineTrunkTop / 2.0f + hourSpacing*4f * ((double)(hourCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + hourCal.get(Calendar.MINUTE) * 60) / (double)(24 * 60 * 60)));

                // 달뜸/달짐 상자와 겹치면 비켜 놓음
                if(Math.abs(setLayoutParams.topMargin - moonRiseTopMargin) < (int)(24f * scale)) {
                    // With scale 3 the threshold is 72 px. Sunrise at 500 and moonrise at 540
                    // gives 500 <= 540, so sunrise moves up to 468. The moonset check runs only
                    // when the moonrise check did not match, and equal margins move the sunrise
                    // box up.
                    if(setLayoutParams.topMargin <= moonRiseTopMargin)
                        setLayoutParams.topMargin = moonRiseTopMargin - (int)(24f * scale);
                    else
                        setLayoutParams.topMargin = moonRiseTopMargin + (int)(24f * scale);
                } else if(Math.abs(setLayoutParams.topMargin - moonSetTopMargin) < (int)(24f * scale)) {
                    if(setLayoutParams.topMargin <= moonSetTopMargin)
                        setLayoutParams.topMargin = moonSetTopMargin - (int)(24f * scale);
                    else
                        setLayoutParams.topMargin = moonSetTopMargin + (int)(24f * scale);
                }

                // Sunrise uses the adjusted margin from above; the unadjusted value is not kept.
                riseView.setLayoutParams(setLayoutParams);
                timelineWrapper.addView(riseView);
            }

            timeDt = AppUtility.parseDate(sr.getSetTime(), "HH:mm:ss");
            if(timeDt != null) {
                hourCal.setTime(timeDt);

                TextView setView = new TextView(view.getContext());
                setView.setTextAppearance(view.getContext(), R.style.SunRisetTextBox);
                setView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sun_riset_background));

                // Only the sunset box gets explicit padding from box_padding; the sunrise box
                // keeps the padding from its style and background.
                int padding = (int)getResources().getDimension(R.dimen.box_padding);
                setView.setPadding(padding, padding, padding, padding);
                setView.setGravity(Gravity.CENTER);
                setView.setText(getResources().getString(R.string.sun_set) + " " + AppUtility.formatDate(timeDt, "HH:mm"));
                setView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                RelativeLayout.LayoutParams setLayoutParams = (RelativeLayout.LayoutParams)setView.getLayoutParams();
                setLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.timeline_trunk);
                setLayoutParams.leftMargin = (int)getResources().getDimension(R.dimen.timeline_tidebox_margin);
                setLayoutParams.topMargin = (int)(timelineTrunkTop/2.0f + hourSpacing*4f * ((double)(hourCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + hourCal.get(Calendar.MINUTE) * 60) / (double)(24 * 60 * 60)));

                // Same shift as for sunrise, but the test is >, so equal margins move the sunset
                // box down while sunrise moves up.
                if(Math.abs(setLayoutParams.topMargin - moonRiseTopMargin) < (int)(24f * scale)) {
                    if(setLayoutParams.topMargin > moonRiseTopMargin)
                        setLayoutParams.topMargin = moonRiseTopMargin + (int)(24f * scale);
                    else
                        setLayoutParams.topMargin = moonRiseTopMargin - (int)(24f * scale);
                } else if(Math.abs(setLayoutParams.topMargin - moonSetTopMargin) < (int)(24f * scale)) {
                    if(setLayoutParams.topMargin > moonSetTopMargin)
                        setLayoutParams.topMargin = moonSetTopMargin + (int)(24f * scale);
                    else
                        setLayoutParams.topMargin = moonSetTopMargin - (int)(24f * scale);
                }

                setView.setLayoutParams(setLayoutParams);
                timelineWrapper.addView(setView);
            }
        }






        // Each of the five buttons gets its own selector drawable, each with the same alpha as the
        // content boxes.
        Button btnPrevDay = (Button)view.findViewById(R.id.buttonPrevDay);
        Drawable btnPrevDrawable = ContextCompat.getDrawable(getContext(), R.drawable.button_selector);
        btnPrevDrawable.setAlpha(alpha);
        btnPrevDay.setBackgroundDrawable(btnPrevDrawable);

        Button btnToday = (Button)view.findViewById(R.id.buttonToday);
        Drawable btnTodayDrawable = ContextCompat.getDrawable(getContext(), R.drawable.button_selector);
        btnTodayDrawable.setAlpha(alpha);
        btnToday.setBackgroundDrawable(btnTodayDrawable);

        Button btnNextDay = (Button)view.findViewById(R.id.buttonNextDay);
        Drawable btnNextDrawable = ContextCompat.getDrawable(getContext(), R.drawable.button_selector);
        btnNextDrawable.setAlpha(alpha);
        btnNextDay.setBackgroundDrawable(btnNextDrawable);

        Button btnDatePicker = (Button)view.findViewById(R.id.buttonDatePicker);
        Drawable btnDatePickerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.button_selector);
        btnDatePickerDrawable.setAlpha(alpha);
        btnDatePicker.setBackgroundDrawable(btnDatePickerDrawable);

        Button btnWeekly = (Button)view.findViewById(R.id.buttonWeekly);
        Drawable btnWeeklyDrawable = ContextCompat.getDrawable(getContext(), R.drawable.button_selector);
        btnWeeklyDrawable.setAlpha(alpha);
        btnWeekly.setBackgroundDrawable(btnWeeklyDrawable);

        // Passes -1 to the host's reloadData; the Today and Next buttons pass 0 and 1.
        btnPrevDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity)getActivity();
                activity.reloadData(-1);
            }
        });

        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity)getActivity();
                activity.reloadData(0);
            }
        });

        btnNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity)getActivity();
                activity.reloadData(1);
            }
        });

        btnDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker starts at the host's currentDate. The picked date goes to the
                // Date overload of reloadData, and a failure there is reported through
                // AppUtility.error.
                DatePickerFragment dpf = (DatePickerFragment)Fragment.instantiate(getActivity(), DatePickerFragment.class.getName());

                dpf.setCurrentDate(((MainActivity)getActivity()).currentDate);
                dpf.setOnDateSetListener(new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(Calendar date) {
                        try {
                            MainActivity activity = (MainActivity)getActivity();
                            activity.reloadData(date.getTime());
                        } catch (Exception e) {
                            AppUtility.error(TAG, e.getMessage(), e, true);
                        }
                    }
                });
                dpf.show(getFragmentManager(), "date_picker");
            }
        });

        // The weather list is rebuilt on every draw, which comes after the view has been created,
        // so getView inside it is not null.
        refreshWForecastToday();
    }

    /**
     * Runs on the UI thread once a second. It returns when there is no view or no now label, which
     * happens on any date other than today.
     */
    private void updateNowTime(long tickCount)
    {
        if(getView() == null) return;

        TextView nowTimeView = (TextView)getView().findViewById(R.id.nowTimeTextView);
        if(nowTimeView == null) return;

        // Odd ticks use white and even ticks use black, so the label blinks once a second.
        nowTimeView.setTextColor(getResources().getColor(tickCount % 2 == 1 ? R.color.white : R.color.black));
        nowTimeView.setText(AppUtility.formatToday("HH:mm"));

        // Every tenth tick (0, 10, 20 and so on) the label is moved to the current minute with the
        // same formula drawTimeline uses.
        if(tickCount % 10 == 0) {
            RelativeLayout.LayoutParams nowLayoutParams = (RelativeLayout.LayoutParams) nowTimeView.getLayoutParams();

            Calendar cal = Calendar.getInstance();

            nowLayoutParams.topMargin = (int) (timelineTrunkTop / 2.0f
                    + hourSpacing *4f
                    * ((double) (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60)
                    / (double) (24 * 60 * 60))
            );

            nowTimeView.setLayoutParams(nowLayoutParams);

            // Only the day of month is compared. Once it differs, the label is hidden and the
            // timer is cancelled for the rest of this view's life.
            if(displayedDate == null || displayedDate.get(Calendar.DATE) != cal.get(Calendar.DATE)) {
                nowTimeView.setVisibility(View.GONE);
                clockTimer.cancel();
            }
        }
    }

    /**
     * Registered in onViewCreated for the BROADCAST_TIDE_DATA_RECEIVED action and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver tideDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result extra counts as false, and the broadcast is ignored.
            boolean result = intent.getBooleanExtra(TideIntentService.BROADCAST_ARG_RESULT, false);
            AppUtility.debug("MoonTidesFragment", intent.getAction() + " action received : " + result);

            // Only a successful result for this action, once this host holds a tide forecast,
            // starts the timeline. startTimeline does nothing once the timeline has been drawn
            // with data on this view.
            if(result && "BROADCAST_TIDE_DATA_RECEIVED".equals(intent.getAction())
                    && listener != null && listener.isTideForecastLoaded()) {
                // getView can be null here, and startTimeline returns early in that case.
                startTimeline(getView(), true);
            }
        }
    };

    /**
     * The latest reading from each sensor. Both must have arrived before an orientation is
     * computed.
     */
    float[] mAccelerometer = null;
    float[] mMagnetic = null;

    @Override
    public void onResume() {
        super.onResume();

        // Sensors are registered again on resume only when the compass is enabled, matching the
        // unregister in onPause.
        if(compassEnabled) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            // for the system's orientation sensor registered listeners
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes this listener from all sensors whether or not the compass is enabled.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        // Removes the listener object created by the latest onViewCreated.
        PrefUtility.getPreference().unregisterOnSharedPreferenceChangeListener(preferenceListener);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        try {
            // Any IllegalArgumentException from unregistering the receiver is ignored.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tideDataReceiver);
        } catch (IllegalArgumentException e) {}

        // Cancelling and clearing the timer lets startTimeline create a new one for the next view.
        if(clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
        // The reset makes the next view draw from scratch and record its own base child counts.
        timelineStarted = false;
        timelineView = null;

        super.onDestroyView();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // accelerometer
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mAccelerometer = event.values;

        // magnetic sensor
        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mMagnetic = event.values;

        // get the rotation
        if(mAccelerometer != null && mMagnetic != null) {
            // Inside this block, R is a local float array that hides the resource class R.
            final float[] R = new float[9];
            final float[] I = new float[9];
            // A false return skips the update, and the image keeps its last angle.
            boolean success = SensorManager.getRotationMatrix(R, I, mAccelerometer, mMagnetic);

            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);

                // orientation[0] is the azimuth in radians. Multiplying by 360 / 6.28318 converts
                // it to degrees, so 1.5708 gives about 90.
                final float rotationInDegrees = orientation[0] * 360f / 6.28318f;

                // The angle is negated so the image turns against the device heading: a heading of
                // 90 degrees rotates the image to -90.
                float compassRotationDegress = -rotationInDegrees;

                // Rotates about the image's centre from the previous angle to the new one over 210
                // ms. fillAfter keeps the end angle after the animation finishes.
                RotateAnimation compassRotateAnimation = new RotateAnimation(
                        compassRotation,
                        compassRotationDegress,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                );

                compassRotateAnimation.setDuration(210);
                compassRotateAnimation.setFillAfter(true);

                compassView.startAnimation(compassRotateAnimation);

                compassRotation = compassRotationDegress;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy values at or below SENSOR_STATUS_ACCURACY_LOW, which include unreliable, show
        // the calibration toast once. The shared static flag stops it from repeating.
        if(getActivity() == null) return;

        AppUtility.debug("COMPASS DEBUG", "Compass sensor accuracy : " + accuracy + " , " + SensorManager.SENSOR_STATUS_ACCURACY_HIGH + " , " + SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        if(accuracy <= SensorManager.SENSOR_STATUS_ACCURACY_LOW && !calibrationToastShown) {
            calibrationToastShown = true;
            Toast.makeText(getActivity(), getResources().getString(R.string.compass_needs_calibration), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Public entry that replaces the weather rows. It returns when there is no view, and clears
     * the container first so repeated calls do not stack rows. It ends by making the scroll view
     * visible.
     */
    public void refreshWForecastToday()
    {

        int alpha = (int)mainActivity.contentsAlpha;

        View v = getView();
        if(v == null) return;

        LinearLayout weatherContainer = (LinearLayout) v.findViewById(R.id.weatherContainer);
        weatherContainer.removeAllViews();

        String iconPacType = PrefUtility.getIconPacType();
        // Items come from buildForecastItems, so an empty list leaves an empty container but still
        // shows the scroll view.
        List<WForecastItem> items = buildForecastItems();

        AppUtility.debug("MoonTidesFragment", "items : " + items);

        int resId = 0;

        try {
            for(int i = 0; i < items.size(); i++) {
                Drawable bgDrawable = ContextCompat.getDrawable(getContext(), R.drawable.default_box_bg);
                bgDrawable.setAlpha(alpha);

                WForecastItem item = (WForecastItem) items.get(i);

                // The first item also adds a min and max row before its hourly row, because every
                // item carries the same daily tmn and tmx.
                if(i == 0) {
                    // 최고/최저 기온
                    RelativeLayout minmaxRow = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.main_weather_row_minmax, null, false);

                    TextView minTv = (TextView)minmaxRow.findViewById(R.id.weather_min);
                    TextView maxTv = (TextView)minmaxRow.findViewById(R.id.weather_max);

                    if(!item.getTmn().equals(""))
                        minTv.setText(getResources().getString(R.string.label_tmn) + ": " + item.getTmn() + getResources().getString(R.string.degree));
                    else
                        minTv.setText("");

                    if(!item.getTmx().equals(""))
                        maxTv.setText(getResources().getString(R.string.label_tmx) + ": " + item.getTmx() + getResources().getString(R.string.degree));
                    else
                        maxTv.setText("");


                    minmaxRow.setBackground(bgDrawable);
                    weatherContainer.addView(minmaxRow);
                }

                // 날씨
                LinearLayout weatherRow = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.main_weather_row_wwonline, null, false);

                TextView hourTv = (TextView)weatherRow.findViewById(R.id.weather_hour);
                // The time is parsed as HHmm and shown as hours: "0900" becomes 9시.
                hourTv.setText(AppUtility.formatDate(AppUtility.parseDate(item.getTime(), "HHmm"), "H시"));

                // Four newline-ended lines: temperature, wind direction turned into Korean by
                // WeatherUtility, wind speed and humidity.
                StringBuffer hourElementSb = new StringBuffer();

                hourElementSb.append(item.getTemp()).append("\n");
                hourElementSb.append(WeatherUtility.getWdEnToKor(item.getWd16p())).append("\n");
                hourElementSb.append(item.getWs()).append("\n");
                hourElementSb.append(item.getHumidity()).append("\n");

                TextView hourElementsTv = (TextView)weatherRow.findViewById(R.id.weather_hour_element);
                hourElementsTv.setText(hourElementSb.toString());


                // 아이콘
                ImageView iconIv = (ImageView)weatherRow.findViewById(R.id.weather_icon);

                // A positive resource id is loaded into the icon through Glide. An id of 0 hides
                // the icon but keeps its space.
                if(item.getWfImageResourceId() > 0) {
                    iconIv.setVisibility(View.VISIBLE);
                    Glide.with(getContext())
                            .load(Integer.valueOf(item.getWfImageResourceId()))
                            .fitCenter()
                            .dontAnimate()
                            .into(iconIv);

                } else {
                    iconIv.setVisibility(View.INVISIBLE);
                }


                // 날씨 내용
                iconIv.setContentDescription(item.getWf());

                TextView wfTv = (TextView)weatherRow.findViewById(R.id.weather_text);
                wfTv.setText(item.getWf());

                // 날씨 특보
                resId = AppUtility.parseInt(item.getWfCode(), -1);

                TextView weatherDescTv = (TextView)weatherRow.findViewById(R.id.weather_element);

                // The weather code is parsed as an int, with -1 when it is not a number. The
                // description shows only for codes above 143.
                if(resId > 143) {
                    weatherDescTv.setVisibility(View.VISIBLE);
                } else {
                    weatherDescTv.setVisibility(View.GONE);
                }

                StringBuffer hourWeatherDescSb = new StringBuffer();

                hourWeatherDescSb.append("강수확률 " + item.getCofRain());
                hourWeatherDescSb.append("%");

                hourWeatherDescSb.append("\n");

                // The precipitation amount is appended only when above zero. Otherwise the
                // description is hidden whatever the code, so it shows only when both conditions
                // hold.
                if(item.getPrecipVal() > 0f)
                    hourWeatherDescSb.append(item.getPrecip()).append("mm");
                else {
                    weatherDescTv.setVisibility(View.GONE);
                    hourWeatherDescSb.append("");
                }

                weatherDescTv.setText(hourWeatherDescSb.toString());

                weatherRow.setBackground(bgDrawable);
                weatherRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Each row gets its own background drawable, created at the top of the loop with
                // the content alpha.
                weatherContainer.addView(weatherRow);
            }
        } catch (Exception e) {
            // An error stops the remaining rows, but rows already added stay in the container.
            AppUtility.error("MoonTidesFragment", e.getMessage(), e);
        }

        // Reached whether or not an error occurred, so the scroll view is shown even when the list
        // is empty or partial.
        scrollView.setVisibility(View.VISIBLE);
    }
}
