// Stand-in for Fast Android Networking, written for this project (only the members the app calls).
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * One POST request. getAsString sends it through the OkHttp client given to
 * AndroidNetworking.initialize on OkHttp's own threads, and calls the listener back on the main
 * thread.
 */
public class ANRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;
    private final Map<String, String> headers;
    private final String body;
    private final Object tag;
    private final Priority priority;

    private ANRequest(PostRequestBuilder builder) {
        this.url = builder.url;
        this.headers = new LinkedHashMap<>(builder.headers);
        this.body = builder.body;
        this.tag = builder.tag;
        // The priority is stored but never read, and calls go straight to OkHttp's queue, whereas
        // Fast Android Networking orders its executor by request priority.
        this.priority = builder.priority;
    }

    public void getAsString(final StringRequestListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request.Builder requestBuilder = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, body == null ? "" : body));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        AndroidNetworking.getClient().newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(mainHandler, listener, new ANError(String.valueOf(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody responseBody = response.body();
                    final String text = responseBody == null ? "" : responseBody.string();
                    if (!response.isSuccessful()) {
                        // The body of a failed response is read but dropped, so only the status
                        // line reaches the listener, whereas the library's ANError also carries
                        // the error code and body.
                        deliverError(mainHandler, listener,
                                new ANError("HTTP " + response.code() + " " + response.message()));
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(text);
                        }
                    });
                } catch (IOException e) {
                    deliverError(mainHandler, listener, new ANError(String.valueOf(e)));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliverError(Handler mainHandler, final StringRequestListener listener, final ANError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            body = jsonObject == null ? null : jsonObject.toString();
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
