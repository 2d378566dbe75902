/*
 * Shows three web-weather pages as tabs in a ViewPager, each built from a fragment class name.
 * onCreate fills parallel title and class-name arrays, sets the action-bar title, and reads the
 * FRAGMENT intent extra to choose the starting tab before wiring the pager. currentFragmentName
 * links the parts: the intent, tab or swipe selection, and changeContent write it, and the refresh
 * action reads it to find the fragment to reload. The adapter records each fragment it hands out
 * by position, so refresh and onDestroy can reach fragments that are off screen.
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
import kr.co.selderia.moontideskkj.fragments.WebWeatherTypJpnFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherTypTWFragment;
import kr.co.selderia.moontideskkj.fragments.WebWeatherTypUSAFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class WebWeatherTypPredictActivity extends BaseActivity implements ViewPager.OnPageChangeListener, WebWeatherInterface {
	
    @Override
    protected void onPrepareLayout() {  }
    
    @Override
    protected void onPostLayout() {    	
    	
    }

	/**
	 * Both are looked up in onCreate after setContentView, and setupViewPager links them.
	 */
	private TabLayout tabLayout;
	private ViewPager viewPager;
	
	/**
	 * Parallel arrays: tabTitles[i] labels the tab for the class named in fragmentClassNames[i].
	 */
	private String[] tabTitles;
	private String[] fragmentClassNames;
	
	private String title    =  "";
	/**
	 * Can become null when the intent carries no FRAGMENT extra; indexOfFragment then yields page
	 * 0.
	 */
	private String currentFragmentName = "";

	
    /**
     * Creates pages from class names and keeps every fragment it returns to the pager in
     * registeredFragments, keyed by position.
     */
    class WebWeatherPageAdapter extends FragmentStatePagerAdapter 
	{    
		protected String[] fragmentNames;
		protected String[] pageTitles;
		
		Context context;
		
		/**
		 * Entries are added in instantiateItem and never removed, since destroyItem is empty.
		 */
		SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
		
		/**
		 * This constructor is used by setupViewPager; getItem needs its context for
		 * Fragment.instantiate.
		 */
		public WebWeatherPageAdapter(FragmentManager fm, Context ctxt, String[] fName, String[] pTitle) 
		{
		    super(fm);
		    context = ctxt;
		    
		    fragmentNames = fName;
		    pageTitles = pTitle;
		}

		/**
		 * This constructor leaves context null.
		 */
		public WebWeatherPageAdapter(FragmentManager fm, String[] fName, String[] pTitle) 
		{
		    super(fm);
		    
		    fragmentNames = fName;
		    pageTitles = pTitle;
		}		

		@Override
		public int getCount() {return fragmentNames.length;}

		/**
		 * Returns the fragment already recorded for this position, or instantiates the class named
		 * at that index.
		 */
		@Override
		public Fragment getItem(int index) {
				
			Fragment f = getRegisteredFragment(index);
			if(f == null)
				return Fragment.instantiate(context, fragmentNames[index]);
			else
				return f;
		}
		
		/**
		 * The base class finds or creates the fragment; recording it here lets refresh and
		 * onDestroy reach it by position.
		 */
		@Override
	    public Object instantiateItem(ViewGroup container, int position) 
		{
	        Fragment fragment = (Fragment) super.instantiateItem(container, position);
	        
	        registeredFragments.put(position, fragment);
	        
	        return fragment;
	    }
		
		

	    /**
	     * Skipping the base implementation means pages that scroll away are neither removed nor
	     * have their state saved.
	     */
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) 
	    {
	        // Pages are kept; registered fragments are never removed.
	    }

	    public Fragment getRegisteredFragment(int position) {
	        return registeredFragments.get(position);
	    }
		
		@Override
		public CharSequence getPageTitle(int position) {return pageTitles[position];}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
            
	    setContentView(R.layout.content_frame);
	    
	    // Must run before setupViewPager, which hands these arrays to the adapter.
	    initFragments();
	    
	    // title is still the empty string it was initialised with, so the resource string is
	    // always chosen.
	    if(title == null || title.equals(""))
	    	title = getResources().getString(R.string.web_weather_typ_predit);
	    
	    setupViews2();
	    
	    getSupportActionBar().setTitle(title);
	
	    Intent receivedIntent = getIntent();
	    // Read before setupViewPager so the initial setCurrentItem can use it.
	    currentFragmentName = receivedIntent.getStringExtra("FRAGMENT");
	    	    
	    tabLayout = (TabLayout) findViewById(R.id.tabbar);
		viewPager = (ViewPager) findViewById(R.id.pager);
		
		// The tab bar stays visible here because this screen has three pages.
		setupViewPager();
		
		setupAdView();
		
	    addMenuFragment(savedInstanceState);

	    loadAd();
    }
    
    /**
     * Linear scan that returns the matching position, or 0 when no class name matches, for a null
     * name and for a null array. For example, the Jpn fragment's class name gives 1, the TW one
     * gives 2, and an unknown name gives 0.
     */
    private int indexOfFragment(String fragmentName)
    {
    	int i = 0;
    	
    	while(true)
    	{
    		if(fragmentClassNames == null ||
    		   i >= fragmentClassNames.length)
    			break;
    		
    		AppUtility.debug("DEBUG", "myGroup[i] : " + fragmentClassNames[i]); 
    		if(fragmentClassNames[i].equals(fragmentName))
    		   return i;
    		
    		i++;
    	}
    	
    	return 0;
    }
    
    private void initFragments()
    {
    	// Order matters: the USA title and class are page 0, Jpn is page 1 and TW is page 2, so
    	// both arrays must stay aligned.
    	tabTitles = new String[] 
    								{
    			 					  getResources().getString(R.string.tide_menu_typ_usa_title),
    			 					  getResources().getString(R.string.tide_menu_typ_jpn_title),
									  getResources().getString(R.string.tide_menu_typ_tw_title)
									    
									};

		fragmentClassNames = new String[] 
		{
									      WebWeatherTypUSAFragment.class.getName(),
									      WebWeatherTypJpnFragment.class.getName(),
									      WebWeatherTypTWFragment.class.getName()
		};
		
    }
    
    private void setupViewPager() 
	{
	    // Registered before the adapter is set, so later selections keep currentFragmentName up to
	    // date.
	    viewPager.addOnPageChangeListener(this);
	    
	    WebWeatherPageAdapter adapter = new WebWeatherPageAdapter(getSupportFragmentManager(), this, 
	    		                                                              fragmentClassNames, tabTitles);
	    viewPager.setAdapter(adapter);
		
	    // Creates one tab per adapter page, labelled by getPageTitle.
	    tabLayout.setupWithViewPager(viewPager);
	
	    // Opens on the tab named by the intent extra; a missing or unknown name opens the USA tab
	    // at 0.
	    viewPager.setCurrentItem(indexOfFragment(currentFragmentName), true);
	}

	@Override
	public void onPageScrollStateChanged(int position) {}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	/**
	 * Tracks the visible tab so the refresh action reloads the page the user is looking at.
	 */
	@Override
	public void onPageSelected(int position) {
	    currentFragmentName = fragmentClassNames[position];
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_weather, menu);
        return true;
    }
	
	/**
	 * Maps currentFragmentName back to a position and refreshes the fragment recorded there. That
	 * page must already be instantiated and be a WebWeatherFragment.
	 */
	private void refreshCurrentFragment()
	{
		int index = indexOfFragment(currentFragmentName);
		
		WebWeatherPageAdapter retrieveAdapter = (WebWeatherPageAdapter)viewPager.getAdapter();
		
		WebWeatherFragment wwFragment = (WebWeatherFragment)retrieveAdapter.getRegisteredFragment(index);
		
		wwFragment.refresh();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	// Home opens or closes the left drawer held in the inherited drawerLayout, close behaves
    	// like Back, and refresh reloads the current tab.
    	switch ( item.getItemId() ) {
		case android.R.id.home:
			if(!drawerLayout.isDrawerOpen(Gravity.LEFT))
				drawerLayout.openDrawer(Gravity.LEFT);
			else
				drawerLayout.closeDrawer(Gravity.LEFT);
			
			return true;
			
		case R.id.menu_close:
			 onBackPressed();
			 return true;
			 
		case R.id.menu_refresh:
			 refreshCurrentFragment();
			 return true;
		}
    	
    	return super.onOptionsItemSelected(item);
    }

	/**
	 * Called through WebWeatherInterface; skipped when no action bar exists.
	 */
	@Override
	public void setContentTitle(String newTitle) {
		
		if (getSupportActionBar() != null) 
    		getSupportActionBar().setTitle(newTitle);
	}

	/**
	 * Switches to the tab whose class equals nextFrag's runtime class. For example, a
	 * WebWeatherTypTWFragment moves to page 2, and an unlisted class moves to page 0 but is still
	 * stored as currentFragmentName.
	 */
	@Override
	public void changeContent(WebWeatherFragment nextFrag) 
	{
		
	    AppUtility.debug("WebWeatherTypPredictActivity", "Fragment name : " + nextFrag.getClass().getName());
	    
	    String newFragmentClassName = nextFrag.getClass().getName();
	    		
		int index = indexOfFragment(newFragmentClassName);		
		
		currentFragmentName = newFragmentClassName;
			
		viewPager.setCurrentItem(index, true);
	}
	
	@Override
    public void onBackPressed()
    {
    	// Back handling goes through the base class's handleBackPressed.
    	super.handleBackPressed();
    }

	/**
	 * Destroys the WebView of each recorded page. Exceptions are logged rather than thrown, so
	 * super.onDestroy is always reached.
	 */
	@Override
	protected void onDestroy()
	{
	    try
	    {		
			WebWeatherPageAdapter retrieveAdapter = (WebWeatherPageAdapter)viewPager.getAdapter();
			
		    // SparseArray.valueAt takes an index, so looping to size() visits each recorded page
		    // whatever its position key.
		    for(int i = 0; i < retrieveAdapter.registeredFragments.size(); ++i)
		    {
		    	Fragment f = retrieveAdapter.registeredFragments.valueAt(i);	    
			    if(f == null) continue;
			    
		    	View rootView = f.getView();
		    	if(rootView == null) continue;
		    	
		    	WebView wView = (WebView)rootView.findViewById(R.id.webWeatherView);
		    	if(wView == null) continue;
		    	
		    	wView.destroy();
		    }
	    } catch (Exception e)
	    {
	    	 Log.e("WebWeatherActivity", e.getMessage());
	    }
    	
    	super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		// Activity start and stop are reported in the matching pair of callbacks.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
}
