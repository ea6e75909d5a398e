// Stand-in for the map engine's data source type (map engine stand-in): the elements a vector layer shows.
package datasources;

import java.util.List;

import projections.MercatorProjection;

public interface DataSource<T> {
    MercatorProjection getProjection();

    List<T> getElements();
}
