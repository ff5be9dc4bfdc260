// Stand-in for LoadingDots, written for this project (only the members the app calls).
package com.eyalbira.loadingdots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Three dots in a row; while shown, one dot at a time is drawn larger, in turn. */
public class LoadingDots extends View {

    private static final int DOTS = 3;
    private static final long STEP_MILLIS = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mActiveDot;

    public LoadingDots(Context context) {
        this(context, null);
    }

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = getWidth() / (float) DOTS;
        float radius = Math.min(slot, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            canvas.drawCircle(slot * i + slot / 2f, getHeight() / 2f, i == mActiveDot ? radius * 1.5f : radius, mPaint);
        }
        if (getVisibility() == VISIBLE) {
            mActiveDot = (mActiveDot + 1) % DOTS;
            postInvalidateDelayed(STEP_MILLIS);
        }
    }
}
