/*
 * Shows four marine-weather web pages as scrollable tabs in a ViewPager, with the drawer and menu
 * from BaseActivity, and hides the ad container. The "TITLE" and "FRAGMENT" intent extras choose
 * the bar title and the starting tab. An inner adapter creates pages from class names and records
 * them by position. The field fragmentName tracks the visible tab, and back, refresh and onDestroy
 * use it and the recorded fragments to reach the live pages. Back steps through the visible page's
 * WebView history before it leaves the screen.
 */
package kr.co.selderia.moontideskkj;

import android.annotation.SuppressLint;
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

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.fragments.WebWeatherFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineAudioWeatherFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineChartFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineLocalAudioWeatherFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherMarineRealtimeObsFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class WebWeatherKmaOceanWeather2Activity extends BaseActivity implements
	ViewPager.OnPageChangeListener, WebWeatherInterface {
    private String[] fragmentClassNames;
	private String[] tabTitles;
	private ViewPager viewPager;
	private TabLayout tabLayout;
    /**
     * Set in onCreate from the "TITLE" extra, with a string resource as the fallback when the
     * extra is missing or empty.
     */
    private String title = "";
    /**
     * The current page's class name; null or an unlisted name resolves to position 0.
     */
    private String fragmentName = "";

	@Override
	protected void onPrepareLayout() {
	}

	
	@Override
	protected void onPostLayout() {
		
	}

	/**
	 * Returns the position whose class name equals aName, or 0 when none does. For example, the
	 * chart page's class name gives 2, and a null name gives 0.
	 */
	private int indexOfFragment(String aName) {

		for(int i=0; fragmentClassNames != null && i<fragmentClassNames.length; i++) {
			AppUtility.debug("DEBUG", "myGroup[i] : " + fragmentClassNames[i]);
			
			if(fragmentClassNames[i].equals(aName)) {
				return i;
			}
		}

		return 0;
	}


	private void initTabData() {

		// Four titles paired by index with the four class names below; the order of both arrays
		// defines the tab order.
		tabTitles = new String[] {
				getResources().getString(R.string.tide_menu_marine_weather_title),
				getResources().getString(R.string.tide_menu_marine_weather_loc_title),
				getResources().getString(R.string.tide_menu_marine_chart_title),
				getResources().getString(R.string.tide_menu_marine_realtime_title),
			};

		fragmentClassNames = new String[] {
				WebWeatherMarineAudioWeatherFragment.class.getName(),
				WebWeatherMarineLocalAudioWeatherFragment.class.getName(),
				WebWeatherMarineChartFragment.class.getName(),
				WebWeatherMarineRealtimeObsFragment.class.getName()
		};
	}
	
	
	/* (non-Javadoc)
	 * @see kr.co.selderia.moontideskkj.WebWeatherInterface#changeContent(kr.co.selderia.moontideskkj.fragments.WebWeatherFragment)
	 */
	@Override
	public void changeContent(WebWeatherFragment aFragment) {
		AppUtility.debug("WebWeatherKmaOceanWeather2Activity", "Fragment name : "+aFragment.getClass().getName());
		String name = aFragment.getClass().getName();
		
		int idx = indexOfFragment(name);
		
		// Assigned before scrolling, because selecting the already-current item fires no
		// onPageSelected.
		fragmentName = name;
		viewPager.setCurrentItem(idx, true);
	}

	
	private void setupViewPager() {
	    // Attached before the adapter and the initial selection, so fragmentName follows every
	    // selection from the start.
	    viewPager.addOnPageChangeListener(this);
 		viewPager.setAdapter(new WebWeatherPageAdapter(getSupportFragmentManager(), this, fragmentClassNames, tabTitles));
 		
 		// Needs the adapter in place, since the tab labels come from getPageTitle.
 		tabLayout.setupWithViewPager(viewPager);

 		viewPager.setCurrentItem(indexOfFragment(fragmentName), true);
	}
	
	
	/* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);

		// The arrays must exist before setupViewPager hands them to the adapter.
		initTabData();
		
        title = getIntent().getStringExtra("TITLE");

        if(title == null || title.equals("")) {
        	title = getResources().getString(R.string.tide_menu_marine_weather_title);
        }

        setupViews2();

 		ActionBar ab = getSupportActionBar();
 		ab.setTitle(title);

 		// Picks the starting tab through indexOfFragment inside setupViewPager, so it must be read
 		// first.
 		fragmentName = getIntent().getStringExtra("FRAGMENT");

 		tabLayout = findViewById(R.id.tabbar);
 		// Scrollable mode keeps each tab at its natural width and lets the strip scroll sideways,
 		// instead of squeezing all four tabs into the screen width.
 		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
 		viewPager = findViewById(R.id.pager);

 		setupViewPager();

 		// This screen calls neither setupAdView nor loadAd. It only hides the ad container, and
 		// only if the layout contains one.
 		View adsView = findViewById(R.id.ads);
 		if(adsView != null) {
 			adsView.setVisibility(View.GONE);
 		}

 		addMenuFragment(savedInstanceState);
	}    
    
    
    @Override
    protected void onDestroy() {

 		WebView vw;
    	
    	try {
    		// Each recorded page's WebView is destroyed before super.onDestroy. Any exception
    		// during the walk is logged, so the superclass teardown still runs.
    		WebWeatherPageAdapter vwAdapter = (WebWeatherPageAdapter) viewPager.getAdapter();
    		for(int i=0; i<vwAdapter.registeredFragments.size(); i++) {
    			// valueAt reads the entries in storage order, independent of their position keys.
    			Fragment f = vwAdapter.registeredFragments.valueAt(i);
    			if(f != null) {
    				View v = f.getView();
    	    		if(v != null) {
    	    			vw = (WebView) v.findViewById(R.id.webWeatherView);

    	    			if(vw != null) {
    	    				vw.destroy();
    	    			}
    	    		}
    			}
    		}
    	} catch(Exception e) {
    		Log.e("WebWeatherActivity", e.getMessage());
    	}
    	
    	super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_weather, menu);
        return true;
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
	public void onBackPressed() {
		// Back first moves back through the visible page's WebView history. Only when there is no
		// WebView, or it cannot go back, does control fall through to handleBackPressed. For
		// example, after following two links inside a page, two presses return to the first view
		// and a third leaves through handleBackPressed.
		WebView vw = null;
    	WebWeatherPageAdapter vwAdapter = (WebWeatherPageAdapter) viewPager.getAdapter();

		// The lookup uses the tracked tab; a page never instantiated yields null and skips
		// straight to handleBackPressed.
		Fragment f = vwAdapter.registeredFragments.get(indexOfFragment(fragmentName));

		if(f != null) {
			View v = f.getView();
			if(v != null) {
				vw = (WebView) v.findViewById(R.id.webWeatherView);
			}
		}

		if(vw != null && vw.canGoBack()) {
			vw.goBack();
		} else {
			super.handleBackPressed();
		}
	}


    
    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
	        case android.R.id.home:
	            // The home button toggles the left drawer instead of navigating up.
	            if(!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
	            	drawerLayout.openDrawer(Gravity.LEFT);
	            }
	            else {
	            	drawerLayout.closeDrawer(Gravity.LEFT);
	            }
	            return true;

	        case R.id.menu_close:
	            // Because close goes through onBackPressed, it also steps back in the page's
	            // WebView history before it leaves the screen.
	            this.onBackPressed();
	            return true;

			case R.id.menu_refresh:
	            refreshCurrentFragment();
	            return true;
	            
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }

    
    /**
     * Refreshes the fragment recorded at the current tab. That page must already have been created
     * through instantiateItem, and it must be a WebWeatherFragment for the cast to succeed.
     */
    private void refreshCurrentFragment() {
    	WebWeatherFragment f;
    	WebWeatherPageAdapter vwAdapter = (WebWeatherPageAdapter) viewPager.getAdapter();

		int index = indexOfFragment(fragmentName);
		f = (WebWeatherFragment) vwAdapter.registeredFragments.get(index);
		f.refresh();
    }
    

	@Override
    public void onPageScrollStateChanged(int arg0) {

    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }


    @Override
    public void onPageSelected(int arg0) {
    	// Keeps fragmentName on the visible tab, so back navigation and refresh target the right
    	// WebView. Unlike the title-tracking variant, the bar title is left unchanged here.
    	fragmentName = fragmentClassNames[arg0];
    }

    
    /* (non-Javadoc)
     * @see kr.co.selderia.moontideskkj.WebWeatherInterface#setContentTitle(java.lang.String)
     */
    @Override
    public void setContentTitle(String aTitle) {
    	// Fragments may set the bar title through this; it is skipped when there is no action bar.
    	if(getSupportActionBar() != null) {
			getSupportActionBar().setTitle(aTitle);
    	}
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // Reports the start and stop of this screen to Google Analytics.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }


    @Override
    protected void onStop() {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    
    /**
     * Creates pages from class names and records every instantiated fragment by position in
     * registeredFragments, which onBackPressed, refresh and onDestroy read.
     */
    class WebWeatherPageAdapter extends FragmentStatePagerAdapter {
    	
    	protected String[] fragmentClassNames;
    	protected String[] pageTitles;
    	Context context;
    	
    	/**
    	 * Grows only in instantiateItem; because destroyItem is empty, no entry is ever removed.
    	 */
    	SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();


		public WebWeatherPageAdapter(FragmentManager fm, Context aContext, String[] aGroup, String[] aTitleGroup) {
			super(fm);
			context = aContext;
			fragmentClassNames = aGroup;
			pageTitles = aTitleGroup;
		}


		public WebWeatherPageAdapter(FragmentManager fm, String[] aGroup, String[] aTitleGroup) {
			super(fm);
			fragmentClassNames = aGroup;
			pageTitles = aTitleGroup;
		}


		@Override
		public Fragment getItem(int position) {
			Fragment f = null;

			// A fragment recorded for this position is reused; otherwise a new one is built
			// reflectively from its class name, which needs a public no-argument constructor.
			f = getRegisteredFragment(position);

			if(f == null) {
				f = Fragment.instantiate(context, fragmentClassNames[position]);
			}

			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
				return pageTitles[position];
		}


		@Override
		public int getCount() {
			return fragmentClassNames.length;
		}


		// Pages are kept alive; nothing is torn down here.
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment already held for this position or asks getItem
			// for one; recording it keeps registeredFragments in step with every page shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, fragment);
			return fragment;
		}


		public Fragment getRegisteredFragment(int position) {
	    	return registeredFragments.get(position);
		}
    }
}
