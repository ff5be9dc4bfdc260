package in.gov.daltafen.cscapp;

import android.app.Application;

import c.b.a_2;
import c.d.b.f_2;
import c.d.b.g_2;

import f.x;

import java.util.concurrent.TimeUnit;

/**
 * Runs once per process before any activity, so the client and the cookie store below exist before
 * any screen is shown.
 */
public class ApplicationClassCsc extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        g_2 cacheBuilder = new g_2();
        cacheBuilder.c(16, 128, 8);
        cacheBuilder.d();
        cacheBuilder.e();


        f_2 cookieJar = cacheBuilder.b();

        x.b_2 builder = new x().r();
        // Each of these three settings is given five minutes.
        builder.d(5, TimeUnit.MINUTES);
        builder.e(5, TimeUnit.MINUTES);
        builder.f(5, TimeUnit.MINUTES);


        x okHttpClient = builder.b();

        // The application context lives for the whole process, so no activity is held by the
        // client.
        a_2.a(this.getApplicationContext(), okHttpClient);

        a_2.c(new c.b.f.a_2(cookieJar));

    }
}
