/*
 * Drives PermissionRequest for the camera permission with rationale enabled on a Robolectric
 * activity, recording what the rationale and result callbacks receive. When the system asks for a
 * rationale, the rationale comes before any request. Declining it requests nothing and reports
 * false. Without a rationale the request goes out at once, and handleResult reports only for the
 * matching request code.
 */
package app.permission;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Stays null until the result callback runs, so assertNull shows no result was reported.
     */
    private Boolean result;
    /**
     * Set by the rationale callback; the test answers the rationale through it.
     */
    private RationaleCallback.RationaleResponse rationale;

    private void request(int code) {
        PermissionRequest.create().requestCode(code).permissions(PermissionUtil.from(CAMERA)).rationaleEnabled(true)
                .rationaleCallback(r -> rationale = r).resultCallback(g -> result = g).request(activity);
    }

    @Test
    public void rationaleComesFirstWhenTheSystemSaysSo() {
        // Makes the shadowed package manager say a rationale should be shown for the camera
        // permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        request(5);
        assertNotNull(rationale);
        // Nothing may be requested while the rationale is unanswered.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        rationale.respond(true);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, asked.requestCode);
        // Plays the system's answer with the code and permissions the activity actually asked for.
        PermissionRequest.handleResult(activity, 5, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(true, result);
    }

    @Test
    public void notNowAsksNothingAndReportsNotGranted() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        request(6);
        rationale.respond(false);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(false, result);
    }

    @Test
    public void denialReportsFalseAndOtherCodesNothing() {
        request(7);
        assertNull(rationale);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Code 8 belongs to no request made here, so no result is reported.
        PermissionRequest.handleResult(activity, 8, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        assertNull(result);
        PermissionRequest.handleResult(activity, 7, new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        assertEquals(false, result);
    }
}
