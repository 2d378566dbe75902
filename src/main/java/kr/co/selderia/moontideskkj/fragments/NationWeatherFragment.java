/*
 * Shows current nationwide weather as swipeable tabs. onCreateView binds a ViewPager, backed by a
 * CityWeatherTabsAdapter built with this fragment, to a TabLayout. onDataUpdated hands the first
 * CityWeather from the host listener to the adapter and rebuilds the tabs. onResume calls it
 * whenever a listener is attached. The selected page lives in currentPage and is saved under
 * ARG_PAGE.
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
import kr.co.selderia.moontideskkj.adapters.CityWeatherTabsAdapter;
import kr.co.selderia.moontideskkj.data.CityWeather;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class NationWeatherFragment extends NationFragment {

    public static final String TAG = "NationWeatherFragment";

    /**
     * Read from saved state or, failing that, from the fragment arguments.
     */
    public static final String ARG_PAGE = "arg_page";

    private int currentPage;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CityWeatherTabsAdapter tabsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_nation, container, false);

        // Saved state wins over arguments; the assignment inside the condition reuses the variable
        // for the arguments bundle. With neither bundle, currentPage keeps its default 0. A bundle
        // lacking the key gives page 1.
        if(savedInstanceState!=null || (savedInstanceState = getArguments())!=null) {
            currentPage = savedInstanceState.getInt(ARG_PAGE, 1);
        }

        tabLayout = (TabLayout)rootView.findViewById(R.id.sub_tab);
        tabsAdapter = new CityWeatherTabsAdapter(NationWeatherFragment.this);

        viewPager = (ViewPager)rootView.findViewById(R.id.sub_viewpager);
        viewPager.setAdapter(tabsAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // Restores the remembered page once the tabs exist. The listener below then tracks user
        // swipes in currentPage so that onSaveInstanceState and onDataUpdated see the latest page.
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

        // The tabs are cleared now and re-created by setupWithViewPager after the adapter changes,
        // so the tab titles follow the new data.
        tabLayout.removeAllTabs();

        if(listener!=null) {
            List<CityWeather> cityWeathers = listener.prepareCityWeather();
            // Only the first list element is used. A null or empty list clears the adapter's data,
            // as does a missing listener.
            tabsAdapter.setCityWeather((cityWeathers!=null && cityWeathers.size()>0)? cityWeathers.get(0):null);
        } else {
            tabsAdapter.setCityWeather(null);
        }

        tabsAdapter.notifyDataSetChanged();

        tabLayout.setupWithViewPager(viewPager);
        // Reapplies currentPage after the tabs are rebuilt.
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    public void onResume() {
        super.onResume();

        // By onResume, onCreateView has already set tabLayout and tabsAdapter, which onDataUpdated
        // uses.
        if(listener!=null) {
            onDataUpdated();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(ARG_PAGE, currentPage);
    }
}
