/*
 * Builds and runs the navigation drawer menu as a two-level expandable list: fixed category rows
 * with child entries, a favorites group at position 0 filled from stored keys, and optional app
 * rows appended from a service reply. onCreateView inflates the list, registers one local
 * broadcast receiver, and wires group and child clicks. A click either launches an activity, opens
 * a web address, swaps a fragment in the host activity, or opens the store page. onActivityCreated
 * must follow onCreateView, because it fills the adapter on the list view created there and
 * restores expanded groups. It then asks the intent service for warnings and apps, whose replies
 * return through the receiver.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;
import java.util.List;

import kr.co.selderia.moontideskkj.AllLocationsActivity;
import kr.co.selderia.moontideskkj.CompassActivity;
import kr.co.selderia.moontideskkj.EqkReportActivity;
import kr.co.selderia.moontideskkj.ErrorReportActivity;
import kr.co.selderia.moontideskkj.FishingMovieActivity;
import kr.co.selderia.moontideskkj.FlashlightActivity;
import kr.co.selderia.moontideskkj.HelpActivity;
import kr.co.selderia.moontideskkj.JellyfishActivity;
import kr.co.selderia.moontideskkj.KmaNationalWeatherActivity;
import kr.co.selderia.moontideskkj.OceanForecastActivity;
import kr.co.selderia.moontideskkj.PreferenceActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.RedTideActivity;
import kr.co.selderia.moontideskkj.SeaWeatherActivity;
import kr.co.selderia.moontideskkj.SeaWeatherObsActivity;
import kr.co.selderia.moontideskkj.TideCalendarActivity;
import kr.co.selderia.moontideskkj.TideWeeklyCalendarActivity;
import kr.co.selderia.moontideskkj.TyphoonActivity;
import kr.co.selderia.moontideskkj.WaterTempAvgActivity;
import kr.co.selderia.moontideskkj.WebWeather4ImagesActivity;
import kr.co.selderia.moontideskkj.WebWeatherInterface;
import kr.co.selderia.moontideskkj.WebWeatherJmaActivity;
import kr.co.selderia.moontideskkj.WebWeatherNationActivity;
import kr.co.selderia.moontideskkj.WebWeatherOceanActivity;
import kr.co.selderia.moontideskkj.WebWeatherTypPredictActivity;
import kr.co.selderia.moontideskkj.WebWeatherWarnActivity;
import kr.co.selderia.moontideskkj.WindytyRainCloudActivity;
import kr.co.selderia.moontideskkj.WindytyWaveActivity;
import kr.co.selderia.moontideskkj.WindytyWindActivity;
import kr.co.selderia.moontideskkj.account.AccountLoginActivity;
import kr.co.selderia.moontideskkj.account.AccountProfileActivity;
import kr.co.selderia.moontideskkj.account.TideSession;
import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.data.TideForecastDataProvider;
import kr.co.selderia.moontideskkj.data.TideForecastDataProvider.App;
import kr.co.selderia.moontideskkj.kakao.widget.WaitingDialog;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import kr.co.selderia.moontideskkj.util.ShareUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 기능 : 메뉴 화면
 */
public class TideMenuFragment extends Fragment {

    /**
     * Key for the list view's saved state. It is used in the instance bundle, read back from the
     * fragment arguments in onCreateView, and attached to intents for launched activities so the
     * next screen's drawer can take the same scroll and expansion.
     */
    public static final String LIST_STATE = "TideMenu_listState";
    /**
     * Warning state values. The static weatherWarningState and typhoonWarningState fields start at
     * 0, meaning no reply yet. Each becomes ALERT_EXISTS or ALERT_NOT_EXISTS once the service
     * answers, and the drawer icon changes only when both are non-zero.
     */
    public static final int ALERT_EXISTS = 1;
    public static final int ALERT_NOT_EXISTS = -1;
    private ExpandableListView listView;
    private View.OnClickListener buttonClickListener;
    /**
     * Updated from the saved bundle or the arguments in onCreateView, and refreshed in onPause and
     * onSaveInstanceState. onActivityCreated applies it after the saved groups have been expanded.
     */
    private Parcelable listState = null;
    /**
     * One receiver handles every action registered in onCreateView by comparing action strings. A
     * null intent becomes an empty action that matches no branch, so it is ignored.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = (intent == null) ? "" : intent.getAction();
            AppUtility.debug("TideMenuFragment", "onReceive action : " + action);

            if ("kr.co.selderia.moontideskkj.auth.login.result".equals(action)) {

                final boolean param_result = intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);

            } else if ("kr.co.selderia.moontideskkj.auth.profile.result".equals(action)) {

                final boolean param_result = intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);

                // 화면을 갱신한다.
                updateLoginViews(getView());

            } else if ("kr.co.selderia.moontideskkj.auth.logout.result".equals(action)) {
                final boolean param_result = intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);

                // 화면을 갱신한다.
                updateLoginViews(getView());

                // After logout the header is rebuilt first, so the guest layout shows when the
                // session profile no longer has isLogin. Then any waiting dialog is dismissed.
                WaitingDialog.cancelWaitingDialog();

            } else if ("kr.co.selderia.moontideskkj.service.action.WEATHER_WARNING".equals(action)) {

                // getActivity can be null when the fragment is detached. Only the drawer icon
                // update below checks for this; the menu rows are updated either way.
                BaseActivity activity = (BaseActivity) getActivity();
                boolean state = intent.getBooleanExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_RESULT", false);

                // When a warning exists, the weather image category row and its WEATHER_WARNING
                // child both get the alert icon. Otherwise both get iconRes -1, which every view
                // method treats as no icon and no subtitle.
                if (state) {    // 경보 있음
                    weatherWarningState = ALERT_EXISTS;

                    TideMenuItem alertMenu = menuAdapter.findAlertParentMenu();
                    alertMenu.iconRes = R.drawable.ic_menu_alert;
                    alertMenu = menuAdapter.findAlertMenu();
                    alertMenu.iconRes = R.drawable.ic_menu_alert;
                } else {
                    weatherWarningState = ALERT_NOT_EXISTS;

                    TideMenuItem alertMenu = menuAdapter.findAlertParentMenu();
                    alertMenu.iconRes = -1;
                    alertMenu = menuAdapter.findAlertMenu();
                    alertMenu.iconRes = -1;
                }

                // Redraws the rows so getGroupView and getChildView pick up the new iconRes,
                // subtitle text and blink animation.
                menuAdapter.notifyDataSetChanged();

                // 아이콘 표시
                if (activity != null) {
                    // The icon waits until both replies have arrived. Example: weather true
                    // arrives first, so weather becomes 1 and typhoon is still 0, and nothing
                    // changes. Typhoon false then sets typhoon to -1; both are non-zero and
                    // weather is 1, so ic_drawer_new is shown. If both are -1, the plain ic_drawer
                    // is shown.
                    if (weatherWarningState != 0 && typhoonWarningState != 0) {
                        if (weatherWarningState == ALERT_EXISTS || typhoonWarningState == ALERT_EXISTS)
                            activity.setNavigationIcon(R.drawable.ic_drawer_new);
                        else
                            activity.setNavigationIcon(R.drawable.ic_drawer);
                    }
                }
            } else if ("kr.co.selderia.moontideskkj.service.action.TYPHOON_WARNING".equals(action)) {

                BaseActivity activity = (BaseActivity) getActivity();
                boolean state = intent.getBooleanExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_RESULT", false);

                // Same handling as the weather branch, applied to the TYPHOON_FORECAST child and
                // its CATEGORY_WINDINFO parent row.
                if (state) {    // 경보 있음
                    typhoonWarningState = ALERT_EXISTS;

                    TideMenuItem alertMenu = menuAdapter.findTyphoonMenu();
                    alertMenu.iconRes = R.drawable.ic_menu_alert;
                    alertMenu = menuAdapter.findTyphoonParentMenu();
                    alertMenu.iconRes = R.drawable.ic_menu_alert;

                } else {
                    typhoonWarningState = ALERT_NOT_EXISTS;

                    TideMenuItem alertMenu = menuAdapter.findTyphoonMenu();
                    alertMenu.iconRes = -1;
                    alertMenu = menuAdapter.findTyphoonParentMenu();
                    alertMenu.iconRes = -1;
                }

                menuAdapter.notifyDataSetChanged();

                // 아이콘 표시
                if (activity != null) {
                    // Same two-reply rule as the weather branch: the icon is new-style if either
                    // state is ALERT_EXISTS.
                    if (weatherWarningState != 0 && typhoonWarningState != 0) {
                        if (weatherWarningState == ALERT_EXISTS || typhoonWarningState == ALERT_EXISTS)
                            activity.setNavigationIcon(R.drawable.ic_drawer_new);
                        else
                            activity.setNavigationIcon(R.drawable.ic_drawer);
                    }
                }

            } else if ("kr.co.selderia.moontideskkj.menu.left_menu_group_changed".equals(action)) {

                // The status extra carries the group position, the index extra carries 1 for
                // expand and 0 for collapse, and the activity extra names the sending activity
                // class. A missing group defaults to -1, so the toggle below is skipped.
                int param_group = intent.getIntExtra("kr.co.selderia.moontideskkj.menu.param.status", -1);
                int param_toggle = intent.getIntExtra("kr.co.selderia.moontideskkj.menu.param.index", 0);
                String param_activityname = intent.getStringExtra("kr.co.selderia.moontideskkj.menu.param.activity");
                AppUtility.debug("TideMenuFragment", "LEFT_MENU_GROUP_CHANGED param : " + param_toggle + ", " + param_activityname + ", current : " + getActivity().getClass().getName());

                // Broadcasts from the drawer in an activity of this same class are ignored,
                // because that drawer's own click has already toggled its list. Drawers in other
                // activities mirror the change. Example: collapsing group 3 in one screen
                // collapses group 3 in a drawer of another screen class.
                if (!getActivity().getClass().getName().equals(param_activityname) && param_group > -1) {
                    AppUtility.debug("TideMenuFragment", "TOGGLE GROUP ITEM");
                    List<Integer> expandedGroups = menuAdapter.expandedGroups;
                    if (param_toggle == 0) {
                        if (expandedGroups.contains(param_group)) {
                            try {
                                // Integer.valueOf makes this remove by value. remove(int) would
                                // remove the element at that index, which would be a different
                                // group.
                                menuAdapter.expandedGroups.remove(Integer.valueOf(param_group));
                            } catch (Exception e) {
                                AppUtility.warn("TideMenuFragment", e.getMessage(), e);
                            }
                        }
                        // Collapses even when the group was not in the list, so the view always
                        // matches the requested state.
                        listView.collapseGroup(param_group);
                    } else {
                        if (!expandedGroups.contains(param_group)) {
                            menuAdapter.expandedGroups.add(param_group);
                        }

                        listView.expandGroup(param_group);
                    }
                }

            } else if ("kr.co.selderia.moontideskkj.service.action.APPS_RECEIVED".equals(action)) {

                // The payload is a JSON array of app objects. JSONObject.isNull is true for
                // missing keys as well as JSON null, so either case stores an empty string.
                String json_data = intent.getStringExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_DATA");

                try {
                    List<TideForecastDataProvider.App> app_items = new ArrayList<>();
                    JSONArray apps = new JSONArray(json_data);

                    for (int i = 0; i < apps.length(); i++) {
                        JSONObject row = apps.getJSONObject(i);
                        TideForecastDataProvider.App app = new TideForecastDataProvider.App();

                        app.setDescription(!row.isNull("description") ? row.getString("description") : "");
                        app.setHomepage(!row.isNull("homepage") ? row.getString("homepage") : "");
                        app.setIcon(!row.isNull("icon") ? row.getString("icon") : "");
                        app.setMarketUrl(!row.isNull("market_url") ? row.getString("market_url") : "");
                        app.setName(!row.isNull("name") ? row.getString("name") : "");
                        app.setPackageName(!row.isNull("package_name") ? row.getString("package_name") : "");
                        app.setTitle(!row.isNull("title") ? row.getString("title") : "");

                        app_items.add(app);
                    }

                    // Replaces the whole app list only after every row parsed. A parse error
                    // throws before this line, so the previous list stays. With apps present,
                    // getGroupCount adds one header row plus one row per app.
                    menuAdapter.setAppItems(app_items);
                    menuAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    AppUtility.warn("TideMenuFragment", e.getMessage(), e);
                }

            }
        }
    };
    private TideMenuAdapter menuAdapter;

    /**
     * Reloads favorites only when the pref_fav_menu key changes, so favorites stored elsewhere
     * show up here. refreshFavorites does not use its view argument, so a null getView is harmless
     * there.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("pref_fav_menu")) {
                refreshFavorites(getView());
            }
        }
    };

    /**
     * Shows the collapse label while isAllExpand is true and the expand label otherwise. It is
     * called after each toggle and once at the end of onActivityCreated.
     */
    private void updateToggleButton(View view) {
        Button toggleButton = (Button) view.findViewById(R.id.tide_menu_button_toggle);
        toggleButton.setText(menuAdapter.isAllExpand ? R.string.tide_menu_collapse : R.string.tide_menu_expand);
    }

    /**
     * Replaces the adapter's favorite list with a fresh read from preferences and redraws. The
     * view parameter is not read.
     */
    private void refreshFavorites(View view) {

        List<String> keys = PrefUtility.getFavoriteMenuList();
        menuAdapter.setFavoriteKeys(keys);
        menuAdapter.notifyDataSetChanged();

    }

    /**
     * 로컬 디바이스에 앱이 설치되었는지 여부를 확인한다.
     */
    private boolean isAppInstalled(String uri) {

        boolean response = false;
        PackageManager pm = getContext().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only activities that answer MAIN with the LAUNCHER category are listed. Any exception
        // during the scan leaves response false, so the caller opens the market address instead.
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        try {
            for (int i = 0; i < list.size(); i++) {
                // Only an exact package name matches. Only packages with a launcher activity are
                // seen.
                if (list.get(i).activityInfo.packageName.equals(uri)) {
                    response = true;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return response;
    }

    private void openProfile(View view) {

        // Opens the account profile screen. The view argument is not used.
        startActivity(new Intent(getActivity(), AccountProfileActivity.class));
    }

    private void openMarketPage() {

        // Tries the market scheme first. If no app can handle it, startActivity throws
        // ActivityNotFoundException and the web store page for the same package id opens instead.
        String marketUri = "market://details?id=" + getActivity().getPackageName();
        Uri uri = Uri.parse(marketUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }
    }

    private void updateLoginViews(View v) {

        // The session profile JSON drives the whole header. Each field below is optional, and
        // isLogin decides which layout shows.
        JSONObject profile = TideSession.getSession().getLoginSession();

        // 로그인 완료 시 / 로그아웃 했을 때 처리
        View layoutLoggedIn = v.findViewById(R.id.layoutLoggedIn);

        // 프로필 이미지를 표시한다.
        try {
            ImageView imageViewPhoto = (ImageView) v.findViewById(R.id.imageViewPhoto);

            // The photo address is profilePhotoDomain followed by the stored profile_image value.
            // Glide loads it with a circular crop, and tapping the photo opens the profile screen.
            // Without profile_image, the image and its click listener are left as they were.
            if (imageViewPhoto != null && !profile.isNull("profile_image")) {
                String strImageUrl = TideSession.profilePhotoDomain + profile.getString("profile_image");

                Glide.with(getActivity())
                        .load(strImageUrl)
                        .transform(new CircleCrop())
                        .into(imageViewPhoto);

                imageViewPhoto.setOnClickListener(view -> openProfile(view));
            }

            // 닉네임/상태메시지를 표시한다.
            TextView textViewNick = (TextView) v.findViewById(R.id.textViewNick);
            // A missing nickname or status clears the text, so the header does not keep the
            // previous user's values after logout.
            if (textViewNick != null && !profile.isNull("nickname")) {
                textViewNick.setText(profile.getString("nickname"));
            } else
                textViewNick.setText("");

            TextView textViewStatus = (TextView) v.findViewById(R.id.textViewStatus);
            if (textViewStatus != null && !profile.isNull("status_note")) {
                textViewStatus.setText(profile.getString("status_note"));
            } else
                textViewStatus.setText("");

            textViewStatus.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            AppUtility.error("TideMenuFragment", e.getMessage(), e);
        }

        // 비회원 접속
        View layoutGuest = v.findViewById(R.id.layoutGuest);

        // Logged-in state depends only on whether isLogin is present and non-null; its value is
        // not read. INVISIBLE keeps the hidden layout's space, so the header height does not
        // change between states.
        if (profile != null && !profile.isNull("isLogin")) {
            if (layoutLoggedIn != null)
                layoutLoggedIn.setVisibility(View.VISIBLE);

            if (layoutGuest != null)
                layoutGuest.setVisibility(View.INVISIBLE);

        } else {
            if (layoutLoggedIn != null)
                layoutLoggedIn.setVisibility(View.INVISIBLE);

            if (layoutGuest != null)
                layoutGuest.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The Class TideMenuAdapter.
     */
    public class TideMenuAdapter extends BaseExpandableListAdapter {
        /**
         * View type values returned by getGroupItemViewType. getGroupTypeCount reports 6, so every
         * value from 0 to 5 is valid for view recycling.
         */
        public static final int VIEW_TYPE_MENU = 0;
        public static final int VIEW_TYPE_APP_HEADER = 1;
        public static final int VIEW_TYPE_APP_ITEM = 2;
        public static final int VIEW_TYPE_EMPTY = 3;
        public static final int VIEW_TYPE_FAV = 5;
        /**
         * Toggled only by the expand/collapse button, and starts false, so the first press expands
         * all groups.
         */
        public boolean isAllExpand = false;
        protected AQuery query;
        /**
         * Reloaded for each bound row that needs blinking. The field holds only the animation
         * loaded most recently.
         */
        Animation blinkAnimation = null;
        private List<TideMenuItem> menuItems = null;
        private List<App> appItems = null;
        private List<String> favoriteKeys = null;
        /**
         * Created only by setMenuItems with a non-null list. The receiver, the toggle button and
         * the click handlers read it directly, so setMenuItems must run before any of them.
         */
        private List<Integer> expandedGroups;

        /**
         * Instantiates a new activity adapter.
         *
         * @param context the context
         */
        public TideMenuAdapter(Activity context) {
            query = new AQuery(context);
            favoriteKeys = new ArrayList<>();
        }

        /**
         * 선택한 메뉴를 즐겨찾기에 추가한다.
         *
         * @param key 키 값
         */
        public void addFavorite(String key) {
            // Appends without a duplicate check; the star button calls it only after
            // isFavoriteExists returned false. The whole list is then persisted.
            favoriteKeys.add(key);
            PrefUtility.putFavoriteMenu(favoriteKeys);
        }

        /**
         * Counts top-level items plus the children of items whose isFolded is false. Every item
         * built in onActivityCreated starts folded and nothing here unfolds one, so the result is
         * menuItems.size(); with the list built here that is 11.
         */
        public int countMenuItem() {
            int result = 0;
            for (int i = 0; i < menuItems.size(); i++) {
                TideMenuItem item = menuItems.get(i);
                result++;

                if (!item.isFolded) {
                    if (item.hasSubmenu()) {
                        for (int j = 0; j < item.subMenus.size(); j++) {
                            TideMenuItem subItem = item.subMenus.get(j);
                            result++;
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Checks each top-level item, then its submenus, and returns the first item keyed
         * WEATHER_WARNING, or null if none exists.
         */
        public TideMenuItem findAlertMenu() {
            TideMenuItem item = null;
            for (int i = 0; i < menuItems.size(); i++) {
                item = menuItems.get(i);
                if (item.key.equals(TideMenuItem.WEATHER_WARNING))
                    return item;

                if (item.hasSubmenu()) {
                    for (int j = 0; j < item.subMenus.size(); j++) {
                        TideMenuItem subItem = item.subMenus.get(j);
                        if (subItem.key.equals(TideMenuItem.WEATHER_WARNING))
                            return subItem;
                    }
                }
            }

            return null;
        }

        /**
         * Searches top-level items only, since the weather image category is a root row.
         */
        public TideMenuItem findAlertParentMenu() {
            TideMenuItem item = null;
            for (int i = 0; i < menuItems.size(); i++) {
                item = menuItems.get(i);
                if (item.key.equals(TideMenuItem.CATEGORY_WEATHER_IMAGE))
                    return item;
            }
            return null;
        }

        /**
         * Walks the list in display order, counting each top-level item and the children of
         * unfolded ones. Example: with every item folded, position 3 returns menuItems.get(3), and
         * a position past the end returns null.
         */
        public TideMenuItem findMenuItem(int position) {
            TideMenuItem item = null;
            int current = 0;
            for (int i = 0; i < menuItems.size(); i++) {
                item = menuItems.get(i);
                if (current == position) {
                    return item;
                }
                current++;

                if (!item.isFolded) {
                    if (item.hasSubmenu()) {
                        for (int j = 0; j < item.subMenus.size(); j++) {
                            TideMenuItem subItem = item.subMenus.get(j);
                            if (current == position) {
                                return subItem;
                            }
                            current++;
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Same search as findAlertMenu for the TYPHOON_FORECAST key.
         */
        public TideMenuItem findTyphoonMenu() {
            TideMenuItem item = null;
            for (int i = 0; i < menuItems.size(); i++) {
                item = menuItems.get(i);
                if (item.key.equals(TideMenuItem.TYPHOON_FORECAST))
                    return item;

                if (item.hasSubmenu()) {
                    for (int j = 0; j < item.subMenus.size(); j++) {
                        TideMenuItem subItem = item.subMenus.get(j);
                        if (subItem.key.equals(TideMenuItem.TYPHOON_FORECAST))
                            return subItem;
                    }
                }
            }

            return null;
        }

        /**
         * Top-level search for the wind info category, which holds the typhoon child.
         */
        public TideMenuItem findTyphoonParentMenu() {
            TideMenuItem item = null;
            for (int i = 0; i < menuItems.size(); i++) {
                item = menuItems.get(i);
                if (item.key.equals(TideMenuItem.CATEGORY_WINDINFO))
                    return item;
            }
            return null;
        }

        public List<App> getAppItems() {
            return appItems;
        }

        /**
         * Group 0 is favorites. With no favorites this returns null, which getChildView draws as
         * the placeholder row. Negative positions also take this branch.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // 첫 번째 그룹은 즐겨찾기
            TideMenuItem item = null;
            if (groupPosition < 1) {
                if (getFavoriteCount() != 0)
                    item = getFavoriteItem(childPosition);
                return item;
            }

            // Categories return their submenu at childPosition. App rows and leaf items have no
            // children and return null.
            if (groupPosition < getMenuItemCount()) {
                item = menuItems.get(groupPosition);

                if (item.hasSubmenu())
                    return item.subMenus.get(childPosition);
            }

            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is just the position; hasStableIds returns false, so the list does not
            // rely on ids surviving changes.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
            AppUtility.debug("TideMenuFragment", "groupPosition : " + groupPosition + ", childView : " + childPosition);
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.tide_menu_list_row_new_child, null);
            }

            TideMenuItem group = (TideMenuItem) getGroup(groupPosition);

            if (groupPosition == 0) {
                final TideMenuItem item = (TideMenuItem) getChild(groupPosition, childPosition);

                AppUtility.debug("TideMenuFragment", "favorite menus : " + favoriteKeys.toString() + ", groupPosition : " + groupPosition + " item : " + item);

                // Placeholder row: there are no favorites, or a stored key matched no menu item.
                // Only the prompt text is shown; icon, subtitle, badge, arrow and star are hidden.
                if (item == null) {
                    // 즐겨찾기 항목 없음

                    // 아이콘
                    ImageView icon_view = (ImageView) v.findViewById(R.id.row_icon);
                    // 메뉴 이름
                    TextView title_view = (TextView) v.findViewById(R.id.row_title);
                    // 보조 메세지
                    TextView use_title_view = (TextView) v.findViewById(R.id.row_title_sub);
                    // NEW 배지
                    TextView new_title_view = (TextView) v.findViewById(R.id.row_title_head);
                    // 즐겨찾기 버튼
                    ImageButton view_button = (ImageButton) v.findViewById(R.id.favorite_button);

                    ImageView square_icon = (ImageView) v.findViewById(R.id.category_arrow);
                    if (square_icon != null)
                        square_icon.setVisibility(View.GONE);

                    if (icon_view != null) {
                        icon_view.setAnimation(null);    // 애니메이션 중지
                        icon_view.setVisibility(View.GONE);
                    }

                    title_view.setVisibility(View.VISIBLE);
                    title_view.setText(R.string.tide_menu_please_select_fav);

                    use_title_view.setVisibility(View.GONE);

                    new_title_view.setVisibility(View.GONE);

                    view_button.setVisibility(View.GONE);

                    return v;
                }

                // iconRes is set above -1 only by the warning receiver, so an icon means an active
                // alert and is drawn blinking. Otherwise any running animation is cleared before
                // hiding the icon.
                if (item.iconRes > -1) {
                    ImageView icon_view = (ImageView) v.findViewById(R.id.row_icon);
                    icon_view.setImageResource(item.iconRes);
                    icon_view.setVisibility(View.VISIBLE);

                    // 아이콘이 있는 경우만 애니메이션이 적용된다.
                    blinkAnimation = AnimationUtils.loadAnimation(
                            getActivity().getApplicationContext(), R.anim.blink);

                    icon_view.startAnimation(blinkAnimation);
                } else {
                    ImageView icon_view = (ImageView) v.findViewById(R.id.row_icon);
                    if (icon_view != null) {
                        icon_view.setAnimation(null);    // 애니메이션 중지
                        icon_view.setVisibility(View.GONE);
                    }
                }

                TextView txtTitle = (TextView) v.findViewById(R.id.row_title);

                // With an alert, the subtitle shows the warning text in red for WEATHER_WARNING or
                // the typhoon text in blue for TYPHOON_FORECAST. Any other item hides it.
                if (item.iconRes > -1) {
                    txtTitle.setText(item.name);
                    txtTitle.setVisibility(View.VISIBLE);

                    txtTitle = (TextView) v.findViewById(R.id.row_title_sub);
                    if (txtTitle != null && item.key.equals(TideMenuItem.WEATHER_WARNING)) {
                        txtTitle.setVisibility(View.VISIBLE);
                        txtTitle.setText(getResources().getString(R.string.tide_menu_warning_ing));
                        txtTitle.setTextColor(Color.RED);
                    } else if (txtTitle != null && item.key.equals(TideMenuItem.TYPHOON_FORECAST)) {
                        txtTitle.setVisibility(View.VISIBLE);
                        txtTitle.setText(getResources().getString(R.string.tide_menu_fct_typ_ing));
                        txtTitle.setTextColor(Color.BLUE);
                    } else {
                        txtTitle.setVisibility(View.GONE);
                    }
                } else {
                    txtTitle.setText(item.name);
                    // The title colour is reset to black because a recycled view may have carried
                    // another colour.
                    txtTitle.setTextColor(getResources().getColor(R.color.black));

                    txtTitle = (TextView) v.findViewById(R.id.row_title_sub);
                    if (txtTitle != null)
                        txtTitle.setVisibility(View.GONE);
                }

                // NEW 아이콘 표시까지
                final String new_flag = "20161001";
                // The NEW badge shows only for the listed keys and only while today's date in
                // yyyyMMdd sorts before new_flag. Both strings have fixed-width digits, so the
                // string order matches date order.
                txtTitle = (TextView) v.findViewById(R.id.row_title_head);

                if (txtTitle != null && (item.key.equals(TideMenuItem.LGT_IMAGE) ||
                        item.key.equals(TideMenuItem.RED_TIDE) ||
                        item.key.equals(TideMenuItem.JELLYFISH) ||
                        item.key.equals(TideMenuItem.EQK_INFO) ||
                        item.key.equals(TideMenuItem.WINDYTY_WIND) ||
                        item.key.equals(TideMenuItem.WINDYTY_RAIN_CLOUD) ||
                        item.key.equals(TideMenuItem.WINDYTY_WAVE) ||
                        item.key.equals(TideMenuItem.OCEAN_TEMP) ||
                        item.key.equals(TideMenuItem.OCEAN_SALT) ||
                        item.key.equals(TideMenuItem.OCEAN_STREAM) ||
                        item.key.equals(TideMenuItem.ALL_LOCATIONS) ||
                        item.key.equals(TideMenuItem.TIDE_WEEKLY_CALENDAR) ||
                        item.key.equals(TideMenuItem.TIDE_CALENDAR) ||
                        item.key.equals(TideMenuItem.FISHING_MOVIE))
                        && AppUtility.formatToday("yyyyMMdd").compareTo(new_flag) < 0) {
                    txtTitle.setText(R.string.tide_menu_new);
                    txtTitle.setVisibility(View.VISIBLE);
                } else {
                    txtTitle.setVisibility(View.GONE);
                }

                // 하위 메뉴에는 접기/펼치기 아이콘을 숨긴다.
                ImageView square_icon = (ImageView) v.findViewById(R.id.category_arrow);
                if (square_icon != null)
                    square_icon.setVisibility(View.GONE);

                // 즐겨찾기 설정
                ImageButton button = v.findViewById(R.id.favorite_button);
                // The listener is recreated on every bind so it captures this row's item, not one
                // from a recycled view. It adds or removes the key, which persists the list, and
                // then redraws the stars and the favorites group.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isFavoriteExists(item.key))
                            removeFavorite(item.key);
                        else
                            addFavorite(item.key);

                        notifyDataSetChanged();
                    }
                });
                // 즐겨찾기 on/off 아이콘
                int favImage = isFavoriteExists(item.key) ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off;
                button.setImageResource(favImage);

                // The star is shown only for isActionMenu items. In onActivityCreated that flag is
                // true for every child and false for every top-level item.
                if (!item.isActionMenu)
                    button.setVisibility(View.GONE);
                else
                    button.setVisibility(View.VISIBLE);

                // Keeps the button from taking focus, so the row itself still receives the list's
                // click events.
                button.setFocusable(false);
            } else {
                // Category children are read straight from the group's submenus. If there is no
                // child, the view is returned without binding.
                TideMenuItem item = null;
                if (group != null && group.hasSubmenu()) {
                    item = group.subMenus.get(childPosition);
                }

                if (item == null)
                    return v;

                // Same icon, subtitle and blink handling as the favorites branch above.
                if (item.iconRes > -1) {
                    ImageView icon_view = (ImageView) v.findViewById(R.id.row_icon);
                    icon_view.setImageResource(item.iconRes);
                    icon_view.setVisibility(View.VISIBLE);

                    // 아이콘이 있는 경우만 애니메이션이 적용된다.
                    blinkAnimation = AnimationUtils.loadAnimation(
                            getActivity().getApplicationContext(), R.anim.blink);

                    icon_view.startAnimation(blinkAnimation);
                } else {
                    ImageView icon_view = (ImageView) v.findViewById(R.id.row_icon);
                    icon_view.setAnimation(null);    // 애니메이션 중지
                    icon_view.setVisibility(View.GONE);
                }

                TextView txtTitle = (TextView) v.findViewById(R.id.row_title);

                if (item.iconRes > -1) {
                    txtTitle.setText(item.name);
                    txtTitle.setVisibility(View.VISIBLE);

                    txtTitle = (TextView) v.findViewById(R.id.row_title_sub);
                    if (txtTitle != null && item.key.equals(TideMenuItem.WEATHER_WARNING)) {
                        txtTitle.setVisibility(View.VISIBLE);
                        txtTitle.setText(getResources().getString(R.string.tide_menu_warning_ing));
                        txtTitle.setTextColor(Color.RED);
                    } else if (txtTitle != null && item.key.equals(TideMenuItem.TYPHOON_FORECAST)) {
                        txtTitle.setVisibility(View.VISIBLE);
                        txtTitle.setText(getResources().getString(R.string.tide_menu_fct_typ_ing));
                        txtTitle.setTextColor(Color.BLUE);
                    } else {
                        txtTitle.setVisibility(View.GONE);
                    }
                } else {
                    txtTitle.setText(item.name);
                    txtTitle.setTextColor(getResources().getColor(R.color.black));

                    txtTitle = (TextView) v.findViewById(R.id.row_title_sub);
                    if (txtTitle != null)
                        txtTitle.setVisibility(View.GONE);
                }

                // NEW 아이콘 표시까지
                final String new_flag = "20161001";
                // Same NEW-badge rule as for favorite children: the listed keys, shown only while
                // today sorts before new_flag.
                txtTitle = (TextView) v.findViewById(R.id.row_title_head);

                if (txtTitle != null && (item.key.equals(TideMenuItem.LGT_IMAGE) ||
                        item.key.equals(TideMenuItem.RED_TIDE) ||
                        item.key.equals(TideMenuItem.JELLYFISH) ||
                        item.key.equals(TideMenuItem.EQK_INFO) ||
                        item.key.equals(TideMenuItem.WINDYTY_WIND) ||
                        item.key.equals(TideMenuItem.WINDYTY_RAIN_CLOUD) ||
                        item.key.equals(TideMenuItem.WINDYTY_WAVE) ||
                        item.key.equals(TideMenuItem.OCEAN_TEMP) ||
                        item.key.equals(TideMenuItem.OCEAN_SALT) ||
                        item.key.equals(TideMenuItem.OCEAN_STREAM) ||
                        item.key.equals(TideMenuItem.ALL_LOCATIONS) ||
                        item.key.equals(TideMenuItem.TIDE_WEEKLY_CALENDAR) ||
                        item.key.equals(TideMenuItem.TIDE_CALENDAR) ||
                        item.key.equals(TideMenuItem.FISHING_MOVIE))
                        && AppUtility.formatToday("yyyyMMdd").compareTo(new_flag) < 0) {
                    txtTitle.setText(R.string.tide_menu_new);
                    txtTitle.setVisibility(View.VISIBLE);
                } else {
                    txtTitle.setVisibility(View.GONE);
                }

                // 하위 메뉴에는 접기/펼치기 아이콘을 숨긴다.
                ImageView square_icon = (ImageView) v.findViewById(R.id.category_arrow);
                if (square_icon != null)
                    square_icon.setVisibility(View.GONE);

                // 즐겨찾기 설정
                final TideMenuItem selectedItem = item;
                ImageButton button = v.findViewById(R.id.favorite_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isFavoriteExists(selectedItem.key))
                            removeFavorite(selectedItem.key);
                        else
                            addFavorite(selectedItem.key);

                        notifyDataSetChanged();
                    }
                });
                // 즐겨찾기 on/off 아이콘
                int favImage = isFavoriteExists(item.key) ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off;
                button.setImageResource(favImage);

                if (!item.isActionMenu)
                    button.setVisibility(View.GONE);
                else
                    button.setVisibility(View.VISIBLE);

                button.setFocusable(false);
            }

            return v;
        }

        /**
         * A null favorite list counts as empty.
         */
        private int getFavoriteCount() {
            return favoriteKeys == null ? 0 : favoriteKeys.size();
        }

        /**
         * Linear search by key over top-level items, then their submenus. An out-of-range position
         * gives the empty key, which matches no item here because every key is a non-empty
         * constant, so the result is null.
         */
        private TideMenuItem getFavoriteItem(int position) {
            String key = getFavoriteKey(position);

            for (TideMenuItem item1 : menuItems) {
                if (key.equals(item1.key))
                    return item1;
                else {
                    if (item1.hasSubmenu()) {

                        for (TideMenuItem item2 : item1.subMenus) {
                            if (key.equals(item2.key)) {
                                return item2;
                            }
                        }
                    }
                }
            }

            return null;
        }

        private String getFavoriteKey(int position) {
            // Bounds guard. Example: with 2 favorites, positions 0 and 1 return keys, while 2 and
            // -1 return an empty string.
            return position < 0 || favoriteKeys.size() <= position ? "" : favoriteKeys.get(position);
        }

        private int getMenuItemCount() {
            return menuItems == null ? 0 : menuItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int menuItemCount = getMenuItemCount();

            // 첫번째는 즐겨찾기 타이틀
            if (groupPosition < 1) {
                // 즐겨찾기 항목이 없으면 하나라도 보여야 한다.
                return favoriteKeys == null || favoriteKeys.size() == 0 ? 1 : favoriteKeys.size();
            }

            if (groupPosition < menuItemCount) {
                TideMenuItem item = menuItems.get(groupPosition);

                if (item.hasSubmenu()) {
                    return item.subMenus.size();
                }
            }

            return 0;
        }

        public List<String> getFavoriteKeys() {
            return favoriteKeys;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Positions at or past the menu count map to apps at position minus 1 minus the count.
            // Example: with 11 menus, position 12 maps to app 0.
            if (groupPosition < getMenuItemCount())
                return menuItems.get(groupPosition);
            else
                return appItems == null ? null : appItems.get(groupPosition - 1 - getMenuItemCount());
        }

        @Override
        public int getGroupCount() {
            int menuItemCount = getMenuItemCount();
            int result = 0 + menuItemCount;

            if (appItems != null && appItems.size() != 0) {
                result += appItems.size() + 1;
            }

            return result;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Example with 11 menus and 3 apps: positions 0 to 10 are MENU, 11 is the app header, 12
         * to 14 are APP_ITEM, and 15 or more are EMPTY. With no apps, every position past the
         * menus is EMPTY.
         */
        public int getGroupItemViewType(int position) {

            int menuItemCount = menuItems == null ? 0 : menuItems.size();

            boolean hasApp = appItems != null && appItems.size() != 0;

            if (!hasApp) {
                if (position < menuItemCount)
                    return VIEW_TYPE_MENU;
                else
                    return VIEW_TYPE_EMPTY;
            }

            // 메뉴는 menuItemCount 까지다.
            if (position < menuItemCount)
                return VIEW_TYPE_MENU;
            else if (position == menuItemCount)    // section head
                return VIEW_TYPE_APP_HEADER;
            else if (position < menuItemCount + (appItems != null ? appItems.size() : 0) + 1)    // app item
                return VIEW_TYPE_APP_ITEM;
            else
                return VIEW_TYPE_EMPTY;

        }

        @Override
        public int getGroupType(int groupPosition) {
            return getGroupItemViewType(groupPosition);
        }

        @Override
        public int getGroupTypeCount() {
            // Must be above every value getGroupType can return (0 to 5), or the list view's
            // recycler could not store those views.
            return 6;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {

            int viewType = getGroupItemViewType(groupPosition);
            AppUtility.debug("TideMenuFragment", "viewType :" + viewType);
            int menuCount = countMenuItem();

            if (v == null) {
                switch (viewType) {
                    case VIEW_TYPE_MENU:
                        v = LayoutInflater.from(getContext()).inflate(R.layout.tide_menu_list_row_new, null);
                        break;
                    case VIEW_TYPE_APP_HEADER:
                        v = LayoutInflater.from(getContext()).inflate(R.layout.tide_menu_list_app_header, null);
                        break;
                    case VIEW_TYPE_APP_ITEM:
                        v = LayoutInflater.from(getContext()).inflate(R.layout.tide_menu_list_app_item, null);
                        break;
                    case VIEW_TYPE_FAV:
                        v = LayoutInflater.from(getContext()).inflate(R.layout.tide_menu_list_row_favorite, null);
                        break;
                    case VIEW_TYPE_EMPTY:
                    default:
                        v = LayoutInflater.from(getContext()).inflate(R.layout.tide_menu_list_empty, null);
                        break;
                }
            }

            switch (viewType) {
                case VIEW_TYPE_MENU:
                    final TideMenuItem item = menuItems.get(groupPosition);

                    // Group rows never show an icon. An alert only loads the blink animation used
                    // by the subtitle below.
                    if (item.iconRes > -1) {
                        ImageView icon_view = (ImageView) v.findViewById(R.id.row_icon);
                        if (icon_view != null) {
                            icon_view.setAnimation(null);    // 애니메이션 중지
                            icon_view.setVisibility(View.GONE);
                        }

                        // 보조 제목에 적용할 애니메이션
                        blinkAnimation = AnimationUtils.loadAnimation(
                                getActivity().getApplicationContext(), R.anim.blink);
                    }

                    TextView txtTitle = (TextView) v.findViewById(R.id.row_title);

                    if (item.iconRes > -1) {
                        txtTitle.setText(item.name);
                        txtTitle.setVisibility(View.VISIBLE);

                        txtTitle = (TextView) v.findViewById(R.id.row_title_sub);
                        // With an alert, the weather image category shows a red warning subtitle
                        // and the wind info category shows a blue typhoon subtitle, both blinking.
                        // Any other row clears the animation and hides the subtitle.
                        if (txtTitle != null && item.key.equals(TideMenuItem.CATEGORY_WEATHER_IMAGE)) {
                            txtTitle.setVisibility(View.VISIBLE);
                            txtTitle.setText(getResources().getString(R.string.tide_menu_warning_subtitle));
                            txtTitle.setTextColor(Color.RED);    // 빨간색 글씨
                            txtTitle.setAnimation(blinkAnimation);
                        } else if (txtTitle != null && item.key.equals(TideMenuItem.CATEGORY_WINDINFO)) {
                            txtTitle.setVisibility(View.VISIBLE);
                            txtTitle.setText(getResources().getString(R.string.tide_menu_typ_subtitle));
                            txtTitle.setTextColor(Color.BLUE);
                            txtTitle.setAnimation(blinkAnimation);
                        } else {
                            txtTitle.setAnimation(null);
                            txtTitle.setVisibility(View.GONE);
                        }
                    } else {

                        ImageView icon_view = (ImageView) v.findViewById(R.id.row_icon);
                        if (icon_view != null) {
                            icon_view.setAnimation(null);    // 애니메이션 중지
                            icon_view.setVisibility(View.GONE);
                        }

                        // No alert: the icon and subtitle are hidden, any animation is stopped,
                        // and the title colour is reset for recycled views.
                        txtTitle = (TextView) v.findViewById(R.id.row_title);
                        txtTitle.setText(item.name);
                        txtTitle.setTextColor(getResources().getColor(R.color.black));

                        txtTitle = (TextView) v.findViewById(R.id.row_title_sub);
                        if (txtTitle != null) {
                            txtTitle.setAnimation(null);    // 애니메이션 중지
                            txtTitle.setVisibility(View.GONE);
                        }
                    }


                    // NEW 아이콘 표시까지
                    final String new_flag = "20161001";
                    txtTitle = (TextView) v.findViewById(R.id.row_title_head);

                    // Category-level NEW badge for three categories, using the same date-string
                    // comparison as the children.
                    if (txtTitle != null && (item.key.equals(TideMenuItem.CATEGORY_FISHING_INFO) ||
                            item.key.equals(TideMenuItem.CATEGORY_WINDINFO) ||
                            item.key.equals(TideMenuItem.CATEGORY_WATER_TEMP))
                            && AppUtility.formatToday("yyyyMMdd").compareTo(new_flag) < 0) {
                        txtTitle.setText(R.string.tide_menu_new);
                        txtTitle.setVisibility(View.VISIBLE);
                    } else {
                        txtTitle.setVisibility(View.GONE);
                    }


                    // 접기/펼치기를 표시해 줍니다.
                    ImageView square_icon = (ImageView) v.findViewById(R.id.category_arrow);
                    // The arrow follows the expanded state. It is kept for categories with
                    // submenus and for the favorites row at position 0, and hidden for leaf rows
                    // such as help.
                    square_icon.setImageResource(isExpanded ? R.drawable.ic_group_expanded : R.drawable.ic_group_collapsed);

                    if (square_icon != null) {
                        if (!item.hasSubmenu() && groupPosition != 0) {
                            square_icon.setVisibility(View.GONE);
                        } else {
                            square_icon.setVisibility(View.VISIBLE);
                        }
                    }


                    // 즐겨찾기 설정
                    ImageButton button = v.findViewById(R.id.favorite_button);
                    // Same add-or-remove star toggle as the child rows. It stays hidden here
                    // because every top-level item is built with isActionMenu false.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isFavoriteExists(item.key))
                                removeFavorite(item.key);
                            else
                                addFavorite(item.key);

                            notifyDataSetChanged();
                        }
                    });
                    // 즐겨찾기 on/off 아이콘
                    int favImage = isFavoriteExists(item.key) ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off;
                    button.setImageResource(favImage);

                    if (!item.isActionMenu)
                        button.setVisibility(View.GONE);
                    else
                        button.setVisibility(View.VISIBLE);

                    // 그룹이 포커스를 뺏어간다.
                    button.setFocusable(false);

                    break;
                case VIEW_TYPE_APP_ITEM:

                    // The app index subtracts the header row from countMenuItem, which equals the
                    // top-level count while every category is folded.
                    App item_app = appItems.get(groupPosition - 1 - menuCount);

                    ImageView icon_view = (ImageView) v.findViewById(R.id.row_icon);
                    TextView title_view = (TextView) v.findViewById(R.id.row_title);
                    TextView sub_title_view = (TextView) v.findViewById(R.id.row_sub_title);
                    // AQuery loads the icon from the forecast service domain followed by the app's
                    // relative icon path.
                    query.id(icon_view).image(TideForecastDataProvider.tideForecastServiceDomain + item_app.getIcon());

                    title_view.setText(item_app.getName());
                    sub_title_view.setText(item_app.getTitle());

                    break;
            }

            return v;
        }


        /**
         * 메뉴 목록을 가져옵니다.
         *
         * @return 메뉴 목록
         */
        public List<TideMenuItem> getMenuItems() {
            return menuItems;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * 요청 키가 맞는 메뉴가 즐겨찾기에 있는지 여부를 반환한다.
         *
         * @param key 키 값
         * @return 있는 경우 true, 아닌 경우 false
         */
        public boolean isFavoriteExists(String key) {
            // Scans the whole list and keeps the last matching index. Any match returns true.
            int foundIndex = -1;

            for (int i = 0; i < favoriteKeys.size(); i++)
                if (favoriteKeys.get(i).equals(key))
                    foundIndex = i;

            return foundIndex > -1;
        }

        /**
         * 선택한 메뉴를 즐겨찾기에서 삭제한다.
         *
         * @param key 키 값
         */
        public void removeFavorite(String key) {
            // Removes only the last occurrence if a key appears twice. The list is persisted even
            // when nothing was removed.
            int foundIndex = -1;

            for (int i = 0; i < favoriteKeys.size(); i++)
                if (favoriteKeys.get(i).equals(key))
                    foundIndex = i;

            if (foundIndex > -1)
                favoriteKeys.remove(foundIndex);

            PrefUtility.putFavoriteMenu(favoriteKeys);
        }

        /**
         * APP 정보를 설정한다.
         */
        public void setAppItems(List<App> app_items) {

            // Stores the caller's list reference as it is; the caller calls notifyDataSetChanged
            // afterwards.
            appItems = app_items;
        }

        public void setFavoriteKeys(List<String> keys) {
            // Replaces the list reference. getFavoriteCount and getChildrenCount handle null, but
            // the other favorite methods read the list directly.
            favoriteKeys = keys;
        }

        /**
         * 메뉴 목록을 설정합니다.
         *
         * @param menuItems the new menu items
         */
        public void setMenuItems(List<TideMenuItem> menuItems) {
            // Restores expanded groups from the comma-joined preference. Example: "0,3" gives [0,
            // 3], and an empty string gives an empty list. A piece that fails to parse stops the
            // loop, keeping the entries before it: "0,x,3" gives [0]. A null list leaves
            // expandedGroups unchanged.
            this.menuItems = menuItems;

            if (menuItems != null) {
                expandedGroups = new ArrayList<>();
                String expanedIndexs = PrefUtility.getString("pref_expaned_group_indexes", "");
                if (!expanedIndexs.equals("")) {
                    try {
                        String[] items = expanedIndexs.split(",");
                        for (int i = 0; i < items.length; i++) {
                            expandedGroups.add(Integer.valueOf(items[i]));
                        }
                    } catch (Exception e) {
                        AppUtility.warn("TideMenuFragment", e.getMessage());
                    }
                }
            }

        }


    }

    /**
     * A node of the menu tree. The key identifies the item for favorites and alerts. An empty
     * activityClassName means no activity to start. fragmentClassName holds a fragment class name,
     * a web address, or the AppFeedBack marker, and the click handlers branch on it in that way.
     */
    private class TideMenuItem {

        /**
         * Key values are persisted as favorites. Changing a string leaves stored favorites that no
         * longer match any item, and those show the placeholder row.
         */
        public static final String ALL_WATER_TEMP = "ALL_WATER_TEMP";

        public static final String AVG_DAILY_WATER_TEMP = "AVG_DAILY_WATER_TEMP";

        public static final String OCEAN_REALTIME_WEATHER = "OCEAN_REALTIME_WEATHER";
        public static final String OCEAN_REALTIME_OBS = "OCEAN_REALTIME_OBS";
        public static final String OCEAN_WEATHER_LOCAL_INFO_AUDIO = "OCEAN_WEATHER_LOCAL_INFO_AUDIO";
        public static final String OCEAN_WEATHER_CHART = "OCEAN_WEATHER_CHART";
        public static final String OCEAN_WEATHER_INFO_AUDIO = "OCEAN_WEATHER_INFO_AUDIO";
        public static final String OCEAN_FORECAST = "OCEAN_FORECAST";
        public static final String CATEGORY_OCEAN = "CATEGORY_OCEAN";
        public static final String TIDE_CALENDAR = "TIDE_CALENDAR";
        public static final String TIDE_WEEKLY_CALENDAR = "TIDE_WEEKLY_CALENDAR";
        public static final String CATEGORY_TOOLS = "CATEGORY_TOOLS";
        public static final String COMPASS = "COMPASS";
        public static final String FLASHLIGHT = "FLASHLIGHT";
        public static final String APP_HELP = "APP_HELP";
        public static final String TYPHOON_FORECAST = "TYPHOON_FORECAST";
        public static final String RED_TIDE = "RED_TIDE";
        public static final String WINDYTY_WIND = "WINDYTY_WIND";
        public static final String WINDYTY_RAIN_CLOUD = "WINDYTY_RAIN_CLOUD";
        public static final String WINDYTY_WAVE = "WINDYTY_WAVE";
        public static final String JELLYFISH = "JELLYFISH";
        public static final String CATEGORY_WINDINFO = "CATEGORY_WINDINFO";
        public static final String FOG_IMAGE = "FOG_IMAGE";
        public static final String SAT_IMAGE = "SAT_IMAGE";
        public static final String NATION_WEATHER = "NATION_WEATHER";
        public static final String APP_FEEDBACK = "APP_FEEDBACK";
        public static final String LGT_IMAGE = "LGT_IMAGE";
        public static final String RADAR_IMAGE = "RADAR_IMAGE";
        public static final String WEATHER_WARNING = "WEATHER_WARNING";
        public static final String CATEGORY_WEATHER_IMAGE = "CATEGORY_WEATHER_IMAGE";
        public static final String CATEGORY_JMA = "CATEGORY_JMA";
        public static final String CATEGORY_WATER_TEMP = "CATEGORY_WATER_TEMP";
        public static final String CATEGORY_FAVORITES = "CATEGORY_FAVORITES";
        public static final String JMA_CLOUD_FORECAST = "JMA_CLOUD_FORECAST";
        public static final String JMA_RAIN_FORECAST = "JMA_RAIN_FORECAST";
        public static final String JMA_WAVE_FORECAST = "JMA_WAVE_FORECAST";
        public static final String ALL_LOCATIONS = "ALL_LOCATIONS";
        public static final String CATEGORY_FISHING_INFO = "CATEGORY_FISHING_INFO";
        public static final String FISHING_MOVIE = "FISHING_MOVIE";
        // 에러 리포트
        public static final String ERROR_REPORT = "ERROR_REPORT";
        public static final String OCEAN_TEMP = "OCEAN_TEMP";    // 해양부이 : 수온
        public static final String OCEAN_SALT = "OCEAN_SALT";    // 해양부이 : 염도
        public static final String OCEAN_STREAM = "OCEAN_STREAM";    // 해양부이 : 해류
        public static final String TYPHOON_PREDICT = "TYPHOON_PREDICT";    // 태풍예상경로
        public static final String EQK_INFO = "EQK_INFO";    // 지진
        public static final String KMA_NATION_WEATHER = "KMA_NATION_WEATHER";
        /**
         * Public fields read and written directly by the adapter, the receiver and the click
         * handlers. iconRes -1 means no alert icon.
         */
        public String key;
        public String activityClassName;
        public String fragmentClassName;
        public int iconRes;
        public boolean isActionMenu;
        public String name;
        public String title;
        public boolean isFolded;
        public boolean isPrimaryMenu;
        public List<TideMenuItem> subMenus;

        /**
         * New items start with no submenu list and folded. iconRes and isActionMenu come straight
         * from the caller.
         */
        public TideMenuItem(final String key, final String activityClassName, final String fragmentClassName, String name, String title, int iconRes, boolean isActionMenu, boolean isPrimaryMenu) {
            this.key = key;
            this.activityClassName = activityClassName;
            this.fragmentClassName = fragmentClassName;

            this.name = name;
            this.title = title;
            this.iconRes = iconRes;
            this.isActionMenu = isActionMenu;

            this.subMenus = null;
            this.isFolded = true;

            this.isPrimaryMenu = isPrimaryMenu;
        }

        /**
         * Creates the list on first use, so hasSubmenu turns true as soon as one child is added.
         */
        public void addSubMenu(TideMenuItem subMenu) {
            if (subMenus == null)
                subMenus = new ArrayList<>();

            subMenus.add(subMenu);
        }

        /**
         * Checks only for a non-null list. After setSubMenus with an empty list, this still
         * reports true and the row shows an arrow with no children.
         */
        public boolean hasSubmenu() {
            return subMenus != null;
        }

        public void setSubMenus(List<TideMenuItem> subMens) {
            subMenus = subMens;
        }

        @Override
        public String toString() {
            // Used only in debug logging; it includes the submenu list, so a category prints all
            // its children.
            return "TideMenuItem{" +
                    "key='" + key + '\'' +
                    ", activityClassName='" + activityClassName + '\'' +
                    ", fragmentClassName='" + fragmentClassName + '\'' +
                    ", name='" + name + '\'' +
                    ", title='" + title + '\'' +
                    ", subMenus=" + subMenus +
                    ", iconRes=" + iconRes +
                    ", isActionMenu=" + isActionMenu +
                    ", isFolded=" + isFolded +
                    ", isPrimaryMenu=" + isPrimaryMenu +
                    '}';
        }
    }

    /**
     * Static, so the states are shared by every instance of this fragment in the process.
     * onActivityCreated resets them to 0.
     */
    static int weatherWarningState = 0;
    static int typhoonWarningState = 0;


    //--------------------------------------------------------------------------------------------
    // LifeCycle
    //--------------------------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Builds the menu tree, binds it to the list, restores the expansion and list state, wires
        // the footer buttons and requests data from the service.
        super.onActivityCreated(savedInstanceState);

        // 경보 상태를 초기화한다.
        weatherWarningState = 0;
        typhoonWarningState = 0;

        menuAdapter = new TideMenuAdapter(getActivity());


        // Favorites are loaded before the menu is built. They are resolved to menu items by key
        // only when their rows are drawn.
        List<String> favs = PrefUtility.getFavoriteMenuList();
        menuAdapter.setFavoriteKeys(favs);

        // Create the category list.
        List<TideMenuItem> list_items = new ArrayList<>();

        TideMenuItem tide_menu;

        // '즐겨찾기'
        tide_menu = new TideMenuItem(TideMenuItem.CATEGORY_FAVORITES, "", "", getResources().getString(R.string.tide_menu_category_favorites), getResources().getString(R.string.tide_menu_category_favorites), -1, false, true);
        list_items.add(tide_menu);

        // '낚시정보'
        tide_menu = new TideMenuItem(TideMenuItem.CATEGORY_FISHING_INFO, "", "", getResources().getString(R.string.tide_menu_category_fishing_info), getResources().getString(R.string.tide_menu_category_fishing_info), -1, false, true);

        // 물때표
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.ALL_LOCATIONS, AllLocationsActivity.class.getName(), "", getResources().getString(R.string.tide_menu_all_locations), getResources().getString(R.string.tide_menu_all_locations), -1, true, false));

        // 조석달력
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.TIDE_CALENDAR, TideCalendarActivity.class.getName(), "", getResources().getString(R.string.tide_menu_tide_calendar), getResources().getString(R.string.tide_menu_tide_calendar), -1, true, false));

        // 주간물때표
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.TIDE_WEEKLY_CALENDAR, TideWeeklyCalendarActivity.class.getName(), "", getResources().getString(R.string.tide_menu_tide_weekly_calendar), getResources().getString(R.string.tide_menu_tide_weekly_calendar), -1, true, false));


        // 낚시영상
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.FISHING_MOVIE, FishingMovieActivity.class.getName(), "", getResources().getString(R.string.tide_menu_fishing_movie), getResources().getString(R.string.tide_menu_fishing_movie), -1, true, false));

        list_items.add(tide_menu);


        // '날씨 그림'
        tide_menu = new TideMenuItem(TideMenuItem.CATEGORY_WEATHER_IMAGE, "", "", getResources().getString(R.string.tide_menu_category_weatherimage), getResources().getString(R.string.tide_menu_category_weatherimage), -1, false, true);

        // The WEATHER_WARNING child under the weather image category is the pair that
        // findAlertMenu and findAlertParentMenu locate for the warning receiver.
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.WEATHER_WARNING, WebWeatherWarnActivity.class.getName(), WebWeatherWarnFragment.class.getName(), getResources().getString(R.string.tide_menu_warning), getResources().getString(R.string.tide_menu_warning_title), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.KMA_NATION_WEATHER, KmaNationalWeatherActivity.class.getName(), "", getResources().getString(R.string.tide_menu_fct_nation), getResources().getString(R.string.tide_menu_fct_nation_title), -1, true, false));
        // Children that give both an activity and a fragment class start that activity with the
        // fragment name as an extra. If that activity is already showing, the fragment is swapped
        // in place instead.
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.NATION_WEATHER, WebWeatherNationActivity.class.getName(), WebWeatherNationFctFragment.class.getName(), getResources().getString(R.string.tide_menu_nation_weather), getResources().getString(R.string.tide_menu_nation_weather), -1, true, false));

        // 레이더, 위성, 안개, 번개 영상
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.RADAR_IMAGE, WebWeather4ImagesActivity.class.getName(), WebWeatherRadarFragment.class.getName(), getResources().getString(R.string.tide_menu_radar), getResources().getString(R.string.tide_menu_radar_title), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.SAT_IMAGE, WebWeather4ImagesActivity.class.getName(), WebWeatherSatFragment.class.getName(), getResources().getString(R.string.tide_menu_sat), getResources().getString(R.string.tide_menu_sat_title), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.FOG_IMAGE, WebWeather4ImagesActivity.class.getName(), WebWeatherFogFragment.class.getName(), getResources().getString(R.string.tide_menu_fog), getResources().getString(R.string.tide_menu_fog_title), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.LGT_IMAGE, WebWeather4ImagesActivity.class.getName(), WebWeatherLgtFragment.class.getName(), getResources().getString(R.string.tide_menu_lgt), getResources().getString(R.string.tide_menu_lgt_title), -1, true, false));

        list_items.add(tide_menu);


        // '일본 기상청'
        tide_menu = new TideMenuItem(TideMenuItem.CATEGORY_JMA, "", "", getResources().getString(R.string.tide_menu_category_jma), getResources().getString(R.string.tide_menu_category_jma), -1, false, true);
        // 파고, 강수, 구름
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.JMA_WAVE_FORECAST, WebWeatherJmaActivity.class.getName(), WebWeatherWaveFctFragment.class.getName(), getResources().getString(R.string.tide_menu_fct_wh), getResources().getString(R.string.tide_menu_fct_wh_title), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.JMA_RAIN_FORECAST, WebWeatherJmaActivity.class.getName(), WebWeatherRainFctFragment.class.getName(), getResources().getString(R.string.tide_menu_fct_rain), getResources().getString(R.string.tide_menu_fct_rain_title), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.JMA_CLOUD_FORECAST, WebWeatherJmaActivity.class.getName(), WebWeatherCloudFctFragment.class.getName(), getResources().getString(R.string.tide_menu_fct_cloud), getResources().getString(R.string.tide_menu_fct_cloud_title), -1, true, false));
        list_items.add(tide_menu);



        // '풍향정보'
        tide_menu = new TideMenuItem(TideMenuItem.CATEGORY_WINDINFO, "", "", getResources().getString(R.string.tide_menu_category_windinfo), getResources().getString(R.string.tide_menu_category_windinfo), -1, false, true);

        // 태풍 예보
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.TYPHOON_FORECAST, TyphoonActivity.class.getName(), "", getResources().getString(R.string.tide_menu_fct_typ), getResources().getString(R.string.tide_menu_fct_typ_title), -1, true, false));
        // 태풍 예상 경로
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.TYPHOON_PREDICT, WebWeatherTypPredictActivity.class.getName(), WebWeatherTypJpnFragment.class.getName(), getResources().getString(R.string.tide_menu_typ_predict), getResources().getString(R.string.tide_menu_typ_jpn_title), -1, true, false));

        // 적조, 지진, 해파리
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.RED_TIDE, RedTideActivity.class.getName(), "", getResources().getString(R.string.tide_menu_red_tide), getResources().getString(R.string.tide_menu_red_tide_title), -1, true, false));
        // TYPHOON_FORECAST sits under CATEGORY_WINDINFO, the pair that findTyphoonMenu and
        // findTyphoonParentMenu locate.
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.EQK_INFO, EqkReportActivity.class.getName(), "", getResources().getString(R.string.tide_menu_eqk_info), getResources().getString(R.string.tide_menu_eqk_info_title), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.JELLYFISH, JellyfishActivity.class.getName(), "", getResources().getString(R.string.tide_menu_jellyfish), getResources().getString(R.string.tide_menu_jellyfish_title), -1, true, false));


        list_items.add(tide_menu);

        // '윈디티 그림'
        tide_menu = new TideMenuItem(TideMenuItem.CATEGORY_WATER_TEMP, "", "", getResources().getString(R.string.tide_menu_category_watertmp), getResources().getString(R.string.tide_menu_category_watertmp), -1, false, true);

        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.WINDYTY_WIND, WindytyWindActivity.class.getName(), "", getResources().getString(R.string.tide_menu_windyty_wind), getResources().getString(R.string.tide_menu_windyty_wind_title), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.WINDYTY_RAIN_CLOUD, WindytyRainCloudActivity.class.getName(), "", getResources().getString(R.string.tide_menu_windyty_rain_cloud), getResources().getString(R.string.tide_menu_windyty_rain_cloud_title), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.WINDYTY_WAVE, WindytyWaveActivity.class.getName(), "", getResources().getString(R.string.tide_menu_windyty_wave), getResources().getString(R.string.tide_menu_windyty_wave_title), -1, true, false));

        // 해양부이 : 해류, 수온, 염도
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.OCEAN_STREAM, WebWeatherOceanActivity.class.getName(), WebWeatherOceanStreamChartFragment.class.getName(), getResources().getString(R.string.tide_menu_ocean_stream_title), getResources().getString(R.string.tide_menu_ocean_stream_title), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.OCEAN_TEMP, WebWeatherOceanActivity.class.getName(), WebWeatherOceanTempChartFragment.class.getName(), getResources().getString(R.string.tide_menu_ocean_temp_title), getResources().getString(R.string.tide_menu_ocean_temp_title), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.OCEAN_SALT, WebWeatherOceanActivity.class.getName(), WebWeatherOceanSaltChartFragment.class.getName(), getResources().getString(R.string.tide_menu_ocean_salt_title), getResources().getString(R.string.tide_menu_ocean_salt_title), -1, true, false));

        // 전체 수온, 일평균 수온
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.ALL_WATER_TEMP, SeaWeatherActivity.class.getName(), "", getResources().getString(R.string.tide_menu_all_water_temp), getResources().getString(R.string.tide_menu_all_water_temp), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.AVG_DAILY_WATER_TEMP, WaterTempAvgActivity.class.getName(), "", getResources().getString(R.string.tide_menu_avg_daily_water_temp), getResources().getString(R.string.tide_menu_avg_daily_water_temp), -1, true, false));

        list_items.add(tide_menu);



        // 해양기상
        tide_menu = new TideMenuItem(TideMenuItem.CATEGORY_OCEAN, "", "", getResources().getString(R.string.tide_menu_category_naion_weather), getResources().getString(R.string.tide_menu_category_naion_weather), -1, false, true);

        // 해양기상예보
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.OCEAN_FORECAST, OceanForecastActivity.class.getName(), "", getResources().getString(R.string.tide_menu_marine_fct), getResources().getString(R.string.tide_menu_marine_fct_title), -1, true, false));

        // 실시간기상 (부이)
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.OCEAN_REALTIME_WEATHER, SeaWeatherObsActivity.class.getName(), "", getResources().getString(R.string.tide_menu_marine_buoy), getResources().getString(R.string.tide_menu_marine_buoy_title), -1, true, false));

        // 해양기상 (음성)
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.OCEAN_WEATHER_INFO_AUDIO, "", "https://marine.kma.go.kr/mobile/m/voice.html", getResources().getString(R.string.tide_menu_marine_weather), getResources().getString(R.string.tide_menu_marine_weather_title), -1, true, false));

        // 지역별해양기상 (음성)
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.OCEAN_WEATHER_LOCAL_INFO_AUDIO, "", "https://marine.kma.go.kr/mobile/m/mPort.html", getResources().getString(R.string.tide_menu_marine_weather_loc), getResources().getString(R.string.tide_menu_marine_weather_loc_title), -1, true, false));

        // 해양기상 (분석도)
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.OCEAN_WEATHER_CHART, "", "https://marine.kma.go.kr/mobile/m/weatherMap.html", getResources().getString(R.string.tide_menu_marine_chart), getResources().getString(R.string.tide_menu_marine_chart_title), -1, true, false));

        // 실시간 해양관측
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.OCEAN_REALTIME_OBS, "", "https://marine.kma.go.kr/mobile/m/condition.html", getResources().getString(R.string.tide_menu_marine_realtime), getResources().getString(R.string.tide_menu_marine_realtime_title), -1, true, false));

        // The four web-page children above have an empty activity name and a web address in the
        // fragment slot, so clicking them opens the address through ACTION_VIEW.
        list_items.add(tide_menu);


        // 낚시도구
        tide_menu = new TideMenuItem(TideMenuItem.CATEGORY_TOOLS, "", "", getResources().getString(R.string.tide_menu_category_fishing_tools), getResources().getString(R.string.tide_menu_category_fishing_tools), -1, false, true);
        // 나침반, 플래시라이트
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.COMPASS, CompassActivity.class.getName(), "", getResources().getString(R.string.tide_menu_compass), getResources().getString(R.string.tide_menu_compass_title), -1, true, false));
        tide_menu.addSubMenu(new TideMenuItem(TideMenuItem.FLASHLIGHT, FlashlightActivity.class.getName(), "", getResources().getString(R.string.tide_menu_flashlight), getResources().getString(R.string.tide_menu_flashlight), -1, true, false));


        list_items.add(tide_menu);


        // '앱 도움말'
        tide_menu = new TideMenuItem(TideMenuItem.APP_HELP, HelpActivity.class.getName(), "", getResources().getString(R.string.tide_menu_app_help), getResources().getString(R.string.tide_menu_app_help), -1, false, true);
        // Help and error report are top-level leaves with an activity and no submenus, so the
        // group click handler starts them directly.
        list_items.add(tide_menu);

        // 에러리포트
        tide_menu = new TideMenuItem(TideMenuItem.ERROR_REPORT, ErrorReportActivity.class.getName(), "", getResources().getString(R.string.tide_menu_error_report), getResources().getString(R.string.tide_menu_error_report), -1, false, true);
        list_items.add(tide_menu);

        // '앱 피드백'
        tide_menu = new TideMenuItem(TideMenuItem.APP_FEEDBACK, "", "AppFeedBack", getResources().getString(R.string.tide_menu_app_feedback), getResources().getString(R.string.tide_menu_app_feedback_title), -1, false, true);
        // Feedback has no activity and uses the AppFeedBack marker, which the click handlers route
        // to openMarketPage.
        list_items.add(tide_menu);

        // Also restores expandedGroups from preferences, which the expansion loop below reads.
        menuAdapter.setMenuItems(list_items);

        // listView was created in onCreateView, so that method must already have run.
        listView.setAdapter(menuAdapter);

        AppUtility.debug("TideMenuFragment", "mListState : " + listState);

        // Saved groups are expanded first and the saved list state is applied after, so the
        // restored state is the last thing applied.
        for (int i = 0; i < menuAdapter.expandedGroups.size(); i++) {
            listView.expandGroup(menuAdapter.expandedGroups.get(i));
        }

        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }

        // Shared handler for the five footer buttons. Most cases close the drawer after acting.
        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = (BaseActivity) getActivity();
                switch (view.getId()) {
                    case R.id.tide_menu_button_toggle:
                        // Expand-all rebuilds expandedGroups as every group from 0 to
                        // groupCount-1, app rows included; collapse-all clears it. Example: with
                        // 11 menus and no apps, "0,1,...,10" is persisted and then an empty
                        // string.
                        if (!menuAdapter.isAllExpand) {
                            menuAdapter.expandedGroups.clear();
                            for (int i = 0; i < menuAdapter.getGroupCount(); i++) {
                                listView.expandGroup(i);
                                menuAdapter.expandedGroups.add(i);
                            }
                        } else {
                            menuAdapter.expandedGroups.clear();
                            for (int i = 0; i < menuAdapter.getGroupCount(); i++) {
                                listView.collapseGroup(i);
                            }
                        }

                        PrefUtility.put("pref_expaned_group_indexes", AppUtility.join(menuAdapter.expandedGroups, ","));
                        menuAdapter.isAllExpand = !menuAdapter.isAllExpand;
                        updateToggleButton(getView());
                        // Returns early so toggling expansion leaves the drawer open.
                        return;
                    case R.id.tide_menu_button_invite:
                        new ShareUtility(getActivity()).sendDynamicLink();
                        break;
                    case R.id.tide_menu_button_login:
                        startActivity(new Intent(activity, AccountLoginActivity.class));
                        break;
                    case R.id.tide_menu_button_setting:
                        startActivity(new Intent(activity, PreferenceActivity.class));
                        break;
                    case R.id.tide_menu_button_home:
                        // 메뉴를 닫기만 합니다.
                        break;
                    // Any other id returns without closing the drawer.
                    default:
                        return;
                }

                // Invite, login and settings close the drawer after starting their action, and home
                // only closes it.
                activity.toggleLeftNavigationView();
            }
        };

        // getView is non-null here because onCreateView returned the root view.
        View root = getView();
        Button button = (Button) root.findViewById(R.id.tide_menu_button_invite);
        button.setOnClickListener(buttonClickListener);

        button = (Button) root.findViewById(R.id.tide_menu_button_setting);
        button.setOnClickListener(buttonClickListener);

        button = (Button) root.findViewById(R.id.tide_menu_button_login);
        button.setOnClickListener(buttonClickListener);

        button = (Button) root.findViewById(R.id.tide_menu_button_toggle);
        button.setOnClickListener(buttonClickListener);

        button = (Button) root.findViewById(R.id.tide_menu_button_home);
        button.setOnClickListener(buttonClickListener);

        // 조회 요청 => local broadcast
        TideIntentService.startActionWeatherWarning(getContext());
        // The weather and typhoon replies may come back in either order; the receiver changes the
        // drawer icon only after both have arrived.
        TideIntentService.startActionTyphoonWarning(getContext());
        TideIntentService.startActionApps(getContext());

        // 로그인 여부를 체크한다.
        TideSession.getSession().checkLoginStatus();

        // Sets the initial label; isAllExpand starts false, so the expand text shows.
        updateToggleButton(root);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A saved bundle takes priority over the arguments. The state is applied later in
        // onActivityCreated.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable(LIST_STATE);
        } else {
            Bundle arg = getArguments();
            if (arg != null)
                listState = arg.getParcelable(LIST_STATE);
        }

        AppUtility.debug("TideMenuFragment", "onCreateView mListState : " + listState);

        // The same receiver is registered once per action, each with its own filter.
        LocalBroadcastManager remote = LocalBroadcastManager.getInstance(getActivity());

        remote.registerReceiver(eventReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.login.result"));
        remote.registerReceiver(eventReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.logout.result"));
        remote.registerReceiver(eventReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.profile.result"));
        remote.registerReceiver(eventReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.profile.result"));    // 2회 등록
        remote.registerReceiver(eventReceiver, new IntentFilter("kr.co.selderia.moontideskkj.service.action.WEATHER_WARNING"));
        remote.registerReceiver(eventReceiver, new IntentFilter("kr.co.selderia.moontideskkj.service.action.TYPHOON_WARNING"));
        remote.registerReceiver(eventReceiver, new IntentFilter("kr.co.selderia.moontideskkj.menu.left_menu_group_changed"));
        remote.registerReceiver(eventReceiver, new IntentFilter("kr.co.selderia.moontideskkj.service.action.APPS_RECEIVED"));


        // root Layout
        View root = inflater.inflate(R.layout.tide_menu_list, null);

        // The list uses the platform list id inside the inflated layout.
        listView = (ExpandableListView) root.findViewById(android.R.id.list);

        // Group click handler. It dispatches the click to a menu item or an app row, then records
        // and broadcasts the group's expand or collapse.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                BaseActivity activity = (BaseActivity) getActivity();

                TideMenuItem item = null;
                int menuCount = menuAdapter.getMenuItemCount();
                // Positions below the menu count are menu items; others are app rows at position
                // minus the count minus 1. Example: with 11 menus, position 12 is app 0. The
                // header at position 11 gives index -1, and that exception is caught and logged
                // below.
                if (groupPosition < menuCount) {
                    item = menuAdapter.menuItems.get(groupPosition);
                } else {
                    // 일반 메뉴가 아닌 APP 항목은 패키지명과 마켓 URL만 사용한다.
                    try {
                        final App app = menuAdapter.getAppItems().get(groupPosition - menuCount - 1);
                        // Installation is an exact match on launcher packages. When the package
                        // has no launch intent, nothing is started and the market page is not
                        // opened either.
                        if (isAppInstalled(app.getPackageName())) {
                            try {
                                // No launch intent means nothing is started. The market address is
                                // opened only if launching throws.
                                Intent appIntent = getContext().getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                                if (appIntent != null) {
                                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(appIntent);
                                }
                            } catch (Exception e) {
                                AppUtility.debug("TideMenuFragment", e.getMessage());
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getMarketUrl()));
                                startActivity(intent);
                            }
                        } else {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getMarketUrl()));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.e("FATAL", e.getMessage(), e);
                    }

                    // 앱 항목을 처리한 뒤 메뉴를 닫는다.
                    if (activity != null)
                        activity.toggleLeftNavigationView();
                }

                // Dispatch order: with an empty activity name, or when already in that activity,
                // the item opens feedback, opens a web address, or swaps a fragment. Otherwise the
                // named activity is started with title, fragment name and list state, and the
                // drawer closes.
                if (item != null) {

                    // 화면 이동, 이미 현재 화면이 보여진 경우는 움직이지 않습니다.
                    if (item.activityClassName.equals("") || (activity != null && activity.getClass().getName().equals(item.activityClassName))) {
                        if ("AppFeedBack".equals(item.fragmentClassName)) {
                            openMarketPage();

                            if (activity != null)
                                activity.toggleLeftNavigationView();

                        } else {
                            if (item.fragmentClassName != null && (item.fragmentClassName.toLowerCase().startsWith("http://") || item.fragmentClassName.toLowerCase().startsWith("https://"))) {

                                Uri uri = Uri.parse(item.fragmentClassName);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);

                            } else {
                                // A fragment is swapped only when the host implements
                                // WebWeatherInterface. The class is created by name through its
                                // no-argument constructor; any failure is logged and the drawer
                                // stays open.
                                if (activity instanceof WebWeatherInterface) {
                                    WebWeatherInterface act = (WebWeatherInterface) activity;

                                    try {
                                        WebWeatherFragment fragment = (WebWeatherFragment) Class.forName(item.fragmentClassName).getConstructor().newInstance();
                                        act.changeContent(fragment);
                                        act.setContentTitle(item.name);
                                        activity.toggleLeftNavigationView();
                                    } catch (Exception e) {
                                        AppUtility.error("TideMenuFragment", e.getMessage(), e);
                                    }
                                }
                            }
                        }
                    } else if (activity != null && !item.activityClassName.equals("")) {
                        try {
                            Intent intent = new Intent(activity, Class.forName(item.activityClassName));
                            intent.putExtra("TITLE", item.title);
                            intent.putExtra("FRAGMENT", item.fragmentClassName);

                            // Passes the current expansion and scroll to the new activity so its
                            // drawer can restore them.
                            if (listView != null)
                                intent.putExtra(LIST_STATE, listView.onSaveInstanceState());

                            AppUtility.debug("TideMenuFragment", "Intent : " + intent);

                            startActivity(intent);

                            activity.toggleLeftNavigationView();
                        } catch (ClassNotFoundException e) {
                            Log.e("FATAL", e.getMessage(), e);
                        }
                    }
                }

                // 액션 메뉴를 클릭하였더라도 열기/닫기 처리를 같이 한다.
                if (parent.isGroupExpanded(groupPosition)) {
                    if (menuAdapter.expandedGroups.contains(groupPosition)) {
                        try {
                            menuAdapter.expandedGroups.remove(Integer.valueOf(groupPosition));
                        } catch (Exception e) {
                            AppUtility.warn("TideMenuFragment", e.getMessage(), e);
                        }
                    }

                    PrefUtility.put("pref_expaned_group_indexes", AppUtility.join(menuAdapter.expandedGroups, ","));

                    Intent intent = new Intent("kr.co.selderia.moontideskkj.menu.left_menu_group_changed");
                    intent.putExtra("kr.co.selderia.moontideskkj.menu.param.status", groupPosition);
                    intent.putExtra("kr.co.selderia.moontideskkj.menu.param.index", 0);
                    intent.putExtra("kr.co.selderia.moontideskkj.menu.param.activity", getActivity().getClass().getName());

                    // This fragment's own receiver also gets the broadcast and ignores it because
                    // the sending activity name matches its own.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                } else {
                    if (!menuAdapter.expandedGroups.contains(groupPosition))
                        menuAdapter.expandedGroups.add(groupPosition);

                    PrefUtility.put("pref_expaned_group_indexes", AppUtility.join(menuAdapter.expandedGroups, ","));

                    Intent intent = new Intent("kr.co.selderia.moontideskkj.menu.left_menu_group_changed");
                    intent.putExtra("kr.co.selderia.moontideskkj.menu.param.status", groupPosition);
                    intent.putExtra("kr.co.selderia.moontideskkj.menu.param.index", 1);
                    intent.putExtra("kr.co.selderia.moontideskkj.menu.param.activity", getActivity().getClass().getName());

                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }

                AppUtility.debug("TideMenuFragment", "onGroupClicked : " + groupPosition);

                // Returning false lets the ExpandableListView expand or collapse the group as
                // usual.
                return false;
            }
        });

        // Child click handler. It uses the same dispatch rules as the group click but never
        // changes expansion.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                BaseActivity activity = (BaseActivity) getActivity();

                // 카테고리 메뉴
                TideMenuItem category_item = null;
                if (groupPosition < menuAdapter.getMenuItemCount())
                    category_item = menuAdapter.menuItems.get(groupPosition);

                // 자식 메뉴
                if (category_item != null) {
                    TideMenuItem item = null;

                    // 즐겨찾기인 경우만 전체 아이템중 선택한 아이템을 가져온다.
                    if (groupPosition == 0) {
                        item = menuAdapter.getFavoriteItem(childPosition);

                    } else {
                        // Other groups index into the category's submenus, which exist whenever
                        // the category reported children.
                        item = category_item.subMenus.get(childPosition);
                    }

                    if (item != null) {
                        // 화면 이동, 이미 현재 화면이 보여진 경우는 움직이지 않습니다.
                        if (item.activityClassName.equals("") || (activity != null && activity.getClass().getName().equals(item.activityClassName))) {
                            if ("AppFeedBack".equals(item.fragmentClassName)) {
                                openMarketPage();

                                if (activity != null)
                                    activity.toggleLeftNavigationView();

                            } else {
                                if (item.fragmentClassName != null && (item.fragmentClassName.toLowerCase().startsWith("http://") || item.fragmentClassName.toLowerCase().startsWith("https://"))) {

                                    Uri uri = Uri.parse(item.fragmentClassName);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);

                                } else {
                                    if (activity instanceof WebWeatherInterface) {
                                        WebWeatherInterface act = (WebWeatherInterface) activity;

                                        try {
                                            WebWeatherFragment fragment = (WebWeatherFragment) Class.forName(item.fragmentClassName).getConstructor().newInstance();
                                            act.changeContent(fragment);
                                            act.setContentTitle(item.name);
                                            activity.toggleLeftNavigationView();
                                        } catch (Exception e) {
                                            AppUtility.error("TideMenuFragment", e.getMessage(), e);
                                        }
                                    }
                                }
                            }
                        } else if (activity != null && !item.activityClassName.equals("")) {
                            try {
                                Intent intent = new Intent(activity, Class.forName(item.activityClassName));
                                intent.putExtra("TITLE", item.title);
                                intent.putExtra("FRAGMENT", item.fragmentClassName);

                                if (listView != null)
                                    intent.putExtra(LIST_STATE, listView.onSaveInstanceState());

                                AppUtility.debug("TideMenuFragment", "Intent : " + intent);

                                startActivity(intent);

                                activity.toggleLeftNavigationView();

                            } catch (ClassNotFoundException e) {
                                Log.e("FATAL", e.getMessage(), e);
                            }
                        }
                    }
                }

                // Returning false leaves default child-click handling to the list view.
                return false;
            }
        });

        // 로그인 여부 처리
        updateLoginViews(root);

        // 감지자를 등록한다.
        PrefUtility.getPreference().registerOnSharedPreferenceChangeListener(preferenceListener);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Remove all the previous receiver.
        LocalBroadcastManager remote = LocalBroadcastManager.getInstance(getActivity());
        try {
            remote.unregisterReceiver(eventReceiver);
        } catch (IllegalArgumentException e) {
        }

        // 감지자를 해제한다.
        PrefUtility.getPreference().unregisterOnSharedPreferenceChangeListener(preferenceListener);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Captures expansion and scroll on pause, so a later onActivityCreated on this instance
        // restores them even without a saved bundle.
        if (listView != null)
            listState = listView.onSaveInstanceState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The same state is also written to the bundle under LIST_STATE, which onCreateView reads
        // back after recreation.
        super.onSaveInstanceState(outState);

        if (listView != null) {
            listState = listView.onSaveInstanceState();
            outState.putParcelable(LIST_STATE, listState);
        }
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // No extra work here; setup happens in onCreateView and onActivityCreated.
        super.onViewCreated(v, savedInstanceState);

    }

}
