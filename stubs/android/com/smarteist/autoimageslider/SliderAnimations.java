// Stand-in for AutoImageSlider, written for this project (only the members the app calls).
package com.smarteist.autoimageslider;

/** How the slider moves from one page to the next. */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
