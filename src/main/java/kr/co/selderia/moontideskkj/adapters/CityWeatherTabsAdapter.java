/*
 * Supplies a three-page pager of NationWeatherMapFragment pages, titled weather, rain and wind,
 * each created with its position and a map type of 2. The adapter acts as the listener for every
 * page: it hands over the one CityWeather set through setCityWeather wrapped in a one-element
 * list, passes icon pack and refresh requests on to the host activity, and answers null for
 * forecasts and yesterday's data. The activity must implement OnInteractionWithContextListener for
 * those two requests to reach it.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.CityForecast;
import kr.co.selderia.moontideskkj.data.CityWeather;
import kr.co.selderia.moontideskkj.data.CityYesterday;
import kr.co.selderia.moontideskkj.fragments.NationMapFragment;
import kr.co.selderia.moontideskkj.fragments.NationWeatherMapFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class CityWeatherTabsAdapter extends FragmentStatePagerAdapter implements
		NationMapFragment.OnNationMapInteractionListener {
	//======================================================================================================
	// Constants
	//======================================================================================================
	public static final String TAG = "CityWeatherTabsAdapter";
	
	//======================================================================================================
	// Variables
	//======================================================================================================
	private final Context context;
	/**
	 * Stays null when the host activity does not implement the interface; refresh then does
	 * nothing and requestIconPackType returns null.
	 */
	private OnInteractionWithContextListener listener;
	/**
	 * Set from outside; pages read it through requestCityWeather when they ask for it.
	 */
	private CityWeather cityWeather;
	
	//======================================================================================================
	// Constructors
	//======================================================================================================
	public CityWeatherTabsAdapter(Fragment fragment) {
		super(fragment.getChildFragmentManager());
		this.context = fragment.getActivity();
		try {
			listener = (OnInteractionWithContextListener) fragment.getActivity();
		} catch (ClassCastException e) {
			AppUtility.error(TAG, e.getLocalizedMessage());
		}
	} //end constructor
	
	//======================================================================================================
	// Implemented Methods
	//======================================================================================================
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		NationWeatherMapFragment nationWeatherMapFragment = (NationWeatherMapFragment) object;
		// Clears the page's listener before the page is dropped, so a destroyed page no longer
		// holds this adapter.
		nationWeatherMapFragment.setOnNationInteractionListener(null);
		super.destroyItem(container, position, object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The listener is set here as well as in getItem because a page restored from saved state
		// comes back through instantiateItem without getItem being called.
		NationWeatherMapFragment fragment = (NationWeatherMapFragment) super.instantiateItem(container, position);
		fragment.setOnNationInteractionListener(this);
		return fragment;
	}
	
	@Override
	public int getCount() {
		// The page count is fixed at three, matching the three titles in getPageTitle.
		return 3;
	}
	
	@Override
	public Fragment getItem(int position) {
		AppUtility.debug(TAG, "getItem (" + position + ")");
		Bundle bundle = new Bundle();
		bundle.putInt("arg_position", position);
		// Every page gets the same map type; only arg_position differs between the three pages.
		bundle.putInt("arg_map_type",2);
		NationWeatherMapFragment fragment = (NationWeatherMapFragment) NationWeatherMapFragment.instantiate(context, NationWeatherMapFragment.class.getName(), bundle);
		fragment.setOnNationInteractionListener(this);
		return fragment;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Position 0 is weather, 1 is rain and any other position is wind.
		return (position == 0? context.getString(R.string.tab_weather):
				(position == 1? context.getString(R.string.tab_rain):
					context.getString(R.string.tab_wind)));
	}
	
	@Override
	public void refresh() {
		if (listener != null) listener.onRefresh();
	}
	
	@Override
	public boolean requestBeginAM() {
		return true;
	}
	
	@Override
	public boolean requestSkipToday() {
		return true;
	}
	
	@Override
	public String requestIconPackType() {
		if (listener != null) return listener.prepareIconPackType();
		return null;
	}
	
	@Override
	public List<CityWeather> requestCityWeather() {
		// Each call builds a new list holding the single stored CityWeather, or returns null when
		// none has been set yet.
		if (cityWeather != null) {
			List<CityWeather> cityWeatherList = new ArrayList<>();
			cityWeatherList.add(cityWeather);
			return cityWeatherList;
		}
		return null;
	}
	
	@Override
	public List<CityForecast> requestCityForecast() {
		return null;
	}
	
	@Override
	public List<CityYesterday> requestCityYesterday() {
		return null;
	}
	
	//======================================================================================================
	// Inner Classes, Interfaces, Callbacks
	//======================================================================================================
	public interface OnInteractionWithContextListener {
		public void onRefresh();
		public String prepareIconPackType();
	}
	
	//======================================================================================================
	// Methods
	//======================================================================================================
	public CityWeather getCityWeather() {
		return cityWeather;
	}
	
	public void setCityWeather(CityWeather cityWeather) {
		// Only stores the value; pages see it the next time they call requestCityWeather.
		this.cityWeather = cityWeather;
	}
}
