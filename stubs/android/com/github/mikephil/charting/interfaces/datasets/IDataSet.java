// Stand-in for MPAndroidChart, written for this project (only the members the app calls).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** What a chart reads from any data set to draw it. */
public interface IDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    String getLabel();

    int getColor();

    boolean isDrawValuesEnabled();

    float getValueTextSize();
}
