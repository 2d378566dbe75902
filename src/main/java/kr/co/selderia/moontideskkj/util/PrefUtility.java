/*
 * Keeps the app's settings in the default SharedPreferences behind static getters and setters,
 * each of which fetches the store through getPreference. Writes go through apply(), so they reach
 * disk asynchronously. Values are kept in several shapes: plain primitives, comma-joined lists,
 * string sets standing in for JSONArrays, Gson JSON for widget content, and a JSON string for the
 * login session. The interstitial ad logic spans three stores: putFullAdmobCounts saves the rule
 * array, shouldDisplayInterstitialAds counts visits per activity against it, and
 * resetInterstitialAdCount zeroes those counters once a rule fires.
 */
package kr.co.selderia.moontideskkj.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.selderia.moontideskkj.MainApplication;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.appwidget.AppWidgetService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class PrefUtility {

    public static final String TAG = "PrefUtility";

    public static final String PREF_KEY_EXPANDED_GROUP_INDEXES = "pref_expaned_group_indexes";
    public static final String PREF_KEY_ICON_PACK = "pref_icon_pack";
    public static final String PREF_KEY_KAKAO_MAP_ENABLED = "pref_key_kakao_map_enabled";
    public static final String PREF_KEY_USER_TIDE_BACKGROUND = "pref_user_tide_background";
    public static final String PREF_KEY_LAST_LOGIN_EMAIL = "pref_key_last_login_email";
    public static final String PREF_KEY_SHARE_FISHINGNOTE = "pref_share_fishingnote";
    public static final String PREF_KEY_LOGIN_SESSION = "pref_login_session";
    public static final String PREF_KEY_LAST_ALARM = "pref_last_alarm";
    public static final String PREF_KEY_RINGTONE = "pref_ringtone";
    public static final String PREF_KEY_FAV_MENU = "pref_fav_menu";
    public static final String PREF_KEY_SEQUENCIAL_TIDE_INFO = "pref_sequencial_tide_info";

    public static final String PREF_KEY_WIDGET_DATA_PREFIX = "pref_widget_data_";
    public static final String PREF_KEY_WIDGET_LOCATION_PREFIX = "pref_widget_location_";
    public static final String PREF_KEY_WIDGET_REALTIME_TIDE_LAST_UPDATED = "pref_widget_rttd_last_updated";

    public static final String GLOBAL_TOGGLES_KEY = "pref_global_toggles_key";
    public static final String FULL_ADMOB_COUNTS_KEY = "pref_full_admob_counts_key";
    public static final String TIDE_NOTIFICATION_OPTIONS_KEY = "pref_tide_notification_options_key";
    public static final String PREF_KEY_SHOW_WINDYTY_WAITING_MESSAGE = "pref_show_windyty_waiting_message";

    public static final String DEFAULT_ICON_PACK = "a";

    public final static String ON_CREATE = "onCreate";
    public final static String ON_DESTROY = "onDestroy";

    /**
     * Parses the favourite-location JSON array stored under a key taken from resources and returns
     * the element at index. If that element parses as a JSON object, its "name_en" value is
     * returned; otherwise the raw string is returned. For example, with
     * ["{\"name_en\":\"A\"}","B"], index 0 gives "A" and index 1 gives "B". If the key is absent,
     * or the list fails to parse or the index is out of range, the result is "".
     */
    public static String findLocationNameEn(int index) {
        String name_en = "";
        JSONArray locations;
        String key = MainApplication.getContext().getResources().getString(R.string.preference_key_favorite_location);
        if(getPreference().contains(key)) {
            try {
                String listStr = getPreference().getString(key, null);
                locations = new JSONArray(listStr);
                name_en = locations.getString(index);
                try {
                    JSONObject obj = new JSONObject(name_en);
                    // If the object has no "name_en", this throws into the inner catch, so the raw
                    // JSON text of the element is returned.
                    name_en = obj.getString("name_en");
                }
                catch(JSONException jsonExp) {
                    // not a JSON object: keep the plain string as the name
                } // end try

            }
            catch(Exception exr) {
                AppUtility.debug("PrefUtility", exr);

            }

        }
        return name_en;
    }

    public static boolean getBoolean(String key, boolean def) {
        SharedPreferences pref = getPreference();
        return pref.getBoolean(key, def);
    }
    public static int getInt(String key, int def) {
        SharedPreferences pref = getPreference();
        return pref.getInt(key, def);
    }

    public static boolean contains(String key) {
        return getPreference().contains(key);
    }

    /**
     * Returns an empty list when nothing is stored or the stored value is "". Items are not
     * trimmed, and split keeps inner empty items but drops trailing ones, so "a,,b," reads back as
     * [a, "", b].
     */
    public static List<String> getFavoriteMenuList() {
        List<String> menus = new ArrayList<String>();
        String menusStr = getPreference().getString(PREF_KEY_FAV_MENU, null);
        if(menusStr != null && !menusStr.equals("")) {

            for(String str : menusStr.split(",")) {
                menus.add(str);
            }

        }

        return menus;
    }

    /**
     * Inverse of getFavoriteMenuList. An item that itself contains a comma reads back as several
     * items, and an empty list is stored as "", which reads back as an empty list.
     */
    public static void putFavoriteMenu(List<String> menus) {
        SharedPreferences.Editor editor  = getPreference().edit();

        StringBuffer sb = new StringBuffer();
        for(int i=0 ; i< menus.size() ; i++) {
            if(i > 0) sb.append(",");
            String action = menus.get(i);
            sb.append(action);
        }
        editor.putString(PREF_KEY_FAV_MENU, sb.toString());
        editor.apply();
    }

    public static JSONArray getGlobalToggles() {
        return getJSONArray(GLOBAL_TOGGLES_KEY, null);
    }

    public static void putGlobalToggles(JSONArray toggles) {
        put(GLOBAL_TOGGLES_KEY, toggles);
    }

    /**
     * Each per-toggle flag lives under GLOBAL_TOGGLES_KEY with the toggle id appended, so id "7"
     * uses "pref_global_toggles_key7". An unset flag reads as false.
     */
    public static boolean getToggleNeverMind(String toggleId) {
        return getBoolean(GLOBAL_TOGGLES_KEY + toggleId, false);
    }

    public static void putToggleNeverMind(String toggleId, boolean value) {
        put(GLOBAL_TOGGLES_KEY + toggleId, value);
    }

    public static void putFullAdmobCounts(JSONArray ads) {
        put(FULL_ADMOB_COUNTS_KEY, ads);
    }

    public static JSONArray getFullAdmobCounts() {
        return getJSONArray(FULL_ADMOB_COUNTS_KEY, null);
    }

    /**
     * Picks the first stored rule whose "activity" ends with activityName once the package name is
     * removed from it. The rule only counts when it is enabled and its "show_at" equals at. The
     * visit counter under activityName + at + "pref_FAC" then decides the result. Every other path
     * returns false: no rules, no match, a disabled rule, a different show_at, or a missing or
     * mistyped field.
     */
    public static boolean shouldDisplayInterstitialAds(String activityName, String at) {
        String PACKAGE_NAME = MainApplication.getContext().getPackageName();

        JSONArray FACs = getFullAdmobCounts();
        AppUtility.debug("DEBUG", "Activity : " + activityName + " , at " + at + " , FACS : " + FACs);
        if(FACs == null) return false;
        try {
            JSONObject found = null;

            for(int i = 0 ; i < FACs.length() ; i++) {
                // Each array element is a JSON object kept as a string, because put(String,
                // JSONArray) stores the elements as a string set.
                JSONObject json = new JSONObject(FACs.getString(i));

                // For example, with package "p" and activityName "p.ui.Main", the suffix
                // ".ui.Main" is matched, so the rule can hold either the full or a shortened class
                // name.
                if(json.isNull("activity") == false && json.getString("activity").endsWith(activityName.replace(PACKAGE_NAME, ""))) {
                    found = json;
                    break;
                }

            } // end loop

            AppUtility.debug("DEBUG", "found : " + found);
            if(found == null) return false;

            if(found.getBoolean("enabled")) {

                if(found.getString("show_at").equals(at)) {
                    int showCount = found.getInt("show_count");
                    SharedPreferences prefs = getPreference();
                    int displayedCount = prefs.getInt(activityName + at + "pref_FAC", 0);
                    AppUtility.debug("DEBUG", "showCount : " + showCount + " , visited " + displayedCount);
                    // With show_count 2, the first two calls store 1 and then 2 and return false.
                    // The third call sees 2 >= 2, zeroes the counters and returns true, so the ad
                    // shows on every third call.
                    if(displayedCount >= showCount){
                        resetInterstitialAdCount();
                        return true;
                    }

                    // save the displayed counts now ( increase 1 )
                    SharedPreferences.Editor edit = getPreference().edit();
                    edit.putInt(activityName + at + "pref_FAC", displayedCount + 1);
                    edit.apply();
                    return false;

                }
            }

            return false;
        }
        catch(JSONException jsonExpt) {
            Log.e("ERROR", jsonExpt.getLocalizedMessage(), jsonExpt);
        }
        return false;
    }

    /**
     * Writes 0 under activity + show_at + "pref_FAC", with the activity's
     * "kr.co.selderia.moontideskkj." prefix rewritten to the running package name. A counter is
     * cleared only if the activityName passed to shouldDisplayInterstitialAds equals that
     * rewritten name.
     */
    public static void resetInterstitialAdCount() {
        JSONArray FACs = getFullAdmobCounts();

        if (FACs == null)
            return;

        try {
            String PACKAGE_NAME = MainApplication.getContext().getPackageName();
            for (int i = 0; i < FACs.length(); i++) {
                JSONObject json = new JSONObject(FACs.getString(i));

                SharedPreferences.Editor edit = getPreference().edit();
                edit.putInt(json.getString("activity").replace("kr.co.selderia.moontideskkj.", PACKAGE_NAME + ".") + json.getString("show_at") + "pref_FAC", 0);
                edit.apply();
            }
        } catch (JSONException exr) {
            Log.e("ERRPR", exr.getLocalizedMessage(), exr);
        }
    }

    /**
     * Goes through getAll(), so a value of any stored type comes back as its toString. For
     * example, an int 5 gives "5", whereas SharedPreferences.getString would throw
     * ClassCastException on a non-string value.
     */
    public static String getString(String key, String def) {
        Object value = getPreference().getAll().get(key);
        if(value == null) return def;
        return value.toString();
    }

    public static String getIconPacType(){
        SharedPreferences prefs = getPreference();

        String iconPackType = prefs.getString(PREF_KEY_ICON_PACK, PrefUtility.DEFAULT_ICON_PACK);

        return  iconPackType;
    }

    public static boolean shouldShowWindytyWaitingMessage() {
        return true;
    }

    public static void setShowWindytyWaitingMessage(boolean yes) {
        SharedPreferences prefs = getPreference();
        prefs.edit().putBoolean(PREF_KEY_SHOW_WINDYTY_WAITING_MESSAGE, yes).apply();
    }

    public static void setKakaoMapEnabled(boolean enabled){
        SharedPreferences.Editor edit  = getPreference().edit();
        edit.putBoolean(PREF_KEY_KAKAO_MAP_ENABLED , enabled);
        edit.apply();
    }

    public static boolean isKakaoMapEnabled(){
        SharedPreferences prefs = getPreference();

        boolean kakaoMapEnabled = prefs.getBoolean(PREF_KEY_KAKAO_MAP_ENABLED, true);

        return kakaoMapEnabled;
    }

    public static String getUserTideBackgroundImage() {
        SharedPreferences prefs = getPreference();

        String uri = prefs.getString(
                PREF_KEY_USER_TIDE_BACKGROUND,
                AppUtility.getUriFromDrawable(MainApplication.getContext(), R.drawable.fishingnote).toString());

        return  uri;
    }

    /**
     * Both null and "" are replaced by the bundled drawable's URI, so the stored value is never
     * empty through this setter.
     */
    public static void setUserTideBackground(String imageUri){
        String uri = imageUri;

        if("".equals(imageUri) || imageUri == null) {
            uri = AppUtility.getUriFromDrawable(MainApplication.getContext(), R.drawable.fishingnote).toString();
        }

        SharedPreferences prefs = getPreference();

        prefs.edit().putString(PREF_KEY_USER_TIDE_BACKGROUND, uri).apply();
    }

    public static String  getLastLoginEmail(){

        SharedPreferences prefs = getPreference();

        String email = prefs.getString(PREF_KEY_LAST_LOGIN_EMAIL, "");

        return email;
    }

    public static void putLastLoginEmail(String email){

        SharedPreferences.Editor edit  = getPreference().edit();
        edit.putString(PREF_KEY_LAST_LOGIN_EMAIL, email);
        edit.apply();

    }

    public static String getShareFishingNoteLink(){
        SharedPreferences prefs = getPreference();
        String link = prefs.getString(PREF_KEY_SHARE_FISHINGNOTE, "");
        return  link;
    }

    public static void setShareFishingNoteLink(String link){
        SharedPreferences prefs = getPreference();
        prefs.edit().putString(PREF_KEY_SHARE_FISHINGNOTE, link).apply();
    }

    public static SharedPreferences getPreference() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
    }

    public static void put(String key, String value) {
        SharedPreferences prefs = getPreference();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * value must be non-null, because unboxing it for putLong throws NullPointerException. The
     * same holds for the Integer and Boolean overloads below.
     */
    public static void put(String key, Long value) {
        SharedPreferences prefs = getPreference();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void put(String key, Integer value) {
        SharedPreferences prefs = getPreference();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    public static void put(String key, Boolean value) {
        SharedPreferences prefs = getPreference();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Stored as a string set, so element order is lost and duplicate elements collapse into one. A
     * null array stores an empty set. An element that getString rejects is skipped after its stack
     * trace is printed.
     */
    public static void put(String key, JSONArray value) {
        SharedPreferences prefs = getPreference();
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> strings = new HashSet<String>();
        for(int i = 0 ; value != null && i < value.length() ; i++){
            try {
                strings.add(value.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppUtility.debug("PREFUTIL",  "put JSONArray json string : " + strings);
        editor.putStringSet(key, strings);
        editor.apply();
    }

    /**
     * Returns null when nothing was ever stored. StringUtils.split drops empty tokens, so "a,,b"
     * gives [a, b] and a stored "" gives an empty array.
     */
    public static String[] getTideNotificationOptions() {
        String operationStr = getString(TIDE_NOTIFICATION_OPTIONS_KEY, null);
        if(operationStr == null) {
            return null;
        }
        else {
            return StringUtils.split(operationStr, ",");
        }

    }

    /**
     * StringUtils.join returns null for a null array. putString with null removes the key, so
     * getTideNotificationOptions then returns null.
     */
    public static void putTideNotificationOptions(String[] operations) {
        String value = StringUtils.join(operations, ",");
        put(TIDE_NOTIFICATION_OPTIONS_KEY, value);

    }

    public static void toggleTideNotification(String onoff){
        AppUtility.debug(TAG, "toggle noti " + onoff);
    }

    public static String getWidgetLocationKey(int id) {
        return getWidgetLocationKey(id, null);
    }

    /**
     * There is one location key per widget id, stored under PREF_KEY_WIDGET_LOCATION_PREFIX + id;
     * for example, id 12 uses "pref_widget_location_12".
     */
    public static String getWidgetLocationKey(int id, String def) {
        String locationkey = getPreference().getString(PREF_KEY_WIDGET_LOCATION_PREFIX + id, def);
        return locationkey;
    }

    public static void putWidgetLocationKey(int id, String locationkey) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putString(PREF_KEY_WIDGET_LOCATION_PREFIX + id, locationkey);
        editor.apply();
    }

    public static void removeWidgetLocationKey(int id) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.remove(PREF_KEY_WIDGET_LOCATION_PREFIX + id);
        editor.apply();
    }

    public static void removeString(String key) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * A null content is stored as "" rather than being removed. getWidgetContent treats "" as
     * absent and returns null.
     */
    public static void putWidgetContent(String locationkey, AppWidgetService.WidgetContent content) {
        Gson gson = new GsonBuilder().create();
        SharedPreferences.Editor editor = null;
        if(content == null) {
            editor = getPreference().edit().putString(PREF_KEY_WIDGET_DATA_PREFIX + locationkey, "");
        }
        else {
            editor = getPreference().edit().putString(PREF_KEY_WIDGET_DATA_PREFIX + locationkey, gson.toJson(content));
        }
        editor.apply();
    }
    public static void removeWidgetContent(String locationkey) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.remove(PREF_KEY_WIDGET_DATA_PREFIX + locationkey);
        editor.apply();
    }
    public static AppWidgetService.WidgetContent getWidgetContent(String locationkey) {
        String data = getPreference().getString(PREF_KEY_WIDGET_DATA_PREFIX + locationkey, "");
        // A missing entry defaults to "" and therefore also yields null. Otherwise, Gson rebuilds
        // the WidgetContent from the stored JSON.
        return data.equals("") ? null : new GsonBuilder().create().fromJson(data, AppWidgetService.WidgetContent.class);
    }

    /**
     * -1 means no update time has ever been recorded.
     */
    public static long getWidgetRealTimeTideLastUpdated() {
        long last = getPreference().getLong(PREF_KEY_WIDGET_REALTIME_TIDE_LAST_UPDATED, -1);
        return last;
    }

    public static void putWidgetRealTimeTideLastUpdated(long last) {
        getPreference().edit().putLong(PREF_KEY_WIDGET_REALTIME_TIDE_LAST_UPDATED, last).apply();
    }

    /**
     * Rebuilds a JSONArray from the string set written by put(String, JSONArray). Element order
     * follows the set's iteration order, not the order the values were put in. A missing key or an
     * empty set returns def. A stored value of another type makes getStringSet throw; that is
     * caught and logged, and def is returned.
     */
    public static JSONArray getJSONArray(String key, JSONArray def) {
        JSONArray array = null;
        boolean exists = getPreference().contains(key);
        if(exists) {
            Set<String> set = getPreference().getStringSet(key, null);
            AppUtility.debug("PREFUTIL",  "get JSONArray json string : " + set);
            try {
                array = new JSONArray(set);
            }
            catch(Exception e) {
                AppUtility.warn("getJSONArray", e);
            }
        }

        return array == null || array.length() == 0 ? def : array;
    }


    /**
     * Reads through getAll() and parses the value's text, so a stored int 12 or the string "12"
     * both give 12L. A non-numeric value throws an uncaught NumberFormatException.
     */
    public static Long getLong(String key, Long defaultValue) {
        Object obj = getPreference().getAll().get(key);
        if(obj == null) return defaultValue;
        return Long.valueOf(obj.toString());
    }

    /**
     * Never returns null. If no session is stored or the stored text fails to parse, an empty
     * JSONObject is returned.
     */
    public static JSONObject getSessionData() {
        String data = getString(PREF_KEY_LOGIN_SESSION, null);
        JSONObject obj = null;
        try {
            if(data == null) {
                obj = new JSONObject();
            }
            else {
                obj = new JSONObject(data);
            }

        }
        catch(Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
            obj = new JSONObject();
        }
        return obj;
    }

    public static void saveSessionData(JSONObject obj) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putString(PREF_KEY_LOGIN_SESSION, obj.toString());
        editor.apply();
    }

    /**
     * Writes "{}" instead of deleting the key, so contains(PREF_KEY_LOGIN_SESSION) stays true
     * while getSessionData returns an empty object.
     */
    public static void removeSessionData() {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putString(PREF_KEY_LOGIN_SESSION, new JSONObject().toString());
        editor.apply();
    }
}
