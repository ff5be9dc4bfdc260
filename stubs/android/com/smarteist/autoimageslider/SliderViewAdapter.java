// Stand-in for AutoImageSlider, written for this project (only the members the app calls).
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

/** Makes and fills the page views a SliderView shows. */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    private Runnable mObserver;

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    /** Asks the SliderView showing this adapter to rebuild its pages. */
    public void notifyDataSetChanged() {
        if (mObserver != null) {
            mObserver.run();
        }
    }

    void setObserver(Runnable observer) {
        mObserver = observer;
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
