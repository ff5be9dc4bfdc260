// Stand-in for MPAndroidChart, written for this project (only the members the app calls).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float mSpaceTop = 10f;

    /** Room left above the highest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }
}
