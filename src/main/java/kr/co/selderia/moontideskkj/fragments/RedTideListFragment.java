package kr.co.selderia.moontideskkj.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.RedTideActivity.RedTideItem;
import kr.co.selderia.moontideskkj.util.AppUtility;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Shows the host's red tide reports as a list grouped under sticky year headers. Pulling down
 * reloads from the first page and scrolling to the end asks for the next page. The host owns the
 * data and is reached only through listener, which is null outside attach/detach.
 */
public class RedTideListFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private StickyListHeadersListView listView;
    private RedTideListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    RedTideListFragmentListener listener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement RedTideListFragmentListener, or the cast throws
        // ClassCastException.
        listener = (RedTideListFragmentListener) context;
        listener.onFragmentAttached(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_red_tide_list, container, false);
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.list);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener.onFragmentDetached(this);
        // Clearing the listener turns later click, scroll and refresh callbacks into no-ops.
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener == null) {
            return;
        }
        listener.onItemSelected(position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }

        // Header and footer views are subtracted so the position is in adapter terms.
        int bottomPosition = listView.getLastVisiblePosition() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();

        // Stopping on the last row asks the host for the next page.
        if (bottomPosition >= adapter.getCount() - 1 && listener != null) {
            listener.requestNextPage();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter keeps the host's list reference. With no listener it starts with zero rows.
        adapter = new RedTideListAdapter(getContext(), listener == null ? null : listener.getDataList());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.requestRefreshAll();
                    // The host empties its list at once, so the list view is told now rather
                    // than when the first page arrives.
                    adapter.notifyDataSetChanged();
                } else {
                    // Without a listener nothing will finish the refresh, so the spinner is
                    // stopped here.
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Called by the host after a page arrived: stops the spinner and shows the host's current list.
     */
    public void refreshContents() {
        // The host can call this before the view exists; the list is read in onViewCreated then.
        if (swipeRefresh == null || adapter == null) {
            return;
        }
        swipeRefresh.setRefreshing(false);

        if (listener == null) {
            return;
        }
        adapter.setItems(listener.getDataList());
        adapter.notifyDataSetChanged();
    }

    public interface RedTideListFragmentListener {
        void onFragmentAttached(RedTideListFragment fragment);

        void onFragmentDetached(RedTideListFragment fragment);

        List<RedTideItem> getDataList();

        void onItemSelected(int position);

        void requestNextPage();

        void requestRefreshAll();
    }

    class RedTideListAdapter extends ArrayAdapter<RedTideItem> implements StickyListHeadersAdapter {
        List<RedTideItem> items;

        public RedTideListAdapter(Context context, List<RedTideItem> items) {
            // Resource -1 is never inflated because getView is overridden. Rows come from items,
            // not ArrayAdapter's own list.
            super(context, -1);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long getHeaderId(int position) {
            // Rows with equal ids share one header: the year from the date's first four
            // characters, e.g. "2019-08-01" gives 2019. A short or non-numeric date gives 0.
            RedTideItem item = getItem(position);
            try {
                return AppUtility.toInt(item.getDate().substring(0, 4), 0);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_red_tide_list_row_header, parent, false);
                holder = new HeaderViewHolder();

                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            RedTideItem item = getItem(position);
            try {
                holder.dateView.setText(AppUtility.formatDate(AppUtility.parseDate(item.getDate().substring(0, 4), "yyyy"),
                        "yyyy년"));
            } catch (Exception e) {
                holder.dateView.setText("-");
            }

            return convertView;
        }

        @Override
        public RedTideItem getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_red_tide_list_row, parent, false);
                holder = new ViewHolder();

                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RedTideItem item = getItem(position);

            holder.titleView.setText(item.getTitle());
            holder.dateView.setText(item.getDate());

            return convertView;
        }

        public void setItems(List<RedTideItem> items) {
            this.items = items;
        }

        class HeaderViewHolder {
            TextView dateView;
        }

        class ViewHolder {
            TextView titleView;
            TextView dateView;
        }
    }
}
