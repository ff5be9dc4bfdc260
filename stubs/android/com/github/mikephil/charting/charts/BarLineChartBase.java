// Stand-in for MPAndroidChart, written for this project (only the members the app calls).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Lays out a chart with an x axis at the bottom (or top) and a left y axis: it maps values into
 * the content area, draws the x labels and the legend, and lets the subclass draw the data.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends Chart<T> {

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mPinchZoom;
    private boolean mDoubleTapToZoom = true;

    private final ValueFormatter mValueFormatter = new ValueFormatter() {
    };
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Where the data is drawn, in pixels. */
    protected final RectF mContent = new RectF();
    /** The value window shown: x from mXMin to mXMax, y from mYMin to mYMax. */
    protected float mXMin, mXMax, mYMin, mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * The right axis is handed out for setup but never drawn, whereas MPAndroidChart draws it by
     * default.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * Zoom settings are only stored because the stub handles no touch gestures, unlike
     * MPAndroidChart, which zooms on pinch and double tap.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** {xMin, xMax} of the data as this chart places it. */
    protected abstract float[] getDataXRange(float[] range);

    protected abstract void drawData(Canvas canvas);

    /** Draws the x labels; the default puts one at each granularity step of the window. */
    protected void drawXLabels(Canvas canvas, float y) {
        // One label goes at each granularity step, up to 100, and the axis label count is ignored,
        // whereas MPAndroidChart spaces out about label-count labels and uses granularity only as
        // the smallest interval.
        float step = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
        float first = (float) Math.ceil(mXMin / step) * step;
        for (int i = 0; i < 100 && first + i * step <= mXMax + 0.0001f; i++) {
            float value = first + i * step;
            drawXLabel(canvas, mXAxis.getValueFormatter().getFormattedValue(value), xPx(value), y);
        }
    }

    protected void drawXLabel(Canvas canvas, String label, float x, float y) {
        if (label == null || label.isEmpty()) {
            return;
        }
        float half = mTextPaint.measureText(label) / 2f;
        x = Math.max(half, Math.min(getWidth() - half, x));
        canvas.drawText(label, x, y, mTextPaint);
    }

    protected float xPx(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    protected float yPx(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    /** The text drawn over a point when the set draws its values. */
    protected void drawValue(Canvas canvas, IDataSet set, float value, float x, float y) {
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(Color.DKGRAY);
        drawXLabel(canvas, mValueFormatter.getFormattedValue(value), x, y - dp(3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float[] range = mData.getRange();
        if (range == null) {
            return;
        }
        float[] xRange = getDataXRange(range);
        mXMin = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : xRange[0];
        mXMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : xRange[1];
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1f;
        }
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : Math.min(0f, range[2]);
        if (mAxisLeft.isAxisMaxCustom()) {
            mYMax = mAxisLeft.getAxisMaximum();
        } else {
            mYMax = range[3] + (range[3] - mYMin) * mAxisLeft.getSpaceTop() / 100f;
        }
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }

        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float labelHeight = mXAxis.isEnabled() ? mTextPaint.getFontSpacing() + dp(4) : 0f;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        mContent.set(dp(8), dp(8) + (top ? labelHeight : 0f),
                getWidth() - dp(8), getHeight() - dp(8) - (top ? 0f : labelHeight));

        canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        canvas.restore();

        // Only the x axis line and its labels are drawn, with no grid lines and no y-axis line or
        // labels, though MPAndroidChart draws all of these by default.
        if (mXAxis.isEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1));
            mPaint.setColor(Color.GRAY);
            mPaint.setPathEffect(null);
            float axisY = top ? mContent.top : mContent.bottom;
            canvas.drawLine(mContent.left, axisY, mContent.right, axisY, mPaint);
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(Color.DKGRAY);
            drawXLabels(canvas, top ? mContent.top - dp(4) : mContent.bottom + dp(2) - mTextPaint.ascent());
        }
        // The legend is painted over the chart without taking room from the content area, whereas
        // MPAndroidChart by default shrinks the content so the legend fits outside it.
        if (mLegend.isEnabled()) {
            drawLegend(canvas);
        }
    }

    private void drawLegend(Canvas canvas) {
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float form = dp(8);
        float lineHeight = Math.max(form, mTextPaint.getFontSpacing());
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        int count = mData.getDataSetCount();
        float[] widths = new float[count];
        float totalWidth = 0f;
        float maxWidth = 0f;
        for (int i = 0; i < count; i++) {
            String label = mData.getDataSetByIndex(i).getLabel();
            widths[i] = form + dp(4) + (label == null ? 0f : mTextPaint.measureText(label));
            totalWidth += widths[i] + dp(8);
            maxWidth = Math.max(maxWidth, widths[i]);
        }
        float blockWidth = vertical ? maxWidth : totalWidth;
        float blockHeight = vertical ? count * lineHeight + (count - 1) * dp(mLegend.getYEntrySpace()) : lineHeight;
        float left;
        switch (mLegend.getHorizontalAlignment()) {
            case RIGHT:
                left = getWidth() - dp(mLegend.getXOffset()) - blockWidth;
                break;
            case CENTER:
                left = (getWidth() - blockWidth) / 2f;
                break;
            default:
                left = dp(mLegend.getXOffset());
                break;
        }
        float topY;
        switch (mLegend.getVerticalAlignment()) {
            case TOP:
                topY = dp(mLegend.getYOffset());
                break;
            case CENTER:
                topY = (getHeight() - blockHeight) / 2f;
                break;
            default:
                topY = getHeight() - dp(mLegend.getYOffset()) - blockHeight;
                break;
        }
        float x = left;
        float y = topY;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        for (int i = 0; i < count; i++) {
            IDataSet set = mData.getDataSetByIndex(i);
            mPaint.setColor(set.getColor());
            float formTop = y + (lineHeight - form) / 2f;
            canvas.drawRect(x, formTop, x + form, formTop + form, mPaint);
            if (set.getLabel() != null) {
                mTextPaint.setColor(Color.DKGRAY);
                canvas.drawText(set.getLabel(), x + form + dp(4), y + (lineHeight - mTextPaint.ascent() - mTextPaint.descent()) / 2f, mTextPaint);
            }
            if (vertical) {
                y += lineHeight + dp(mLegend.getYEntrySpace());
            } else {
                x += widths[i] + dp(8);
            }
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }
}
