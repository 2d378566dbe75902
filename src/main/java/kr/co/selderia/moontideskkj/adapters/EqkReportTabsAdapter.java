/*
 * Shows earthquake report pages in a pager and keeps them connected to the hosting activity. The
 * constructor takes the activity as its listener if it implements
 * OnInteractionWithContextListener; without one, the pager has no pages. Each page that is created
 * or restored gets this adapter as its listener and is tracked by position until it is destroyed.
 * onDataUpdated pushes new data to every tracked page and then notifies the pager, while refresh
 * and requestEqkReport pass page requests on to the activity.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.co.selderia.moontideskkj.data.EqkReport;
import kr.co.selderia.moontideskkj.fragments.EqkReportDetailFragment;
import kr.co.selderia.moontideskkj.fragments.EqkReportFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class EqkReportTabsAdapter extends FragmentStatePagerAdapter implements EqkReportFragment.OnEqkReportInteractionListener {
    public static final String TAG = "kr.co.selderia.moontideskkj.adapters.EqkReportTabsAdapter";
    private final Context context;
    private OnInteractionWithContextListener contextListener;
    /**
     * Live pages keyed by pager position: getItem and instantiateItem add to it and destroyItem
     * removes from it, so onDataUpdated reaches only pages that are attached now.
     */
    private Map<Integer, EqkReportFragment> fragments;

    public EqkReportTabsAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.fragments = new HashMap();
        // If the activity does not implement the interface, a warning is logged and
        // contextListener stays null, so getCount returns 0.
        try {
            this.contextListener = (OnInteractionWithContextListener) activity;
        } catch (ClassCastException e) {
            AppUtility.warn(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Clears the page's listener before untracking it, so a destroyed page can no longer call back
     * into this adapter.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((EqkReportFragment) object).setOnEqkReportInteractionListener(null);
        this.fragments.remove(Integer.valueOf(position));
        super.destroyItem(container, position, object);
    }

    /**
     * The superclass may hand back a restored fragment without calling getItem, so the listener
     * and map entry are set here as well.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        EqkReportFragment eqkReportFragment = (EqkReportFragment) super.instantiateItem(container, position);
        eqkReportFragment.setOnEqkReportInteractionListener(this);
        this.fragments.put(Integer.valueOf(position), eqkReportFragment);
        return eqkReportFragment;
    }

    public int getCount() {
        // One tab, and only when the activity supplies data.
        return this.contextListener == null ? 0 : 1;
    }

    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        arguments.putInt("arg_position", position);
        // Pages are created as EqkReportDetailFragment, which onDataUpdated relies on when it
        // casts the map entries.
        EqkReportFragment eqkReportFragment = (EqkReportDetailFragment) Fragment.instantiate(this.context, EqkReportDetailFragment.class.getName(), arguments);
        eqkReportFragment.setOnEqkReportInteractionListener(this);
        this.fragments.put(Integer.valueOf(position), eqkReportFragment);
        return eqkReportFragment;
    }

    public CharSequence getPageTitle(int position) {
        if (contextListener == null) {
            return "";
        }
        // Only position 0 has a title; any other position gets an empty string.
        if (position == 0) return "국내지진";
        else return "";
    }

    public void onDataUpdated() {
        if (this.fragments != null) {
            Iterator<Integer> iterator = this.fragments.keySet().iterator();
            AppUtility.debug(TAG, "fragments : " + this.fragments.size());
            while (iterator.hasNext()) {
                int index = iterator.next();
                EqkReportDetailFragment fragment = (EqkReportDetailFragment) this.fragments.get(index);
                // Each page's update is caught on its own, so an exception in one page is logged
                // and the remaining pages still update.
                try {
                    fragment.onDataUpdated();
                } catch (Exception e) {
                    AppUtility.warn(TAG, e.getLocalizedMessage());
                }
            }
        }
        // Runs even when no pages are tracked.
        notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        if (this.contextListener != null) {
            this.contextListener.onRefresh();
        }
    }

    public EqkReport requestEqkReport() {
        return this.contextListener == null ? null : this.contextListener.prepareEqkReport();
    }

    public interface OnInteractionWithContextListener {
        void onRefresh();
        EqkReport prepareEqkReport();
    }
}
