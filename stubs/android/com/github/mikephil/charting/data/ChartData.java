// Stand-in for MPAndroidChart, written for this project (only the members the app calls).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets of one chart, and the value range they cover. */
public abstract class ChartData<T extends IDataSet> {

    protected final List<T> mDataSets;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    /** The ranges below are read afresh on every draw, so there is nothing to recompute here. */
    public void notifyDataChanged() {
    }

    /** The largest entry count of any set. */
    public int getMaxEntryCount() {
        int max = 0;
        for (T set : mDataSets) {
            max = Math.max(max, set.getEntryCount());
        }
        return max;
    }

    /** {xMin, xMax, yMin, yMax} over all entries, or null when there are none. */
    public float[] getRange() {
        float[] range = null;
        for (T set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (range == null) {
                    range = new float[]{e.getX(), e.getX(), e.getY(), e.getY()};
                } else {
                    range[0] = Math.min(range[0], e.getX());
                    range[1] = Math.max(range[1], e.getX());
                    range[2] = Math.min(range[2], e.getY());
                    range[3] = Math.max(range[3], e.getY());
                }
            }
        }
        return range;
    }
}
