/*
 * Shows one page of a city forecast list in a RecyclerView. The page index comes from saved state,
 * or from the "arg_position" argument on first creation, and is handed to the adapter. The adapter
 * pulls forecasts and the icon pack type on demand through an interaction listener that forwards
 * to the inherited listener. It falls back to null and "a" when no listener is attached. onResume
 * and onDataUpdated only tell the adapter to rebind. The index is saved again so a recreated
 * fragment shows the same page.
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
import kr.co.selderia.moontideskkj.adapters.CityForecastRecyclerViewAdapter;
import kr.co.selderia.moontideskkj.data.CityForecast;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class NationForecastMapFragment extends NationMapFragment {

    public static final String TAG = "NationForecastMapFragment";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CityForecastRecyclerViewAdapter forecastAdapter;
    /**
     * The page index this fragment shows. It is passed to the adapter and saved on state save.
     */
    private int itemIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nation_map, container, false);

        // Saved state wins and defaults to 0. Otherwise the arguments Bundle must be present, and
        // a missing "arg_position" yields 0.
        if (savedInstanceState != null) {
            itemIndex = savedInstanceState.getInt("state_position", 0);
        } else {
            Bundle args = getArguments();
            itemIndex = args.getInt("arg_position");
        }

        AppUtility.debug(TAG, "onCreateView + " + itemIndex);

        // Inherited helper that wires the pull-to-refresh layout from rootView.
        setupSwipeRefreshLayout(rootView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        forecastAdapter = new CityForecastRecyclerViewAdapter(getActivity());
        forecastAdapter.setItemIndex(itemIndex);
        // The adapter asks for data through these callbacks on demand, so each rebind sees the
        // listener's current list.
        forecastAdapter.setOnInteractionListener(new CityForecastRecyclerViewAdapter.OnInteractionListener() {
            @Override
            public List<CityForecast> prepareCityForecast() {
                if (listener != null) {
                    return listener.requestCityForecast();
                }

                return null;
            }

            @Override
            public String prepareIconPackType() {
                if (listener != null) {
                    return listener.requestIconPackType();
                }

                // Icon pack used when no listener is attached.
                return "a";
            }

        });
        recyclerView.setAdapter(forecastAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

    @Override
    public void onDataUpdated() {
        // Rebinds every row, which makes the adapter query prepareCityForecast again.
        forecastAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            onDataUpdated();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the page index so the recreated fragment reads it back in onCreateView.
        outState.putInt("state_position", itemIndex);
    }
}
