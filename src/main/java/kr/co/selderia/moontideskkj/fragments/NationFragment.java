/*
 * Base for fragments that draw nation-wide city data supplied by their host. onAttach casts the
 * activity to OnNationInteractionListener and reports itself through OnFragmentAttached. onDetach
 * reports through onFragmentDetached and then drops the reference. Subclasses override
 * onDataUpdated to redraw from the listener's prepare methods.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.List;

import kr.co.selderia.moontideskkj.data.CityForecast;
import kr.co.selderia.moontideskkj.data.CityWeather;
import kr.co.selderia.moontideskkj.data.CityYesterday;

public abstract class NationFragment extends Fragment {

    protected OnNationInteractionListener listener;
    
    public interface OnNationInteractionListener {
        
        public List<CityForecast> prepareCityForecast();
        
        public List<CityYesterday> prepareCityYesterday();
        
        public List<CityWeather> prepareCityWeather();
        
        public void OnFragmentAttached(NationFragment fragment);
        
        public void onFragmentDetached(NationFragment fragment);
    }
    
    /**
     * Does nothing here; subclasses override it to re-read data from the listener.
     */
    public void onDataUpdated() {
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement the interface.
        listener = (OnNationInteractionListener)activity;
        
        listener.OnFragmentAttached(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        
        // The report goes to whichever listener is held at this moment, which may be one set
        // through setOnNationInteractionListener after attach.
        listener.onFragmentDetached(this);
        
        listener = null;
    }

    public void setOnNationInteractionListener(OnNationInteractionListener listener) {
        this.listener = listener;
    }
}
