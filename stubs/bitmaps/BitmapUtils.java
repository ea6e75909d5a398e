// Stand-in for the map engine's bitmap helper (map engine stand-in).
package bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    public static Bitmap createFromResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }
}
