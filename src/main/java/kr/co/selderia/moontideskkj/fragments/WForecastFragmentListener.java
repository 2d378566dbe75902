/*
 * Callbacks a host activity implements for WForecastFragment: supplying forecast JSON, location
 * names and coordinates, and receiving attach and detach notices.
 */
package kr.co.selderia.moontideskkj.fragments;

import org.json.JSONObject;

public interface WForecastFragmentListener {
    JSONObject prepareWForecast();
    void requestWForecast(boolean force);
    void onFragmentAttached(WForecastFragment fragment);
    void onFragmentDetached(WForecastFragment fragment);

    String prepareLocationNameEn();
    String prepareLocationName();
    float prepareLocationLatitude();
    float prepareLocationLongitude();
}
