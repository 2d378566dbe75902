/*
 * Shows a weather map for one location in a WebView that loads a bundled HTML page, with a choice
 * of wind, wave or cloud overlay and a tab bar for forecast times. The name, coordinates and view
 * type come from the launching Intent, or from the saved Bundle after recreation. Each finished
 * page load calls the page's loadWindy; the page reports its time and forecast range through
 * WindyInterface.windyOnLoad, which stores startDate and endDate and has the UI thread build the
 * tabs. A tab calls the page's changeTime, and an overlay change or refresh reloads the page.
 */
package kr.co.selderia.moontideskkj;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WindytyActivity extends AdInitActivity {

    /**
     * These keys name both the Intent extras that callers set and the Bundle entries written in
     * onSaveInstanceState, so one set of names restores state from either source.
     */
    public static final String ARG_WINDYTY_LOCATION_NAME = "arg_windyty_location_name";
    public static final String ARG_WINDYTY_LATITUDE = "arg_windyty_latitude";
    public static final String ARG_WINDYTY_LONGITUDE = "arg_windyty_longitude";
    public static final String ARG_WINDYTY_VIEW_TYPE = "arg_windyty_view_type";

    /**
     * Each view type selects a map overlay through getOverlayName; any other value is drawn as
     * wind.
     */
    public static final int VIEW_TYPE_WIND = 1;
    public static final int VIEW_TYPE_WAVE = 2;
    public static final int VIEW_TYPE_CLOUD = 3;

    /**
     * Filled once in onCreate; after that only viewType changes, through the overlay popup.
     */
    private String locationName;
    private float latitude, longitude;
    private int viewType;
    /**
     * Forecast range reported by the page: written on the JavaScript bridge thread in windyOnLoad
     * and read on the UI thread in setupTimeTabs. Both stay null until the first report, which
     * keeps the tab bar hidden.
     */
    private Date startDate, endDate;

    Toolbar toolbar;
    private WebView webView;
    private TabLayout tabLayout;

    @Override
    public void onBackPressed() {
        // Back handling is passed to the superclass; the toolbar's up and close items also end
        // here.
        super.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null Bundle means the activity is being recreated, so values saved in
        // onSaveInstanceState win over the original Intent. Missing coordinates read as -1 and a
        // missing view type as wind.
        if (savedInstanceState != null) {
            locationName = savedInstanceState.getString(ARG_WINDYTY_LOCATION_NAME);
            latitude = savedInstanceState.getFloat(ARG_WINDYTY_LATITUDE,-1);
            longitude = savedInstanceState.getFloat(ARG_WINDYTY_LONGITUDE,-1);
            viewType = savedInstanceState.getInt(ARG_WINDYTY_VIEW_TYPE, VIEW_TYPE_WIND);
        } else {

            Intent intent = getIntent();
            if (intent != null) {
                locationName = intent.getStringExtra(ARG_WINDYTY_LOCATION_NAME);
                latitude = intent.getFloatExtra(ARG_WINDYTY_LATITUDE,-1);
                longitude = intent.getFloatExtra(ARG_WINDYTY_LONGITUDE,-1);
                viewType = intent.getIntExtra(ARG_WINDYTY_VIEW_TYPE, VIEW_TYPE_WIND);
            }
        }

        setContentView(R.layout.activity_windyty);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        actionBar.setTitle(locationName + " " + getResources().getString(R.string.windyty));

        // Recolor the platform action bar title, if the system provides one
        int resId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        // getIdentifier returns 0 when the platform has no such id, so the lookup is skipped;
        // findViewById can still return null, hence the second check.
        if (resId > 0) {

            TextView actionBarTitle = (TextView) findViewById(resId);
            if (actionBarTitle != null)
                actionBarTitle.setTextColor(getResources().getColor(R.color.white));
        }
        // The ad view is prepared before the WebView, and the ad request comes last, after the
        // page load has been started.
        setupAdView();

        setupWebView();

        loadAd();
    }

    /**
     * Rebuilds the bottom tab bar with one tab every 3 hours from startDate through endDate
     * inclusive, each tagged with its epoch milliseconds, then selects the first tab at or after
     * timestamp. Example: start 00:00, end 09:00, timestamp 04:00 gives tabs 00, 03, 06 and 09,
     * and the 06:00 tab (index 2) is selected. Must run on the UI thread.
     */
    private void setupTimeTabs(long timestamp) {
        tabLayout = (TabLayout)findViewById(R.id.bottom_tabbar);
        // Removing tabs and listeners first lets this run after every page report without
        // duplicating tabs or stacking listeners. The old listener is gone before new tabs are
        // added, so the adds never reach it.
        tabLayout.removeAllTabs();
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (startDate != null && endDate != null) {
            tabLayout.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.get(Calendar.HOUR_OF_DAY);

            // Labels use a Korean pattern of month, day, short weekday and hour, in the device's
            // default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("M월 d일(E) H시");
            int tabIndex = 0;
            // Stays -1 when every tab is earlier than timestamp; the selection below then falls
            // back to the first tab.
            int tabIndexOverTimestamp = -1;
            // One tab per 3 hours of the forecast range, at most 52 tabs
            while(tabIndex<52 && calendar.getTime().getTime() <= endDate.getTime()) {
                tabLayout.addTab(tabLayout.newTab().setTag(calendar.getTime().getTime()).setText(sdf.format(calendar.getTime())));
                // A tab exactly equal to timestamp counts as a match.
                if (tabIndexOverTimestamp == -1 && calendar.getTime().getTime() >= timestamp) {
                    tabIndexOverTimestamp = tabIndex;
                }
                tabIndex++;
                calendar.add(Calendar.HOUR_OF_DAY, 3);
            }

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getTag().equals("")) {
                        webView.loadUrl("javascript:changeTime('');");
                    } else {
                        // The Long tag goes to the page as a decimal string of epoch milliseconds.
                        webView.loadUrl("javascript:changeTime('" + Long.toString((Long) tab.getTag()) + "');");
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // The selection is posted, so it runs on the UI thread after this method returns; the
            // listener then moves the page to that time.
            TabLayout.Tab tab = tabLayout.getTabAt(Math.max(tabIndexOverTimestamp, 0));
            if (tab != null) {
                tabLayout.post(tab::select);
            }
        } else {
            // With no known range, the tab bar is removed from the layout.
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Configures the WebView, exposes WindyInterface to the page and requests the bundled page.
     * The client then hides the progress overlay and passes the coordinates and overlay after each
     * finished load, reloads included.
     */
    private void setupWebView() {
        webView = (WebView) this.findViewById(R.id.webView);
        webView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        // JavaScript is needed both by the page and for the javascript: URLs this activity uses to
        // call into it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // The page calls windyOnLoad through this name; registering before the load makes the
        // object visible to that page.
        webView.addJavascriptInterface(new WindyInterface(), "WindyInterface");

        loadWindyPage(null);
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progressBarWrapper).setVisibility(View.INVISIBLE);
                // Example: latitude 35.1, longitude 129.04 and VIEW_TYPE_WAVE give
                // "javascript:loadWindy({lat: 35.1, lon: 129.04, overlay:'waves'});". Because
                // viewType is read here at each finish, a reload is enough to apply a new overlay.
                String script = "javascript:loadWindy({lat: " + latitude + ", lon: " + longitude + ", overlay:'" + getOverlayName(viewType) +"'});";
                webView.loadUrl(script);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                findViewById(R.id.progressBarWrapper).setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView itself never follows a link: windy.com
                // links open in an external viewer through ACTION_VIEW, and other links are
                // dropped.
                if (url.startsWith("https://www.windy.com")) {
                    Intent webViewIn = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(webViewIn);
                    return true;
                } else {
                    return true;
                }
            }
        });
    }

    /**
     * Maps a view type to the overlay name passed to loadWindy; unknown values fall back to
     * "wind", matching the default used when reading extras.
     */
    private String getOverlayName(int viewType) {
        if (viewType == VIEW_TYPE_WIND) {
            return "wind";
        } else if (viewType == VIEW_TYPE_WAVE) {
            return "waves";
        } else if ((viewType == VIEW_TYPE_CLOUD)) {
            return "clouds";
        } else {
            return "wind";
        }
    }

    /**
     * A known popup item sets viewType and reloads the page, whose finish handler then sends the
     * new overlay; an unknown item changes nothing. Returns false in every case.
     */
    private boolean handleWeatherMenuItem(MenuItem item) {
        int id = item.getItemId();
        int type = -1;
        if (id == R.id.menu_ww_wind) {
            type = VIEW_TYPE_WIND;
        } else if (id == R.id.menu_ww_wave) {
            type = VIEW_TYPE_WAVE;
        } else if (id == R.id.menu_ww_cloud) {
            type = VIEW_TYPE_CLOUD;
        }

        if (type != -1) {
            viewType = type;
            webView.reload();
            return false;

        } else {


            return false;
        }
    }
    private void loadWindyPage(String timestamp) {
        webView.loadUrl("file:///android_asset/www/windy.html");
    }
    /**
     * The popup is anchored right-aligned on the toolbar, with the current type checked; any type
     * other than wind or wave checks the cloud item.
     */
    private void showWeatherMenu(MenuItem item) {

        PopupMenu popup = new PopupMenu(this, toolbar, Gravity.RIGHT);
        popup.setOnMenuItemClickListener(menuItem -> handleWeatherMenuItem(menuItem));
        popup.inflate(R.menu.windyty_ww_select);

        if (viewType == VIEW_TYPE_WIND) {
            popup.getMenu().findItem(R.id.menu_ww_wind).setChecked(true);
        } else if (viewType == VIEW_TYPE_WAVE) {
            popup.getMenu().findItem(R.id.menu_ww_wave).setChecked(true);
        } else {
            popup.getMenu().findItem(R.id.menu_ww_cloud).setChecked(true);
        }

        popup.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.windyty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and close both go back; refresh reloads the page, which runs the finish handler
        // again with the current overlay.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_ww_select) {
            showWeatherMenu(item);
            return true;
        } else if (id == R.id.menu_refresh) {
            webView.reload();
            return true;
        } else if (id == R.id.menu_close) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null name is not stored, so a later restore reads null from getString.
        if (locationName != null)
            outState.putString(ARG_WINDYTY_LOCATION_NAME, locationName);
        outState.putFloat(ARG_WINDYTY_LATITUDE, latitude);
        outState.putFloat(ARG_WINDYTY_LONGITUDE, longitude);
        outState.putInt(ARG_WINDYTY_VIEW_TYPE, viewType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()  {
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        // Analytics is told of the start before super.onStart, and of the stop before
        // super.onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    class WindyInterface {
        @JavascriptInterface
        public void windyOnLoad(String timestamp, String range) {
            try {
                JSONObject timeObject = new JSONObject(timestamp);
                Long timeStamp = timeObject.getLong("timestamp");

                JSONObject rangeObject = new JSONObject(range);
                startDate = new Date(rangeObject.getLong("start"));
                endDate = new Date(rangeObject.getLong("end"));


                // Passing each value through a Calendar in the default zone keeps the same
                // millisecond instant; only new Date objects result.
                final Calendar calendar = Calendar.getInstance(TimeZone
                        .getDefault());
                calendar.setTimeInMillis(startDate.getTime());
                startDate = calendar.getTime();
                calendar.setTimeInMillis(endDate.getTime());
                endDate = calendar.getTime();
                calendar.setTimeInMillis(timeStamp);
                Long timestampMillis = calendar.getTimeInMillis();

                // timestampMillis is effectively final, as the lambda requires.
                runOnUiThread(() -> setupTimeTabs(timestampMillis));

            } catch (JSONException e) {

            }

        }
    }
}
