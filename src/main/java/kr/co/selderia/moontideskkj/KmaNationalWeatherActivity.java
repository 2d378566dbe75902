package kr.co.selderia.moontideskkj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import kr.co.selderia.moontideskkj.adapters.CityForecastTabsAdapter;
import kr.co.selderia.moontideskkj.adapters.CityWeatherTabsAdapter;
import kr.co.selderia.moontideskkj.adapters.CityYesterdayTabsAdapter;
import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.data.CityForecast;
import kr.co.selderia.moontideskkj.data.CityWeather;
import kr.co.selderia.moontideskkj.data.CityYesterday;
import kr.co.selderia.moontideskkj.fragments.NationForecastFragment;
import kr.co.selderia.moontideskkj.fragments.NationFragment;
import kr.co.selderia.moontideskkj.fragments.NationMapFragment;
import kr.co.selderia.moontideskkj.fragments.NationWeatherFragment;
import kr.co.selderia.moontideskkj.fragments.NationYesterdayFragment;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;

/**
 * Nationwide city weather in three top tabs: current weather (NationWeatherFragment), forecast
 * (NationForecastFragment) and yesterday (NationYesterdayFragment). The tab bar swaps the fragment
 * shown in nation_content. Each kind of data is asked from TideIntentService the first time its
 * tab is shown; the fragments and their pages pull it back through the prepare* methods.
 */
public class KmaNationalWeatherActivity extends BaseActivity implements NationFragment.OnNationInteractionListener,
        CityWeatherTabsAdapter.OnInteractionWithContextListener,
        CityForecastTabsAdapter.OnInteractionWithContextListener,
        CityYesterdayTabsAdapter.OnInteractionWithContextListener {
    public static final String ARG_CURRENT_TAB = "arg_current_tab";
    private static final String TAG = KmaNationalWeatherActivity.class.getName();

    public static final int TAB_WEATHER = 0;
    public static final int TAB_FORECAST = 1;
    public static final int TAB_YESTERDAY = 2;

    private TabLayout tabLayout;
    private int currentTab = TAB_WEATHER;

    /**
     * Whether each tab's data was asked for by this instance. The first request after a
     * recreation may use the service's cached file; the first one of a fresh screen downloads.
     */
    private final boolean[] requested = new boolean[3];
    private boolean forceFirstLoad = true;

    private final List<NationFragment> attachedFragments = new ArrayList<>();

    private List<CityWeather> cityWeathers;
    private List<CityForecast> cityForecasts;
    private List<CityYesterday> cityYesterdays;

    /**
     * The single CityWeather and CityYesterday replies are kept as one-element lists, which is
     * what the fragments read. A reply without data keeps what was shown; a failed one also shows
     * a toast.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean result = intent.getBooleanExtra(TideIntentService.BROADCAST_ARG_RESULT, false);
            AppUtility.debug(TAG, action + " action received : " + result);

            if (TideIntentService.BROADCAST_CITY_WEATHER_UPDATED.equals(action)) {
                CityWeather cityWeather = intent.getParcelableExtra(TideIntentService.EXTRA_PARAM_DATA);
                if (cityWeather != null) {
                    cityWeathers = new ArrayList<>();
                    cityWeathers.add(cityWeather);
                }
                if (!result) showFailure(R.string.kma_nation_failed_weather);
            } else if (TideIntentService.BROADCAST_CITY_FORECAST_UPDATED.equals(action)) {
                List<CityForecast> forecasts = intent.getParcelableArrayListExtra(TideIntentService.EXTRA_PARAM_DATA);
                if (forecasts != null) cityForecasts = forecasts;
                if (!result) showFailure(R.string.kma_nation_failed_forecast);
            } else if (TideIntentService.BROADCAST_CITY_YESTERDAY_UPDATED.equals(action)) {
                CityYesterday cityYesterday = intent.getParcelableExtra(TideIntentService.EXTRA_PARAM_DATA);
                if (cityYesterday != null) {
                    cityYesterdays = new ArrayList<>();
                    cityYesterdays.add(cityYesterday);
                }
                if (!result) showFailure(R.string.kma_nation_failed_yesterday);
            } else {
                return;
            }

            notifyFragments();
        }
    };

    private void showFailure(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each attached fragment whose view exists rebuilds its tabs, and its pages already on screen
     * redraw their lists, since the pager keeps existing pages as they are.
     */
    private void notifyFragments() {
        for (NationFragment fragment : new ArrayList<>(attachedFragments)) {
            if (fragment.getView() == null) continue;

            fragment.onDataUpdated();

            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (page instanceof NationMapFragment && page.getView() != null) {
                    ((NationMapFragment) page).onDataUpdated();
                }
            }
        }
    }

    /**
     * Puts a new fragment for the tab into nation_content and asks for its data the first time.
     */
    private void showTab(int tab) {
        Fragment fragment;
        switch (tab) {
            case TAB_FORECAST:
                fragment = new NationForecastFragment();
                break;
            case TAB_YESTERDAY:
                fragment = new NationYesterdayFragment();
                break;
            default:
                fragment = new NationWeatherFragment();
                break;
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.nation_content, fragment)
                .commit();

        if (!requested[tab]) {
            requested[tab] = true;
            requestData(tab, forceFirstLoad);
        }
    }

    private void requestData(int tab, boolean force) {
        switch (tab) {
            case TAB_FORECAST:
                TideIntentService.startActionCityForecast(this, force);
                break;
            case TAB_YESTERDAY:
                TideIntentService.startActionCityYesterday(this, force);
                break;
            default:
                TideIntentService.startActionCityWeather(this, force);
                break;
        }
    }

    /**
     * The menu's FRAGMENT extra may name one of the three fragment classes to open on; anything
     * else opens the current weather.
     */
    private int tabOfFragmentName(String fragmentName) {
        if (NationForecastFragment.class.getName().equals(fragmentName)) return TAB_FORECAST;
        if (NationYesterdayFragment.class.getName().equals(fragmentName)) return TAB_YESTERDAY;
        return TAB_WEATHER;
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

        Intent intent = getIntent();
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(ARG_CURRENT_TAB, TAB_WEATHER);
            forceFirstLoad = false;
        } else if (intent != null) {
            currentTab = tabOfFragmentName(intent.getStringExtra("FRAGMENT"));
        }

        setContentView(R.layout.activity_kma_national_weather);
        setupViews2();

        String title = intent != null ? intent.getStringExtra("TITLE") : null;
        if (title != null && title.length() > 0) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(R.string.kma_nation_title);
        }

        setupAdView();

        addMenuFragment(savedInstanceState);

        // Registered before any request so no reply goes unheard; removed in onDestroy.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(updateReceiver, new IntentFilter(TideIntentService.BROADCAST_CITY_WEATHER_UPDATED));
        broadcastManager.registerReceiver(updateReceiver, new IntentFilter(TideIntentService.BROADCAST_CITY_FORECAST_UPDATED));
        broadcastManager.registerReceiver(updateReceiver, new IntentFilter(TideIntentService.BROADCAST_CITY_YESTERDAY_UPDATED));

        tabLayout = (TabLayout) findViewById(R.id.tabbar);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.kma_nation_tab_weather), currentTab == TAB_WEATHER);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.kma_nation_tab_forecast), currentTab == TAB_FORECAST);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.kma_nation_tab_yesterday), currentTab == TAB_YESTERDAY);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                showTab(currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A recreated screen gets its fragment back from the fragment manager; only its data has
        // to be asked for again.
        if (getSupportFragmentManager().findFragmentById(R.id.nation_content) == null) {
            showTab(currentTab);
        } else {
            requested[currentTab] = true;
            requestData(currentTab, forceFirstLoad);
        }

        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_weather, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
     * Shared by the three tabs adapters (pull-to-refresh on a page) and the refresh menu: the data
     * of the tab on screen is downloaded again.
     */
    @Override
    public void onRefresh() {
        requested[currentTab] = true;
        requestData(currentTab, true);
    }

    @Override
    public String prepareIconPackType() {
        return PrefUtility.getIconPacType();
    }

    @Override
    public List<CityForecast> prepareCityForecast() {
        return cityForecasts;
    }

    @Override
    public List<CityYesterday> prepareCityYesterday() {
        return cityYesterdays;
    }

    @Override
    public List<CityWeather> prepareCityWeather() {
        return cityWeathers;
    }

    @Override
    public void OnFragmentAttached(NationFragment fragment) {
        if (!attachedFragments.contains(fragment)) attachedFragments.add(fragment);
    }

    @Override
    public void onFragmentDetached(NationFragment fragment) {
        attachedFragments.remove(fragment);
    }
}
