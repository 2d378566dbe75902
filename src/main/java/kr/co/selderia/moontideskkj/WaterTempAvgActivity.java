/*
 * Shows an HTML page bundled in the app's assets inside a WebView, placed in the shared base
 * layout with an ad and a menu fragment. setupWebView blocks navigation away from the page and
 * shows a progress overlay while it loads. It also turns JavaScript alerts into native dialogs and
 * then loads the asset page. The refresh menu item reloads that page.
 */
package kr.co.selderia.moontideskkj;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import kr.co.selderia.moontideskkj.base.BaseActivity;

public class WaterTempAvgActivity extends BaseActivity {
    /**
     * setupWebView assigns this field, and the refresh menu item reloads it, so setupWebView must
     * run in onCreate before any menu action.
     */
    private WebView webView;

    private void setupWebView() {
        webView = (WebView) this.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // 페이지 안의 링크 이동은 막는다
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress overlay is shown when loading starts and hidden when the page
                // finishes.
                findViewById(R.id.progressBarWrapper).setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progressBarWrapper).setVisibility(View.INVISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The alert text is shown as a cancelable native dialog. Confirming the JsResult
                // at once lets page script continue without waiting for the dialog to close, and
                // returning true keeps WebView from showing its own alert.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setCancelable(true)
                        .show();
                result.confirm();
                return true;
            }
        });
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(true);
        // JavaScript is enabled for the asset page, together with built-in zoom, overview-mode
        // scaling and geolocation.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setGeolocationEnabled(true);

        // Each setting is called only at or above the API level that introduced it, so older
        // devices skip it.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(true);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                // Allows script in file: pages to load content from any origin.
                webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            } catch (NullPointerException e) {
                // 설정에 실패해도 무시한다
            }
        }

        webView.loadUrl("file:///android_asset/www/water_temp_avg.html");
    }

    @Override
    protected void onPrepareLayout() {

    }

    @Override
    protected void onPostLayout() {

    }

    @Override
    public void onBackPressed() {
        super.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come first, because setupViews2, the ad, the menu fragment and
        // setupWebView all look up views in this layout.
        setContentView(R.layout.activity_water_temp_avg);
        setupViews2();
        getSupportActionBar().setTitle(R.string.water_temp_avg);
        setupAdView();
        addMenuFragment(savedInstanceState);

        setupWebView();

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
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // The refresh item reloads the current asset page in place.
                webView.reload();
                return true;
            case R.id.menu_close:
                this.onBackPressed();
                return true;
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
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
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
