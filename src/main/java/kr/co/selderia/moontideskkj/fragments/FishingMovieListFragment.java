/*
 * Lists the videos for one tab in a ListView, with a trailing footer row that credits the source
 * and links to a channel page. The host activity implements FishingMovieListFragmentListener: it
 * supplies each tab's items, receives item clicks and handles pull-to-refresh. New data is
 * signalled by a local broadcast "action_refresh_feed" that carries a tab index. The matching
 * fragment then re-reads its list from the host and redraws. The receiver is registered from
 * onViewCreated to onDestroyView, and the listener is held from onAttach to onDetach.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import kr.co.selderia.moontideskkj.FishingMovieActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.widget.ClickSpan;

public class FishingMovieListFragment extends Fragment implements AdapterView.OnItemClickListener {
    static String logTag = "FishingMovieListFragment";

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    private int tabIndex;
    private FishingMovieListAdapter movieListAdapter;

    /**
     * Set only between onAttach and onDetach; several callbacks check it for null before use.
     */
    FishingMovieListFragmentListener listener = null;

    public interface FishingMovieListFragmentListener {
        void onFragmentAttached(FishingMovieListFragment fragment);

        void onFragmentDetached(FishingMovieListFragment fragment);

        void onItemSelected(int tabIndex, int position);

        List<FishingMovieActivity.FishingMovieItem> getDataList(int mTabIndex);

        void requestRefreshAll(int tabIndex);
    }

    /**
     * The tab index goes in the arguments under "arg_tab", the same key onSaveInstanceState uses,
     * so onCreateView can read either bundle.
     */
    public static FishingMovieListFragment newInstance(int tabIndex) {
        FishingMovieListFragment fragment = new FishingMovieListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_tab", tabIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host does not implement the listener
        // interface.
        listener = (FishingMovieListFragmentListener) context;
        listener.onFragmentAttached(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state is preferred, and the tab defaults to 0 when the key is absent.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        this.tabIndex = args.getInt("arg_tab", 0);

        View view = inflater.inflate(R.layout.fragment_fishing_movie_list, null);

        // Set up the ListView object
        listView = (ListView) view.findViewById(R.id.list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. It
            // is ignored so teardown still reaches super.onDestroyView.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(feedReceiver);
        } catch (IllegalArgumentException ex) {
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The host is told before the reference is cleared; after this, clicks and pull-to-refresh
        // no longer reach the host.
        listener.onFragmentDetached(this);
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Clicks arriving after detach are dropped.
        if (listener == null) {
            return;
        }

        // The footer row also reports here, with position equal to the item count, for example 3
        // for a three-item list.
        listener.onItemSelected(tabIndex, position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("arg_tab", tabIndex);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Built from the host's current list. With no listener the adapter holds null and shows
        // only the footer.
        movieListAdapter = new FishingMovieListAdapter(getContext(),
                listener == null ? null : listener.getDataList(tabIndex));

        listView.setAdapter(movieListAdapter);
        listView.setOnItemClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a host there is nothing to refresh from, so the spinner is stopped at
                // once.
                if (listener != null) {
                    listener.requestRefreshAll(tabIndex);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // Registered here and removed in onDestroyView, so broadcasts reach the fragment only
        // while its views exist.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                feedReceiver, new IntentFilter("action_refresh_feed"));
    }

    private BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            AppUtility.debug(logTag, "Action : " + action + " received.");

            if ("action_refresh_feed".equals(action)) {
                // A missing extra gives -1, which never equals a tab index of 0 or more, so such
                // broadcasts are ignored.
                int tabIndex = intent.getIntExtra("arg_tab", -1);
                if (FishingMovieListFragment.this.tabIndex == tabIndex) {
                    refreshContents();
                }
            }
        }
    };

    public void refreshContents() {
        // The spinner stops first, so it ends even when no host is attached to supply data.
        refreshLayout.setRefreshing(false);

        if (listener == null) {
            return;
        }

        // The host's list replaces the adapter's reference outright; notifyDataSetChanged makes
        // the ListView query getCount and getView again.
        movieListAdapter.setItems(listener.getDataList(tabIndex));
        movieListAdapter.notifyDataSetChanged();
    }

    class FishingMovieListAdapter extends ArrayAdapter<FishingMovieActivity.FishingMovieItem> {
        List<FishingMovieActivity.FishingMovieItem> items = null;

        public FishingMovieListAdapter(Context context, List<FishingMovieActivity.FishingMovieItem> items) {
            // The layout id handed to ArrayAdapter is not used: getView inflates its own layouts,
            // and getCount and getItem read the items field rather than ArrayAdapter's own
            // storage.
            super(context, -1);

            this.items = items;
        }

        private void bindFooter(TextView tv) {
            // Tabs 0, 1 and 2 each get their own credit text and link; any other tab hides the
            // footer.
            if (tabIndex == 0) {
                tv.setText(R.string.refer_content_onbada);
                // A count above 1 means at least one item besides the footer, so the credit shows
                // only when there is content. INVISIBLE keeps the row's space.
                if (getCount() > 1) {
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.INVISIBLE);
                }
                // The click listener opens a channel page with an ACTION_VIEW intent, which the
                // system routes to an app that handles the link.
                AppUtility.clickify(tv, getResources().getString(R.string.refer_onbada), new ClickSpan.OnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.youtube.com/channel/UCM7RcZA1CiuyhQIOlOSNJ0g"));
                        startActivity(intent);
                    }
                });
            } else if (tabIndex == 1) {
                tv.setText(R.string.refer_content_simano);
                if (getCount() > 1) {
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.INVISIBLE);
                }
                AppUtility.clickify(tv, getResources().getString(R.string.refer_simano), new ClickSpan.OnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.youtube.com/channel/UCyQPjGIF39ZqBcXWiJcBWMg"));
                        startActivity(intent);
                    }
                });
            } else if (tabIndex == 2) {
                tv.setText(R.string.refer_content_daiwa);
                if (getCount() > 1) {
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.INVISIBLE);
                }
                AppUtility.clickify(tv, getResources().getString(R.string.refer_daiwa), new ClickSpan.OnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.youtube.com/channel/UCA4nNrWm5lsr72kyGbgsA0Q"));
                        startActivity(intent);
                    }
                });
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getCount() {
            if (items != null) {
                // One extra slot is added for the footer: three items give a count of 4, with the
                // footer at position 3.
                return items.size() + 1;
            } else {
                return 1;
            }
        }

        @Override
        public FishingMovieActivity.FishingMovieItem getItem(int position) {
            if (items == null) {
                return null;
            }

            return items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the footer at the last position, and type 1 is a video row.
            if (position == getCount() - 1) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values from getItemViewType, so ListView recycles each kind only
            // into the same kind and the tag cast in getView finds the matching holder.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Footer holders never set thumbView, so only video rows use the image view.
                if (getItemViewType(position) == 1) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_fishing_movie_list_row, null);
                    viewHolder = new ViewHolder();
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.thumb);
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_fishing_movie_list_row_footer, null);
                    viewHolder = new ViewHolder();
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.license_text);
                }

                convertView.setTag(viewHolder);
            } else {
                // Reused views carry the holder attached when they were inflated.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // populate the data from the data object via the viewHolder object
            // into the template view.
            if (getItemViewType(position) == 1) {
                FishingMovieActivity.FishingMovieItem item = getItem(position);
                viewHolder.titleView.setText(item.getTitle());
                // Glide loads the thumbnail URL asynchronously into the row's image view.
                Glide.with(getContext()).load(item.getThumnailUrl()).into(viewHolder.thumbView);
            } else {
                // The footer is rebound every time, because its text and visibility depend on the
                // tab and the current count.
                bindFooter(viewHolder.titleView);
            }

            // Return the completed view to render on screen
            return convertView;
        }

        public void setItems(List<FishingMovieActivity.FishingMovieItem> items) {
            // Only swaps the reference; callers follow with notifyDataSetChanged, as
            // refreshContents does.
            this.items = items;
        }

        class ViewHolder {
            TextView titleView;
            ImageView thumbView;
        }

    }
}
