/*
 * Shows a fixed remote http page in the shared WebView and overrides setupWebViewClient to work on
 * webView6. After each page finishes, the first image's click handler is cleared. Links load
 * inside the WebView, and refresh loads the start URL again instead of reloading the current page.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import kr.co.selderia.moontideskkj.R;

public class WebWeatherMarineAudioWeatherFragment extends WebWeatherFragment {
    private WebView webView6 = null;

    /**
     * Replaces the client installed by the base onViewCreated. It must run after webView6 is set
     * and while the view exists.
     */
    @Override
    protected void setupWebViewClient(final String currentUrl) {
        final View view = getView();
        if (view == null) {
            return;
        }
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

        webView6.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView pageView, String url) {
                // Runs as a javascript: URL after each load and removes the onclick of the page's
                // first img element. It relies on JavaScript being enabled by the base
                // onViewCreated.
                pageView.loadUrl("javascript:document.getElementsByTagName('img')[0].onclick=null;");
                pageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView pageView, final String url) {
                if (url.equalsIgnoreCase(currentUrl)) {
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView6 = (WebView) view.findViewById(R.id.webWeatherView);
        if (webView6 == null) {
            return;
        }

        String url = "http://marine.kma.go.kr/m/sub001_1.html";
        webView6.loadUrl(url);
        setupWebViewClient(url);
    }

    @Override
    public void refresh() {
        // Loads the start URL again rather than calling reload, so any page the user navigated to
        // is left. The progress bar is shown first and hidden by onPageFinished.
        final View view = getView();
        if (view == null) {
            return;
        }

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        webView6 = (WebView) view.findViewById(R.id.webWeatherView);
        if (webView6 == null) {
            return;
        }
        webView6.loadUrl("http://marine.kma.go.kr/m/sub001_1.html");
    }
}
