/*
 * A two-page pager adapter that sits between SeaWeatherStationsFragment pages and the hosting
 * activity. Each page receives its index as "arg_position". Pages call refresh and
 * requestSeaWeather, which forward to the activity, and onDataUpdated pushes new data to every
 * live page. The fragments map tracks live pages by position: they are added in getItem and
 * instantiateItem and removed in destroyItem.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

import kr.co.selderia.moontideskkj.data.SeaWeather;
import kr.co.selderia.moontideskkj.fragments.SeaWeatherFragment;
import kr.co.selderia.moontideskkj.fragments.SeaWeatherStationsFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class SeaWeatherTabsAdapter extends FragmentStatePagerAdapter implements SeaWeatherFragment.OnSeaWeatherInteractionListener {
    public static final String TAG = SeaWeatherTabsAdapter.class.getName();
    private final Context context;
    /**
     * Live pages keyed by pager position. onDataUpdated walks this map.
     */
    private Map<Integer, SeaWeatherFragment> fragments;
    private SeaWeatherTabsAdapter.OnInteractionWithContextListener listener;

    public SeaWeatherTabsAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.fragments = new HashMap<Integer, SeaWeatherFragment>();
        try {
            // If the activity does not implement the listener, the cast failure is logged and
            // listener stays null. getCount then returns 0 and every title is empty.
            this.listener = (SeaWeatherTabsAdapter.OnInteractionWithContextListener) activity;
        } catch (ClassCastException e) {
            AppUtility.warn(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SeaWeatherFragment fragment = (SeaWeatherFragment) object;
        // The callback is cleared before the page is dropped, so a destroyed fragment no longer
        // reaches this adapter.
        fragment.setOnSeaWeatherInteractionListener(null);

        fragments.remove(position);

        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages restored from saved state skip getItem, so they are attached and tracked here too.
        SeaWeatherFragment fragment = (SeaWeatherFragment) super.instantiateItem(container, position);
        fragment.setOnSeaWeatherInteractionListener(this);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // Without an activity listener, no pages are shown.
        if (listener == null) {
            return 0;
        }

        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        Bundle args = new Bundle();
        // The page index travels in the arguments under "arg_position". The listener is attached
        // here and attached again in instantiateItem.
        args.putInt("arg_position", i);
        SeaWeatherStationsFragment fragment = (SeaWeatherStationsFragment) Fragment.instantiate(context, SeaWeatherStationsFragment.class.getName(), args);
        fragment.setOnSeaWeatherInteractionListener(this);
        fragments.put(i, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (listener == null) {
            return "";
        }
        switch (position) {
            case 0:
                return "부이";
            default:
                return "등표";
        }
    }

    /**
     * Each tracked page is told to reload, and an exception from one page is logged without
     * stopping the rest. The pager is notified afterwards.
     */
    public void onDataUpdated() {
        if (fragments != null) {
            for (int position : fragments.keySet()) {
                SeaWeatherStationsFragment fragment = (SeaWeatherStationsFragment) fragments.get(position);
                try {
                    fragment.onDataUpdated();
                } catch (Exception e) {
                    AppUtility.warn(TAG, e.getLocalizedMessage());
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public SeaWeather requestSeaWeather() {
        // Returns null when no activity listener is attached; otherwise the activity's current
        // data.
        if (listener == null) {
            return null;
        }

        return listener.prepareSeaWeather();
    }

    public interface OnInteractionWithContextListener {
        SeaWeather prepareSeaWeather();

        void onRefresh();
    }
}
