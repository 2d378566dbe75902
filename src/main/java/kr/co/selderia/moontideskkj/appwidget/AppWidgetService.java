/*
 * Fills home-screen widgets of three provider classes with weather, lunar, tide and sun data for
 * each widget's location, and keeps their clocks ticking. onStartCommand sends the clock action to
 * updateClock, while the request-data action and screen-on broadcasts go to refreshRealtimeTide,
 * which asks TideForecastDataProvider for realtime observations unless a list under ten minutes
 * old is held. Both realtime callbacks, onReceiveRealtimeTide and onErrorRealtimeTide, loop over
 * every widget id and call refreshWidget, which requests the location's data for today and passes
 * it to onReceiveComplete. onReceiveComplete turns it into a WidgetContent, stores it in
 * preferences under the location's English name and calls each provider's updateWidgetClock.
 * realtimeTides and realtimeTideTime are shared: the realtime callback writes them, and the
 * throttle and the water-temperature lookup read them.
 */
package kr.co.selderia.moontideskkj.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.androidquery.AQuery;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.selderia.moontideskkj.MainActivity;
import kr.co.selderia.moontideskkj.data.Announce;
import kr.co.selderia.moontideskkj.data.RealtimeTide;
import kr.co.selderia.moontideskkj.data.TideData;
import kr.co.selderia.moontideskkj.data.TideForecast;
import kr.co.selderia.moontideskkj.data.TideForecastDataProvider;
import kr.co.selderia.moontideskkj.data.TideLocation;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import kr.co.selderia.moontideskkj.util.WeatherUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 위젯 백그라운드 서비스
 */
public class AppWidgetService extends Service implements TideForecastDataProvider.TideForecastEventListener {

    private static final String TAG = "AppWidgetService";

    // widget 시계 갱신 요청
    public static final String ACTION_CLOCK = "kr.co.selderia.moontideskkj.action.clock";
    /**
     * onStartCommand routes this action to refreshRealtimeTide, the same path a screen-on
     * broadcast takes.
     */
    public static final String ACTION_REQUEST_DATA = "kr.co.selderia.moontideskkj.action.request_data";
    /**
     * In this class it is broadcast only from onReceiveComplete, with EXTRA_WIDGET_UPDATE_SUCCESS
     * set to false, when the result or its location is null.
     */
    public static final String ACTION_APP_WIDGET_UPDATE_DATA = "kr.co.selderia.moontideskkj.action.app_widget_update_data";

    public static final String EXTRA_WIDGET_LOCATION = "extra_widget_location";
    public static final String EXTRA_WIDGET_UPDATE_SUCCESS = "extra_widget_update_success";

    /**
     * Created in onCreate and handed to forecastProvider, which issues every request in this
     * service.
     */
    private AQuery dataClient;

    /**
     * Source of both the realtime list and the per-location TideData. The service registers itself
     * as its listener in onCreate, so the realtime results and failures come back through the
     * callbacks below.
     */
    private TideForecastDataProvider forecastProvider;

    /**
     * Last list from onReceiveRealtimeTide, kept between calls. realtimeTideTime is its receipt
     * time in epoch milliseconds, or -1 until the first list arrives. The pair drives the
     * ten-minute throttle in refreshRealtimeTide and the water-temperature match in
     * onReceiveComplete.
     */
    List<RealtimeTide> realtimeTides = null;
    long realtimeTideTime = -1;

    // Screen on event 처리용 리시버
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also carries SCREEN_OFF, but only SCREEN_ON starts a refresh; any other
            // action falls through with no effect.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                AppUtility.debug(TAG, "onReceive SCREEN_ON");
                // 화면 On 되면 조위, 실시간 관측 자료 갱신
                refreshRealtimeTide();
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The client and the provider are created and the listener is set before any start command
        // can call into forecastProvider.
        this.dataClient = new AQuery(this);
        this.forecastProvider = new TideForecastDataProvider(this.dataClient);
        this.forecastProvider.setEventListener(this);

        // Screen on/off broadcasts reach only receivers registered in code, so the filter is
        // registered at runtime and lives as long as the service.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON); // "android.intent.action.SCREEN_ON" 문자열 가능
        filter.addAction(Intent.ACTION_SCREEN_OFF); // "android.intent.action.SCREEN_OFF" 문자열 가능
        // 리시버 등록
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it keeps super.onDestroy() from being skipped.
        try {
            unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) {
            // 리시버가 등록되지 않은 상태에서 해제한 경우
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart can deliver a null intent, and an intent can lack an action; both
        // become "" so the equals calls below cannot throw, and unknown actions do nothing.
        String action = (intent == null ? "" : (intent.getAction() == null ? "" : intent.getAction()));

        if (action.equals(ACTION_CLOCK)) {
            updateClock();
        } else if (action.equals(ACTION_REQUEST_DATA)) {
            refreshRealtimeTide();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is handled above.
        return START_STICKY; // Service sticky 처리
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // When the app's task is swept away, a one-shot alarm restarts this service. The intent is
        // limited to this package, uses request code 1, and is flagged FLAG_ONE_SHOT so the
        // pending intent fires once.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device. The alarm fires 10000
        // ms, that is 10 seconds, after removal, or at the next wake-up after that.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 10000, restartServicePendingIntent);
    }

    /**
     * Throttles realtime requests to one per ten minutes, 10 * 60 * 1000 = 600000 ms, but only
     * once a list is held. For example, with a list received at time T, a call at T + 5 min sees T
     * + 600000 >= now and skips, and a call at T + 11 min sends a request. With the initial -1,
     * the test is false, so the first call always requests. A successful request returns here, and
     * its result arrives through onReceiveRealtimeTide. A skip or an exception goes to
     * onErrorRealtimeTide, so the widgets are still refreshed with whatever list is cached.
     */
    private void refreshRealtimeTide() {
        boolean skipTide = false;
        String msg = "";

        if (this.realtimeTideTime + (10 * 60 * 1000) >= System.currentTimeMillis()) {
            if (this.realtimeTides != null) {
                skipTide = true;
                msg = "Too many realtime tide requests";
                AppUtility.debug(TAG, "Too many realtime tide requests");
            }
        }

        if (!skipTide) {
            try {
                this.forecastProvider.requestRealtimeTide();
                return;
            } catch (Exception e) {
                AppUtility.warn(TAG, e.getMessage(), e);
                msg = e.getMessage();
            }
        }
        // 요청을 건너뛰었거나 실패한 경우 기존 자료로 위젯 갱신
        onErrorRealtimeTide(msg);
    }

    /**
     * 위젯 시계 갱신
     */
    private void updateClock() {

        // Refreshes each of the three widget kinds in turn; a new widget class needs a line here
        // and in onReceiveComplete.
        AppWidgetFullSizeProvider.updateWidgetClock(getBaseContext());
        AppWidgetMidSizeProvider.updateWidgetClock(getBaseContext());
        AppWidgetMidSizeWeatherProvider.updateWidgetClock(getBaseContext());
    }

    @Override
    public void onError(String message, TideData data) {

    }

    @Override
    public void onErrorRealtimeTide(String message) {

        // The message is not used. Each placed widget of the three kinds is refreshed with the
        // current realtimeTides, which may be stale or null. This is the same loop as
        // onReceiveRealtimeTide, minus storing a new list.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        // getAppWidgetIds gives an empty array for a kind with no placed widgets, so its loop
        // simply does not run.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(this, AppWidgetFullSizeProvider.class));
        int[] ids2 = appWidgetManager.getAppWidgetIds(new ComponentName(this, AppWidgetMidSizeProvider.class));
        int[] ids3 = appWidgetManager.getAppWidgetIds(new ComponentName(this, AppWidgetMidSizeWeatherProvider.class));

        // content 초기화 처리
        for (int i = 0; i < ids.length; i++) {
            refreshWidget(ids[i]);
        }

        for (int i = 0; i < ids2.length; i++) {
            refreshWidget(ids2[i]);
        }

        for (int i = 0; i < ids3.length; i++) {
            refreshWidget(ids3[i]);
        }
    }

    @Override
    public void onReceiveAlertComplete(Announce data) {

    }

    /**
     * 컨텐츠 요청 결과 수신
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceiveComplete(TideData data) {

        if (data != null && data.getTideLocation() != null) {
            AppUtility.debug(TAG, "onReceiveComplete : tideLocation : name : " + data.getTideLocation().getName());
        }

        if (data != null) {
            TideLocation tl = data.getTideLocation();

            if (tl != null) {

                // locKey, the English location name, is both the preference key the old content is
                // read from and the key the new content is written to.
                String iconPacType = PrefUtility.getIconPacType();
                String locKey = tl.getNameEn();

                // Starting from the stored content means a field this method does not set keeps
                // its previous value. That happens to the weather fields when odam is present but
                // its forecast list is empty.
                WidgetContent wc = PrefUtility.getWidgetContent(tl.getNameEn());
                if (wc == null)
                    wc = new WidgetContent();

                // 현재 날씨
                wc.setLocationName(tl.getName());
                wc.setLocationNameEng(locKey);

                try {
                    String wfdesc = "";
                    String reh = "";
                    String windDir = "";
                    String windSpeed = "";
                    String wfCode = "";
                    String rain = "";

                    if (data.getOdam() != null) {

                        JSONArray weatherList = data.getOdam().getForecasts();

                        if (weatherList.length() > 0) {
                            JSONObject weather = weatherList.getJSONObject(0);

                            // Only the first forecast entry is used. cal takes the observation
                            // date and time, then has its hour replaced by the entry's "hour",
                            // keeping the minutes. Separately, weatherTime is moved 30 minutes
                            // later to become the announcement time. For example, tm at 14:00 with
                            // hour 15 gives "15시 현재" and "14:30 발표". The pattern "H:m" does not
                            // pad minutes, so 14:05 shows as "14:5". A null weatherTime throws in
                            // cal.setTime and ends in the catch below.
                            Date weatherTime = AppUtility.parseDate(data.getOdam().getTm(), "yyyyMMddHHmm");
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(weatherTime);
                            int hour = weather.getInt("hour");
                            cal.set(Calendar.HOUR_OF_DAY, hour);

                            weatherTime.setTime(weatherTime.getTime() + (30 * 60 * 1000));

                            wc.setWeatherTm(AppUtility.formatDate(cal.getTime(), "yyyy년 M월 d일(E) H'시 현재'"));
                            wc.setWeatherTmAnn(AppUtility.formatDate(weatherTime, "yyyy년 M월 d일(E) H:m '발표'"));

                            wfdesc = weather.getString("wf_kor");
                            wc.setWeatherDesc("" + wfdesc);

                            String temp = weather.getString("temp");
                            wc.setAirTemp(temp + "°C");

                            // Rainfall text is shown only when the numeric rn1 is above zero; zero
                            // or negative shows "-".
                            double drain = weather.getDouble("rn1");
                            if (drain > 0) {
                                rain = weather.getString("rn1_kor");
                                wc.setRain(rain);

                            } else {
                                wc.setRain("-");
                            }

                            // getInt and getString throw JSONException for a missing or wrongly
                            // typed key, which drops every weather field to the placeholders in
                            // the catch.
                            reh = "" + weather.getInt("reh");
                            wc.setReh("" + reh + "%");

                            windDir = weather.getString("wd_kor");
                            wc.setWindDir("" + windDir + "풍");

                            windSpeed = weather.getDouble("ws") + "";
                            wc.setWindSpeed("" + windSpeed + "m/s");

                            // The icon code combines the sky and precipitation values with the
                            // forecast hour, so the same sky can map to different icons at
                            // different hours.
                            wfCode = WeatherUtility.getDFSWfCode(weather.getInt("sky"), weather.getInt("pty"), hour);
                            wc.setWeatherIcon(wfCode);
                        }
                    } else {

                        // Without odam, every weather field gets "-" except the icon, which is
                        // empty so no icon name is stored.
                        wc.setWeatherTm("-");
                        wc.setWeatherTmAnn("-");
                        wc.setWeatherDesc("" + "-");
                        wc.setAirTemp("-");
                        wc.setRain("-");
                        wc.setReh("" + "-");
                        wc.setWindDir("" + "-");
                        wc.setWindSpeed("-");
                        wc.setWeatherIcon("");
                    }

                } catch (Exception e) {

                    // Any failure partway through overwrites values already set in the try with
                    // the same placeholders used for missing odam, so a widget never mixes new and
                    // stale weather.
                    AppUtility.error(TAG, e.getLocalizedMessage(), e);

                    wc.setWeatherTm("-");
                    wc.setWeatherTmAnn("-");
                    wc.setWeatherDesc("" + "-");
                    wc.setAirTemp("-");
                    wc.setRain("-");
                    wc.setReh("" + "-");
                    wc.setWindDir("" + "-");
                    wc.setWindSpeed("-");
                    wc.setWeatherIcon("");
                }

                String mool = ""; // 물때

                if (data.getLuna() != null) {

                    // 음력날짜
                    String lunar = AppUtility.fixNull(data.getLuna().getLuna());
                    // The raw lunar string is stored even when it cannot be parsed below.
                    wc.setLunar(lunar);

                    // Only a string with exactly three '-' parts is parsed, and its third part is
                    // the lunar day. The day and the location's section give the tide-phase text.
                    // The moon image name pads the day to two digits: day 3 gives 100 + 3 = 103,
                    // then "03", so "moonage_03". A day of 15 gives "moonage_15". This padding
                    // holds for days 0 to 99. A non-numeric day parses to -1, and it and other
                    // shapes set both fields to "-".
                    String[] lunarItems = lunar.split("-");

                    if (lunarItems.length == 3) {

                        int day = AppUtility.toInt(lunarItems[2], -1);
                        if (day > -1) {
                            // 물때 계산
                            mool = AppUtility.mool(data.getTideLocation().getSection(), day);
                            wc.setMool(mool);

                            String moonFileName = "moonage_" + Integer.toString(100 + day).substring(1);
                            wc.setMoonAge(moonFileName);

                        } else {
                            wc.setMool("-");
                            wc.setMoonAge("-");
                        }
                    } else {
                        wc.setMool("-");
                        wc.setMoonAge("-");
                    }
                } else {
                    wc.setLunar("-");
                    wc.setMool("-");
                    wc.setMoonAge("-");
                }

                // 조석 예상
                TideForecast tf = data.getTideForecast();

                StringBuffer tfBuf_manjo = new StringBuffer();
                StringBuffer tfBuf_ganjo = new StringBuffer();

                if (tf != null) {

                    // 첫번째 조석 시간대
                    if (!"".equals(tf.getFirstTime())) {

                        Calendar tide = Calendar.getInstance();
                        Date tideTime = AppUtility.parseDate(tf.getFirstTime(), "HH:mm");
                        if (tideTime != null) {
                            tide.setTime(tideTime);

                            if ("고조".equals(tf.getFirstTide())) {
                                tfBuf_manjo.append(tf.getFirstTime() + "(" + tf.getFirstHeight() + ")");
                                tfBuf_manjo.append("\n");
                            } else {
                                tfBuf_ganjo.append(tf.getFirstTime() + "(" + tf.getFirstHeight() + ")");
                                tfBuf_ganjo.append("\n");
                            }
                        }
                    }
                    // 두번째 조석 시간대
                    if (!"".equals(tf.getSecondTime())) {
                        Calendar tide = Calendar.getInstance();
                        Date tideTime = AppUtility.parseDate(tf.getSecondTime(), "HH:mm");
                        if (tideTime != null) {
                            tide.setTime(tideTime);

                            if ("고조".equals(tf.getSecondTide())) {
                                tfBuf_manjo.append(tf.getSecondTime() + "(" + tf.getSecondHeight() + ")");
                                tfBuf_manjo.append("\n");
                            } else {
                                tfBuf_ganjo.append(tf.getSecondTime() + "(" + tf.getSecondHeight() + ")");
                                tfBuf_ganjo.append("\n");
                            }
                        }
                    }
                    // 세번째 조석 시간대
                    if (!"".equals(tf.getThirdTime())) {
                        Calendar tide = Calendar.getInstance();
                        Date tideTime = AppUtility.parseDate(tf.getThirdTime(), "HH:mm");
                        if (tideTime != null) {
                            tide.setTime(tideTime);

                            if ("고조".equals(tf.getThirdTide())) {
                                tfBuf_manjo.append(tf.getThirdTime() + "(" + tf.getThirdHeight() + ")");
                                tfBuf_manjo.append("\n");
                            } else {
                                tfBuf_ganjo.append(tf.getThirdTime() + "(" + tf.getThirdHeight() + ")");
                                tfBuf_ganjo.append("\n");
                            }
                        }
                    }
                    // 네번째 조석 시간대
                    if (!"".equals(tf.getFourthTime())) {
                        Calendar tide = Calendar.getInstance();
                        Date tideTime = AppUtility.parseDate(tf.getFourthTime(), "HH:mm");
                        if (tideTime != null) {
                            tide.setTime(tideTime);

                            if ("고조".equals(tf.getFourthTide())) {
                                tfBuf_manjo.append(tf.getFourthTime() + "(" + tf.getFourthHeight() + ")");
                                tfBuf_manjo.append("\n");
                            } else {
                                tfBuf_ganjo.append(tf.getFourthTime() + "(" + tf.getFourthHeight() + ")");
                                tfBuf_ganjo.append("\n");
                            }
                        }
                    }
                }

                // The last newline is cut off, and an empty buffer becomes "-". For example,
                // "03:10(650)\n15:40(700)\n" becomes "03:10(650)\n15:40(700)".
                String ftdesc_manjo = tfBuf_manjo.toString();
                ftdesc_manjo = ftdesc_manjo.equals("") ? "-" : ftdesc_manjo.substring(0, ftdesc_manjo.length() - 1);

                String ftdesc_ganjo = tfBuf_ganjo.toString();
                ftdesc_ganjo = ftdesc_ganjo.equals("") ? "-" : ftdesc_ganjo.substring(0, ftdesc_ganjo.length() - 1);

                wc.setManjo(ftdesc_manjo);
                wc.setGanjo(ftdesc_ganjo);

                // 실시간 관측값 중 해당 측정소 값만 설정
                boolean hasObs = false;
                // Water temperature comes from the first realtime station whose name starts with
                // this location's station name, after spaces and the "조위관측소" suffix are removed. A
                // name made only of that suffix reduces to an empty prefix, which the first named
                // station matches. A blank station, a null list or no match leaves hasObs false
                // and shows "-".
                if (data.getTideLocation() != null) {

                    String obsStation = data.getTideLocation().getObsStation();

                    if (obsStation != null && !obsStation.trim().equals("")) {

                        if (this.realtimeTides != null) {

                            int size = this.realtimeTides.size();

                            for (int i = 0; i < size; i++) {

                                if (this.realtimeTides.get(i).getLocName() != null) {
                                    String stationName = this.realtimeTides.get(i).getLocName();

                                    if (stationName.startsWith(obsStation.replace(" ", "").replace("조위관측소", ""))) {

                                        wc.setWaterTemp(this.realtimeTides.get(i).getWaterTemp());

                                        hasObs = true;

                                        break;
                                    }

                                }

                            }
                        }
                    }

                }
                if (!hasObs) {
                    wc.setWaterTemp("-");
                }

                // 일출, 일몰
                if (data.getSunRiset() != null) {
                    // Sun times arrive with seconds and are reformatted to "HH:mm", so "06:12:45"
                    // shows as "06:12".
                    Date riseTime = AppUtility.parseDate(data.getSunRiset().getRiseTime(), "HH:mm:ss");
                    Date setTime = AppUtility.parseDate(data.getSunRiset().getSetTime(), "HH:mm:ss");

                    wc.setSunRise(AppUtility.formatDate(riseTime, "HH:mm"));
                    wc.setSunSet(AppUtility.formatDate(setTime, "HH:mm"));
                } else {
                    wc.setSunRise("-");
                    wc.setSunSet("-");
                }

                AppUtility.debug(TAG, "location Key content : " + locKey + ":" + wc);

                // The content is saved before the three provider calls, so those calls run after
                // the new content is stored under locKey.
                PrefUtility.putWidgetContent(locKey, wc);

                AppWidgetFullSizeProvider.updateWidgetClock(getBaseContext());
                AppWidgetMidSizeProvider.updateWidgetClock(getBaseContext());
                AppWidgetMidSizeWeatherProvider.updateWidgetClock(getBaseContext());

            } else {

                // 컨텐츠 업데이트 실패
                Intent intent = new Intent(AppWidgetService.ACTION_APP_WIDGET_UPDATE_DATA);
                intent.putExtra(AppWidgetService.EXTRA_WIDGET_UPDATE_SUCCESS, false);
                sendBroadcast(intent);
            }

        } else {

            // 컨텐츠 업데이트 실패
            Intent intent = new Intent(AppWidgetService.ACTION_APP_WIDGET_UPDATE_DATA);
            intent.putExtra(AppWidgetService.EXTRA_WIDGET_UPDATE_SUCCESS, false);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onReceiveRealtimeTide(List data) {

        // Storing the receipt time starts the ten-minute window checked by refreshRealtimeTide.
        // The list is kept as given, and its elements are read as RealtimeTide in
        // onReceiveComplete.
        this.realtimeTides = data;
        this.realtimeTideTime = System.currentTimeMillis();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(this, AppWidgetFullSizeProvider.class));
        int[] ids2 = appWidgetManager.getAppWidgetIds(new ComponentName(this, AppWidgetMidSizeProvider.class));
        int[] ids3 = appWidgetManager.getAppWidgetIds(new ComponentName(this, AppWidgetMidSizeWeatherProvider.class));

        // content 초기화 처리
        for (int i = 0; i < ids.length; i++) {
            refreshWidget(ids[i]);
        }

        for (int i = 0; i < ids2.length; i++) {
            refreshWidget(ids2[i]);
        }

        for (int i = 0; i < ids3.length; i++) {
            refreshWidget(ids3[i]);
        }
    }

    /**
     * A widget without a location key gets the station the app shows; widgets with neither are
     * skipped. Errors are only logged, so one failing widget does not stop the loop over the rest.
     */
    private void refreshWidget(int appWidgetId) {

        // The widget's own key wins, with the app's current location as the fallback, and a key
        // resolved either way is written back for this widget id. Today is passed as "yyyy-MM-dd".
        // Only a non-null result is processed here, and it is processed at once, in this call.
        String locKey = PrefUtility.getWidgetLocationKey(appWidgetId, PrefUtility.getString(MainActivity.PREF_CURRENT_LOCATION, null));
        if (locKey == null)
            return;
        PrefUtility.putWidgetLocationKey(appWidgetId, locKey);

        AppUtility.debug(TAG, "widgetTideWeatherDataRefresh : locationKey : " + locKey);

        // try to update current location data .....
        try {
            TideData data = this.forecastProvider.requestData(locKey, AppUtility.formatToday("yyyy-MM-dd"));
            if (data != null) {
                onReceiveComplete(data);
            }

        } catch (Exception e) {
            AppUtility.warn(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onRequestRealtimeTide() {

    }

    /**
     * Holds the display strings for one location; onReceiveComplete fills it and PrefUtility
     * stores it keyed by the English location name. Every value is display-ready text, and "-"
     * marks a missing value.
     */
    public static class WidgetContent implements Parcelable {

        /* Parcel Definition - START */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order is the wire format: createFromParcel must read in exactly this
            // order. It differs from the field declaration order (waterTemp is written after
            // sunSet), so a new field must be added at the same position in both methods.
            out.writeString(weatherTm);
            out.writeString(weatherTmAnn);
            out.writeString(locationName);
            out.writeString(locationNameEng);
            out.writeString(weatherIcon);
            out.writeString(weatherDesc);
            out.writeString(airTemp);
            out.writeString(reh);
            out.writeString(windDir);
            out.writeString(windSpeed);
            out.writeString(rain);

            out.writeString(lunar);
            out.writeString(manjo);
            out.writeString(ganjo);

            out.writeString(sunRise);
            out.writeString(sunSet);

            out.writeString(waterTemp);

            out.writeString(mool);
            out.writeString(moonAge);
        }

        public static final Parcelable.Creator<WidgetContent> CREATOR = new Parcelable.Creator<WidgetContent>() {

            @Override
            public WidgetContent createFromParcel(Parcel source) {

                // writeToParcel 과 같은 순서로 읽음
                WidgetContent content = new WidgetContent();
                // Reads follow writeToParcel one by one; a mismatch would silently put values into
                // the wrong fields, since all of them are strings.
                content.setWeatherTm(source.readString());
                content.setWeatherTmAnn(source.readString());
                content.setLocationName(source.readString());
                content.setLocationNameEng(source.readString());
                content.setWeatherIcon(source.readString());
                content.setWeatherDesc(source.readString());
                content.setAirTemp(source.readString());
                content.setReh(source.readString());
                content.setWindDir(source.readString());
                content.setWindSpeed(source.readString());
                content.setRain(source.readString());
                content.setLunar(source.readString());
                content.setManjo(source.readString());
                content.setGanjo(source.readString());
                content.setSunRise(source.readString());
                content.setSunSet(source.readString());
                content.setWaterTemp(source.readString());
                content.setMool(source.readString());
                content.setMoonAge(source.readString());

                return content;
            }

            @Override
            public WidgetContent[] newArray(int size) {
                return new WidgetContent[size];
            }
        };

        /* Parcel Definition - END */

        private String weatherTm;
        /**
         * weatherTm is the "현재" label for the forecast hour, and weatherTmAnn is the announcement
         * label 30 minutes after the observation time.
         */
        private String weatherTmAnn;
        private String locationName;
        private String locationNameEng;
        /**
         * Code from WeatherUtility.getDFSWfCode, or empty when there is no weather data.
         */
        private String weatherIcon;
        private String weatherDesc;
        private String airTemp;
        /**
         * Humidity value with "%" appended; windDir carries the "풍" suffix and windSpeed the "m/s"
         * suffix.
         */
        private String reh;
        private String windDir;
        private String windSpeed;
        private String rain;

        private String lunar;
        /**
         * Newline-separated "time(height)" lists: manjo for events typed "고조", ganjo for all
         * others, with "-" when empty.
         */
        private String manjo;
        private String ganjo;

        private String waterTemp;
        private String sunRise;
        private String sunSet;

        /**
         * mool is the text from AppUtility.mool for the location's section and lunar day; moonAge
         * is an image name such as "moonage_03".
         */
        private String mool;
        private String moonAge;

        public String getAirTemp() {

            return airTemp;
        }

        public String getGanjo() {

            return ganjo;
        }

        public String getLocationName() {

            return locationName;
        }

        public String getLocationNameEng() {

            return locationNameEng;
        }

        public String getLunar() {

            return lunar;
        }

        public String getManjo() {

            return manjo;
        }

        public String getMool() {
            return this.mool;
        }

        public String getMoonAge() {
            return this.moonAge;
        }

        public String getRain() {

            return rain;
        }

        public String getReh() {

            return reh;
        }

        public String getSunRise() {

            return sunRise;
        }

        public String getSunSet() {

            return sunSet;
        }

        public String getWaterTemp() {

            return waterTemp;
        }

        public String getWeatherDesc() {

            return weatherDesc;
        }

        public String getWeatherIcon() {

            return weatherIcon;
        }

        public String getWeatherTm() {

            return weatherTm;
        }

        public String getWeatherTmAnn() {

            return weatherTmAnn;
        }

        public String getWindDir() {

            return windDir;
        }

        public String getWindSpeed() {

            return windSpeed;
        }

        public void setAirTemp(String airTemp) {

            this.airTemp = airTemp;
        }

        public void setGanjo(String ganjo) {

            this.ganjo = ganjo;
        }

        public void setLocationName(String locationName) {

            this.locationName = locationName;
        }

        public void setLocationNameEng(String locationNameEng) {

            this.locationNameEng = locationNameEng;
        }

        public void setLunar(String lunar) {

            this.lunar = lunar;
        }

        public void setManjo(String manjo) {

            this.manjo = manjo;
        }

        public void setMool(String mool) {
            this.mool = mool;
        }

        public void setMoonAge(String moonAge) {
            this.moonAge = moonAge;
        }

        public void setRain(String rain) {

            this.rain = rain;
        }

        public void setReh(String reh) {

            this.reh = reh;
        }

        public void setSunRise(String sunRise) {

            this.sunRise = sunRise;
        }

        public void setSunSet(String sunSet) {

            this.sunSet = sunSet;
        }

        public void setWaterTemp(String waterTemp) {

            this.waterTemp = waterTemp;
        }

        public void setWeatherDesc(String weatherDesc) {

            this.weatherDesc = weatherDesc;
        }

        public void setWeatherIcon(String weatherIcon) {

            this.weatherIcon = weatherIcon;
        }

        public void setWeatherTm(String weatherTm) {

            this.weatherTm = weatherTm;
        }

        public void setWeatherTmAnn(String weatherTmAnn) {

            this.weatherTmAnn = weatherTmAnn;
        }

        public void setWindDir(String windDir) {

            this.windDir = windDir;
        }

        public void setWindSpeed(String windSpeed) {

            this.windSpeed = windSpeed;
        }

        @Override
        public String toString() {
            // Used in the debug log in onReceiveComplete and lists every field, including the
            // multi-line tide text.
            return "WidgetContent [weatherTm=" + weatherTm + ", weatherTmAnn=" + weatherTmAnn + ", locationName=" + locationName + ", locationNameEng=" + locationNameEng + ", weatherIcon=" + weatherIcon + ", weatherDesc=" + weatherDesc + ", airTemp=" + airTemp + ", reh=" + reh + ", windDir=" + windDir + ", windSpeed=" + windSpeed + ", rain=" + rain + ", lunar=" + lunar + ", manjo=" + manjo + ", ganjo=" + ganjo + ", waterTemp=" + waterTemp + ", sunRise=" + sunRise + ", sunSet=" + sunSet + ", mool=" + mool + ", moonAge=" + moonAge + "]";
        }

    }
}
