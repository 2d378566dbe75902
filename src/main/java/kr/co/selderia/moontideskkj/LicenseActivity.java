package kr.co.selderia.moontideskkj;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import kr.co.selderia.moontideskkj.util.AppUtility;

/**
 * The open-source licences of the libraries the app uses, from the bundled page
 * assets/www/licenses.html. Opened from the settings screen; links on the page open in the
 * browser.
 */
public class LicenseActivity extends AdInitActivity {
    private static final String TAG = LicenseActivity.class.getName();
    public static final String LICENSES_URL = "file:///android_asset/www/licenses.html";

    private WebView webView;

    @Override
    public void onBackPressed() {
        super.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.license_title);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        webView = (WebView) findViewById(R.id.license_web_view);
        webView.setWebViewClient(new WebViewClient() {
            // The bundled page stays in the WebView; its links to the licence texts go to the
            // browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("file:")) return false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    AppUtility.warn(TAG, e.getMessage(), e);
                }
                return true;
            }
        });
        webView.loadUrl(LICENSES_URL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_close:
                super.handleBackPressed();
                return true;
            case android.R.id.home:
                super.handleBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
