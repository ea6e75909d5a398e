package b8;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads picture files.
 */
public class BitmapLoader {
    /**
     * Returns null when the file is missing or is not a picture.
     */
    public static Bitmap loadBitmap(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
