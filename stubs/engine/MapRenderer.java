// Stand-in for the map engine's renderer (map engine stand-in): draws nothing; keeps the camera values it is
// given (focus, rotation, bearing, tilt, zoom) so they can be read back.
package engine;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MapRenderer implements GLSurfaceView.Renderer {
    private GLSurfaceView view;
    private double focusX, focusY, focusZ;
    private float rotation, bearing, tilt, zoom;
    private boolean paused;

    public void setView(GLSurfaceView view) { this.view = view; }
    public GLSurfaceView getView() { return view; }

    public void animateTo(double x, double y, double z, int animationTimeMs, boolean updateCamera) {
        focusX = x;
        focusY = y;
        focusZ = z;
    }

    public double getFocusX() { return focusX; }
    public double getFocusY() { return focusY; }
    public void setRotation(float az, int animationTimeMs) { rotation = az; }
    public float getRotation() { return rotation; }
    public void setBearing(float az, int animationTimeMs) { bearing = az; }
    public void setTilt(float tilt, int animationTimeMs) { this.tilt = tilt; }
    public float getTilt() { return tilt; }
    public void setZoom(float zoom, int animationTimeMs) { this.zoom = zoom; }
    public float getZoom() { return zoom; }
    public void pause() { paused = true; }
    public void resume() { paused = false; }
    public boolean isPaused() { return paused; }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
