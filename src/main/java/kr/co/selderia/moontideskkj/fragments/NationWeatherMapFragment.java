/*
 * Lists current weather per city in a vertical RecyclerView inside the pull-to-refresh layout.
 * onCreateView takes an element type from saved state or ARG_POSITON and passes it to
 * CityWeatherRecyclerViewAdapter. It also gives the adapter a callback that pulls the city list
 * and icon pack type from the host listener on demand. onDataUpdated only tells the adapter to
 * rebind, and onResume triggers that when a listener is set.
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
import kr.co.selderia.moontideskkj.adapters.CityWeatherRecyclerViewAdapter;
import kr.co.selderia.moontideskkj.data.CityWeather;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class NationWeatherMapFragment extends NationMapFragment {

    public static final String TAG = "NationWeatherMapFragment";
    
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CityWeatherRecyclerViewAdapter adapter;
    
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_nation_map, container, false);

        // Saved state uses the key "state_position" with default 0. On first creation the
        // arguments bundle must exist because it is dereferenced directly. A missing ARG_POSITON
        // gives 0.
        position = savedInstanceState!=null ? savedInstanceState.getInt("state_position", 0) : getArguments().getInt(ARG_POSITON);

        AppUtility.debug(TAG, "onCreateView + " + position);
        
        // The inflated root must be the SwipeRefreshLayout itself.
        setupSwipeRefreshLayout(rootView);
        
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView); 
        layoutManager = new LinearLayoutManager(getActivity()); 
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); 
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CityWeatherRecyclerViewAdapter(getActivity());
        adapter.setElementType(position);
        adapter.setOnInteractionListener(new CityWeatherRecyclerViewAdapter.OnInteractionListener() {
            @Override
            public List<CityWeather> prepareCityWeather() {
                // Reads through the listener each time the adapter asks, so a listener set after
                // onCreateView still supplies data. With no listener the adapter gets null.
                if(listener!=null) {
                    return listener.requestCityWeather();
                }
                
                return null;
            }
            
            @Override
            public String prepareIconPackType() {
                if(listener!=null) {
                    return listener.requestIconPackType();
                }
                
                // Fallback icon pack type when no listener is attached.
                return "a";
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

    @Override
    public void onDataUpdated() {
        // Nothing is copied here; the adapter re-reads through the callback installed in
        // onCreateView.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        if(listener!=null) {
            onDataUpdated();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the element type across recreation so the adapter is rebuilt with the same one.
        outState.putInt("state_position", position);
    }
}
