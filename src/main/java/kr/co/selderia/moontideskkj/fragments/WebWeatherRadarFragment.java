/*
 * Shows a bundled radar page from the app's assets in the layout's webWeatherView WebView, with a
 * floating play button laid over it. onViewCreated loads the page, gives its URL to the base
 * class's setupWebViewClient, then adds the button; each tap flips the playing flag, swaps the
 * icon and calls the page's toggle_slideshow() script. refresh returns the flag and icon to the
 * stopped state after the base refresh.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.selderia.moontideskkj.R;

public class WebWeatherRadarFragment extends WebWeatherFragment {
    private WebView webView16;

    /**
     * Tracks only what the button has asked for; the page's slideshow state is toggled and never
     * read back, so this flag and the icon stay in step only through this class.
     */
    boolean playing = false;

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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView16 = (WebView)view.findViewById(R.id.webWeatherView);
        // Without the WebView the method returns before the button is added, so playButton stays
        // null; refresh checks for that.
        if(webView16 == null) return;

        String url = "file:///android_asset/www/radar.html";
        webView16.loadUrl(url);
        setupWebViewClient( url);


        RelativeLayout wrapper = view.findViewById(R.id.wrapper);

        // Inflating with a null parent drops the layout's own layout_ attributes, so match-parent
        // params are set by hand before the overlay joins the wrapper.
        FrameLayout leftView = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.floating_play_button, null);
        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        leftView.setLayoutParams(frame);

        wrapper.addView(leftView);

        playButton = (ImageButton)leftView.findViewById(R.id.play_button);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playing = !playing;
                // Reads the flag after the flip: playing true shows the pause icon, false shows
                // the play icon.
                playButton.setImageResource(!playing ? R.drawable.icon_play : R.drawable.icon_pause);

                // evaluateJavascript exists from KitKat on; older versions run the same call
                // through a javascript: URL. Any return value is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView16.evaluateJavascript("toggle_slideshow();", null);
                } else {
                    webView16.loadUrl("javascript:toggle_slideshow();");
                }
            }
        });
    }


    @Override
    public void refresh() {


        super.refresh();

        // The null check covers a refresh before the button exists. With playing false, the next
        // tap sends toggle_slideshow() and shows pause again.
        if(playButton != null) playButton.setImageResource(R.drawable.icon_play);
        playing = false;

    }


}
