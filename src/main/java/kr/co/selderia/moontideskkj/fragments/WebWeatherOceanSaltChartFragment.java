/*
 * Shows a bundled HTML chart from the app's assets in a WebView, with a floating play button laid
 * over it. Each tap flips playing, swaps the icon between pause and play, and calls
 * toggle_slideshow() in the page. The call uses evaluateJavascript on KitKat and later and a
 * javascript: URL before that. refresh runs the superclass refresh, then puts the button back to
 * its play state.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import kr.co.selderia.moontideskkj.R;

public class WebWeatherOceanSaltChartFragment extends WebWeatherFragment {
    private WebView webView13;
    ImageButton playButton;
    /**
     * True while the button shows the pause icon; flipped on each tap and cleared by refresh.
     */
    private boolean playing = false;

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

        webView13 = (WebView) view.findViewById(R.id.webWeatherView);

        if (webView13 == null) return;

        webView13.loadUrl("file:///android_asset/www/ocean_salt_chart.html");

        setupWebViewClient("file:///android_asset/www/ocean_salt_chart.html");

        RelativeLayout wrapper = (RelativeLayout) view.findViewById(R.id.wrapper);
        // Inflated without a parent, so its layout params are set by hand; MATCH_PARENT makes the
        // overlay cover the whole wrapper.
        FrameLayout buttonLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.floating_play_button, null);
        buttonLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        wrapper.addView(buttonLayout);

        playButton = (ImageButton) buttonLayout.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and icon change before the page is told to toggle, so they follow the
                // taps.
                playing = !playing;
                playButton.setImageResource(playing ? R.drawable.pause_xl : R.drawable.play_xl);

                // evaluateJavascript exists from KitKat (API 19) on; older versions run the call
                // as a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView13.evaluateJavascript("toggle_slideshow();", null);
                } else {
                    webView13.loadUrl("javascript:toggle_slideshow();");
                }
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();

        // playButton stays null if onViewCreated returned before creating it, hence the check.
        if (playButton != null) playButton.setImageResource(R.drawable.play_xl);
        // Reset so the next tap sets playing to true and shows the pause icon.
        playing = false;
    }
}
