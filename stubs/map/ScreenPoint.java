// Stand-in for the map engine's renderer coordinates (map engine stand-in).
package map;

public class ScreenPoint {
    public final double x, y, z;

    public ScreenPoint(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
