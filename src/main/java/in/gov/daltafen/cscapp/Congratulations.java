/*
 * Shows a congratulations screen for two seconds, then opens the dashboard and closes itself.
 */
package in.gov.daltafen.cscapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import in.gov.daltafen.cscapp.Activities.DashboardActivity;
import in.gov.daltafen.vlesurvey.R;

public class Congratulations extends AppCompatActivity {
    /**
     * Delay in milliseconds: 2000 is two seconds.
     */
    private static int splashDelay = 2000;
    /**
     * Created on the main thread during construction, so the posted runnable runs there; onDestroy
     * clears it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulations);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent( Congratulations.this, DashboardActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so Back from the dashboard does not return here.
                Congratulations.this.finish();
            }
        },splashDelay);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends does not open the dashboard
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
