// Stand-in for MPAndroidChart, written for this project (only the members the app calls).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** A polyline through each set's entries, with its fill and circles when the set asks for them. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float[] getDataXRange(float[] range) {
        return new float[]{range[0], range[1]};
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    line.moveTo(xPx(e.getX()), yPx(e.getY()));
                } else {
                    line.lineTo(xPx(e.getX()), yPx(e.getY()));
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                float baseY = yPx(Math.max(mYMin, Math.min(0f, mYMax)));
                fill.lineTo(xPx(set.getEntryForIndex(count - 1).getX()), baseY);
                fill.lineTo(xPx(set.getEntryForIndex(0).getX()), baseY);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setPathEffect(null);
                    mPaint.setColor(set.getFillColor());
                    mPaint.setAlpha(85);
                    canvas.drawPath(fill, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor());
            DashPathEffect dash = set.getDashPathEffect();
            mPaint.setPathEffect(dash);
            canvas.drawPath(line, mPaint);
            mPaint.setPathEffect(null);

            float radius = dp(set.getCircleRadius());
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(xPx(e.getX()), yPx(e.getY()), radius, mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    // The hole is always white and half the circle radius here, where the library
                    // takes both from the set's own circle hole colour and hole radius.
                    canvas.drawCircle(xPx(e.getX()), yPx(e.getY()), radius / 2f, mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, set, e.getY(), xPx(e.getX()), yPx(e.getY()) - radius);
                }
            }
        }
    }
}
