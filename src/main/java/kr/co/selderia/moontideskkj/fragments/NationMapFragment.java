/*
 * Base for the list-style map fragments. It holds a host listener that supplies city data, the
 * icon pack type and a refresh trigger. It also wires a SwipeRefreshLayout for pull-to-refresh and
 * shares two static lookup tables. Subclasses pass their root view to setupSwipeRefreshLayout in
 * onCreateView. The listener is only ever set through setOnNationInteractionListener, never by
 * attach.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.CityForecast;
import kr.co.selderia.moontideskkj.data.CityWeather;
import kr.co.selderia.moontideskkj.data.CityYesterday;

public class NationMapFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public interface OnNationMapInteractionListener {
    	
        public boolean requestBeginAM();
        
        public boolean requestSkipToday();
        
    	public String requestIconPackType();

        public List<CityForecast> requestCityForecast();
        
        public List<CityYesterday> requestCityYesterday();

        public List<CityWeather> requestCityWeather();

        public void refresh();
    }
    
    public static final String ARG_MAP_TYPE = "arg_map_type";

    /**
     * Bundle key for the element type index that subclasses read in onCreateView and pass to their
     * adapter's setElementType.
     */
    public static final String ARG_POSITON = "arg_position";
    
    /**
     * Type codes meant to go with ARG_MAP_TYPE.
     */
    public static final int MAP_TYPE_YESTERDAY = 0;
    public static final int MAP_TYPE_WEATHER = 1;
    public static final int MAP_TYPE_FORECAST = 2;
    
    protected OnNationMapInteractionListener listener;
    
    protected SwipeRefreshLayout swipeLayout;
    
    public void onDataUpdated() {
    }

    @Override
    public void onRefresh() {
        // A Handler made with no argument binds to the calling thread's looper, here the UI
        // thread. The spinner is therefore hidden 1000 ms later whether or not the listener's
        // refresh has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        }, 1000);
        
        // Without a listener the gesture only shows the spinner and hides it again.
        if(listener!=null) {
        	listener.refresh();
        }
    }
    
    public void setOnNationInteractionListener(OnNationMapInteractionListener listener) {
        this.listener = listener;
    }
    
    
    public void setupSwipeRefreshLayout(View view)  {
    	// The given view must itself be the SwipeRefreshLayout, as the subclasses' inflated roots
    	// are; any other view throws ClassCastException here.
    	swipeLayout = (SwipeRefreshLayout)view;
    	swipeLayout.setOnRefreshListener(this);
    }
    
    /**
     * Maps the 16 compass-point abbreviations to degrees clockwise from north in 22.5 degree
     * steps. For example, "ESE" is point index 5, and 5 × 22.5 = 112.5.
     */
    public static Map<String, Float> ANGLE_MAP;

    /**
     * Maps Korean city names to view ids. A lookup name must match a key exactly, or get returns
     * null. Both maps are filled once when the class loads and are mutable public statics shared
     * by every instance.
     */
    public static Map<String, Integer> CITY_RESID_MAP;

    static {
        ANGLE_MAP = new HashMap<String, Float>();
        ANGLE_MAP.put("N", 0.0f);
        ANGLE_MAP.put("NNE", 22.5f);
        ANGLE_MAP.put("NE", 45.0f);
        ANGLE_MAP.put("ENE", 67.5f);
        ANGLE_MAP.put("E", 90.0f);
        ANGLE_MAP.put("ESE", 112.5f);
        ANGLE_MAP.put("SE", 135.0f);
        ANGLE_MAP.put("SSE", 157.5f);
        ANGLE_MAP.put("S", 180.0f);
        ANGLE_MAP.put("SSW", 202.5f);
        ANGLE_MAP.put("SW", 225.0f);
        ANGLE_MAP.put("WSW", 247.5f);
        ANGLE_MAP.put("W", 270.0f);
        ANGLE_MAP.put("WNW", 292.5f);
        ANGLE_MAP.put("NW", 315.0f);
        ANGLE_MAP.put("NNW", 337.5f);

        CITY_RESID_MAP = new HashMap<String, Integer>();
        CITY_RESID_MAP.put("서울", R.id.city_seoul);
        CITY_RESID_MAP.put("백령도", R.id.city_baekdo);
        CITY_RESID_MAP.put("인천", R.id.city_incheon);
        CITY_RESID_MAP.put("춘천", R.id.city_chuncheon);
        CITY_RESID_MAP.put("강릉", R.id.city_gangleung);
        CITY_RESID_MAP.put("울릉도", R.id.city_ulleung);
        CITY_RESID_MAP.put("수원", R.id.city_suwon);
        CITY_RESID_MAP.put("서산", R.id.city_seosan);
        CITY_RESID_MAP.put("청주", R.id.city_cheongju);
        CITY_RESID_MAP.put("안동", R.id.city_andong);
        CITY_RESID_MAP.put("울진", R.id.city_uljin);
        CITY_RESID_MAP.put("전주", R.id.city_jeonju);
        CITY_RESID_MAP.put("광주", R.id.city_gwangju);
        CITY_RESID_MAP.put("대전", R.id.city_daejeon);
        CITY_RESID_MAP.put("대구", R.id.city_daegu);
        CITY_RESID_MAP.put("포항", R.id.city_pohang);
        CITY_RESID_MAP.put("울산", R.id.city_ulsan);
        CITY_RESID_MAP.put("부산", R.id.city_busan);
        CITY_RESID_MAP.put("창원", R.id.city_changwon);
        CITY_RESID_MAP.put("여수", R.id.city_yeosu);
        CITY_RESID_MAP.put("목포", R.id.city_mokpo);
        CITY_RESID_MAP.put("목포", R.id.city_mokpo);
        CITY_RESID_MAP.put("제주", R.id.city_jeju);
    }
}
