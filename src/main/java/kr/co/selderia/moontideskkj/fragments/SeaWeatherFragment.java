package kr.co.selderia.moontideskkj.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kr.co.selderia.moontideskkj.data.SeaWeather;

/**
 * Base class for sea weather pages: it owns the swipe-to-refresh indicator and the link to the host.
 */
public class SeaWeatherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected OnSeaWeatherInteractionListener listener;

    protected SwipeRefreshLayout swipeLayout;

    public void setupSwipeRefreshLayout(View view) {
        // The given view itself must be a SwipeRefreshLayout; a subclass passes its inflated root.
        swipeLayout = (SwipeRefreshLayout) view;
        swipeLayout.setOnRefreshListener(this);
    }

    /**
     * Requires setupSwipeRefreshLayout to have run first; otherwise swipeLayout is null.
     */
    public void onDataUpdated() {
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.refresh();
        }
    }

    public void setOnSeaWeatherInteractionListener(OnSeaWeatherInteractionListener listener) {
        this.listener = listener;
    }

    public interface OnSeaWeatherInteractionListener {
        SeaWeather requestSeaWeather();
        void refresh();
    }
}
