/*
 * Renders the large home-screen widget (clock, date, place, weather, lunar date, sunrise and
 * sunset, moon image, tides, water temperature) into RemoteViews through createWidget, using
 * content stored in PrefUtility under each widget's location key. onUpdate draws every widget from
 * that stored content, schedules a repeating clock alarm aimed at AppWidgetService and then asks
 * the same service for data. A custom update-data broadcast reaches onReceive, which reads the
 * stored content for the named location and redraws one widget. onDeleted drops each deleted
 * widget's location key, and its content unless a widget of any of the three sizes still uses it;
 * onDisabled cancels the alarm.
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

public class AppWidgetFullSizeProvider extends AppWidgetProvider {
	
	/**
	 * Request code for the clock PendingIntent; onUpdate and onDisabled must use the same code and
	 * action or cancel will not match the scheduled alarm. The mid-size provider uses the same
	 * value and action, so both resolve to one PendingIntent.
	 */
	public final static int PENDING_ID_CLOCK_SERVICE = 0;
	
	/**
	 * Built in onUpdate with FLAG_CANCEL_CURRENT the first time that method finds it null; no
	 * other method reads or sets it.
	 */
	private PendingIntent alarmIntent = null;
	
	/**
	 * Starts AppWidgetService with the request-data action and returns without waiting; onUpdate
	 * calls it only after each widget has been drawn from stored content.
	 */
	private void requestData(Context context) {
		Intent intent = new Intent(context, AppWidgetService.class);
		intent.setAction("kr.co.selderia.moontideskkj.action.request_data");
		context.startService(intent);
	}
	
	/**
	 * With null content only the clock, date, background alpha and click target are set and the
	 * rest of the layout stays as inflated, so a widget with no stored data still shows the time.
	 * Each call reads the current time, so redrawing is also how the clock advances.
	 */
	public static RemoteViews createWidget(Context context, int widgetId, AppWidgetService.WidgetContent widgetContent) {
		Intent activityIntent = new Intent(context, MainActivity.class);
		// The extra starts as the widget's stored location key and is overwritten below with the
		// English location name whenever content exists.
		activityIntent.putExtra("arg_location", PrefUtility.getWidgetLocationKey(widgetId));
		
		if (widgetContent != null) {
			activityIntent.putExtra("arg_location", widgetContent.getLocationNameEng());
		}
		
		// The widget id is the request code because extras do not make PendingIntents distinct;
		// with one shared code FLAG_UPDATE_CURRENT would give every widget the last location extra
		// written.
		PendingIntent pending = PendingIntent.getActivity(context, widgetId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		String iconPackageUri = PrefUtility.getIconPacType();
		
		Date date = new Date();
		String ampm = DateFormat.format("a", date).toString();
		String time = DateFormat.format("h:mm", date).toString();
		String dateStr = DateFormat.format(context.getString(R.string.format_ymd_readable_clock), date).toString();
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_fullsize);
		// Opacity comes from the shared widget-alpha preference, falling back to
		// MainActivity.DEFAULT_ALPHA, narrowed from long to int for setAlpha.
		views.setInt(R.id.widget_background, "setAlpha", (int) PrefUtility.getLong(context.getResources().getString(R.string.preference_key_widgets_alpha), MainActivity.DEFAULT_ALPHA.longValue()).longValue());
		
		views.setTextViewText(R.id.clock_ampm, ampm);
		views.setTextViewText(R.id.clock_hour, time);
		views.setTextViewText(R.id.clock_date, dateStr);
		
		if (widgetContent != null) {
			views.setViewVisibility(R.id.widget_face, View.VISIBLE);
			// Content present: show the data face and hide the loading indicator; with null
			// content both keep their layout state.
			views.setViewVisibility(R.id.progressBarWarpper, View.INVISIBLE);
			
			views.setTextViewText(R.id.widget_place_name, widgetContent.getLocationName());
			views.setImageViewResource(R.id.weather_icon, WeatherUtility.getCurrentTypeWeatherIconResourceId(context, iconPackageUri, widgetContent.getWeatherIcon()));
			views.setTextViewText(R.id.widget_weather_temp, widgetContent.getAirTemp());
			views.setTextViewText(R.id.widget_weather_desc, widgetContent.getWeatherDesc());
			views.setTextViewText(R.id.widget_weather_reh, "습도 " + widgetContent.getReh());
			views.setTextViewText(R.id.widget_weather_wind, widgetContent.getWindDir() + " " + widgetContent.getWindSpeed());
			
			// A rain value of "-" hides the rain line rather than printing the label with a dash.
			if ("-".equals(widgetContent.getRain())) {
				views.setViewVisibility(R.id.widget_weather_rain, View.GONE);
			} else {
				views.setTextViewText(R.id.widget_weather_rain, "1시간 강수량" + widgetContent.getRain());
				views.setViewVisibility(R.id.widget_weather_rain, View.VISIBLE);
			}
			
			views.setTextViewText(R.id.widget_lunar_date, "(음)" + widgetContent.getLunar());
			// Only sunrise is tested for null; when present, sunset is appended on a second line
			// as returned.
			views.setTextViewText(R.id.widget_sunriseset, widgetContent.getSunRise() != null ? "일출 " + widgetContent.getSunRise() + "\n일몰 " + widgetContent.getSunSet() : "일출 - \n일몰 -");
			
			// The moon age string is used as a drawable resource name looked up at runtime in this
			// package; null or "-" makes the image INVISIBLE, so it keeps its space.
			if (widgetContent.getMoonAge() != null && !"-".equals(widgetContent.getMoonAge())) {
				views.setImageViewResource(R.id.widget_moonage, context.getResources().getIdentifier(widgetContent.getMoonAge(), "drawable", context.getPackageName()));
				views.setViewVisibility(R.id.widget_moonage, View.VISIBLE);
			} else {
				views.setViewVisibility(R.id.widget_moonage, View.INVISIBLE);
			}
			
			views.setTextViewText(R.id.widget_max_tide_text, widgetContent.getManjo());
			views.setTextViewText(R.id.widget_min_tide_text, widgetContent.getGanjo());
			views.setTextViewText(R.id.widget_water_temp, widgetContent.getWaterTemp());
		}
		
		// Attached whether or not content exists, so an empty widget still opens MainActivity.
		views.setOnClickPendingIntent(R.id.widget_face, pending);
		
		return views;
	}
	
	/**
	 * Redraws one widget from the content stored for its location key, using a manager the caller
	 * already holds; updateWidgetClock uses this form in its loop.
	 */
	public static void updateWidget(AppWidgetManager appWidgetManager, Context context, int widgetId) {
		appWidgetManager.updateAppWidget(widgetId, createWidget(context, widgetId, PrefUtility.getWidgetContent(PrefUtility.getWidgetLocationKey(widgetId))));
	}
	
	public static void updateWidget(Context context, int widgetId) {
		RemoteViews views = createWidget(context, widgetId, PrefUtility.getWidgetContent(PrefUtility.getWidgetLocationKey(widgetId)));
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(widgetId, views);
	}
	
	/**
	 * Draws from the content passed in without reading preferences; onReceive uses this after its
	 * own lookup.
	 */
	public static void updateWidget(Context context, int widgetId, AppWidgetService.WidgetContent widgetContent) {
		RemoteViews views = createWidget(context, widgetId, widgetContent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(widgetId, views);
	}
	
	/**
	 * Redraws every placed full-size widget from stored content, which refreshes the clock text
	 * because createWidget reads the current time.
	 */
	public static void updateWidgetClock(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, AppWidgetFullSizeProvider.class));
		for (int i = 0, len = ids.length; i < len; i++) {
			AppUtility.debug("AppWidgetFullSizeProvider", "updateWidgetClock ids[i]" + ids[i]);
			updateWidget(manager, context, ids[i]);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		AppUtility.debug("AppWidgetFullSizeProvider", "onDeleted ");

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] fullSizeAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidgetFullSizeProvider.class));
		int[] midSizeAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidgetMidSizeProvider.class));
		int[] midsizeWeatherAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidgetMidSizeWeatherProvider.class));
		
		// Each deleted id with a stored key is checked against the ids of all three widget sizes.
		// Example: full-size widget 5 and mid-size widget 9 both on "Busan"; deleting 5 finds 9
		// matching, so Busan's content stays and only 5's key is removed.
		for (int id = 0; id < appWidgetIds.length; id++) {
			String locationName = PrefUtility.getWidgetLocationKey(appWidgetIds[id]);
			if(locationName == null) continue;
			
			// Keep the stored content while another widget still shows the same location
			boolean needDelete = true;

			for (int k = 0; needDelete && k < fullSizeAppWidgetIds.length; k++) {
				// Skipping the deleted id itself, in case the manager still lists it, stops it
				// from keeping its own content alive.
				if (appWidgetIds[id] == fullSizeAppWidgetIds[k]) continue;

				if (locationName.equals(PrefUtility.getWidgetLocationKey(fullSizeAppWidgetIds[k]))) {
					needDelete = false;
				}
			}
			for (int k = 0; needDelete && k < midSizeAppWidgetIds.length; k++) {
				if (appWidgetIds[id] == midSizeAppWidgetIds[k]) continue;

				if (locationName.equals(PrefUtility.getWidgetLocationKey(midSizeAppWidgetIds[k]))) {
					needDelete = false;
				}
			}
			for (int k = 0; needDelete && k < midsizeWeatherAppWidgetIds.length; k++) {
				if (appWidgetIds[id] == midsizeWeatherAppWidgetIds[k]) continue;

				if (locationName.equals(PrefUtility.getWidgetLocationKey(midsizeWeatherAppWidgetIds[k]))) {
					needDelete = false;
				}
			}

			if (needDelete) {
				PrefUtility.removeWidgetContent(locationName);
			}
			
			// The id's location key is removed whether or not the content was kept.
			PrefUtility.removeWidgetLocationKey(appWidgetIds[id]);
		}
	}
	
	@Override
	public void onDisabled(Context context) {
		AppUtility.debug("AppWidgetFullSizeProvider", "onDisabled ");

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AppWidgetService.class);
		intent.setAction("kr.co.selderia.moontideskkj.action.clock");
		// Flags 0 looks up the PendingIntent matching the service, action and request code used in
		// onUpdate, so the scheduled alarm is the one cancelled.
		alarmManager.cancel(PendingIntent.getService(context, PENDING_ID_CLOCK_SERVICE, intent, 0));
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent becomes an empty action, which falls through to the default handling
		// below.
		String action = intent == null ? "" : AppUtility.fixNull(intent.getAction()); 
		
		AppUtility.debug("AppWidgetFullSizeProvider", "onReceive : intent -> " + intent + ", action -> " + action);
		
		if (action.equals("kr.co.selderia.moontideskkj.action.app_widget_update_data")) {
			// A missing widget id extra defaults to -1; content is looked up by the location
			// extra, not by the widget's own stored key.
			int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			String location = intent.getStringExtra("extra_widget_location");
			
			AppWidgetService.WidgetContent data = PrefUtility.getWidgetContent(location);
			
			AppUtility.debug("AppWidgetFullSizeProvider", "Widget content : " + data);
			updateWidget(context, widgetId, data);
		} else {
			// Other broadcasts go to AppWidgetProvider, which dispatches the standard widget
			// actions to onUpdate, onDeleted and onDisabled.
			super.onReceive(context, intent);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		int count = appWidgetIds.length;
		AppUtility.debug("AppWidgetFullSizeProvider", "onUpdate() : widgets -> " + count);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// The start time is the top of the current hour, already past: at 14:37:20 it becomes
		// 14:00:00.000, so the alarm fires at once and then every 60 seconds.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		if (alarmIntent == null) {
			Intent intent = new Intent(context, AppWidgetService.class);
			intent.setAction("kr.co.selderia.moontideskkj.action.clock");
			alarmIntent = PendingIntent.getService(context, PENDING_ID_CLOCK_SERVICE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		
		// RTC alarms do not wake the device; each firing starts AppWidgetService with the clock
		// action.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(), 60 * 1000, alarmIntent);
		
		// Widgets are drawn from stored content first, possibly null, so they show at least the
		// clock before requestData asks for new data.
		for (int i = 0; i < count; i++) {
			int appWidgetId = appWidgetIds[i];
			appWidgetManager.updateAppWidget(appWidgetId, createWidget(context, appWidgetId, PrefUtility.getWidgetContent(PrefUtility.getWidgetLocationKey(appWidgetId))));
		}
		
		requestData(context);
	}
	
}
