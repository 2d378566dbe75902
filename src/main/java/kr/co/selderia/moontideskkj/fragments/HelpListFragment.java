/*
 * Shows a pull-to-refresh list of help item titles whose data is owned by the host activity, which
 * must implement HelpListFragmentListener. Attaching casts the context to that interface and
 * registers this fragment; detaching unregisters it. The adapter is built in onViewCreated from
 * the listener's list and draws each row through a view holder. A tap passes the row position to
 * the listener, an idle stop at the list end asks it for the next page, and a swipe asks it to
 * reload everything. The host answers by calling refreshContents, which stops the spinner and
 * rebinds the adapter to whatever list the listener now returns.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import kr.co.selderia.moontideskkj.HelpActivity;
import kr.co.selderia.moontideskkj.R;

public class HelpListFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Callbacks the host activity provides. getDataList is read when the adapter is built and
     * again on every refreshContents, so the host may hand back the same list or a new one.
     */
    public interface HelpListFragmentListener {
        void onFragmentAttached(HelpListFragment fragment);
        void onFragmentDetached(HelpListFragment fragment);
        List<HelpActivity.HelpItem> getDataList();
        void onItemSelected(int selectedIndex);

        void requestNextPage();

        void requestRefreshAll();
    }
    /**
     * Set only between onAttach and onDetach; the callbacks below test it for null so they do
     * nothing once the fragment is detached.
     */
    HelpListFragmentListener listener = null;

    // views
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    // fields
    private HelpListAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement HelpListFragmentListener, so
        // any activity that uses this fragment has to implement it.
        listener = (HelpListFragmentListener) context;
        listener.onFragmentAttached(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout of fragment_help_list is not measured
        // against container at this point.
        View root = inflater.inflate(R.layout.fragment_help_list, null);
        listView = (ListView) root.findViewById(R.id.list);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener.onFragmentDetached(this);
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(listener == null)    return;
        listener.onItemSelected(position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Fires only after scrolling settles and the last visible row, less header and footer
            // counts, reaches the final adapter item. For example, with 20 items and no headers or
            // footers, a last visible position of 19 calls requestNextPage. Each idle stop at the
            // bottom calls it again.
            if(listView.getLastVisiblePosition() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() >= (adapter.getCount() - 1)) {
                if(listener != null) {
                    listener.requestNextPage();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter keeps the listener's list reference rather than copying the items, so
        // changes to that list appear after notifyDataSetChanged. A null list reads as zero rows.
        adapter = new HelpListAdapter(this.getContext(), listener == null ? null : listener.getDataList());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(listener != null) {
                    listener.requestRefreshAll();
                }
                else {
                    // With no listener, nothing would ever call refreshContents, so the spinner is
                    // stopped here instead.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public void refreshContents() {
        // The spinner is stopped first, so it ends even when the fragment is detached and the data
        // is not reloaded.
        swipeRefreshLayout.setRefreshing(false);

        if(listener == null)    return;
        adapter.setItems(listener.getDataList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps its own list reference and overrides getCount and getItem, so the ArrayAdapter's
     * internal storage is not what the list shows. It is created empty with resource -1 because
     * getView inflates its own row layout.
     */
    class HelpListAdapter extends ArrayAdapter<HelpActivity.HelpItem> {
        List<HelpActivity.HelpItem> items;

        public HelpListAdapter(Context context, List<HelpActivity.HelpItem> items) {
            super(context, -1);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public HelpActivity.HelpItem getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row creates a holder and stores it in the view's tag. A recycled row takes the
            // holder back from its tag, which avoids repeating findViewById.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_help_list_row, null);

                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            HelpActivity.HelpItem item = getItem(position);
            holder.titleView.setText(item.getTitle());
            return convertView;
        }

        /**
         * Only swaps the reference; the caller then has to call notifyDataSetChanged, as
         * refreshContents does.
         */
        public void setItems(List<HelpActivity.HelpItem> items) {
            this.items = items;
        }

        class ViewHolder {
            TextView titleView;
        }
    }
}
