// Stand-in for MPAndroidChart, written for this project (only the members the app calls).
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Shortens large values with a suffix: 1500 becomes "1.5k", 2000000 becomes "2m". */
public class LargeValueFormatter extends ValueFormatter {

    private static final String[] SUFFIXES = {"", "k", "m", "b", "t"};

    private final DecimalFormat format = new DecimalFormat("###.#");

    public LargeValueFormatter() {
    }

    @Override
    public String getFormattedValue(float value) {
        double shown = value;
        int suffix = 0;
        while (Math.abs(shown) >= 1000 && suffix < SUFFIXES.length - 1) {
            shown /= 1000;
            suffix++;
        }
        return format.format(shown) + SUFFIXES[suffix];
    }
}
