package mapsupport;

import java.util.ArrayList;
import java.util.List;

import datasources.DataSource;
import map.GeoPoint;
import projections.MercatorProjection;

/**
 * Shows the elements of its source, with each group of at least minCount elements lying within
 * distance (degrees) of the group's first element put together into one cluster element.
 */
public class ClusterDataSource<T> implements DataSource<T> {

    public interface VectorElementClusterer<T> {
        GeoPoint getPosition(T element);

        T createCluster(List<T> elementsInCluster, GeoPoint clusterCenter);
    }

    private final DataSource<T> source;
    private final float distance;
    private final int minCount;
    private final VectorElementClusterer<T> clusterer;

    public ClusterDataSource(DataSource<T> source, float distance, int minCount, VectorElementClusterer<T> clusterer) {
        this.source = source;
        this.distance = distance;
        this.minCount = minCount;
        this.clusterer = clusterer;
    }

    @Override
    public MercatorProjection getProjection() {
        return source.getProjection();
    }

    /**
     * Takes the elements in their source order: each one not yet in a cluster gathers the others
     * near it; a group too small leaves it as it is. A cluster sits at its elements' mean place.
     */
    @Override
    public List<T> getElements() {
        List<T> left = new ArrayList<>(source.getElements());
        List<T> shown = new ArrayList<>();
        while (!left.isEmpty()) {
            GeoPoint first = clusterer.getPosition(left.get(0));
            List<T> group = new ArrayList<>();
            double lat = 0, lon = 0;
            for (T element : left) {
                GeoPoint p = clusterer.getPosition(element);
                if (Math.hypot(p.lat - first.lat, p.lon - first.lon) <= distance) {
                    group.add(element);
                    lat += p.lat;
                    lon += p.lon;
                }
            }
            if (group.size() < minCount) {
                shown.add(left.remove(0));
                continue;
            }
            left.removeAll(group);
            shown.add(clusterer.createCluster(group, getProjection().fromLonLat(lon / group.size(), lat / group.size())));
        }
        return shown;
    }
}
