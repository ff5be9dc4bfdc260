/*
 * Sets up the app-wide networking library with an OkHttp client and a Gson-backed parser, so later
 * AndroidNetworking requests use these settings.
 */
package in.gov.daltafen.cscapp;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.gsonparserfactory.GsonParserFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

/**
 * Runs once per process before any activity, so the HTTP client and the Gson parser below exist
 * before any screen is shown.
 */
public class ApplicationClassCsc extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Final fields are skipped as well as transient and static ones, so model fields declared
        // final are neither sent nor filled from responses.
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        gsonBuilder.serializeNulls();
        gsonBuilder.setLenient();


        Gson gson = gsonBuilder.create();

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Connect, read and write each allow five minutes, so a slow request waits long before
        // failing.
        builder.connectTimeout(5, TimeUnit.MINUTES);
        builder.readTimeout(5, TimeUnit.MINUTES);
        builder.writeTimeout(5, TimeUnit.MINUTES);


        OkHttpClient okHttpClient = builder.build();

        AndroidNetworking.initialize(this.getApplicationContext(), okHttpClient);

        // The parser factory is set after initialize, so responses parsed as objects use the
        // configured Gson.
        AndroidNetworking.setParserFactory(new GsonParserFactory(gson));

    }
}
