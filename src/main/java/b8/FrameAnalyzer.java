package b8;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import result.ResultProcessor;

/**
 * Runs processors on one still picture, given as a file path or a bitmap, one after another on a
 * background thread, where the file is read too. stop() drops the processors not yet run.
 */
public class FrameAnalyzer {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final String path;
    private Bitmap bitmap;

    public FrameAnalyzer(String path) {
        this.path = path;
    }

    public FrameAnalyzer(Bitmap bitmap) {
        this.path = null;
        this.bitmap = bitmap;
    }

    /**
     * A null processor (its classifier failed to load) is skipped, and so is a picture that cannot
     * be read.
     */
    public void addProcessor(ResultProcessor processor) {
        if (processor != null) {
            executor.execute(() -> {
                if (bitmap == null && path != null) {
                    bitmap = BitmapLoader.loadBitmap(path);
                }
                if (bitmap != null) {
                    processor.process(bitmap);
                }
            });
        }
    }

    public void stop() {
        executor.shutdownNow();
    }
}
