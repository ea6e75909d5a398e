/*
 * Fills in the three values PermissionFragment asks for: the fine location permission, plus the
 * drawable and the description text shown for it.
 */
package app.ui;

import android.Manifest;

import com.melnerex.insectident.R;

public class LocationPermissionFragment extends PermissionFragment {

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_location;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.permission_location_description;
    }

    @Override
    public String getPermission() {
        return Manifest.permission.ACCESS_FINE_LOCATION;
    }
}
