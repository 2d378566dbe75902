/*
 * Hosts a weather page in a WebView inside the web_weather layout, with a progress bar shown until
 * the page finishes. onViewCreated configures the WebView (JavaScript, zoom, alert dialogs,
 * file-URL access) and stores it in webView. Subclasses then load their URL and may call
 * setupWebViewClient to pin navigation to it. refresh re-finds the WebView, shows the progress bar
 * and reloads, and onPageFinished hides the bar again.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import kr.co.selderia.moontideskkj.R;

public class WebWeatherFragment extends Fragment {
    protected WebView webView = null;

    /**
     * Must run after onViewCreated has set webView and while getView is non-null, otherwise
     * nothing is installed. It replaces the client from onViewCreated but keeps the progress
     * handling. Only a case-insensitive match of currentUrl loads; returning true for any other
     * link cancels it.
     */
    protected void setupWebViewClient(final String currentUrl) {
        final View view = getView();
        if (view == null) {
            return;
        }
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView pageView, String url) {
                pageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView pageView, final String url) {
                if (url.equalsIgnoreCase(currentUrl)) {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_weather, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(R.id.webWeatherView);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        if (webView == null) {
            return;
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView pageView, String url) {
                pageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Shows page alert() calls as a native dialog and confirms at once, so the script resumes
        // without waiting for the user.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true).show();
                result.confirm();
                return true;
            }
        });

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(true);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            } catch (NullPointerException e) {}
        }
    }

    /**
     * Works from the current view rather than from cached state, so it does nothing before the
     * view exists. The progress bar shown here is hidden by whichever client's onPageFinished is
     * installed.
     */
    public void refresh() {
        final View view = getView();
        if (view == null) {
            return;
        }

        webView = (WebView) view.findViewById(R.id.webWeatherView);
        if (webView == null) {
            return;
        }

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        webView.reload();
    }
}
