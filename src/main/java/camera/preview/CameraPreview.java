/*
 * Shows the back-facing camera's preview on a surface and hands each preview frame to registered
 * listeners on a background thread. The surface callbacks drive the lifecycle: surfaceCreated
 * opens the camera, surfaceChanged picks a preview size near 640x480, starts the preview and
 * resizes the view, and surfaceDestroyed pauses, drops listeners and releases the camera. Raw
 * preview bytes become a Frame through a lazily built frame manager that reads previewSize, so
 * surfaceChanged must have set it first. Each frame is released after every listener has seen it,
 * or at once when there are no listeners.
 */
package camera.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import camera.geometry.FrameSize;
import camera.config.FrameConfig;
import camera.frame.CameraFrameManager;
import camera.frame.Frame;
import camera.frame.FrameListener;
import camera.frame.FrameManager;

@SuppressLint("ViewConstructor")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, CameraFrameManager.FrameCallback {
	Context context;
	SurfaceHolder surfaceHolder;
	Camera camera;
	Camera.Size previewSize;
	boolean paused;

	/**
	 * A CopyOnWriteArrayList lets the executor thread iterate while other threads add or clear
	 * listeners, with no ConcurrentModificationException.
	 */
	List<FrameListener> frameListeners = new CopyOnWriteArrayList<>();

	private FrameManager frameManager;

	private final FrameConfig frameConfig = new FrameConfig();
	/**
	 * Created by the first addFrameListener call and never reset, so dispatchFrame can use it
	 * whenever listeners exist.
	 */
	private Executor frameExecutor;
	public CameraPreview(Context ctx) {
		super(ctx);
		context = ctx;

		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
	}

	private void clearListeners() {
		frameListeners.clear();
	}

	/**
	 * Listener exceptions are swallowed so one failing listener neither stops the rest nor skips
	 * the release.
	 */
	private void notifyListeners(Frame frame) {
		for (FrameListener listener : frameListeners) {
			try {
				listener.onFrame(frame);
			} catch (Exception ignored) {}
		}
		frame.release();
	}

	/**
	 * Frames that arrive after surfaceDestroyed has set paused are dropped without building a
	 * Frame.
	 */
	private void handlePreviewFrame(byte[] data, Camera camera) {
		if (paused) {
			return;
		}

		if (data != null) {
			Frame frame = getFrameManager().createFrame(data, System.currentTimeMillis());
			if (frame != null) {
				dispatchFrame(frame);
			}
		}
	}

	/**
	 * Height is width divided by aspectRatio: a 640x480 preview gives 0.75, so a 1080-wide view
	 * becomes 1440 high. Layout is only updated when the height actually changes.
	 */
	private void adjustHeight(float aspectRatio) {
		ViewGroup.LayoutParams params = getLayoutParams();
		int width = getWidth();
		int h = (int) (width / aspectRatio);
		if (h != params.height) {
			params.height = h;
			params.width = width;
			setLayoutParams(params);
			invalidate();
		}
	}

	/**
	 * Returns a buffer to the camera's queue; once the camera is released the buffer is simply
	 * dropped.
	 */
	@Override
	public void addCallbackBuffer(byte[] buffer) {
		if (camera != null) {
			camera.addCallbackBuffer(buffer);
		}
	}

	public void addFrameListener(FrameListener listener) {
		if (listener != null) {
			frameListeners.add(listener);
			// One thread, made for the first listener and shared by the others, keeps frames in
			// arrival order; the thread exits after 4 idle seconds and a new one starts on demand.
			if (frameExecutor != null) {
				return;
			}
			ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 4L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<>(), new ThreadFactory() {
				private final AtomicInteger threadNumber = new AtomicInteger(1);

				@Override
				public Thread newThread(Runnable runnable) {
					return new Thread(runnable, "FrameExecutor #" + threadNumber.getAndIncrement());
				}
			});
			executor.allowCoreThreadTimeOut(true);
			frameExecutor = executor;
		}
	}

	/**
	 * Frames must reach the executor only after addFrameListener has created it, which a non-empty
	 * listener list guarantees.
	 */
	public void dispatchFrame(Frame frame) {
		if (frameListeners.isEmpty()) {
			frame.release();
		} else {
			frameExecutor.execute(() -> notifyListeners(frame));
		}
	}

	/**
	 * Calling this again releases the current camera before opening another, so only one is held.
	 */
	public void openCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		// Without a back-facing camera the id runs past the last camera and opening fails
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraId;
		for (cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++) {
			Camera.getCameraInfo(cameraId, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				break;
			}
		}

		// If opening fails the camera stays null, and surfaceChanged then returns without
		// configuring anything.
		try {
			camera = Camera.open(cameraId);
		} catch (Exception e) {
			return;
		}

		try {
			camera.setPreviewDisplay(getHolder());
			camera.setPreviewCallback(this::handlePreviewFrame);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public FrameManager getFrameManager() {
		if (frameManager == null) {
			// Built on first use with two buffers and configured for NV21 at the current preview
			// size.
			frameManager = createFrameManager(2);
			FrameSize size = new FrameSize(previewSize.width, previewSize.height);
			frameManager.configure(ImageFormat.NV21, size, frameConfig);
		}
		return frameManager;
	}

	/**
	 * Subclasses can override this to supply a different frame manager.
	 */
	protected FrameManager createFrameManager(int bufferCount) {
		return new CameraFrameManager(bufferCount, this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}

		Camera.Parameters parameters = camera.getParameters();
		// In any orientation other than landscape the preview display is rotated 90 degrees.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			parameters.set("orientation", "portrait");
			camera.setDisplayOrientation(90);
		}
		// Picks the supported size closest to 640x480; the format argument seeds the starting height
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			// The test compares squared distances from 640x480; with sizes 800x600 (40000) and
			// 320x240 (160000), 800x600 wins. The strict comparison keeps the earlier size on a
			// tie.
			if ((width - 640) * (width - 640) + (format - 480) * (format - 480)
				> (size.width - 640) * (size.width - 640) + (size.height - 480) * (size.height - 480)) {
				width = size.width;
				format = size.height;
			}
		}
		try {
			parameters.setPreviewSize(width, format);
			parameters.setSceneMode("portrait");
			parameters.setFocusMode("continuous-video");
			camera.setParameters(parameters);
		} catch (Exception e) {
			Log.d("Preview", "Exception " + e);
		}
		// The preview starts even when setParameters failed, using whatever parameters the camera
		// already had.
		camera.startPreview();
		// The size is read back from the camera so that previewSize matches what the camera
		// reports.
		previewSize = camera.getParameters().getPreviewSize();
		adjustHeight(1.0f / (previewSize.width * 1.0f / previewSize.height));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Clears the pause left by a previous surfaceDestroyed so frames flow again.
		paused = false;
		openCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Set before the camera is released so handlePreviewFrame ignores any callback still being
		// delivered.
		paused = true;
		clearListeners();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
