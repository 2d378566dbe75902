/*
 * Shows one typhoon image page in a ViewPager under a toolbar title. The image URL and title come
 * from saved state after recreation, and from the launching intent otherwise. The URL reaches
 * TyphoonImageFragment through its argument bundle under ARG_IMAGE_URL. Up and the close menu item
 * both go through the shared back handling.
 */
package kr.co.selderia.moontideskkj;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import kr.co.selderia.moontideskkj.adapters.TabsAdapter;
import kr.co.selderia.moontideskkj.fragments.TyphoonImageFragment;

public class TyphoonImageActivity extends AdInitActivity {
    /**
     * These keys serve both the launching intent extras and the saved-state bundle.
     */
    public static final String ARG_IMAGE_URL = "arg_image_url";
    public static final String ARG_TITLE = "arg_title";
    protected TabsAdapter tabsAdapter;
    protected ViewPager viewPager;
    private String imageUrl;
    private String title;

    @Override
    public void onBackPressed() {
        super.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity starts with no intent, both fields stay null and the title falls back to
        // the default below.
        if (savedInstanceState != null) {
            imageUrl = savedInstanceState.getString(ARG_IMAGE_URL);
            title = savedInstanceState.getString(ARG_TITLE);
        } else {
            final Intent intent = getIntent();
            if (intent != null) {
                imageUrl = intent.getStringExtra(ARG_IMAGE_URL);
                title = intent.getStringExtra(ARG_TITLE);
            }
        }

        setContentView(R.layout.activity_typhoon_image);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        // A null or empty title falls back to the default string resource.
        if (!"".equals(title) && title != null) {
            actionBar.setTitle(title);
        } else {
            actionBar.setTitle(R.string.fragment_typhoon_image);
        }

        setupAdView();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabsAdapter = new TabsAdapter(this);
        // The fragment gets the URL as it stands now through its args bundle; it does not read the
        // imageUrl field.
        final Bundle args = new Bundle();
        args.putString(TyphoonImageActivity.ARG_IMAGE_URL, imageUrl);
        // The adapter holds a single tab, which is shown as the current page.
        tabsAdapter.addTab(TyphoonImageFragment.class, args, R.string.tab_typhoon_image);
        viewPager.setAdapter(tabsAdapter);
        viewPager.setCurrentItem(0);

        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_only, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored URL is replaced, and onSaveInstanceState saves the new value; the title is
        // not read from the new intent.
        imageUrl = intent.getStringExtra(ARG_IMAGE_URL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.menu_close:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null fields are left out of the bundle, so a restore reads null for them and the title
        // takes the default.
        if (imageUrl != null) outState.putString(ARG_IMAGE_URL, imageUrl);
        if (title != null) outState.putString(ARG_TITLE, title);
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
}
