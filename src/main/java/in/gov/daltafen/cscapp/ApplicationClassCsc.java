/*
 * Sets up app-wide networking once, when the process starts. It builds a lenient Gson that writes
 * nulls, and an OkHttp client with five-minute timeouts. It then hands both to AndroidNetworking,
 * so every later request made through that library uses them.
 */
package in.gov.daltafen.cscapp;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.gsonparserfactory.GsonParserFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class ApplicationClassCsc extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GsonBuilder cacheBuilder = new GsonBuilder();
        // These are the java.lang.reflect.Modifier values FINAL, TRANSIENT and STATIC, so fields
        // with any of these modifiers are neither serialized nor filled in.
        cacheBuilder.excludeFieldsWithModifiers(16, 128, 8);
        cacheBuilder.serializeNulls();
        cacheBuilder.setLenient();


        Gson cookieJar = cacheBuilder.create();

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(5, TimeUnit.MINUTES);
        builder.readTimeout(5, TimeUnit.MINUTES);
        builder.writeTimeout(5, TimeUnit.MINUTES);


        OkHttpClient okHttpClient = builder.build();

        // The client must be given before the parser factory is set.
        AndroidNetworking.initialize(this.getApplicationContext(), okHttpClient);

        AndroidNetworking.setParserFactory(new GsonParserFactory(cookieJar));

    }
}
