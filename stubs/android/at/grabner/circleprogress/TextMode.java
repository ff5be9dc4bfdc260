// Stand-in for Circle-Progress-View, written for this project (only the members the app calls).
package at.grabner.circleprogress;

/** What the circle shows in its middle: the text given, or the current value. */
public enum TextMode {
    TEXT,
    VALUE
}
