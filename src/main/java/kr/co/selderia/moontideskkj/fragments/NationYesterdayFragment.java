/*
 * Shows yesterday's nationwide readings as swipeable tabs. onCreateView binds a ViewPager, backed
 * by a CityYesterdayTabsAdapter built with this fragment, to a TabLayout. onDataUpdated pushes the
 * first CityYesterday from the host listener into the adapter and rebuilds the tabs. onResume
 * calls it when a listener is attached. currentPage follows swipes and is saved under ARG_PAGE for
 * recreation.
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
import kr.co.selderia.moontideskkj.adapters.CityYesterdayTabsAdapter;
import kr.co.selderia.moontideskkj.data.CityYesterday;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class NationYesterdayFragment extends NationFragment {

	public static final String TAG = "NationYesterdayFragment";

	public static final String ARG_PAGE = "arg_page";
	
	private int currentPage;

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private CityYesterdayTabsAdapter tabsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_nation, container, false);

		// Prefers saved state and falls back to the arguments bundle. Neither leaves page 0, and a
		// bundle without the key gives page 1.
		if(savedInstanceState!=null || (savedInstanceState = getArguments())!=null) {
			currentPage = savedInstanceState.getInt(ARG_PAGE, 1);
		}

		tabLayout = (TabLayout)rootView.findViewById(R.id.sub_tab);
		tabsAdapter = new CityYesterdayTabsAdapter(NationYesterdayFragment.this);

		viewPager = (ViewPager)rootView.findViewById(R.id.sub_viewpager);
		viewPager.setAdapter(tabsAdapter);

		tabLayout.setupWithViewPager(viewPager);
		// Selects the restored page after the tabs are attached; the listener below records later
		// swipes.
		viewPager.setCurrentItem(currentPage);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		return rootView;
	}

	@Override
	public void onDataUpdated() {
		AppUtility.debug(TAG, "onDataUpdated() " + listener);

		// Tabs are removed before the adapter changes and re-created by setupWithViewPager
		// afterwards, so their titles match the new data.
		tabLayout.removeAllTabs();

		if(listener!=null) {
			List<CityYesterday> cityYesterdays = listener.prepareCityYesterday();
			// Only element 0 is shown. A null or empty list, or no listener, passes null to the
			// adapter.
			tabsAdapter.setCityYesterday((cityYesterdays!=null && cityYesterdays.size()>0)? cityYesterdays.get(0):null);
		} else {
			tabsAdapter.setCityYesterday(null);
		}

		tabsAdapter.notifyDataSetChanged();

		tabLayout.setupWithViewPager(viewPager);
		viewPager.setCurrentItem(currentPage);
	}

	@Override
	public void onResume() {
		super.onResume();

		if(listener!=null) {
			// tabLayout and tabsAdapter are set in onCreateView, which runs before onResume.
			onDataUpdated();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Restored in onCreateView on recreation.
		outState.putInt(ARG_PAGE, currentPage);
	}
}
