/*
 * Covers tide alarms, push messages and sharing under Robolectric against an ApiServer. The alarm
 * tests store two favourites with notifications off and switch GADEOKDO on through
 * TideIntentService. They then compare the trigger times in the shadow AlarmManager with the tides
 * the app stored, and fire, remove, reschedule or fail those alarms. The push tests hand a token
 * or RemoteMessages to MoonFcmListenerService and check the server's device record or the
 * notification that is shown. The last test follows the share, mail and blog intents from the
 * drawer and the settings.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.firebase.messaging.RemoteMessage;

import kr.co.selderia.moontideskkj.service.NotificationHelper;
import kr.co.selderia.moontideskkj.service.TideAlarmReceiver;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmPushShareTest {

    /**
     * The exact text that every share intent must carry.
     */
    private static final String LINK = "https://moontides.example/app";
    private ApiServer server;
    private Application app;
    private AlarmManager alarms;
    private String favorites;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start().pointAppHere();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Preference key of the favourite list, which the tests write to directly.
        favorites = app.getString(R.string.preference_key_favorite_location);
        AppHost.device(); // a signed app, a device id, the ringtone, and MediaPlayer's state rules
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Favourites GADEOKDO and JEJU with notifications off, then GADEOKDO switched on as the app does. */
    private void switchOnGadeokdo(String... options) throws Exception {
        // The notification options are stored before the favourites, so the toggle reads them when
        // it schedules.
        PrefUtility.putTideNotificationOptions(options);
        // Entries are JSON strings inside a JSON array, each with notification_enabled false, so
        // the toggle switches on GADEOKDO alone.
        PrefUtility.put(favorites, new JSONArray().put("{\"name_en\":\"GADEOKDO\",\"notification_enabled\":false}")
                .put("{\"name_en\":\"JEJU\",\"notification_enabled\":false}"));
        AppHost.settle(2000);
        // The toggle runs in the service, so the test settles to let the fetch and the scheduling
        // finish.
        TideIntentService.startActionToggleTideAlarm(app, "GADEOKDO");
        AppHost.settle(3000);
    }

    private List<Long> scheduled() {
        // Trigger times are sorted ascending so that two lists compare equal whatever the
        // scheduling order was.
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) times.add(alarm.getTriggerAtMs());
        Collections.sort(times);
        return times;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 50 settles of 200 ms, about 10 s, and then an assertion, so a timeout fails the
        // test.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) AppHost.settle(200);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void alarmsAreSetAtTheOptionsTimesWhileTheFavouritesNotificationIsOn() throws Exception {
        String today = LocalDate.now().toString();
        // The server's clock is fixed at 03:30 today, so its forecast splits the day at a known
        // time.
        server.clock = Clock.fixed(LocalDate.now().atTime(3, 30).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        switchOnGadeokdo("MAX-1", "MIN", "1DAY");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("가덕도"));

        // the first coming tide is the main screen's first tide of the day after 03:30
        JSONArray tides = PrefUtility.getJSONArray("pref_sequencial_tide_info", null);
        JSONObject day = server.fetch("/api/tide_forecast2/GADEOKDO.json?date=" + today).getJSONObject("tide");
        String first = null;
        // Slots are scanned from last to first, so first ends as the earliest slot after 03:30.
        // For example, times 02:10, 08:40, 14:50 and 21:05 give 08:40, since HH:mm strings compare
        // in time order.
        for (String slot : new String[]{"fourth", "third", "second", "first"}) {
            String time = day.getString(slot + "_time");
            if (time.compareTo("03:30") > 0) first = time;
        }
        String earliest = null;
        // The earliest stored tide must be that first coming tide, dated today.
        for (int i = 0; i < tides.length(); i++) {
            String time = new JSONObject(tides.getString(i)).getString("time");
            if (earliest == null || time.compareTo(earliest) < 0) earliest = time;
        }
        assertEquals(today + " " + first, earliest);

        // the coming tides the stand-in sent: high waters an hour before, low waters on time, within a day
        long now = System.currentTimeMillis();
        List<Long> expected = new ArrayList<>();
        for (int i = 0; i < tides.length(); i++) {
            JSONObject tide = new JSONObject(tides.getString(i));
            assertEquals("GADEOKDO", tide.getString("name_en"));
            long at = AppUtility.parseDate(tide.getString("time"), "yyyy-MM-dd HH:mm").getTime();
            // A tide more than 24 h ahead is skipped before any shift, so a high water at 24 h 30
            // min is not expected even though its time moved an hour earlier would fall inside the
            // day.
            if (at > now + 24 * 3600_000L) continue;
            if (tide.getString("tide").equals("고조")) at -= 3600_000L;
            // A shifted time that is already in the past is dropped, so the scheduled alarms must
            // equal exactly this list.
            if (at >= now) expected.add(at);
        }
        Collections.sort(expected);
        assertFalse(expected.isEmpty());
        assertEquals(expected, scheduled());

        // Toggling the same favourite again switches it off and removes all of its alarms.
        TideIntentService.startActionToggleTideAlarm(app, "GADEOKDO");
        AppHost.settle(3000);
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void deletingEveryFavouriteClearsTheAlarms() throws Exception {
        switchOnGadeokdo("MAX", "MIN");
        assertFalse(scheduled().isEmpty());
        // Writing the preference alone must be enough to clear the alarms.
        PrefUtility.put(favorites, new JSONArray()); // as the settings' delete-all does
        AppHost.settle(3000);
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void aFiredAlarmShowsItsNotificationAndRingsUntilRemoved() throws Exception {
        switchOnGadeokdo("MAX", "MIN");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // the first alarm comes while the alarm volume is off: shown, silent
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        ShadowAlarmManager.ScheduledAlarm first = shadowOf(alarms).getNextScheduledAlarm();
        // Sending the stored PendingIntent fires the alarm as the system would.
        first.operation.send();
        AppHost.settle(1000);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // The notification text is the content extra that the alarm's PendingIntent carried.
        assertEquals(shadowOf(first.operation).getSavedIntent().getStringExtra(NotificationHelper.ALARM_PARAM_CONTENT), shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shown.extras.getString(Notification.EXTRA_TITLE).startsWith("가덕도"));

        // the next one rings, on the player the first left
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        AppHost.settle(1000);
        assertEquals(2, shadowOf(nm).size());
        // mMediaPlayer is a static field on NotificationHelper. Sending the first notification's
        // deleteIntent must release the player and set it back to null.
        assertTrue(NotificationHelper.mMediaPlayer.isPlaying());

        shown.deleteIntent.send();
        AppHost.settle(1000);
        assertNull(NotificationHelper.mMediaPlayer);
    }

    @Test
    public void bootAndAppUpdateRescheduleTheAlarms() throws Exception {
        switchOnGadeokdo("MAX-2", "MIN+1");
        List<Long> before = scheduled();
        assertFalse(before.isEmpty());

        // Both the boot broadcast and the replacement of this app's own package have to lead to
        // the same schedule.
        for (Intent broadcast : new Intent[]{new Intent(Intent.ACTION_BOOT_COMPLETED),
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()))}) {
            // All alarms are cancelled first, so any alarm found afterwards was created by the
            // receiver.
            alarms.cancelAll();
            // the manifest's filters pick the receiver; the system then delivers it to that receiver
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
            assertEquals(TideAlarmReceiver.class.getName(), receivers.get(0).activityInfo.name);
            // The broadcast is sent with the receiver's class set, so it is delivered to the
            // receiver the manifest picked.
            app.sendBroadcast(broadcast.setClassName(app, receivers.get(0).activityInfo.name));
            AppHost.settle(1000);
            // The rescheduled trigger times must match the ones from before, one for one.
            assertEquals(before, scheduled());
        }
    }

    @Test
    public void aFailedFetchTurnsTheNotificationOff() throws Exception {
        // The forecast source is pointed at a loopback port, so the download fails.
        TideIntentService.API_SOURCE_BASE_URL = "http://127.0.0.1:1";
        switchOnGadeokdo("MAX", "MIN");

        assertTrue(ShadowToast.showedToast(app.getString(R.string.seq_tide_info_download_failed)));
        JSONArray stored = PrefUtility.getJSONArray(favorites, null);
        // After the failure every favourite's notification is off, GADEOKDO included, and no alarm
        // is left.
        for (int i = 0; i < stored.length(); i++) {
            assertFalse(new JSONObject(stored.getString(i)).getBoolean("notification_enabled"));
        }
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServer() throws Exception {
        String lastUpdated = app.getString(R.string.preference_key_location_last_updated);
        // A last-updated value is stored beforehand, so the later check shows the app overwrote it
        // with the value from the server's answer.
        PrefUtility.put(lastUpdated, "2026-10-01 00:00:00");
        Robolectric.buildService(MoonFcmListenerService.class).create().get().onNewToken("fcm-token-1");

        String uid = AppUtility.getDeviceUUID(app);
        // Registration is asynchronous, so the test waits for the flag that marks the token as
        // sent.
        waitFor(() -> PrefUtility.getPreference().getBoolean(MoonFcmListenerService.SENT_TOKEN_TO_SERVER, false));
        JSONObject device = server.object("alarm_devices").getJSONObject(uid);
        assertEquals("fcm-token-1", device.getString("token"));
        assertEquals(app.getPackageName(), device.getString("app_id"));
        assertEquals("2026-12-01 14:00:00", PrefUtility.getString(lastUpdated, null));
        // The same server answer fills two admob counts and one global toggle.
        assertEquals(2, PrefUtility.getFullAdmobCounts().length());
        assertEquals(1, PrefUtility.getGlobalToggles().length());
    }

    @Test
    public void aPushMessageIsShownAndOpensTheMainScreen() throws Exception {
        Bundle bundle = new Bundle();
        // RemoteMessage reads the gcm.n.* keys of this bundle as a notification with a title and a
        // body.
        bundle.putString("from", "/topics/global");
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "풍랑주의보");
        bundle.putString("gcm.n.body", "남해동부 앞바다에 풍랑주의보가 발표되었습니다.");
        MoonFcmListenerService service = Robolectric.buildService(MoonFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(MoonFcmListenerService.GCM_NOTIFICATION_ID);
        assertEquals("풍랑주의보", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("남해동부 앞바다에 풍랑주의보가 발표되었습니다.", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // a typed data message is for the app, not the tray
        nm.cancelAll();
        // Once a type key is present, the same message no longer puts anything in the tray.
        bundle.putString("type", "favorites");
        service.onMessageReceived(new RemoteMessage(bundle));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void inviteFromTheDrawerAndSettingsSendsTheLink() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(3000);
        // Drains the activities that were started during start-up, so the next one comes from the
        // invite button.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.tide_menu_button_invite).performClick();
        AppHost.settle(1000);
        assertShare(shadowOf(main).getNextStartedActivity());

        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        AppHost.settle(1000);
        // The settings fragment is looked up in the activity's content container.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        click(fragment, "share_katalk");
        assertShare(shadowOf(settings).getNextStartedActivity());

        click(fragment, "contact_us");
        // The mail intent comes wrapped in a chooser, so it is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.contact_us_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(fragment, "blog");
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
    }

    private static void click(PreferenceFragment fragment, String key) {
        android.preference.Preference preference = fragment.findPreference(key);
        // Calls the preference's listener directly and then settles so that the started activity
        // is recorded.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        AppHost.settle(500);
    }

    private static void assertShare(Intent chooser) {
        // A share is a chooser wrapping a plain-text ACTION_SEND whose text is the link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
