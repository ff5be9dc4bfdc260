/*
 * Runs the Android runtime-permission flow for one activity. checkAndRequest stores the activity,
 * request code and callback, then either reports a grant at once (below API 23, or when nothing is
 * missing) or asks the system only for the permissions not yet held. The activity must pass its
 * onRequestPermissionsResult on to this helper, which reports a grant only if every returned
 * result is granted. The stored fields are shared, so a later checkAndRequest replaces the earlier
 * callback and code.
 */
package in.gov.daltafen.cscapp.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Kept so that results carrying a different request code are ignored.
     */
    private int requestCode;
    private Activity context;
    private PermissionHelper.PermissionCallback permissionCallback;


    public void checkAndRequest(Activity context, String[] permissions, int requestCode, PermissionCallback callback) {

        this.context = context;
        this.requestCode = requestCode;
        this.permissionCallback = callback;

        if (!isRuntimePermissionSdk()) {
            permissionCallback.onPermissionGranted();
            return;
        }
        requestPermissions(permissions, requestCode);
    }



    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode != this.requestCode) return;

        if (grantResults.length > 0) {
            // A single denied entry ends the loop with one denial, so the callback fires only
            // once.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionCallback.onPermissionDenied();
                    return;
                }
            }
            permissionCallback.onPermissionGranted();
        } else {
            // An empty result array is treated as a denial.
            permissionCallback.onPermissionDenied();
        }
    }

    private void requestPermissions(String[] permissions, int requestCode) {
        String[] missing = getMissingPermissions(permissions);

        if (missing.length == 0) {
            permissionCallback.onPermissionGranted();
        } else {
            // If camera is already held and camera plus location are passed, only location is
            // requested, so grantResults covers only location.
            ActivityCompat.requestPermissions(context, missing, requestCode);
        }
    }

    private String[] getMissingPermissions(String[] permissions) {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions.toArray(new String[0]);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Runtime permission requests are only needed from API level 23 on
    private boolean isRuntimePermissionSdk() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }









    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
