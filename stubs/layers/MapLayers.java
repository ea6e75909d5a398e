// Stand-in for the map engine's layer list (map engine stand-in): keeps the base layer and the added layers.
package layers;

import java.util.ArrayList;
import java.util.List;

import projections.MercatorProjection;

public class MapLayers {
    private Layer baseLayer;
    private final List<Layer> layers = new ArrayList<>();
    private boolean paused;

    public void setBaseLayer(Layer layer) { baseLayer = layer; }
    public Layer getBaseLayer() { return baseLayer; }
    public void addLayer(Layer layer) { layers.add(layer); }
    public List<Layer> getLayers() { return layers; }
    public MercatorProjection getBaseProjection() { return baseLayer.getProjection(); }
    public MercatorProjection getProjection() { return getBaseProjection(); }
    public void pause() { paused = true; }
    public void resume() { paused = false; }
    public boolean isPaused() { return paused; }
}
