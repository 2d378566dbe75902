/*
 * Shows a report list in a RecyclerView inside a swipe-to-refresh layout. The adapter is built for
 * the position taken from saved state or the fragment arguments. The report comes from the
 * interaction listener inherited from EqkReportFragment, through prepareEqkReport. Refreshes flow
 * back through onDataUpdated, which stops the spinner and redraws the list. The position is
 * written back on save so a recreated fragment rebuilds the same adapter.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.adapters.EqkReportAdapter;
import kr.co.selderia.moontideskkj.data.EqkReport;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class EqkReportDetailFragment extends EqkReportFragment
        implements EqkReportAdapter.OnInteractionListener {
    public static final String TAG = EqkReportDetailFragment.class.getName();

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private EqkReportAdapter reportAdapter;

    private int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_eqk_report, container, false);

        // Saved state wins over arguments, so after recreation the position written by
        // onSaveInstanceState is used; both bundles use the same key.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        this.position = args.getInt(ARG_POSITON);

        AppUtility.debug(TAG, "onCreateView "+position);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(getActivity());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The inflated root is passed in, so the root element of fragment_eqk_report must be the
        // SwipeRefreshLayout.
        setupSwipeRefreshLayout(view);

        reportAdapter = new EqkReportAdapter(getActivity(), this.position);
        reportAdapter.setOnInteractionListener(this);
        recyclerView.setAdapter(reportAdapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    @Override
    public void onDataUpdated() {
        super.onDataUpdated();
        AppUtility.debug(TAG, "onDataUpdated mListener:"+interactionListener);
        // Without a listener there is no report to show, so only the spinner is stopped and the
        // list is left as it is.
        if (interactionListener != null) {
            reportAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the update on every resume so the list is redrawn against the listener's current
        // report.
        if (interactionListener != null) {
            onDataUpdated();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITON, this.position);
    }

    @Override
    public EqkReport prepareEqkReport() {
        // Returns null when no listener has been set.
        return (interactionListener != null) ? interactionListener.requestEqkReport() : null;
    }
}
