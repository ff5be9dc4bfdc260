// Stand-in for MPAndroidChart, written for this project (only the members the app calls).
package com.github.mikephil.charting.formatter;

/** Turns an axis or entry value into the text drawn for it. */
public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
