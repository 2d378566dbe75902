/*
 * Hosts a tabbed, swipeable screen of two web-based weather pages, one built from
 * WebWeatherMarineForecastFragment and one from WebWeatherMarineObsFragment. onCreate builds the
 * parallel arrays of tab titles and fragment class names, reads an optional title and starting
 * page from the launching intent, then wires the pager, its adapter and the tab bar. The
 * currentFragment field holds the class name of the page treated as current; onPageSelected and
 * changeContent write it, and indexOfFragment maps it back to a position for startup and refresh.
 * The inner adapter records each fragment it instantiates so refresh and onDestroy can reach the
 * live pages.
 */
package kr.co.selderia.moontideskkj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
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
import kr.co.selderia.moontideskkj.fragments.WebWeatherFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineForecastFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineObsFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class WebWeatherKmaOceanWeatherActivity extends BaseActivity implements ViewPager.OnPageChangeListener,  WebWeatherInterface {
    private String title="";
    /**
     * Starts empty, is replaced in onCreate by the intent's "FRAGMENT" extra, which may be null,
     * and is then kept in step by onPageSelected and changeContent.
     */
    private String currentFragment="";
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Parallel arrays: tabTitles[i] labels the page built from fragmentClassNames[i], so both must
     * keep the same length and order.
     */
    private String[] tabTitles;
    private String[] fragmentClassNames;

    /**
     * Back handling is left to the base class, and the close menu item also routes through here.
     */
    @Override
    public void onBackPressed() {
        super.handleBackPressed();
    }

    /**
     * Keeps currentFragment pointing at the shown page so a later refresh reaches that page.
     */
    @Override
    public void onPageSelected(int i) {
        currentFragment = fragmentClassNames[i];
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Linear search that returns the first matching position. It returns 0 when the arrays are
     * unset, when the name is null or when the name is not listed. For example, a launch with no
     * "FRAGMENT" extra gives null, which yields 0, so the forecast tab opens first.
     */
    private int indexOfFragment(String txt) {
        int ret=0;
        int len=0;
        if( fragmentClassNames == null) {
            return ret;
        } else {
            len = fragmentClassNames.length;
            for(int i=0; i<len; i++) {
                AppUtility.debug("DEBUG", "myGroup[i] : " + fragmentClassNames[i]);
                if(fragmentClassNames[i].equals(txt) ) {
                    ret=i;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Must run before setupPager, because the adapter and indexOfFragment read these arrays.
     */
    private void initTabData() {
        tabTitles = new String[]  {
                getResources().getString(R.string.tide_menu_marine_fct_title),
                getResources().getString(R.string.tide_menu_marine_buoy_title)
        };
        fragmentClassNames = new String[] {
                WebWeatherMarineForecastFragment.class.getName(),
                WebWeatherMarineObsFragment.class.getName()
        };
    }

    /**
     * The adapter is set before setupWithViewPager so the tabs take their labels from
     * getPageTitle. The final setCurrentItem then jumps to the page named by currentFragment.
     */
    private void setupPager()
    {
        viewPager.addOnPageChangeListener(this);

        viewPager.setAdapter(new WebWeatherPageAdapter(getSupportFragmentManager(), this, fragmentClassNames, tabTitles));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(indexOfFragment(currentFragment), true);
    }

    /**
     * Does nothing when the activity has no action bar.
     */
    @Override
    public void setContentTitle(String title) {
        if( getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Looks up the fragment the adapter recorded for the current position; an entry exists only
     * after instantiateItem has run for that page.
     */
    private void refreshCurrentPage() {
        int index = indexOfFragment(currentFragment) ;
        WebWeatherPageAdapter adapter = (WebWeatherPageAdapter) viewPager.getAdapter();
        WebWeatherFragment gFrag = (WebWeatherFragment) adapter.getRegisteredFragment(index);
        gFrag.refresh();
    }

    /**
     * Order matters here: the tab arrays must exist, currentFragment must be read from the intent
     * and both views must be found before setupPager picks the starting page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        initTabData();

        Intent intent = getIntent();

        // A missing or empty "TITLE" extra falls back to the string resource.
        title = intent.getStringExtra("TITLE");
        if( title == null || title.equals("")) {
            title =  getResources().getString(R.string.web_weather_kma_ocean_weather);
        }


        setupViews2();


        getSupportActionBar().setTitle(title);

        currentFragment = getIntent().getStringExtra("FRAGMENT");

        tabLayout = (TabLayout) findViewById(R.id.tabbar);
        viewPager = (ViewPager) findViewById(R.id.pager);

        setupPager();

        setupAdView();
        addMenuFragment(savedInstanceState);
        loadAd();
    }

    @Override
    protected void onPrepareLayout() {

    }

    @Override
    protected void onPostLayout() {

    }

    /**
     * Moves to the page whose class matches the given fragment. A class not in fragmentClassNames
     * lands on page 0, while currentFragment still holds the unlisted name, which also resolves to
     * 0 later.
     */
    @Override
    public void changeContent(WebWeatherFragment vto) {

        AppUtility.debug("WebWeatherKmaOceanWeatherActivity", "Fragment name : " + vto.getClass().getName() );
        String fragName = vto.getClass().getName();
        int index = indexOfFragment(fragName);
        currentFragment = fragName;

        viewPager.setCurrentItem(index, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_weather, menu);
        return true;
    }

    /**
     * Returns true for each item handled here; any other id goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home button toggles the left drawer rather than navigating up.
                if( !drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
                break;
            case R.id.menu_close:
                this.onBackPressed();
                break;
            case R.id.menu_refresh:
                refreshCurrentPage();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds pages from class names and keeps its own position-to-fragment map for the activity's
     * lookups.
     */
    class WebWeatherPageAdapter extends FragmentStatePagerAdapter {
        protected String[] fragmentClassNames;
        protected String[] pageTitles;
        Context context;
        /**
         * Filled in instantiateItem; since destroyItem never removes anything, entries stay for
         * the adapter's life.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        /**
         * Leaves context null; the activity uses the four-argument constructor instead.
         */
        public WebWeatherPageAdapter(FragmentManager fragmentManager, String[] classNames, String[] titles) {
            super(fragmentManager);
            fragmentClassNames = classNames;
            pageTitles = titles;
        }

        public WebWeatherPageAdapter(FragmentManager fragmentManager, Context context, String[] classNames, String[] titles) {
            super(fragmentManager);
            this.context = context;
            fragmentClassNames = classNames;
            pageTitles = titles;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept alive; nothing is destroyed here.
        }

        /**
         * Whatever the base class hands back, new or restored, is recorded under its position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        /**
         * Reuses a recorded fragment for the position before creating a new one from its class
         * name.
         */
        @Override
        public Fragment getItem(int position)
        {
            Fragment frag = getRegisteredFragment(position);
            if(frag != null) {
                return frag;
            } else {
                return Fragment.instantiate(context, fragmentClassNames[position]);
            }
        }

        @Override
        public int getCount()
        {
            return fragmentClassNames.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return pageTitles[position];
        }
    }

    /**
     * Destroys the WebView with id webWeatherView inside each recorded page's view before the base
     * teardown. Any exception is logged, so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy()
    {
        try
        {

            WebWeatherPageAdapter adapter = (WebWeatherPageAdapter) viewPager.getAdapter();
            for(int i=0; i<adapter.registeredFragments.size(); i++)
            {
                Fragment f = adapter.registeredFragments.get(i);
                if(f!=null)
                {
                    View fview = f.getView();
                    if(fview!=null)
                    {
                        WebView wv = (WebView)fview.findViewById(R.id.webWeatherView);
                        if(wv!=null) wv.destroy();
                    }
                }
            }
        }
        catch(Exception _ex)
        {
            Log.e("WebWeatherActivity", _ex.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Reports the activity start to Google Analytics before the base onStart; onStop mirrors this.
     */
    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();

    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
