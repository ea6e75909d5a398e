// Stand-in for the map engine's point type (map engine stand-in): a place in degrees and in map units.
package map;

public class GeoPoint {
    /** Degrees. */
    public final double lat, lon;
    /** Map units of the projection that made the point. */
    public final double x, y;

    public GeoPoint(double lat, double lon, double x, double y) {
        this.lat = lat;
        this.lon = lon;
        this.x = x;
        this.y = y;
    }
}
