// Stand-in for Fast Android Networking (Gson parser factory), written for this project (only the members the app calls).
package com.androidnetworking.gsonparserfactory;

import com.androidnetworking.interfaces.Parser;
import com.google.gson.Gson;

public class GsonParserFactory extends Parser.Factory {

    private final Gson gson;

    public GsonParserFactory(Gson gson) {
        this.gson = gson;
    }
}
