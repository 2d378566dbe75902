/*
 * Lists yesterday's readings per city in a vertical RecyclerView inside the pull-to-refresh
 * layout. onCreateView takes an element type from saved state or ARG_POSITON and hands it to
 * CityYesterdayRecyclerViewAdapter. The adapter also gets a callback that fetches the yesterday
 * list and icon pack type from the host listener whenever it binds. onDataUpdated just asks the
 * adapter to rebind, and onResume does so when a listener is present.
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
import kr.co.selderia.moontideskkj.adapters.CityYesterdayRecyclerViewAdapter;
import kr.co.selderia.moontideskkj.data.CityYesterday;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class NationYesterdayMapFragment extends NationMapFragment {

    public static final String TAG = "NationYesterdayMapFragment";
    
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CityYesterdayRecyclerViewAdapter adapter;
    
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_nation_map, container, false);

        // "state_position" from saved state defaults to 0. On first creation the arguments must be
        // set, since getArguments() is dereferenced directly. A missing ARG_POSITON gives 0.
        position = savedInstanceState!=null ? savedInstanceState.getInt("state_position", 0) : getArguments().getInt(ARG_POSITON);

        AppUtility.debug(TAG, "onCreateView + " + position);
        
        // The root view must be the SwipeRefreshLayout, which the base class casts and listens to.
        setupSwipeRefreshLayout(rootView);
        
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView); 
        layoutManager = new LinearLayoutManager(getActivity()); 
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); 
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CityYesterdayRecyclerViewAdapter(getActivity());
        adapter.setElementType(position);
        adapter.setOnInteractionListener(new CityYesterdayRecyclerViewAdapter.OnInteractionListener() {
            @Override
            public List<CityYesterday> prepareCityYesterday() {
                // Goes through the listener at bind time rather than caching, so later data and a
                // late-set listener are both picked up. With no listener it returns null.
                if(listener!=null) {
                    return listener.requestCityYesterday();
                }
                
                return null;
            }
            
            @Override
            public String prepareIconPackType() {
                if(listener!=null) {
                    return listener.requestIconPackType();
                }
                
                // Fallback icon pack type used when no listener is attached.
                return "a";
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }
    
    @Override
    public void onDataUpdated() {
        // The adapter fetches fresh data through the callback set in onCreateView, so no data is
        // passed here.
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
        // Lets the adapter be recreated with the same element type.
        outState.putInt("state_position", position);
    }
}
