/*
 * Shows a Windy wind map from a bundled HTML page in a WebView and builds a bottom row of time
 * tabs that drive the map's forecast time. After the page finishes loading, the activity calls the
 * page's loadWindy function; the page later calls windyOnLoad with the current time and the
 * selectable range. That call stores startDate and endDate and hands the current time to
 * addTimeTabs on the UI thread. Selecting a tab sends its millisecond timestamp back to the page
 * through changeTime.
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

public class WindytyWindActivity extends BaseActivity {

    private WebView webView;
    private TabLayout tabLayout;
    private Date startDate;
    private Date endDate;

    /**
     * JavaScript bridge object that the page calls once the map is ready, passing two JSON
     * strings.
     */
    class WindyInterface {
        /**
         * Both arguments are JSON text: the first needs a timestamp field and the second needs
         * start and end fields, all in epoch milliseconds. If either string is malformed or a
         * field is missing, the JSONException is swallowed and the tabs are not rebuilt.
         */
        @JavascriptInterface
        public void windyOnLoad(String strCurDate, String strCanSelectDate) {
            try {

                JSONObject curDate = new JSONObject(strCurDate);
                Long curDateValue = curDate.getLong("timestamp");

                JSONObject canSelectDate = new JSONObject(strCanSelectDate);
                WindytyWindActivity.this.startDate = new Date(canSelectDate.getLong("start"));
                WindytyWindActivity.this.endDate = new Date(canSelectDate.getLong("end"));

                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                calendar.setTimeInMillis(WindytyWindActivity.this.startDate.getTime());
                WindytyWindActivity.this.startDate = calendar.getTime();

                calendar.setTimeInMillis(WindytyWindActivity.this.endDate.getTime());
                WindytyWindActivity.this.endDate = calendar.getTime();

                calendar.setTimeInMillis(curDateValue);
                Long tabDateValue = calendar.getTimeInMillis();
                // Bridge methods run off the main thread, so the tab views must be built through
                // runOnUiThread.
                runOnUiThread(() -> {showTimeTabs(tabDateValue);});

            }
            catch (JSONException ignore) {
            }
        }

        private void showTimeTabs(Long curDate) {
            WindytyWindActivity.this.addTimeTabs(curDate);
        }
    }

    /**
     * Rebuilds the tabs from startDate to endDate in 3-hour steps and preselects the tab for
     * curDate. If either bound is null, the bar is hidden.
     */
    private void addTimeTabs(long curDate) {
        tabLayout = findViewById(R.id.bottom_tabbar);
        tabLayout.removeAllTabs();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        if (this.startDate == null || this.endDate == null) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);

            Calendar calendar = Calendar.getInstance();
            int currentIndex = -1;
            calendar.setTime(startDate);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // The pattern gives the month, day, short weekday and hour in the device's default
            // locale, for example for a tab's label.
            SimpleDateFormat format = new SimpleDateFormat("M월 d일(E) H시");
            int index = 0;
            // one tab every 3 hours, at most 52 tabs
            while (index < 52) {
                if (calendar.getTime().getTime() > endDate.getTime()) {
                    break;
                }
                // Each tab's tag holds its own time in milliseconds, which the listener below
                // casts back to long.
                tabLayout.addTab(tabLayout.newTab().setTag(Long.valueOf(calendar.getTime().getTime())).setText(format.format(calendar.getTime())));
                // A currentIndex of -1 means "not found yet", so the first tab at or after curDate
                // wins. For example, a start of 00:00 and curDate 07:30 give tabs 00, 03, 06 and
                // 09, and index 3 is chosen. If every tab is earlier than curDate, the first tab
                // stays chosen.
                if (currentIndex == -1 && calendar.getTime().getTime() >= curDate) {
                    currentIndex = index;
                }
                calendar.add(Calendar.HOUR_OF_DAY, 3);
                index++;
            }

            // Clearing first keeps only one listener when the tabs are rebuilt by a later
            // windyOnLoad call.
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getTag().equals("")) {
                        webView.loadUrl("javascript:changeTime('');");
                    }
                    else {
                        String value = Long.toString((long) tab.getTag());
                        webView.loadUrl("javascript:changeTime('" + value + "');");
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
            });

            TabLayout.Tab tab = tabLayout.getTabAt(Math.max(currentIndex, 0));
            if (tab != null) {
                // Selection is posted so that it runs after the new tabs are laid out, and the
                // listener then sends that tab's time to the page.
                tabLayout.post(() -> tab.select());
            }
        }
    }

    /**
     * Sets up the WebView and JavaScript bridge, then loads the bundled page. The client shows the
     * progress overlay while a page loads and starts the map once it finishes.
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // The page reaches windyOnLoad through the global name WindyInterface; this must match the
        // name used in the page script.
        webView.addJavascriptInterface(new WindyInterface(), "WindyInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progressBarWrapper).setVisibility(View.INVISIBLE);
                // onPageFinished also fires after a refresh, so each reload starts the map again
                // with the same fixed latitude, longitude, wind overlay and zoom level 6.
                webView.loadUrl("javascript:loadWindy({lat: 37.7387, lon: 126.503, overlay:'wind', zoom:6});");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                findViewById(R.id.progressBarWrapper).setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps the WebView on its bundled page. Links that
                // start with the Windy site open in an outside app through ACTION_VIEW, and any
                // other navigation is ignored.
                if (url.startsWith("https://www.windy.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }
        });
        webView.loadUrl("file:///android_asset/www/windy.html");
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
        setContentView(R.layout.activity_windyty_forecast);
        setupViews2();
        getSupportActionBar().setTitle(R.string.windyty_wind);
        setupAdView();
        addMenuFragment(savedInstanceState);
        initWebView();
        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_weather, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home and menu_close both go back, menu_refresh reloads the page, and any other item goes
        // to the superclass.
        if (id != android.R.id.home) {
            if (id != R.id.menu_close) {
                if (id != R.id.menu_refresh) {
                    return super.onOptionsItemSelected(item);
                }
                webView.reload();
                return true;
            }
            onBackPressed();
            return true;
        }
        onBackPressed();
        return true;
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
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // Analytics is told of the start before super.onStart and of the stop before super.onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
