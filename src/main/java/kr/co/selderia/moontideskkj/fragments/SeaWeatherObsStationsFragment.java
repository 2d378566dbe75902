package kr.co.selderia.moontideskkj.fragments;

import android.location.Location;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kr.co.selderia.moontideskkj.data.SeaWeatherObs;
import kr.co.selderia.moontideskkj.data.TideLocation;

/**
 * Base class for the sea observation station maps. The host supplies the stations, the user's
 * location and the tide location through FragmentListener, and calls dataLoaded when a new
 * station list has arrived. Each subclass attaches itself to the host in its own onAttach and
 * detaches in onDetach, so the base does not do it a second time.
 */
public abstract class SeaWeatherObsStationsFragment extends Fragment {

    /**
     * Called by the host after its station list changed; success is false when the fetch failed.
     */
    public abstract void dataLoaded(boolean success);

    public interface FragmentListener {
        void onFragmentAttached(SeaWeatherObsStationsFragment fragment);

        void onFragmentDetached(SeaWeatherObsStationsFragment fragment);

        /**
         * Lets the host swap in another map when the map provider rejects the app's key.
         */
        void onMapAuthenticationError(SeaWeatherObsStationsFragment fragment);

        ArrayList<SeaWeatherObs> prepareDataList();

        Location prepareMyLocation();

        TideLocation prepareTideLocation();

        /**
         * Returns true when location can be used now; otherwise the host asks the user and
         * returns false.
         */
        boolean requestLocationPermission();
    }
}
