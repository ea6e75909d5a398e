// Stand-in for the map engine's component set (map engine stand-in): layers, options, engine and the plain
// worker and render state that pause and resume.
package map;

import engine.MapEngine;
import layers.MapLayers;

public class MapComponents {
    public final MapLayers layers = new MapLayers();
    public final MapOptions options = new MapOptions();
    public final MapEngine engine = new MapEngine();
    public final Worker worker = new Worker();
    public final RenderState renderState = new RenderState();

    public static class Worker {
        private boolean paused;

        public void pause() { paused = true; }
        public void resume() { paused = false; }
        public boolean isPaused() { return paused; }
    }

    public static class RenderState {
        public void restore() {
        }
    }
}
