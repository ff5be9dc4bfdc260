// Stand-in for Fast Android Networking, written for this project (only the members the app calls).
package com.androidnetworking.error;

/** A failed request: an IO failure or a response outside 2xx. */
public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }
}
