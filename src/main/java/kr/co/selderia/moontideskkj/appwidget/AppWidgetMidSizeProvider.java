/*
 * Renders the mid-size home-screen widget (clock, date, place, lunar date, sunrise and sunset,
 * moon image, tides and water temperature, but no weather readings) into RemoteViews through
 * createWidget, using content stored in PrefUtility per location. Its lifecycle matches the
 * full-size provider: onUpdate draws from stored content, schedules the minute clock alarm and
 * requests data from AppWidgetService; onReceive redraws one widget on the update-data broadcast;
 * onDeleted removes location keys and any content no remaining widget uses; onDisabled cancels the
 * alarm.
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

public class AppWidgetMidSizeProvider extends AppWidgetProvider {
	
	/**
	 * Same value and clock action as the full-size provider, so both providers schedule and cancel
	 * one shared PendingIntent; onUpdate and onDisabled here must stay in step with it.
	 */
	public final static int PENDING_ID_CLOCK_SERVICE = 0;
	
	/**
	 * Set in onUpdate only when still null, with FLAG_CANCEL_CURRENT.
	 */
	private PendingIntent alarmIntent = null;
	
	/**
	 * Starts AppWidgetService with the request-data action without waiting; onUpdate issues it
	 * after drawing stored content.
	 */
	private void requestData(Context context) {
		Intent intent = new Intent(context, AppWidgetService.class);
		intent.setAction("kr.co.selderia.moontideskkj.action.request_data");
		context.startService(intent);
	}
	
	/**
	 * Uses the mid-size layout; null content leaves everything except clock, date, alpha and click
	 * target at layout defaults, and each call reads the current time.
	 */
	public static RemoteViews createWidget(Context context, int widgetId, AppWidgetService.WidgetContent widgetContent) {
		Intent activityIntent = new Intent(context, MainActivity.class);
		// Location key first, replaced by the English location name when content exists.
		activityIntent.putExtra("arg_location", PrefUtility.getWidgetLocationKey(widgetId));
		
		if (widgetContent != null) {
			activityIntent.putExtra("arg_location", widgetContent.getLocationNameEng());
		}
		
		// A per-widget request code keeps each widget's location extra separate under
		// FLAG_UPDATE_CURRENT, since extras alone do not distinguish PendingIntents.
		PendingIntent pending = PendingIntent.getActivity(context, widgetId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Date date = new Date();
		String ampm = DateFormat.format("a", date).toString();
		String time = DateFormat.format("h:mm", date).toString();
		String dateStr = DateFormat.format(context.getString(R.string.format_ymd_readable_clock), date).toString();
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_midsize);
		// Opacity comes from the shared widget-alpha preference with MainActivity.DEFAULT_ALPHA as
		// fallback, narrowed to int.
		views.setInt(R.id.widget_background, "setAlpha", (int) PrefUtility.getLong(context.getResources().getString(R.string.preference_key_widgets_alpha), MainActivity.DEFAULT_ALPHA.longValue()).longValue());
		
		views.setTextViewText(R.id.clock_ampm, ampm);
		views.setTextViewText(R.id.clock_hour, time);
		views.setTextViewText(R.id.clock_date, dateStr);
		
		AppUtility.debug("AppWidgetMidSizeProvider", "createWidget : WidgetContent : " + widgetContent);

		if (widgetContent != null) {
			views.setViewVisibility(R.id.widget_face, View.VISIBLE);
			// Shows the data face and hides the loading indicator only when content exists.
			views.setViewVisibility(R.id.progressBarWarpper, View.INVISIBLE);
			
			views.setTextViewText(R.id.widget_place_name, widgetContent.getLocationName());
			views.setTextViewText(R.id.widget_lunar_date, "(음)" + widgetContent.getLunar());
			// Only sunrise is tested for null; sunset is appended as returned.
			views.setTextViewText(R.id.widget_sunriseset, widgetContent.getSunRise() != null ? "일출 " + widgetContent.getSunRise() + "\n일몰 " + widgetContent.getSunSet() : "일출 - \n일몰 -");
			
			// The moon age value names a drawable looked up at runtime; null or "-" makes the
			// image INVISIBLE, keeping its layout space.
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
		
		// Attached even with null content, so tapping an empty widget still opens MainActivity.
		views.setOnClickPendingIntent(R.id.widget_face, pending);
		
		return views;
	}
	
	/**
	 * Redraws one widget from the content stored for its location key, with a manager the caller
	 * already holds.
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
	 * Draws from supplied content without a preference lookup; used by onReceive.
	 */
	public static void updateWidget(Context context, int widgetId, AppWidgetService.WidgetContent widgetContent) {
		RemoteViews views = createWidget(context, widgetId, widgetContent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(widgetId, views);
	}
	
	/**
	 * Re-renders all placed mid-size widgets; the time text changes because createWidget reads the
	 * clock on each call.
	 */
	public static void updateWidgetClock(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, AppWidgetMidSizeProvider.class));
		for (int i = 0, len = ids.length; i < len; i++) {
			AppUtility.debug("AppWidgetMidSizeProvider", "updateWidgetClock ids[i]" + ids[i]);
			updateWidget(manager, context, ids[i]);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		AppUtility.debug("AppWidgetMidSizeProvider", "onDeleted ");

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] fullSizeAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidgetFullSizeProvider.class));
		int[] midSizeAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidgetMidSizeProvider.class));
		int[] midsizeWeatherAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidgetMidSizeWeatherProvider.class));
		
		// For each deleted id that has a location key, searches the ids of all three sizes for
		// another widget on that location. Example: mid-size 3 and full-size 8 on "Incheon";
		// deleting 3 matches 8, so the content stays.
		for (int id = 0; id < appWidgetIds.length; id++) {
			String locationName = PrefUtility.getWidgetLocationKey(appWidgetIds[id]);
			if(locationName == null) continue;
			
			// Keep the stored content while another widget still shows the same location
			boolean needDelete = true;

			for (int k = 0; needDelete && k < fullSizeAppWidgetIds.length; k++) {
				if (appWidgetIds[id] == fullSizeAppWidgetIds[k]) continue;

				if (locationName.equals(PrefUtility.getWidgetLocationKey(fullSizeAppWidgetIds[k]))) {
					needDelete = false;
				}
			}
			for (int k = 0; needDelete && k < midSizeAppWidgetIds.length; k++) {
				// The deleted id is skipped in case it is still listed, so it cannot count as its
				// own other user.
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
			
			// The location key is removed for every deleted id that had one, content kept or not.
			PrefUtility.removeWidgetLocationKey(appWidgetIds[id]);
		}
	}
	
	@Override
	public void onDisabled(Context context) {
		AppUtility.debug("AppWidgetMidSizeProvider", "onDisabled ");

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AppWidgetService.class);
		intent.setAction("kr.co.selderia.moontideskkj.action.clock");
		// Flags 0 matches the PendingIntent built in onUpdate by service, action and request code,
		// so that alarm is cancelled.
		alarmManager.cancel(PendingIntent.getService(context, PENDING_ID_CLOCK_SERVICE, intent, 0));
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent yields an empty action and goes to the default handler.
		String action = intent == null ? "" : AppUtility.fixNull(intent.getAction());
		
		AppUtility.debug("AppWidgetMidSizeProvider", "onReceive : intent -> " + intent + ", action -> " + action);
		
		if (action.equals("kr.co.selderia.moontideskkj.action.app_widget_update_data")) {
			// A missing id extra defaults to -1; content comes from the location extra rather than
			// the widget's stored key.
			int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			String location = intent.getStringExtra("extra_widget_location");
			
			AppWidgetService.WidgetContent data = PrefUtility.getWidgetContent(location);
			
			AppUtility.debug("AppWidgetMidSizeProvider", "Widget content : " + data);
			updateWidget(context, widgetId, data);
		} else {
			// AppWidgetProvider dispatches standard widget broadcasts to onUpdate, onDeleted and
			// onDisabled.
			super.onReceive(context, intent);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		int count = appWidgetIds.length;
		AppUtility.debug("AppWidgetMidSizeProvider", "onUpdate() : widgets -> " + count);
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// Trims the current time to the top of the hour, e.g. 09:05:42 becomes 09:00:00.000, a
		// past start, so the alarm fires immediately and then every 60 seconds.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		if (alarmIntent == null) {
			Intent intent = new Intent(context, AppWidgetService.class);
			intent.setAction("kr.co.selderia.moontideskkj.action.clock");
			alarmIntent = PendingIntent.getService(context, PENDING_ID_CLOCK_SERVICE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
				
		// RTC does not wake the device; each firing starts AppWidgetService with the clock action.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(), 60 * 1000, alarmIntent);
		
		// Stored content is drawn first, possibly null, so widgets show the clock before new data
		// is requested.
		for (int i = 0; i < count; i++) {
			int appWidgetId = appWidgetIds[i];
			appWidgetManager.updateAppWidget(appWidgetId, createWidget(context, appWidgetId, PrefUtility.getWidgetContent(PrefUtility.getWidgetLocationKey(appWidgetId))));
		}
		
		requestData(context);
	}
	
}
