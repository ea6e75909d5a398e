/*
 * Process-wide static slots holding one URI, bitmap and text.
 */
package app.tallera;

import android.graphics.Bitmap;
import android.net.Uri;

public class ShareData {
    public static Uri uri;
    public static Bitmap bitmap;
    public static String text;
}
