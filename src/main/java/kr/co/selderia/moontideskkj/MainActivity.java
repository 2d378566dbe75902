package kr.co.selderia.moontideskkj;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import java.io.File;
import java.util.Date;
import java.util.List;

import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.data.Announce;
import kr.co.selderia.moontideskkj.data.TideData;
import kr.co.selderia.moontideskkj.data.TideForecastDataProvider;
import kr.co.selderia.moontideskkj.data.TideLocation;
import kr.co.selderia.moontideskkj.fragments.LocationInfoFragment;
import kr.co.selderia.moontideskkj.fragments.LocationInfoFragmentListener;
import kr.co.selderia.moontideskkj.fragments.MoonTidesFragment;
import kr.co.selderia.moontideskkj.fragments.MoonTidesFragmentListener;
import kr.co.selderia.moontideskkj.fragments.WForecastFragment;
import kr.co.selderia.moontideskkj.fragments.WForecastFragmentListener;
import kr.co.selderia.moontideskkj.fragments.WWeatherFragment;
import kr.co.selderia.moontideskkj.fragments.WWeatherFragmentListener;
import kr.co.selderia.moontideskkj.fragments.dialogs.AnnounceDialogFragment;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import kr.co.selderia.moontideskkj.util.SharedTideLocation;
import kr.co.selderia.moontideskkj.widget.MainSwipeRefreshLayout;

/**
 * The main screen: the tides, moon and sun of one place and day (MoonTidesFragment), its hourly
 * weather (WWeatherFragment, WForecastFragment) and the place itself (LocationInfoFragment), one
 * tab each. The place comes from the extra "arg_location" (a name_en), else the place shown last,
 * else the first default favourite. While a day loads, the tab shows what the cache holds of it;
 * pulling down reloads the day and the forecast from the server.
 */
public class MainActivity extends BaseActivity implements MoonTidesFragmentListener,
        WForecastFragmentListener, WWeatherFragmentListener, LocationInfoFragmentListener,
        TideForecastDataProvider.TideForecastEventListener, MainSwipeRefreshLayout.MainActivityCallback {

    public static final String TAG = "MainActivity";
    public static final String ARG_LOCATION = "arg_location";
    public static final String PREF_CURRENT_LOCATION = "pref_current_location";

    /** Alpha (0-255) of the contents over the background image, also the widgets' default. */
    public static final Long DEFAULT_ALPHA = 200L;

    public boolean dataLoaded = false;
    public Date currentDate = new Date();
    public JSONObject wForecastData;
    public TideData tideData;
    public long contentsAlpha = DEFAULT_ALPHA;

    String locationNameEn;
    TabLayout tabLayout;
    MainSwipeRefreshLayout swipeLayout;
    int currentTab = 0;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TideIntentService.ACTION_LOCATION_SELECTED.equals(intent.getAction())) {
                String nameEn = intent.getStringExtra(TideIntentService.EXTRA_PARAM_LOCATION_ID);
                if (nameEn != null) changeLocation(nameEn);
            } else if (TideIntentService.ACTION_WFORECAST.equals(intent.getAction())) {
                onWForecastReceived(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupViews2();
        setupAdView();
        addMenuFragment(savedInstanceState);
        loadAd();

        contentsAlpha = PrefUtility.getLong(getString(R.string.preference_key_widgets_alpha), DEFAULT_ALPHA);

        tabLayout = (TabLayout) findViewById(R.id.tabbar);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_tide));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_weather));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_forecast));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_location));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                showContent();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        swipeLayout = (MainSwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setMainActivityCallback(this);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TideForecastDataProvider.getSharedTFDataProvider().requestData(locationNameEn, AppUtility.formatDate(currentDate, "yyyy-MM-dd"), true);
                requestWForecast(true);
            }
        });

        IntentFilter filter = new IntentFilter(TideIntentService.ACTION_LOCATION_SELECTED);
        filter.addAction(TideIntentService.ACTION_WFORECAST);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        locationNameEn = locationNameEn(getIntent());

        changeLocation(locationNameEn);
        TideForecastDataProvider.getSharedTFDataProvider().requestNotice();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String nameEn = intent.getStringExtra(ARG_LOCATION);
        if (nameEn != null) changeLocation(nameEn);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        TideForecastDataProvider provider = TideForecastDataProvider.getSharedTFDataProvider();
        if (provider.getEventListener() == this) provider.setEventListener(null);

        super.onDestroy();
    }

    /**
     * The station a screen shows: the intent's "arg_location", else the one the main screen
     * showed last, else the first default favourite.
     */
    public static String locationNameEn(Intent intent) {
        String nameEn = intent.getStringExtra(ARG_LOCATION);
        if (nameEn == null) nameEn = PrefUtility.getString(PREF_CURRENT_LOCATION, null);
        if (nameEn != null) return nameEn;
        try {
            return new JSONObject(defaultLocations.getString(0)).getString("name_en");
        } catch (Exception e) {
            return SharedTideLocation.getSharedTideLocation().getLocationNameEn(0);
        }
    }

    void changeLocation(String nameEn) {
        locationNameEn = nameEn;
        PrefUtility.put(PREF_CURRENT_LOCATION, nameEn);
        wForecastData = null;
        tideData = null;
        SharedTideLocation locations = SharedTideLocation.getSharedTideLocation();
        int index = locations.getLocationIndex(nameEn);
        if (index >= 0) setTitle(locations.getLocationName(index));
        reloadData(currentDate);
        requestWForecast(false);
    }

    /**
     * Shows the day dayOffset days from the current one; 0 goes back to today.
     */
    public void reloadData(int dayOffset) {
        reloadData(dayOffset == 0 ? new Date() : AppUtility.addDate(currentDate, dayOffset));
    }

    public void reloadData(Date date) {
        currentDate = date;
        dataLoaded = false;

        TideForecastDataProvider provider = TideForecastDataProvider.getSharedTFDataProvider();
        provider.setEventListener(this);
        TideData cached = provider.requestData(locationNameEn, AppUtility.formatDate(date, "yyyy-MM-dd"));
        if (cached != null) {
            onReceiveComplete(cached);
        } else {
            // Until the answer comes, the tab draws what the cache holds of that day.
            tideData = provider.initializeFromCache(locationNameEn, AppUtility.formatDate(date, "yyyy-MM-dd"));
            showContent();
        }
    }

    /**
     * Puts a new fragment for the selected tab, so it is drawn from the current data.
     */
    void showContent() {
        if (isFinishing() || getSupportFragmentManager().isStateSaved() || tideData == null) return;

        Fragment fragment;
        switch (currentTab) {
            case 1:
                fragment = new WWeatherFragment();
                break;
            case 2:
                fragment = new WForecastFragment();
                break;
            case 3:
                fragment = new LocationInfoFragment();
                break;
            default:
                fragment = new MoonTidesFragment();
                break;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    private void onWForecastReceived(Intent intent) {
        if (!locationNameEn.equals(intent.getStringExtra(TideIntentService.EXTRA_PARAM_LOCATION_ID))) return;
        String path = intent.getStringExtra(TideIntentService.EXTRA_PARAM_FILE_PATH);
        if (path == null) return;

        try {
            wForecastData = new JSONObject(FileUtils.readFileToString(new File(path), "UTF-8"));
        } catch (Exception e) {
            AppUtility.warn(TAG, e.getMessage(), e);
            return;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof MoonTidesFragment) {
            ((MoonTidesFragment) fragment).refreshWForecastToday();
        } else if (fragment instanceof WWeatherFragment) {
            ((WWeatherFragment) fragment).refreshView(wForecastData);
        } else if (fragment instanceof WForecastFragment) {
            ((WForecastFragment) fragment).refreshView(wForecastData);
        }
    }

    @Override
    public void onReceiveComplete(TideData data) {
        if (data == null || data.getTideLocation() == null
                || !locationNameEn.equals(data.getTideLocation().getNameEn())
                || !AppUtility.formatDate(currentDate, "yyyy-MM-dd").equals(AppUtility.formatDate(data.getCurrentDate(), "yyyy-MM-dd"))) return;

        tideData = data;
        dataLoaded = true;
        swipeLayout.setRefreshing(false);
        setTitle(data.getTideLocation().getName());
        showContent();

        Intent intent = new Intent("BROADCAST_TIDE_DATA_RECEIVED");
        intent.putExtra(TideIntentService.BROADCAST_ARG_RESULT, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onError(String message, TideData data) {
        AppUtility.warn(TAG, message);
        swipeLayout.setRefreshing(false);
        if (message != null) Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onErrorRealtimeTide(String error) {
    }

    /**
     * Shows the server's notice, unless the user asked not to see this one again.
     */
    @Override
    public void onReceiveAlertComplete(final Announce announce) {
        if (announce == null || isFinishing() || getSupportFragmentManager().isStateSaved()
                || PrefUtility.getToggleNeverMind("announce_" + announce.getId())) return;

        final AnnounceDialogFragment dialog = new AnnounceDialogFragment();
        dialog.title = announce.getTitle();
        dialog.icon = R.drawable.ic_menu_alert;
        dialog.message = announce.getContent();
        dialog.isUpdate = announce.getIsUpdate();
        dialog.isCampaign = announce.getIsCampaign();
        dialog.campaignText = announce.getCampaignText();
        dialog.campaignUrl = announce.getCampaignUrl();
        dialog.setCloseClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (dialog.nerverMind) PrefUtility.putToggleNeverMind("announce_" + announce.getId(), true);
            }
        });
        dialog.setGotoMarketClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    AppUtility.warn(TAG, e.getMessage(), e);
                }
            }
        });
        dialog.setGotoOtherAppMarketClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (!"".equals(announce.getCampaignUrl())) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(announce.getCampaignUrl())));
            }
        });
        dialog.show(getSupportFragmentManager(), "announce");
    }

    @Override
    public void onReceiveRealtimeTide(List results) {
    }

    @Override
    public void onRequestRealtimeTide() {
    }

    @Override
    public JSONObject prepareWForecast() {
        return wForecastData;
    }

    @Override
    public void requestWForecast(boolean force) {
        TideIntentService.startActionWForecast(this, locationNameEn, force);
    }

    @Override
    public String prepareLocationNameEn() {
        return locationNameEn;
    }

    @Override
    public String prepareLocationName() {
        TideLocation location = prepareTideLocation();
        return location == null ? locationNameEn : location.getName();
    }

    @Override
    public String prepareLocationFullName() {
        TideLocation location = prepareTideLocation();
        return location == null ? locationNameEn : location.getName() + " (" + location.getSection() + ")";
    }

    @Override
    public float prepareLocationLatitude() {
        TideLocation location = prepareTideLocation();
        return location == null ? 0 : location.getLatitude();
    }

    @Override
    public float prepareLocationLongitude() {
        TideLocation location = prepareTideLocation();
        return location == null ? 0 : location.getLongitude();
    }

    @Override
    public TideLocation prepareTideLocation() {
        return tideData == null ? null : tideData.getTideLocation();
    }

    @Override
    public int prepareContentAlpha() {
        return (int) contentsAlpha;
    }

    @Override
    public boolean canScrollUp() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof MoonTidesFragment) return ((MoonTidesFragment) fragment).canScrollup();
        if (fragment instanceof WWeatherFragment) return ((WWeatherFragment) fragment).canScrollup();
        if (fragment instanceof WForecastFragment) return ((WForecastFragment) fragment).canScrollup();
        if (fragment instanceof LocationInfoFragment) return ((LocationInfoFragment) fragment).canScrollup();
        return false;
    }

    @Override
    public boolean isTideForecastLoaded() {
        return tideData != null && tideData.getTideForecast() != null;
    }

    /**
     * R.menu.main, which BaseActivity inflates, opens the station search and the map pick.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                startActivity(new Intent(this, LocationSearchActivity.class));
                return true;
            case R.id.menu_locations:
                startActivity(new Intent(this, LocationSelectionMapActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentAttached(MoonTidesFragment fragment) {
    }

    @Override
    public void onFragmentDetached(MoonTidesFragment fragment) {
    }

    @Override
    public void onFragmentAttached(WForecastFragment fragment) {
    }

    @Override
    public void onFragmentDetached(WForecastFragment fragment) {
    }

    @Override
    public void onFragmentAttached(WWeatherFragment fragment) {
    }

    @Override
    public void onFragmentDetached(WWeatherFragment fragment) {
    }

    @Override
    public void onFragmentAttached(LocationInfoFragment fragment) {
    }

    @Override
    public void onFragmentDetached(LocationInfoFragment fragment) {
    }

    @Override
    protected void onPrepareLayout() {
    }

    @Override
    protected void onPostLayout() {
    }
}
