/*
 * Gathers permission names, given one by one, into the array PermissionRequest.permissions takes.
 */
package app.permission;

public final class PermissionUtil {

    private PermissionUtil() {
    }

    public static String[] from(String... permissions) {
        return permissions;
    }
}
