/*
 * Lists red tide reports fetched page by page from a JSON API, showing a list fragment and a
 * detail fragment in the same container. Reports collect in `items`, each tagged with the page it
 * came from. currentPage is the next page to request and advances only after a non-null array
 * arrives. The fragments reach the data through listener callbacks: the list reads getDataList and
 * asks for the next page or a full refresh, and choosing a row stores selectedIndex and pushes the
 * content fragment, which reads getData. On save, each report is stored as JSON text plus its page
 * number, and restoreState rebuilds the list from them.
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
import kr.co.selderia.moontideskkj.fragments.RedTideContentFragment;
import kr.co.selderia.moontideskkj.fragments.RedTideListFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedTideActivity extends BaseActivity implements RedTideListFragment.RedTideListFragmentListener, RedTideContentFragment.RedTideContentFragmentListener {
    private MenuItem refreshMenuItem;
    private AQuery ajaxClient;
    private List<RedTideItem> items;
    private RedTideListFragment listFragment;
    /**
     * Next page number to request; starts at 1 and is reset to 1 by a full refresh.
     */
    private int currentPage = 1;
    /**
     * Index into items of the report shown in detail; -1 means none is selected.
     */
    private int selectedIndex = -1;

    /**
     * Holds the page number, the date and the title taken from a report's JSON, together with the
     * whole JSON object. restoreState reads the date and title again from that object, so the
     * content must keep its "rdate" and "title" fields.
     */
    public static class RedTideItem {
        int page;
        String date;
        String title;
        JSONObject content;

        public RedTideItem() {

        }

        public RedTideItem(int page, String date, String title, JSONObject content) {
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
        setContentView(R.layout.activity_red_tide);

        // The client and the list are created before restoreState, which appends into items.
        ajaxClient = new AQuery(this);
        items = new ArrayList<>();
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        setupViews2();
        getSupportActionBar().setTitle(R.string.activity_redtide);
        setupAdView();

        // The list fragment is added only on first creation; after recreation the fragment manager
        // restores the existing fragments and back stack itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new RedTideListFragment(), "RedTideList")
                    .commit();
        }

        addMenuFragment(savedInstanceState);
        loadAd();

        // Fetches only when nothing was restored, so a rotation does not reload the reports.
        if (items.isEmpty()) {
            loadRedTides();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> contents = new ArrayList<>();
        // Parallel arrays: pages[i] is the page of the report saved as contents.get(i).
        int[] pages = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            contents.add(items.get(i).getContent().toString());
            pages[i] = items.get(i).getPage();
        }
        outState.putStringArrayList("redTideContents", contents);
        outState.putIntArray("redTidePages", pages);
        outState.putInt("redTideSelectedIndex", selectedIndex);
        outState.putInt("redTideCurrentPage", currentPage);
    }

    private void restoreState(Bundle state) {
        // If any saved report fails to parse, the whole list is cleared rather than keeping a
        // partial one.
        ArrayList<String> contents = state.getStringArrayList("redTideContents");
        int[] pages = state.getIntArray("redTidePages");
        if (contents != null && pages != null) {
            try {
                for (int i = 0; i < contents.size(); i++) {
                    JSONObject jsonObject = new JSONObject(contents.get(i));
                    items.add(new RedTideItem(pages[i], jsonObject.getString("rdate"), jsonObject.getString("title"), jsonObject));
                }
            } catch (JSONException e) {
                AppUtility.warn("RedTideActivity", e.getMessage());
                items.clear();
            }
        }
        // With no reports the paging restarts at page 1, so the next load fetches from the
        // beginning.
        currentPage = items.isEmpty() ? 1 : state.getInt("redTideCurrentPage", 1);
        int index = state.getInt("redTideSelectedIndex", -1);
        // A saved index beyond the restored list becomes -1; for example, index 5 with 3 restored
        // reports gives -1.
        selectedIndex = index < items.size() ? index : -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_weather, menu);
        // Kept so the refresh item can be hidden while a report is shown; it is null until the
        // menu is created, hence the null checks below.
        refreshMenuItem = menu.findItem(R.id.menu_refresh);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The refresh item is hidden while the detail fragment is attached and shown again when it
     * detaches.
     */
    @Override
    public void onFragmentAttached(RedTideContentFragment fragment) {
        if (refreshMenuItem != null) {
            refreshMenuItem.setVisible(false);
        }
    }

    @Override
    public void onFragmentAttached(RedTideListFragment fragment) {
        // The reference is used to tell the list about new data; it is cleared on detach so no
        // call reaches a detached fragment.
        listFragment = fragment;
    }

    @Override
    public void onFragmentDetached(RedTideContentFragment fragment) {
        if (refreshMenuItem != null) {
            refreshMenuItem.setVisible(true);
        }
    }

    @Override
    public void onFragmentDetached(RedTideListFragment fragment) {
        listFragment = null;
    }

    @Override
    public RedTideItem getData() {
        // Returns null when no report is selected.
        return (items != null && selectedIndex >= 0) ? items.get(selectedIndex) : null;
    }

    @Override
    public List<RedTideItem> getDataList() {
        return items;
    }

    @Override
    public void onItemSelected(int position) {
        // The index is set before the content fragment is created, so getData returns this report
        // when it attaches. The back stack entry lets Back return to the list with the reverse
        // animations.
        selectedIndex = position;

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.container, new RedTideContentFragment(), "RedTideContent")
                .addToBackStack("RedTideContent")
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
                // Home toggles the navigation drawer on the left instead of going back.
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
        // With no back stack entries the list is showing, so the base class's handleBackPressed
        // runs; otherwise the content fragment is popped.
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
        loadRedTides();
    }

    @Override
    public void requestRefreshAll() {
        // Clears the reports and restarts from page 1; the list fragment is told only once the
        // response arrives.
        items.clear();
        currentPage = 1;
        loadRedTides();
    }

    private void loadRedTides() {
        // Shows a progress spinner, then requests page currentPage with the API token added. The
        // spinner is hidden in the success callback, in failure, or when building the request
        // throws.
        AppUtility.showProgressSpin(this, R.string.loading);

        AjaxCallback<JSONArray> callback = new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray jsonArray, AjaxStatus status) {
                AppUtility.hideProgressSpin(RedTideActivity.this);
                AppUtility.debug("RedTideActivity", "RedTideList page url " + url + ", array : " + jsonArray);
                // A null array leaves currentPage unchanged, so the next request asks for the same
                // page again. The list is still told, so a pull-to-refresh spinner stops.
                if (jsonArray == null) {
                    refreshListFragment();
                    return;
                }

                // Each element that fails to parse is skipped and the rest are kept. Every report
                // is tagged with currentPage before it is advanced; for example, a page 1 response
                // of 10 reports adds 10 items tagged 1 and sets currentPage to 2.
                for(int i=0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        RedTideItem item = new RedTideItem(currentPage, jsonObject.getString("rdate"), jsonObject.getString("title"), jsonObject);
                        items.add(item);
                    } catch (JSONException e) {
                        AppUtility.warn("RedTideActivity", e.getMessage());
                    }
                }

                currentPage++;

                refreshListFragment();
            }

            @Override
            public void failure(int status, String message) {
                // currentPage is not advanced, so the next request repeats the same page.
                AppUtility.hideProgressSpin(RedTideActivity.this);
                AppUtility.warn("RedTideActivity", "getRedTides() error : " + message);
            }
        };

        String url = "";
        try {
            AppUtility.addApiToken(callback);
            url = TideForecastDataProvider.tideForecastServiceDomain + "/api/redtides?page=" + currentPage;
            ajaxClient.ajax(url, JSONArray.class, callback);
        } catch (Exception e) {
            AppUtility.hideProgressSpin(RedTideActivity.this);
            AppUtility.error("RedTideActivity", e.getMessage(), e);
        }
    }

    private void refreshListFragment() {
        // Skipped when no list fragment is attached; items is still updated, and the list fragment
        // reads it through getDataList.
        if (listFragment != null) {
            listFragment.refreshContents();
        }
    }

    @Override
    protected void onPrepareLayout() {

    }

    @Override
    protected void onPostLayout() {

    }
}
