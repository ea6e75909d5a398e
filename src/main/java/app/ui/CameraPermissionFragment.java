/*
 * Fills in the three values PermissionFragment asks for: the camera permission, plus the drawable
 * and the description text shown for it.
 */
package app.ui;

import android.Manifest;

import com.melnerex.insectident.R;

public class CameraPermissionFragment extends PermissionFragment {

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_camera;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.permission_camera_description;
    }

    @Override
    public String getPermission() {
        return Manifest.permission.CAMERA;
    }
}
