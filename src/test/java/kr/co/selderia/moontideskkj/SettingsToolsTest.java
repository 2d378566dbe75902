/*
 * Robolectric tests for the settings screen and for the compass, flashlight and error-report
 * screens, each run against a local ApiServer that is started before every test and stopped after
 * it. Screens are opened through start, and settings rows are located by preference key in the
 * PreferenceFragment's ListView and clicked through that list, so the preference's own click
 * handling runs. Results are read back from PrefUtility, the widget's views, the intents the
 * activity started, or the latest toast. The settings helpers assume the framework fragment is
 * placed in R.id.content.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kr.co.selderia.moontideskkj.account.AccountProfileActivity;
import kr.co.selderia.moontideskkj.account.AccountTermsOfServiceActivity;
import kr.co.selderia.moontideskkj.account.BackgroundSettingActivity;
import kr.co.selderia.moontideskkj.account.TideSession;
import kr.co.selderia.moontideskkj.appwidget.AppWidgetFullSizeProvider;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import stubs.server.ApiServer;

/** Settings (PreferenceActivity), compass, flashlight, error report and licences. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsToolsTest {

    /**
     * Each test gets its own server instance from setUp, and tearDown stops it.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so screens built by the test only ever start once the server is
        // up and the app is pointed at it.
        server = new ApiServer().start().pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the activity through create, start, resume and first layout.
        // AppHost.settle(1000) is then called so the assertions see the screen after that settling
        // rather than straight after resume.
        T activity = Robolectric.buildActivity(screen).setup().get();
        AppHost.settle(1000);
        return activity;
    }

    private static PreferenceFragment settings(Activity activity) {
        // The cast expects the framework android.app fragment in R.id.content. With nothing there
        // the result is null, and the helpers below fail on their first call through it.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    /** The preference's row in the settings list; tapped when tap is set. */
    private static View row(Activity activity, String key, boolean tap) {
        // Scans the adapter positions in order and uses the first Preference whose key equals the
        // given one. The key must not be null, since key.equals is called on it. Category headers
        // and other non-Preference items are skipped.
        ListView list = settings(activity).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // A null view is passed because the list's item-click handling works from the
                // position, which is what routes the tap to the preference.
                if (tap) list.performItemClick(null, i, list.getAdapter().getItemId(i));
                // The looper is idled even when not tapping, so work posted by an earlier step (a
                // redraw, a dialog) has run before the row is built.
                shadowOf(Looper.getMainLooper()).idle();
                // The row handed back is newly inflated with getView(i, null, list), not the
                // on-screen one, so it shows the preference's state after the idle.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private static void tap(Activity activity, String key) {
        row(activity, key, true);
    }

    private static String startedClass(Activity activity) {
        // Pops the next intent from the shadow's started-activity queue, so each call consumes
        // one. Calls must follow the taps in the same order. It fails on an empty queue or on an
        // intent without a component.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void changesAreStoredUnderTheirKeysAndRedrawTheWidgets() {
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = start(PreferenceActivity.class);
        // A full-size widget is registered on the shadow widget manager so the alpha change below
        // has a widget whose view can be inspected.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity.getBaseContext()));
        int widget = widgets.createWidget(AppWidgetFullSizeProvider.class, R.layout.appwidget_fullsize);

        tap(activity, app.getString(R.string.preference_key_compass_visibility));
        // The read defaults to true, so the assertion only passes if tapping actually stored false
        // under the key.
        assertFalse(PrefUtility.getBoolean(app.getString(R.string.preference_key_compass_visibility), true));

        tap(activity, app.getString(R.string.preference_key_widgets_alpha));
        // Picks the fourth entry of the alpha list dialog, which the next assertions expect to
        // store 100 and to apply to the widget background's image alpha.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The default of -1 makes a missing key fail instead of matching by accident.
        assertEquals(100L, (long) PrefUtility.getLong(app.getString(R.string.preference_key_widgets_alpha), -1L));
        assertEquals(100, ((ImageView) widgets.getViewFor(widget).findViewById(R.id.widget_background)).getImageAlpha());

        tap(activity, "pref_tide_notification_options_key");
        // The third entry of the notification-options dialog. The stored options must then be MAX
        // followed by MIN, since assertArrayEquals compares by position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"MAX", "MIN"}, PrefUtility.getTideNotificationOptions());

        // The icon pack list: a row of the second pack picks it.
        tap(activity, "pref_icon_pack");
        ListView packs = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The pick is made by the row's own click handler, so a detached row built for position 1
        // is clicked directly instead of using the ListView's item click.
        packs.getAdapter().getView(1, null, packs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b", PrefUtility.getIconPacType());
        // The row is re-read without tapping to check that the preference summary was updated to
        // the chosen pack's label.
        assertEquals("단순한 아이콘", ((TextView) row(activity, "pref_icon_pack", false).findViewById(android.R.id.summary)).getText().toString());
    }

    @Test
    public void deleteAllFavouritesEmptiesTheListOnlyWhenConfirmed() {
        String key = RuntimeEnvironment.getApplication().getString(R.string.preference_key_favorite_location);
        // One favourite is stored before the screen starts. The assertions below read the key back
        // as a string set, so one element means one favourite.
        PrefUtility.put(key, new JSONArray().put("{\"name_en\":\"INCHEON\",\"notification_enabled\":true}"));
        Activity activity = start(PreferenceActivity.class);

        tap(activity, "preference_key_favorite_location_delete_all");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling must leave the single stored favourite untouched.
        assertEquals(1, PrefUtility.getPreference().getStringSet(key, null).size());

        tap(activity, "preference_key_favorite_location_delete_all");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled after the confirm so that work posted by the positive button,
        // including the toast, has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefUtility.getPreference().getStringSet(key, null).isEmpty());
        assertEquals(activity.getString(R.string.message_all_favorites_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachSettingOpensItsScreen() throws Exception {
        Activity activity = start(PreferenceActivity.class);
        PreferenceFragment fragment = settings(activity);
        // No session has been saved yet, so both membership rows must be disabled.
        assertFalse(fragment.findPreference("membership_profile").isEnabled());
        assertFalse(fragment.findPreference("membership_logout").isEnabled());

        tap(activity, "preference_key_favorite_location_opener");
        // The opener shows a support fragment tagged "favorites". The cast relies on the settings
        // activity being an AppCompatActivity.
        assertNotNull(((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("favorites"));
        tap(activity, "favorite_location_map");
        assertEquals(FavoriteSelectionMapActivity.class.getName(), startedClass(activity));
        tap(activity, "pref_location_background");
        assertEquals(BackgroundSettingActivity.class.getName(), startedClass(activity));
        tap(activity, "membership_terms_of_service");
        assertEquals(AccountTermsOfServiceActivity.class.getName(), startedClass(activity));
        tap(activity, "blog");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        tap(activity, "contact_us");
        // The started intent is a wrapper whose EXTRA_INTENT holds the mail intent, which must be
        // addressed to the contact address resource.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{activity.getString(R.string.contact_us_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        tap(activity, "share_katalk");
        // The share intent is only found after 500 ms of settling, so it is started from posted
        // work, not directly in the click.
        AppHost.settle(500);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // The licences: the bundled page, whose links open in the browser.
        tap(activity, "opensource_lic");
        // The activity returned is the licence screen, since its R.id.license_web_view is read
        // next.
        Activity licences = AppHost.followNext(activity);
        WebView page = licences.findViewById(R.id.license_web_view);
        assertEquals(LicenseActivity.LICENSES_URL, shadowOf(page).getLastLoadedUrl());
        // Calling the WebViewClient directly simulates following a link inside the page. The
        // screen must hand the URL to a new activity whose data is that URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.apache.org/licenses/LICENSE-2.0");
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", shadowOf(licences).getNextStartedActivity().getDataString());

        // With a login the membership items open.
        PrefUtility.saveSessionData(new JSONObject().put("isLogin", true).put("type", "FISHINGNOTE").put("session_token", "x"));
        // A new settings screen is started after the session is saved and TideSession
        // re-initialised. The earlier screen is not reused for the enabled checks.
        TideSession.init(RuntimeEnvironment.getApplication());
        Activity member = start(PreferenceActivity.class);
        assertTrue(settings(member).findPreference("membership_logout").isEnabled());
        tap(member, "membership_profile");
        assertEquals(AccountProfileActivity.class.getName(), startedClass(member));
    }

    @Test
    public void compassTurnsWithTheHeading() {
        // Called before the sensors are looked up. The flashlight test below shows the difference
        // it makes: without it the torch toggle is disabled.
        AppHost.device();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Activity activity = start(CompassActivity.class);

        // Lying flat with magnetic north to its left: it faces east.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-30f, 0f, -40f}).build());
        assertEquals("90°", ((TextView) activity.findViewById(R.id.compass_degree)).getText().toString());
        assertEquals("동", ((TextView) activity.findViewById(R.id.compass_direction)).getText().toString());

        // The dial is only checked after 500 ms of main-looper time, so a rotation that runs over
        // time has finished. It must be the negative of the heading, within 0.5 degrees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(-90f, activity.findViewById(R.id.compass_dial).getRotation(), 0.5f);
    }

    @Test
    public void flashlightTogglesTheTorch() {
        // The first screen is built before AppHost.device(), so no torch-capable camera is found.
        // The toggle must be disabled and the not-supported message shown.
        Activity without = start(FlashlightActivity.class);
        assertFalse(without.findViewById(R.id.flashlight_toggle).isEnabled());
        assertEquals(without.getString(R.string.flashlight_not_supported), ((TextView) without.findViewById(R.id.flashlight_message)).getText().toString());

        AppHost.device();
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        Activity activity = start(FlashlightActivity.class);
        ToggleButton toggle = activity.findViewById(R.id.flashlight_toggle);
        toggle.performClick();
        // The torch state is read from the shadow CameraManager for camera id "0". Two clicks must
        // turn it on and then off again.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        toggle.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void errorReportIsSentByMailAndAnEmptyOneRefused() {
        Activity activity = start(ErrorReportActivity.class);
        // Sending with an empty message must only show the empty-report toast and start no
        // activity.
        activity.findViewById(R.id.error_report_send).performClick();
        assertEquals(activity.getString(R.string.error_report_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.error_report_message)).setText("조석 달력에서 다음 달로 넘어가지 않습니다.");
        activity.findViewById(R.id.error_report_send).performClick();
        // As with contact_us, the started intent wraps the actual ACTION_SEND mail in
        // EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.contact_us_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must begin with the typed text and then carry app-version and Android-version
        // lines. The full text is the failure message, so a mismatch shows it.
        assertTrue(text, text.startsWith("조석 달력에서 다음 달로 넘어가지 않습니다.") && text.contains("App version : ") && text.contains("Android : "));
    }
}
