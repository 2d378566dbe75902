/*
 * Hosts the settings screen: a toolbar with an up arrow and a title, SettingsFragment placed in
 * the content container, and an ad view. While the activity is alive, it listens to the shared
 * preferences. When the widget alpha key or the icon pack key changes, it asks each of the three
 * widget providers to update; every other key is ignored. The listener is registered in onCreate
 * and removed in onDestroy.
 */
package kr.co.selderia.moontideskkj;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import kr.co.selderia.moontideskkj.appwidget.AppWidgetFullSizeProvider;
import kr.co.selderia.moontideskkj.appwidget.AppWidgetMidSizeProvider;
import kr.co.selderia.moontideskkj.appwidget.AppWidgetMidSizeWeatherProvider;
import kr.co.selderia.moontideskkj.fragments.SettingsFragment;
import kr.co.selderia.moontideskkj.util.PrefUtility;

public class PreferenceActivity extends AdInitActivity {
    public static final String SHOW_FAVORITE_LIST = "SHOW_FAVORITE_LIST";
    Toolbar toolbar;

    @Override
    public void onBackPressed() {
        super.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        setSupportActionBar(toolbar = (Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.preference_title);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        // Looks up the platform's action bar title view by resource name. getIdentifier returns 0
        // when there is no such id and findViewById may return null, so both are checked before
        // the text is colored white.
        int resId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (resId > 0) {
            TextView textView = (TextView) findViewById(resId);
            if (textView != null) {
                textView.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // replace swaps out any fragment already in the content container, such as one restored
        // after recreation, so only one settings fragment is shown.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, Fragment.instantiate(this, SettingsFragment.class.getName()));
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();

        setupAdView();

        // Registered through the field rather than an inline listener, because SharedPreferences
        // holds its listeners only weakly; the field keeps this one alive until onDestroy removes
        // it.
        PrefUtility.getPreference().registerOnSharedPreferenceChangeListener(preferenceListener);

        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preferences, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        PrefUtility.getPreference().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Close and home both use the base class's handleBackPressed.
            case R.id.menu_close:
                super.handleBackPressed();
                return true;
            case android.R.id.home:
                super.handleBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * Only the alpha key and the icon pack key reach the widget updates below; any other key
     * returns early.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals(getResources().getString(R.string.preference_key_widgets_alpha))) {
                long alpha = PrefUtility.getLong(key, -1L);
            } else if (key.equals("pref_icon_pack")) {
            } else {
                return;
            }

            // All three widget providers are refreshed with the base context whichever of the two
            // keys changed.
            AppWidgetFullSizeProvider.updateWidgetClock(getBaseContext());
            AppWidgetMidSizeProvider.updateWidgetClock(getBaseContext());
            AppWidgetMidSizeWeatherProvider.updateWidgetClock(getBaseContext());
        }
    };
}
