// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the registries here): only the members this app calls.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Maps chart values to pixels inside the content rectangle: x grows to the right from the axis
 * minimum, y grows upwards from the axis minimum.
 */
public class Transformer {
    protected ViewPortHandler mViewPortHandler;

    private float mXChartMin = 0f;
    private float mDeltaX = 1f;
    private float mYChartMin = 0f;
    private float mDeltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXChartMin = xChartMin;
        mDeltaX = deltaX == 0f ? 1f : deltaX;
        mDeltaY = deltaY == 0f ? 1f : deltaY;
        mYChartMin = yChartMin;
    }

    /** Turns value pairs (x, y, x, y, ...) into pixel pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mViewPortHandler.contentLeft() + (pts[i] - mXChartMin) / mDeltaX * mViewPortHandler.contentWidth();
            pts[i + 1] = mViewPortHandler.contentBottom() - (pts[i + 1] - mYChartMin) / mDeltaY * mViewPortHandler.contentHeight();
        }
    }

    /** Pixel pairs for the entries from index min to max (cut by phaseX), y scaled by phaseY. */
    public float[] generateTransformedValuesLine(ILineDataSet data, float phaseX, float phaseY, int min, int max) {
        final int count = ((int) ((max - min) * phaseX) + 1) * 2;
        float[] valuePoints = new float[count];

        for (int j = 0; j < count; j += 2) {
            Entry e = data.getEntryForIndex(j / 2 + min);
            if (e != null) {
                valuePoints[j] = e.getX();
                valuePoints[j + 1] = e.getY() * phaseY;
            }
        }

        pointValuesToPixel(valuePoints);
        return valuePoints;
    }
}
