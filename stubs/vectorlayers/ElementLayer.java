// Stand-in for the map engine's vector layer (map engine stand-in): shows the elements of its data source,
// which is its own list when it is made from a projection.
package vectorlayers;

import java.util.List;

import datasources.DataSource;
import datasources.ElementDataSource;
import markers.Marker;
import projections.MercatorProjection;
import layers.Layer;

public class ElementLayer extends Layer {
    private final DataSource<?> source;

    public ElementLayer(DataSource<?> source) {
        super(source.getProjection());
        this.source = source;
    }

    public ElementLayer(MercatorProjection projection) {
        this(new ElementDataSource<Marker>(projection));
    }

    @SuppressWarnings("unchecked")
    public void add(Marker marker) { ((ElementDataSource<Marker>) source).add(marker); }

    @SuppressWarnings("unchecked")
    public void remove(Marker marker) { ((ElementDataSource<Marker>) source).remove(marker); }

    public List<?> getElements() { return source.getElements(); }
}
