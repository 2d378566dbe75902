/*
 * Draws a mid-size home-screen widget that shows a clock, weather, sunrise and sunset, moon phase,
 * tide times and water temperature for a location tied to each widget id. Every redraw goes
 * through createWidget, which builds the RemoteViews from WidgetContent cached in PrefUtility
 * under the widget's location key; the updateWidget overloads and updateWidgetClock all feed it.
 * onUpdate schedules a one-minute repeating alarm that starts AppWidgetService with the clock
 * action, draws each widget from cache, then asks the service for fresh data. A broadcast with the
 * update-data action redraws one widget from a given location key, while onDeleted and onDisabled
 * clear stored keys, cached content and the alarm.
 */
package kr.co.selderia.moontideskkj.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

import kr.co.selderia.moontideskkj.MainActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import kr.co.selderia.moontideskkj.util.WeatherUtility;

/**
 * a provider of midsize weather widget
 */
public class AppWidgetMidSizeWeatherProvider extends AppWidgetProvider {
    /**
     * Request code shared by onUpdate and onDisabled, so the PendingIntent rebuilt in onDisabled
     * matches the one the alarm was set with and cancel can find it.
     */
    public static final int PENDING_ID_CLOCK_SERVICE = 0;
    /**
     * Built on the first onUpdate of this instance and reused by later onUpdate calls on the same
     * instance.
     */
    private PendingIntent clockIntent = null;

    /**
     * request update widgets
     * 
     * @param context a context
     */
    private void requestWidgetData(Context context) {
        // Explicit intent to AppWidgetService with the request_data action; it is sent once per
        // onUpdate, not once per widget.
        Intent updateData = new Intent(context, AppWidgetService.class);
        updateData.setAction("kr.co.selderia.moontideskkj.action.request_data");
        context.startService(updateData);
    }

    /**
     * create a widget
     * 
     * @param context a context
     * @param widgetId a widget id
     * @param content widget content
     * @return a remote view
     */
    public static RemoteViews createWidget(Context context, int widgetId,
            AppWidgetService.WidgetContent content) {
        String iconPacType = PrefUtility.getIconPacType();

        // The extra first holds the location key stored for this widget id, so the activity still
        // gets a location when no content is cached.
        Intent locationIntent = new Intent(context, MainActivity.class);
        locationIntent.putExtra("arg_location",
                PrefUtility.getWidgetLocationKey(widgetId));
        // With content, the same extra is overwritten with the English location name.
        if (content != null) {
            locationIntent.putExtra("arg_location",
                    content.getLocationNameEng());
        }
        // Using the widget id as request code keeps one PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so each widget opens its own
        // location.
        PendingIntent weatherIntent = PendingIntent.getActivity(context,
                widgetId, locationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Time texts are taken when the view is built, so each redraw, including the per-minute
        // clock redraws, shows the current time; "h:mm" is 12-hour, e.g. 3:05, with the AM/PM
        // marker in a separate view.
        Date now = new Date();
        String ampm = DateFormat.format("a", now).toString();
        String hourMin = DateFormat.format("h:mm", now).toString();
        String date = DateFormat.format(
                context.getString(R.string.format_ymd_readable_clock), now)
                .toString();
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.appwidget_midsize_weather);
        // set alpha
        int alpha = (int) PrefUtility
                .getLong(
                        context.getResources().getString(
                                R.string.preference_key_widgets_alpha),
                        MainActivity.DEFAULT_ALPHA).longValue();
        // The alpha is stored as a Long preference, defaulting to MainActivity.DEFAULT_ALPHA, and
        // is narrowed to int before setAlpha is invoked by name on the background view.
        rv.setInt(R.id.widget_background, "setAlpha", alpha);
        rv.setTextViewText(R.id.clock_ampm, ampm);
        rv.setTextViewText(R.id.clock_hour, hourMin);
        rv.setTextViewText(R.id.clock_date, date);

        AppUtility.debug("AppWidgetMidSizeWeatherProvider",
                "createWidget : WidgetContent : " + content);
        // With null content only the clock texts and the click handler are set; the face and
        // progress visibility stay as the layout defines them.
        if (content != null) {
            rv.setViewVisibility(R.id.widget_face, View.VISIBLE);
            rv.setViewVisibility(R.id.progressBarWarpper, View.INVISIBLE);

            rv.setImageViewResource(R.id.weather_icon,
                    WeatherUtility.getCurrentTypeWeatherIconResourceId(
                            context, iconPacType, content.getWeatherIcon()));
            // Three lines in one view: air temperature, wind direction, then wind speed.
            rv.setTextViewText(R.id.widget_weather_temp, content.getAirTemp()
                    + "\n" + content.getWindDir() + "\n"
                    + content.getWindSpeed());
            rv.setTextViewText(R.id.widget_place_name, content.getLocationName());
            // Only sunrise is checked for null; if it is missing, both lines show a dash.
            rv.setTextViewText(
                    R.id.widget_sunriseset,
                    content.getSunRise() != null ? "일출 " + content.getSunRise() + "\n일몰 "
                            + content.getSunSet() : "일출 - " + "\n일몰 -");
            // The moon age string is used as a drawable resource name and resolved with
            // getIdentifier; null or "-" hides the image, and INVISIBLE keeps its space in the
            // layout.
            if (content.getMoonAge() != null
                    && !"-".equals(content.getMoonAge())) {
                rv.setImageViewResource(R.id.widget_moonage, context
                        .getResources().getIdentifier(content.getMoonAge(),
                                "drawable", context.getPackageName()));
                rv.setViewVisibility(R.id.widget_moonage, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.widget_moonage, View.INVISIBLE);
            }
            // Manjo and ganjo texts go to the max and min tide views respectively.
            rv.setTextViewText(R.id.widget_max_tide_text, content.getManjo());
            rv.setTextViewText(R.id.widget_min_tide_text, content.getGanjo());
            rv.setTextViewText(R.id.widget_water_temp, content.getWaterTemp());
        }
        // The click handler is attached whether or not content exists.
        rv.setOnClickPendingIntent(R.id.widget_face, weatherIntent);

        return rv;
    }

    /**
     * update widget with layout view receiver format
     * 
     * @param appWidgetManager AppWidgetManager instance
     * @param context a context
     * @param widgetId a widget id
     */
    public static void updateWidget(AppWidgetManager appWidgetManager,
            Context context, int widgetId) {
        // extract location name from setting
        String locationNameKey = PrefUtility.getWidgetLocationKey(widgetId);
        // This overload takes the manager from the caller, so updateWidgetClock reuses one
        // instance across its loop; content is looked up by the widget's stored location key.
        AppWidgetService.WidgetContent content = PrefUtility.getWidgetContent(locationNameKey);
        appWidgetManager.updateAppWidget(
                widgetId,
                createWidget(context, widgetId,
                        content));
    }

    /**
     * update widget with layout view receiver format
     * 
     * @param context a context
     * @param widgetId a widget id
     */
    public static void updateWidget(Context context, int widgetId) {
        // extract location name from setting
        String locationNameKey = PrefUtility.getWidgetLocationKey(widgetId);
        // Same as the overload above, but it obtains the AppWidgetManager itself.
        AppWidgetService.WidgetContent content = PrefUtility.getWidgetContent(locationNameKey);
        // AppWidgetManager : An interface to the AppWidget providers
        // (installed on the home screen), which allows you to query what
        // providers are installed and other such data.
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        appWidgetManager.updateAppWidget(widgetId,
                createWidget(context, widgetId, content));
    }

    /**
     * update widget with layout view receiver format
     * 
     * @param context a context
     * @param widgetId a widget id
     * @param content widget content
     */
    public static void updateWidget(Context context, int widgetId,
            AppWidgetService.WidgetContent content) {
        // AppWidgetManager : An interface to the AppWidget providers
        // (installed on the home screen), which allows you to query what
        // providers are installed and other such data.
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        // Content is drawn as given, with no lookup in PrefUtility.
        appWidgetManager.updateAppWidget(widgetId,
                createWidget(context, widgetId, content));
    }

    /**
     * updateWidgetClock
     * 
     * @param context a context
     */
    public static void updateWidgetClock(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        // Every widget of this provider class is redrawn from cached content; the data is not
        // refreshed, but createWidget reads the current time, so the clock texts advance.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                AppWidgetMidSizeWeatherProvider.class));
        for (int i = 0; i < ids.length; i++) {
            AppUtility.debug("AppWidgetMidSizeWeatherProvider",
                    "updateWidgetClock ids[i]" + ids[i]);
            updateWidget(appWidgetManager, context, ids[i]);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // For each removed widget with a stored key, the ids of all three widget providers are
        // searched for another widget using the same key. Cached content is removed only when none
        // is found, while the removed widget's own key mapping is always dropped.
        super.onDeleted(context, appWidgetIds);
        AppUtility.debug("AppWidgetMidSizeWeatherProvider", "onDeleted ");
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        int[] fullSizeIds = appWidgetManager
                .getAppWidgetIds(new ComponentName(context,
                        AppWidgetFullSizeProvider.class));
        int[] midSizeIds = appWidgetManager
                .getAppWidgetIds(new ComponentName(context,
                        AppWidgetMidSizeProvider.class));
        int[] midSizeWeatherIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context,
                        AppWidgetMidSizeWeatherProvider.class));
        for (int i = 0; i < appWidgetIds.length; i++) {
            String locationName = PrefUtility
                    .getWidgetLocationKey(appWidgetIds[i]);
            if (locationName != null) {
                // check other widget
                boolean delete = true;
                // The loop stops early once a match clears delete; the id comparison skips the
                // widget being deleted in case it is still listed.
                for (int j = 0; delete && j < fullSizeIds.length; j++) {
                    if (appWidgetIds[i] != fullSizeIds[j]
                            && locationName.equals(PrefUtility
                                    .getWidgetLocationKey(fullSizeIds[j]))) {
                        delete = false;
                    }
                }
                // check all other mid size widget
                for (int j = 0; delete && j < midSizeIds.length; j++) {
                    if (appWidgetIds[i] != midSizeIds[j]
                            && locationName.equals(PrefUtility
                                    .getWidgetLocationKey(midSizeIds[j]))) {
                        delete = false;
                    }
                }
                // check all other mid size weather widget
                for (int j = 0; delete && j < midSizeWeatherIds.length; j++) {
                    if (appWidgetIds[i] != midSizeWeatherIds[j]
                            && locationName.equals(PrefUtility
                                    .getWidgetLocationKey(midSizeWeatherIds[j]))) {
                        delete = false;
                    }
                }
                // Content is shared by location, so removing it while another widget shows that
                // location would leave that widget with nothing to draw.
                if (delete) {
                    PrefUtility.removeWidgetContent(locationName);
                }
                PrefUtility.removeWidgetLocationKey(appWidgetIds[i]);
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        AppUtility.debug("AppWidgetMidSizeWeatherProvider", "onDisabled ");
        // Rebuilds the clock intent with the same component, action and request code as onUpdate.
        // PendingIntent matching ignores flags, so cancel stops the repeating alarm when the last
        // widget of this provider is removed.
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent itClock = new Intent(context, AppWidgetService.class);
        itClock.setAction("kr.co.selderia.moontideskkj.action.clock");
        am.cancel(PendingIntent.getService(context, PENDING_ID_CLOCK_SERVICE, itClock, 0));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent maps to an empty action, so the equals check below cannot throw on it.
        String action = intent == null ? "" : AppUtility.fixNull(intent
                .getAction());
        AppUtility.debug("AppWidgetMidSizeWeatherProvider",
                "onReceive : intent -> " + intent + ", action -> " + action);
        if (action.equals("kr.co.selderia.moontideskkj.action.app_widget_update_data")) {
            // The widget id defaults to -1 when the extra is absent and is passed on unchanged.
            int appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

            // update weather data widget
            AppWidgetService.WidgetContent content = PrefUtility
                    .getWidgetContent(intent
                            .getStringExtra("extra_widget_location"));
            AppUtility.debug("AppWidgetMidSizeWeatherProvider",
                    "Widget content : " + content);
            updateWidget(context, appWidgetId, content);
        } else {
            // Any other action goes to the base class, which dispatches the standard widget
            // broadcasts to onUpdate, onDeleted and onDisabled.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int length = appWidgetIds.length;
        AppUtility.debug("AppWidgetMidSizeWeatherProvider", "onUpdate() : widgets -> " + length);
        // set alarm for clock service
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the start of the current hour, already in the past, so AlarmManager
        // fires it at once and then every 60000 ms. At 14:37:12, for example, the trigger is
        // 14:00:00.000. RTC alarms do not wake the device.
        Calendar cal = Calendar.getInstance();
        // set minute, second and millisecond to 0 for alarm time
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // FLAG_CANCEL_CURRENT discards any matching PendingIntent and creates a new one.
        // setRepeating with a matching intent replaces the earlier alarm rather than adding a
        // second one.
        if (clockIntent == null) {
            Intent itClock = new Intent(context,
                    AppWidgetService.class);
            itClock.setAction("kr.co.selderia.moontideskkj.action.clock");
            clockIntent = PendingIntent.getService(context,
                    PENDING_ID_CLOCK_SERVICE, itClock,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // 알람설정
        am.setRepeating(AlarmManager.RTC, cal.getTime().getTime(), 60000L,
                clockIntent);

        // update each of the widgets
        for (int i = 0; i < length; ++i) {
            // Each widget is drawn from cached content first, so it shows the last known data, or
            // only the clock when none is cached, before fresh data arrives.
            int appWidgetId = appWidgetIds[i];
            String locationNameKey = PrefUtility
                    .getWidgetLocationKey(appWidgetId);
            AppWidgetService.WidgetContent content = PrefUtility
                    .getWidgetContent(locationNameKey);
            appWidgetManager.updateAppWidget(appWidgetId, createWidget(
                    context, appWidgetId, content));
        }
        // One data request covers all widgets updated in this call.
        requestWidgetData(context);
    }
}
