// Stand-in for the map engine (map engine stand-in): hands out its renderer and a converter to renderer points.
package engine;

import map.GeoPoint;
import map.ScreenPoint;

public class MapEngine {
    private final MapRenderer renderer = new MapRenderer();
    private final Converter converter = new Converter();

    public MapRenderer getRenderer() {
        return renderer;
    }

    public Converter getConverter() {
        return converter;
    }

    public static class Converter {
        /** Renderer coordinates are the map units, on the ground plane. */
        public ScreenPoint toScreenPoint(GeoPoint point) {
            return new ScreenPoint(point.x, point.y, 0);
        }
    }
}
