/*
 * Turns stored tide predictions into scheduled notification alarms, and reacts to the alarms and
 * broadcasts that follow from them. On a matching package-data intent or at boot, and whenever a
 * tide-download result arrives, scheduleTideAlarms sorts the stored tide entries by time. It then
 * schedules one alarm per selected option within a 1- or 3-day window and records them under
 * pref_last_alarm. When an alarm fires, the notification is shown and that record is checked: if
 * no later alarm remains, notification_enabled is switched off for every favourite location. A
 * third action stops the shared media player in NotificationHelper.
 */
package kr.co.selderia.moontideskkj.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class TideAlarmReceiver extends BroadcastReceiver {
    public static final String TAG = "TideAlarmReceiver";

    /**
     * Option codes compared against PrefUtility.getTideNotificationOptions(); the MAX codes apply
     * only to entries whose tide is 고조, with an hour offset of -2 to +2 from the tide time.
     */
    public static final String TIDE_NOTIFICATION_MAX_BEFORE_2HOUR = "MAX-2";
    public static final String TIDE_NOTIFICATION_MAX_BEFORE_1HOUR = "MAX-1";
    public static final String TIDE_NOTIFICATION_MAX_ONTIME = "MAX";
    public static final String TIDE_NOTIFICATION_MAX_AFTER_1HOUR = "MAX+1";
    public static final String TIDE_NOTIFICATION_MAX_AFTER_2HOUR = "MAX+2";

    /**
     * Same offsets as the MAX codes, but these match only entries whose tide is 저조.
     */
    public static final String TIDE_NOTIFICATION_MIN_BEFORE_2HOUR = "MIN-2";
    public static final String TIDE_NOTIFICATION_MIN_BEFORE_1HOUR = "MIN-1";
    public static final String TIDE_NOTIFICATION_MIN_ONTIME = "MIN";
    public static final String TIDE_NOTIFICATION_MIN_AFTER_1HOUR = "MIN+1";
    public static final String TIDE_NOTIFICATION_MIN_AFTER_2HOUR = "MIN+2";

    /**
     * Window options: 1DAY narrows scheduling to one day ahead. 3DAY is never tested directly
     * because 3 days is already the default.
     */
    public static final String TIDE_NOTIFICATION_ONLY_1DAY = "1DAY";
    public static final String TIDE_NOTIFICATION_ONLY_3DAY = "3DAY";


    /**
     * Rescheduling for package-data and boot intents runs first and then falls through to the
     * action dispatch below. A boot intent matches none of the named actions, so it only
     * reschedules.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // True when the intent's data URI has a scheme-specific part equal to this app's package
        // name, such as a package URI naming this app.
        boolean isWifiConnected = intent != null && intent.getData() != null && context.getPackageName().equals(intent.getData().getEncodedSchemeSpecificPart());
        boolean isStartBoot = (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED));
        if(isWifiConnected || isStartBoot) {
            AppUtility.debug(TAG, "onReceive : Start of Service");
            try {
                scheduleTideAlarms(context);
            } catch (Exception e) {
                // If scheduling throws, for example because no tide data or options are stored,
                // every pending tide alarm is cleared so none from an earlier schedule survive.
                NotificationHelper.clearTideAlarm(context);
                AppUtility.warn(TAG, e.getMessage(), e);
            }
        }

        // A null intent becomes the empty string so the equals checks below simply fail instead of
        // throwing.
        String action = intent == null ? "" : intent.getAction();
        AppUtility.debug(TAG, "onReceive " + action + "[" + AppUtility.formatDate(new Date(), "yyyy-MM-dd HH:mm") + "]");
        if("kr.co.selderia.moontideskkj.service.action.SEQUENCIAL_TIDE_INFO_RECEIVED".equals(action)) {
            // A missing result extra defaults to false, so it is treated as a failed download.
            boolean isResultSuccess = intent.getBooleanExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_RESULT", false);

            if (!isResultSuccess) {
                Toast.makeText(context, R.string.seq_tide_info_download_failed, Toast.LENGTH_SHORT).show();
                // 다운로드 실패시, Notification 설정은 OFF
                try {
                    // Each favourite entry may be a JSON object string or a bare station name.
                    // Either way it is replaced with an object holding name_en and
                    // notification_enabled=false, keeping the station name.
                    JSONArray jsonArray = PrefUtility.getJSONArray(context.getResources().getString(R.string.preference_key_favorite_location), null);
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        String jsonStr = jsonArray.getString(i);
                        String stationName = jsonStr;
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            stationName = jsonObject.getString("name_en");
                        } catch (Exception e) { /* entry is a plain name string */ }
                        JSONObject newJsonObject = new JSONObject();
                        newJsonObject.put("name_en", stationName);
                        newJsonObject.put("notification_enabled", false);
                        // Stores the JSONObject itself at index i, overwriting the original entry
                        // in place.
                        jsonArray.put(i, newJsonObject);
                    }
                    PrefUtility.put(context.getResources().getString(R.string.preference_key_favorite_location), jsonArray);
                } catch (Exception e) {
                    AppUtility.warn(TAG, e.getMessage(), e);
                }
            }

            // Rescheduling runs after a failure as well, using whatever tide info is stored; when
            // it throws, alarms are cleared and a failure toast is shown.
            try {
                scheduleTideAlarms(context);
            } catch (Exception e) {
                NotificationHelper.clearTideAlarm(context);
                Toast.makeText(context, R.string.tide_alarm_failed, Toast.LENGTH_SHORT).show();
                AppUtility.warn(TAG, e.getMessage(), e);
            }

        } else if("kr.co.selderia.moontideskkj.action.alarm_tide".equals(action)) {
            // The extras carry what scheduleTideAlarms passed to setNextTideAlarm. A timestamp of
            // -1 means the extra was absent, and the alarm is then ignored without a notification.
            long timestamp = intent.getLongExtra("alaram_param_timestamp", -1);
            String name_ko = intent.getStringExtra("alaram_param_name");
            String name_en = intent.getStringExtra("alaram_param_name_en");
            String logdate = intent.getStringExtra("alaram_param_time");
            String tide = intent.getStringExtra("alaram_param_tide");
            String height = intent.getStringExtra("alaram_param_height");
            String title = intent.getStringExtra("alaram_param_title");
            String message = intent.getStringExtra("alaram_param_content");

            if(timestamp == -1) return;

            // The current time truncated to int serves as the notification id, so it changes from
            // one alarm to the next.
            NotificationHelper.showTideNotification(context, (int)System.currentTimeMillis(), name_en, title, message);

            String preference_last_alarm = PrefUtility.getString("pref_last_alarm", null);
            // StringUtils.split treats each of '[', '|' and ']' as a separator and merges adjacent
            // ones, so the string joined with "[||]" in scheduleTideAlarms splits back into its
            // JSON entries. A null preference gives null and the loop is skipped.
            String[] lastAlarmArr = StringUtils.split(preference_last_alarm, "[||]");
            boolean isLastAlarm = false;
            // If any recorded alarm is later than the one that just fired, more alarms are
            // pending. With none, this was the final scheduled alarm. Example: records at 09:00
            // and 15:00 with this alarm at 09:00 means not last; at 15:00 it is last. Unparsable
            // records are logged and skipped.
            for(int i = 0; lastAlarmArr != null && i < lastAlarmArr.length; i++) {
                try {
                    JSONObject jsonObject = new JSONObject(lastAlarmArr[i]);
                    long apmtimestamp = jsonObject.getLong("timestamp");
                    if (apmtimestamp > timestamp) {
                        isLastAlarm = true;
                        break;
                    }
                } catch (JSONException e) {
                    AppUtility.warn(TAG, e.getMessage());
                }
            }

            // Notification Setting 죽이기..
            if(!isLastAlarm) {
                try {
                    JSONArray jsonArray = PrefUtility.getJSONArray(context.getResources().getString(R.string.preference_key_favorite_location), null);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject newJsonObject = null;
                            // An object whose notification_enabled is false or absent is left
                            // unchanged. An enabled one is rewritten as a string with the flag set
                            // to false.
                            String stationGong = jsonArray.getString(i);
                            try {
                                newJsonObject = new JSONObject(stationGong);
                                // An object without notification_enabled is left as it is. A
                                // plain name string ends up in the catch and becomes an object
                                // carrying that name.
                                if(newJsonObject.optBoolean("notification_enabled")) {
                                    newJsonObject.put("notification_enabled", false);
                                    jsonArray.put(i, newJsonObject.toString());
                                }
                            } catch (Exception e) {
                                /* entry is not a JSON object */
                                newJsonObject = new JSONObject();
                                newJsonObject.put("name_en", stationGong);
                                newJsonObject.put("notification_enabled", false);
                                jsonArray.put(i, newJsonObject.toString());
                            }
                        }

                        // Written back only when the preference held an array; a null array leaves
                        // the preference untouched.
                        PrefUtility.put(context.getResources().getString(R.string.preference_key_favorite_location), jsonArray);
                    }
                } catch (Exception e) {
                    AppUtility.warn(TAG, e.getMessage(), e);
                }
            }

        } else if("action_alarm_tide_notibar_removed".equals(action)) {
            // Stops and releases the shared player only while it is playing, then clears the
            // static reference so it is not reused. Any exception, including a null player, is
            // ignored.
            try {
                if (NotificationHelper.mMediaPlayer.isPlaying()) {
                    NotificationHelper.mMediaPlayer.stop();
                    NotificationHelper.mMediaPlayer.release(); 
                    NotificationHelper.mMediaPlayer = null;
                }
            } catch (Exception ignore) { }
        }
    }


    /**
     * Throws only when tide info or options are missing. Parse or sort failures are logged and
     * return early, so the caller's clear-and-warn path does not run and earlier alarms stay in
     * place. Each stored entry needs name_en, name, time, tide and height strings.
     */
    private void scheduleTideAlarms(final Context context) throws Exception {
        JSONArray jsonArray = PrefUtility.getJSONArray("pref_sequencial_tide_info", null);
        String[] tideNotificationOptions = PrefUtility.getTideNotificationOptions();

        if(jsonArray == null || tideNotificationOptions == null) {
            throw new Exception("Sequencial Tide Info is null or no options");
        }

        List<JSONObject> jsonObjList = new ArrayList<>();
        List<String> lastAlarmList;
        Date now;
        int daysAfterCalendar;
        // One day in milliseconds: 86,400,000.
        int unitMilliSeconds = 24 * 60 * 60 * 1000;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonStr = jsonArray.getString(i);
                JSONObject jsonObject = new JSONObject(jsonStr);
                jsonObjList.add(jsonObject);
            }

            // Lexical order of "yyyy-MM-dd HH:mm" strings equals chronological order, which the
            // interval break below relies on. An entry without time compares equal to everything.
            Collections.sort(jsonObjList, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    int result = 0;
                    try {
                        String time1 = o1.getString("time");
                        String time2 = o2.getString("time");
                        result = time1.compareTo(time2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            });

            // Clearing happens only after every entry has parsed and sorted, so a parse failure
            // leaves the previous alarms untouched.
            NotificationHelper.clearTideAlarm(context);

            lastAlarmList = new ArrayList<String>();
            now = new Date();
            daysAfterCalendar = 3;
            for (int i = 0; i < tideNotificationOptions.length; i++) {
                if(tideNotificationOptions[i].equals(TIDE_NOTIFICATION_ONLY_1DAY)) {
                    daysAfterCalendar = 1;
                    break;
                }
            }
        } catch (Exception e) {
            AppUtility.warn(TAG, e.getMessage(), e);
            return;
        }

        // j counts the alarms scheduled so far and is passed to setNextTideAlarm as a different
        // index for each one. i counts tide entries.
        for (int i = 0, j = 0; i < jsonObjList.size(); i++) {
            try {
                JSONObject tideJsonObj = (JSONObject) jsonObjList.get(i);

                String name_en = tideJsonObj.getString("name_en");
                String name = tideJsonObj.getString("name");
                String time = tideJsonObj.getString("time");
                String tide = tideJsonObj.getString("tide");
                String height = tideJsonObj.getString("height");

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(AppUtility.parseDate(time, "yyyy-MM-dd HH:mm"));
                // 현재 시간 + 설정 기간(1일/3일)을 넘어선 조석부터는 알람 설정 안함 (시간순 정렬)
                boolean isWithinInterval = calendar.getTime().getTime() <= now.getTime() + (daysAfterCalendar * unitMilliSeconds);
                if (!isWithinInterval) {
                    break;
                }

                for (int i2 = 0; i2 < tideNotificationOptions.length; i2++) {
                    // The calendar is reset for each option because calendar.add mutates it;
                    // without this, offsets would pile up across options.
                    calendar.setTime(AppUtility.parseDate(time, "yyyy-MM-dd HH:mm"));

                    String noti_option = tideNotificationOptions[i2];
                    String title = name + " " + context.getResources().getString(R.string.noti_tide_title);
                    String message = "현재 " + name + "은(는) " + AppUtility.fixTideText(tide) + "(" + time + ")입니다.";
                    // Options that do not match this entry's tide, or unknown codes, leave
                    // isSetAlarm false and nothing is scheduled for them.
                    boolean isSetAlarm = false;

                    if(TIDE_NOTIFICATION_MAX_BEFORE_2HOUR.equals(noti_option)) {
                        if(tide.equals("고조")) {
                            isSetAlarm = true;
                            calendar.add(Calendar.HOUR_OF_DAY, -2);
                            message = "2시간 후 " + name + "은(는) " + AppUtility.fixTideText(tide) + "(" + time + ")입니다.";
                        }
                    } else if(TIDE_NOTIFICATION_MAX_BEFORE_1HOUR.equals(noti_option)) {
                        if(tide.equals("고조")) {
                            isSetAlarm = true;
                            calendar.add(Calendar.HOUR_OF_DAY, -1);
                            message = "1시간 후 " + name + "은(는) " + AppUtility.fixTideText(tide) + "(" + time + ")입니다.";
                        }
                    } else if(TIDE_NOTIFICATION_MAX_ONTIME.equals(noti_option)) {
                        if(tide.equals("고조")) {
                            isSetAlarm = true;
                        }
                    } else if(TIDE_NOTIFICATION_MAX_AFTER_2HOUR.equals(noti_option)) {
                        if(tide.equals("고조")) {
                            isSetAlarm = true;
                            calendar.add(Calendar.HOUR_OF_DAY, 2);
                            message = name + "은(는) " + AppUtility.fixTideText(tide) + "(" + time + ")가 2시간 지났습니다";
                        }
                    } else if(TIDE_NOTIFICATION_MAX_AFTER_1HOUR.equals(noti_option)) {
                        if(tide.equals("고조")) {
                            isSetAlarm = true;
                            calendar.add(Calendar.HOUR_OF_DAY, 1);
                            message = name + "은(는) " + AppUtility.fixTideText(tide) + "(" + time + ")가 1시간 지났습니다";
                        }
                    } else if(TIDE_NOTIFICATION_MIN_AFTER_2HOUR.equals(noti_option)) {
                        if(tide.equals("저조")) {
                            isSetAlarm = true;
                            calendar.add(Calendar.HOUR_OF_DAY, 2);
                            message = name + "은(는) " + AppUtility.fixTideText(tide) + "(" + time + ")가 2시간 지났습니다";
                        }
                    } else if(TIDE_NOTIFICATION_MIN_AFTER_1HOUR.equals(noti_option)) {
                        if(tide.equals("저조")) {
                            isSetAlarm = true;
                            calendar.add(Calendar.HOUR_OF_DAY, 1);
                            message = name + "은(는) " + AppUtility.fixTideText(tide) + "(" + time + ")가 1시간 지났습니다";
                        }
                    } else if(TIDE_NOTIFICATION_MIN_ONTIME.equals(noti_option)) {
                        if(tide.equals("저조")) {
                            isSetAlarm = true;
                        }
                    } else if(TIDE_NOTIFICATION_MIN_BEFORE_1HOUR.equals(noti_option)) {
                        if(tide.equals("저조")) {
                            isSetAlarm = true;
                            calendar.add(Calendar.HOUR_OF_DAY, -1);
                            message = "1시간 후 " + name + "은(는) " + AppUtility.fixTideText(tide) + "(" + time + ")입니다.";
                        }
                    } else if(TIDE_NOTIFICATION_MIN_BEFORE_2HOUR.equals(noti_option)) {
                        if(tide.equals("저조")) {
                            isSetAlarm = true;
                            calendar.add(Calendar.HOUR_OF_DAY, -2);
                            message = "2시간 후 " + name + "은(는) " + AppUtility.fixTideText(tide) + "(" + time + ")입니다.";
                        }
                    }

                    // Alarms whose shifted time is already past are skipped. Example: now 10:00,
                    // 고조 at 11:00: MAX-2 (09:00) is dropped while MAX-1 (10:00) is kept because
                    // the comparison is inclusive.
                    if (calendar.getTime().getTime() >= now.getTime() && isSetAlarm) {
                        NotificationHelper.setNextTideAlarm(context, calendar.getTime().getTime(), j++, name, name_en, time, tide, height, title, message);

                        // The same entry object is reused for every option, so each recorded
                        // string is a snapshot of its timestamp, title and content at that moment.
                        // These records are what the alarm branch in onReceive compares against.
                        tideJsonObj.put("timestamp", calendar.getTime().getTime());
                        tideJsonObj.put("title", title);
                        tideJsonObj.put("content", message);
                        lastAlarmList.add(tideJsonObj.toString());
                    }
                }
            } catch(Exception e) {
                // skip the rest of this entry
            }
        }

        try {
            // Replaces the whole record every run. An empty list is still written, so when no
            // alarm fires again the alarm branch finds no later timestamp.
            PrefUtility.put("pref_last_alarm", StringUtils.join(lastAlarmList, "[||]"));
        } catch(Exception e) {
            AppUtility.warn(TAG, e.getMessage(), e);
        }
    }
}
