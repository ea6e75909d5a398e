// Stand-in for the map engine's raster tile layer (map engine stand-in): draws nothing.
package rasterlayers;

import layers.Layer;
import tiles.TMSClientLayer;

public class RasterTileLayer extends Layer {
    private final TMSClientLayer source;

    public RasterTileLayer(TMSClientLayer source, int id) {
        super(source.getProjection());
        this.source = source;
    }

    public TMSClientLayer getSource() { return source; }
}
