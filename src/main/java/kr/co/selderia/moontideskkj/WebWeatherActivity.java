/*
 * Shows web weather pages as swipeable tabs, drawn from eight fixed groups: fragmentGroups holds
 * class names and titleGroups the matching tab titles, aligned group by group and position by
 * position. onCreate picks the group that contains the "FRAGMENT" extra and builds the pager for
 * it. The fields fragmentNames, titleNames, fragmentName and groupIndex describe the group and
 * page on screen. A fragment that asks for itself through changeContent is scrolled to; if it
 * belongs to another group, the current pages are torn down and a new adapter is built. Back
 * presses step through a page's web history before leaving the activity.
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

import java.util.ArrayList;
import java.util.List;

import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.fragments.WebWeatherCloudFctFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherEqkFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherFogFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherLgtFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineAudioWeatherFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineChartFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineForecastFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineLocalAudioWeatherFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineObsFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineRealtimeObsFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherNationFctFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherRadarFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherRainFctFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherSatFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherTypFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherTypJpnFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherTypTWFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherWarnFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherWaveFctFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class WebWeatherActivity extends BaseActivity implements ViewPager.OnPageChangeListener, WebWeatherInterface {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String[]> fragmentGroups;
    private List<String[]> titleGroups;
    /**
     * Index into fragmentGroups of the group on screen; setupViewPager sets it and changeContent
     * compares against it.
     */
    private int    groupIndex;
    private String title = "";
    /**
     * Class name of the page on screen. It is set from the intent, page selection and
     * changeContent, and read by back handling, refresh and setupViewPager.
     */
    private String   fragmentName = "";
    private String[] fragmentNames;
    private String[] titleNames;

    /**
     * Returns the whole group array that lists the given class name, or null when no group does,
     * including when fragmentName is null.
     */
    private String[] findFragmentGroup(String fragmentName) {
        String[] myGroup;

        for (int i = 0; i < fragmentGroups.size(); i++) {
            myGroup = fragmentGroups.get(i);
            for (int j = 0; j < myGroup.length; j++) {
                if (myGroup[j].equals(fragmentName)) {
                    return myGroup;
                }
            }
        }
        return null;
    }
    /**
     * Runs the same search over titleGroups. onCreate calls it with the action-bar title, so it
     * returns the title group whose entries include that title, or null.
     */
    private String[] findTitleGroup(String fragmentName) {
        String[] myGroup;

        for (int i = 0; i < titleGroups.size(); i++) {
            myGroup = titleGroups.get(i);
            for (int j = 0; j < myGroup.length; j++) {
                if (myGroup[j].equals(fragmentName)) {
                    return myGroup;
                }
            }
        }
        return null;
    }
    /**
     * Returns the position of the group that lists this class name, or 0 when none does. For
     * example, the WebWeatherTypFragment name sits in the third group and gives 2.
     */
    private int indexOfGroup( String fragmentName ) {
        for (int i = 0; i < fragmentGroups.size(); i++) {
            String[] myGroup = fragmentGroups.get( i );
            for (int j = 0; j < myGroup.length; j++) {
                if (myGroup[ j ].equals( fragmentName )) {
                    return i;
                }
            }
        }
        return 0;
    }
    /**
     * Position of the class name within the current fragmentNames; 0 when it is absent or no group
     * has been chosen yet.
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
     * The two lists must stay aligned: each titleGroups entry has the same length and order as the
     * fragmentGroups entry at the same index. One index picks both a group and its titles, and one
     * position picks both a page and its title.
     */
    private void initGroups() {
        fragmentGroups = new ArrayList<>();
        titleGroups = new ArrayList<>();

        fragmentGroups.add( new String[] { WebWeatherWaveFctFragment.class.getName(),
                WebWeatherRainFctFragment.class.getName(),
                WebWeatherCloudFctFragment.class.getName() } );
        fragmentGroups.add( new String[] { WebWeatherRadarFragment.class.getName(),
                WebWeatherSatFragment.class.getName(),
                WebWeatherFogFragment.class.getName(),
                WebWeatherLgtFragment.class.getName() } );

        fragmentGroups.add( new String[] { WebWeatherWarnFragment.class.getName(),
                WebWeatherTypFragment.class.getName(),
                WebWeatherEqkFragment.class.getName() } );

        fragmentGroups.add( new String[] { WebWeatherTypJpnFragment.class.getName(),
                WebWeatherTypTWFragment.class.getName() } );

        fragmentGroups.add( new String[] { WebWeatherNationFctFragment.class.getName() } );
        fragmentGroups.add( new String[] { WebWeatherMarineAudioWeatherFragment.class.getName(),
                WebWeatherMarineLocalAudioWeatherFragment.class.getName() } );
        fragmentGroups.add( new String[] { WebWeatherMarineChartFragment.class.getName(),
                WebWeatherMarineRealtimeObsFragment.class.getName()  } );
        fragmentGroups.add( new String[] { WebWeatherMarineObsFragment.class.getName(),
                WebWeatherMarineForecastFragment.class.getName()  } );

        titleGroups.add( new String[]{getResources().getString( R.string.tide_menu_fct_wh_title ),
                getResources().getString( R.string.tide_menu_fct_rain_title ),
                getResources().getString( R.string.tide_menu_fct_cloud_title ) });

        titleGroups.add( new String[]{getResources().getString( R.string.tide_menu_radar_title ),
                getResources().getString( R.string.tide_menu_sat_title ),
                getResources().getString( R.string.tide_menu_fog_title ),
                getResources().getString( R.string.tide_menu_lgt_title ) } );

        titleGroups.add( new String[]{getResources().getString( R.string.tide_menu_warning_title ),
                                      getResources().getString( R.string.tide_menu_fct_typ_title ),
                                      getResources().getString( R.string.tide_menu_eqk_info_title )} );

        titleGroups.add( new String[]{getResources().getString( R.string.tide_menu_typ_jpn_title ),
                getResources().getString( R.string.tide_menu_typ_tw_title ) });

        titleGroups.add( new String[]{getResources().getString( R.string.tide_menu_fct_nation_title ) } );

        titleGroups.add( new String[]{getResources().getString( R.string.tide_menu_marine_weather_title ),
                getResources().getString( R.string.tide_menu_marine_weather_loc_title ) } );

        titleGroups.add( new String[]{getResources().getString( R.string.tide_menu_marine_chart_title ),
                getResources().getString( R.string.tide_menu_marine_realtime_title ) } );

        titleGroups.add( new String[]{getResources().getString( R.string.tide_menu_marine_buoy_title ),
                getResources().getString( R.string.tide_menu_marine_fct_title ) } );
    }
    private void setupViewPager() {
        // Runs once in onCreate and again on every group switch, each time with a fresh adapter
        // over the current fragmentNames and titleNames.
        viewPager.addOnPageChangeListener(this);
        WebWeatherPageAdapter adapter = new WebWeatherPageAdapter( getSupportFragmentManager(), this, fragmentNames, titleNames );
        viewPager.setAdapter(adapter);
        // groupIndex is derived from fragmentName, so callers must set fragmentName first.
        this.groupIndex = indexOfGroup( fragmentName );
        tabLayout.setupWithViewPager( viewPager );
        viewPager.setCurrentItem( indexOfFragment( fragmentName ), true );
    }
    @Override
    protected void onPrepareLayout() {
    }
    @Override
    protected void onPostLayout() {
    }
    public void setContentTitle( String aTitle ) {
        getSupportActionBar().setTitle( aTitle );
    }
    /**
     * Called by a fragment to show its own page. Within the current group it only scrolls;
     * otherwise the target group is found from the requester's class name. For example, with the
     * radar group on screen (groupIndex 1), a request from WebWeatherWarnFragment gives group 2.
     * The pager is then rebuilt with that group's three pages and opens position 0.
     */
    public void changeContent( WebWeatherFragment requester ) {
        String clickedFragmentName = requester.getClass().getName();
        int clickedGroupIndex = indexOfGroup(clickedFragmentName);

        if (this.groupIndex == clickedGroupIndex ) {
            int clickedFragIndex = indexOfFragment( clickedFragmentName );

            this.fragmentName = clickedFragmentName;
            viewPager.setCurrentItem( clickedFragIndex, true );
        }
        else {
            // another group: release the current web views and rebuild the pager
            WebWeatherPageAdapter adapter = (WebWeatherPageAdapter) viewPager.getAdapter();
            for (int i = 0; i < adapter.registeredFragments.size(); i++) {
                Fragment fragment = adapter.registeredFragments.valueAt(i);
                if (fragment != null) {
                    View frameView = fragment.getView();
                    if (frameView != null) {
                        WebView webView = (WebView) frameView.findViewById(R.id.webWeatherView);
                        if (webView != null) {
                            webView.destroy();
                        }
                    }
                    // Because destroyItem never removes pages, the old fragments stay with the
                    // fragment manager until they are removed here; commitAllowingStateLoss lets
                    // the removal go through even after state has been saved.
                    getSupportFragmentManager().beginTransaction().remove( fragment ).commitAllowingStateLoss();
                }
            }

            // All three fields change before setupViewPager, which reads them to build the new
            // adapter, the group index and the starting page.
            this.fragmentName  = clickedFragmentName;
            this.fragmentNames = fragmentGroups.get(clickedGroupIndex);
            this.titleNames    = titleGroups.get(clickedGroupIndex);

            setupViewPager();
        }
    }
    /**
     * Empties the window's view hierarchy before finishing; any failure there is swallowed so that
     * super.finish still runs.
     */
    @Override
    public void finish() {
        try
        {
            ((ViewGroup) this.getWindow().getDecorView()).removeAllViews();
        }
        catch (Exception ex)
        {
        }
        super.finish();
    }
    @Override
    public void onBackPressed() {
        // Finds the WebView of the page on screen through its recorded fragment; it stays null
        // when that page was never instantiated or has no view.
        int fragIndex = indexOfFragment( fragmentName );
        WebWeatherPageAdapter adapter = (WebWeatherPageAdapter) viewPager.getAdapter();
        Fragment webWeatherFragment = adapter.registeredFragments.get( fragIndex );
        WebView webView = null;
        if (webWeatherFragment != null) {
            View frameView = webWeatherFragment.getView();
            if (frameView != null) {
                webView = (WebView) frameView.findViewById( R.id.webWeatherView );
            }
        }
        // Back steps through the WebView's own history when it has any, except on the four listed
        // page types, which always leave through the base activity's handleBackPressed.
        if(webView != null && webView.canGoBack() &&
                !( webWeatherFragment instanceof WebWeatherNationFctFragment )
                && !( webWeatherFragment instanceof WebWeatherTypFragment )
                && !( webWeatherFragment instanceof WebWeatherMarineForecastFragment )
                && !( webWeatherFragment instanceof WebWeatherMarineObsFragment ))
            webView.goBack();
        else
            super.handleBackPressed();
    }
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.content_frame );

        initGroups();

        // A missing or empty "TITLE" extra falls back to the generic web weather title string.
        title = getIntent().getStringExtra( "TITLE" );
        if (title == null || title.equals( "" )) {
            title = getResources().getString( R.string.web_weather_default_title );
        }

        setupViews2();

        getSupportActionBar().setTitle( title );

        fragmentName = getIntent().getStringExtra( "FRAGMENT" );
        // fragmentNames becomes the whole group that contains the requested class, so the tabs
        // show that page together with its siblings.
        fragmentNames = findFragmentGroup( fragmentName );
        // When the title matches no tab, the titles come from the group of the requested fragment.
        titleNames = findTitleGroup( title );
        if (titleNames == null) {
            titleNames = titleGroups.get( indexOfGroup( fragmentName ) );
        }

        // setupViewPager needs these views and the group arrays, so it runs only after both are in
        // place.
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
        // Each recorded page's WebView is destroyed before the activity goes. Pages without a view
        // are skipped, and any exception is logged so that super.onDestroy still runs.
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
            // The home button toggles the left navigation drawer.
            case android.R.id.home: {
                if (!drawerLayout.isDrawerOpen(Gravity.LEFT))
                    drawerLayout.openDrawer(Gravity.LEFT);
                else
                    drawerLayout.closeDrawer(Gravity.LEFT);
                return true;
            }

            case R.id.menu_close: {
                // Close runs the same path as the back key, so it may step back in web history
                // instead of leaving.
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
     * Reloads the page on screen, found through fragmentName's position in registeredFragments;
     * that entry must exist and be a WebWeatherFragment.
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
        // Keeps fragmentName and the action-bar title paired with the selected position of the
        // current group.
        fragmentName = fragmentNames[position];
        getSupportActionBar().setTitle( titleNames[ position ] );
    }

    @Override
    protected void onStart() {
        // The activity's start and stop are reported to Google Analytics around the superclass
        // calls.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * Adapter over one group: it builds each page's fragment from its class name and records every
     * fragment it hands out in registeredFragments by position. This lets the activity reach pages
     * and their WebViews. Each group switch creates a new adapter, which starts with an empty
     * record.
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
         * Leaves context unset; the activity uses the four-argument constructor, whose context
         * getItem passes to Fragment.instantiate.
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
            // Reuses the fragment recorded for this position; otherwise creates one from the class
            // name without arguments.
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
            // Whatever fragment the superclass returns, whether restored or newly built by
            // getItem, is recorded under its position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);

            return fragment;
        }
    }
}
