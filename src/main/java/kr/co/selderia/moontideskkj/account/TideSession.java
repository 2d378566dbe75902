/*
 * Keeps one process-wide login session for the app's account server and runs three sign-in paths
 * through it: email and password, Kakao and Naver. Each request method builds a parameter map and
 * sends it through the shared AQuery object. Its asynchronous callback writes the reply into the
 * cached session JSONObject, saves it with PrefUtility and announces the outcome as a
 * LocalBroadcastManager broadcast under one of the AUTH_* actions. init must run before getSession
 * and before any request, because it creates the instance, the AQuery, the Naver OAuth module and
 * the preference listener. A change to the stored favorite-location list starts a tide fetch and a
 * favorites upload, and profile and social sign-in replies merge the server's favorites into the
 * local list. Naver token refresh, Naver logout and the multipart profile update run on AsyncTasks
 * and report back on the main thread.
 */
package kr.co.selderia.moontideskkj.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.MultipartUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields of the single object built by init, apart from
 * refreshPending, which is static. Every callback reaches that same object through getSession or
 * through its enclosing instance.
 */
public class TideSession {

    //인증결과 받는 객체
    public static final String AUTH_LOGIN_RESULT = "kr.co.selderia.moontideskkj.auth.login.result";
    /**
     * The provider steps always send this action with AUTH_PARAM_RESULT true: Kakao close, Naver
     * token deletion and the signout reply. Only a signout request that fails before it is sent
     * carries false.
     */
    public static final String AUTH_LOGOUT_RESULT = "kr.co.selderia.moontideskkj.auth.logout.result";
    public static final String AUTH_PROFILE_RESULT = "kr.co.selderia.moontideskkj.auth.profile.result";
    /**
     * Action for the outcome of requestServiceout. Receivers read AUTH_PARAM_RESULT and
     * AUTH_PARAM_MESSAGE from it.
     */
    public static final String AUTH_SERVICEOUT_RESULT = "kr.co.selderia.moontideskkj.auth.find_password.result";
    public static final String AUTH_FINDPASSWORD_RESULT = "kr.co.selderia.moontideskkj.auth.find_password.result";
    public static final String AUTH_RESTOREPASSWORD_RESULT = "kr.co.selderia.moontideskkj.auth.restore_password.result";
    public static final String AUTH_SIGNUP_RESULT = "kr.co.selderia.moontideskkj.auth.signup.result";
    public static final String AUTH_PASSWORD_UPDATE_RESULT = "kr.co.selderia.moontideskkj.auth.password_update.result";
    public static final String AUTH_PROFILE_UPDATE_RESULT = "kr.co.selderia.moontideskkj.auth.profile_update.result";
    /**
     * Extra that names the provider, one of the AUTH_TYPE_* values. It is not set on the
     * password-reset, find-password, withdrawal, password-update or profile-update broadcasts, so
     * receivers of those must not rely on it.
     */
    public static final String AUTH_PARAM_TYPE = "kr.co.selderia.moontideskkj.auth.param.type";
    /**
     * Boolean extra present on every broadcast this class sends. It holds false unless the
     * matching server reply explicitly reported success.
     */
    public static final String AUTH_PARAM_RESULT = "kr.co.selderia.moontideskkj.auth.param.result";
    /**
     * Text shown to the user. It is the server's message when the reply has one, and otherwise a
     * string from resources.
     */
    public static final String AUTH_PARAM_MESSAGE = "kr.co.selderia.moontideskkj.auth.param.message";
    /**
     * Stored as the session "type" for email and password accounts. checkLoginStatus treats any
     * type other than Naver or Kakao the same way and checks it with the server's signcheck.
     */
    public static final String AUTH_TYPE_FISHINGNOTE = "FISHINGNOTE";
    public static final String AUTH_TYPE_KAKAO = "KAKAO";
    public static final String AUTH_TYPE_NAVER = "NAVER";

    // 계정 서버와 프로필 사진 서버 주소
    public static String accountServiceDomain = "https://www.account-service.example";
    public static String profilePhotoDomain = "https://www.member-photos.example";

    // TideSession 에 저장되는 session 데이터의 key 값
    public static final String KEY_SESSION_TOKEN = "session_token";
    /**
     * Optional in the stored session: LoginUser falls back to an empty string when it is absent,
     * while the other KEY_* fields are required there.
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_NAME = "name";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_PROFILE_IMAGE = "profile_image";
    public static final String KEY_STATUS_NOTE = "status_note";

    // 좌측 메뉴 변경을 위한 키값들
    public static final String LEFT_MENU_GROUP_CHANGED = "kr.co.selderia.moontideskkj.menu.left_menu_group_changed";
    public static final String MENU_PARAM_STATUS = "kr.co.selderia.moontideskkj.menu.param.index";
    public static final String MENU_PARAM_MENU_PARENT = "kr.co.selderia.moontideskkj.menu.param.activity";
    public static final String MENU_PARAM_INDEX = "kr.co.selderia.moontideskkj.menu.param.status";

    /**
     * TideSession 객체 : Singleton Pattern 사용
     */
    private static TideSession instance;

    // OAuthLoginModule을 초기화할 때 필요한 클라이언트 ID
    private static String naverClientId = "YOUR_CLIENT_ID";
    // OAuthLoginModule을 초기화한 때 필요한 클라이언트 Secret
    private static String naverClientSecret = "YOUR_CLIENT_SECRET";
    // 로그인 인증을 요청 후 callback 받을 핸들러
    private OAuthLoginHandler oAuthLoginHandler = new OAuthLoginHandler() {
        // Called by the Naver OAuth module when its login flow ends. On success it reads the four
        // token values the module has just stored and hands them to requestSigninNaver, so the app
        // session is created only once the account server accepts them. On failure it broadcasts a
        // failed Naver login.
        @Override
        public void run(boolean success) {
            // Each of these defaults stays in place for the branch that is not taken. For example,
            // tokens stay empty on failure and the error fields stay empty on success.
            String accessToken = "";
            String refreshToken = "";
            long expiresAt = 0;
            String tokenType = "";
            String errorCode = "";
            String errorDesc = "";

            if (success) {
                accessToken = getOAuthLoginInstance().getAccessToken(context);
                refreshToken = getOAuthLoginInstance().getRefreshToken(context);
                expiresAt = getOAuthLoginInstance().getExpiresAt(context);
                tokenType = getOAuthLoginInstance().getTokenType(context);
            } else {
                errorCode = getOAuthLoginInstance().getLastErrorCode(context).getCode();
                errorDesc = getOAuthLoginInstance().getLastErrorDesc(context);
            }
            if (!success) {
                // A user cancel is still broadcast as a failed login, but it shows no toast.
                if (!"user_cancel".equals(errorCode)) {
                    Toast.makeText(context, "errorCode:" + errorCode
                            + ", errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(AUTH_LOGIN_RESULT);
                intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_NAVER);
                intent.putExtra(AUTH_PARAM_RESULT, false);
                sendIntent(intent);

            } else {
                // No login broadcast is sent here. requestSigninNaver's callback sends it after
                // the server replies.
                requestSigninNaver(accessToken, refreshToken, tokenType, expiresAt);
            }
        }
    };
    /**
     * Set by initNaverLogin or replaced through putOAuthLoginInstance. The login handler, the
     * refresh task and the delete task all read this field, not OAuthLogin.getInstance().
     */
    private OAuthLogin oAuthLogin;
    /**
     * Lazily loaded cache of the saved session. Request callbacks change this same object before
     * saving it, and logout sets it to null so the next getLoginSession reloads it from
     * preferences.
     */
    private JSONObject loginSession;
    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly. A lambda
     * referenced from nowhere else could be garbage-collected and stop receiving changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Single AQuery used for every account-server call. Its callbacks run on the main thread, so
     * session edits and broadcasts there do not race with each other.
     */
    private AQuery ajax;
    private ProfileCallback profileCallback;
    /**
     * Set by mergeFavorites when it opens the merge screen. requestProfile's callback then skips
     * requestUpdateFavorites, so the local list is not uploaded over the server copy while the
     * user is still choosing.
     */
    private boolean favoritesMergePending;
    /**
     * The context given to init. It is used for resources, local broadcasts, both SDKs, device id
     * lookups and starting the merge activity.
     */
    private Context context;
    private SigninCallback signinCallback;
    private SignoutCallback signoutCallback;

    /**
     * TideSession 객체 얻기 Singleton Pattern 적용
     *
     * @return TideSession 객체
     */
    public static TideSession getSession() {

        // Fails loudly instead of returning null, so any call made before init shows up at once as
        // an exception.
        if (instance == null) {
            throw new RuntimeException("Session not initialized.");
        }
        return instance;
    }

    /**
     * 네이버 로그인 모듈을 초기화
     */
    private void initNaverLogin() {
        oAuthLogin = OAuthLogin.getInstance();
        // The client name shown by the Naver consent screen comes from string resources. The id
        // and secret come from the static fields above.
        oAuthLogin.init(context, naverClientId, naverClientSecret, context.getResources().getString(R.string.naver_oauth_client_name));
    }

    /**
     * preference 값 변경에 대한 Listener 등록하기
     */
    private void registerPreferenceListener() {
        // Forwards every preference change. onPreferenceChanged then filters for the favorites
        // key.
        preferenceListener = (preferences, s) ->  onPreferenceChanged(preferences, s);
        PrefUtility.getPreference().registerOnSharedPreferenceChangeListener(preferenceListener);
    }
    /**
     * Session 생성하기
     *
     * @param context context
     */
    public static void init(Context context) {
        // The order matters. The context must be set before initNaverLogin, which reads it, and
        // the listener is registered last so that changes are only handled once the object is
        // complete.
        instance = new TideSession();
        instance.ajax = new AQuery(context);
        instance.setContext(context);
        instance.initNaverLogin();
        instance.registerPreferenceListener();
    }

    /**
     * Preference 값의 변경이 있을 경우 호출된다.
     * favorite 값의 변경이 있을 경우에 서버에 전송할 준비를 한다.
     * @param preferences Preference
     * @param s 키 문자열
     */
    private void onPreferenceChanged(SharedPreferences preferences, String s) {
        // Any write to the favorite-location preference, from anywhere in the app, does two
        // things: it refreshes tide data through TideIntentService and it uploads the list.
        // requestUpdateFavorites itself returns early when no one is logged in.
        if (s.equals(getContext().getResources().getString(R.string.preference_key_favorite_location))) {
            TideIntentService.startActionFetchSequencialTideInfo(getContext());
            requestUpdateFavorites();
        }
    }


    /**
     * 로그인 상태 확인하기
     */
    public void checkLoginStatus() {

        // Re-checks a stored login with its provider, typically at start-up. Nothing happens
        // without isLogin. Naver: state OK does nothing, NEED_REFRESH_TOKEN refreshes and signs in
        // again, and any other state logs out. Kakao: an open session re-fetches the user and
        // signs in again, and a closed one logs out. Any other type asks the account server's
        // signcheck.
        JSONObject sessions = getLoginSession();
        try {
            // 로그인된 아이디가 있으면
            if (!sessions.isNull("isLogin")) {

                // 로그인된 타입을 얻기
                String type = sessions.getString("type");

                if (AUTH_TYPE_NAVER.equals(type)) {

                    // 네이버 로그인이면
                    AppUtility.debug("TideSession", "getOAuthLoginInstance().getState(mContext) : " + getOAuthLoginInstance().getState(context));
                    // getState is queried again on each comparison instead of being held in a
                    // local. Both accepted states keep the login; only the refresh state triggers
                    // a network call.
                    if (OAuthLoginState.OK == getOAuthLoginInstance().getState(context)
                            || OAuthLoginState.NEED_REFRESH_TOKEN == getOAuthLoginInstance().getState(context)) {

                        // 저장된 access_token이 만료된 경우 서버에 signin_naver 요청을 다시 해야 한다.
                        if (OAuthLoginState.NEED_REFRESH_TOKEN.equals(getOAuthLoginInstance().getState(context))) {
                            naverRefreshRequest();
                        }

                    } else {
                        // Naver Auth 이상한 경우 앱로그아웃 처리
                        logout();
                    }
                } else if (AUTH_TYPE_KAKAO.equals(type)) {
                    // 카카오 로그인이면
                    if (!Session.getCurrentSession().isClosed()) {
                        // A Kakao session that is neither closed nor openable is left alone, with
                        // no request and no logout.
                        if (Session.getCurrentSession().isOpenable())
                            kakaoRequestMe();
                    } else {
                        // 카카오 세션이 닫힌 경우 앱로그아웃 처리
                        logout();
                    }
                } else {
                    requestSignCheck();
                }
            }
        } catch (Exception e) {
            // A session that has isLogin but no "type" lands here and is only logged. The stored
            // login stays as it is.
            AppUtility.error("TideSession", e.getMessage(), e);
        }
    }

    /**
     * context 반환
     * @return context
     */
    public Context getContext() {

        return context;
    }

    /**
     * 세션 정보 얻기
     *
     * @return 세션 정보
     */
    public JSONObject getLoginSession() {

        // Reads preferences only on first use or after logout has cleared the cache. Later calls
        // return the same mutable object that callbacks write into.
        if (loginSession == null) {
            // 로그인된 아이디 정보가 있으면 읽어들인다.
            loginSession = PrefUtility.getSessionData();
        }

        return loginSession;
    }

    /**
     * 로그인 사용자 정보 반환
     *
     * @return 로그인 사용자 정보를 가진 LoginUser 객체
     */
    public LoginUser getLoginUser() {

        JSONObject session = getLoginSession();

        try {

            // Returns null whenever a required key is missing. For example, a session just saved
            // by requestSignin holds only isLogin, type, email and session_token, so LoginUser
            // throws on name and null comes back until a profile reply adds the name fields.
            return new LoginUser(session);

        } catch (JSONException e) {
            AppUtility.debug("TideSession", e.getMessage(), e);
        }

        return null;
    }

    /**
     * 네이버 로그인 결과를 받을 핸들러 얻기
     *
     * @return 로그인 결과 핸들러
     */
    public OAuthLoginHandler getOAuthLoginHandler() {
        return oAuthLoginHandler;
    }

    /**
     * 네이버 AuthLogin 객체 Instance 가져오기
     *
     */
    public OAuthLogin getOAuthLoginInstance() {
        return oAuthLogin;
    }

    /**
     * 로그인 되었는지 확인
     *
     * @return 로그인 여부
     */
    public boolean isValid() {
        JSONObject session = getLoginSession();
        // Checks only that isLogin is present. It does not check the token with the server;
        // checkLoginStatus and requestSignCheck do that.
        return session != null && !session.isNull("isLogin");
    }

    /**
     * 카카오 로그아웃
     */
    public void kakaoLogout() {
        // Closes the Kakao session only when it is open. The logout broadcast below is sent either
        // way with a true result.
        if (!Session.getCurrentSession().isClosed()) {
            Session.getCurrentSession().close();
        }

        Intent intent = new Intent(AUTH_LOGOUT_RESULT);
        intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_KAKAO);
        intent.putExtra(AUTH_PARAM_RESULT, true);
        sendIntent(intent);
    }

    /**
     * 카카오 로그인 요청
     */
    public void kakaoRequestMe() {

        // Any failure, closed session or not-signed-up reply logs the app out. Success signs in to
        // the account server again with the current Kakao access and refresh tokens and an empty
        // auth_type.
        UserManagement.requestMe(new MeResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                logout();
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                logout();
            }

            @Override
            public void onSuccess(UserProfile userProfile) {

                //카카오 Signin 을 요청한다.
                requestSigninKakao(
                        Session.getCurrentSession().getAccessToken(),
                        Session.getCurrentSession().getRefreshToken(),
                        "");
            }

            @Override
            public void onNotSignedUp() {
                logout();
            }
        });
    }

    /**
     * 로그아웃
     */
    public void logout() {

        // Provider sign-out and the server signout run only for a logged-in session, but the local
        // session is cleared every time. One logout can produce two AUTH_LOGOUT_RESULT broadcasts:
        // one from the provider step and one from the signout reply.
        JSONObject sessions = getLoginSession();
        if (sessions != null)
            try {
                if (!sessions.isNull("isLogin")) {

                    // naverLogout only starts an AsyncTask, so the Naver token deletion finishes
                    // after the local data below has already been removed.
                    if (AUTH_TYPE_NAVER.equals(sessions.getString("type"))) {

                        naverLogout();

                    } else if (AUTH_TYPE_KAKAO.equals(sessions.getString("type"))) {

                        kakaoLogout();
                    }

                    // requestSignout reads the session token synchronously before sending. That is
                    // why it must run here, before removeSessionData wipes the token.
                    requestSignout();
                }
            } catch (Exception e) {
                AppUtility.error("TideSession", e.getMessage(), e);
            }
        // 로그인 정보 삭제하기
        PrefUtility.removeSessionData();
        // Drops the cache so the next getLoginSession reloads from preferences, which no longer
        // hold the session.
        loginSession = null;
    }

    /**
     * 앱에 저장된 Favorite 와 서버상의 favorite 값을 비교한다.
     * 두개의 값이 일치하지 않으면 등록된 목록을 선택하게 하는 AccountFavoriteMergeActivity를 띄운다.
     * @param favorites 서버상의 favorite 값
     */
    public void mergeFavorites(JSONArray favorites) {
        // Adds to an in-memory copy of the local list each server favorite whose name_en is
        // missing there. It opens the merge screen when anything was added or the counts differ.
        // Example: local ["a","b"] and server [{"name_en":"a"}] add nothing, but 2 differs from 1,
        // so the screen opens. The extended local list is not saved by this method.
        boolean needMerge = false;

        // 앱상의 favorite 값 읽어오기
        JSONArray locals =
            PrefUtility.getJSONArray(getContext().getResources().getString(R.string.preference_key_favorite_location), null);

        // A missing list on either side counts as empty. With both empty, nothing is added, both
        // counts are 0, and no screen opens.
        if (locals == null)
            locals = new JSONArray();
        if (favorites == null)
            favorites = new JSONArray();

        // 서버상의 favorite 값을 읽어 들여 , 앱상에 없는 favorite 값이 있으면 needMerge값을 true로 지정한다.
        for (int i = 0; i < favorites.length(); i++) {
            try {
                JSONObject obj = favorites.getJSONObject(i);
                String name_en = obj.getString("name_en");
                // A server entry without notification_enabled, or with it null, counts as false.
                boolean notification_enabled =obj.isNull("notification_enabled") ? false : obj.getBoolean("notification_enabled");
                boolean same = false;

                for (int j = 0; j < locals.length(); j++) {
                    // Local entries are either plain name strings or JSON objects stored as text.
                    // getString returns an object entry as its JSON text, which is then parsed
                    // back to read name_en.
                    String value = locals.getString(j);
                    try {
                        // 기존값이 JSONObject 가 아니면 예외가 발생하며, 이 경우 문자열 값을 그대로 사용한다.
                        JSONObject localItem = new JSONObject(value);
                        String localName = localItem.getString("name_en");
                        // notification_enabled is read only to require it. A stored object without
                        // it throws, so the whole JSON text is compared instead of its name and
                        // will not match a plain server name.
                        localItem.getBoolean("notification_enabled");
                        value = localName;
                    }catch(Exception e){}

                    if (name_en.equals(value)) {
                        // The first match ends the inner scan. A name that appears twice in the
                        // local list still counts as one match.
                        same = true;
                        break;
                    }
                }

                // 같은 값이 없으면 로컬 favorites에 추가한다
                if (!same) {
                    JSONObject newFavorite = new JSONObject();
                    newFavorite.put("name_en", name_en);
                    newFavorite.put("notification_enabled", notification_enabled);
                    locals.put(newFavorite);
                    needMerge = true;
                }
            } catch (Exception e) {
                // A server entry that is not an object or has no name_en is skipped with a
                // warning. Entries after it are still processed.
                AppUtility.warn("TideSession", e.getMessage());
            }
        }

        // This catches local favorites that the server lacks. Example: local has 3 entries, server
        // has 2 that both match, so nothing is added, but 3 is not 2 and a merge is needed.
        if (locals.length() != favorites.length()) {
            needMerge = true;
        }

        // Stored before the activity starts, so requestProfile's callback, which calls this
        // method, sees the flag as soon as mergeFavorites returns.
        favoritesMergePending = needMerge;
        if (needMerge) {

            // 여기서 최종 viewer 를 띄워야 한다.
            Intent intent = new Intent(getContext(), AccountFavoriteMergeActivity.class);
            // Only the server list is handed to the merge screen. The local entries it compares
            // against come from preferences.
            intent.putExtra("kr.co.selderia.moontideskkj.AccountFavoriteMergeActivity.PARAM_FAVORITE", favorites.toString());
            // NEW_TASK is required because the stored context is not an Activity.
            // EXCLUDE_FROM_RECENTS keeps the merge screen out of the recent-apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getContext().startActivity(intent);
        }
    }

    /**
     * 네이버 로그아웃
     */
    public void naverLogout() {
        // Token deletion needs the network, so it runs in the background. The task broadcasts the
        // logout result when it finishes.
        DeleteTokenTask task = new DeleteTokenTask();
        task.execute();
    }

    public void naverRefreshRequest() {
        // Set before the task starts so that its onPostExecute knows to sign in again with the
        // refreshed tokens.
        refreshPending = true;
        RefreshTokenTask task = new RefreshTokenTask();
        task.execute();
    }


    /**
     * OAuthLogin 객체 설정
     *
     */
    public void putOAuthLoginInstance(OAuthLogin value) {
        // Replaces the module used by the login handler, the refresh task and the delete task. It
        // does not run init on the new value.
        oAuthLogin = value;
    }

    /**
     * 프로파일 콜백 제거
     */
    public void removeProfileCallback() {
        this.profileCallback = null;
    }

    /**
     * 로그인 콜백 제거
     */
    public void removeSigninCallback() {
        this.signinCallback = null;
    }

    /**
     * 로그아웃 콜백 제거
     */
    public void removeSignoutCallback() {
        this.signoutCallback = null;
    }

    /**
     * 비밀번호 재설정 요청
     */
    public void requestChangePassword(String code, final String password, final String password_confirmation) {

        // The reply callback starts from the failure text and overrides it with the server's
        // message whenever one is present, on success or failure. A null reply, for example after
        // a network error, broadcasts false with the default text.
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                AppUtility.debug("TideSession", "restore_password result : " + result + " , status : " + status.getError() + ":" + status.getMessage() + ":" + status.getCode());

                boolean success = false;
                String message = context.getResources().getString(R.string.error_message_for_restore_password_failed);

                if (result != null) {
                    try {
                        // Success requires an explicit true. A missing or null success field
                        // counts as failure.
                        if (!result.isNull("success") && result.getBoolean("success")) {
                            success = true;
                        }

                        if (!result.isNull("message")) {
                            message = result.getString("message");
                        }

                    } catch (JSONException e) {
                        AppUtility.error("TideSession", e.getMessage(), e);
                    }
                }

                // send broadcast
                Intent intent = new Intent(AUTH_RESTOREPASSWORD_RESULT);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                intent.putExtra(AUTH_PARAM_MESSAGE, message);
                sendIntent(intent);

            }
        };

        try {

            Map<String, Object> params = new HashMap<>();
            // The bracketed names nest the fields under "user" in the form body, which the server
            // reads as one object.
            params.put("user[code]", code);
            params.put("user[password]", password);
            params.put("user[password_confirmation]", password_confirmation);

            AppUtility.debug("TideSession", "restore_password request");
            // With a parameter map, AQuery sends these values as a POST form.
            ajax.ajax(accountServiceDomain + "/restore_password.json",
                    params,
                    JSONObject.class,
                    callback);

        } catch (Exception e) {
            // Errors raised while the request is being built or queued still broadcast a failure,
            // so a waiting screen always gets a reply.
            AppUtility.warn("TideSession", e.getMessage(), e);
            Intent intent = new Intent(AUTH_RESTOREPASSWORD_RESULT);
            intent.putExtra(AUTH_PARAM_RESULT, false);
            intent.putExtra(AUTH_PARAM_MESSAGE, context.getResources().getString(R.string.error_message_for_restore_password_failed));
            sendIntent(intent);
        }
    }

    /**
     * 인증번호 생성 (패스워드 찾기 적용)
     * 이메일로 인증번호가 전송된다.
     *
     */
    public void requestFindPassword(String email) {
        // Asks the server to email a reset code for the address. The outcome is broadcast under
        // AUTH_FINDPASSWORD_RESULT with the server's message, or a resource text when the reply
        // has none.
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                AppUtility.debug("TideSession", "create_reset_token result : " + result + " , sstatus : " + status.getError() + ":" + status.getMessage() + ":" + status.getCode());

                boolean success = false;
                String message = context.getResources().getString(R.string.error_message_for_find_password_failed);

                if (result != null) {
                    try {
                        // Same success rule as the password reset: only an explicit true counts as
                        // success.
                        if (!result.isNull("success") && result.getBoolean("success")) {
                            success = true;
                        }

                        if (!result.isNull("message")) {
                            message = result.getString("message");
                        }
                    } catch (JSONException e) {
                        AppUtility.error("TideSession", e.getMessage(), e);
                    }
                }

                // send broadcast
                Intent intent = new Intent(AUTH_FINDPASSWORD_RESULT);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                intent.putExtra(AUTH_PARAM_MESSAGE, message);
                sendIntent(intent);

            }
        };

        try {

            Map<String, Object> params = new HashMap<>();
            // The address is sent exactly as given, without trimming.
            params.put("email", email);

            AppUtility.debug("TideSession", "create_reset_code request params : " + params);
            ajax.ajax(accountServiceDomain + "/create_reset_token.json",
                    params,
                    JSONObject.class,
                    callback);

        } catch (Exception e) {
            AppUtility.warn("TideSession", e.getMessage(), e);
            Intent intent = new Intent(AUTH_FINDPASSWORD_RESULT);
            intent.putExtra(AUTH_PARAM_RESULT, false);
            intent.putExtra(AUTH_PARAM_MESSAGE, context.getResources().getString(R.string.error_message_for_find_password_failed));
            sendIntent(intent);
        }
    }

    /**
     * 프로파일 정보 획득
     * 서버에서 사용자 정보를 가져온다.
     */
    public void requestProfile() {
        // Assumes a loaded session. Without isLogin or a token it returns at once, sending no
        // broadcast and calling no profileCallback.
        JSONObject sessions = getLoginSession();

        if (sessions.isNull("isLogin") || sessions.isNull(KEY_SESSION_TOKEN)) {
            return;
        }

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                AppUtility.debug("TideSession", "profile result : " + result + " , sstatus : " + status.getError() + ":" + status.getMessage() + ":" + status.getCode());

                // The session is fetched again through the singleton when the reply arrives, so
                // any edits made while the request was in flight are kept.
                JSONObject session = TideSession.getSession().getLoginSession();
                boolean success = false;
                // Cleared before mergeFavorites can set it again. This way a merge started by an
                // earlier reply does not block this reply's favorites upload.
                favoritesMergePending = false;

                if (result != null) {
                    try {
                        if (!result.isNull("success") && result.getBoolean("success")) {
                            //info : success로 표시 된 경우에 대한 로그인 정보 session 에 넣기
                            session.put(KEY_NAME, result.isNull(KEY_NAME)?"":result.getString(KEY_NAME));
                            session.put(KEY_NICKNAME, result.isNull(KEY_NICKNAME)?"":result.getString(KEY_NICKNAME));
                            session.put(KEY_STATUS_NOTE, result.isNull(KEY_STATUS_NOTE)?"":result.getString(KEY_STATUS_NOTE));
                            session.put(KEY_PROFILE_IMAGE, result.isNull(KEY_PROFILE_IMAGE)?"":result.getString(KEY_PROFILE_IMAGE));

                            // Saved before the merge, so the profile data is stored even if
                            // mergeFavorites opens the merge screen.
                            PrefUtility.saveSessionData(session);
                            success = true;

                            // favorites 값 병합하기
                            mergeFavorites(result.isNull("favorites") ? null : result.getJSONArray("favorites"));

                            success = true;

                        }
                    } catch (JSONException e) {
                        AppUtility.error("TideSession", e.getMessage(), e);
                    }
                }

                // send broadcast
                Intent intent = new Intent(AUTH_PROFILE_RESULT);
                // Email-account type even when the profile was requested after a Kakao or Naver
                // login.
                intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_FISHINGNOTE);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                sendIntent(intent);

                // Runs on both success and failure. After it, requestUpdateFavorites pushes the
                // local favorites to the server, which is skipped if no longer logged in or while a
                // favorites merge is pending.
                if (profileCallback != null) {
                    profileCallback.onComplete(success);
                }
                // 프로필 업데이트가 완료되면 favorites 업데이트하게 한다.
                if (!favoritesMergePending) {
                    requestUpdateFavorites();
                }
            }
        };

        try {

            // Sent as a GET with the token in the query string. No parameter map is passed here.
            ajax.ajax(accountServiceDomain + "/profile.json?session_token=" + sessions.getString(KEY_SESSION_TOKEN),
                    JSONObject.class, callback);

        } catch (JSONException e) {
            // A token that cannot be read as a string stops the request with only a log entry. No
            // result is broadcast.
            AppUtility.error("TideSession", e.getMessage(), e);
        }

    }

    /**
     * 명의 철회 요청
     * @param password 비밀번호
     * @param reason 이유
     */
    public void requestServiceout(String password, String reason) {
        // Withdraws the account using its password and a reason. On success, logout runs before
        // the broadcast, so receivers already see a cleared session.
        JSONObject sessions = getSession().getLoginSession();

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                AppUtility.debug("TideSession", "service_out result : " + result + " , status : " + status.getError() + ":" + status.getMessage() + ":" + status.getCode());

                boolean success = false;
                // Failure text used when the reply is null or carries no message.
                String message = context.getResources().getString(R.string.error_message_for_service_out_failed);

                if (result != null) {
                    try {
                        if( !result.isNull("success") && result.getBoolean("success")){
                            success = true;
                        }

                        if(!result.isNull("message")) {
                            message = result.getString("message");
                        }

                    } catch (JSONException e) {
                        AppUtility.error("TideSession", e.getMessage(), e);
                    }
                }
                // 명의 철회가 성공하면 로그아웃
                if (success) {
                    // logout sends its own signout request and logout broadcasts before the
                    // withdrawal result below.
                    logout();
                }

                Intent intent = new Intent(AUTH_SERVICEOUT_RESULT);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                intent.putExtra(AUTH_PARAM_MESSAGE, message);
                sendIntent(intent);
            }
        };

        try {

            // A session without a token throws here, and the catch broadcasts a withdrawal
            // failure.
            String session_token = sessions.getString(KEY_SESSION_TOKEN);

            Map<String, Object> params = new HashMap<>();
            params.put("session_token", session_token);
            params.put("membership[password]", password);
            params.put("membership[reason]", reason);

            AppUtility.debug("TideSession", "service_out request");
            ajax.ajax(accountServiceDomain + "/service_out.json",
                params,
                JSONObject.class, callback);

        } catch (Exception e) {
            AppUtility.warn("TideSession", e.getMessage(), e);
            Intent intent = new Intent(AUTH_SERVICEOUT_RESULT);
            intent.putExtra(AUTH_PARAM_RESULT, false);
            intent.putExtra(AUTH_PARAM_MESSAGE, context.getResources().getString(R.string.error_message_for_service_out_failed));
            sendIntent(intent);
        }

    }
    /**
     * 세션 체크
     * 서버에서 로그인된 session 데이터가 유효한지 체크하고, 유효하지 않으면 logout 결과를 전송한다.
     */
    public void requestSignCheck() {
        // Asks the server whether the stored token is still valid. Only an explicit false leads to
        // logout.
        JSONObject sessions = getSession().getLoginSession();

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                AppUtility.debug("TideSession", "request_signcheck result : " + result + " , status : " + status.getError() + ":" + status.getMessage() + ":" + status.getCode());

                // Defaults to true, so a null reply from a network error or a reply without
                // success keeps the local login.
                boolean success = true;
                if (result != null) {
                    try {
                        if( !result.isNull("success")){
                            success = result.getBoolean("success");
                        }
                    } catch (JSONException e) {
                        AppUtility.error("TideSession", e.getMessage(), e);
                    }
                }

                // The local session is cleared too; logout broadcasts the logout result.
                if (!success) {
                    logout();
                }
            }

        };

        try {

            // A missing token throws here. The catch below only logs it and broadcasts nothing.
            String session_token = sessions.getString(KEY_SESSION_TOKEN);

            Map<String, Object> params = new HashMap<>();
            params.put("session_token", session_token);

            AppUtility.debug("TideSession", "signcheck request");
            ajax.ajax(accountServiceDomain + "/signcheck.json",
                params,
                JSONObject.class, callback);

        } catch (Exception e) {
            AppUtility.warn("TideSession", e.getMessage(), e);
        }
    }

    /**
     * 로그인
     */
    public void requestSignin(final String email, String password) {

        // 로그인 결과를 받기 위한 콜백 객체
        final AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            // Handles the email sign-in reply. It saves a session only when success is true and a
            // non-empty token is present, then broadcasts, calls signinCallback and, on success,
            // loads the profile.
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                AppUtility.debug("TideSession", "signin result : " + result + " , sstatus : " + status.getError() + ":" + status.getMessage() + ":" + status.getCode());

                // 로그인 결과 파싱 하여 저장하기
                JSONObject session = TideSession.getSession().getLoginSession();
                // A reply with success true but an empty session_token still counts as a failure.
                boolean success = false;
                // Stays empty when a reply arrives without a message. Only a null reply gets the
                // resource failure text.
                String message = "";

                if (result != null) {
                    try {

                        if (!result.isNull("success") && result.getBoolean("success") &&
                                !result.isNull(KEY_SESSION_TOKEN) && !result.getString(KEY_SESSION_TOKEN).equals("")) {

                            //info : success로 표시 된 경우에 대한 로그인 정보 session 에 넣기
                            session.put("isLogin", true);
                            // From here on getLoginSession reports an email-account login, and
                            // checkLoginStatus will check it with signcheck.
                            session.put("type", AUTH_TYPE_FISHINGNOTE);
                            // The email comes from the method argument, because the reply is not
                            // read for it.
                            session.put("email", email);
                            session.put(KEY_SESSION_TOKEN, result.getString(KEY_SESSION_TOKEN));

                            // Only these four keys are added here. Name, nickname, status note and
                            // image come later from requestProfile.
                            PrefUtility.saveSessionData(session);

                            success = true;
                        }

                        // The server message is passed to signinCallback on success too.
                        if(!result.isNull("message")) {
                                message = result.getString("message");
                        }
                    } catch (JSONException e) {
                        AppUtility.error("TideSession", e.getMessage(), e);
                    }

                }else{
                    message = getContext().getResources().getString(R.string.error_message_for_login_failed);
                }

                // send broadcast
                Intent intent = new Intent(AUTH_LOGIN_RESULT);
                intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_FISHINGNOTE);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                // The broadcast is sent before signinCallback, so broadcast receivers run before
                // the callback owner.
                sendIntent(intent);

                if (signinCallback != null) {
                    signinCallback.onComplete(success, message);
                }

                if(success) {
                    // The profile request fills in the profile fields and merges favorites. It
                    // then uploads them unless a merge is pending.
                    requestProfile();
                }
            }
        };

        // 로그인 Parameter
        Map<String, Object> params = new HashMap<>();
        // The bracketed names nest email and password under "session" in the form body.
        params.put("session[email]", email);
        params.put("session[password]", password);
        // The device id and package name go with every sign-in and sign-up request, which lets the
        // server tie the session to this install.
        params.put("udid", AppUtility.getDeviceUUID(getContext()));
        params.put("app_id", context.getPackageName());

        // Attaching the map to the callback makes AQuery send it as a POST form, even though no
        // map is passed to ajax below.
        callback.params(params);

        AppUtility.debug("TideSession", "signin request");
        ajax.ajax(accountServiceDomain + "/sessions.json", JSONObject.class, callback);

    }

    /**
     * 카카오 로그인 요청
     */
    public void requestSigninKakao(final String access_token, final String refresh_token, final String auth_type) {

        // 로그인 결과를 받기 위한 콜백 객체
        final AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            // Handles the account server's reply to a Kakao token sign-in. On success the session
            // is filled and saved from the reply, and favorites are merged. Neither signinCallback
            // nor requestProfile is used on this path.
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                AppUtility.debug("TideSession", "signin_kakao result : " + result + " , sstatus : " + status.getError() + ":" + status.getMessage() + ":" + status.getCode());

                JSONObject session = TideSession.getSession().getLoginSession();
                boolean success = false;

                if (result != null) {
                    try {

                        // Same acceptance rule as email sign-in: an explicit true plus a non-empty
                        // session_token.
                        if (!result.isNull("success") && result.getBoolean("success") &&
                            !result.isNull(KEY_SESSION_TOKEN) && !result.getString(KEY_SESSION_TOKEN).equals("")) {
                            //info : success로 표시 된 경우에 대한 로그인 정보 session 에 넣기
                            session.put("isLogin", true);
                            session.put("type", AUTH_TYPE_KAKAO);
                            // email is required in the reply. Without it, getString throws,
                            // success stays false and nothing is saved.
                            session.put("email", result.getString("email"));
                            session.put(KEY_SESSION_TOKEN, result.getString(KEY_SESSION_TOKEN));
                            session.put(KEY_NAME, result.isNull(KEY_NAME)?"":result.getString(KEY_NAME));
                            session.put(KEY_NICKNAME, result.isNull(KEY_NICKNAME)?"":result.getString(KEY_NICKNAME));
                            session.put(KEY_STATUS_NOTE, result.isNull(KEY_STATUS_NOTE)?"":result.getString(KEY_STATUS_NOTE));
                            session.put(KEY_PROFILE_IMAGE, result.isNull(KEY_PROFILE_IMAGE)?"":result.getString(KEY_PROFILE_IMAGE));

                            PrefUtility.saveSessionData(session);
                            success = true;

                            // favorites 값 병합하기
                            mergeFavorites( result.isNull("favorites") ? null : result.getJSONArray("favorites"));

                            success = true;
                        }

                    } catch (JSONException e) {
                        AppUtility.error("TideSession", e.getMessage(), e);
                    }
                }

                // send broadcast
                Intent intent = new Intent(AUTH_LOGIN_RESULT);
                // Two broadcasts go out with the same result, one as a login result and one as a
                // profile result, because this reply already carries the profile fields.
                intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_KAKAO);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                sendIntent(intent);

                intent = new Intent(AUTH_PROFILE_RESULT);
                intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_KAKAO);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                sendIntent(intent);
            }
        };

        // 로그인 Parameter
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("refresh_token", refresh_token);
        // auth_type is passed through from the caller. kakaoRequestMe sends an empty string.
        params.put("auth_type", auth_type);
        params.put("udid", AppUtility.getDeviceUUID(getContext()));
        params.put("app_id", context.getPackageName());
        callback.params(params);

        AppUtility.debug("TideSession", "signin_kakao request");
        ajax.ajax(accountServiceDomain + "/signin_kakao.json", JSONObject.class, callback);

    }

    /**
     * 로그인 네이버 서버에 요청하기 : 인증 요청.
     */
    public void requestSigninNaver(final String naver_access_token, final String naver_refresh_token, final String naver_token_type, final long naver_expires) {

        // 로그인 결과를 받기 위한 콜백 객체
        final AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            // Handles the server reply to a Naver token sign-in. It mirrors the Kakao path and
            // also stores gender, birthday and age, with empty strings for missing values.
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                AppUtility.debug("TideSession", "signin_naver result : " + result + " , sstatus : " + status.getError() + ":" + status.getMessage() + ":" + status.getCode());

                // 로그인 결과 파싱 하여 저장하기
                JSONObject session = TideSession.getSession().getLoginSession();
                boolean success = false;

                if (result != null) {
                    try {
                        // Same acceptance rule as the other sign-ins: an explicit true plus a
                        // non-empty session_token.
                        if (!result.isNull("success") && result.getBoolean("success") &&
                                !result.isNull(KEY_SESSION_TOKEN) && !result.getString(KEY_SESSION_TOKEN).equals("")) {

                            //info : success로 표시 된 경우에 대한 로그인 정보 session 에 넣기
                            session.put("isLogin", true);
                            session.put("type", AUTH_TYPE_NAVER);
                            // The email comes from the reply and is required. If it is missing,
                            // the JSONException leaves success false and nothing is saved.
                            session.put("email", result.getString("email"));
                            session.put(KEY_SESSION_TOKEN, result.getString(KEY_SESSION_TOKEN));
                            session.put(KEY_NAME, result.isNull(KEY_NAME)?"":result.getString(KEY_NAME));
                            session.put(KEY_NICKNAME, result.isNull(KEY_NICKNAME)?"":result.getString(KEY_NICKNAME));
                            session.put(KEY_STATUS_NOTE, result.isNull(KEY_STATUS_NOTE)?"":result.getString(KEY_STATUS_NOTE));
                            session.put(KEY_PROFILE_IMAGE, result.isNull(KEY_PROFILE_IMAGE)?"":result.getString(KEY_PROFILE_IMAGE));

                            // These three extra fields exist only in sessions created through
                            // Naver. LoginUser does not read them.
                            session.put("gender", result.isNull("gender")?"":result.getString("gender"));
                            session.put("birthday", result.isNull("birthday")?"":result.getString("birthday"));
                            session.put("age", result.isNull("age")?"":result.getString("age"));

                            PrefUtility.saveSessionData(session);
                            success = true;

                            // favorites 값 병합하기
                            mergeFavorites( result.isNull("favorites") ? null : result.getJSONArray("favorites"));

                            success = true;

                        }

                    } catch (JSONException e) {
                        AppUtility.error("TideSession", e.getMessage(), e);
                    }
                }

                // send broadcast
                Intent intent = new Intent(AUTH_LOGIN_RESULT);
                intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_NAVER);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                sendIntent(intent);

                // The login and profile results are both broadcast, because the profile fields
                // arrived with the sign-in reply.
                intent = new Intent(AUTH_PROFILE_RESULT);
                intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_NAVER);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                sendIntent(intent);
            }
        };

        // 로그인 Parameter
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", naver_access_token);
        params.put("refresh_token", naver_refresh_token);
        params.put("token_type", naver_token_type);
        // The expiry is sent as its decimal string, taken unchanged from the OAuth module's value.
        params.put("expires", String.valueOf(naver_expires));
        params.put("udid", AppUtility.getDeviceUUID(getContext()));
        params.put("app_id", context.getPackageName());
        callback.params(params);

        AppUtility.debug("TideSession", "signin_naver request");
         ajax.ajax(accountServiceDomain + "/signin_naver.json", JSONObject.class, callback);

    }

    /**
     * 로그 아웃
     */
    public void requestSignout() {

        // Reads the session now, and its token just below, before logout clears them. The reply
        // callback does not touch the session.
        JSONObject sessions = getSession().getLoginSession();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            // The reply is not inspected. Any completion, including a network error, broadcasts a
            // true logout typed AUTH_TYPE_NAVER and then runs signoutCallback.
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                AppUtility.debug("TideSession", "signout result : " + result + " , sstatus : " + status.getError() + ":" + status.getMessage() + ":" + status.getCode());

                // send broadcast
                Intent intent = new Intent(AUTH_LOGOUT_RESULT);
                intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_NAVER);
                intent.putExtra(AUTH_PARAM_RESULT, true);
                sendIntent(intent);

                // logout 완료 콜백이 있는 경우 콜백 수행하기
                if (signoutCallback != null) {
                    signoutCallback.onComplete();
                }

            }
        };

        try {
            String session_token = sessions.getString(KEY_SESSION_TOKEN);

            Map<String, Object> params = new HashMap<>();
            params.put("session_token", session_token);
            // Sends the same device id that sign-in sent, together with the token being ended.
            params.put("udid", AppUtility.getDeviceUUID(getContext()));

            AppUtility.debug("TideSession", "signout request");
            ajax.ajax(accountServiceDomain + "/signout.json",
                    params,
                    JSONObject.class, callback);

        } catch (Exception e) {
            // A missing token or a failure to build the request broadcasts a false logout.
            // signoutCallback is not run on this path.
            AppUtility.warn("TideSession", e.getMessage(), e);
            Intent intent = new Intent(AUTH_LOGOUT_RESULT);
            intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_NAVER);
            intent.putExtra(AUTH_PARAM_RESULT, false);
            sendIntent(intent);
        }
    }

    /**
     * 회원가입 요청
     * 회원이 가입되면, 서버에서 로그인이 되었다고 판단하고, session token 값을 돌려주게 된다.
     *
     */
    public void requestSignup(final String email, final String name, final String password, final String password_confirmation) {

        // 수행결과 콜백
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            // Handles the sign-up reply. A success reply carries a session token, so the new
            // account is logged in at once. The email is stored both as the session email and as
            // the last login email.
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                AppUtility.debug("TideSession", "signup result : " + result + " , sstatus : " + status.getError() + ":" + status.getMessage() + ":" + status.getCode());

                // Stays empty if a JSONException is thrown while parsing. In that case the signup
                // broadcast carries an empty message.
                String message="";
                boolean success = false;

                // 로그인 결과 파싱하기
                JSONObject session = TideSession.getSession().getLoginSession();
                if (result != null) {
                    try {

                        // Same acceptance rule as sign-in: an explicit true plus a non-empty
                        // session_token.
                        if (!result.isNull("success") && result.getBoolean("success") &&
                                !result.isNull(KEY_SESSION_TOKEN) && !result.getString(KEY_SESSION_TOKEN).equals("")) {
                                // session 에 넣기
                                session.put("isLogin", true);
                                session.put("type", AUTH_TYPE_FISHINGNOTE);
                                session.put("email", email);
                            // The token and profile fields come from the reply. Missing profile
                            // fields become empty strings, so LoginUser can be built straight
                            // away.
                            session.put(KEY_SESSION_TOKEN, result.getString(KEY_SESSION_TOKEN));

                            session.put(KEY_NAME, result.isNull(KEY_NAME) ? "" : result.getString(KEY_NAME));
                            session.put(KEY_NICKNAME, result.isNull(KEY_NICKNAME) ? "" : result.getString(KEY_NICKNAME));
                            session.put(KEY_STATUS_NOTE, result.isNull(KEY_STATUS_NOTE) ? "" : result.getString(KEY_STATUS_NOTE));
                            session.put(KEY_PROFILE_IMAGE, result.isNull(KEY_PROFILE_IMAGE) ? "" : result.getString(KEY_PROFILE_IMAGE));

                                    // e-mail 저장하기
                            PrefUtility.putLastLoginEmail(email);
                                    // session 정보 저장
                            PrefUtility.saveSessionData(session);

                            success = true;

                            if(!result.isNull("message")) {
                                message = result.getString("message");
                            }

                            success = true;
                        }else{
                            // On failure the server's message is preferred, with the resource text
                            // when it is absent.
                            if(!result.isNull("message")) {
                                message = result.getString("message");
                            }else{
                                message = getContext().getResources().getString(R.string.error_message_for_signup_failed);
                            }
                        }
                    } catch (JSONException e) {
                        AppUtility.error("TideSession", e.getMessage(), e);
                    }
                }else{
                    message = getContext().getResources().getString(R.string.error_message_for_signup_failed);
                }

                // send broadcast
                Intent intent = new Intent(AUTH_PROFILE_RESULT);
                // The profile result is broadcast first and the signup result second. Both carry
                // the same success value and the email-account type.
                intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_FISHINGNOTE);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                sendIntent(intent);

                // send broadcast
                intent = new Intent(AUTH_SIGNUP_RESULT);
                intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_FISHINGNOTE);
                intent.putExtra(AUTH_PARAM_MESSAGE, message);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                sendIntent(intent);

            }
        };

        // 회원가입 파라미터 만들기
        Map<String, Object> params = new HashMap<>();
        // The email and name are trimmed before sending. The name is also used as the initial
        // nickname.
        params.put("user[email]", email.trim());
        params.put("user[password]", password);
        params.put("user[password_confirmation]", password_confirmation);
        params.put("user[membership][name]", name.trim());
        params.put("user[membership][nickname]", name.trim());
        params.put("udid", AppUtility.getDeviceUUID(getContext()));
        params.put("app_id", context.getPackageName());

        // Attached to the callback so AQuery posts the form, the same as in requestSignin.
        callback.params(params);
        AppUtility.debug("TideSession", "signup request");
        ajax.ajax(accountServiceDomain + "/signup.json",JSONObject.class, callback);


    }

    /**
     * 저장된 favorites 정보를 서버에 업데이트 하기 위해서 요청을 넣는다.
     *
     */
    public void requestUpdateFavorites() {

        // 로그인 상태가 아니면 서버에 전송하지 않는다.
        if(!isValid())
            return ;

        // 저장된 favorite 값 읽기
        JSONArray preferenceFavorites =
            PrefUtility.getJSONArray(getContext().getResources().getString(R.string.preference_key_favorite_location),
                PrefUtility.getPreference().contains(getContext().getResources().getString(R.string.preference_key_favorite_location)) ? new JSONArray() : null);
        // The fallback passed to getJSONArray is an empty array when the preference key exists and
        // null when it does not. A null result stops here, so nothing is uploaded for a list that
        // was never stored.
        if(preferenceFavorites == null) {
            return;
        }

        JSONArray favorites = new JSONArray();

        try {
            // Turns every local entry into an object with name_en and notification_enabled.
            // Example: a plain "busan" becomes {"name_en":"busan","notification_enabled":false},
            // and a stored object keeps its own flag.
            for (int i = 0; i < preferenceFavorites.length(); i++) {

                JSONObject newFavoriteItem = new JSONObject();
                String name_en ="";
                boolean notification_enabled = false;

                // getString returns object entries as JSON text, which the inner try parses back.
                // Plain strings fail to parse and take the catch branch.
                String value = preferenceFavorites.getString(i);
                try {
                    // An object entry missing either field also falls into the catch. Its whole
                    // JSON text then becomes name_en with the flag false.
                    JSONObject localItem = new JSONObject(value);
                    name_en = localItem.getString("name_en");
                    notification_enabled = localItem.getBoolean("notification_enabled");

                } catch (Exception e) {
                    // 기존의 값이 String이면 notification_enabled 는 고려하지 않고 false로 설정한다.
                    name_en = value;
                }

                newFavoriteItem.put("name_en", name_en);
                newFavoriteItem.put("notification_enabled", notification_enabled);
                favorites.put(newFavoriteItem);
            }

        } catch (Exception e) {
            AppUtility.warn("TideSession", e.getMessage(), e);
        }

        // The token is read from the live session object, not from anything captured earlier.
        JSONObject session = TideSession.getSession().getLoginSession();
        // favorites update 후에 실행되는 콜백
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                // The reply is only logged. No broadcast or callback reports the upload's outcome.
                AppUtility.debug("TideSession", "update favorite result : " + result + " , sstatus : " + status.getError() + ":" + status.getMessage() + ":" + status.getCode());

            }
        };

        try {

            String session_token = session.getString(KEY_SESSION_TOKEN);

            Map<String, Object> params = new HashMap<>();
            params.put("session_token", session_token);
            // The whole array goes as one JSON string form field, not as separate fields.
            params.put("favorites", favorites.toString());
            params.put("app_id", context.getPackageName());

            AppUtility.debug("TideSession", "update favorites request");
            ajax.ajax(accountServiceDomain + "/update_favorites.json",
                    params,
                    JSONObject.class, callback);

        } catch (Exception e) {
            AppUtility.warn("TideSession", e.getMessage(), e);
        }
    }

    /**
     * 비밀번호 변경 요청
     *
     */
    public void requestUpdatePassword(String current_password, final String password, final String password_confirmation) {

        JSONObject session;
        // Captured once and used both for the request token and, in the callback, for the token
        // the server reissues.
        session = getSession().getLoginSession();

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                AppUtility.debug("TideSession", "password_update result : " + result + " , sstatus : " + status.getError() + ":" + status.getMessage() + ":" + status.getCode());

                // The false result and failure message stay unless the server reports success with
                // a new token.
                boolean success = false;
                // Stays the failure message unless a successful response arrives.
                String message = context.getResources().getString(R.string.error_message_for_password_update_failed);
                if (result != null) {
                    try {

                        // Success requires both an explicit true and a non-empty replacement
                        // session_token.
                        if (!result.isNull("success") && result.getBoolean("success") &&
                                !result.isNull("session_token") && !result.getString("session_token").equals("")) {
                            // session 에 넣기
                            session.put(KEY_SESSION_TOKEN, result.getString("session_token"));

                            PrefUtility.saveSessionData(session);
                            success = true;
                            message = context.getResources().getString(R.string.error_message_for_password_update_success);

                        } else {
                            /*
                             password_result => {
                                ERR=>Current password doesn't match confirmation,
                                OK=>Password changed success
                            }
                            */
                            if (!result.isNull("password_result") && result.getString("password_result").equals("ERR")) {
                                message = context.getResources().getString(R.string.error_message_for_current_password_not_match);
                            } else {
                                message = context.getResources().getString(R.string.error_message_for_password_update_failed);
                            }
                        }
                    } catch (JSONException e) {
                        AppUtility.error("TideSession", e.getMessage(), e);
                    }

                }

                // send broadcast
                Intent intent = new Intent(AUTH_PASSWORD_UPDATE_RESULT);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                intent.putExtra(AUTH_PARAM_MESSAGE, message);
                sendIntent(intent);


            }
        };

        try {
            Map<String, Object> params = new HashMap<>();
            // A session without a token throws here. The catch below then broadcasts a failed
            // password update.
            params.put("session_token", session.getString(KEY_SESSION_TOKEN));
            params.put("user[password_current]", current_password);
            params.put("user[password_confirmation]", password_confirmation);
            params.put("user[password]", password);

            AppUtility.debug("TideSession", "password_update request");
            ajax.ajax(accountServiceDomain + "/password_update",
                    params,
                    JSONObject.class, callback);
        } catch (JSONException e) {
            AppUtility.warn("TideSession", e.getMessage(), e);
            Intent intent = new Intent(AUTH_PASSWORD_UPDATE_RESULT);
            intent.putExtra(AUTH_PARAM_RESULT, false);
            intent.putExtra(AUTH_PARAM_MESSAGE, context.getResources().getString(R.string.error_message_for_password_update_failed));
            sendIntent(intent);
        }
    }

    /**
     * 프로파일 업데이트 요청
     * localUser 에 닉네임과, statusNote 가 입력된 값을 서버측에 업데이트 요청한다.
     *
     */
    public void requestUpdateProfile(String nickname, String statusNote, String photoPath) {

        // The background task reads its arguments by position, so the order must stay nickname,
        // status note, photo path. The photo path may be null.
        AppUtility.debug("TideSession", "profile_update request params : " + nickname + ", " + statusNote + ",  photo : " + photoPath);
        UpdateProfileTask task = new UpdateProfileTask();
        task.execute(nickname, statusNote, photoPath);

    }

    /**
     * Intent 에 정보를 넣어 전송하기
     *
     * @param intent 전송하고자 하는 Intent 객체
     */
    public void sendIntent(Intent intent) {

        // Local broadcasts stay inside this process and are delivered only to receivers registered
        // with LocalBroadcastManager, not to global BroadcastReceivers.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Application의 context를 저장한다.
     *
     * @param context Application 의 context
     */
    public void setContext(Context context) {
        // Stored as given. Every later resource lookup, broadcast and activity start uses this
        // context.
        this.context = context;
    }

    /**
     * 프로파일 업데이트 요청 후에 작업 수행하기 위한 CallBack 등록
     */
    public void setProfileCallback(ProfileCallback callback) {
        // There is a single slot, so a new registration replaces the previous one. Only the reply
        // handler in requestProfile calls it, on success and on failure.
        this.profileCallback = callback;
    }

    /**
     * Sign In 요청 후에 콜백을 받을 함수 등록
     *
     * @param callback Sign In 콜백 함수
     */
    public void setSigninCallback(SigninCallback callback) {
        // A single slot. Only requestSignin's reply calls it; the Kakao and Naver sign-ins do not.
        this.signinCallback = callback;
    }

    /**
     * 로그아웃 요청 후에 콜백을 받을 함수 등록
     *
     */
    public void setSignoutCallback(SignoutCallback callback) {
        // A single slot. It runs after the server's signout reply, not after the provider logout
        // tasks.
        this.signoutCallback = callback;
    }


    /**
     * 로그인 사용자 정보 클래스
     */
    public static class LoginUser {

        /**
         * Each field is copied from the session when the object is built. Later session changes do
         * not reach an existing LoginUser.
         */
        private String sessionKey; // session_token
        private String uid;
        private String name;
        private String nickname;
        private String profileImage;
        private String statusNote;

        /**
         * 생성자
         */
        public LoginUser() {
        }

        /**
         * 생성자
         *
         * @param sessionsData 세션 데이터 객체
         * @throws JSONException JSON 예외
         */
        public LoginUser(JSONObject sessionsData) throws JSONException {
            // Token, name, nickname, profile_image and status_note are required, and any missing
            // one throws JSONException. Only uid is optional.
            sessionKey = sessionsData.getString(KEY_SESSION_TOKEN);
            uid = sessionsData.isNull(KEY_UID) ? "" : sessionsData.getString(KEY_UID);
            name = sessionsData.getString(KEY_NAME);
            nickname = sessionsData.getString(KEY_NICKNAME);
            profileImage = sessionsData.getString(KEY_PROFILE_IMAGE);
            statusNote = sessionsData.getString(KEY_STATUS_NOTE);
        }

        /**
         * 사용자 이름 반환
         *
         * @return 사용자 이름
         */
        public String getName() {
            return name;
        }

        /**
         * 별칭 반환
         *
         * @return 별칭
         */
        public String getNickname() {
            return nickname;
        }

        /**
         * 사용자 이미지 Path 반환
         *
         * @return 사용자 이미지 Path
         */
        public String getProfileImage() {
            return profileImage;
        }

        /**
         * 세션 키 반환
         *
         * @return 세션 키
         */
        public String getSessionKey() {
            return sessionKey;
        }

        /**
         * 상태 노트 반환
         *
         * @return 상태 노트
         */
        public String getStatusNote() {
            return statusNote;
        }

        /**
         * UID 반환
         *
         * @return UID
         */
        public String getUid() {
            return uid;
        }

        /**
         * 사용자 이름 설정
         *
         * @param value 사용자 이름
         */
        public void setName(String value) {
            // Setters change only this object. The stored session stays as it was.
            this.name = value;
        }

        /**
         * 별칭 설정
         *
         * @param value 별칭
         */
        public void setNickname(String value) {
            this.nickname = value;
        }

        /**
         * 사용자 이미지 Path 설정
         *
         * @param value 사용자 이미지 Path
         */
        public void setProfileImage(String value) {
            this.profileImage = value;
        }

        /**
         * 세션 키 설정
         *
         * @param value 세션 키
         */
        public void setSessionKey(String value) {
            this.sessionKey = value;
        }

        /**
         * 상태 노트 설정
         *
         * @param value 상태 노트
         */
        public void setStatusNote(String value) {
            this.statusNote = value;
        }

        /**
         * UID 설정
         *
         * @param value UID
         */
        public void setUid(String value) {
            this.uid = value;
        }


        @Override
        public String toString() {
            return "LoginUser{" +
                    "sessionKey='" + sessionKey + '\'' +
                    ", uid='" + uid + '\'' +
                    ", name='" + name + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", profileImage='" + profileImage + '\'' +
                    ", statusNote='" + statusNote + '\'' +
                    '}';
        }
    }

    /**
     * 프로파일 업데이트 콜백
     */
    public interface ProfileCallback {
        /**
         * 프로파일 업데이트 완료될 때 호출되는 콜백
         *
         * @param success 프로파일 업데이트 성공 여부
         */
        void onComplete(boolean success);

    }

    /**
     * 로그인 콜백
     */
    public interface SigninCallback {

        /**
         * 로그인 완료될 때 호출되는 콜백
         *
         * @param success 로그인 성공 여부
         * @param message 성공/실패 메시지

         */
        void onComplete(boolean success, String message);
    }

    /**
     * 로그아웃 콜백
     */
    public interface SignoutCallback {

        /**
         * 로그아웃이 완료될 때 호출되는 콜백
         */
        void onComplete();
    }

    /**
     * Static flag shared with RefreshTokenTask. naverRefreshRequest sets it, and onPostExecute
     * clears it after queuing the new sign-in.
     */
    private static boolean refreshPending;
    /**
     * Refreshes the Naver access token off the main thread, then signs in to the account server
     * again with whatever tokens the module now holds.
     */
    private class RefreshTokenTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The refresh call does network work, so it runs here in the background. Its return
            // value is ignored, and the getters below read whatever the module has stored.
            oAuthLogin.refreshAccessToken(context);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (refreshPending) {
                // onPostExecute already runs on the main thread. Posting to a main-looper Handler
                // only moves the sign-in to a later message.
                Handler handler = new Handler(context.getMainLooper());
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        requestSigninNaver(
                                oAuthLogin.getAccessToken(context),
                                oAuthLogin.getRefreshToken(context),
                                oAuthLogin.getTokenType(context),
                                oAuthLogin.getExpiresAt(context));
                    }
                };
                handler.post(r);
                // Cleared right after posting, so a second finished task without a new
                // naverRefreshRequest will not sign in again.
                refreshPending = false;
            }
        }
    }
    /**
     * OAuthLogin 정보를 제거하기 위한 AsyncTask
     */
    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {

        /**
         * logoutAndDeleteToken needs the network, so it runs in the background.
         */
        @Override
        protected Void doInBackground(Void... params) {

            boolean isSuccessDeleteToken = oAuthLogin.logoutAndDeleteToken(context);

            // A failed deletion is only logged. onPostExecute still reports a successful logout.
            if (!isSuccessDeleteToken) {
                AppUtility.debug("TideSession", "errorCode:" + oAuthLogin.getLastErrorCode(context));
                AppUtility.debug("TideSession", "errorDesc:" + oAuthLogin.getLastErrorDesc(context));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // send broadcast
            Intent intent = new Intent(AUTH_LOGOUT_RESULT);
            // Always true and typed Naver, whether the token deletion succeeded or not.
            intent.putExtra(AUTH_PARAM_TYPE, AUTH_TYPE_NAVER);
            intent.putExtra(AUTH_PARAM_RESULT, true);
            sendIntent(intent);
        }

    }

    /**
     * Server Profile 업데이트 요청
     * localUser 에 닉네임과, statusNote 가 입력된 값을 서버측에 업데이트 요청한다.
     *
     */
    private class UpdateProfileTask extends AsyncTask<String, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes these writes
         * visible to the main thread.
         */
        String photoPath;
        JSONObject session;
        String nickname, statusNote;

        /**
         * doInBackground(Params... params)
         * 백그라운드 작업을 위해 별도의 스레드에서 호출이 된다.
         */
        @Override
        protected String doInBackground(String... params) {

            String charset = "UTF-8";

            nickname = params[0];
            statusNote = params[1];
            photoPath = params[2];
            // The session object is captured in the background, and onPostExecute later changes
            // this same object.
            session = getSession().getLoginSession();

            File photoFile = null;
            // A null path means no photo. A path to a file that does not exist is also left out of
            // the request below.
            if (photoPath != null) {
                photoFile = new File(photoPath);
            }


            String lastline = null;
            try {
                // A multipart form is used because the photo is sent as a file part next to the
                // text fields.
                MultipartUtility multipart = new MultipartUtility(accountServiceDomain + "/profile_update", charset);

                multipart.addFormField("session_token", session.getString(KEY_SESSION_TOKEN));
                multipart.addFormField("nickname", nickname);
                multipart.addFormField("status_note", statusNote);

                if (photoFile != null && photoFile.exists()) {
                    multipart.addFilePart("profile_image", photoFile);
                }

                // finish returns the response body as lines. They are joined with newlines into
                // the string handed to onPostExecute.
                List<String> response = multipart.finish();

                StringBuffer sb = new StringBuffer();
                for (String line : response) {
                    sb.append(line);
                    sb.append("\n");
                }

                lastline = sb.toString();

            } catch (Exception e) {
                AppUtility.warn("TideSession", e.getMessage(), e);
            }

            // Stays null if anything above threw. onPostExecute then fails to parse it and
            // broadcasts a failure.
            return lastline;
        }

        /**
         * onPostExecute(Result result)
         * 메인 스레드에서 호출됨. doInBackground 가 끝나고 나서 수행
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                AppUtility.debug("TideSession", "profile_update result : " + result);

                // 응답이 없거나 JSON 이 아니면 바깥의 catch 에서 실패로 처리한다.
                JSONObject resultObj = new JSONObject(result);
                // The fail text stays unless the reply reports success with a non-empty token.
                boolean success = false;
                String message = context.getResources().getString(R.string.error_message_for_profile_update_fail);
                try {
                    // As with a password change, success requires a non-empty session_token in the
                    // reply, which replaces the stored one.
                    if (!resultObj.isNull("success") && resultObj.getBoolean("success") &&
                            !resultObj.isNull(KEY_SESSION_TOKEN) && !resultObj.getString(KEY_SESSION_TOKEN).equals("")) {
                        // session 에 넣기
                        session.put(KEY_SESSION_TOKEN, resultObj.getString(KEY_SESSION_TOKEN));

                        // The nickname and status note come from the request arguments. The image
                        // comes from the reply, or an empty string when the reply has none.
                        session.put(KEY_NICKNAME, nickname);
                        session.put(KEY_STATUS_NOTE, statusNote);
                        session.put(KEY_PROFILE_IMAGE, resultObj.isNull(KEY_PROFILE_IMAGE) ? "" : resultObj.getString(KEY_PROFILE_IMAGE));

                        PrefUtility.saveSessionData(session);
                        success = true;

                        message = context.getResources().getString(R.string.error_message_for_profile_update_success);

                    } else {

                        if (!resultObj.isNull("message")) {
                            message = resultObj.getString("message");
                            // An empty server message is replaced by the resource fail text, so
                            // receivers never get a blank message.
                            if (message.equals("")) {
                                message = context.getResources().getString(R.string.error_message_for_profile_update_fail);
                            }
                        } else {
                            message = context.getResources().getString(R.string.error_message_for_profile_update_fail);
                        }

                    }

                } catch (JSONException e) {
                    AppUtility.error("TideSession", e.getMessage(), e);
                    message = context.getResources().getString(R.string.error_message_for_profile_update_fail);
                }

                // send broadcast
                Intent intent = new Intent(AUTH_PROFILE_UPDATE_RESULT);
                intent.putExtra(AUTH_PARAM_RESULT, success);
                intent.putExtra(AUTH_PARAM_MESSAGE, message);
                sendIntent(intent);

                // Sent only after a successful update, so screens that show the profile can reload
                // it from the saved session. This broadcast has no type extra.
                if (success) {
                    // send broadcast
                    intent = new Intent(AUTH_PROFILE_RESULT);
                    intent.putExtra(AUTH_PARAM_RESULT, success);
                    sendIntent(intent);
                }
            } catch (Exception e) {
                AppUtility.warn("TideSession", e.getMessage(), e);
                // The failure broadcast here has no message extra, unlike the one sent from the
                // inner branch.
                Intent intent = new Intent(AUTH_PROFILE_UPDATE_RESULT);
                intent.putExtra(AUTH_PARAM_RESULT, false);
                sendIntent(intent);
            }

        }
    }

}
