/*
 * Shows one web-weather page in a ViewPager whose fragment is created from a class name. onCreate
 * fills two parallel arrays of titles and class names, sets the action-bar title, and reads the
 * FRAGMENT intent extra to pick the starting page. It then wires the pager and hides the tab bar.
 * currentFragmentName is the shared state: the intent, page selection and changeContent write it,
 * and the refresh menu action reads it to find the fragment to reload. The adapter records each
 * fragment it hands out by position, so refresh and onDestroy can reach it later.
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
import kr.co.selderia.moontideskkj.fragments.WebWeatherTypFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class WebWeatherTypActivity extends BaseActivity implements ViewPager.OnPageChangeListener, WebWeatherInterface {
	
    @Override
    protected void onPrepareLayout() {  }
    
    @Override
    protected void onPostLayout() {    	
    	
    }

	/**
	 * Both are looked up in onCreate after setContentView; the tab bar is linked to the pager but
	 * then hidden.
	 */
	private TabLayout tabLayout;
	private ViewPager viewPager;
	
	/**
	 * Filled by initFragments as parallel arrays: entry i of tabTitles is the title for the
	 * fragment class named in entry i of fragmentClassNames.
	 */
	private String[] tabTitles;
	private String[] fragmentClassNames;
	
	private String title    =  "";
	/**
	 * Can become null when the launching intent has no FRAGMENT extra; indexOfFragment maps that
	 * to page 0.
	 */
	private String currentFragmentName = "";

	
    /**
     * Builds each page from a fragment class name and keeps every fragment it gives the pager in
     * registeredFragments, keyed by position.
     */
    class WebWeatherPageAdapter extends FragmentStatePagerAdapter 
	{    
		protected String[] fragmentNames;
		protected String[] pageTitles;
		
		Context context;
		
		/**
		 * Read by getItem, refreshCurrentFragment and onDestroy; entries are only ever added,
		 * because destroyItem does nothing.
		 */
		SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
		
		/**
		 * setupViewPager uses this constructor; the context stored here is what getItem passes to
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
		 * Reuses the fragment already recorded for this position; otherwise instantiates the class
		 * named at the same index.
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
		 * Lets the base class find or create the fragment, then records it so it can be fetched by
		 * position later.
		 */
		@Override
	    public Object instantiateItem(ViewGroup container, int position) 
		{
	        Fragment fragment = (Fragment) super.instantiateItem(container, position);
	        
	        registeredFragments.put(position, fragment);
	        
	        return fragment;
	    }
		
		

	    /**
	     * The base implementation is not called, so the pager neither removes nor saves state for
	     * pages that scroll away.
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
	    
	    // Must run before setupViewPager, which passes these arrays to the adapter.
	    initFragments();
	    
	    // title still holds its initial empty string here, so the resource string is what gets
	    // used.
	    if(title == null || title.equals(""))
	    	title = getResources().getString(R.string.web_weather_typ);
	    
	    setupViews2();
	    
	    getSupportActionBar().setTitle(title);
	
	    Intent receivedIntent = getIntent();
	    // Read before setupViewPager so the pager opens on the requested page.
	    currentFragmentName = receivedIntent.getStringExtra("FRAGMENT");
	    	    
	    tabLayout = (TabLayout) findViewById(R.id.tabbar);
		viewPager = (ViewPager) findViewById(R.id.pager);
		
		setupViewPager();
		
		// Hidden after setupWithViewPager because this screen has a single page.
		tabLayout.setVisibility(View.GONE);
		
		setupAdView();
		
	    addMenuFragment(savedInstanceState);

	    loadAd();
    }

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
    
    /**
     * Linear scan that returns the position whose class name equals fragmentName. It returns 0
     * when nothing matches, including a null name or a null array.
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
    	// Only one entry, so indexOfFragment returns 0 for any name in this activity.
    	tabTitles = new String[] 
    								{
    			 					  getResources().getString(R.string.tide_menu_fct_typ_title)
    								    
    								};

		fragmentClassNames = new String[] 
		{
									      WebWeatherTypFragment.class.getName()
		};
		
    }
    
    private void setupViewPager() 
	{
	    viewPager.addOnPageChangeListener(this);
	    
	    WebWeatherPageAdapter adapter = new WebWeatherPageAdapter(getSupportFragmentManager(), this, 
	    		                                                              fragmentClassNames, tabTitles);
	    viewPager.setAdapter(adapter);
		
	    tabLayout.setupWithViewPager(viewPager);
	
	    // Smooth-scrolls to the page named by the intent extra, or to page 0.
	    viewPager.setCurrentItem(indexOfFragment(currentFragmentName), true);
	}

	@Override
	public void onPageScrollStateChanged(int position) {}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	/**
	 * Keeps currentFragmentName in step with the visible page so the refresh action reloads that
	 * page.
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
	 * Requires the page at that index to be instantiated and to be a WebWeatherFragment, because
	 * the result is cast and refreshed with no check.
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
        
    	// Home toggles the left drawer (drawerLayout is inherited), close acts like Back, and any
    	// other item goes to the base class.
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
	 * WebWeatherInterface callback; does nothing when the activity has no action bar.
	 */
	@Override
	public void setContentTitle(String newTitle) {
		
		if (getSupportActionBar() != null) 
    		getSupportActionBar().setTitle(newTitle);
	}

	/**
	 * Selects the page whose class matches nextFrag's runtime class. An unlisted class selects
	 * page 0, while currentFragmentName still takes the unmatched name.
	 */
	@Override
	public void changeContent(WebWeatherFragment nextFrag) 
	{
	    AppUtility.debug("WebWeatherTypActivity", "Fragment name : " + nextFrag.getClass().getName());
	    
	    String newFragmentClassName = nextFrag.getClass().getName();
	    		
		int index = indexOfFragment(newFragmentClassName);		
		
		currentFragmentName = newFragmentClassName;
			
		viewPager.setCurrentItem(index, true);
	}
	
	@Override
    public void onBackPressed()
    {
    	super.handleBackPressed();
    }

	/**
	 * Destroys the WebView inside each recorded page before teardown. Any exception is logged and
	 * swallowed, so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy()
	{
	    try
	    {		
			WebWeatherPageAdapter retrieveAdapter = (WebWeatherPageAdapter)viewPager.getAdapter();
			
		    for(int i = 0; i < retrieveAdapter.registeredFragments.size(); ++i)
		    {
		    	// get(i) looks up the fragment stored under position key i; a missing key gives
		    	// null, which is skipped.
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
}
