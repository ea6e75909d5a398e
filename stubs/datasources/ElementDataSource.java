// Stand-in for the map engine's in-memory data source (map engine stand-in): keeps the elements it is given.
package datasources;

import java.util.ArrayList;
import java.util.List;

import projections.MercatorProjection;

public class ElementDataSource<T> implements DataSource<T> {
    private final MercatorProjection projection;
    private final List<T> elements = new ArrayList<>();

    public ElementDataSource(MercatorProjection projection) {
        this.projection = projection;
    }

    public void add(T element) { elements.add(element); }
    public void remove(T element) { elements.remove(element); }
    public void clear() { elements.clear(); }

    @Override
    public MercatorProjection getProjection() { return projection; }

    @Override
    public List<T> getElements() { return new ArrayList<>(elements); }
}
