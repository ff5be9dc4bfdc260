// Stand-in for MPAndroidChart, written for this project (only the members the app calls).
package com.github.mikephil.charting.formatter;

import java.util.Collection;

/** Shows labels[i] for the value i (rounded); values outside the array show nothing. */
public class IndexAxisValueFormatter extends ValueFormatter {

    private final String[] labels;

    public IndexAxisValueFormatter(String[] labels) {
        this.labels = labels == null ? new String[0] : labels;
    }

    public IndexAxisValueFormatter(Collection<String> labels) {
        this(labels == null ? null : labels.toArray(new String[0]));
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= labels.length || labels[index] == null) {
            return "";
        }
        return labels[index];
    }
}
