// Stand-in for the map engine's TMS raster tile source (map engine stand-in): keeps its address template and
// zoom range; fetches nothing.
package tiles;

import projections.MercatorProjection;

public class TMSClientLayer {
    private final MercatorProjection projection;
    private final int minZoom, maxZoom;
    private final String urlTemplate;

    public TMSClientLayer(MercatorProjection projection, int minZoom, int maxZoom, String urlTemplate) {
        this.projection = projection;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.urlTemplate = urlTemplate;
    }

    public MercatorProjection getProjection() { return projection; }
    public String getUrlTemplate() { return urlTemplate; }
}
