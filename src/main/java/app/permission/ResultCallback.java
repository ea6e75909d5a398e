package app.permission;

/**
 * Told once per request whether every permission it asked for is granted.
 */
public interface ResultCallback {

    void onResult(boolean isGranted);
}
