/*
 * Shows the bundled fog asset page and adds a floating play/pause button that calls the page's
 * toggle_slideshow() function. slideshowPlaying follows the page's state only through this button.
 * For that reason refresh resets both the flag and the icon after the base reload.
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

public class WebWeatherFogFragment extends WebWeatherFragment {
    private WebView webView4 = null;
    /**
     * Assumes the slideshow is stopped when the page loads.
     */
    private boolean slideshowPlaying = false;
    ImageButton playButton;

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

        webView4 = (WebView) view.findViewById(R.id.webWeatherView);
        if (webView4 == null) {
            return;
        }

        String url = "file:///android_asset/www/fog.html";
        webView4.loadUrl(url);
        setupWebViewClient(url);

        RelativeLayout wrapper = (RelativeLayout) view.findViewById(R.id.wrapper);
        // The button layout is inflated with no parent, so the root's XML layout params are
        // dropped. Params that fill the wrapper are set explicitly before it is added.
        FrameLayout playButtonLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.floating_play_button, null);
        playButtonLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wrapper.addView(playButtonLayout);

        playButton = (ImageButton) playButtonLayout.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideshowPlaying = !slideshowPlaying;
                // icon while the slideshow is stopped / running
                if (!slideshowPlaying) {
                    playButton.setImageResource(R.drawable.icon_play);
                } else {
                    playButton.setImageResource(R.drawable.icon_pause);
                }
                // evaluateJavascript exists from API 19 (KitKat). Older versions run the same call
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView4.evaluateJavascript("toggle_slideshow();", null);
                } else {
                    webView4.loadUrl("javascript:toggle_slideshow();");
                }
            }
        });
    }

    @Override
    public void refresh() {
        // The reload restarts the page's scripts, so the icon and the flag go back to the stopped
        // state to match.
        super.refresh();
        if (playButton != null) {
            playButton.setImageResource(R.drawable.icon_play);
        }
        slideshowPlaying = false;
    }
}
