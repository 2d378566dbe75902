/*
 * Hosts a single web-based weather page, built from WebWeatherNationFctFragment, inside the same
 * pager-and-tabs setup used by the other weather screens, with the tab bar hidden. onCreate builds
 * the one-entry arrays of tab title and fragment class name, sets a fixed title from resources,
 * wires the pager and adapter, and then hides the tabs. currentFragment holds the class name of
 * the current page; onPageSelected and changeContent write it, and indexOfFragment maps it to a
 * position for startup and refresh. The inner adapter records each fragment it instantiates so
 * refresh and onDestroy can reach the live page.
 */
package kr.co.selderia.moontideskkj;

import android.content.Context;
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
import kr.co.selderia.moontideskkj.fragments.WebWeatherNationFctFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class WebWeatherNationActivity extends BaseActivity implements ViewPager.OnPageChangeListener, WebWeatherInterface {
    private String title="";
    /**
     * Replaced in onCreate by the intent's "FRAGMENT" extra, which may be null; with only one
     * page, every value still resolves to position 0.
     */
    private String currentFragment="";
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Parallel one-entry arrays; tabTitles[i] labels the page built from fragmentClassNames[i].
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
     * Keeps currentFragment naming the shown page so refresh reaches it.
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
     * Returns the first position whose class name equals txt, or 0 when the arrays are unset, txt
     * is null or txt is not listed. With a single entry, the result is 0 in every case.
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
                getResources().getString(R.string.tide_menu_fct_nation_title),
        };
        fragmentClassNames = new String[] {
                WebWeatherNationFctFragment.class.getName(),
        };
    }

    /**
     * The adapter is set before setupWithViewPager so the tab label comes from getPageTitle, even
     * though the tab bar is hidden afterwards.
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
     * Uses the fragment recorded by the adapter for position 0; an entry exists only after
     * instantiateItem has run for that page.
     */
    private void refreshCurrentPage() {
        int index = indexOfFragment(currentFragment) ;
        WebWeatherPageAdapter adapter = (WebWeatherPageAdapter) viewPager.getAdapter();
        WebWeatherFragment gFrag = (WebWeatherFragment) adapter.getRegisteredFragment(index);
        gFrag.refresh();
    }



    /**
     * The title here comes only from resources; unlike the other weather screens, no "TITLE" extra
     * is read. The views and arrays must exist before setupPager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        initTabData();

        title = getResources().getString(R.string.web_weather_nation);
        setupViews2(); // 네비게이션 설정


        getSupportActionBar().setTitle(title);

        currentFragment = getIntent().getStringExtra("FRAGMENT");

        tabLayout = (TabLayout) findViewById(R.id.tabbar);

        viewPager = (ViewPager) findViewById(R.id.pager);

        setupPager();
        // Hidden only after setupPager, so setupWithViewPager has already filled the tab bar.
        tabLayout.setVisibility(View.GONE);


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
     * Moves to the page whose class matches the given fragment; any class resolves to page 0 here.
     */
    @Override
    public void changeContent(WebWeatherFragment vto) {

        AppUtility.debug("WebWeatherNationActivity", "Fragment name : " + vto.getClass().getName() );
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
