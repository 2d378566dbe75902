/*
 * Shows one image from a URL in a full-screen translucent dialog with pinch zoom and a close
 * button. On first creation the URL comes from the ARG_IMAGE_URL argument. After that it comes
 * from the saved state, where onSaveInstanceState writes it back under the same key.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import kr.co.selderia.moontideskkj.R;

public class ImageViewFragment  extends DialogFragment {
    public static final String ARG_IMAGE_URL = "arg_image_url";

    private String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Uses the DialogAnimation style for the window's enter and exit animations.
        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_image_view, container, false);

        // On first creation there is no saved state, so the arguments bundle is read instead; both
        // bundles use the ARG_IMAGE_URL key.
        if(savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        imageUrl = savedInstanceState.getString(ARG_IMAGE_URL);

        ImageViewTouch iv = (ImageViewTouch) root.findViewById(R.id.image1);
        // fitCenter scales the whole image to fit inside the zoomable view before any zooming.
        Glide.with(getActivity()).load(imageUrl).fitCenter().into(iv);

        ImageButton x = (ImageButton) root.findViewById(R.id.x);
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The URL is written only when one was read, so a later restore without it gets null.
        if(imageUrl != null) {
            outState.putString(ARG_IMAGE_URL, imageUrl);
        }
    }
}
