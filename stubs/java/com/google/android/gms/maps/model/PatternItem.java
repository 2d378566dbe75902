// Stand-in for com.google.android.gms:play-services-maps (no map renderer here): only the members this app calls.
package com.google.android.gms.maps.model;

/**
 * One item of a stroke pattern; the app only names the type.
 */
public class PatternItem {
}
