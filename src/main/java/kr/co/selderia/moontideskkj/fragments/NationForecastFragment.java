/*
 * Shows city forecasts as scrollable tabs over a ViewPager whose pages come from
 * CityForecastTabsAdapter. onCreateView wires the pager and tabs once. onResume, when a listener
 * is attached, and onDataUpdated both fetch the city forecast list from the inherited listener,
 * hand it to the adapter and rebuild the tabs. Without a listener, the adapter is given null.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.adapters.CityForecastTabsAdapter;
import kr.co.selderia.moontideskkj.data.CityForecast;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class NationForecastFragment extends NationFragment {

	/**
	 * Log tag for the debug calls.
	 */
	public static final String TAG = "NationForecastMapFragment";

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private CityForecastTabsAdapter tabsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_nation, container, false);

		tabLayout = (TabLayout) rootView.findViewById(R.id.sub_tab);

		// The adapter is given this fragment as its owner.
		tabsAdapter = new CityForecastTabsAdapter(this);
		viewPager = (ViewPager) rootView.findViewById(R.id.sub_viewpager);
		viewPager.setAdapter(tabsAdapter);

		// The page-change callbacks do nothing.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		// Creates one tab per adapter page, using the adapter's titles.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

		return rootView;
	}

	@Override
	public void onDataUpdated() { // 섭텝 업데이트 함수 2
		AppUtility.debug(TAG, "onDataUpdated() " + listener);

		// Old tabs are cleared, and setupWithViewPager runs again after the adapter changes so the
		// tab set matches the new list.
		tabLayout.removeAllTabs();

		if (listener != null) {
			List<CityForecast> cityForecastList = listener.prepareCityForecast();
			tabsAdapter.setCityForecasts(cityForecastList);
		} else {
			tabsAdapter.setCityForecasts(null);
		}
		tabsAdapter.notifyDataSetChanged();

		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public void onResume() { // 섭텝 업데이트 함수 1
		super.onResume();
		AppUtility.debug(TAG, "onResume : mListener" + listener);

		if (listener != null) {
			onDataUpdated();
		}
	}
}
