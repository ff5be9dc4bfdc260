// Stand-in for Circle-Progress-View, written for this project (only the members the app calls).
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc for value / maxValue (maxValue 100) from the top, clockwise, and a text in
 * the middle. While spinning, a short arc turns round the ring instead.
 */
public class CircleProgressView extends View {

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircle = new RectF();
    private float mMaxValue = 100f;
    private float mValue;
    private String mText = "";
    private TextMode mTextMode = TextMode.TEXT;
    private boolean mSpinning;
    private float mSpinSpeed = 2.8f;
    private float mSpinAngle;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(8 * density);
        mRimPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(8 * density);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Starts the turning arc shown while the value is not known. */
    public void spin() {
        mSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        invalidate();
    }

    /** Degrees the spinning arc turns per frame. */
    public void setSpinSpeed(float speed) {
        mSpinSpeed = speed;
    }

    /** Shows the value at once (this stand-in does not animate). */
    public void setValueAnimated(float value) {
        mValue = Math.max(0f, Math.min(value, mMaxValue));
        invalidate();
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public void setTextMode(TextMode textMode) {
        mTextMode = textMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRimPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mCircle.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        canvas.drawArc(mCircle, 0, 360, false, mRimPaint);
        if (mSpinning) {
            canvas.drawArc(mCircle, mSpinAngle - 90, 42, false, mBarPaint);
            mSpinAngle = (mSpinAngle + mSpinSpeed) % 360;
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(mCircle, -90, 360f * mValue / mMaxValue, false, mBarPaint);
            String text = mTextMode == TextMode.VALUE ? String.valueOf(Math.round(mValue)) : mText;
            mTextPaint.setTextSize(size / 4f);
            canvas.drawText(text, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
        }
    }
}
