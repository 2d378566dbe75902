// Stand-in for the Naver map SDK (not served by the registries here): only the members this app calls.
package com.naver.maps.map.overlay;

import androidx.annotation.NonNull;

import com.naver.maps.map.NaverMap;

public abstract class Overlay {
    public interface OnClickListener {
        /** Returns true when the click was handled. */
        boolean onClick(@NonNull Overlay overlay);
    }

    private NaverMap map;
    private Object tag;
    private OnClickListener onClickListener;

    /**
     * Puts the overlay on map (taking it off its old map), or takes it off with null.
     */
    public void setMap(NaverMap map) {
        if (this.map == map) return;
        if (this.map != null) this.map.getOverlays().remove(this);
        this.map = map;
        if (map != null) map.getOverlays().add(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * Taps the overlay: calls the click listener and returns what it returns (false without one).
     */
    public boolean performClick() {
        return onClickListener != null && onClickListener.onClick(this);
    }
}
