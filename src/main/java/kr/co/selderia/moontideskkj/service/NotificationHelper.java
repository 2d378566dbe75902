/*
 * Schedules, cancels and shows tide alarms. setNextTideAlarm registers an exact wake-up broadcast
 * to TideAlarmReceiver, carrying the tide details as extras. clearTideAlarm rebuilds matching
 * intents from JSON records saved under "pref_last_alarm", cancels them, and then drops that
 * record. showTideNotification posts a notification and plays the chosen ringtone on the alarm
 * stream for a limited time, using a static MediaPlayer that a delayed task stops and releases.
 */
package kr.co.selderia.moontideskkj.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import java.util.Date;

import kr.co.selderia.moontideskkj.MainActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class NotificationHelper {
	public static final String ACTION_ALARM_TIDE = "kr.co.selderia.moontideskkj.action.alarm_tide";
	public static final String ACTION_ALARM_TIDE_NOTIBAR_REMOVED = "action_alarm_tide_notibar_removed";

	public static final int PENDING_REQUEST_TIDE_ALARM = 1;
	public static final int NOTI_REMOVED_ID = 9999;
	public static final int TIDE_ALARM_ID = 11;
	public static final String ALARM_PARAM_TIMESTAMP = "alaram_param_timestamp";
	public static final String ALARM_PARAM_NAME = "alaram_param_name";
	public static final String ALARM_PARAM_NAME_EN = "alaram_param_name_en";
	public static final String ALARM_PARAM_TIME = "alaram_param_time";
	public static final String ALARM_PARAM_TIDE = "alaram_param_tide";
	public static final String ALARM_PARAM_HEIGHT = "alaram_param_height";
	public static final String ALARM_PARAM_TITLE = "alaram_param_title";
	public static final String ALARM_PARAM_CONTENT = "alaram_param_content";

	/**
	 * Kept static so a new notification resets any earlier playback instead of overlapping it; set
	 * back to null after release.
	 */
	public static MediaPlayer mMediaPlayer;
	/**
	 * How long the ringtone plays before the delayed task stops it; 30 becomes a 30000 ms delay.
	 */
	private static int playbackDurationSeconds = 30;

	/**
	 * Cancels the alarms described by the saved record. A bad JSON entry is logged and the loop
	 * moves on, and any other failure is logged without being thrown.
	 */
	public static void clearTideAlarm(Context ctx) {
		try {
			AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

			String lastAlarm = PrefUtility.getString("pref_last_alarm", null);
			if (lastAlarm == null) return;

			// StringUtils.split treats each character of the second argument as a separator, so
			// any run of '[', '|' or ']' splits the record; "{...}[||]{...}" gives two JSON
			// strings.
			String[] arrAlarm = StringUtils.split(lastAlarm, "[||]");
			for (int i = 0; arrAlarm != null && i < arrAlarm.length; i++) {
				try {
					JSONObject jobject = new JSONObject(arrAlarm[i]);

					Intent intentAlarm = new Intent(ctx, TideAlarmReceiver.class);
					intentAlarm.setAction(ACTION_ALARM_TIDE);
					intentAlarm.putExtra(ALARM_PARAM_TIMESTAMP, jobject.getLong("timestamp"));
					intentAlarm.putExtra(ALARM_PARAM_NAME, jobject.getString("name"));
					intentAlarm.putExtra(ALARM_PARAM_NAME_EN, jobject.getString("name_en"));
					intentAlarm.putExtra(ALARM_PARAM_TIME, jobject.getString("time"));
					intentAlarm.putExtra(ALARM_PARAM_TIDE, jobject.getString("tide"));
					intentAlarm.putExtra(ALARM_PARAM_HEIGHT, jobject.getString("height"));
					intentAlarm.putExtra(ALARM_PARAM_TITLE, jobject.getString("title"));
					intentAlarm.putExtra(ALARM_PARAM_CONTENT, jobject.getString("content"));

					// The entry's index is the request code. PendingIntent matching ignores
					// extras, so the action, target class and request code decide which alarm is
					// found, and FLAG_NO_CREATE returns null rather than creating one.
					PendingIntent pendingAlarm = PendingIntent.getBroadcast(ctx, i, intentAlarm, PendingIntent.FLAG_NO_CREATE);
					if (pendingAlarm != null) {
						alarmManager.cancel(pendingAlarm);
						// Cancelling both the alarm and the PendingIntent makes later
						// FLAG_NO_CREATE lookups for it return null.
						pendingAlarm.cancel();
						AppUtility.debug("NotificationHelper", "alarm " + i + " canceled");
					} else {
						AppUtility.debug("NotificationHelper", "alarm " + i + " not exists. break!");
					}
				} catch (JSONException je) {
					AppUtility.warn("NotificationHelper", je.getMessage());
				}
			}
			// The record is removed even if some entries failed to parse or had no live alarm.
			PrefUtility.removeString("pref_last_alarm");
			AppUtility.debug("NotificationHelper", "tide alarm cleared");
		} catch(Exception e) {
			AppUtility.error("NotificationHelper", e.getMessage(), e, true);
		}
	}

	/**
	 * A PendingIntent with the same action, target and request code is the same alarm, so the
	 * explicit cancel clears any earlier schedule before it is set again.
	 */
	public static void setNextTideAlarm(Context ctx, long nextAlarmTS, int requestCode, String name, String name_en, String time, String tide, String height, String title, String content) {
		AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intentAlarm = new Intent(ctx, TideAlarmReceiver.class);
		intentAlarm.setAction(ACTION_ALARM_TIDE);
		intentAlarm.putExtra(ALARM_PARAM_TIMESTAMP, nextAlarmTS);
		intentAlarm.putExtra(ALARM_PARAM_NAME, name);
		intentAlarm.putExtra(ALARM_PARAM_NAME_EN, name_en);
		intentAlarm.putExtra(ALARM_PARAM_TIME, time);
		intentAlarm.putExtra(ALARM_PARAM_TIDE, tide);
		intentAlarm.putExtra(ALARM_PARAM_HEIGHT, height);
		intentAlarm.putExtra(ALARM_PARAM_TITLE, title);
		intentAlarm.putExtra(ALARM_PARAM_CONTENT, content);
		PendingIntent pendingAlarm = PendingIntent.getBroadcast(ctx, requestCode, intentAlarm, 0);
		alarmManager.cancel(pendingAlarm);
		// Chooses the most exact wake-up call the platform offers: from M it also fires during
		// Doze, from KitKat setExact is needed for exact timing, and on older versions set() is
		// already exact.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTS, pendingAlarm);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTS, pendingAlarm);
		}  else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTS, pendingAlarm);
		}
		AppUtility.debug("NotificationHelper", "Tide alarm created : " + name + ", " + name_en + ", " + AppUtility.formatDate(new Date(nextAlarmTS), "yyyy-MM-dd HH:mm:ss") + ", " + tide + ", " + height + ", " + title + ", " + content);
	}

	/**
	 * Reusing a notiId replaces the earlier notification. sido is passed to MainActivity as
	 * "arg_location" when the user taps it.
	 */
	public static void showTideNotification(Context ctx, int notiId, String sido, String title, String content) {
		Intent resultIntent = new Intent(ctx, MainActivity.class);
		resultIntent.putExtra("arg_location", sido);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pendingNotibar = PendingIntent.getActivity(ctx, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Falls back to the system default ringtone URI, and the user's "pref_ringtone" setting
		// overrides both.
		Uri notiUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		if (notiUri == null) {
			notiUri = Settings.System.DEFAULT_RINGTONE_URI;
		}

		String notiSoundUri = PrefUtility.getString("pref_ringtone", notiUri.toString());
		Uri soundUri = Uri.parse(notiSoundUri);

		//set remove event
		Intent intentRemove = new Intent(ctx, TideAlarmReceiver.class);
		intentRemove.setAction(NotificationHelper.ACTION_ALARM_TIDE_NOTIBAR_REMOVED);
		// Fired when the user dismisses the notification, so TideAlarmReceiver can react to the
		// removal.
		PendingIntent pendingNotibarRemove = PendingIntent.getBroadcast(ctx, NotificationHelper.NOTI_REMOVED_ID, intentRemove, 0);

		NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) return;

		// Channels exist only from O on. Creating one that already exists does not reset settings
		// the user has changed, so this can run on every notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "C_" + TIDE_ALARM_ID;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, ctx.getString(R.string.notification_tide_alarm), NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription(ctx.getString(R.string.notification_tide_alarm));
			channel.enableLights(false);
			channel.setLightColor(0xFF00FF00);
			channel.setVibrationPattern(new long[]{100,200,100,200});
			channel.enableVibration(true);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			nm.createNotificationChannel(channel);
		}


		// Below O the channel id is ignored. The builder sets no sound, because the tone is played
		// by the MediaPlayer below.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx, "C_" + TIDE_ALARM_ID)
				.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher))
				.setAutoCancel(true)
				.setContentIntent(pendingNotibar)
				.setDeleteIntent(pendingNotibarRemove)
				.setOngoing(false);

		NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notiId, mBuilder.build());

		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(ctx, soundUri);
			AudioManager manager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
			// Playback starts only when the alarm stream is not muted. The stream type has to be
			// set before prepare for it to take effect.
			if (manager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
			// new Handler() uses the calling thread's Looper, so the stop task runs on that thread
			// after the delay; it stops and releases the player only if it is still playing, and
			// ignores any exception.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.stop();
							mMediaPlayer.release();
							mMediaPlayer = null;
						}
					} catch (Exception e) {
					}
				}
			}, playbackDurationSeconds * 1000);
		} catch(Exception e) {
			AppUtility.error("NotificationHelper", e.getMessage(), e);
		}
	}
}
