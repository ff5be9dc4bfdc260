/*
 * Shows a screen titled "Notifications" with a back button that acts like the system back action;
 * the activity holds no other logic.
 */
package in.gov.daltafen.cscapp.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.gov.daltafen.vlesurvey.R;

public class NotificationActivity extends AppCompatActivity {
    private TextView titleText;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        titleText=findViewById(R.id.tv_screen_title);
        // The title is fixed English text, set directly on the view.
        titleText.setText("Notifications");
        backButton = findViewById(R.id.im_btn_back);
        // Pressing back closes this screen through the normal back handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
