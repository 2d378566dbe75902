// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the registries here): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data sets of one chart. Bounds are worked out from the sets when asked; with no entries they
 * are 0.
 */
public class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;

    public ChartData() {
        mDataSets = new ArrayList<T>();
    }

    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<T>(Arrays.asList(dataSets));
    }

    public void addDataSet(T d) {
        if (d == null) return;
        mDataSets.add(d);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return getDataSets().size();
    }

    public T getDataSetByIndex(int index) {
        return getDataSets().get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : getDataSets()) count += set.getEntryCount();
        return count;
    }

    /** The y bounds of the sets on one axis; an axis without sets takes the bounds of all sets. */
    public float getYMin(YAxis.AxisDependency axis) {
        return bound(axis, true, false);
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return bound(axis, true, true);
    }

    public float getXMin() {
        return bound(null, false, false);
    }

    public float getXMax() {
        return bound(null, false, true);
    }

    private float bound(YAxis.AxisDependency axis, boolean y, boolean max) {
        boolean found = false;
        float value = 0f;
        for (T set : getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            if (axis != null && set.getAxisDependency() != axis) continue;
            float v = y ? (max ? set.getYMax() : set.getYMin()) : (max ? set.getXMax() : set.getXMin());
            if (!found || (max ? v > value : v < value)) value = v;
            found = true;
        }
        if (!found && axis != null) return bound(null, y, max);
        return value;
    }

    public void setValueFormatter(IValueFormatter f) {
        if (f == null) return;
        for (T set : getDataSets()) set.setValueFormatter(f);
    }

    public void setValueTextSize(float size) {
        for (T set : getDataSets()) set.setValueTextSize(size);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : getDataSets()) set.setDrawValues(enabled);
    }
}
