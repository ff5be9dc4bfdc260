// Stand-in for AutoImageSlider, written for this project (only the members the app calls).
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one page of its adapter at a time. Once startAutoCycle is called it moves to the next
 * page every scroll time, in the auto-cycle direction, wrapping at the ends.
 */
public class SliderView extends FrameLayout {

    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;
    public static final int AUTO_CYCLE_DIRECTION_LEFT = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<SliderViewAdapter.ViewHolder> mHolders = new SparseArray<>();
    private final View mIndicator;
    private SliderViewAdapter mAdapter;
    private SliderAnimations mTransformAnimation = SliderAnimations.SIMPLETRANSFORMATION;
    private int mDirection = AUTO_CYCLE_DIRECTION_RIGHT;
    private int mScrollTimeInSec = 2;
    private int mIndicatorRadius;
    private int mCurrentPage;
    private boolean mAutoCycling;

    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (!mAutoCycling) {
                return;
            }
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            if (count > 1) {
                int step = mDirection == AUTO_CYCLE_DIRECTION_LEFT ? -1 : 1;
                showPage((mCurrentPage + step + count) % count);
            }
            mHandler.postDelayed(this, mScrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIndicator = new View(context);
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.setObserver(null);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.setObserver(new Runnable() {
                @Override
                public void run() {
                    mHolders.clear();
                    showPage(mCurrentPage);
                }
            });
        }
        mHolders.clear();
        showPage(0);
    }

    /**
     * Pages change only through this method, which swaps the single child view; there is no
     * swiping, unlike the library's slider, whose pages the user can drag.
     */
    @SuppressWarnings("unchecked")
    private void showPage(int position) {
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count == 0) {
            mCurrentPage = 0;
            return;
        }
        mCurrentPage = Math.max(0, Math.min(position, count - 1));
        SliderViewAdapter.ViewHolder holder = mHolders.get(mCurrentPage);
        if (holder == null) {
            holder = mAdapter.onCreateViewHolder(this);
            mHolders.put(mCurrentPage, holder);
        }
        mAdapter.onBindViewHolder(holder, mCurrentPage);
        if (holder.itemView.getParent() != null) {
            ((android.view.ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
        }
        addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Kept only: pages are switched without an animation. */
    public void setSliderTransformAnimation(SliderAnimations animation) {
        mTransformAnimation = animation;
    }

    public void setAutoCycleDirection(int direction) {
        mDirection = direction;
    }

    /** The page indicator; this stand-in keeps it out of the layout. */
    public View getPagerIndicator() {
        return mIndicator;
    }

    public void setIndicatorVisibility(boolean visible) {
        mIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Stored only: nothing reads it, as no indicator is drawn.
     */
    public void setIndicatorRadius(int radius) {
        mIndicatorRadius = radius;
    }

    public void setScrollTimeInSec(int seconds) {
        mScrollTimeInSec = seconds;
    }

    public void startAutoCycle() {
        mHandler.removeCallbacks(mCycle);
        mAutoCycling = true;
        mHandler.postDelayed(mCycle, mScrollTimeInSec * 1000L);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoCycling) {
            mHandler.removeCallbacks(mCycle);
            mHandler.postDelayed(mCycle, mScrollTimeInSec * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }
}
