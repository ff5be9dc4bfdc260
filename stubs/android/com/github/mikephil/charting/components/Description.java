// Stand-in for MPAndroidChart, written for this project (only the members the app calls).
package com.github.mikephil.charting.components;

/** The chart's description text; the app only switches it off, and this stand-in draws none. */
public class Description extends ComponentBase {
}
