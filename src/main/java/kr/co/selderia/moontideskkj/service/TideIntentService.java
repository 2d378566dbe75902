/*
 * Runs network fetches and favorite-location alarm edits on the IntentService worker thread, one
 * intent at a time, and reports each outcome as a broadcast. Callers use the static startAction
 * helpers, which pack an action and extras into an explicit intent; onHandleIntent reads them back
 * and dispatches to a fetch or handle method. Most weather handlers follow one path: reuse a JSON
 * file under getWeatherTemporaryRoot unless it is missing or force is set, otherwise download into
 * it, parse it into data objects, and send an _UPDATED broadcast with a result flag and the parsed
 * data. The tide calendar and forecast handlers send the cached file path instead of parsed data.
 * The alarm handlers rewrite the favorite-location preference and show a toast on the main thread.
 */
package kr.co.selderia.moontideskkj.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.selderia.moontideskkj.MainApplication;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.CityForecast;
import kr.co.selderia.moontideskkj.data.CityForecastItem;
import kr.co.selderia.moontideskkj.data.CityWeather;
import kr.co.selderia.moontideskkj.data.CityWeatherItem;
import kr.co.selderia.moontideskkj.data.CityYesterday;
import kr.co.selderia.moontideskkj.data.CityYesterdayItem;
import kr.co.selderia.moontideskkj.data.EqkReport;
import kr.co.selderia.moontideskkj.data.OceanForecastData;
import kr.co.selderia.moontideskkj.data.SeaWeather;
import kr.co.selderia.moontideskkj.data.SeaWeatherObs;
import kr.co.selderia.moontideskkj.data.TyphoonAnnounce;
import kr.co.selderia.moontideskkj.data.TyphoonForecast;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As an IntentService, each queued intent runs to completion on one background worker thread
 * before the next one starts, so the handlers below do not run concurrently with each other.
 * Blocking network and file I/O is therefore done inline, and UI work such as the alarm toasts is
 * posted to the main looper.
 */
public class TideIntentService extends IntentService {
    /**
     * Log tag passed to the AppUtility debug, warn and error calls in this class.
     */
    private static final String TAG = "TideIntentService";

    /**
     * Request actions that onHandleIntent dispatches on. TIDE_CALENDAR, TIDE_CALENDAR_WEEKLY,
     * WFORECAST, WEATHER_WARNING and TYPHOON_WARNING are also reused as the action of the local
     * result broadcast. The same string therefore names both the request sent with startService
     * and the reply sent through LocalBroadcastManager. The request goes by explicit component to
     * this service, while the reply reaches only receivers registered with LocalBroadcastManager.
     */
    public static final String ACTION_TIDE_CALENDAR = "kr.co.selderia.moontideskkj.service.action.TIDE_CALENDAR";
    public static final String ACTION_TIDE_CALENDAR_WEEKLY = "kr.co.selderia.moontideskkj.service.action.TIDE_CALENDAR_WEEKLY";
    public static final String ACTION_TIDE_CALENDAR_RANGE = "kr.co.selderia.moontideskkj.service.action.TIDE_CALENDAR_RANGE";
    public static final String ACTION_APPS = "kr.co.selderia.moontideskkj.service.action.APPS";
    public static final String ACTION_SET_TIDE_ALARM = "kr.co.selderia.moontideskkj.service.action.SET_TIDE_ALARM";
    public static final String ACTION_TOGGLE_TIDE_ALARM = "kr.co.selderia.moontideskkj.service.action.TOGGLE_TIDE_ALARM";
    public static final String ACTION_FETCH_SEQUENCIAL_TIDE_INFO = "kr.co.selderia.moontideskkj.service.action.FETCH_SEQUENCIAL_TIDE_INFO";
    public static final String ACTION_WEATHER_WARNING = "kr.co.selderia.moontideskkj.service.action.WEATHER_WARNING";
    public static final String ACTION_TYPHOON_WARNING = "kr.co.selderia.moontideskkj.service.action.TYPHOON_WARNING";
    public static final String ACTION_LOCATION_SELECTED = "kr.co.selderia.moontideskkj.service.action.ACTION_LOCATION_SELECTED";
    public static final String ACTION_WEATHER_DATA = "kr.co.selderia.moontideskkj.service.action.WEATHER_DATA";
    public static final String ACTION_WEATHER_DATA_PARSE = "kr.co.selderia.moontideskkj.service.action.WEATHER_DATA_PARSE";
    /**
     * Action of the local broadcast that fetchApps sends. It carries the raw response text under
     * EXTRA_PARAM_DATA, or an empty string when the request failed.
     */
    public static final String ACTION_APPS_RECEIVED = "kr.co.selderia.moontideskkj.service.action.APPS_RECEIVED";
    /**
     * Action of the result that fetchSequencialTideInfo sends to TideAlarmReceiver through
     * Context.sendBroadcast with an explicit component, not through the local manager. The boolean
     * outcome travels under EXTRA_PARAM_RESULT.
     */
    public static final String ACTION_SEQUENCIAL_TIDE_INFO_RECEIVED = "kr.co.selderia.moontideskkj.service.action.SEQUENCIAL_TIDE_INFO_RECEIVED";
    /**
     * Action of the local broadcast that handleTideCalendarRange sends with the location id, the
     * start and end strings and a boolean result.
     */
    public static final String ACTION_TIDE_CALENDAR_RANGE_RECEIVED = "kr.co.selderia.moontideskkj.service.action.TIDE_CALENDAR_RANGE_RECEIVED";
    public static final String FONT_SIZE_CHANGED = "kr.co.selderia.moontideskkj.service.action.FONT_SIZE_CHANGED";
    /**
     * Also the action of the reply that fetchWForecast broadcasts, which carries the cached file
     * path rather than parsed data.
     */
    public static final String ACTION_WFORECAST = "kr.co.selderia.moontideskkj.service.action.WFORECAST";
    public static final String ACTION_CITY_WEATHER = "kr.co.selderia.moontideskkj.service.action.ACTION_CITY_WEATHER";
    public static final String ACTION_CITY_FORECAST = "kr.co.selderia.moontideskkj.service.action.ACTION_CITY_FORECAST";
    public static final String ACTION_CITY_YESTERDAY = "kr.co.selderia.moontideskkj.service.action.ACTION_CITY_YESTERDAY";
    public static final String ACTION_TYPHOON = "kr.co.selderia.moontideskkj.service.action.ACTION_TYPHOON";
    public static final String ACTION_SEA_WEATHER_OBS = "kr.co.selderia.moontideskkj.service.action.ACTION_SEA_WEATHER_OBS";
    public static final String ACTION_SEA_WEATHER_OBS_RECENT = "kr.co.selderia.moontideskkj.service.action.ACTION_SEA_WEATHER_OBS_RECENT";
    public static final String ACTION_SEA_WEATHER = "kr.co.selderia.moontideskkj.service.action.ACTION_SEA_WEATHER";
    public static final String ACTION_EQK_REPORT = "kr.co.selderia.moontideskkj.service.action.ACTION_EQK_REPORT";
    public static final String ACTION_OCEAN_FORECAST = "kr.co.selderia.moontideskkj.service.action.ACTION_OCEAN_FORECAST";

    /**
     * Result actions for the cached weather handlers. BROADCAST_ARG_RESULT is true after a cache
     * hit or a finished download, and false when the handler's catch block runs. EXTRA_PARAM_FORCE
     * echoes the request, and EXTRA_PARAM_DATA holds whatever the parse method returned, which may
     * be null.
     */
    public static final String BROADCAST_CITY_WEATHER_UPDATED = "kr.co.selderia.moontideskkj.service.action.BROADCAST_CITY_WEATHER_UPDATED";
    public static final String BROADCAST_CITY_FORECAST_UPDATED = "kr.co.selderia.moontideskkj.service.action.BROADCAST_CITY_FORECAST_UPDATED";
    public static final String BROADCAST_CITY_YESTERDAY_UPDATED = "kr.co.selderia.moontideskkj.service.action.BROADCAST_CITY_YESTERDAY_UPDATED";
    public static final String BROADCAST_TYPHOON_UPDATED = "kr.co.selderia.moontideskkj.service.action.BROADCAST_TYPHOON_UPDATED";
    public static final String BROADCAST_SEA_WEATHER_UPDATED = "kr.co.selderia.moontideskkj.service.action.BROADCAST_SEA_WEATHER_UPDATED";
    public static final String BROADCAST_SEA_WEATHER_OBS_UPDATED = "kr.co.selderia.moontideskkj.service.action.BROADCAST_SEA_WEATHER_OBS_UPDATED";
    public static final String BROADCAST_SEA_WEATHER_OBS_RECENT_UPDATED = "kr.co.selderia.moontideskkj.service.action.BROADCAST_SEA_WEATHER_OBS_RECENT_UPDATED";
    public static final String BROADCAST_EQK_REPORT_UPDATED = "kr.co.selderia.moontideskkj.service.action.BROADCAST_EQK_REPORT_UPDATED";
    public static final String BROADCAST_OCEAN_FORECAST_UPDATED = "kr.co.selderia.moontideskkj.service.action.BROADCAST_OCEAN_FORECAST_UPDATED";
    /**
     * Base addresses for the three request hosts. They are public and not final, so other code can
     * reassign them, and every URL is concatenated at request time, so a new value applies from
     * the next intent handled. Every request to API_SOURCE_BASE_URL except fetchApps passes its
     * connection to AppUtility.addApiToken; the other two hosts are called without it.
     */
    public static String KMA_SOURCE_BASE_URL = "http://www.weather.go.kr";
    public static String SMARTWEATHER_API_SOURCE_BASE_URL = "http://weather-api.example";
    public static String API_SOURCE_BASE_URL = "https://tide-api.example";
    /**
     * Connect timeout in milliseconds, so 7000 means 7 seconds. It is passed only to
     * setConnectTimeout, so it bounds connection setup, and reading the body keeps the
     * connection's own read timeout.
     */
    public static final int HTTP_CONNECTION_TIMEOUT = 7000;
    /**
     * Payload key whose type depends on the broadcast. It is a String for ACTION_APPS_RECEIVED and
     * a Parcelable ArrayList for the city forecast, typhoon and ocean results. The other weather
     * results pass a single object or list through the plain putExtra overloads. It is left out
     * when cache is null at send time.
     */
    public static final String EXTRA_PARAM_DATA = "kr.co.selderia.moontideskkj.service.extra.PARAM_DATA";

    /**
     * Location key used as a request extra. The tide calendar, forecast and range replies echo it,
     * which lets receivers match a reply to the location they asked for.
     */
    public static final String EXTRA_PARAM_LOCATION_ID = "kr.co.selderia.moontideskkj.service.extra.PARAM_LOCATION_ID";
    /**
     * Month string for tide calendar requests. The handlers replace any value whose length is not
     * 7 with the current month in yyyy-MM form and echo the value they actually used.
     */
    public static final String EXTRA_PARAM_DATE = "kr.co.selderia.moontideskkj.service.extra.PARAM_DATE";
    /**
     * Start and end of the available calendar range. Both stay empty strings unless the range
     * response reported success.
     */
    public static final String EXTRA_PARAM_DATE_START = "kr.co.selderia.moontideskkj.service.extra.PARAM_DATE_START";
    public static final String EXTRA_PARAM_DATE_LAST = "kr.co.selderia.moontideskkj.service.extra.PARAM_DATE_LAST";
    /**
     * Boolean outcome key for the warning checks, the sequential tide fetch and the range request;
     * the cached weather handlers use BROADCAST_ARG_RESULT instead.
     */
    public static final String EXTRA_PARAM_RESULT = "kr.co.selderia.moontideskkj.service.extra.PARAM_RESULT";
    /**
     * Boolean request flag. When true, the handler downloads even if a cache file already exists;
     * most handlers echo it in the reply.
     */
    public static final String EXTRA_PARAM_FORCE = "kr.co.selderia.moontideskkj.service.extra.PARAM_FORCE";
    /**
     * Station id for the recent sea observation request. It is formatted into both the cache file
     * name and the request path, so a null id becomes the text null in both.
     */
    public static final String EXTRA_PARAM_STN_ID = "kr.co.selderia.moontideskkj.service.extra.PARAM_STN_ID";
    /**
     * New notification state for the set-alarm request; when absent it reads as false.
     */
    public static final String EXTRA_PARAM_ENABLED = "kr.co.selderia.moontideskkj.service.extra.PARAM_ENABLED";
    /**
     * Absolute path of the cached JSON file. It is put on the tide calendar and forecast replies
     * only when the cache step reached its end without an exception.
     */
    public static final String EXTRA_PARAM_FILE_PATH = "kr.co.selderia.moontideskkj.service.extra.PARAM_FILE_PATH";
    public static final String EXTRA_PARAM_SILENCE = "kr.co.selderia.moontideskkj.service.extra.PARAM_SILENCE";

    /**
     * Request keys for the ocean forecast area codes. The reply echoes the same codes under the
     * separate BROADCAST_ARG keys below, so receivers must read the reply with those keys, not
     * these.
     */
    public static final String EXTRA_PARAM_OCEAN_AREA_TOP_CODE = "kr.co.selderia.moontideskkj.service.extra.EXTRA_PARAM_OCEAN_AREA_TOP_CODE";
    public static final String EXTRA_PARAM_OCEAN_AREA_BOTTOM_CODE = "kr.co.selderia.moontideskkj.service.extra.EXTRA_PARAM_OCEAN_AREA_BOTTOM_CODE";
    public static final String BROADCAST_ARG_OCEAN_AREA_TOP_CODE = "kr.co.selderia.moontideskkj.service.action.BROADCAST_ARG_OCEAN_AREA_TOP_CODE";
    public static final String BROADCAST_ARG_OCEAN_AREA_BOTTOM_CODE = "kr.co.selderia.moontideskkj.service.action.BROADCAST_ARG_OCEAN_AREA_BOTTOM_CODE";
    /**
     * Boolean outcome key on each _UPDATED broadcast.
     */
    public static final String BROADCAST_ARG_RESULT = "kr.co.selderia.moontideskkj.service.action.BROADCAST_ARG_RESULT";


    /**
     * IntentService uses the name given to super for its worker thread.
     */
    public TideIntentService() {
        super("TideIntentService");
    }

    /**
     * Each startAction helper builds an explicit intent to this service, copies its arguments into
     * extras under the keys above, and calls startService. The work happens later on the worker
     * thread, and the caller learns the outcome only from the matching broadcast.
     */
    public static void startActionToggleTideAlarm(Context context, String locationId) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_TOGGLE_TIDE_ALARM);
        intent.putExtra(EXTRA_PARAM_LOCATION_ID, locationId);
        context.startService(intent);
    }

    /**
     * The target state is passed as given. handleSetTideAlarm also turns off every other enabled
     * favorite.
     */
    public static void startActionSetTideAlarm(Context context, String locationId, boolean enabled) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_SET_TIDE_ALARM);
        intent.putExtra(EXTRA_PARAM_LOCATION_ID, locationId);
        intent.putExtra(EXTRA_PARAM_ENABLED, enabled);
        context.startService(intent);
    }

    /**
     * Requests the same monthly cache file as startActionTideCalendar, but the reply goes out
     * under ACTION_TIDE_CALENDAR_WEEKLY, so listeners for either action see only their own
     * replies.
     */
    public static void startActionTideCalendarWeekly(Context context, String locationId, String date, boolean force) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_TIDE_CALENDAR_WEEKLY);
        intent.putExtra(EXTRA_PARAM_LOCATION_ID, locationId);
        intent.putExtra(EXTRA_PARAM_DATE, date);
        intent.putExtra(EXTRA_PARAM_FORCE, force);
        context.startService(intent);
    }

    /**
     * The location id becomes part of both the cache file name and the request path.
     */
    public static void startActionWForecast(Context context, String locationId, boolean force) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_WFORECAST);
        intent.putExtra(EXTRA_PARAM_LOCATION_ID, locationId);
        intent.putExtra(EXTRA_PARAM_FORCE, force);
        context.startService(intent);
    }

    public static void startActionTideCalendar(Context context, String locationId, String date, boolean force) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_TIDE_CALENDAR);
        intent.putExtra(EXTRA_PARAM_LOCATION_ID, locationId);
        intent.putExtra(EXTRA_PARAM_DATE, date);
        intent.putExtra(EXTRA_PARAM_FORCE, force);
        context.startService(intent);
    }

    /**
     * Takes no force flag, because the range request goes to the network on each call and is never
     * cached.
     */
    public static void startActionTideCalendarRange(Context context, String locationId) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_TIDE_CALENDAR_RANGE);
        intent.putExtra(EXTRA_PARAM_LOCATION_ID, locationId);
        context.startService(intent);
    }

    /**
     * The reply is the raw response text, not parsed, and is empty if the request failed.
     */
    public static void startActionApps(Context context) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_APPS);
        context.startService(intent);
    }


    /**
     * Takes no arguments, because the handler reads the enabled favorites from preferences itself.
     */
    public static void startActionFetchSequencialTideInfo(Context context) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_FETCH_SEQUENCIAL_TIDE_INFO);
        context.startService(intent);
    }

    /**
     * The reply only says, as a boolean, whether a warning is in effect.
     */
    public static void startActionWeatherWarning(Context context) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_WEATHER_WARNING);
        context.startService(intent);
    }

    public static void startActionTyphoonWarning(Context context) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_TYPHOON_WARNING);
        context.startService(intent);
    }

    /**
     * The city, typhoon, sea and earthquake helpers share one shape: a force flag decides whether
     * the handler reuses its fixed-name cache file or downloads again.
     */
    public static void startActionCityWeather(Context context, boolean force) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_CITY_WEATHER);
        intent.putExtra(EXTRA_PARAM_FORCE, force);
        context.startService(intent);
    }

    public static void startActionCityForecast(Context context, boolean force) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_CITY_FORECAST);
        intent.putExtra(EXTRA_PARAM_FORCE, force);
        context.startService(intent);
    }

    public static void startActionCityYesterday(Context context, boolean force) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_CITY_YESTERDAY);
        intent.putExtra(EXTRA_PARAM_FORCE, force);
        context.startService(intent);
    }

    public static void startActionTyphoon(Context context, boolean force) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_TYPHOON);
        intent.putExtra(EXTRA_PARAM_FORCE, force);
        context.startService(intent);
    }

    public static void startActionSeaWeather(Context context, boolean force) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_SEA_WEATHER);
        intent.putExtra(EXTRA_PARAM_FORCE, force);
        context.startService(intent);
    }

    public static void startActionSeaWeatherObs(Context context, boolean force) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_SEA_WEATHER_OBS);
        intent.putExtra(EXTRA_PARAM_FORCE, force);
        context.startService(intent);
    }

    /**
     * Each station gets its own cache file, so forcing one station does not refresh the others.
     */
    public static void startActionSeaWeatherObsRecent(Context context, String stnId, boolean force) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_SEA_WEATHER_OBS_RECENT);
        intent.putExtra(EXTRA_PARAM_STN_ID, stnId);
        intent.putExtra(EXTRA_PARAM_FORCE, force);
        context.startService(intent);
    }

    public static void startActionEqkReport(Context context, boolean force) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_EQK_REPORT);
        intent.putExtra(EXTRA_PARAM_FORCE, force);
        context.startService(intent);
    }


    /**
     * Each pair of area codes gets its own cache file, named from both codes in top-then-bottom
     * order.
     */
    public static void startActionOceanForecast(Context context, String area_top_code, String area_bottom_code, boolean force) {
        Intent intent = new Intent(context, TideIntentService.class);
        intent.setAction(ACTION_OCEAN_FORECAST);
        intent.putExtra(EXTRA_PARAM_OCEAN_AREA_TOP_CODE, area_top_code);
        intent.putExtra(EXTRA_PARAM_OCEAN_AREA_BOTTOM_CODE, area_bottom_code);
        intent.putExtra(EXTRA_PARAM_FORCE, force);
        context.startService(intent);
    }

    /**
     * Dispatches on the action string. A null intent, or an action not listed here, is ignored and
     * produces no broadcast. Boolean extras default to false when absent, so a request without
     * EXTRA_PARAM_FORCE reuses any cached file.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_TIDE_CALENDAR.equals(action)) {
                final String locationId = intent.getStringExtra(EXTRA_PARAM_LOCATION_ID);
                // date may be null or malformed here; the handler substitutes the current month.
                final String date = intent.getStringExtra(EXTRA_PARAM_DATE);
                final boolean force = intent.getBooleanExtra(EXTRA_PARAM_FORCE, false);
                handleTideCalendar(locationId, date, force);
            } else if (ACTION_TIDE_CALENDAR_WEEKLY.equals(action)) {
                final String locationId = intent.getStringExtra(EXTRA_PARAM_LOCATION_ID);
                final String date = intent.getStringExtra(EXTRA_PARAM_DATE);
                final boolean force = intent.getBooleanExtra(EXTRA_PARAM_FORCE, false);
                handleTideCalendarWeekly(locationId, date, force);
            } else if (ACTION_WEATHER_WARNING.equals(action)) {
                fetchWeatherWarning();
            } else if (ACTION_TYPHOON_WARNING.equals(action)) {
                handleTyphoonWarning();
            } else if (ACTION_TOGGLE_TIDE_ALARM.equals(action)) {
                final String locationId = intent.getStringExtra(EXTRA_PARAM_LOCATION_ID);
                handleToggleTideAlarm(locationId);
            } else if (ACTION_SET_TIDE_ALARM.equals(action)) {
                final String locationId = intent.getStringExtra(EXTRA_PARAM_LOCATION_ID);
                final boolean enabled = intent.getBooleanExtra(EXTRA_PARAM_ENABLED, false);
                handleSetTideAlarm(locationId, enabled);
            } else if (ACTION_FETCH_SEQUENCIAL_TIDE_INFO.equals(action)) {
                handleFetchSequencialTideInfo();
            } else if (ACTION_TIDE_CALENDAR_RANGE.equals(action)) {
                final String locationId = intent.getStringExtra(EXTRA_PARAM_LOCATION_ID);
                handleTideCalendarRange(locationId);
            } else if (ACTION_APPS.equals(action)) {
                fetchApps();
            } else if (ACTION_WFORECAST.equals(action)) {
                String locationId = intent.getStringExtra(EXTRA_PARAM_LOCATION_ID);
                boolean force = intent.getBooleanExtra(EXTRA_PARAM_FORCE, false);

                fetchWForecast(locationId, force);
            } else if (ACTION_CITY_WEATHER.equals(action)) {
                boolean force = intent.getBooleanExtra(EXTRA_PARAM_FORCE, false);
                handleCityWeather(force);
            } else if (ACTION_CITY_FORECAST.equals(action)) {
                boolean force = intent.getBooleanExtra(EXTRA_PARAM_FORCE, false);
                handleCityForecast(force);
            } else if (ACTION_CITY_YESTERDAY.equals(action)) {
                boolean force = intent.getBooleanExtra(EXTRA_PARAM_FORCE, false);
                handleCityYesterday(force);
            } else if (ACTION_TYPHOON.equals(action)) {
                boolean force = intent.getBooleanExtra(EXTRA_PARAM_FORCE, false);
                handleTyphoon(force);
            } else if (ACTION_SEA_WEATHER.equals(action)) {
                boolean force = intent.getBooleanExtra(EXTRA_PARAM_FORCE, false);
                handleSeaWeather(force);
            } else if (ACTION_SEA_WEATHER_OBS.equals(action)) {
                boolean force = intent.getBooleanExtra(EXTRA_PARAM_FORCE, false);
                handleSeaWeatherObs(force);
            } else if (ACTION_SEA_WEATHER_OBS_RECENT.equals(action)) {
                boolean force = intent.getBooleanExtra(EXTRA_PARAM_FORCE, false);
                String stnId = intent.getStringExtra(EXTRA_PARAM_STN_ID);
                handleSeaWeatherObsRecent(stnId, force);
            } else if (ACTION_EQK_REPORT.equals(action)) {
                boolean force = intent.getBooleanExtra(EXTRA_PARAM_FORCE, false);
                handleEqkReport(force);
            } else if(ACTION_OCEAN_FORECAST.equals(action)){
                boolean force = intent.getBooleanExtra(EXTRA_PARAM_FORCE, false);
                String area_top_code = intent.getStringExtra(EXTRA_PARAM_OCEAN_AREA_TOP_CODE);
                String area_bottom_code = intent.getStringExtra(EXTRA_PARAM_OCEAN_AREA_BOTTOM_CODE);
                fetchOceanForecast(area_top_code, area_bottom_code, force);
            }
        }
    }

    /**
     * Produces a path to one location's forecast JSON rather than parsed data. A file named from
     * the location id is reused unless it is missing or force is set; otherwise the response body
     * is streamed into that file. The reply is built after the finally block, echoes location and
     * force, and carries the path only when no exception occurred, so receivers must treat a
     * missing EXTRA_PARAM_FILE_PATH as failure.
     */
    private void fetchWForecast(String locationId, boolean force) {
        String saveAs = null; // 파일명
        File cache = null;
        HttpURLConnection urlConnection = null;

        try {
            // Each location id gets its own file, for example wforecast_x.json for the id x.
            String name = "wforecast_" + locationId + ".json";
            cache = new File(getWeatherTemporaryRoot(), name);

            if (!cache.exists() || force) {
                // URLEncoder form-encodes and turns a space into +, so the replace restores
                // path-style %20. For example, an id of "a b" becomes "a%20b", while a literal +
                // in the id has already been encoded as %2B and is unaffected.
                String urlString = API_SOURCE_BASE_URL + "/api/wforecast/" + URLEncoder.encode(locationId, "UTF-8").replace("+", "%20");

                AppUtility.debug(TAG, "handleActionWForecast urlString : " + urlString);

                URL url = new URL(urlString);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
                // getInputStream opens the connection and sends the request, so any request setup
                // on urlConnection has to happen before that call.
                AppUtility.addApiToken(urlConnection);

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                cache = saveToCache(in, cache);
            }

            // Reached both on a cache hit and after a successful save. A forced refresh that fails
            // leaves saveAs null even if an older file is still on disk.
            saveAs = cache.getAbsolutePath();
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        // The reply is sent whether or not the fetch worked; only the presence of the path tells
        // the two cases apart.
        Intent intent = new Intent(ACTION_WFORECAST);
        intent.putExtra(EXTRA_PARAM_LOCATION_ID, locationId);
        intent.putExtra(EXTRA_PARAM_FORCE, force);

        if (saveAs != null) {
            intent.putExtra(EXTRA_PARAM_FILE_PATH, saveAs);
        }
        sendBroadcastIntent(intent);
    }

    /**
     * Reads the warning XML as one string and reports true only when it contains the exact text
     * <now>1</now>. Any other content, or any failure to connect or read, reports false. Nothing
     * is cached, so every call goes to the network.
     */
    private void fetchWeatherWarning() {
        HttpURLConnection urlConnection = null;
        boolean rs = false;

        try {
            String urlString = KMA_SOURCE_BASE_URL + "/repositary/xml/wrn/wrn_web_str.xml";
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            String xml = AppUtility.readStream(in);

            AppUtility.debug(TAG, "handleActionWeatherWarning urlString : " + urlString + ", rs : " + xml);

            // This is a plain substring test, not XML parsing, so whitespace or attributes inside
            // the tag would not match.
            if (xml.indexOf("<now>1</now>") > -1) {
                rs = true;
            }
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        // rs starts false, so the reply after a caught exception reports no warning.
        Intent intent = new Intent(ACTION_WEATHER_WARNING);
        intent.putExtra(EXTRA_PARAM_RESULT, rs);

        sendBroadcastIntent(intent);
    }

    /**
     * Uses the same cache-or-download pattern as the handle methods below, keyed by both area
     * codes. cache points at the local path before the download starts, so if
     * downloadOceanForecast throws, the failure reply still tries to parse whatever older file
     * sits at that path. parseOceanForecast returns null on any error, so a missing file just
     * gives a null payload. Both replies echo the codes under the BROADCAST_ARG keys.
     */
    private void fetchOceanForecast(String topCode, String bottomCode, boolean force){
        File cache = null;
        try{
            // This name must match the one downloadOceanForecast writes; if the two differ, the
            // exists check looks at a file the download never touches.
            String name = "ocean_forecasts_" + topCode + "_" + bottomCode + ".json";
            cache = new File(getWeatherTemporaryRoot(), name);

            if (!cache.exists() || force) {
                cache = downloadOceanForecast(topCode, bottomCode);
            }

            // Parsing happens here on the worker thread, so receivers get ready OceanForecastData
            // objects instead of a path.
            Intent intent = new Intent(BROADCAST_OCEAN_FORECAST_UPDATED);
            intent.putExtra(BROADCAST_ARG_OCEAN_AREA_TOP_CODE, topCode);
            intent.putExtra(BROADCAST_ARG_OCEAN_AREA_BOTTOM_CODE, bottomCode);
            intent.putExtra(BROADCAST_ARG_RESULT, true);

            if (cache != null) {
                intent.putParcelableArrayListExtra(EXTRA_PARAM_DATA, parseOceanForecast(topCode, bottomCode, cache));
            }

            sendBroadcastIntent(intent);
        } catch(Exception e){
            AppUtility.warn(TAG, e.getMessage(), e);

            Intent intent = new Intent(BROADCAST_OCEAN_FORECAST_UPDATED);
            intent.putExtra(BROADCAST_ARG_OCEAN_AREA_TOP_CODE, topCode);
            intent.putExtra(BROADCAST_ARG_OCEAN_AREA_BOTTOM_CODE, bottomCode);
            intent.putExtra(BROADCAST_ARG_RESULT, false);
            if (cache != null) {
                intent.putParcelableArrayListExtra(EXTRA_PARAM_DATA, parseOceanForecast(topCode, bottomCode, cache));
            }

            sendBroadcastIntent(intent);
        }
    }

    /**
     * Uses LocalBroadcastManager, so replies stay inside this process and reach only receivers
     * registered through it.
     */
    private void sendBroadcastIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Turns the cached city forecast JSON into one CityForecast per element of the top-level data
     * array, each holding its forecast entries in array order. Any failure reading the file or
     * finding data yields null. Errors inside a single region are caught per element, so that
     * region is dropped and the rest are kept. For example, if the second of three regions lacks
     * wf in one entry, the list has two items.
     */
    private ArrayList<CityForecast> parseCityForecast(File cache) {
        try {
            String str = AppUtility.readFileAll(cache);

            // The body that is exactly the text null is not a JSON object, so it is checked before
            // parsing and returns null without an error being logged.
            if (str.equals("null")) {
                return null;
            }

            JSONObject json = new JSONObject(str);
            ArrayList<CityForecast> list = new ArrayList<>();
            JSONArray dataArray = json.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObject = dataArray.getJSONObject(i);

                // The try wraps the whole region, so a bad value in any one of its forecast
                // entries drops every entry of that region.
                try {
                    String regId = dataObject.getString("regId");
                    String stnId = dataObject.getString("stnId");
                    CityForecast item = new CityForecast();

                    item.setStnId(stnId);
                    item.setRegId(regId);
                    item.setRegName(dataObject.getString("regName"));
                    item.setTmFc(dataObject.getString("tmFc"));

                    // Forecast entries are kept in the order of the forecast array; each of the
                    // ten keys must be present or getString throws.
                    List<CityForecastItem> items = new ArrayList<CityForecastItem>();
                    JSONArray forecastArray = dataObject.getJSONArray("forecast");

                    for (int f = 0; f < forecastArray.length(); f++) {
                        JSONObject forecastObject = forecastArray.getJSONObject(f);
                        CityForecastItem forecastItem = new CityForecastItem();

                        forecastItem.setNumEf(forecastObject.getString("numEf"));
                        forecastItem.setWd1(forecastObject.getString("wd1"));
                        forecastItem.setWdTnd(forecastObject.getString("wdTnd"));
                        forecastItem.setWd2(forecastObject.getString("wd2"));
                        forecastItem.setWsIt(forecastObject.getString("wsIt"));
                        forecastItem.setTa(forecastObject.getString("ta"));
                        forecastItem.setRnSt(forecastObject.getString("rnSt"));
                        forecastItem.setWf(forecastObject.getString("wf"));
                        forecastItem.setWfCd(forecastObject.getString("wfCd"));
                        forecastItem.setRnYn(forecastObject.getString("rnYn"));

                        items.add(forecastItem);
                    }

                    item.setItems(items);

                    list.add(item);
                } catch (Exception e) {
                    AppUtility.debug(TAG, e.getMessage());
                }
            }

            return list;
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Builds one CityWeather from the cached body, with tm from the top level and one item per
     * data element, sorted by getStnKo using String.compareTo, which orders by UTF-16 code units.
     * Unlike parseCityForecast, there is no per-item catch. One element missing any of its nine
     * keys therefore makes the whole result null.
     */
    private CityWeather parseCityWeather(File cache) {
        try {
            String str = AppUtility.readFileAll(cache);
            if (str.equals("null")) {
                return null;
            }

            JSONObject json = new JSONObject(str);
            CityWeather result = new CityWeather();
            result.setTm(json.getString("tm"));

            // getItems is read first and a list is installed only when it is null, so items are
            // appended to whatever list a new CityWeather starts with.
            List<CityWeatherItem> array = result.getItems();

            if (array == null) {
                array = new ArrayList<CityWeatherItem>();
                result.setItems(array);
            }

            // A missing data array throws here, and the catch returns null even though tm was
            // already read.
            JSONArray dataArray = json.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObject = dataArray.getJSONObject(i);
                String stnId = dataObject.getString("stnId");
                CityWeatherItem item = new CityWeatherItem();

                item.setStnId(stnId);
                item.setStnKo(dataObject.getString("stnKo"));
                item.setIcon(dataObject.getString("icon"));
                item.setDesc(dataObject.getString("desc"));

                item.setTa(dataObject.getString("ta"));
                item.setRn1hr(dataObject.getString("rn1hr"));
                item.setSdDay(dataObject.getString("sdDay"));
                item.setWs(dataObject.getString("ws"));
                item.setWd(dataObject.getString("wd"));

                array.add(item);
            }

            // The list is sorted in place and is the one held by result, so the returned object
            // already has the sorted order.
            Collections.sort(array, new Comparator<CityWeatherItem>() {
                @Override
                public int compare(CityWeatherItem lhs, CityWeatherItem rhs) {
                    return lhs.getStnKo().compareTo(rhs.getStnKo());
                }
            });

            return result;
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Follows the same flow as parseCityWeather for the previous-day summary. A null body yields
     * null, and every data element must carry all seven keys or the whole parse returns null.
     * Items are sorted by getStnKo.
     */
    private CityYesterday parseCityYesterday(File cache) {
        try {
            String str = AppUtility.readFileAll(cache);
            if (str.equals("null")) {
                return null;
            }

            JSONObject json = new JSONObject(str);
            CityYesterday result = new CityYesterday();
            // Two zeros are appended to tm, so a tm of 1530 is stored as 153000.
            result.setTm(json.getString("tm") + "00");

            List<CityYesterdayItem> array = new ArrayList<>();
            result.setItems(array);

            JSONArray dataArray = json.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObject = dataArray.getJSONObject(i);
                String stnId = dataObject.getString("stnId");
                CityYesterdayItem item = new CityYesterdayItem();

                item.setStnId(stnId);
                item.setStnKo(dataObject.getString("stnKo"));
                item.setTa(dataObject.getString("ta"));
                item.setTaMax(dataObject.getString("taMax"));
                item.setTaMin(dataObject.getString("taMin"));
                item.setRnDay(dataObject.getString("rnDay"));
                item.setSdNew(dataObject.getString("sdNew"));

                array.add(item);
            }

            Collections.sort(array, new Comparator<CityYesterdayItem>() {
                @Override
                public int compare(CityYesterdayItem lhs, CityYesterdayItem rhs) {
                    return lhs.getStnKo().compareTo(rhs.getStnKo());
                }
            });

            return result;
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Reads a single earthquake report object from the top level of the cached file. Each of the
     * fifteen fields becomes an empty string when its key is missing or JSON null, since isNull is
     * true in both cases. Only an unreadable file, or a body that is not a JSON object, makes the
     * method return null. A body of the text null is in the second group, because there is no
     * separate null check here.
     */
    private EqkReport parseEqkReport(File cache) {
        try {
            String str = AppUtility.readFileAll(cache);

            JSONObject json = new JSONObject(str);
            EqkReport eqkReport = new EqkReport();
            // The isNull guard uses the same fallback for every field, so a receiver cannot tell
            // an absent key from an empty value.
            eqkReport.setStnId(json.isNull("stn_id") ? "" : json.getString("stn_id"));
            eqkReport.setFcTp(json.isNull("fc_tp") ? "" : json.getString("fc_tp"));
            eqkReport.setImg(json.isNull("img") ? "" : json.getString("img"));
            eqkReport.setTmFc(json.isNull("tm_fc") ? "" : json.getString("tm_fc"));
            eqkReport.setTmSeq(json.isNull("tm_seq") ? "" : json.getString("tm_seq"));
            eqkReport.setTmEqk(json.isNull("tm_eqk") ? "" : json.getString("tm_eqk"));
            eqkReport.setTmMsc(json.isNull("tm_msc") ? "" : json.getString("tm_msc"));
            eqkReport.setLat(json.isNull("lat") ? "" : json.getString("lat"));
            eqkReport.setLon(json.isNull("lon") ? "" : json.getString("lon"));
            eqkReport.setLoc(json.isNull("loc") ? "" : json.getString("loc"));
            eqkReport.setMt(json.isNull("mt") ? "" : json.getString("mt"));
            eqkReport.setInT(json.isNull("in_t") ? "" : json.getString("in_t"));
            eqkReport.setDp(json.isNull("dp") ? "" : json.getString("dp"));
            eqkReport.setRem(json.isNull("rem") ? "" : json.getString("rem"));
            eqkReport.setCor(json.isNull("cor") ? "" : json.getString("cor"));

            AppUtility.debug(TAG, "parseEqkReport : " + str + " , eqkReport : " + eqkReport);

            return eqkReport;
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Flattens the daily and midterm sections of the cached ocean forecast into one list, with
     * daily entries first. Every entry gets regId as top/bottom from the request, and regName as
     * the midterm name, a slash, then the daily name. Header fields type, stnId and tmFc come from
     * the entry's own section. Missing or null keys become empty strings, but a missing daily,
     * midterm or forecasts array makes the method return null without logging.
     */
    private ArrayList<OceanForecastData> parseOceanForecast(String topCode, String bottomCode, File cache) {
        try {
            String str = AppUtility.readFileAll(cache);

            JSONObject json = new JSONObject(str);
            ArrayList<OceanForecastData> array = new ArrayList<>();
            JSONObject daily = json.getJSONObject("daily");
            JSONObject mid = json.getJSONObject("midterm");
            // seq keeps counting across both loops. With three daily and two midterm forecasts,
            // the entries get seq 0, 1 and 2, then 3 and 4.
            int seq = 0;
            String midRegName = mid.isNull("reg_name") ? "" : mid.getString("reg_name");
            String dailyRegName = daily.isNull("reg_name") ? "" : daily.getString("reg_name");

            // A missing forecasts array in the daily section throws before any entry is added, so
            // the whole result is null rather than a partial list.
            JSONArray dailyForecastsArray = daily.getJSONArray("forecasts");

            for (int i = 0; i < dailyForecastsArray.length(); i++) {
                JSONObject forecastsObject = dailyForecastsArray.getJSONObject(i);
                OceanForecastData forecastData = new OceanForecastData();
                forecastData.setSeq(seq);
                forecastData.setType(daily.isNull("fct_type") ? "" : daily.getString("fct_type"));
                forecastData.setRegId(topCode + "/" + bottomCode);
                forecastData.setRegName(midRegName + "/" + dailyRegName);
                forecastData.setStnId(daily.isNull("stn_id") ? "" : daily.getString("stn_id"));
                forecastData.setTmFc(daily.isNull("tm_fc") ? "" : daily.getString("tm_fc"));

                // Daily entries fill numEf, wd1, wdTnd, wd2, ws1, ws2, wh1, wh2, wf, wfCd and rnYn
                // but never tmEf. Setters not called keep whatever OceanForecastData starts with.
                forecastData.setNumEf(forecastsObject.isNull("num_ef") ? "" : forecastsObject.getString("num_ef"));
                forecastData.setWd1(forecastsObject.isNull("wd1") ? "" : forecastsObject.getString("wd1"));
                forecastData.setWdTnd(forecastsObject.isNull("wd_tnd") ? "" : forecastsObject.getString("wd_tnd"));
                forecastData.setWd2(forecastsObject.isNull("wd2") ? "" : forecastsObject.getString("wd2"));
                forecastData.setWs1(forecastsObject.isNull("ws1") ? "" : forecastsObject.getString("ws1"));
                forecastData.setWs2(forecastsObject.isNull("ws2") ? "" : forecastsObject.getString("ws2"));
                forecastData.setWh1(forecastsObject.isNull("wh1") ? "" : forecastsObject.getString("wh1"));
                forecastData.setWh2(forecastsObject.isNull("wh2") ? "" : forecastsObject.getString("wh2"));
                forecastData.setWf(forecastsObject.isNull("wf") ? "" : forecastsObject.getString("wf"));
                forecastData.setWfCd(forecastsObject.isNull("wf_cd") ? "" : forecastsObject.getString("wf_cd"));
                forecastData.setRnYn(forecastsObject.isNull("rn_yn") ? "" : forecastsObject.getString("rn_yn"));

                array.add(forecastData);
                seq++;
            }

            // Midterm entries set tmEf, numEf, wf, wfCd, wh1 and wh2 only. They reuse the same
            // regId and regName as the daily entries, but take their header fields from the
            // midterm section.
            JSONArray midForecastsArray = mid.getJSONArray("forecasts");

            for (int i = 0; i < midForecastsArray.length(); i++) {
                JSONObject forecastsObject = midForecastsArray.getJSONObject(i);
                OceanForecastData forecastData = new OceanForecastData();
                forecastData.setSeq(seq);
                forecastData.setType(mid.isNull("fct_type") ? "" : mid.getString("fct_type"));
                forecastData.setRegId(topCode + "/" + bottomCode);
                forecastData.setRegName(midRegName + "/" + dailyRegName);
                forecastData.setStnId(mid.isNull("stn_id") ? "" : mid.getString("stn_id"));
                forecastData.setTmFc(mid.isNull("tm_fc") ? "" : mid.getString("tm_fc"));

                forecastData.setTmEf( forecastsObject.isNull("tm_ef") ? "" : forecastsObject.getString("tm_ef"));
                forecastData.setNumEf( forecastsObject.isNull("num_ef") ? "" : forecastsObject.getString("num_ef"));
                forecastData.setWf(forecastsObject.isNull("wf") ? "" : forecastsObject.getString("wf"));
                forecastData.setWfCd(forecastsObject.isNull("wf_cd") ? "" : forecastsObject.getString("wf_cd"));
                forecastData.setWh1(forecastsObject.isNull("wh1") ? "" : forecastsObject.getString("wh1"));
                forecastData.setWh2(forecastsObject.isNull("wh2") ? "" : forecastsObject.getString("wh2"));

                array.add(forecastData);
                seq++;
            }

            return array;
        } catch (Exception e){
        }
        return null;
    }

    /**
     * Builds a SeaWeather from two sections of the cached body, buoy and lhaws, each with its own
     * tm and data array. Both lists are sorted by getName. Any missing section, tm or data array,
     * or any unreadable element, returns null for the whole result.
     */
    private SeaWeather parseSeaWeather(File cache) {
        try {
            String str = AppUtility.readFileAll(cache);
            JSONObject json = new JSONObject(str);

            // getJSONObject throws on a missing key, so both sections must exist for anything to
            // be returned.
            JSONObject buoyJSON = json.getJSONObject("buoy");
            JSONObject lhawsJSON = json.getJSONObject("lhaws");
            SeaWeather convertedData = new SeaWeather();

            if (buoyJSON != null) {
                //부이데이터
                String tm = buoyJSON.getString("tm");

                // The top-level tm comes from the buoy section only; lhaws items carry their
                // section's tm on each item instead.
                convertedData.setTm(tm);

                List<SeaWeather.Buoy> buoyList = new ArrayList<>();
                JSONArray buoyJSONArray = buoyJSON.getJSONArray("data");

                for (int i = 0; i < buoyJSONArray.length(); i++) {
                    JSONObject buoyJO = buoyJSONArray.getJSONObject(i);
                    SeaWeather.Buoy buoy = new SeaWeather.Buoy();
                    buoy.setTm(tm);
                    buoy.setStnId(buoyJO.isNull("stn_id") ? "" : buoyJO.getString("stn_id"));
                    buoy.setStnKo(buoyJO.isNull("stn_ko") ? "" : buoyJO.getString("stn_ko"));
                    buoy.setStnEn(buoyJO.isNull("stn_en") ? "" : buoyJO.getString("stn_en"));
                    buoy.setWd1(buoyJO.isNull("wd1") ? "" : buoyJO.getString("wd1"));
                    buoy.setWs1(buoyJO.isNull("ws1") ? "" : buoyJO.getString("ws1"));
                    buoy.setWs1Gst(buoyJO.isNull("ws1_gst") ? "" : buoyJO.getString("ws1_gst"));
                    buoy.setWd2(buoyJO.isNull("wd2") ? "" : buoyJO.getString("wd2"));
                    buoy.setWs2(buoyJO.isNull("ws2") ? "" : buoyJO.getString("ws2"));
                    buoy.setWs2Gst(buoyJO.isNull("ws2_gst") ? "" : buoyJO.getString("ws2_gst"));
                    buoy.setPa(buoyJO.isNull("pa") ? "" : buoyJO.getString("pa"));
                    buoy.setHm(buoyJO.isNull("hm") ? "" : buoyJO.getString("hm"));
                    buoy.setTa(buoyJO.isNull("ta") ? "" : buoyJO.getString("ta"));
                    buoy.setTw(buoyJO.isNull("tw") ? "" : buoyJO.getString("tw"));
                    buoy.setWhMax(buoyJO.isNull("wh_max") ? "" : buoyJO.getString("wh_max"));
                    buoy.setWhSig(buoyJO.isNull("wh_sig") ? "" : buoyJO.getString("wh_sig"));
                    buoy.setWhAve(buoyJO.isNull("wh_ave") ? "" : buoyJO.getString("wh_ave"));
                    buoy.setWp(buoyJO.isNull("wp") ? "" : buoyJO.getString("wp"));
                    buoy.setWo(buoyJO.isNull("wo") ? "" : buoyJO.getString("wo"));
                    if (AppUtility.toDouble(buoy.getTw(), -999d) < 0) {
                        buoy.setTw("");
                    }

                    buoyList.add(buoy);
                }

                // Compares by getName. A null name on the left item is treated as the empty
                // string, which sorts before any non-empty name.
                Collections.sort(buoyList, new Comparator<SeaWeather.Buoy>() {
                    @Override
                    public int compare(SeaWeather.Buoy lhs, SeaWeather.Buoy rhs) {
                        if (lhs.getName() == null) {
                            return "".compareTo(rhs.getName());
                        } else {
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    }
                });
                // The buoy list is set only after sorting, so the stored list is already ordered.
                convertedData.setBuoyList(buoyList);
            }

            if (lhawsJSON != null) {
                //등표, 해안선
                String tm = lhawsJSON.getString("tm");

                List<SeaWeather.Lhaws> lhawsList = new ArrayList<>();
                JSONArray lhawsJSONArray = lhawsJSON.getJSONArray("data");
                for (int i = 0; i < lhawsJSONArray.length(); i++) {
                    JSONObject lhawsJO = lhawsJSONArray.getJSONObject(i);
                    SeaWeather.Lhaws lhaws = new SeaWeather.Lhaws();

                    // Each lhaws item records the section tm, because SeaWeather itself keeps only
                    // the buoy tm.
                    lhaws.setTm(tm);
                    lhaws.setStnId(lhawsJO.isNull("stn_id") ? "" : lhawsJO.getString("stn_id"));
                    lhaws.setStnKo(lhawsJO.isNull("stn_ko") ? "" : lhawsJO.getString("stn_ko"));
                    lhaws.setStnEn(lhawsJO.isNull("stn_en") ? "" : lhawsJO.getString("stn_en"));
                    lhaws.setWd(lhawsJO.isNull("wd") ? "" : lhawsJO.getString("wd"));
                    lhaws.setWs(lhawsJO.isNull("ws") ? "" : lhawsJO.getString("ws"));
                    lhaws.setWdIns(lhawsJO.isNull("wd_ins") ? "" : lhawsJO.getString("wd_ins"));
                    lhaws.setWsIns(lhawsJO.isNull("ws_ins") ? "" : lhawsJO.getString("ws_ins"));
                    lhaws.setWsInsTm(lhawsJO.isNull("ws_ins_tm") ? "" : lhawsJO.getString("ws_ins_tm"));
                    lhaws.setTa(lhawsJO.isNull("ta") ? "" : lhawsJO.getString("ta"));
                    lhaws.setTaMin(lhawsJO.isNull("ta_min") ? "" : lhawsJO.getString("ta_min"));
                    lhaws.setTaMinTm(lhawsJO.isNull("ta_min_tm") ? "" : lhawsJO.getString("ta_min_tm"));
                    lhaws.setTaMax(lhawsJO.isNull("ta_max") ? "" : lhawsJO.getString("ta_max"));
                    lhaws.setTaMaxTm(lhawsJO.isNull("ta_max_tm") ? "" : lhawsJO.getString("ta_max_tm"));
                    lhaws.setPs(lhawsJO.isNull("ps") ? "" : lhawsJO.getString("ps"));
                    lhaws.setTw(lhawsJO.isNull("tw") ? "" : lhawsJO.getString("tw"));
                    lhaws.setWhMax(lhawsJO.isNull("wh_max") ? "" : lhawsJO.getString("wh_max"));
                    lhaws.setWhSig(lhawsJO.isNull("wh_sig") ? "" : lhawsJO.getString("wh_sig"));
                    lhaws.setWp(lhawsJO.isNull("wp") ? "" : lhawsJO.getString("wp"));
                    lhaws.setLs(lhawsJO.isNull("ls") ? "" : lhawsJO.getString("ls"));
                    // Applies the same tw blanking rule used for buoys.
                    if (AppUtility.toDouble(lhaws.getTw(), -999d) < 0) {
                        lhaws.setTw("");
                    }

                    lhawsList.add(lhaws);
                }

                Collections.sort(lhawsList, new Comparator<SeaWeather.Lhaws>() {
                    @Override
                    public int compare(SeaWeather.Lhaws lhs, SeaWeather.Lhaws rhs) {
                        if (lhs.getName() == null) {
                            return "".compareTo(rhs.getName());
                        } else {
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    }
                });
                convertedData.setLhawsList(lhawsList);
            }

            return convertedData;
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Wraps each element of the top-level list array in a SeaWeatherObs built from the JSON object
     * itself, keeping response order. A missing list key makes getJSONArray throw, so the method
     * returns null rather than an empty list; an empty array gives an empty list.
     */
    private ArrayList<SeaWeatherObs> parseSeaWeatherObs(File cache) {
        try {
            String str = AppUtility.readFileAll(cache);
            JSONObject json = new JSONObject(str);
            ArrayList<SeaWeatherObs> result = new ArrayList<>();
            JSONArray dataArray = json.getJSONArray("list");

            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    result.add(new SeaWeatherObs(dataObject));
                }
            }

            return result;
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Follows the same steps as parseSeaWeatherObs, applied to a per-station file, and returns the
     * elements in response order.
     */
    private ArrayList<SeaWeatherObs> parseSeaWeatherObsRecent(File cache) {
        try {
            String str = AppUtility.readFileAll(cache);
            JSONObject json = new JSONObject(str);
            ArrayList<SeaWeatherObs> result = new ArrayList<>();
            JSONArray dataArray = json.getJSONArray("list");

            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    result.add(new SeaWeatherObs(dataObject));
                }
            }

            return result;
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Parses a top-level JSON array into one TyphoonAnnounce per element, in array order. String
     * fields fall back to empty strings, and seq and year to 0, when missing or null. Only a body
     * that is not an array, or a present value of the wrong type such as a non-numeric seq, makes
     * the method return null. An empty array yields an empty list.
     */
    private ArrayList<TyphoonAnnounce> parseTyphoonAnnounces(File cache) {
        try {
            String str = AppUtility.readFileAll(cache);
            JSONArray array = new JSONArray(str);
            ArrayList<TyphoonAnnounce> data = new ArrayList<TyphoonAnnounce>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                TyphoonAnnounce announce = new TyphoonAnnounce();

                announce.setImg(object.isNull("img") ? "" : object.getString("img"));
                announce.setImgEn(object.isNull("img_en") ? "" : object.getString("img_en"));
                announce.setName(object.isNull("name") ? "" : object.getString("name"));
                announce.setNameEn(object.isNull("name_en") ? "" : object.getString("name_en"));
                announce.setRef(object.isNull("ref") ? "" : object.getString("ref"));
                announce.setRem(object.isNull("rem") ? "" : object.getString("rem"));
                // getInt accepts a number or a numeric string; any other present value throws and
                // ends the whole parse.
                announce.setSeq(object.isNull("seq") ? 0 : object.getInt("seq"));
                announce.setTmFc(object.isNull("tm_fc") ? "" : object.getString("tm_fc"));
                announce.setTmFcUtc(object.isNull("tm_fc_utc") ? "" : object.getString("tm_fc_utc"));
                announce.setTyp15(object.isNull("typ_15") ? "" : object.getString("typ_15"));
                announce.setTyp15ed(object.isNull("typ_15ed") ? "" : object.getString("typ_15ed"));
                announce.setTyp15edEn(object.isNull("typ_15ed_en") ? "" : object.getString("typ_15ed_en"));
                announce.setTyp15er(object.isNull("typ_15er") ? "" : object.getString("typ_15er"));
                announce.setTyp25(object.isNull("typ_25") ? "" : object.getString("typ_25"));
                announce.setTyp25ed(object.isNull("typ_25ed") ? "" : object.getString("typ_25ed"));
                announce.setTypDir(object.isNull("typ_dir") ? "" : object.getString("typ_dir"));
                announce.setTypDirEn(object.isNull("typ_dir_en") ? "" : object.getString("typ_dir_en"));
                announce.setTypLat(object.isNull("typ_lat") ? "" : object.getString("typ_lat"));
                announce.setTypLon(object.isNull("typ_lon") ? "" : object.getString("typ_lon"));
                announce.setTypLoc(object.isNull("typ_loc") ? "" : object.getString("typ_loc"));
                announce.setTypPs(object.isNull("typ_ps") ? "" : object.getString("typ_ps"));
                announce.setTypSize(object.isNull("typ_size") ? "" : object.getString("typ_size"));
                announce.setTypSizeEn(object.isNull("typ_size_en") ? "" : object.getString("typ_size_en"));
                announce.setTypSp(object.isNull("typ_sp") ? "" : object.getString("typ_sp"));
                announce.setTypStrength(object.isNull("typ_strength") ? "" : object.getString("typ_strength"));
                announce.setTypStrengthEn(object.isNull("typ_strength_en") ? "" : object.getString("typ_strength_en"));
                announce.setTypTm(object.isNull("typ_tm") ? "" : object.getString("typ_tm"));
                announce.setTypTmUtc(object.isNull("typ_tm_utc") ? "" : object.getString("typ_tm_utc"));
                announce.setTypTp(object.isNull("typ_tp") ? "" : object.getString("typ_tp"));
                announce.setTypWs(object.isNull("typ_ws") ? "" : object.getString("typ_ws"));
                announce.setYear(object.isNull("year") ? 0 : object.getInt("year"));

                // Forecasts are attached only when typhoon_info_fcts is present and not null;
                // otherwise the announce keeps whatever forecast list it starts with.
                if (!object.isNull("typhoon_info_fcts")) {
                    List<TyphoonForecast> forecasts = new ArrayList<>();
                    JSONArray forecastArray = object.getJSONArray("typhoon_info_fcts");

                    for (int f = 0; f < forecastArray.length(); f++) {
                        JSONObject forecastObject = forecastArray.getJSONObject(f);
                        TyphoonForecast forecast = new TyphoonForecast();

                        forecast.setFt15(forecastObject.isNull("ft_15") ? "" : forecastObject.getString("ft_15"));
                        forecast.setFt15ed(forecastObject.isNull("ft_15ed") ? "" : forecastObject.getString("ft_15ed"));
                        forecast.setFt15edEn(forecastObject.isNull("ft_15ed_en") ? "" : forecastObject.getString("ft_15ed_en"));
                        forecast.setFt15er(forecastObject.isNull("ft_15er") ? "" : forecastObject.getString("ft_15er"));
                        forecast.setFtDir(forecastObject.isNull("ft_dir") ? "" : forecastObject.getString("ft_dir"));
                        forecast.setFtDirEn(forecastObject.isNull("ft_dir_en") ? "" : forecastObject.getString("ft_dir_en"));
                        forecast.setFtLat(forecastObject.isNull("ft_lat") ? "" : forecastObject.getString("ft_lat"));
                        forecast.setFtLon(forecastObject.isNull("ft_lon") ? "" : forecastObject.getString("ft_lon"));
                        forecast.setFtLoc(forecastObject.isNull("ft_loc") ? "" : forecastObject.getString("ft_loc"));
                        forecast.setFtPs(forecastObject.isNull("ft_ps") ? "" : forecastObject.getString("ft_ps"));
                        forecast.setFtRad(forecastObject.isNull("ft_rad") ? "" : forecastObject.getString("ft_rad"));
                        forecast.setFtSize(forecastObject.isNull("ft_size") ? "" : forecastObject.getString("ft_size"));
                        forecast.setFtSizeEn(forecastObject.isNull("ft_size_en") ? "" : forecastObject.getString("ft_size_en"));
                        forecast.setFtSp(forecastObject.isNull("ft_sp") ? "" : forecastObject.getString("ft_sp"));
                        forecast.setFtStrength(forecastObject.isNull("ft_strength") ? "" : forecastObject.getString("ft_strength"));
                        forecast.setFtStrengthEn(forecastObject.isNull("ft_strength_en") ? "" : forecastObject.getString("ft_strength_en"));
                        forecast.setFtTm(forecastObject.isNull("ft_tm") ? "" : forecastObject.getString("ft_tm"));
                        forecast.setFtTmUtc(forecastObject.isNull("ft_tm_utc") ? "" : forecastObject.getString("ft_tm_utc"));
                        forecast.setFtWs(forecastObject.isNull("ft_ws") ? "" : forecastObject.getString("ft_ws"));

                        forecasts.add(forecast);
                    }

                    announce.setForecasts(forecasts);
                }

                data.add(announce);
            }

            return data;
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Writes the stream into the given file through AppUtility.save and returns that same file.
     * Both save methods are synchronized on this service instance, so their writes do not overlap
     * even if called from another thread.
     */
    private synchronized File saveToCache(InputStream inputStream, File file) throws IOException {
        AppUtility.debug(TAG, "cache : " + file.getAbsolutePath());
        AppUtility.save(inputStream, file);
        return file;
    }

    /**
     * Resolves the bare file name under getWeatherTemporaryRoot before saving. The returned File
     * is the same path the handlers' exists checks look at.
     */
    private synchronized File saveToWeatherFile(InputStream inputStream, String filename) throws IOException {
        File file = new File(getWeatherTemporaryRoot(), filename);
        AppUtility.debug(TAG, "saveAs : " + file.getAbsolutePath());
        AppUtility.save(inputStream, file);
        return file;
    }

    /**
     * Each download method opens one GET connection, streams the body into a fixed cache file and
     * returns it, and lets any exception reach the caller; the finally block only closes the
     * connection. The city, ocean and typhoon downloads go to SMARTWEATHER_API_SOURCE_BASE_URL
     * without addApiToken.
     */
    private File downloadCityForecast() throws IOException {
        HttpURLConnection urlConnection = null;
        File cache = null;

        try {
            String urlString = SMARTWEATHER_API_SOURCE_BASE_URL + "/api/city_forecast";
            URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            cache = saveToWeatherFile(in, "city_forecast.json");
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        return cache;
    }

    private File downloadCityWeather() throws IOException {
        HttpURLConnection urlConnection = null;
        File cache = null;

        try {
            String urlString = SMARTWEATHER_API_SOURCE_BASE_URL + "/api/city_weather";
            URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            cache = saveToWeatherFile(in, "city_weather.json");
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        return cache;
    }

    private File downloadCityYesterday() throws IOException {
        HttpURLConnection urlConnection = null;
        File cache = null;

        try {
            String urlString = SMARTWEATHER_API_SOURCE_BASE_URL + "/api/city_yesterday";
            URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            cache = saveToWeatherFile(in, "city_yesterday.json");
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        return cache;
    }

    /**
     * The earthquake, sea weather and observation downloads call addApiToken before
     * getInputStream, because they go to API_SOURCE_BASE_URL.
     */
    private File downloadEqkReport() throws IOException {
        HttpURLConnection urlConnection = null;
        File cache = null;

        try {
            String urlString = API_SOURCE_BASE_URL + "/api/eqk_report";
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            AppUtility.addApiToken(urlConnection);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            cache = saveToWeatherFile(in, "eqk_report.json");
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        return cache;
    }

    private File downloadOceanForecast(String topCode, String bottomCode) throws IOException {
        HttpURLConnection urlConnection = null;
        File cache = null;

        try {
            // The area codes go into the query as given. The file name below is built the same way
            // fetchOceanForecast builds its cache name.
            String strUrl = String.format(SMARTWEATHER_API_SOURCE_BASE_URL + "/api/ocean_forecasts?top_code=" + topCode + "&bottom_code=" + bottomCode);
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            String name = "ocean_forecasts_" + topCode + "_" + bottomCode + ".json";
            cache = saveToWeatherFile(in, name);

        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }
        return cache;
    }

    private File downloadSeaWeather() throws IOException {
        HttpURLConnection urlConnection = null;
        File cache = null;

        try {
            String urlString = API_SOURCE_BASE_URL + "/api/sea_weather";
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            AppUtility.addApiToken(urlConnection);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            cache = saveToWeatherFile(in, "sea_weather.json");
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        return cache;
    }

    private File downloadSeaWeatherObs() throws IOException {
        HttpURLConnection urlConnection = null;
        File cache = null;

        try {
            String urlString = API_SOURCE_BASE_URL + "/api/sea_weather_obs_last";
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            AppUtility.addApiToken(urlConnection);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            cache = saveToWeatherFile(in, "sea_weather_obs.json");
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        return cache;
    }

    private File downloadSeaWeatherObsRecent(String stnId) throws IOException {
        HttpURLConnection urlConnection = null;
        File cache = null;

        try {
            // stnId is appended to the path as given and formatted into the file name, the same
            // name that handleSeaWeatherObsRecent checks.
            String urlString = API_SOURCE_BASE_URL + "/api/sea_weather_obs_recent/" + stnId;
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            AppUtility.addApiToken(urlConnection);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            cache = saveToWeatherFile(in, String.format("sea_weather_obs_%s.json", stnId));
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        return cache;
    }

    /**
     * Sends the list of enabled location names as one JSON-encoded query parameter, stores the
     * response array in the pref_sequencial_tide_info preference, and then notifies
     * TideAlarmReceiver with a boolean result. The result is true only when the request, the read
     * and parsing the body as a JSON array all succeed. On failure the preference is not written,
     * so it keeps its previous value.
     */
    private void fetchSequencialTideInfo(JSONArray array) {
        HttpURLConnection urlConnection = null;
        boolean rs = true;

        try {
            // The array text is URL-encoded with spaces turned into %20. For example, ["a b"]
            // becomes %5B%22a%20b%22%5D.
            String urlString = API_SOURCE_BASE_URL + "/api/tide_time_sequence?locs=" + URLEncoder.encode(array.toString(), "UTF-8").replace("+", "%20");

            AppUtility.debug(TAG, "fetchSequencialTideInfo urlString : " + urlString);

            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            AppUtility.addApiToken(urlConnection);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            String json = AppUtility.readStream(in);

            // Parsing the body before storing it means a response that is not a JSON array throws
            // here, so nothing is saved and rs becomes false.
            PrefUtility.put("pref_sequencial_tide_info", new JSONArray(json));
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
            rs = false;
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        // Unlike the other replies, this one uses Context.sendBroadcast with an explicit
        // TideAlarmReceiver component, so it is delivered to that receiver class rather than to
        // local listeners. It is sent after the finally block whether the fetch worked or not.
        Intent intent = new Intent(getBaseContext(), TideAlarmReceiver.class);
        intent.setAction(TideIntentService.ACTION_SEQUENCIAL_TIDE_INFO_RECEIVED);
        intent.putExtra(TideIntentService.EXTRA_PARAM_RESULT, rs);

        sendBroadcast(intent);
    }

    /**
     * Reads the same endpoint as handleTyphoonWarning, but keeps the body in typhoons.json for
     * parseTyphoonAnnounces.
     */
    private File downloadTyphoons() throws IOException {
        HttpURLConnection urlConnection = null;
        File cache = null;

        try {
            String urlString = SMARTWEATHER_API_SOURCE_BASE_URL + "/api/typhoons";
            URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            cache = saveToWeatherFile(in, "typhoons.json");
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        return cache;
    }

    /**
     * Requests the app list for this package's own id and broadcasts the body text unparsed. json
     * starts as an empty string and stays empty if any step fails, so receivers get an empty
     * string, not null, on failure.
     */
    private void fetchApps() {
        HttpURLConnection urlConnection = null;
        String json = "";

        try {
            // The package name comes from MainApplication's context, so the query names the
            // installed package.
            String urlString = API_SOURCE_BASE_URL + "/api/apps?app_id=" + MainApplication.getContext().getPackageName();

            AppUtility.debug(TAG, "handleActionTideCalendarRange urlString : " + urlString);

            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            json = AppUtility.readStream(in);
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        // The reply is sent whether or not the request worked; only the content of the string
        // distinguishes the two cases.
        Intent intent = new Intent(ACTION_APPS_RECEIVED);
        intent.putExtra(EXTRA_PARAM_DATA, json);

        sendBroadcastIntent(intent);
    }

    /**
     * cache is first set to the local city_forecast.json path and is replaced by the download's
     * result only when the file is missing or force is set. Because that assignment happens before
     * the download, a failed download still leaves cache pointing at the local path, and the catch
     * block parses whatever older copy is there. parseCityForecast returns null when nothing can
     * be read, so the failure reply may carry stale data or null.
     */
    private void handleCityForecast(boolean force) {
        File cache = null;

        try {
            String name = "city_forecast.json";
            cache = new File(getWeatherTemporaryRoot(), name);

            if (!cache.exists() || force) {
                cache = downloadCityForecast();
            }

            Intent intent = new Intent(BROADCAST_CITY_FORECAST_UPDATED);
            intent.putExtra(BROADCAST_ARG_RESULT, true);
            intent.putExtra(EXTRA_PARAM_FORCE, force);

            // Parsing runs on the worker thread so receivers get a ready ArrayList.
            // putParcelableArrayListExtra requires CityForecast to be Parcelable.
            if (cache != null) {
                intent.putParcelableArrayListExtra(EXTRA_PARAM_DATA, parseCityForecast(cache));
            }

            sendBroadcastIntent(intent);
        } catch (Exception e) {
            // Only a debug log is written here; the failure reply below still carries any cached
            // data.
            AppUtility.debug(TAG, e.getMessage(), e);

            Intent intent = new Intent(TideIntentService.BROADCAST_CITY_FORECAST_UPDATED);
            intent.putExtra(BROADCAST_ARG_RESULT, false);
            intent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                intent.putParcelableArrayListExtra(EXTRA_PARAM_DATA, parseCityForecast(cache));
            }

            sendBroadcastIntent(intent);
        }
    }

    /**
     * Uses the same cache, download and reply flow as handleCityForecast, for city_weather.json.
     * The payload is a single CityWeather, or null if parsing fails.
     */
    private void handleCityWeather(boolean force) {
        File cache = null;

        try {
            String name = "city_weather.json";
            cache = new File(getWeatherTemporaryRoot(), name);

            if (!cache.exists() || force) {
                cache = downloadCityWeather();
            }

            Intent intent = new Intent(BROADCAST_CITY_WEATHER_UPDATED);
            intent.putExtra(BROADCAST_ARG_RESULT, true);
            intent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                intent.putExtra(EXTRA_PARAM_DATA, parseCityWeather(cache));
            }

            sendBroadcastIntent(intent);
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);

            Intent intent = new Intent(TideIntentService.BROADCAST_CITY_WEATHER_UPDATED);
            intent.putExtra(BROADCAST_ARG_RESULT, false);
            intent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                intent.putExtra(EXTRA_PARAM_DATA, parseCityWeather(cache));
            }

            sendBroadcastIntent(intent);
        }
    }

    /**
     * Uses the same flow for city_yesterday.json, producing a CityYesterday whose tm has two zeros
     * appended.
     */
    private void handleCityYesterday(boolean force) {
        File cache = null;

        try {
            String name = "city_yesterday.json";
            cache = new File(getWeatherTemporaryRoot(), name);

            if (!cache.exists() || force) {
                cache = downloadCityYesterday();
            }

            Intent intent = new Intent(BROADCAST_CITY_YESTERDAY_UPDATED);
            intent.putExtra(BROADCAST_ARG_RESULT, true);
            intent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                intent.putExtra(EXTRA_PARAM_DATA, parseCityYesterday(cache));
            }

            sendBroadcastIntent(intent);
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);

            Intent intent = new Intent(TideIntentService.BROADCAST_CITY_YESTERDAY_UPDATED);
            intent.putExtra(BROADCAST_ARG_RESULT, false);
            intent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                intent.putExtra(EXTRA_PARAM_DATA, parseCityYesterday(cache));
            }

            sendBroadcastIntent(intent);
        }
    }

    /**
     * Uses the same flow for eqk_report.json. The payload is one EqkReport, or null when the body
     * is not a JSON object.
     */
    private void handleEqkReport(boolean force) {
        File cache = null;

        try {
            String name = "eqk_report.json";
            cache = new File(getWeatherTemporaryRoot(), name);

            if (!cache.exists() || force) {
                cache = downloadEqkReport();
            }

            Intent resultIntent = new Intent(BROADCAST_EQK_REPORT_UPDATED);
            resultIntent.putExtra(BROADCAST_ARG_RESULT, true);
            resultIntent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                resultIntent.putExtra(EXTRA_PARAM_DATA, parseEqkReport(cache));
            }

            sendBroadcastIntent(resultIntent);
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);

            Intent resultIntent = new Intent(BROADCAST_EQK_REPORT_UPDATED);
            resultIntent.putExtra(BROADCAST_ARG_RESULT, false);
            resultIntent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                resultIntent.putExtra(EXTRA_PARAM_DATA, parseEqkReport(cache));
            }

            sendBroadcastIntent(resultIntent);
        }
    }

    /**
     * Collects the name_en of every favorite whose notification_enabled is true, then clears the
     * tide alarm when there are none or fetches sequential tide data for them. Favorites are
     * stored as a JSON array of strings, each either a plain name or JSON object text. A plain
     * name fails to parse and counts as disabled. For example, an array holding the plain string p
     * and object text with name_en q and notification_enabled true sends only q.
     */
    private void handleFetchSequencialTideInfo() {
        try {
            String location = getBaseContext().getResources().getString(R.string.preference_key_favorite_location);
            JSONArray data = PrefUtility.getJSONArray(location, null);

            if (data == null) {
                data = new JSONArray();
            }

            JSONArray enabled_data = new JSONArray();

            for (int i = 0; i < data.length(); i++) {
                String name = data.getString(i);
                boolean isEnabled = false;

                // name is overwritten before the boolean is read, so an object with name_en but no
                // notification_enabled ends up under its name_en and counts as disabled.
                try {
                    JSONObject json = new JSONObject(name);

                    name = json.getString("name_en");
                    isEnabled = json.getBoolean("notification_enabled");
                } catch (Exception e) {
                }

                if (isEnabled) {
                    enabled_data.put(name);
                }
            }

            // An empty list never reaches the network; the alarm is cleared instead.
            if (enabled_data.length() == 0) {
                NotificationHelper.clearTideAlarm(getBaseContext());
            } else {
                fetchSequencialTideInfo(enabled_data);
            }
        } catch (Exception e) {
            AppUtility.warn(TAG, e.getMessage(), e);
        }
    }

    /**
     * Uses the same cache, download and reply flow for sea_weather.json. The payload is one
     * SeaWeather, or null when either section cannot be read.
     */
    private void handleSeaWeather(boolean force) {
        File cache = null;

        try {
            String name = "sea_weather.json";
            cache = new File(getWeatherTemporaryRoot(), name);

            if (!cache.exists() || force) {
                cache = downloadSeaWeather();
            }

            Intent resultIntent = new Intent(BROADCAST_SEA_WEATHER_UPDATED);
            resultIntent.putExtra(BROADCAST_ARG_RESULT, true);
            resultIntent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                resultIntent.putExtra(EXTRA_PARAM_DATA, parseSeaWeather(cache));
            }

            sendBroadcastIntent(resultIntent);
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);

            Intent resultIntent = new Intent(BROADCAST_SEA_WEATHER_UPDATED);
            resultIntent.putExtra(BROADCAST_ARG_RESULT, false);
            resultIntent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                resultIntent.putExtra(EXTRA_PARAM_DATA, parseSeaWeather(cache));
            }

            sendBroadcastIntent(resultIntent);
        }
    }

    /**
     * Uses the same flow for sea_weather_obs.json. The payload is the list from
     * parseSeaWeatherObs, or null when the list key is missing.
     */
    private void handleSeaWeatherObs(boolean force) {
        File cache = null;

        try {
            String name = "sea_weather_obs.json";
            cache = new File(getWeatherTemporaryRoot(), name);

            if (!cache.exists() || force) {
                cache = downloadSeaWeatherObs();
            }

            Intent resultIntent = new Intent(BROADCAST_SEA_WEATHER_OBS_UPDATED);
            resultIntent.putExtra(BROADCAST_ARG_RESULT, true);
            resultIntent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                resultIntent.putExtra(EXTRA_PARAM_DATA, parseSeaWeatherObs(cache));
            }

            sendBroadcastIntent(resultIntent);
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);

            Intent resultIntent = new Intent(BROADCAST_SEA_WEATHER_OBS_UPDATED);
            resultIntent.putExtra(BROADCAST_ARG_RESULT, false);
            resultIntent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                resultIntent.putExtra(EXTRA_PARAM_DATA, parseSeaWeatherObs(cache));
            }

            sendBroadcastIntent(resultIntent);
        }
    }

    /**
     * Uses the same flow as the other weather handlers, with one cache file per station. Both
     * replies also echo the station id, so receivers can tell which station a reply belongs to.
     */
    private void handleSeaWeatherObsRecent(String stnId, boolean force) {
        File cache = null;

        try {
            // This format must stay equal to the one in downloadSeaWeatherObsRecent, or the exists
            // check and the download would use different files.
            String name = String.format("sea_weather_obs_%s.json", stnId);
            cache = new File(getWeatherTemporaryRoot(), name);

            if (!cache.exists() || force) {
                cache = downloadSeaWeatherObsRecent(stnId);
            }

            Intent resultIntent = new Intent(BROADCAST_SEA_WEATHER_OBS_RECENT_UPDATED);
            resultIntent.putExtra(BROADCAST_ARG_RESULT, true);
            resultIntent.putExtra(EXTRA_PARAM_FORCE, force);
            resultIntent.putExtra(EXTRA_PARAM_STN_ID, stnId);

            if (cache != null) {
                resultIntent.putExtra(EXTRA_PARAM_DATA, parseSeaWeatherObsRecent(cache));
            }

            sendBroadcastIntent(resultIntent);
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);

            Intent resultIntent = new Intent(BROADCAST_SEA_WEATHER_OBS_RECENT_UPDATED);
            resultIntent.putExtra(BROADCAST_ARG_RESULT, false);
            resultIntent.putExtra(EXTRA_PARAM_FORCE, force);
            resultIntent.putExtra(EXTRA_PARAM_STN_ID, stnId);

            if (cache != null) {
                resultIntent.putExtra(EXTRA_PARAM_DATA, parseSeaWeatherObsRecent(cache));
            }

            sendBroadcastIntent(resultIntent);
        }
    }

    /**
     * Sets the favorite matching locationId to the requested state and turns off every other
     * enabled favorite, so after the loop only entries equal to locationId can be enabled. Each
     * rewritten entry becomes object text with name_en and notification_enabled, while other
     * entries keep their original form. The array is written back on every call, but the
     * enabled-list check, the name lookup and the toast run only when some entry was rewritten.
     */
    private void handleSetTideAlarm(String locationId, boolean enabled) {
        try {
            String location = getBaseContext().getResources().getString(R.string.preference_key_favorite_location);
            JSONArray data = PrefUtility.getJSONArray(location, null);

            if (data == null) {
                data = new JSONArray();
            }

            boolean updated = false;
            boolean newValue = false;

            for (int i = 0; i < data.length(); i++) {
                String name = data.getString(i);
                boolean isEnabled = false;

                // name becomes nameEn only after notification_enabled is read. An object lacking
                // that key therefore keeps its whole JSON text as name and cannot equal
                // locationId.
                try {
                    JSONObject json = new JSONObject(name);
                    String nameEn = json.getString("name_en");

                    isEnabled = json.getBoolean("notification_enabled");
                    name = nameEn;
                } catch (Exception e) {
                }

                // Every entry whose name equals locationId gets the requested state, so duplicates
                // are all rewritten. A plain-string favorite matches by its text and is converted
                // to object form.
                if (locationId.equals(name)) {
                    JSONObject json = new JSONObject();

                    json.put("name_en", name);
                    json.put("notification_enabled", enabled);

                    data.put(i, json.toString());

                    newValue = enabled;
                    updated = true;
                } else {
                    if (isEnabled) {
                        JSONObject json = new JSONObject();

                        json.put("name_en", name);
                        json.put("notification_enabled", false);

                        data.put(i, json.toString());

                        updated = true;
                    }
                }
            }

            // Uses the same preference key as the read above, resolved again from resources.
            PrefUtility.put(getBaseContext().getResources().getString(R.string.preference_key_favorite_location), data);

            // updated is also true when the matching entry already had the requested state, so a
            // repeated request still shows the toast.
            if (updated) {
                JSONArray enabled_data = new JSONArray();

                for (int i = 0; i < data.length(); i++) {
                    String name = data.getString(i);
                    boolean isEnabled2 = false;

                    try {
                        JSONObject json = new JSONObject(name);

                        name = json.getString("name_en");
                        isEnabled2 = json.getBoolean("notification_enabled");
                    } catch (Exception e) {
                    }

                    if (isEnabled2) {
                        enabled_data.put(name);
                    }
                }

                // This method only clears the alarm here; it does not start a fetch for the newly
                // enabled location.
                if (enabled_data.length() == 0) {
                    NotificationHelper.clearTideAlarm(getBaseContext());
                }

                // The display name comes from the first entry in the defaults locations array
                // whose name_en equals locationId. With no match the name stays empty, and the
                // toast below uses the message without a location.
                JSONObject defaults = AppUtility.getDefaults(getBaseContext());
                JSONArray locations = defaults.getJSONArray("locations");
                String locationName = "";

                for (int i = 0; i < locations.length(); i++) {
                    JSONObject location2 = locations.getJSONObject(i);

                    if (locationId.equals(location2.getString("name_en"))) {
                        locationName = location2.getString("name");
                        break;
                    }
                }

                final String locationName2 = locationName;
                final boolean alarmEnabled = newValue;

                // onHandleIntent runs on a worker thread without a looper, so the toast is posted
                // to the main looper. The final copies capture the values at post time.
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "";

                        // With a name, the message is the name followed by the _for string;
                        // without one, the plain enabled or disabled string is shown.
                        if (locationName2.equals("")) {
                            msg = getResources().getString(alarmEnabled ?
                                    R.string.tide_alarm_enabled : R.string.tide_alarm_disabled);
                        } else {
                            msg = locationName2 + getResources().getString(alarmEnabled ?
                                    R.string.tide_alarm_enabled_for : R.string.tide_alarm_disabled_for);
                        }

                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Makes sure a monthly tide calendar file for one location exists and broadcasts its path. The
     * month is normalized first, and the file tcal_<location>_<month>.json is reused unless it is
     * missing or force is set; otherwise the body is streamed into it. The reply echoes the
     * location, the month actually used and force, plus the path only when no exception occurred.
     */
    private void handleTideCalendar(String locationId, String year_month, boolean force) {
        String saveAs = null; // 파일명
        File cache = null;
        HttpURLConnection urlConnection = null;

        try {
            // Only the length is checked, so any 7-character value passes. Null, empty or any
            // other length is replaced by the current month in yyyy-MM form, which is 7
            // characters, and the substituted value is the one echoed in the reply.
            if (year_month == null || year_month.length() != 7) {
                year_month = AppUtility.formatToday("yyyy-MM");
            }

            // handleTideCalendarWeekly builds the same name, so the two actions share one file per
            // location and month, and each can reuse the other's download.
            String name = "tcal_" + locationId + "_" + year_month + ".json";
            cache = new File(getWeatherTemporaryRoot(), name);

            if (!cache.exists() || force) {
                String urlString = API_SOURCE_BASE_URL + "/api/tide_calendar/" + URLEncoder.encode(locationId, "UTF-8").replace("+", "%20");
                // year_month is appended without encoding; a yyyy-MM value contains only digits
                // and a hyphen.
                urlString += "?ym=" + year_month;

                AppUtility.debug(TAG, "handleActionTideCalendar urlString : " + urlString);

                URL url = new URL(urlString);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
                AppUtility.addApiToken(urlConnection);

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                cache = saveToCache(in, cache);
            }

            // Reached on a cache hit or after a completed save; a failed forced download skips it
            // and leaves saveAs null.
            saveAs = cache.getAbsolutePath();
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        // The month echoed here is the normalized one, so a receiver that sent null gets back the
        // month that was actually fetched.
        Intent intent = new Intent(ACTION_TIDE_CALENDAR);
        intent.putExtra(EXTRA_PARAM_LOCATION_ID, locationId);
        intent.putExtra(EXTRA_PARAM_DATE, year_month);
        intent.putExtra(EXTRA_PARAM_FORCE, force);

        if (saveAs != null) {
            intent.putExtra(EXTRA_PARAM_FILE_PATH, saveAs);
        }

        sendBroadcastIntent(intent);
    }

    /**
     * Flips the state of the favorite matching locationId and turns off every other enabled
     * favorite, then follows the same save, clear and toast steps as handleSetTideAlarm. A
     * plain-string favorite counts as disabled, so toggling it turns it on and stores it as object
     * text.
     */
    private void handleToggleTideAlarm(String locationId) {
        try {
            String location = getBaseContext().getResources().getString(R.string.preference_key_favorite_location);
            JSONArray data = PrefUtility.getJSONArray(location, null);

            if (data == null) {
                data = new JSONArray();
            }

            boolean updated = false;
            boolean newValue = false;

            for (int i = 0; i < data.length(); i++) {
                String name = data.getString(i);
                boolean isEnabled = false;

                try {
                    JSONObject json = new JSONObject(name);
                    String nameEn = json.getString("name_en");

                    isEnabled = json.getBoolean("notification_enabled");
                    name = nameEn;
                } catch (Exception e) {
                }

                if (locationId.equals(name)) {
                    JSONObject json = new JSONObject();

                    json.put("name_en", name);
                    // The assignment inside the call records the flipped value for the toast. With
                    // duplicate matches, the last one decides the message.
                    json.put("notification_enabled", newValue = !isEnabled);

                    data.put(i, json.toString());

                    updated = true;
                } else {
                    if (isEnabled) {
                        JSONObject json = new JSONObject();

                        json.put("name_en", name);
                        json.put("notification_enabled", false);

                        data.put(i, json.toString());

                        updated = true;
                    }
                }
            }

            PrefUtility.put(getBaseContext().getResources().getString(R.string.preference_key_favorite_location), data);

            if (updated) {
                JSONArray enabled_data = new JSONArray();

                for (int i = 0; i < data.length(); i++) {
                    String name = data.getString(i);
                    boolean isEnabled = false;

                    try {
                        JSONObject json = new JSONObject(name);

                        name = json.getString("name_en");
                        isEnabled = json.getBoolean("notification_enabled");
                    } catch (Exception e) {
                    }

                    if (isEnabled) {
                        enabled_data.put(name);
                    }
                }

                if (enabled_data.length() == 0) {
                    NotificationHelper.clearTideAlarm(getBaseContext());
                }

                JSONObject defaults = AppUtility.getDefaults(getBaseContext());
                JSONArray locations = defaults.getJSONArray("locations");
                String locationName = "";

                for (int i = 0; i < locations.length(); i++) {
                    JSONObject location2 = locations.getJSONObject(i);

                    if (locationId.equals(location2.getString("name_en"))) {
                        locationName = location2.getString("name");
                        break;
                    }
                }

                final String locationName2 = locationName;
                final boolean alarmEnabled = newValue;

                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "";

                        if (locationName2.equals("")) {
                            msg = getResources().getString(alarmEnabled ?
                                    R.string.tide_alarm_enabled : R.string.tide_alarm_disabled);
                        } else {
                            msg = locationName2 + getResources().getString(alarmEnabled ?
                                    R.string.tide_alarm_enabled_for : R.string.tide_alarm_disabled_for);
                        }

                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Uses the same cache, download and reply flow for typhoons.json. The payload is the
     * Parcelable list from parseTyphoonAnnounces: empty when no typhoons are listed, null when the
     * body cannot be parsed.
     */
    private void handleTyphoon(boolean force) {
        File cache = null;

        try {
            String name = "typhoons.json";
            cache = new File(getWeatherTemporaryRoot(), name);

            if (!cache.exists() || force) {
                cache = downloadTyphoons();
            }

            Intent intent = new Intent(BROADCAST_TYPHOON_UPDATED);
            intent.putExtra(BROADCAST_ARG_RESULT, true);
            intent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                intent.putParcelableArrayListExtra(EXTRA_PARAM_DATA, parseTyphoonAnnounces(cache));
            }

            sendBroadcastIntent(intent);
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage(), e);

            Intent intent = new Intent(TideIntentService.BROADCAST_TYPHOON_UPDATED);
            intent.putExtra(BROADCAST_ARG_RESULT, false);
            intent.putExtra(EXTRA_PARAM_FORCE, force);

            if (cache != null) {
                intent.putParcelableArrayListExtra(EXTRA_PARAM_DATA, parseTyphoonAnnounces(cache));
            }

            sendBroadcastIntent(intent);
        }
    }

    /**
     * Follows the same steps as handleTideCalendar with the same cache file; only the log text and
     * the reply action differ.
     */
    private void handleTideCalendarWeekly(String locationId, String year_month, boolean force) {
        String saveAs = null; // 파일명
        File cache = null;
        HttpURLConnection urlConnection = null;

        try {
            if (year_month == null || year_month.length() != 7) {
                year_month = AppUtility.formatToday("yyyy-MM");
            }

            String name = "tcal_" + locationId + "_" + year_month + ".json";
            cache = new File(getWeatherTemporaryRoot(), name);

            if (!cache.exists() || force) {
                String urlString = API_SOURCE_BASE_URL + "/api/tide_calendar/" + URLEncoder.encode(locationId, "UTF-8").replace("+", "%20");
                urlString += "?ym=" + year_month;

                AppUtility.debug(TAG, "handleActionTideCalendarWeekly urlString : " + urlString);

                URL url = new URL(urlString);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
                AppUtility.addApiToken(urlConnection);

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                cache = saveToCache(in, cache);
            }

            saveAs = cache.getAbsolutePath();
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        Intent intent = new Intent(ACTION_TIDE_CALENDAR_WEEKLY);
        intent.putExtra(EXTRA_PARAM_LOCATION_ID, locationId);
        intent.putExtra(EXTRA_PARAM_DATE, year_month);
        intent.putExtra(EXTRA_PARAM_FORCE, force);

        if (saveAs != null) {
            intent.putExtra(EXTRA_PARAM_FILE_PATH, saveAs);
        }

        sendBroadcastIntent(intent);
    }

    /**
     * Fetches the typhoon list without caching and reports true when the body parses as a
     * non-empty JSON array. A body that is not an array is caught by the inner try, which leaves
     * the result false without reaching the outer error log. Connection failures reach the outer
     * catch.
     */
    private void handleTyphoonWarning() {
        HttpURLConnection urlConnection = null;
        boolean rs = false;

        try {
            String urlString = SMARTWEATHER_API_SOURCE_BASE_URL + "/api/typhoons";
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            String xml = AppUtility.readStream(in);

            AppUtility.debug(TAG, "handleActionTyphoonWarning urlString : " + url + ", rs : " + xml);

            // The inner try keeps a parse failure from being logged as an error; rs keeps its
            // false value either way.
            try {
                JSONArray array = new JSONArray(xml);

                if (array.length() != 0) {
                    rs = true;
                }
            } catch (Exception e) {
                AppUtility.debug(TAG, e.getMessage());
            }
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                }
            }
        }

        Intent intent = new Intent(ACTION_TYPHOON_WARNING);
        intent.putExtra(EXTRA_PARAM_RESULT, rs);

        sendBroadcastIntent(intent);
    }

    /**
     * Asks for the date range available for a location's tide calendar; nothing is cached. start
     * and end are read from the available object only when the success field is true, and
     * otherwise stay empty.
     */
    private void handleTideCalendarRange(String locationId) {
        HttpURLConnection urlConnection = null;
        boolean success = false;
        String startDate = "";
        String endDate = "";

        try {
            String urlString = API_SOURCE_BASE_URL + "/api/tide_calendar_range/" + URLEncoder.encode(locationId, "UTF-8").replace("+", "%20");

            AppUtility.debug(TAG, "handleActionTideCalendarRange urlString : " + urlString);

            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            AppUtility.addApiToken(urlConnection);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            String json = AppUtility.readStream(in);
            JSONObject jo = new JSONObject(json);

            // getBoolean throws when success is missing or cannot be read as a boolean, which
            // jumps to the catch and leaves the reported result false. A missing available object
            // after a true success has the same effect.
            if (jo.getBoolean("success")) {
                startDate = jo.getJSONObject("available").getString("start");
                endDate = jo.getJSONObject("available").getString("end");
            }

            // the result reports that the request completed, even when the server found no range
            success = true;
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        // The reply echoes locationId and is sent after the finally block in both the success and
        // the failure case.
        Intent intent = new Intent(ACTION_TIDE_CALENDAR_RANGE_RECEIVED);
        intent.putExtra(EXTRA_PARAM_LOCATION_ID, locationId);
        intent.putExtra(EXTRA_PARAM_DATE_START, startDate);
        intent.putExtra(EXTRA_PARAM_DATE_LAST, endDate);
        intent.putExtra(EXTRA_PARAM_RESULT, success);

        sendBroadcastIntent(intent);
    }

    /**
     * Returns the calendar subdirectory of the app's external files directory, creating it when it
     * does not exist; mkdir creates only that last level. Every cache and download file in this
     * class, the weather ones included, lives here, so the file names chosen above must stay
     * distinct.
     */
    public File getWeatherTemporaryRoot() {
        File root = null;

        root = getExternalFilesDir("calendar");

        if (!root.exists()) {
            root.mkdir();
        }

        return root;
    }
}
