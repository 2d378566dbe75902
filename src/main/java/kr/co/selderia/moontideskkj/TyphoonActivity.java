/*
 * Shows typhoon announcements in tabs through TyphoonAnnounceTabsAdapter, which gets its list back
 * from this activity through prepareTyphoonAnnounces. onRefresh asks TideIntentService to fetch
 * the data. The result comes back as a local broadcast, which updateReceiver handles by storing
 * the list and calling refreshTabs. The selected tab index lives in currentTab. It is restored
 * from saved state or the launching intent, and it is reapplied after each rebuild of the tabs.
 */
package kr.co.selderia.moontideskkj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import kr.co.selderia.moontideskkj.adapters.TyphoonAnnounceTabsAdapter;
import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.data.TyphoonAnnounce;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class TyphoonActivity extends BaseActivity implements TyphoonAnnounceTabsAdapter.OnInteractionWithContextListener {
    /**
     * This key is shared by the launching intent extra and the saved-state bundle to carry the
     * starting tab index.
     */
    public static final String ARG_CURRENT_TAB = "arg_current_tab";
    private static final String TAG = TyphoonActivity.class.getName();

    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected TyphoonAnnounceTabsAdapter adapter;
    /**
     * Holds the last list the service delivered. It is null until the first broadcast and is
     * handed to the adapter on request.
     */
    private List<TyphoonAnnounce> typhoonAnnounces;
    /**
     * Index of the selected tab. The tab listener updates it, onSaveInstanceState saves it, and
     * refreshTabs selects it again.
     */
    private int currentTab = 0;
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtility.debug(TAG, intent.getAction() + " action received");
            // A successful result stores the delivered list and rebuilds the tabs. A failed result
            // also stores whatever list it carries and rebuilds if that list is not null, then
            // shows a failure toast. In either case a null list replaces the stored one without a
            // rebuild.
            if (intent.getBooleanExtra("kr.co.selderia.moontideskkj.service.action.BROADCAST_ARG_RESULT", false)) {
                if (intent.getAction().equals("kr.co.selderia.moontideskkj.service.action.BROADCAST_TYPHOON_UPDATED")) {
                    typhoonAnnounces = intent.getParcelableArrayListExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_DATA");
                    if (typhoonAnnounces != null) refreshTabs();
                }
            } else if (intent.getAction().equals("kr.co.selderia.moontideskkj.service.action.BROADCAST_TYPHOON_UPDATED")) {
                typhoonAnnounces = intent.getParcelableArrayListExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_DATA");
                if (typhoonAnnounces != null) refreshTabs();
                Toast.makeText(TyphoonActivity.this, R.string.failed_receive_typhoon, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void refreshTabs() {
        // currentTab is copied before the rebuild because removing and re-adding tabs can fire
        // onTabSelected, which would overwrite it.
        final int tab = currentTab;
        tabLayout.removeAllTabs();
        // notifyDataSetChanged makes the pager re-read the adapter, setupWithViewPager recreates
        // the tabs from it, and the saved index is then selected without animation.
        adapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(tab, false);

        adapter.onDataUpdated();

        // A missing or empty list hides the tab bar and shows the no-typhoon view in its place.
        if (typhoonAnnounces == null || typhoonAnnounces.size() == 0) {
            tabLayout.setVisibility(View.GONE);
            findViewById(R.id.typ_not_exists).setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.typ_not_exists).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPrepareLayout() {

    }

    @Override
    protected void onPostLayout() {

    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The first tab is the default when the saved state or the intent lacks the key.
            currentTab = savedInstanceState.getInt(ARG_CURRENT_TAB, 0);
        } else {
            final Intent intent = getIntent();
            if (intent == null) {
                currentTab = 0;
            } else {
                currentTab = intent.getIntExtra(ARG_CURRENT_TAB, 0);
            }
        }

        // The content view must be set before the toolbar, ad, menu fragment and pager lookups
        // below.
        setContentView(R.layout.activity_typhoon);
        setupViews2();
        getSupportActionBar().setTitle(R.string.typhoon);

        setupAdView();

        addMenuFragment(savedInstanceState);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new TyphoonAnnounceTabsAdapter(this);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabbar);
        tabLayout.setupWithViewPager(viewPager);
        // Selecting a tab records its position and scrolls the pager to it with animation.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                AppUtility.debug(TAG, "onTabUnselected :" + tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                AppUtility.debug(TAG, "onTabReselected :" + tab);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppUtility.debug(TAG, "onTabSelected :" + tab);
                currentTab = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition(), true);
            }
        });

        // The receiver is registered before onRefresh is called below, so the service's reply
        // cannot arrive before anyone listens. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("kr.co.selderia.moontideskkj.service.action.BROADCAST_TYPHOON_UPDATED"));

        loadAd();

        onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_only, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.menu_refresh:
                onRefresh();
                return true;
            case R.id.menu_close:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * onRefresh runs at creation and from the refresh menu item. Its results come back only
     * through updateReceiver.
     */
    @Override
    public void onRefresh() {
        TideIntentService.startActionTyphoon(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_CURRENT_TAB, currentTab);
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

    /**
     * Adapter callback that returns the stored list as is, which is null before any broadcast
     * arrives.
     */
    @Override
    public List<TyphoonAnnounce> prepareTyphoonAnnounces() {
        return typhoonAnnounces;
    }
}
