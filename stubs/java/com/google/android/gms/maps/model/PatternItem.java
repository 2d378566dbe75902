// Stand-in for com.google.android.gms:play-services-maps (no map renderer here): only the members this app calls.
package com.google.android.gms.maps.model;

/**
 * One item of a stroke pattern: its type and, for dashes and gaps, its length in pixels.
 */
public class PatternItem {
    private final int type;
    private final Float length;

    public PatternItem(int type, Float length) {
        this.type = type;
        this.length = length;
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + type + " length=" + length + "]";
    }
}
