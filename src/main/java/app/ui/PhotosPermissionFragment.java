/*
 * Fills in the three values PermissionFragment asks for; the photos permission name comes from
 * PermissionUtils.getPhotosPermission rather than a fixed constant.
 */
package app.ui;

import tools.PermissionUtils;

import com.melnerex.insectident.R;

public class PhotosPermissionFragment extends PermissionFragment {

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_photos;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.permission_photos_description;
    }

    @Override
    public String getPermission() {
        return PermissionUtils.getPhotosPermission();
    }
}
