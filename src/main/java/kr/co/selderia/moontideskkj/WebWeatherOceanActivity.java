/*
 * Hosts a tabbed, swipeable screen of three web-based weather chart pages, built from the stream,
 * temperature and salt chart fragment classes. onCreate builds the parallel arrays of tab titles
 * and fragment class names, reads an optional title and starting page from the launching intent,
 * then wires the pager, its adapter and the tab bar. currentFragment holds the class name of the
 * page treated as current; onPageSelected and changeContent write it, and indexOfFragment maps it
 * back to a position. Selecting a page also sets the action bar title to that tab's title. The
 * inner adapter records each fragment it instantiates for refresh and teardown.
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
import kr.co.selderia.moontideskkj.fragments.WebWeatherOceanSaltChartFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherOceanStreamChartFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherOceanTempChartFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class WebWeatherOceanActivity extends BaseActivity implements ViewPager.OnPageChangeListener, WebWeatherInterface {
    private String title="";
    /**
     * Replaced in onCreate by the intent's "FRAGMENT" extra, which may be null, and later kept in
     * step by onPageSelected and changeContent.
     */
    private String currentFragment="";
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Parallel arrays: tabTitles[i] labels the page built from fragmentClassNames[i], so adding a
     * chart means adding to both in the same order.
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
     * Besides tracking the current page, this replaces the action bar title with the tab title.
     * After a selection, for example moving to page 1, the title shows the temperature tab's label
     * rather than the intent's title.
     */
    @Override
    public void onPageSelected(int i) {
        currentFragment = fragmentClassNames[i];
        getSupportActionBar().setTitle(tabTitles[i]);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Returns the first position whose class name equals txt. It returns 0 when the arrays are
     * unset, txt is null or txt is not listed, so a missing "FRAGMENT" extra opens the stream
     * chart.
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
                getResources().getString(R.string.tide_menu_ocean_stream_title),
                getResources().getString(R.string.tide_menu_ocean_temp_title),
                getResources().getString(R.string.tide_menu_ocean_salt_title)
        };
        fragmentClassNames = new String[] {
                WebWeatherOceanStreamChartFragment.class.getName(),
                WebWeatherOceanTempChartFragment.class.getName(),
                WebWeatherOceanSaltChartFragment.class.getName()
        };
    }

    /**
     * The adapter is set before setupWithViewPager so the tabs take their labels from
     * getPageTitle; the final setCurrentItem jumps to the page named by currentFragment.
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
     * Uses the fragment the adapter recorded for the current position; an entry exists only once
     * instantiateItem has run for that page.
     */
    private void refreshCurrentPage() {
        int index = indexOfFragment(currentFragment) ;
        WebWeatherPageAdapter adapter = (WebWeatherPageAdapter) viewPager.getAdapter();
        WebWeatherFragment gFrag = (WebWeatherFragment) adapter.getRegisteredFragment(index);
        gFrag.refresh();
    }


    /**
     * Order matters: the tab arrays, the intent's starting page and both views must all be ready
     * before setupPager chooses the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        initTabData();

        Intent intent = getIntent();

        // A missing or empty "TITLE" extra falls back to the default title resource.
        title = intent.getStringExtra("TITLE");
        if( title == null || title.equals("")) {
            title = getResources().getString(R.string.web_weather_default_title);
        }

        setupViews2(); // 네비게이션 설정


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
     * Moves to the page whose class matches the given fragment. An unlisted class lands on page 0,
     * while currentFragment keeps the unlisted name, which also resolves to 0 later.
     */
    @Override
    public void changeContent(WebWeatherFragment vto) {

        AppUtility.debug("WebWeatherOceanActivity", "Fragment name : " + vto.getClass().getName() );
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
            // The home button toggles the left drawer rather than navigating up.
            case android.R.id.home:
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
     * Builds pages from class names and keeps a position-to-fragment map for the activity's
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
         * Leaves context null; the activity uses the four-argument constructor.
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
         * Reuses a recorded fragment before creating one from its class name.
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
     * Destroys the WebView with id webWeatherView in each recorded page's view before the base
     * teardown. Exceptions are logged so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy()
    {
        try
        {

            WebWeatherPageAdapter adapter = (WebWeatherPageAdapter) viewPager.getAdapter();
            for(int i=0; i<adapter.registeredFragments.size(); i++)
            {
                // Keys are page positions, so valueAt(i) walks every recorded entry.
                Fragment f = adapter.registeredFragments.valueAt(i);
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
     * Reports start and stop to Google Analytics before the matching base calls.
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
