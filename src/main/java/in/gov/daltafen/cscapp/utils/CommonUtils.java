/*
 * Static helpers for screens: decoding a Base64 image, showing short toasts, checking
 * connectivity, and three variants of one modal message dialog. The three dialogs are all built
 * from the alert_dialog layout and differ only in where the message comes from and what the okay
 * button does after dismissing.
 */
package in.gov.daltafen.cscapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import in.gov.daltafen.cscapp.task.Task;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.vlesurvey.R;

public class CommonUtils {

    /**
     * Returns null instead of throwing when the text is not valid Base64; BitmapFactory also
     * returns null when the bytes are not a decodable image.
     */
    public static Bitmap decodeBase64Image(String base64String) {
        try {
            byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists and reports both connected and
        // connected-or-connecting.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected() && cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


   /**
    * The dialog is not cancelable, so back presses and outside taps do not close it; only the okay
    * button dismisses it.
    */
   public static void showAlertDialog(Context context,String message)
   {
       final Dialog dialog = new Dialog(context);
       dialog.setContentView(R.layout.alert_dialog);
       MaterialButton mb_okay = dialog.findViewById(R.id.mb_okay);
       TextView tv_error = dialog.findViewById(R.id.tv_error);
       tv_error.setText(message);
       mb_okay.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               dialog.dismiss();
           }
       });
       dialog.getWindow().setBackgroundDrawable(context.getDrawable(R.drawable.dialog_corner_bg));
       dialog.setCancelable(false);
       dialog.show();
   }
    /**
     * Runs the task right after the dialog is dismissed. Because the dialog cannot be cancelled
     * any other way, the task runs only from the okay button.
     */
    public static void showAlertDialogWithCallback(Context context,String message, Task task)
    {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_dialog);
        MaterialButton mb_okay = dialog.findViewById(R.id.mb_okay);
        TextView tv_error = dialog.findViewById(R.id.tv_error);
        tv_error.setText(message);
        mb_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                task.run();
            }
        });
        dialog.getWindow().setBackgroundDrawable(context.getDrawable(R.drawable.dialog_corner_bg));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The message comes from LabelDatabase under the alert_enable_internet key rather than from
     * the caller.
     */
    public static void showNoInternetDialog(Context context)
    {
        LabelDatabase labelDatabase=new LabelDatabase(context);
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_dialog);
        MaterialButton mb_okay = dialog.findViewById(R.id.mb_okay);
        TextView tv_error = dialog.findViewById(R.id.tv_error);
        tv_error.setText(labelDatabase.getLabel("alert_enable_internet"));
        mb_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(context.getDrawable(R.drawable.dialog_corner_bg));
        dialog.setCancelable(false);
        dialog.show();
    }



}
