/*
 * Shows jellyfish reports fetched page by page from the tide forecast service as JSON arrays, in a
 * list fragment and a detail fragment that share this activity's items list. loadJellyfishes
 * requests currentPage, appends each parsed element as a JellyfishItem, advances the page and asks
 * the attached list fragment to redraw. More pages come through requestNextPage, and
 * requestRefreshAll starts again from page 1. Selecting a row stores its index, which getData
 * reads back for the detail fragment. Items, the next page and the selection are saved as JSON
 * strings and numbers across recreation and reparsed in restoreState.
 */
package kr.co.selderia.moontideskkj;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.data.TideForecastDataProvider;
import kr.co.selderia.moontideskkj.fragments.JellyfishContentFragment;
import kr.co.selderia.moontideskkj.fragments.JellyfishListFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of jellyfish reports. The list fragment and the detail fragment both read their data
 * from this activity through getDataList and getData.
 */
public class JellyfishActivity extends BaseActivity implements JellyfishListFragment.JellyfishListFragmentListener, JellyfishContentFragment.JellyfishContentFragmentListener {
    /**
     * Null until onCreateOptionsMenu runs, so the attach and detach callbacks check it: a detail
     * fragment restored during onCreate can attach before the menu exists.
     */
    private MenuItem refreshMenuItem;
    private AQuery ajaxClient;
    private List<JellyfishItem> items;
    /**
     * Set only while the list fragment is attached; while it is null, replies still fill items but
     * nothing is redrawn.
     */
    private JellyfishListFragment listFragment;
    /**
     * 1-based page to request next. It advances only after a non-null response.
     */
    private int currentPage = 1;
    /**
     * -1 means nothing is selected, and getData then returns null.
     */
    private int selectedIndex = -1;

    /**
     * One report. page records which response page it came from, and content keeps the full JSON
     * object for the detail view.
     */
    public static class JellyfishItem {
        /**
         * Page number the item was loaded with; saved alongside the JSON so it survives
         * recreation.
         */
        int page;
        String date;
        String title;
        JSONObject content;

        public JellyfishItem() {

        }

        public JellyfishItem(int page, String date, String title, JSONObject content) {
            this.page = page;
            this.date = date;
            this.title = title;
            this.content = content;
        }

        public JSONObject getContent() {
            return content;
        }

        public String getDate() {
            return date;
        }

        public int getPage() {
            return page;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(JSONObject content) {
            this.content = content;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jellyfish);

        ajaxClient = new AQuery(this);
        items = new ArrayList<>();
        // Restoring before the loadJellyfishes check keeps a recreated screen from fetching the
        // list again.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        setupViews2();
        // The menu passes its title as "TITLE". Without it the menu's own title resource is used.
        String title = getIntent().getStringExtra("TITLE");
        if (title == null || title.equals("")) {
            getSupportActionBar().setTitle(R.string.tide_menu_jellyfish_title);
        } else {
            getSupportActionBar().setTitle(title);
        }
        setupAdView();

        // Only on first creation; on recreation the fragment manager brings back the fragment
        // already in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new JellyfishListFragment(), "JellyfishList")
                    .commit();
        }

        addMenuFragment(savedInstanceState);
        loadAd();

        // True on first launch, and also when the saved JSON failed to parse and restoreState
        // cleared the list.
        if (items.isEmpty()) {
            loadJellyfishes();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // contents and pages are parallel arrays of the same length; date and title are not saved
        // because restoreState reads them back out of each JSON object.
        ArrayList<String> contents = new ArrayList<>();
        int[] pages = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            contents.add(items.get(i).getContent().toString());
            pages[i] = items.get(i).getPage();
        }
        outState.putStringArrayList("jellyfishContents", contents);
        outState.putIntArray("jellyfishPages", pages);
        outState.putInt("jellyfishSelectedIndex", selectedIndex);
        outState.putInt("jellyfishCurrentPage", currentPage);
    }

    private void restoreState(Bundle state) {
        ArrayList<String> contents = state.getStringArrayList("jellyfishContents");
        int[] pages = state.getIntArray("jellyfishPages");
        // Any element missing rdate or title throws and clears every restored item, unlike
        // loadJellyfishes, which drops only the bad element.
        if (contents != null && pages != null) {
            try {
                for (int i = 0; i < contents.size(); i++) {
                    JSONObject jsonObject = new JSONObject(contents.get(i));
                    items.add(new JellyfishItem(pages[i], jsonObject.getString("rdate"), jsonObject.getString("title"), jsonObject));
                }
            } catch (JSONException e) {
                AppUtility.warn("JellyfishActivity", e.getMessage());
                items.clear();
            }
        }
        // With items restored, the saved next page is kept, so two loaded pages resume at page 3;
        // an empty list starts over at page 1.
        currentPage = items.isEmpty() ? 1 : state.getInt("jellyfishCurrentPage", 1);
        int index = state.getInt("jellyfishSelectedIndex", -1);
        // An index past the restored list becomes -1, so a saved index of 5 with only 3 items
        // leaves nothing selected.
        selectedIndex = index < items.size() ? index : -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_weather, menu);
        refreshMenuItem = menu.findItem(R.id.menu_refresh);
        return true;
    }

    /**
     * Refresh is hidden while a detail is shown and restored when the detail detaches.
     */
    @Override
    public void onFragmentAttached(JellyfishContentFragment fragment) {
        if (refreshMenuItem != null) {
            refreshMenuItem.setVisible(false);
        }
    }

    @Override
    public void onFragmentAttached(JellyfishListFragment fragment) {
        // Kept so refreshListFragment can tell the list to redraw after a reply.
        listFragment = fragment;
    }

    @Override
    public void onFragmentDetached(JellyfishContentFragment fragment) {
        if (refreshMenuItem != null) {
            refreshMenuItem.setVisible(true);
        }
    }

    @Override
    public void onFragmentDetached(JellyfishListFragment fragment) {
        listFragment = null;
    }

    @Override
    public JellyfishItem getData() {
        // Bounds are checked because the list can shrink under a stored index: after
        // requestRefreshAll clears items, index 4 yields null until enough items return.
        return (items != null && selectedIndex >= 0 && selectedIndex < items.size()) ? items.get(selectedIndex) : null;
    }

    @Override
    public List<JellyfishItem> getDataList() {
        // The live list is returned, not a copy, so the fragment sees later appends and clears.
        return items;
    }

    /**
     * The detail fragment goes on the back stack so Back returns to the list.
     */
    @Override
    public void onItemSelected(int position) {
        // Set before the commit so the new detail fragment's getData call finds this position.
        selectedIndex = position;

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.container, new JellyfishContentFragment(), "JellyfishContent")
                .addToBackStack("JellyfishContent")
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_refresh:
                requestRefreshAll();
                return true;
            case R.id.menu_close:
                onBackPressed();
                return true;
            case android.R.id.home:
                // Home opens or closes the navigation drawer instead of going up.
                if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack Back closes the activity. Otherwise it pops the detail.
        if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            super.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    public void requestNextPage() {
        loadJellyfishes();
    }

    /**
     * Items are cleared and the page reset before loading, so the reply rebuilds the list from
     * page 1.
     */
    @Override
    public void requestRefreshAll() {
        items.clear();
        currentPage = 1;
        loadJellyfishes();
    }

    /**
     * Fetches currentPage and appends the results to items. The progress spinner is hidden on
     * every path.
     */
    private void loadJellyfishes() {
        // Each path that follows hides this spinner again: the success callback, failure, and the
        // exception catch below.
        AppUtility.showProgressSpin(this, R.string.loading);

        AjaxCallback<JSONArray> callback = new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray jsonArray, AjaxStatus status) {
                AppUtility.hideProgressSpin(JellyfishActivity.this);
                AppUtility.debug("JellyfishActivity", "JellyfishList page url " + url + ", array : " + jsonArray);
                // A null array leaves currentPage unchanged, so the next request asks for the same
                // page again.
                if (jsonArray == null) {
                    refreshListFragment();
                    return;
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    // One element missing rdate or title drops only that item.
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // currentPage still holds the requested page here because the increment
                        // comes after the loop, so items from the first reply get page 1.
                        JellyfishItem item = new JellyfishItem(currentPage, jsonObject.getString("rdate"), jsonObject.getString("title"), jsonObject);
                        items.add(item);
                    } catch (JSONException e) {
                        AppUtility.warn("JellyfishActivity", e.getMessage());
                    }
                }

                // An empty array still advances the page, so the next request asks for the
                // following page.
                currentPage++;

                refreshListFragment();
            }

            @Override
            public void failure(int status, String message) {
                AppUtility.hideProgressSpin(JellyfishActivity.this);
                AppUtility.warn("JellyfishActivity", "getJellyfishes() error : " + message);
            }
        };

        String url = "";
        try {
            // Any exception from adding the token or starting the request is caught below, which
            // also hides the spinner so it does not stay on screen.
            AppUtility.addApiToken(callback);
            url = TideForecastDataProvider.tideForecastServiceDomain + "/api/jellyfish?page=" + currentPage;
            ajaxClient.ajax(url, JSONArray.class, callback);
        } catch (Exception e) {
            AppUtility.hideProgressSpin(JellyfishActivity.this);
            AppUtility.error("JellyfishActivity", e.getMessage(), e);
        }
    }

    /**
     * No redraw while the list is detached, for example while the detail fragment is shown; items
     * still hold the new data.
     */
    private void refreshListFragment() {
        if (listFragment != null) {
            listFragment.refreshContents();
        }
    }

    /**
     * BaseActivity layout hooks; this screen does no work in them.
     */
    @Override
    protected void onPrepareLayout() {

    }

    @Override
    protected void onPostLayout() {

    }
}
