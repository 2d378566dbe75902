/*
 * Shows the bundled cloud forecast asset page in the shared weather WebView. The base class
 * handles the layout, WebView settings, progress bar and reload.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import kr.co.selderia.moontideskkj.R;

public class WebWeatherCloudFctFragment extends WebWeatherFragment {
    private WebView webView2 = null;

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

        // This finds the same view that the base onViewCreated stored in webView, so the base
        // setupWebViewClient and refresh act on this page.
        webView2 = (WebView) view.findViewById(R.id.webWeatherView);
        if (webView2 == null) {
            return;
        }
        String url = "file:///android_asset/www/cloud_fct.html";
        webView2.loadUrl(url);
        // Called after loadUrl. It replaces the base client so that only this asset URL loads, and
        // any link leading away from it is swallowed.
        setupWebViewClient(url);
    }

    @Override
    public void refresh() {
        super.refresh();
    }
}
