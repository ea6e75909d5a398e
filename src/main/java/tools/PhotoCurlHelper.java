package tools;

import android.app.Activity;
import android.widget.LinearLayout;

import com.melnerex.insectident.util.PhotoCurlView;

/**
 * Holds the map screen's photo frame and photo view; release lets them go with their activity.
 */
public class PhotoCurlHelper {

    private static LinearLayout photoBorder;
    private static PhotoCurlView photoView;

    public static void init(Activity activity, LinearLayout border, PhotoCurlView view) {
        photoBorder = border;
        photoView = view;
    }

    public static void release() {
        photoBorder = null;
        photoView = null;
    }
}
