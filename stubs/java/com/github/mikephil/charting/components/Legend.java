// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the registries here): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * Keeps only the enabled flag and text size; no legend is drawn.
 */
public class Legend extends ComponentBase {
}
