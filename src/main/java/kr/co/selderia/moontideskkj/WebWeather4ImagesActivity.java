/*
 * Shows four web weather pages as swipeable tabs, built from two parallel arrays: titles[i] labels
 * the tab and the action-bar title for the fragment class named in fragmentNames[i]. onCreate
 * fills the arrays, and the pager adapter then creates each page's fragment from its class name
 * and records it by position in registeredFragments. The fragmentName field tracks the page on
 * screen. onPageSelected and changeContent update it, and refreshCurrentFragment reads it to find
 * the fragment to reload. onDestroy walks the recorded fragments and destroys each one's WebView.
 */
package kr.co.selderia.moontideskkj;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.tabs.TabLayout;

import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.fragments.WebWeatherFogFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherLgtFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherRadarFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherSatFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class WebWeather4ImagesActivity extends BaseActivity implements ViewPager.OnPageChangeListener, WebWeatherInterface {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String   title   = "";
    private String   fragmentName = "";
    private String[] fragmentNames;
    private String[] titles;
    /**
     * Linear search for a class name, returning its position, or 0 when it is absent, null, or the
     * arrays are not built yet. For example, the fog fragment's class name gives 2, while an
     * unknown name falls back to the first tab.
     */
    private int indexOfFragment( String fragmentName ) {
        for (int i = 0; fragmentNames != null && i < fragmentNames.length; i++) {
            AppUtility.debug( "DEBUG", "myGroup[i] : " + fragmentNames[i] );
            if (fragmentNames[i].equals( fragmentName )) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Both arrays must keep the same order and length, since one position indexes both; this must
     * run before setupViewPager, which hands them to the adapter.
     */
    private void initFragmentNames() {
        titles = new String[]{getResources().getString( R.string.tide_menu_radar_title ),
                              getResources().getString( R.string.tide_menu_sat_title ),
                              getResources().getString( R.string.tide_menu_fog_title ),
                              getResources().getString( R.string.tide_menu_lgt_title )};
        fragmentNames = new String[]{WebWeatherRadarFragment.class.getName(),
                                     WebWeatherSatFragment.class.getName(),
                                     WebWeatherFogFragment.class.getName(),
                                     WebWeatherLgtFragment.class.getName()};
    }
    private void setupViewPager() {
        // Registers this activity so that onPageSelected keeps fragmentName and the title in step
        // with swipes and tab taps.
        viewPager.addOnPageChangeListener( this );
        WebWeatherPageAdapter adapter = new WebWeatherPageAdapter( getSupportFragmentManager(), this, fragmentNames, titles );
        viewPager.setAdapter( adapter );
        // setupWithViewPager builds one tab per page from the adapter's getPageTitle, so it comes
        // after setAdapter.
        tabLayout.setupWithViewPager( viewPager );
        // Opens the page named by fragmentName with a smooth scroll; a null or unmatched name
        // opens position 0.
        viewPager.setCurrentItem( indexOfFragment( this.fragmentName ), true );
    }
    @Override
    protected void onPrepareLayout() {
    }
    @Override
    protected void onPostLayout() {
    }
    /**
     * Called by a fragment to bring its own page forward. The requester's runtime class name is
     * matched against fragmentNames and the pager scrolls there. The name is recorded so that
     * later refreshes target that page.
     */
    @Override
    public void changeContent( WebWeatherFragment requester ) {
        AppUtility.debug( "WebWeather4ImagesActivity", "Fragment name : " + requester.getClass().getName() );

        String clickedFragmentName = requester.getClass().getName();
        int clickedFragIndex = indexOfFragment( clickedFragmentName );

        this.fragmentName = clickedFragmentName;
        viewPager.setCurrentItem( clickedFragIndex, true );

    }
    @Override
    public void setContentTitle(String contentTitle)
    {
        // The action bar can be absent, so the title is set only when one exists.
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(contentTitle);
    }
    @Override
    public void onBackPressed() {
        super.handleBackPressed();
    }
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.content_frame );

        initFragmentNames();

        // The "TITLE" extra sets the first action-bar title; a missing or empty value falls back
        // to the radar title string, which is the first tab's label.
        title = getIntent().getStringExtra( "TITLE" );
        if( title == null || title.equals( "" ) ) {
            title = getResources().getString( R.string.tide_menu_radar_title );
        }

        setupViews2();

        getSupportActionBar().setTitle( title );

        // Read before setupViewPager resolves it to a position; when the extra is absent this is
        // null and the pager starts on the first page.
        fragmentName = getIntent().getStringExtra( "FRAGMENT" );

        tabLayout = (TabLayout) findViewById( R.id.tabbar );
        viewPager = (ViewPager) findViewById( R.id.pager );

        setupViewPager();

        setupAdView();

        addMenuFragment( savedInstanceState );
        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.web_weather, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Each recorded page's WebView, found by the webWeatherView id, is destroyed before the
        // activity goes. Pages without a view are skipped, and any exception is logged so that
        // super.onDestroy still runs.
        try {
            WebWeatherPageAdapter adapter = (WebWeatherPageAdapter) viewPager.getAdapter();
            for (int j = 0; j < adapter.registeredFragments.size(); j++) {
                Fragment fragment = adapter.registeredFragments.valueAt(j);
                if (fragment != null) {
                    View frameView = fragment.getView();
                    if (frameView != null) {
                        WebView webView = (WebView) frameView.findViewById(R.id.webWeatherView);
                        if (webView != null) {
                            webView.destroy();
                        }
                    }
                }
            }
        }
        catch( Exception e ) {
            Log.e( "WebWeatherActivity", e.getMessage() );
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isSelected = false;

        int nSelectedId = menuItem.getItemId();
        switch (nSelectedId) {
            // The home button toggles the left navigation drawer instead of navigating up.
            case android.R.id.home: {
                if (!drawerLayout.isDrawerOpen(Gravity.LEFT))
                    drawerLayout.openDrawer(Gravity.LEFT);
                else
                    drawerLayout.closeDrawer(Gravity.LEFT);
                return true;
            }

            case R.id.menu_close: {
                // Close goes through the same path as the back key, which here is the base
                // activity's handleBackPressed.
                onBackPressed();

                return true;
            }

            case R.id.menu_refresh: {
                refreshCurrentFragment();

                return true;
            }

            default: {
                isSelected = super.onOptionsItemSelected(menuItem);
            }
        }

        return isSelected;
    }

    /**
     * Finds the page on screen by fragmentName's position in registeredFragments, which holds only
     * pages that went through instantiateItem. The entry there must be a WebWeatherFragment for
     * the cast.
     */
    private void refreshCurrentFragment() {
        int clickedFragIndex = indexOfFragment( this.fragmentName);
        WebWeatherPageAdapter adapter = (WebWeatherPageAdapter) viewPager.getAdapter();
        WebWeatherFragment fragment = (WebWeatherFragment)adapter.registeredFragments.get( clickedFragIndex);
        fragment.refresh();
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override
    public void onPageSelected(int position) {
        // A position indexes fragmentNames and titles alike, so the selected page's name and label
        // stay paired.
        fragmentName = fragmentNames[position];
        getSupportActionBar().setTitle(titles[position]);
    }
    @Override
    protected void onStart() {
        // The activity start is reported to Google Analytics before the superclass onStart; onStop
        // mirrors this with reportActivityStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }
    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * Turns class names into page fragments and records every fragment it hands out in
     * registeredFragments, keyed by position. This lets the activity reach a page's fragment and
     * its WebView later; a lookup of a position never instantiated returns null.
     */
    class WebWeatherPageAdapter extends FragmentStatePagerAdapter {
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
        Context context;
        protected String[]   fragmentNames;
        protected String[]   titles;

        public WebWeatherPageAdapter(FragmentManager fm, Context context, String[] fragmentNames, String[] titles) {
            super(fm);

            this.context = context;
            this.fragmentNames = fragmentNames;
            this.titles = titles;
        }

        /**
         * This constructor leaves context unset; the activity uses the four-argument one, which
         * supplies the context that getItem passes to Fragment.instantiate.
         */
        public WebWeatherPageAdapter(FragmentManager fm, String[] fragmentNames, String[] titles) {
            super(fm);

            this.fragmentNames = fragmentNames;
            this.titles = titles;
        }

        // pages are never destroyed, registered fragments stay in place
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return fragmentNames.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment already recorded for this position is returned again; otherwise a new one
            // is built from its class name without arguments.
            Fragment fm = getRegisteredFragment(position);
            if (fm == null) {
                fm = Fragment.instantiate(context, fragmentNames[position]);
            }

            return fm;
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            return titles[ position ];
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either restores a saved fragment or calls getItem; whichever instance
            // it returns is recorded under its position before being handed back.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);

            return fragment;
        }
    }
}
