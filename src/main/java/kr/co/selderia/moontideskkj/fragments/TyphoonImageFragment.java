/*
 * Displays a typhoon image by loading a bundled HTML page into a WebView and then handing it the
 * image URL. The URL is taken from saved state or arguments in onViewCreated and written back in
 * onSaveInstanceState. After the asset page finishes loading, showImage calls the page's setImage
 * function with the URL as a quoted string. Navigation to any other address is blocked, so the
 * view stays on the asset page.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class TyphoonImageFragment extends Fragment  {
    public static final String TAG = "TyphoonImageFragment";

    public static final String ARG_IMAGE_URL = "arg_image_url";
    private String  imageUrl;

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root.
        View view = inflater.inflate(R.layout.web_view, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if ( this.imageUrl != null ) {
            outState.putString(ARG_IMAGE_URL, this.imageUrl);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // As in the list fragment, saved state wins over the arguments. If neither holds the key,
        // imageUrl stays null.
        Bundle args = (savedInstanceState != null)? savedInstanceState : getArguments();
        if ( args != null ) {
            imageUrl = args.getString(ARG_IMAGE_URL);
        }
        AppUtility.debug(TAG, "mImageUrl : " + imageUrl);

        this.webView = (WebView) view.findViewById(R.id.webWeatherView);
        // Without the expected WebView in the layout, nothing is configured or loaded.
        if ( this.webView == null ) {
            return;
        }

        String url = "file:///android_asset/www/typhoon_image.html";

        setupWebView(url);
        // Runs even when setupWebView returned early, in which case the page loads with default
        // settings and no page-finished callback.
        webView.loadUrl(url);
    }

    protected void setupWebView(final String url) {
        if ( getView() == null ) {
            return;
        }

        this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.getSettings().setBuiltInZoomControls(true);
        // JavaScript must be enabled for the setImage call in showImage to run.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setGeolocationEnabled(true);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            this.webView.getSettings().setDisplayZoomControls(true);

        }
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            try {
                // Lets scripts in the file-based asset page reach other origins. Any
                // NullPointerException raised by the call is ignored.
                this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            } catch (NullPointerException e) {

            }
        }

        this.webView.setWebViewClient(new WebViewClient() {
            // only the local page itself may load inside this view
            public boolean shouldOverrideUrlLoading(WebView view, String url2) {
                // The comparison ignores case. For example, a link to any web address differs from
                // the asset URL and returns true, which cancels that load, while a reload of the
                // asset URL itself returns false and proceeds.
                if ( !url2.equalsIgnoreCase(url) ) {
                    return true;
                }
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                view.setVisibility(View.VISIBLE);
                // Injecting here guarantees setImage is defined, because the page's scripts have
                // loaded by the time this callback fires.
                showImage();
            }
        });
    }

    private void showImage() {
        try {
            // quoted as a JS string literal so the URL cannot break out of the call
            String quotedUrl = JSONObject.quote(String.valueOf(imageUrl));
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                // From KitKat on, the script runs without navigating the view, and the null
                // callback discards its result. Older versions fall back to a javascript: URL.
                this.webView.evaluateJavascript("setImage(" + quotedUrl + ");", null);
            } else {
                this.webView.loadUrl("javascript:setImage(" + quotedUrl + ");", null);
            }
        } catch (Exception e) {
            // Any failure while injecting is logged and swallowed, leaving the page shown without
            // an image.
            AppUtility.warn(TAG, e.getMessage(), e);
        }
    }
}
