/*
 * The same kind of host contract for WWeatherFragment, with a full location name added; the host
 * supplies forecast JSON, names and coordinates, and receives attach and detach notices.
 */
package kr.co.selderia.moontideskkj.fragments;

import org.json.JSONObject;

public interface WWeatherFragmentListener {
    JSONObject prepareWForecast();
    void requestWForecast(boolean force);
    void onFragmentAttached(WWeatherFragment fragment);
    void onFragmentDetached(WWeatherFragment fragment);

    String prepareLocationNameEn();
    String prepareLocationName();
    String prepareLocationFullName();
    float prepareLocationLatitude();
    float prepareLocationLongitude();
}
