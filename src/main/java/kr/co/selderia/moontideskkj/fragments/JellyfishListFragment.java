/*
 * Shows a list of items taken from the hosting context, grouped under sticky headers by the first
 * four characters of each item's date, with pull-to-refresh and load-more at the bottom. onAttach
 * casts the context to JellyfishListFragmentListener and registers with it, and onViewCreated
 * builds the adapter from the listener's data list. When the list comes to rest on its last item,
 * the fragment calls requestNextPage, and a swipe calls requestRefreshAll. The host then calls
 * refreshContents to stop the spinner and rebind the list. The listener is cleared on detach, so
 * every callback checks it for null.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import kr.co.selderia.moontideskkj.JellyfishActivity.JellyfishItem;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class JellyfishListFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView
		.OnItemClickListener {

	private StickyListHeadersListView listView;
	private JellyfishListAdapter adapter;
	private SwipeRefreshLayout swipeRefresh;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the hosting context does not implement
		// JellyfishListFragmentListener.
		listener = (JellyfishListFragmentListener) context;
		listener.onFragmentAttached(this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_jellyfish_list, null);
		listView = (StickyListHeadersListView) rootView.findViewById(R.id.list);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The host is told before the field is cleared, so it can still compare against this
		// instance. After this, click, scroll and refresh events are ignored.
		listener.onFragmentDetached(this);
		listener = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener == null) {
			return;
		}
		// The raw list position is passed through, and the host resolves it against its own data
		// list.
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
		boolean isLoadNextList = false;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Subtracting header and footer counts turns the visible position into an adapter
			// index. For example, with 20 items and no headers or footers, a last visible position
			// of 19 meets the threshold of 19 and loads the next page. With an empty adapter the
			// threshold is -1.
			int bottomPosition = listView.getLastVisiblePosition() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();

			if (bottomPosition >= adapter.getCount() - 1) {
				isLoadNextList = true;
			}
		}

		// Each idle state at the bottom calls requestNextPage again, so the host may receive
		// repeated requests.
		if (isLoadNextList) {
			if (listener != null) {
				listener.requestNextPage();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Without a listener the adapter gets a null list, which getCount treats as empty.
		adapter = new JellyfishListAdapter(getContext(), listener == null ? null : listener.getDataList());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { //새로고침
			@Override
			public void onRefresh() {
				if (listener != null) {
					listener.requestRefreshAll();
				} else {
					// With no host to ask for data, the spinner is stopped at once so it does not
					// spin forever.
					swipeRefresh.setRefreshing(false);
				}
			}
		});
	}

	/**
	 * The host calls this after its data changes. The spinner is stopped first so it stops even
	 * when no listener is attached. The adapter then takes the listener's current list reference.
	 */
	public void refreshContents() {
		swipeRefresh.setRefreshing(false);

		if (listener == null) {
			return;
		}
		adapter.setItems(listener.getDataList());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Set in onAttach and cleared in onDetach.
	 */
	JellyfishListFragmentListener listener = null;

	/**
	 * Contract the host implements. It supplies the list the adapter shows and receives selection,
	 * paging and refresh requests.
	 */
	public interface JellyfishListFragmentListener {
		void onFragmentAttached(JellyfishListFragment fragment);

		void onFragmentDetached(JellyfishListFragment fragment);

		List<JellyfishItem> getDataList();

		void onItemSelected(int position);

		void requestNextPage();

		void requestRefreshAll();
	}

	class JellyfishListAdapter extends ArrayAdapter<JellyfishItem> implements StickyListHeadersAdapter {
		List<JellyfishItem> items;

		public JellyfishListAdapter(Context context, List<JellyfishItem> items) {
			// Resource -1 is passed because getView inflates rows itself. getCount and getItem
			// read the items field rather than the ArrayAdapter's own storage.
			super(context, -1);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public long getHeaderId(int position) {
			// The header id is the number in the first four characters of the date, so items
			// sharing those characters share a header. A null date, or one shorter than four
			// characters, throws and falls into group 0.
			JellyfishItem item = getItem(position);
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
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_jellyfish_list_row_header,
						null);
				holder = new HeaderViewHolder();

				holder.dateView = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			JellyfishItem item = getItem(position);
			try {
				// The first four characters are parsed as a "yyyy" year and formatted with the
				// Korean year suffix. Any failure shows "-" instead.
				holder.dateView.setText(AppUtility.formatDate(AppUtility.parseDate(item.getDate().substring(0, 4),"yyyy"),
						"yyyy년"));
			} catch (Exception e) {
				holder.dateView.setText("-");
			}

			return convertView;
		}

		@Override
		public JellyfishItem getItem(int position) {
			// Returns null only when items is null, in which case getCount is 0.
			return items == null ? null : items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_jellyfish_list_row, null);
				holder = new ViewHolder();

				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JellyfishItem item = getItem(position);

			// Each row shows only the item's title.
			holder.titleView.setText(item.getTitle());

			return convertView;
		}

		public void setItems(List<JellyfishItem> items) {
			this.items = items;
		}

		class HeaderViewHolder {
			TextView dateView;
		}

		class ViewHolder {
			TextView titleView;
		}

	}

}
