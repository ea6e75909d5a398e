/*
 * Builds a permission request through chained setters; request() either shows a rationale first or
 * asks the system at once. ask() parks the request in a static map under its request code, and
 * handleResult, fed from the activity's onRequestPermissionsResult, takes it back out and passes
 * one granted flag to the ResultCallback. A declined rationale reports false without asking the
 * system.
 */
package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the system for permissions through an activity. The activity must hand its
 * onRequestPermissionsResult to {@link #handleResult}, which calls the ResultCallback of the
 * request waiting under that request code.
 */
public class PermissionRequest {

    /**
     * Requests waiting for the system's answer, keyed by request code; asking again under the same
     * code replaces the earlier request, whose callback then never runs.
     */
    private static final Map<Integer, PermissionRequest> pending = new HashMap<>();

    private int requestCode;
    /**
     * Starts as an empty array, so shouldShowRationale has nothing to loop over when permissions()
     * is never called.
     */
    private String[] permissions = new String[0];
    private boolean rationaleEnabled;
    private RationaleCallback rationaleCallback;
    private ResultCallback resultCallback;

    public static PermissionRequest create() {
        return new PermissionRequest();
    }

    public PermissionRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest rationaleEnabled(boolean rationaleEnabled) {
        this.rationaleEnabled = rationaleEnabled;
        return this;
    }

    public PermissionRequest rationaleCallback(RationaleCallback rationaleCallback) {
        this.rationaleCallback = rationaleCallback;
        return this;
    }

    public PermissionRequest resultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    /**
     * The rationale comes first when it is enabled and the system says one should be shown.
     */
    public void request(final Activity activity) {
        // All three must hold: the flag, a callback to show the reason, and the system saying at
        // least one of the permissions deserves one.
        if (rationaleEnabled && rationaleCallback != null && shouldShowRationale(activity)) {
            rationaleCallback.onRationale(new RationaleCallback.RationaleResponse() {
                @Override
                public void respond(boolean proceed) {
                    if (proceed)
                        ask(activity);
                    else
                        report(false);
                }
            });
        } else {
            ask(activity);
        }
    }

    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // remove rather than get, so each parked request reports at most once; a code with nothing
        // parked is ignored.
        PermissionRequest request = pending.remove(requestCode);
        if (request == null)
            return;
        // An empty result means the request was cancelled.
        boolean granted = grantResults.length > 0;
        // granted stays true only if every result is PERMISSION_GRANTED, e.g. {GRANTED, DENIED}
        // gives false.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        request.report(granted);
    }

    private boolean shouldShowRationale(Activity activity) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return true;
        }
        return false;
    }

    private void ask(Activity activity) {
        // Parked before asking, because the answer arrives later through handleResult and must
        // find this request there.
        pending.put(requestCode, this);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private void report(boolean granted) {
        if (resultCallback != null)
            resultCallback.onResult(granted);
    }
}
