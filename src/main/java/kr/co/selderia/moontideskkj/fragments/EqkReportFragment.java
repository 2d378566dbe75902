/*
 * Base for report fragments that wires a SwipeRefreshLayout so a pull calls the interaction
 * listener's refresh. Once data arrives, onDataUpdated ends the spinner. Subclasses call
 * setupSwipeRefreshLayout during view creation, because onDataUpdated uses refreshLayout.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kr.co.selderia.moontideskkj.data.EqkReport;

public class EqkReportFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String ARG_POSITON = "arg_position";

    protected OnEqkReportInteractionListener interactionListener = null;

    protected SwipeRefreshLayout refreshLayout;

    public void onDataUpdated() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // With no listener the pull does nothing, and the spinner keeps turning until
        // onDataUpdated runs.
        if (interactionListener != null) {
            interactionListener.refresh();
        }
    }

    public void setOnEqkReportInteractionListener(OnEqkReportInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setupSwipeRefreshLayout(View view) {
        // The given view itself is cast, not searched, so it must be the SwipeRefreshLayout.
        refreshLayout = (SwipeRefreshLayout) view;
        refreshLayout.setOnRefreshListener(this);
    }

    public interface OnEqkReportInteractionListener {
        void refresh();
        EqkReport requestEqkReport();
    }
}
