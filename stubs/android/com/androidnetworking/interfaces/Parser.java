// Stand-in for Fast Android Networking, written for this project (only the members the app calls).
package com.androidnetworking.interfaces;

/** Only the factory type that AndroidNetworking.setParserFactory takes; the app parses nothing through it. */
public interface Parser {

    abstract class Factory {
    }
}
