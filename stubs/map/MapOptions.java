// Stand-in for the map engine's options (map engine stand-in): keeps each value it is given, to be read back
// with get(name); it draws and fetches nothing.
package map;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import input.TouchListener;

public class MapOptions {
    private final Map<String, Object> values = new HashMap<>();
    private final List<TouchListener> touchListeners = new ArrayList<>();
    private MapListener mapListener;

    public Object get(String name) {
        return values.get(name);
    }

    public List<TouchListener> getTouchListeners() {
        return touchListeners;
    }

    public MapListener getMapListener() {
        return mapListener;
    }

    public void setMapListener(MapListener listener) {
        mapListener = listener;
    }

    public void setTileZoomLevelBias(float bias) { values.put("tileZoomLevelBias", bias); }
    public void setRasterTaskPoolSize(int size) { values.put("rasterTaskPoolSize", size); }
    public void setPreloading(boolean on) { values.put("preloading", on); }
    public void setSeamlessHorizontalPan(boolean on) { values.put("seamlessHorizontalPan", on); }
    public void setTileFading(boolean on) { values.put("tileFading", on); }
    public void setKineticPanning(boolean on) { values.put("kineticPanning", on); }
    public void setDoubleClickZoomIn(boolean on) { values.put("doubleClickZoomIn", on); }
    public void setDualClickZoomOut(boolean on) { values.put("dualClickZoomOut", on); }
    public void setSkyDrawMode(int mode) { values.put("skyDrawMode", mode); }
    public void setSkyOffset(float offset) { values.put("skyOffset", offset); }
    public void setSkyBitmap(Bitmap bitmap) { values.put("skyBitmap", bitmap); }
    public void setBackgroundPlaneDrawMode(int mode) { values.put("backgroundPlaneDrawMode", mode); }
    public void setBackgroundPlaneBitmap(Bitmap bitmap) { values.put("backgroundPlaneBitmap", bitmap); }
    public void setClearColor(int color) { values.put("clearColor", color); }
    public void setTextureMemoryCacheSize(int bytes) { values.put("textureMemoryCacheSize", bytes); }
    public void setCompressedMemoryCacheSize(int bytes) { values.put("compressedMemoryCacheSize", bytes); }
    public void setPersistentCachePath(String path) { values.put("persistentCachePath", path); }
    public void setPersistentCacheSize(int bytes) { values.put("persistentCacheSize", bytes); }
}
