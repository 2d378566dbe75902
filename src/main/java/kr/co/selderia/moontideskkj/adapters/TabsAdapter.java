/*
 * Backs a FragmentPagerAdapter with an ordered list of tabs added at runtime. Each addTab appends
 * an entry and notifies the pager, getItem builds that entry's fragment by class name with its
 * stored arguments, and getPageTitle returns its stored title.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabsAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    public TabsAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
    }

    public void addTab(Class<?> fragmentClass, Bundle args, int resourceId) {
        // The string resource is resolved when the tab is added, using the context passed to the
        // constructor.
        TabInfo info = new TabInfo(fragmentClass, args, context.getString(resourceId));
        tabs.add(info);
        notifyDataSetChanged();
    }

    public void addTab(Class<?> fragmentClass, Bundle args, CharSequence resourceId) {
        // The third argument is used directly as the tab title, without any resource lookup.
        TabInfo info = new TabInfo(fragmentClass, args, resourceId);
        tabs.add(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int i) {
        // The index must lie within the tabs added so far; tabs are never removed, so positions
        // stay stable.
        TabInfo info = tabs.get(i);

        return Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    /**
     * Immutable record of one tab: fragment class, arguments Bundle and title.
     */
    static final class TabInfo {
        private final Class<?> fragmentClass;
        private final Bundle args;
        private final CharSequence title;

        TabInfo(Class<?> fragmentClass, Bundle args, CharSequence title) {
            this.fragmentClass = fragmentClass;
            this.args = args;
            this.title = title;
        }
    }
}
