/*
 * Shows the bundled typ_usa typhoon page from the app's assets in the layout's webWeatherView
 * WebView and hands its URL to the base class's setupWebViewClient; everything else, refresh
 * included, is left to the base class.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.selderia.moontideskkj.R;

public class WebWeatherTypUSAFragment extends WebWeatherFragment {
    private WebView webView22;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView22 = (WebView)view.findViewById(R.id.webWeatherView);
        // If the layout has no webWeatherView, nothing is loaded and the base client is never set
        // up.
        if(webView22 == null) return;

        String url = "file:///android_asset/www/typ_usa.html";
        webView22.loadUrl(url);
        setupWebViewClient( url);
    }



    /**
     * Adds no behaviour of its own: there is no local state to reset, so the base refresh does all
     * the work.
     */
    @Override
    public void refresh() {


        super.refresh();

    }
}
