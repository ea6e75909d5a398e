/*
 * Checks whether permissions are already held, without asking the user anything.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionStatus {

    private PermissionStatus() {
    }

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean isGranted(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
