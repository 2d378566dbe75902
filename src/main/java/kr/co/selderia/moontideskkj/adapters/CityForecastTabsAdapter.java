/*
 * Pages through forecast time slots as tabs, with one NationForecastMapFragment per slot, fed from
 * the list passed to setCityForecasts. The page count is the item count of the first forecast,
 * less one when isSkipToday holds, and getPageTitle turns each position into a date label; titles
 * are 12 hours apart. The adapter is also the listener of every page fragment: getItem and
 * instantiateItem attach it, and destroyItem detaches it. The pages pull the list, the AM flag,
 * the skip flag and the icon pack through the request methods, and refresh and icon requests go on
 * to the hosting activity.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.CityForecast;
import kr.co.selderia.moontideskkj.data.CityWeather;
import kr.co.selderia.moontideskkj.data.CityYesterday;
import kr.co.selderia.moontideskkj.fragments.NationForecastMapFragment;
import kr.co.selderia.moontideskkj.fragments.NationMapFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class CityForecastTabsAdapter extends FragmentStatePagerAdapter implements NationMapFragment.OnNationMapInteractionListener {

    public static final String TAG = "CityForecastTabsAdapter";
    private final Context activityContext;
    private List<CityForecast> cityForecasts;
    /**
     * The hosting activity cast to this interface; it stays null when the activity doesn't
     * implement it, and then refresh does nothing and requestIconPackType returns null.
     */
    private OnInteractionWithContextListener contextListener;

    public CityForecastTabsAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());
        activityContext = fragment.getActivity();
        try {
            contextListener = (OnInteractionWithContextListener) fragment.getActivity();
        } catch (ClassCastException e) {
            AppUtility.warn(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * True only when the first forecast's stamp ends in 2300 and its date differs from today's.
     * This removes one page and moves each title on by 12 hours.
     */
    private boolean isSkipToday() {
        if (cityForecasts != null && cityForecasts.size() > 0) {
            if (cityForecasts.get(0).getTmFc().endsWith("2300")) {
                String todayDate = AppUtility.formatDate(new Date(), "yyyyMMdd");
                String fcDate = cityForecasts.get(0).getTmFc().substring(0, 8);
                if (!todayDate.equals(fcDate)) return true;
            }
        }
        return false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((NationMapFragment) object).setOnNationInteractionListener(null);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Fragments restored from saved state come back here without passing through getItem, so
        // the listener is attached again on every instantiation.
        NationMapFragment mapFragment = (NationMapFragment) super.instantiateItem(container, position);
        mapFragment.setOnNationInteractionListener(this);
        return mapFragment;
    }

    @Override
    public int getCount() {
        int counter = 0;
        if (cityForecasts != null && cityForecasts.size() > 0) {
            CityForecast cityForecast = cityForecasts.get(0);
            if (cityForecast != null) {
                boolean isSkipToday = isSkipToday();
                // For example, 5 items give 5 pages, or 4 when isSkipToday holds; a null first
                // forecast gives 0 pages.
                counter = cityForecast.getItems().size();
                counter = isSkipToday ? counter - 1 : counter;
            }
        }
        return counter;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("arg_position", position);
        // Position and map type travel in the fragment's arguments bundle, so they survive
        // recreation of the fragment.
        bundle.putInt("arg_map_type", 2);
        NationMapFragment mapFragment = (NationForecastMapFragment) Fragment.instantiate(
                activityContext, NationForecastMapFragment.class.getName(), bundle);
        mapFragment.setOnNationInteractionListener(this);
        return mapFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (cityForecasts == null || cityForecasts.size() <= 0) return "";
        CityForecast cityForecast = cityForecasts.get(0);
        Calendar forecastAt = Calendar.getInstance();
        forecastAt.setTime(AppUtility.parseDate(cityForecast.getTmFc(), "yyyyMMddHHmm"));
        // Tabs are 12 hours apart. For a 05:00 issue, tab 0 is 01:00 on the issue day, tab 1 is
        // 13:00 and tab 2 is 01:00 the next day. For any other issue time, tab 0 starts at 13:00,
        // or at 01:00 the next day when the issue day's slot is skipped.
        if (cityForecast.getTmFc().endsWith("0500")) {
            forecastAt.set(Calendar.HOUR_OF_DAY, 1);
            forecastAt.add(Calendar.HOUR_OF_DAY, position * 12);
        } else {
            forecastAt.set(Calendar.HOUR_OF_DAY, 13);
            forecastAt.add(Calendar.HOUR_OF_DAY, (isSkipToday() ? position + 1 : position) * 12);
        }
        return AppUtility.formatDate(forecastAt.getTime(), activityContext.getString(R.string.city_forecast_tab_date_format));
    }

    @Override
    public void refresh() {
        if (contextListener != null) {
            contextListener.onRefresh();
        }
    }

    @Override
    public boolean requestBeginAM() {
        // Same 0500 test as isBeginAM in CityForecastRecyclerViewAdapter, offered to the page
        // fragments.
        return cityForecasts != null && cityForecasts.size() > 0 && cityForecasts.get(0).getTmFc().endsWith("0500");
    }

    @Override
    public List<CityForecast> requestCityForecast() {
        return cityForecasts;
    }

    @Override
    public List<CityWeather> requestCityWeather() {
        // This adapter holds only forecasts, so both the current-weather and yesterday requests
        // return null.
        return null;
    }

    @Override
    public List<CityYesterday> requestCityYesterday() {
        return null;
    }

    @Override
    public String requestIconPackType() {
        return contextListener != null ? contextListener.prepareIconPackType() : null;
    }

    @Override
    public boolean requestSkipToday() {
        return isSkipToday();
    }

    public List<CityForecast> setCityForecasts() {
        // Returns the stored list reference, or null before any list is set.
        return cityForecasts;
    }

    public void setCityForecasts(List<CityForecast> forecasts) {
        this.cityForecasts = forecasts;
    }

    public interface OnInteractionWithContextListener {

        void onRefresh();

        String prepareIconPackType();
    }
}
