// Stand-in for MPAndroidChart, written for this project (only the members the app calls).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Plain bars, one colour per data set. After groupBars the sets stand side by side in groups
 * (entry i of every set in group i), otherwise each bar is centred on its entry's x.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawValueAboveBar = true;
    private boolean mGrouped;
    private float mFromX, mGroupSpace, mBarSpace;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(BarData data) {
        mGrouped = false;
        super.setData(data);
    }

    public BarData getBarData() {
        return mData;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** Places the sets side by side: group i starts at fromX + i * group width. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // With no data this returns quietly, whereas MPAndroidChart throws a RuntimeException.
        if (mData == null) {
            return;
        }
        // Entries keep their own x here and bars are shifted only at draw time, whereas
        // MPAndroidChart's groupBars rewrites each entry's x in the data.
        mGrouped = true;
        mFromX = fromX;
        mGroupSpace = groupSpace;
        mBarSpace = barSpace;
        invalidate();
    }

    private float barCenter(int set, int index, Entry entry) {
        if (!mGrouped) {
            return entry.getX();
        }
        float barWidth = mData.getBarWidth();
        return mFromX + index * mData.getGroupWidth(mGroupSpace, mBarSpace) + mGroupSpace / 2f
                + set * (barWidth + mBarSpace) + mBarSpace / 2f + barWidth / 2f;
    }

    @Override
    protected float[] getDataXRange(float[] range) {
        if (mGrouped) {
            return new float[]{mFromX, mFromX + mData.getMaxEntryCount() * mData.getGroupWidth(mGroupSpace, mBarSpace)};
        }
        float half = mData.getBarWidth() / 2f;
        return new float[]{range[0] - half, range[1] + half};
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            mPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float center = barCenter(s, i, entry);
                float top = yPx(Math.max(entry.getY(), 0f));
                float bottom = yPx(Math.min(entry.getY(), 0f));
                canvas.drawRect(xPx(center - half), top, xPx(center + half), bottom, mPaint);
            }
        }
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float y = mDrawValueAboveBar ? yPx(entry.getY()) : yPx(entry.getY()) + dp(set.getValueTextSize() + 3);
                drawValue(canvas, set, entry.getY(), xPx(barCenter(s, i, entry)), y);
                mPaint.setColor(set.getColor());
            }
        }
    }

    /** With grouped bars and centred labels, one label per group, under its middle. */
    @Override
    protected void drawXLabels(Canvas canvas, float y) {
        if (!mGrouped || !mXAxis.isCenterAxisLabelsEnabled()) {
            super.drawXLabels(canvas, y);
            return;
        }
        float groupWidth = mData.getGroupWidth(mGroupSpace, mBarSpace);
        for (int i = 0; i < mData.getMaxEntryCount(); i++) {
            float start = mFromX + i * groupWidth;
            drawXLabel(canvas, mXAxis.getValueFormatter().getFormattedValue(start), xPx(start + groupWidth / 2f), y);
        }
    }
}
