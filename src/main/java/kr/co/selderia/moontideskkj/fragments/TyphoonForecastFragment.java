/*
 * Shows the typhoon announcement list for one tab position in a vertical RecyclerView placed
 * inside a pull-to-refresh layout. The adapter is built with this fragment as its interaction
 * listener. It pulls rows through prepareTyphoonAnnounces, which forwards to the host's
 * OnTyphoonInteractionListener. When the host signals new data, onDataUpdated stops the refresh
 * spinner and redraws the list. The position survives recreation through the saved-state bundle.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.adapters.TyphoonAnnounceAdapter;
import kr.co.selderia.moontideskkj.data.TyphoonAnnounce;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class TyphoonForecastFragment extends TyphoonFragment implements TyphoonAnnounceAdapter.OnInteractionListener {
    public static final String TAG = "TyphoonForecastFragment";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TyphoonAnnounceAdapter adapter;

    /**
     * Stays 0 if neither the saved state nor the arguments contain the key, because Bundle.getInt
     * defaults to 0.
     */
    private int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_typhoon, container, false);

        // Saved state takes priority, so a recreated fragment reuses the value written in
        // onSaveInstanceState. The key matches TyphoonFragment.ARG_POSITON.
        Bundle args = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        position = args.getInt("arg_position");
        AppUtility.debug(TAG, "onCreateView " + position);

        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Passes the inflated root, so fragment_typhoon's root element must be a
        // SwipeRefreshLayout for the cast in the base class to succeed.
        setupSwipeRefreshLayout(view);

        adapter = new TyphoonAnnounceAdapter(getActivity(), position);

        adapter.setOnInteractionListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    @Override
    public void onDataUpdated() {
        super.onDataUpdated();
        AppUtility.debug(TAG, "onDataUpdated mListener:" + listener);
        // The spinner has already been stopped by the super call. Only the adapter refresh is
        // skipped while no listener is set.
        if ( listener == null ) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( listener != null ) {
            // Re-syncs the list on resume, covering data that changed while the fragment was not
            // visible.
            onDataUpdated();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("arg_position", position);
    }

    @Override
    public List<TyphoonAnnounce> prepareTyphoonAnnounces() {
        // Called by the adapter. It dereferences the listener directly, so the host must call
        // setOnTyphoonInteractionListener before the adapter asks for rows.
        return listener.requestTyphoonAnnounce();
    }
}
