/*
 * Lists sea weather stations for one position in a vertically scrolling RecyclerView and opens a
 * detail dialog when a station is tapped. The position comes from the arguments on first creation
 * and from saved state afterwards, and it is handed to the adapter. The refresh spinner starts on
 * and is turned off in onDataUpdated, which also redraws the list while a listener is attached;
 * onResume calls onDataUpdated too. A tap looks up the station's current buoy or lhaws record by
 * code in the listener's SeaWeather and passes its values to SeaWeatherDataDialogFragment.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.adapters.SeaWeatherStationsAdapter;
import kr.co.selderia.moontideskkj.data.SeaWeather;
import kr.co.selderia.moontideskkj.fragments.dialogs.SeaWeatherDataDialogFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class SeaWeatherStationsFragment extends SeaWeatherFragment implements SeaWeatherStationsAdapter.OnInteractionListener {
    public static final String TAG = "SeaWeatherStationsFragment";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private SeaWeatherStationsAdapter adapter;

    private int position = 0;


    public SeaWeatherStationsFragment() {
    }


    // inflation of the view hierarchy
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sea_weather, container, false);

        // On first creation, the arguments must hold arg_position; after that, the saved state
        // written in onSaveInstanceState does. A missing key reads as 0.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        position = bundle.getInt("arg_position");

        AppUtility.debug(TAG, "onCreateView " + position);

        // Lookup the recyclerview in fragment layout
        recyclerView = view.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        setupSwipeRefreshLayout(view);

        adapter = new SeaWeatherStationsAdapter(getActivity(), position);
        adapter.setOnInteractionListener(this);
        // Attach the adapter to the recyclerview to populate items
        recyclerView.setAdapter(adapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The spinner stays on until onDataUpdated clears it.
        swipeLayout.setRefreshing(true);

        return view;
    }

    @Override
    public void onDataUpdated() {
        super.onDataUpdated();

        swipeLayout.setRefreshing(false);

        if (listener != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming runs the update path, which clears the spinner and redraws the list from
        // whatever data the listener holds.
        if (listener != null) {
            onDataUpdated();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("arg_position", position);
    }

    @Override
    public SeaWeather prepareSeaWeather() {
        return listener.requestSeaWeather();
    }

    @Override
    public void showSeaWeatherData(SeaWeatherStationsAdapter.SeaWeatherStation seaStation) {
        // The current data is fetched on every tap, so the dialog reflects the latest load.
        SeaWeather seaWeather = listener.requestSeaWeather();


        SeaWeather.SeaStation station = null;

        // Only an exact "buoy" match searches buoys; every other type searches lhaws. If no code
        // matches, station stays null and no dialog is shown.
        if ("buoy".equals(seaStation.getType())) {
            for (SeaWeather.Buoy buoy : seaWeather.getBuoyList()) {
                if (buoy.getCode().equals(seaStation.getCode())) {
                    station = buoy;
                    break;
                }
            }
        } else {
            for (SeaWeather.Lhaws lhaws : seaWeather.getLhawsList()) {
                if (lhaws.getCode().equals(seaStation.getCode())) {
                    station = lhaws;
                    break;
                }
            }
        }

        if (station == null) {
            return;
        }

        // Any dialog already shown under the same tag is removed in the same transaction, and
        // addToBackStack lets Back undo the transaction.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("seaWeaterData_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        // Create and show the dialog.
        SeaWeatherDataDialogFragment fragment = new SeaWeatherDataDialogFragment();

        Bundle bundle = new Bundle();
        // The seven entries are positional and have no keys, so any reader of ARG_SEA_STATION must
        // index them in this order: name, wind direction, wind speed, water temperature,
        // significant wave height, maximum wave height, location description.
        bundle.putStringArray(
                "ARG_SEA_STATION", new String[]{
                        seaStation.getName(),
                        station.getWindDir(),
                        station.getWindSpeed(),
                        station.getTempWater(),
                        station.getWaveHeightSig(),
                        station.getWaveHeightMax(),
                        seaStation.getLocationDescription()
                }

        );
        fragment.setArguments(bundle);

        fragment.show(ft, "seaWeaterData_dialog");
    }
}
