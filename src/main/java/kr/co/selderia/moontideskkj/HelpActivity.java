/*
 * Loads help topics page by page from the tide forecast service's /api/helps endpoint and shows
 * them in a list fragment, replacing it with a detail fragment when a topic is chosen. Both
 * fragments read the shared items list and the selected item back through this activity's listener
 * methods, and paging or refresh goes through requestNextPage and requestRefreshAll. items,
 * currentPage and selectedIndex are the shared state; they survive recreation in the instance
 * state bundle as JSON strings with a parallel array of page numbers. Back goes to the help page's
 * goBack first, then pops the help page, and only then closes the screen.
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
import kr.co.selderia.moontideskkj.fragments.HelpContentFragment;
import kr.co.selderia.moontideskkj.fragments.HelpListFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of help topics. The list fragment and the detail fragment both read their data
 * from this activity through getDataList and getData.
 */
public class HelpActivity extends BaseActivity implements HelpListFragment.HelpListFragmentListener, HelpContentFragment.HelpContentFragmentListener {
    /**
     * Null until onCreateOptionsMenu runs, which is why the fragment attach and detach callbacks
     * check it before changing its visibility.
     */
    private MenuItem refreshMenuItem;
    private AQuery ajaxClient;
    /**
     * Every topic loaded so far in arrival order across pages; a position passed to onItemSelected
     * and selectedIndex both index this list.
     */
    private List<HelpItem> items;
    private HelpListFragment listFragment;
    private HelpContentFragment contentFragment;
    /**
     * The screen's own title, put back when a help page that changed it detaches.
     */
    private String title;
    /**
     * The next page to request, not the last one loaded: it starts at 1 and only advances after a
     * reply that carries an array.
     */
    private int currentPage = 1;
    /**
     * -1 means no topic is chosen, in which case getData returns null.
     */
    private int selectedIndex = -1;

    /**
     * One help topic. page records which response page it came from, and content keeps the full JSON
     * object, whose "content_url" the detail view loads.
     */
    public static class HelpItem {
        int page;
        String title;
        JSONObject content;

        public HelpItem() {

        }

        public HelpItem(int page, String title, JSONObject content) {
            this.page = page;
            this.title = title;
            this.content = content;
        }

        public JSONObject getContent() {
            return content;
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
        setContentView(R.layout.activity_help);

        // items must exist before restoreState, which appends the restored topics to it.
        ajaxClient = new AQuery(this);
        items = new ArrayList<>();
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        setupViews2();
        // The menu passes its title as "TITLE". Without it the menu's own title resource is used.
        title = getIntent().getStringExtra("TITLE");
        if (title == null || title.equals("")) {
            title = getResources().getString(R.string.tide_menu_app_help);
        }
        getSupportActionBar().setTitle(title);
        setupAdView();

        // On recreation the fragment manager brings back its own fragments, so a list fragment is
        // added only on a fresh start; adding one again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new HelpListFragment(), "HelpList")
                    .commit();
        }

        addMenuFragment(savedInstanceState);
        loadAd();

        // Restored topics are shown without a request; a fresh start or an empty or failed restore
        // loads currentPage, which is then 1.
        if (items.isEmpty()) {
            loadHelps();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each item is saved as its full JSON text, with its page at the same index of a parallel
        // array; three items from pages 1, 1 and 2 give pages [1, 1, 2]. The title is not stored
        // on its own because restoreState reads it back from "title".
        ArrayList<String> contents = new ArrayList<>();
        int[] pages = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            contents.add(items.get(i).getContent().toString());
            pages[i] = items.get(i).getPage();
        }
        outState.putStringArrayList("helpContents", contents);
        outState.putIntArray("helpPages", pages);
        outState.putInt("helpSelectedIndex", selectedIndex);
        outState.putInt("helpCurrentPage", currentPage);
    }

    private void restoreState(Bundle state) {
        ArrayList<String> contents = state.getStringArrayList("helpContents");
        int[] pages = state.getIntArray("helpPages");
        if (contents != null && pages != null) {
            try {
                for (int i = 0; i < contents.size(); i++) {
                    JSONObject jsonObject = new JSONObject(contents.get(i));
                    items.add(new HelpItem(pages[i], jsonObject.getString("title"), jsonObject));
                }
            } catch (JSONException e) {
                AppUtility.warn("HelpActivity", e.getMessage());
                items.clear();
            }
        }
        currentPage = items.isEmpty() ? 1 : state.getInt("helpCurrentPage", 1);
        int index = state.getInt("helpSelectedIndex", -1);
        // A saved index past the end of the restored list is reset; for example, a saved index of
        // 5 with 3 restored items becomes -1, so the detail view gets null instead of an
        // out-of-range item.
        selectedIndex = index < items.size() ? index : -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_weather, menu);
        refreshMenuItem = menu.findItem(R.id.menu_refresh);
        return true;
    }

    /**
     * Refresh is hidden while a help page is shown, and restored with the title when it detaches.
     */
    @Override
    public void onFragmentAttached(HelpContentFragment fragment) {
        contentFragment = fragment;
        if (refreshMenuItem != null) {
            refreshMenuItem.setVisible(false);
        }
    }

    @Override
    public void onFragmentAttached(HelpListFragment fragment) {
        listFragment = fragment;
    }

    @Override
    public void onFragmentDetached(HelpContentFragment fragment) {
        contentFragment = null;
        if (refreshMenuItem != null) {
            refreshMenuItem.setVisible(true);
        }
        // The help page may have changed the title through setActionBarTitle, so the screen's own
        // title is put back here.
        setActionBarTitle(title);
    }

    @Override
    public void onFragmentDetached(HelpListFragment fragment) {
        listFragment = null;
    }

    @Override
    public HelpItem getData() {
        // Bounds are checked here, so callers get null rather than an exception when nothing valid
        // is selected.
        return (items != null && selectedIndex >= 0 && selectedIndex < items.size()) ? items.get(selectedIndex) : null;
    }

    @Override
    public List<HelpItem> getDataList() {
        return items;
    }

    @Override
    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The help page fragment goes on the back stack so Back returns to the list.
     */
    @Override
    public void onItemSelected(int position) {
        // Set before the transaction so the new detail fragment finds the right item through
        // getData.
        selectedIndex = position;

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.container, new HelpContentFragment(), "HelpContent")
                .addToBackStack("HelpContent")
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
            // Home toggles the left navigation drawer instead of going back, unlike the close
            // item.
            case android.R.id.home:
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
        // The help page's web history goes first. goBack is true when the web view stepped back.
        if (contentFragment != null && contentFragment.goBack()) {
            return;
        }

        // With an empty back stack Back closes the activity. Otherwise it pops the help page.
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
        // Asks for whatever currentPage holds after the previous successful reply; after pages 1
        // and 2 have arrived, this requests page 3.
        loadHelps();
    }

    /**
     * Items are cleared and the page reset before loading, so the reply rebuilds the list from
     * page 1.
     */
    @Override
    public void requestRefreshAll() {
        items.clear();
        currentPage = 1;
        loadHelps();
    }

    /**
     * Fetches currentPage and appends the results to items. The progress spinner is hidden on
     * every path.
     */
    private void loadHelps() {
        AppUtility.showProgressSpin(this, R.string.loading);

        AjaxCallback<JSONArray> callback = new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray jsonArray, AjaxStatus status) {
                AppUtility.hideProgressSpin(HelpActivity.this);
                AppUtility.debug("HelpActivity", "HelpList page url " + url + ", array : " + jsonArray);
                // A reply without an array leaves items and currentPage unchanged but still
                // redraws the list, so after a refresh the cleared list shows as empty.
                if (jsonArray == null) {
                    refreshListFragment();
                    return;
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    // One element missing its title drops only that item.
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Items are tagged with the page number before it is incremented below, so
                        // all of one reply share a page.
                        HelpItem item = new HelpItem(currentPage, jsonObject.getString("title"), jsonObject);
                        items.add(item);
                    } catch (JSONException e) {
                        AppUtility.warn("HelpActivity", e.getMessage());
                    }
                }

                // Advances even when the array was empty or every element was dropped, so the next
                // request moves past this page.
                currentPage++;

                refreshListFragment();
            }

            @Override
            public void failure(int status, String message) {
                AppUtility.hideProgressSpin(HelpActivity.this);
                AppUtility.warn("HelpActivity", "getHelps() error : " + message);
            }
        };

        String url = "";
        try {
            AppUtility.addApiToken(callback);
            url = TideForecastDataProvider.tideForecastServiceDomain + "/api/helps?page=" + currentPage;
            ajaxClient.ajax(url, JSONArray.class, callback);
        } catch (Exception e) {
            AppUtility.hideProgressSpin(HelpActivity.this);
            AppUtility.error("HelpActivity", e.getMessage(), e);
        }
    }

    private void refreshListFragment() {
        // listFragment is null while the help page has replaced the list, so replies arriving then
        // only update items.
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
