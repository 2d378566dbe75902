/*
 * Drives the account screens end to end under Robolectric against an ApiServer that each test
 * starts and the app is pointed at. The tests sign up, log in and out, reset and change passwords,
 * merge favourites, update the profile with a camera photo, leave the service and lose a session.
 * Each one checks both what the screens show and what the server's stored objects hold. Screens
 * are reached by clicking their buttons and following the next started activity, or are built
 * directly. Messages are read back from the fragment tagged "message" or from the latest dialog,
 * and until keeps the app running so asynchronous requests finish before any assertion.
 */
package kr.co.selderia.moontideskkj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import kr.co.selderia.moontideskkj.account.AccountFavoriteMergeActivity;
import kr.co.selderia.moontideskkj.account.AccountFindPasswordActivity;
import kr.co.selderia.moontideskkj.account.AccountLoginActivity;
import kr.co.selderia.moontideskkj.account.AccountProfileActivity;
import kr.co.selderia.moontideskkj.account.AccountServiceOutActivity;
import kr.co.selderia.moontideskkj.account.AccountSignupActivity;
import kr.co.selderia.moontideskkj.account.AccountSignupCompletedActivity;
import kr.co.selderia.moontideskkj.account.BackgroundSettingActivity;
import kr.co.selderia.moontideskkj.account.TideSession;
import kr.co.selderia.moontideskkj.fragments.dialogs.SimpleAlertDialogFragment;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import kr.co.selderia.moontideskkj.widget.KakaoLoginButton;
import stubs.server.ApiServer;

/**
 * Member accounts through the app's own screens against the stand-in account service, whose seed
 * member is badaro@example.com / gaetbawi7 with the favourites INCHEON (tide alarm on) and MOKPO.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AccountTest {

    /**
     * Email of the seeded member; member(SEED) reads that member's record on the server, including
     * its favourites and reset token.
     */
    private static final String SEED = "badaro@example.com";
    /** One external storage for all tests: FileProvider keeps the roots it first saw. */

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // pointAppHere sends the app's requests to this server, so every test starts from the
        // server's seeded state.
        server = new ApiServer().start().pointAppHere();
        // A device has an ANDROID_ID, which the app turns into the udid it sends, and a camera app.
        AppHost.device();
    }

    @After
    public void tearDown() {
        // Stopped after each test, because every test starts its own server in setUp.
        server.stop();
    }

    @Test
    public void signupLogoutAndLoginShowProfileInMenu() throws Exception {
        // The main screen goes through its whole lifecycle, and settle gives its start-up work
        // time to finish before the menu is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(3000);
        main.findViewById(R.id.tide_menu_button_login).performClick();
        AccountLoginActivity login = (AccountLoginActivity) AppHost.followNext(main);
        login.findViewById(R.id.buttonSignup).performClick();
        AccountSignupActivity signup = (AccountSignupActivity) AppHost.followNext(login);

        TextView terms = signup.findViewById(R.id.text_signup_terms);
        // The terms text must hold exactly two clickable spans. The loop taps each one and expects
        // the opened web screen to load the terms page for index 0 and the privacy page for index
        // 1.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(terms);
            String url = shadowOf((WebView) AppHost.followNext(signup).findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals(i == 0 ? "file:///android_asset/www/terms_of_service.html" : "file:///android_asset/www/privacy_statement.html", url);
        }

        // Both invalid forms are refused with the screen's own error strings: first an email
        // without @, then the five-character "tide1", while the six-character "tide12" in the
        // third fill passes.
        fillSignup(signup, "gull.example.com", "tide12");
        assertEquals(signup.getString(R.string.error_message_for_email_type), tap(signup, R.id.buttonSignup));
        fillSignup(signup, "gull@example.com", "tide1");
        assertEquals(signup.getString(R.string.error_message_for_password_length), tap(signup, R.id.buttonSignup));
        fillSignup(signup, "gull@example.com", "tide12");
        signup.findViewById(R.id.buttonSignup).performClick();
        // Signup waits on the server, so the test waits until the completion screen has been
        // started before following it.
        until(() -> shadowOf(signup).peekNextStartedActivity() != null);
        AccountSignupCompletedActivity completed = (AccountSignupCompletedActivity) AppHost.followNext(signup);
        assertEquals("gull@example.com", text(completed, R.id.email));
        assertEquals("갈매기", text(completed, R.id.nickname));
        // The main screen, still alive underneath, already shows the new nickname without being
        // restarted.
        assertEquals("갈매기", text(main, R.id.textViewNick));
        completed.findViewById(R.id.buttonClose).performClick();

        main.findViewById(R.id.tide_menu_button_setting).performClick();
        Activity settings = AppHost.followNext(main);
        // Logout is checked at both ends: the server's session table empties, the local session
        // turns invalid and the guest layout is visible again.
        tapPreference(settings, "membership_logout");
        until(() -> server.object("account_sessions").length() == 0);
        assertFalse(TideSession.getSession().isValid());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutGuest).getVisibility());

        main.findViewById(R.id.tide_menu_button_login).performClick();
        login = (AccountLoginActivity) AppHost.followNext(main);
        // The login screen fills in the email used last, so only the password has to be typed.
        assertEquals("gull@example.com", text(login, R.id.email));
        type(login, R.id.password, "tide12");
        login.findViewById(R.id.buttonSignin).performClick();
        // Login is asynchronous, so the test waits until the main screen shows the nickname; by
        // then the login screen must be finishing.
        until(() -> "갈매기".equals(text(main, R.id.textViewNick)));
        assertTrue(login.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLoggedIn).getVisibility());
        assertEquals("갈매기", text(main, R.id.textViewNick));
    }

    @Test
    public void wrongPasswordTakenEmailAndSocialLoginsAreRefused() throws Exception {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        type(login, R.id.email, SEED);
        type(login, R.id.password, "gaetbawi8");
        assertEquals("이메일 또는 비밀번호가 맞지 않습니다.", tap(login, R.id.buttonSignin));
        // The other sign-in button fails with the generic login-failed string. The Kakao button is
        // found by type by walking the decor view, and after it is tapped the screen stays open
        // with no session.
        assertEquals(login.getString(R.string.error_message_for_login_failed), tap(login, R.id.buttonOAuthLoginImg));
        find(login.getWindow().getDecorView(), KakaoLoginButton.class).performClick();
        AppHost.settle(500);
        assertFalse(login.isFinishing());
        assertFalse(TideSession.getSession().isValid());

        login.findViewById(R.id.buttonSignup).performClick();
        AccountSignupActivity signup = (AccountSignupActivity) AppHost.followNext(login);
        fillSignup(signup, SEED, "tide12");
        // A duplicate email is refused with the server's own message, and no session is created.
        assertEquals("이미 가입된 이메일입니다.", tap(signup, R.id.buttonSignup));
        assertFalse(TideSession.getSession().isValid());
    }

    @Test
    public void passwordResetLetsMemberLogInWithNewPassword() throws Exception {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        login.findViewById(R.id.buttonFindPassword).performClick();
        AccountFindPasswordActivity find = (AccountFindPasswordActivity) AppHost.followNext(login);
        type(find, R.id.email, SEED);
        // The reset takes two steps: asking for a code, then entering the reset_token that the
        // server stored on the member together with a matching new password.
        assertEquals(find.getString(R.string.error_message_for_find_password_success), tap(find, R.id.buttonFind));
        type(find, R.id.reset_code, member(SEED).getString("reset_token"));
        type(find, R.id.password, "mulddae88");
        type(find, R.id.password_confirm, "mulddae88");
        assertEquals(find.getString(R.string.error_message_for_restore_password_success), tap(find, R.id.buttonSavePassword));

        // Only the new password is used, so a valid session shows that the reset really changed
        // the password.
        login("mulddae88");
        assertTrue(TideSession.getSession().isValid());
    }

    @Test
    public void favouritesAreMergedAfterLogin() throws Exception {
        // BUSAN is stored as a guest favourite before login. Together with the member's INCHEON
        // and MOKPO, the merge must give 1 + 2 = 3 entries both on the server and on the device.
        PrefUtility.put(RuntimeEnvironment.getApplication().getString(R.string.preference_key_favorite_location), new JSONArray().put("BUSAN"));
        login("gaetbawi7");
        // Login starts the merge screen. Its intent is taken from the application and replayed
        // into a built activity, so the screen gets the same extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountFavoriteMergeActivity.class.getName(), intent.getComponent().getClassName());
        Activity merge = Robolectric.buildActivity(AccountFavoriteMergeActivity.class, intent).setup().get();
        merge.findViewById(R.id.buttonMerge).performClick();
        until(() -> member(SEED).optJSONArray("favorites").length() == 3);
        JSONArray merged = PrefUtility.getJSONArray(merge.getString(R.string.preference_key_favorite_location), null);
        assertEquals(3, merged.length());
        // INCHEON's tide alarm is on at the server, and stays on.
        String entries = merged.toString().replace("\\", "");
        assertTrue(entries, entries.contains("{\"name_en\":\"INCHEON\",\"notification_enabled\":true}"));
        assertTrue(member(SEED).getJSONArray("favorites").toString().contains("\"BUSAN\""));

        Activity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // Delete-all asks for confirmation first, and the positive button sends the request.
        tapPreference(settings, "preference_key_favorite_location_delete_all");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> member(SEED).optJSONArray("favorites").length() == 0);
        assertEquals(0, member(SEED).getJSONArray("favorites").length());
    }

    @Test
    public void profileUpdateWithCameraPhotoAndPasswordChange() throws Exception {
        login("gaetbawi7");
        AccountProfileActivity profile = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        assertEquals(SEED, text(profile, R.id.email));
        // The bytes of the camera file are kept so they can be compared with what the server later
        // serves from the uploaded path.
        byte[] photo = Files.readAllBytes(takePhoto(profile).toPath());
        type(profile, R.id.nickname, "영종도강태공");
        profile.findViewById(R.id.buttonSave).performClick();
        // The success message comes in a yes/no dialog rather than the tagged fragment, so the
        // test waits for that dialog to show.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(profile.getString(R.string.error_message_for_profile_update_success), dialogMessage());
        String path = member(SEED).getString("profile_image");
        // The uploaded image path must be the same in the server record and the local login
        // session, and fetching it must return the photo byte for byte.
        assertEquals(path, TideSession.getSession().getLoginSession().getString("profile_image"));
        try (InputStream in = new URL(server.url() + path).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
        assertEquals("영종도강태공", member(SEED).getString("nickname"));

        profile = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        // The password fields are opened first on a freshly built profile screen.
        profile.findViewById(R.id.password_open).performClick();
        type(profile, R.id.password_current, "gaetbawi8");
        type(profile, R.id.password, "mulddae88");
        type(profile, R.id.password_confirm, "mulddae88");
        // A wrong current password is refused even though the new password and its confirmation
        // match.
        assertEquals(profile.getString(R.string.error_message_for_current_password_not_match), tap(profile, R.id.buttonSavePassword));
        type(profile, R.id.password_current, "gaetbawi7");
        assertEquals(profile.getString(R.string.error_message_for_password_update_success), tap(profile, R.id.buttonSavePassword));
        // After the change, the local session token still maps to the member on the server, so
        // changing the password did not end the session.
        String token = TideSession.getSession().getLoginSession().getString(TideSession.KEY_SESSION_TOKEN);
        assertEquals(SEED, server.object("account_sessions").getString(token));

        // No answer from the service (here a 404) is a failed change, not a success.
        TideSession.accountServiceDomain = server.url() + "/down";
        // The current password really is "mulddae88" now, so only the missing service can make
        // this change fail.
        type(profile, R.id.password_current, "mulddae88");
        type(profile, R.id.password, "gaetbawi7");
        type(profile, R.id.password_confirm, "gaetbawi7");
        assertEquals(profile.getString(R.string.error_message_for_password_update_failed), tap(profile, R.id.buttonSavePassword));
    }

    @Test
    public void serviceOutRemovesMemberAndLogsOut() throws Exception {
        login("gaetbawi7");
        AccountServiceOutActivity out = Robolectric.buildActivity(AccountServiceOutActivity.class).setup().get();
        // Consent is given but the password is wrong, so the only refusal left is the server's
        // password check.
        type(out, R.id.password, "gaetbawi8");
        ((CheckBox) out.findViewById(R.id.agree)).setChecked(true);
        assertEquals("비밀번호가 맞지 않습니다.", serviceOut(out));
        type(out, R.id.password, "gaetbawi7");
        assertEquals(out.getString(R.string.error_message_for_service_out_success), serviceOut(out));
        // Success finishes the screen, removes the member from the server and invalidates the
        // local session.
        assertTrue(out.isFinishing());
        assertFalse(server.object("account_members").has(SEED));
        assertFalse(TideSession.getSession().isValid());

        // Without a session the request can't be made: the screen still gets its answer.
        out = Robolectric.buildActivity(AccountServiceOutActivity.class).setup().get();
        // The password and consent are the same as in the successful request, so the failure comes
        // only from having no session.
        type(out, R.id.password, "gaetbawi7");
        ((CheckBox) out.findViewById(R.id.agree)).setChecked(true);
        assertEquals(out.getString(R.string.error_message_for_service_out_failed), serviceOut(out));
    }

    @Test
    public void backgroundPhotoFromCameraIsSaved() throws Exception {
        BackgroundSettingActivity background = Robolectric.buildActivity(BackgroundSettingActivity.class).setup().get();
        File photo = takePhoto(background);
        background.findViewById(R.id.buttonSave).performClick();
        assertTrue(background.isFinishing());
        // The background preference holds the path of the very file that the camera wrote.
        assertEquals(photo.getPath(), PrefUtility.getUserTideBackgroundImage());
    }

    @Test
    public void sessionTheServiceNoLongerKnowsIsLoggedOut() throws Exception {
        login("gaetbawi7");
        server.put("account_sessions", new JSONObject()); // e.g. the member left on another device
        TideSession.getSession().checkLoginStatus(); // as the menu does when it opens
        // The status check runs asynchronously, so the test waits for the local session to be
        // dropped.
        until(() -> !TideSession.getSession().isValid());
        assertFalse(TideSession.getSession().isValid());
    }

    /** Takes a photo with the screen's camera button: the camera app writes it where the app asks. */
    private static File takePhoto(AppCompatActivity activity) throws Exception {
        activity.findViewById(R.id.buttonCamera).performClick();
        Intent capture;
        // Earlier screens may have been started for a result before the camera, so results are
        // drained until the image-capture intent turns up.
        do capture = shadowOf(activity).getNextStartedActivityForResult().intent; // after any screen started before
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // content://<pkg>.fileProvider/external/<path>
        // The "/external/" root is cut from the Uri path and the rest is placed under external
        // storage; for example, /external/Pictures/p.jpg becomes <external>/Pictures/p.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        // A 32x32 black JPEG is written where the app asked, and then RESULT_OK is delivered with
        // no data, so the screen has to read the file it named.
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        AppHost.settle(1500);
        return file;
    }

    /** Logs the seed member in through the login screen. */
    private void login(String password) {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        type(login, R.id.email, SEED);
        type(login, R.id.password, password);
        login.findViewById(R.id.buttonSignin).performClick();
        // Login counts as done once the local login session holds a non-null nickname, and by then
        // the login screen must be finishing.
        until(() -> !TideSession.getSession().getLoginSession().isNull(TideSession.KEY_NICKNAME));
        assertTrue(login.isFinishing());
    }

    /** Lets the app work (and the stand-in server answer) until the condition holds, at most 10 s. */
    private static void until(BooleanSupplier condition) {
        // The condition is checked only after each 300 ms settle, so even a condition that already
        // holds costs one settle. After 10 s the method returns without failing and leaves the
        // caller's assertion to report the problem.
        long end = System.currentTimeMillis() + 10000;
        do {
            AppHost.settle(300);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }

    private JSONObject member(String email) {
        // Null when the server has no record for that email, as after the member has left the
        // service.
        return server.object("account_members").optJSONObject(email);
    }

    private static String serviceOut(AccountServiceOutActivity out) {
        // Leaving asks for confirmation first; the positive button sends the request, and the
        // answer is read like any other message.
        out.findViewById(R.id.buttonServiceout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return message(out);
    }

    private static void fillSignup(Activity signup, String email, String password) {
        type(signup, R.id.email, email);
        type(signup, R.id.nickname, "갈매기");
        type(signup, R.id.password, password);
        type(signup, R.id.password_confirm, password);
        ((CheckBox) signup.findViewById(R.id.checkTermOfService)).setChecked(true);
        ((CheckBox) signup.findViewById(R.id.checkPrivacyStatement)).setChecked(true);
    }

    /**
     * setText only replaces the field content; no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the message the screen then shows (AppUtility.showMessage). */
    private static String tap(AppCompatActivity activity, int id) {
        activity.findViewById(id).performClick();
        return message(activity);
    }

    private static String message(AppCompatActivity activity) {
        // Waits for the fragment tagged "message" and returns null if it never comes. Otherwise
        // the fragment is dismissed so that a later call does not find it again, and its public
        // message field is read.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("message") != null);
        SimpleAlertDialogFragment dialog = (SimpleAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message");
        if (dialog == null) return null;
        dialog.dismissAllowingStateLoss();
        AppHost.settle(200);
        return dialog.message;
    }

    /** The message of the yes/no dialog last shown (AppUtility.showMessageYesNo). */
    private static String dialogMessage() {
        // Reads the message view of the latest dialog; this expects a dialog to have been shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @SuppressWarnings("deprecation")
    private static void tapPreference(Activity settings, String key) {
        // Calls the click listener of the preference with that key directly in each
        // PreferenceFragment. The key has to exist in every PreferenceFragment the activity holds.
        for (android.app.Fragment fragment : settings.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                Preference preference = ((PreferenceFragment) fragment).findPreference(key);
                preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search over the view tree that returns the first view of that type, the root
        // included, or null when there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
