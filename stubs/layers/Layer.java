// Stand-in for the map engine's layer base (map engine stand-in).
package layers;

import projections.MercatorProjection;

public class Layer {
    private final MercatorProjection projection;

    public Layer(MercatorProjection projection) {
        this.projection = projection;
    }

    public MercatorProjection getProjection() {
        return projection;
    }
}
