/*
 * Guards entry behind the device's lock-screen credential. onCreate asks for it at once, and a
 * successful result opens DashboardActivity. If the credential screen cannot be started, the
 * security settings screen opens instead. On return from settings the credential is asked for
 * again, but only if the device now has a secure lock. A tap on the lock button, judged by its own
 * touch handling, asks again, and back closes the whole task.
 */
package in.gov.daltafen.cscapp.Activities;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import in.gov.daltafen.vlesurvey.R;

public class LocalAuthenticationActivity extends AppCompatActivity {
    private Button lockButton;
    /**
     * Largest distance in pixels, on each axis, that a press may move between down and up and
     * still count as a tap.
     */
    private int touchSlop = 200;
    private float downX, downY;

    /**
     * Request codes 221 and 233 tie each launched screen to its branch in onActivityResult. Below
     * Lollipop nothing is shown.
     */
    private void promptDeviceCredential() {

        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Intent intent = km.createConfirmDeviceCredentialIntent(getString(R.string.unlock_title),
                    getString(R.string.unlock_description));
            try {
                startActivityForResult(intent, 221);
            } catch (Exception e) {
                Intent settingsIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                try {
                    startActivityForResult(settingsIntent, 233);
                } catch (Exception ex) {

                }
            }
        }
    }


    /**
     * True when the press moved at most touchSlop on both axes. A press down at (10,10) and up at
     * (150,250) fails, because 240 is more than 200.
     */
    private boolean isTapWithinSlop(float x1, float x2, float y1, float y2) {
        return !(Math.abs(x1 - x2) > touchSlop) && !(Math.abs(y1 - y2) > touchSlop);

    }

    /**
     * Reports whether a PIN, pattern or password lock is set; below Jelly Bean it reports false.
     */
    private boolean isDeviceSecure() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return km.isKeyguardSecure();
        }
        return false;
    }


    /**
     * Its View parameter matches the form a layout click handler needs.
     */
    public void authenticateAgain(View view) {
        promptDeviceCredential();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 221:
                // Only RESULT_OK opens the dashboard. A cancel leaves this screen showing with the
                // lock button. This activity is not finished here, so it stays beneath the
                // dashboard.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(LocalAuthenticationActivity.this, DashboardActivity.class);
                    startActivity(intent);
                }
                break;
            case 233:
                if (isDeviceSecure()) {
                    promptDeviceCredential();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // finishAffinity closes this activity and every one below it in the task, so back leaves
        // the app instead of showing earlier screens.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_authentication);

        LinearLayout layout = findViewById(R.id.ll_RootAuth);
        lockButton = findViewById(R.id.btn_screen_lock);

        promptDeviceCredential();

        lockButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        // Pressed colours are swapped on down and restored on up.
                        lockButton.setBackgroundColor(getResources().getColor(R.color.Darkblue));
                        lockButton.setTextColor(getResources().getColor(R.color.colorWhite));
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = motionEvent.getX();
                        float upY = motionEvent.getY();
                        lockButton.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                        lockButton.setTextColor(getResources().getColor(R.color.Darkblue));
                        // Only a tap that ends near where it started asks for the credential again
                        if (isTapWithinSlop(downX, upX, downY, upY)) {
                            promptDeviceCredential();
                        }

                        break;
                }
                // Asks the parent views not to take over the gesture. Returning false still lets
                // the button's own handling see the event.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }



}
