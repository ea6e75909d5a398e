/*
 * Tests the onboarding flow. Without permissions, MainActivity starts PermissionsActivity, which
 * shows one pager page per missing permission. grant finds a page's fragment, taps its button, and
 * answers the recorded request with the result intent a permission request returns. A local
 * broadcast receiver counts "PERMISSION_GRANTED_BROADCAST", and the activity finishes once nothing
 * is missing.
 */
package com.melnerex.insectident.activity;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.melnerex.insectident.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.ui.CameraPermissionFragment;
import app.ui.LocationPermissionFragment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    /**
     * Counts granted broadcasts; the receiver increments it.
     */
    private int broadcasts;

    private Button grant(PermissionsActivity activity, Class<?> page, String permission) {
        Button button = null;
        // Searches every added fragment for an instance of the page class; if none matches, button
        // stays null and the click throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f))
                button = f.requireView().findViewById(R.id.btnGrantPermission);
        }
        button.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
        // Granting before the result is delivered keeps the real permission state in step with the
        // answer.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        // the answer comes back the way the system delivers it
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PERMISSION_GRANTED});
        // The next started activity is the permission request itself, and receiveResult answers it
        // with RESULT_OK.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        // The result handling is posted, so the looper is idled before the caller checks the
        // button.
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    @Test
    public void missingPermissionsGetPagesUntilAllAreGranted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No permissions are granted in this test, so the start goes straight to
        // PermissionsActivity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), started.getComponent().getClassName());

        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, started).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // camera, fine location and (SDK 35) READ_MEDIA_IMAGES
        assertEquals(3, pager.getAdapter().getCount());
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter("PERMISSION_GRANTED_BROADCAST"));

        Button camera = grant(activity, CameraPermissionFragment.class, Manifest.permission.CAMERA);
        assertFalse(camera.isEnabled());
        assertEquals(activity.getString(R.string.permission_granted), camera.getText().toString());
        // Granting the camera sends exactly one broadcast.
        assertEquals(1, broadcasts);
        // Location and media are still missing, so the screen stays open.
        assertFalse(activity.isFinishing());

        // Media is granted without its page, so location is the last one missing; granting it
        // leaves nothing missing and the activity finishes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        grant(activity, LocationPermissionFragment.class, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(activity.isFinishing());
    }
}
