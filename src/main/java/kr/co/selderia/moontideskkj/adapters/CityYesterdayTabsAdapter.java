/*
 * A pager adapter with two NationYesterdayMapFragment pages, temperature and rain, that also acts
 * as the NationMapFragment listener for each page. It holds one CityYesterday, given through
 * setCityYesterday, and returns it to the pages wrapped in a one-element list. Icon-pack and
 * refresh requests are passed on to the host activity when it implements
 * OnInteractionWithContextListener. Forecast and current-weather requests return null.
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
import kr.co.selderia.moontideskkj.fragments.NationYesterdayMapFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class CityYesterdayTabsAdapter extends FragmentStatePagerAdapter implements NationMapFragment.OnNationMapInteractionListener {

    public static final String TAG = "CityYesterdayTabsAdapter";

    private final Context context;
    private OnInteractionWithContextListener listener;
    private CityYesterday cityYesterday;

    public interface OnInteractionWithContextListener {
        String prepareIconPackType();
        void onRefresh();
    }

    public CityYesterdayTabsAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());
        this.context = fragment.getActivity();
        // If the activity does not implement the interface, the cast fails and is only logged. The
        // listener then stays null, so requestIconPackType returns null and refresh does nothing.
        try {
            this.listener = (OnInteractionWithContextListener)fragment.getActivity();
        } catch (ClassCastException e) {
            AppUtility.warn(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Clears the page's listener before the page is released, so a destroyed fragment keeps no
     * reference back to this adapter.
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        ((NationYesterdayMapFragment)object).setOnNationInteractionListener(null);
        super.destroyItem(container, position, object);
    }

    /**
     * super.instantiateItem can return a fragment restored from saved state instead of one built
     * by getItem, so the listener is set again here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NationYesterdayMapFragment nationYesterdayMapFragment = (NationYesterdayMapFragment) super.instantiateItem(container, position);
        nationYesterdayMapFragment.setOnNationInteractionListener(this);
        return nationYesterdayMapFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {

        AppUtility.debug(TAG, "getItem (" + position + ")");
        Bundle args = new Bundle();
        // The page index matches the order used by getPageTitle: 0 for temperature, 1 for rain.
        args.putInt("arg_position", position);
        args.putInt("arg_map_type", 2);

        NationYesterdayMapFragment nationYesterdayMapFragment = (NationYesterdayMapFragment) Fragment.instantiate(this.context, NationYesterdayMapFragment.class.getName(), args);
        nationYesterdayMapFragment.setOnNationInteractionListener(this);

        return nationYesterdayMapFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: return this.context.getString(R.string.tab_temperature);
            case 1: return this.context.getString(R.string.tab_rain);
            default: return "";
        }
    }

    // 프래그먼트에서 액티비티로 갖고오는 부분
    @Override
    public boolean requestBeginAM() {
        return true;
    }
    @Override
    public boolean requestSkipToday() {
        return true;
    }

    @Override
    public List<CityForecast> requestCityForecast() {
        return null;
    }
    @Override
    public List<CityWeather> requestCityWeather() {
        return null;
    }
    @Override
    public List<CityYesterday> requestCityYesterday() {
        // Returns a new one-element list on each call, or null when no data has been set.
        if (cityYesterday != null) {
            List<CityYesterday> tmp = new ArrayList<>();
            tmp.add(cityYesterday);
            return tmp;
        }
        return null;
    }

    @Override
    public String requestIconPackType() {
        return this.listener != null ? this.listener.prepareIconPackType() : null;
    }

    @Override
    public void refresh() {
        if (this.listener!=null) {
            this.listener.onRefresh();
        }
    }

    /**
     * Only stores the value. Pages see it the next time they call requestCityYesterday.
     */
    public void setCityYesterday(CityYesterday value) {
        this.cityYesterday = value;
    }
    public CityYesterday getCityYesterday() {
        return this.cityYesterday;
    }
}
