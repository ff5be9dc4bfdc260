// Stand-in for Fast Android Networking, written for this project (only the members the app calls).
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.interfaces.Parser;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client;
    private static Parser.Factory parserFactory;

    private AndroidNetworking() {
    }

    /** Keeps the client every later request is sent through. */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static void setParserFactory(Parser.Factory factory) {
        parserFactory = factory;
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /** The client handed to initialize, or a default one when initialize was never called. */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
