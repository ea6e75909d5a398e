// Stand-in for the map engine's event listener base (map engine stand-in): the stand-in sends no events.
package map;

public abstract class MapListener {
}
