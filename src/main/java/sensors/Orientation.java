package sensors;

/**
 * One compass reading.
 */
public class Orientation {
    private final double heading;

    public Orientation(double heading) {
        this.heading = heading;
    }

    /** Degrees clockwise from north, 0 to below 360. */
    public double getHeading() {
        return heading;
    }
}
