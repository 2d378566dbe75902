/*
 * Base class for the typhoon tabs that ties a pull-to-refresh gesture to a host-supplied listener.
 * A swipe asks the listener to refresh. The host later calls onDataUpdated, which hides the
 * spinner. Subclasses obtain announcements through the same listener.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import kr.co.selderia.moontideskkj.data.TyphoonAnnounce;

public class TyphoonFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected OnTyphoonInteractionListener listener;

    public static final String ARG_POSITON = "arg_position";

    protected SwipeRefreshLayout swipeRefreshLayout;

    public void setupSwipeRefreshLayout(View view) {
        // The given view itself is cast, not searched, so callers must pass a view that is a
        // SwipeRefreshLayout.
        swipeRefreshLayout = (SwipeRefreshLayout)view;
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    public void onDataUpdated() {
        // Requires setupSwipeRefreshLayout to have run first; before that the field is null.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // With no listener a swipe triggers nothing, and the spinner stays visible until
        // onDataUpdated clears it.
        if ( listener != null ) {
            listener.refresh();
        }
    }

    public void setOnTyphoonInteractionListener(OnTyphoonInteractionListener listener) {
        this.listener = listener;
    }

    public interface OnTyphoonInteractionListener {
        List<TyphoonAnnounce> requestTyphoonAnnounce();
        void refresh();
    }

}
