/*
 * Shows a fixed remote marine list page directly in a WebView and lets the WebView follow links
 * itself. onViewCreated loads the page, then installs a client through setupWebViewClient. On each
 * finished page, that client shows the web view, hides the progress bar and clears the click
 * handler of the first image. refresh shows the progress bar, looks the web view up again and
 * reloads the same start page, not the page currently shown.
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

public class WebWeatherMarineLocalAudioWeatherFragment extends WebWeatherFragment {
    private WebView webView9;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView9 = (WebView) view.findViewById(R.id.webWeatherView);

        if (webView9 == null) return;

        webView9.loadUrl("http://marine.kma.go.kr/m/local_list.html");

        setupWebViewClient("http://marine.kma.go.kr/m/local_list.html");
    }

    @Override
    protected void setupWebViewClient(final String url) {
        View view = this.getView();
        // Without a view there is no progress bar to capture, so no client is installed.
        if (view == null) return;

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

        webView9.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first img element in the document has its onclick cleared; other images
                // keep theirs.
                view.loadUrl("javascript:document.getElementsByTagName('img')[0].onclick=null;");
                view.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                requestUrl.equalsIgnoreCase(url);
                // Returning false lets the WebView load every requested link itself.
                return false;
            }
        });
    }

    @Override
    public void refresh() {
        View view = getView();
        if (view == null) return;

        // Shown again here; the installed client's onPageFinished hides it when the reload ends.
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        // Looked up from the current view instead of relying on the field set in onViewCreated.
        webView9 = (WebView) view.findViewById(R.id.webWeatherView);
        if (webView9 == null) return;

        webView9.loadUrl("http://marine.kma.go.kr/m/local_list.html");
    }
}
