package mapsupport;

import com.melnerex.insectident.ui.MapViewOSM3D;

import map.MapListener;

/**
 * The listener the map screen sets on its map view.
 */
public class MapEventListener extends MapListener {

    private final MapViewOSM3D mapView;

    public MapEventListener(MapViewOSM3D mapView) {
        this.mapView = mapView;
    }
}
