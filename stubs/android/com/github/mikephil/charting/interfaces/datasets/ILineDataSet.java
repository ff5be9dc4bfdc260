// Stand-in for MPAndroidChart, written for this project (only the members the app calls).
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

/** What a LineChart reads from a line data set to draw it. */
public interface ILineDataSet extends IDataSet {

    float getLineWidth();

    DashPathEffect getDashPathEffect();

    int getCircleColor();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawFilledEnabled();

    int getFillColor();

    Drawable getFillDrawable();
}
