/*
 * Contract a host implements for MoonTidesFragment: attach and detach registration, and whether
 * forecast data is loaded.
 */
package kr.co.selderia.moontideskkj.fragments;

public interface MoonTidesFragmentListener {
    void onFragmentAttached(MoonTidesFragment fragment);
    void onFragmentDetached(MoonTidesFragment fragment);
    boolean isTideForecastLoaded();
}
