// Stand-in for the map engine's projection (map engine stand-in): spherical Mercator, map units in metres.
package projections;

import map.GeoPoint;

public class MercatorProjection {
    public static final double EARTH_RADIUS = 6378137.0;

    public GeoPoint fromLatLon(double lat, double lon) {
        double x = EARTH_RADIUS * Math.toRadians(lon);
        double y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
        return new GeoPoint(lat, lon, x, y);
    }

    public GeoPoint fromLonLat(double lon, double lat) {
        return fromLatLon(lat, lon);
    }

    public GeoPoint toMapPoint(GeoPoint point) {
        return fromLatLon(point.lat, point.lon);
    }
}
