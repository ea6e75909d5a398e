/*
 * Checks that ClusterDataSource merges elements lying within a distance of each other into one
 * cluster element once a group reaches a minimum count, and otherwise passes elements through
 * unchanged. The points come from projection.fromLatLon and sit in an ElementDataSource. The
 * clusterer builds each cluster at its centre, with its element count in x and -1 in y, so the
 * tests can tell clusters from points.
 */
package mapsupport;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import datasources.ElementDataSource;
import map.GeoPoint;
import projections.MercatorProjection;

public class ClusterDataSourceTest {
    private final MercatorProjection projection = new MercatorProjection();
    private final ElementDataSource<GeoPoint> points = new ElementDataSource<>(projection);

    /** A cluster is a point whose x holds the count of its elements. */
    private List<GeoPoint> shown(float distance, int minCount) {
        // Each element's position is itself; a cluster keeps the centre's lat and lon and carries
        // the count in x and -1 in y.
        return new ClusterDataSource<>(points, distance, minCount, new ClusterDataSource.VectorElementClusterer<GeoPoint>() {
            public GeoPoint getPosition(GeoPoint p) {
                return p;
            }

            public GeoPoint createCluster(List<GeoPoint> elements, GeoPoint center) {
                return new GeoPoint(center.lat, center.lon, elements.size(), -1);
            }
        }).getElements();
    }

    @Test
    public void closeElementsBecomeOneClusterWithTheirCount() {
        points.add(projection.fromLatLon(10, 10));
        points.add(projection.fromLatLon(50, 8));
        points.add(projection.fromLatLon(50.02, 8.03));
        points.add(projection.fromLatLon(49.98, 8));
        // The three points near 50,8 fall within 0.05 of each other, while the one at 10,10 stays
        // alone.
        List<GeoPoint> shown = shown(0.05f, 2);
        assertEquals(2, shown.size());
        assertEquals(10, shown.get(0).lat, 0);
        assertEquals(-1, shown.get(1).y, 0);
        assertEquals(3, shown.get(1).x, 0);
        // The expected centre is the mean: (50 + 50.02 + 49.98) / 3 = 50 and (8 + 8.03 + 8) / 3 =
        // 8.01.
        assertEquals(50, shown.get(1).lat, 1e-9);
        assertEquals(8.01, shown.get(1).lon, 1e-9);
    }

    @Test
    public void groupsBelowTheCountPassAsTheyAre() {
        points.add(projection.fromLatLon(50, 8));
        points.add(projection.fromLatLon(50.01, 8));
        points.add(projection.fromLatLon(50.2, 8));
        // Only the first two points are close, and two is below the minimum of three, so nothing
        // merges and the same instances come back in order.
        List<GeoPoint> shown = shown(0.05f, 3);
        assertEquals(3, shown.size());
        for (int i = 0; i < 3; i++) assertSame(points.getElements().get(i), shown.get(i));
    }
}
