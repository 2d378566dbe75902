/*
 * Shows a wave-overlay weather map at a fixed centre and zoom in a WebView that loads a bundled
 * HTML page, with a bottom tab bar of forecast times. After each finished load the activity calls
 * the page's loadWindy. The page reports its current time and forecast range through
 * WindyInterface.windyOnLoad, which stores startDate and endDate and posts setupTimeTabs to the UI
 * thread. Tabs call the page's changeTime, and refresh reloads the page to repeat the cycle.
 */
package kr.co.selderia.moontideskkj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kr.co.selderia.moontideskkj.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WindytyWaveActivity extends BaseActivity {
    private WebView webView;
    private TabLayout tabLayout;
    /**
     * Written on the JavaScript bridge thread in windyOnLoad and read on the UI thread in
     * setupTimeTabs; both are null until the first report, which keeps the tab bar hidden.
     */
    private Date startDate, endDate;
    /**
     * Holds the listener added by the latest setupTimeTabs, so a rebuild removes exactly that one
     * and leaves any other listeners on the bar.
     */
    private TabLayout.OnTabSelectedListener timeTabListener;

    @Override
    public void onBackPressed() {
        // Back handling is passed to the superclass; the home and close items also end here.
        super.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_windyty_forecast);
        setupViews2();

        getSupportActionBar().setTitle(R.string.windyty_wave);

        addMenuFragment(savedInstanceState);
        setupAdView();

        setupWebView();
        loadAd();
    }

    /**
     * No extra work is done at these layout hooks.
     */
    @Override
    protected void onPrepareLayout() {

    }

    @Override
    protected void onPostLayout() {

    }


    /**
     * Rebuilds the tab bar with one tab per 3 hours from startDate through endDate inclusive, each
     * tagged with epoch milliseconds, then selects the first tab strictly after timestamp.
     * Example: start 00:00, end 06:00, timestamp 01:00 gives tabs 00, 03 and 06, and 03:00 (index
     * 1) is chosen. If no tab is later, the first tab is used.
     */
    private void setupTimeTabs(long timestamp) {
        tabLayout = (TabLayout)findViewById(R.id.bottom_tabbar);
        // Starting from an empty bar lets each report from the page rebuild it without duplicates.
        tabLayout.removeAllTabs();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (startDate != null && endDate != null) {
            tabLayout.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.get(Calendar.HOUR_OF_DAY);

            // Labels use a Korean pattern of month, day, short weekday and hour, in the default
            // locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("M월 d일(E) H시");
            int tabIndex = 0;
            int tabIndexOverTimestamp = -1;
            // One tab per 3 hours of the forecast range, at most 52 tabs
            while(tabIndex<52 && calendar.getTime().getTime() <= endDate.getTime()) {
                tabLayout.addTab(tabLayout.newTab().setTag(calendar.getTime().getTime()).setText(sdf.format(calendar.getTime())));
                if (tabIndexOverTimestamp == -1 && calendar.getTime().getTime() > timestamp) {
                    tabIndexOverTimestamp = tabIndex;
                }
                tabIndex++;
                calendar.add(Calendar.HOUR_OF_DAY, 3);
            }

            // Only the previous listener from this method is removed, so rebuilds never stack
            // listeners.
            if (timeTabListener != null) {
                tabLayout.removeOnTabSelectedListener(timeTabListener);
            }
            timeTabListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getTag().equals("")) {
                        webView.loadUrl("javascript:changeTime('');");
                    } else {
                        // The Long tag is sent as a decimal string of epoch milliseconds.
                        webView.loadUrl("javascript:changeTime('" + Long.toString((Long) tab.getTag()) + "');");
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            };
            tabLayout.addOnTabSelectedListener(timeTabListener);
            TabLayout.Tab tab = tabLayout.getTabAt(Math.max(tabIndexOverTimestamp, 0));
            if (tab != null) {
                // Posted so the selection runs after this method returns; the listener then moves
                // the page to that time.
                tabLayout.post(tab::select);
            }

        } else {
            // With no range known, the tab bar is removed from the layout.
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The client and bridge are installed before the bundled page is requested, so the first load
     * already gets the finish handler and can report through WindyInterface.
     */
    private void setupWebView() {
        webView = (WebView) this.findViewById(R.id.webView);
        webView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        // JavaScript is needed by the page and for the javascript: URLs used to call into it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.addJavascriptInterface(new WindyInterface(), "WindyInterface");
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progressBarWrapper).setVisibility(View.INVISIBLE);
                // Centre and zoom are fixed, so every load, refreshes included, sends
                // "javascript:loadWindy({lat: 37.7387, lon: 126.503, overlay:'waves', zoom:6});".
                String script = "javascript:loadWindy({lat: " + 37.7387 + ", lon: " + 126.503 + ", overlay:'waves', zoom:6});";
                webView.loadUrl(script);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                findViewById(R.id.progressBarWrapper).setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL returns true, so the WebView never navigates away: windy.com links
                // open externally and others are dropped.
                if (url.startsWith("https://www.windy.com")) {
                    Intent webViewIn = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(webViewIn);
                    return true;
                } else {
                    return true;
                }
            }
        });
        webView.loadUrl("file:///android_asset/www/windy.html");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_weather, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and close both go back; refresh reloads the page and runs the finish handler again.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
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
        // Only the superclass state is saved; the map position is fixed and the tabs are rebuilt
        // when the page reports.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()  {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Analytics hears of the start before super.onStart and of the stop before super.onStop.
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


                // The Calendar round trip keeps each instant's milliseconds; only new Date objects
                // result.
                final Calendar calendar = Calendar.getInstance(TimeZone
                        .getDefault());
                calendar.setTimeInMillis(startDate.getTime());
                startDate = calendar.getTime();
                calendar.setTimeInMillis(endDate.getTime());
                endDate = calendar.getTime();
                calendar.setTimeInMillis(timeStamp);
                Long timestampMillis = calendar.getTimeInMillis();

                runOnUiThread(() -> setupTimeTabs(timestampMillis));

            } catch (JSONException e) {

            }

        }
    }
}
