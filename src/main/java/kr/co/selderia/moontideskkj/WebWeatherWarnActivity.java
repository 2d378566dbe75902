/*
 * Shows the weather-warning web page as the single page of a ViewPager, built from a fragment
 * class name. onCreate fills parallel title and class-name arrays, sets the title, reads the
 * FRAGMENT intent extra, wires the pager, and then hides the tab bar. currentFragmentName is
 * written from the intent, page selection and changeContent, and the refresh menu action reads it.
 * The adapter keeps each fragment it creates, keyed by position, so refresh and onDestroy can find
 * it.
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
import kr.co.selderia.moontideskkj.fragments.WebWeatherWarnFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class WebWeatherWarnActivity extends BaseActivity implements ViewPager.OnPageChangeListener, WebWeatherInterface {
	
    @Override
    protected void onPrepareLayout() {  }
    
    @Override
    protected void onPostLayout() {    	
    	
    }

	/**
	 * Assigned in onCreate once content_frame is set; the tab bar is linked to the pager and then
	 * hidden.
	 */
	private TabLayout tabLayout;
	private ViewPager viewPager;
	
	/**
	 * tabTitles[i] is the title for the fragment class named in fragmentClassNames[i];
	 * initFragments fills both.
	 */
	private String[] tabTitles;
	private String[] fragmentClassNames;
	
	private String title    =  "";
	/**
	 * Null if the intent lacks a FRAGMENT extra; indexOfFragment treats that as page 0.
	 */
	private String currentFragmentName = "";

	
    /**
     * Creates pages by class name and records each fragment in registeredFragments under its
     * position.
     */
    class WebWeatherPageAdapter extends FragmentStatePagerAdapter 
	{    
		protected String[] fragmentNames;
		protected String[] pageTitles;
		
		Context context;
		
		/**
		 * Only ever grows: instantiateItem adds entries and destroyItem removes none.
		 */
		SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
		
		/**
		 * Used by setupViewPager; stores the context that getItem hands to Fragment.instantiate.
		 */
		public WebWeatherPageAdapter(FragmentManager fm, Context ctxt, String[] fName, String[] pTitle) 
		{
		    super(fm);
		    context = ctxt;
		    
		    fragmentNames = fName;
		    pageTitles = pTitle;
		}

		/**
		 * No context is stored by this constructor.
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
		 * A fragment already recorded for the index is returned as is; otherwise the named class
		 * is instantiated.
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
		 * Records whatever the base class finds or creates so it can be looked up by position.
		 */
		@Override
	    public Object instantiateItem(ViewGroup container, int position) 
		{
	        Fragment fragment = (Fragment) super.instantiateItem(container, position);
	        
	        registeredFragments.put(position, fragment);
	        
	        return fragment;
	    }
		
		

	    /**
	     * Because the base implementation is not called, pages are neither removed from the pager
	     * nor have their state saved.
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
	    
	    // Runs first so the arrays exist when setupViewPager builds the adapter.
	    initFragments();
	    
	    // The field is still empty at this point, so the warning title resource is what gets used.
	    if(title == null || title.equals(""))
	    	title = getResources().getString(R.string.web_weather_warn);
	    
	    setupViews2();
	    
	    getSupportActionBar().setTitle(title);
	
	    Intent receivedIntent = getIntent();
	    // Taken before setupViewPager so the first setCurrentItem can use it.
	    currentFragmentName = receivedIntent.getStringExtra("FRAGMENT");
	    	    
	    tabLayout = (TabLayout) findViewById(R.id.tabbar);
		viewPager = (ViewPager) findViewById(R.id.pager);
		
		setupViewPager();

		// Hidden because there is just one page to show.
		tabLayout.setVisibility(View.GONE);
		
		setupAdView();
		
	    addMenuFragment(savedInstanceState);

	    loadAd();
    }
    
    /**
     * Returns the index whose class name equals fragmentName, or 0 when none does, including for
     * null.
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
    	// With a single entry, indexOfFragment answers 0 whatever name it is given.
    	tabTitles = new String[] 
				{
			 					  getResources().getString(R.string.tide_menu_warning_title)
								    
								};

		fragmentClassNames = new String[] 
		{
									      WebWeatherWarnFragment.class.getName()
		};
		
    }
    
    private void setupViewPager() 
	{
	    viewPager.addOnPageChangeListener(this);
	    
	    WebWeatherPageAdapter adapter = new WebWeatherPageAdapter(getSupportFragmentManager(), this, 
	    		                                                              fragmentClassNames, tabTitles);
	    viewPager.setAdapter(adapter);
		
	    tabLayout.setupWithViewPager(viewPager);
	
	    // Smooth-scrolls to the requested page, which is page 0 here.
	    viewPager.setCurrentItem(indexOfFragment(currentFragmentName), true);
	}

	@Override
	public void onPageScrollStateChanged(int position) {}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	/**
	 * Keeps currentFragmentName aligned with the selected page so refresh targets it.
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
	 * Needs the page at the looked-up index to be instantiated and to be a WebWeatherFragment,
	 * because the cast and the refresh call have no guard.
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
        
    	// Home toggles the left drawer held in the inherited drawerLayout, close routes to
    	// onBackPressed, refresh reloads the page, and anything else goes to the base class.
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
	 * WebWeatherInterface callback; ignored when there is no action bar.
	 */
	@Override
	public void setContentTitle(String newTitle) {
		
		if (getSupportActionBar() != null) 
    		getSupportActionBar().setTitle(newTitle);
	}

	/**
	 * Moves to the page of nextFrag's runtime class; an unlisted class leads to page 0 but is
	 * still kept as currentFragmentName.
	 */
	@Override
	public void changeContent(WebWeatherFragment nextFrag) 
	{
		
	    AppUtility.debug("WebWeatherWarnActivity", "Fragment name : " + nextFrag.getClass().getName());
	    
	    String newFragmentClassName = nextFrag.getClass().getName();
	    		
		int index = indexOfFragment(newFragmentClassName);		
		
		currentFragmentName = newFragmentClassName;
			
		viewPager.setCurrentItem(index, true);
	}
	
	@Override
    public void onBackPressed()
    {
    	// Delegates Back to the base class's handleBackPressed.
    	super.handleBackPressed();
    }

	/**
	 * Tears down the WebView in each recorded page. Failures are only logged, so super.onDestroy
	 * still runs afterwards.
	 */
	@Override
	protected void onDestroy()
	{
	    try
	    {		
			WebWeatherPageAdapter retrieveAdapter = (WebWeatherPageAdapter)viewPager.getAdapter();
			
		    for(int i = 0; i < retrieveAdapter.registeredFragments.size(); ++i)
		    {
		    	// get(i) fetches the entry stored under position key i, and a null result is
		    	// skipped.
		    	Fragment f = retrieveAdapter.registeredFragments.get(i);	    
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
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
