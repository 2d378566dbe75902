package kr.co.selderia.moontideskkj;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Base of the app's screens. It puts the banner ad into the R.id.ads container of the layout,
 * when the layout has one, tells MainApplication which screen is on top, and closes the screen
 * when the user leaves it.
 */
public abstract class AdInitActivity extends AppCompatActivity {

    protected AdView adView;

    @Override
    protected void onResume() {
        super.onResume();

        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        if (MainApplication.getCurrentActivity() == this) {
            MainApplication.setCurrentActivity(null);
        }

        super.onPause();
    }

    protected void setupAdView() {
        setupAdViewWithSize(AdSize.BANNER);
    }

    /**
     * Does nothing when the layout has no R.id.ads container.
     */
    protected void setupAdViewWithSize(AdSize adSize) {
        View container = findViewById(R.id.ads);
        if (!(container instanceof ViewGroup)) return;

        adView = new AdView(this);
        adView.setAdSize(adSize);
        ((ViewGroup) container).addView(adView);
    }

    protected void loadAd() {
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    protected void handleBackPressed() {
        finish();
    }
}
