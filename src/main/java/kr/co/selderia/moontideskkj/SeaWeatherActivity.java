/*
 * Shows forecast sea weather in a tabbed pager and fills it from a background service. onCreate
 * builds the pager and tabs, registers updateReceiver for the sea-weather broadcast and then calls
 * onRefresh to ask TideIntentService for data. When the broadcast arrives, the receiver stores the
 * parcelled SeaWeather in seaWeather and calls updateViews, which tells the adapter to reload. The
 * adapter reads that shared value back through prepareSeaWeather. The receiver stays registered
 * from onCreate until onDestroy, so refreshes from the menu land in the same path.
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.tabs.TabLayout;

import kr.co.selderia.moontideskkj.adapters.SeaWeatherTabsAdapter;
import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.data.SeaWeather;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class SeaWeatherActivity extends BaseActivity implements SeaWeatherTabsAdapter.OnInteractionWithContextListener {
    private final static String TAG = SeaWeatherActivity.class.getName();

    public final static String ARG_CURRENT_TAB = "arg_current_tab";

    /**
     * Tab index kept across recreation. onCreate sets it to 1 when neither the saved state nor the
     * launching intent carries ARG_CURRENT_TAB, and onSaveInstanceState writes it back.
     */
    private int currentTab = 0;

    private SeaWeather seaWeather;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected SeaWeatherTabsAdapter tabsAdapter;

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result extra counts as failure, so the toast branch below handles it.
            boolean success = intent.getBooleanExtra("kr.co.selderia.moontideskkj.service.action.BROADCAST_ARG_RESULT", false);
            AppUtility.debug(TAG, intent.getAction() + " action received, success: " + success);
            if (success) {
                if ("kr.co.selderia.moontideskkj.service.action.BROADCAST_SEA_WEATHER_UPDATED".equals(intent.getAction())) {
                    // Replaced only when the broadcast is a success; a null extra leaves the field
                    // null, and the views are left as they were.
                    seaWeather = intent.getParcelableExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_DATA");
                    if (seaWeather != null) {
                        updateViews();
                    }
                }
            }
            else {
                if (intent.getAction().equals("kr.co.selderia.moontideskkj.service.action.BROADCAST_SEA_WEATHER_UPDATED")) {
                    // On failure the service may still attach data, so whatever arrives is shown
                    // before the failure toast.
                    seaWeather = intent.getParcelableExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_DATA");
                    if (seaWeather != null) {
                        updateViews();
                    }
                    Toast.makeText(SeaWeatherActivity.this, R.string.failed_receive_sea_weather, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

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
            // Restoring from saved state takes priority over the intent, so a rotated screen keeps
            // the tab the user was on, not the one it was launched with.
            currentTab = savedInstanceState.getInt(ARG_CURRENT_TAB, 1);
        }
        else if (getIntent() == null) {
            currentTab = 1;
        }
        else {
            currentTab = getIntent().getIntExtra(ARG_CURRENT_TAB, 1);
        }

        setContentView(R.layout.activity_sea_weather);

        setupViews2();

        getSupportActionBar().setTitle(R.string.sea_weather);
        setupAdView();

        addMenuFragment(savedInstanceState);

        // The pager and adapter must exist before setupWithViewPager below, which builds one tab
        // per adapter page.
        viewPager = findViewById(R.id.viewpager);
        tabsAdapter = new SeaWeatherTabsAdapter(this);
        viewPager.setAdapter(tabsAdapter);

        tabLayout = findViewById(R.id.tabbar);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppUtility.debug(TAG, "onTabSelected :" + tab);
                // Smooth-scrolls the pager to the tapped tab's position, e.g. tapping the second
                // tab moves to page 1.
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                AppUtility.debug(TAG, "onTabUnselected :" + tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                AppUtility.debug(TAG, "onTabReselected :" + tab);
            }
        });

        // Registered before onRefresh starts the service, so the result broadcast has a receiver
        // when it is sent.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("kr.co.selderia.moontideskkj.service.action.BROADCAST_SEA_WEATHER_UPDATED"));
        loadAd();
        onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.close_only, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering here, paired with the registration in onCreate, stops broadcasts from
        // reaching a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int index = item.getItemId();
        switch (index) {
            case R.id.menu_close:

                // Close and the home arrow both go through onBackPressed, so they leave the screen
                // the same way the back key does.
                onBackPressed();
                return true;

            case R.id.menu_refresh:

                // Refresh asks the service again; the answer comes back through updateReceiver,
                // not as a return value.
                onRefresh();
                return true;

            case android.R.id.home:

                onBackPressed();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // The boolean argument is passed through to TideIntentService unchanged, and results come
        // back only as the sea-weather broadcast.
        TideIntentService.startActionSeaWeather(this, true);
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
        // Analytics start and stop are paired with onStart and onStop so each visible period is
        // reported once.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    public SeaWeather prepareSeaWeather() {
        // Adapter pages read the data through this listener callback. It returns null until the
        // first broadcast with data arrives.
        return seaWeather;
    }

    private void updateViews() {
        // The adapter is notified first so its pages reload from prepareSeaWeather; the tab bar
        // and the alert message are then toggled so only one of them is visible.
        tabsAdapter.onDataUpdated();
        if (seaWeather == null) {
            tabLayout.setVisibility(View.GONE);
            findViewById(R.id.alert_message).setVisibility(View.VISIBLE);
        }
        else {
            tabLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.alert_message).setVisibility(View.GONE);
        }
    }
}
