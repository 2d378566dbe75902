package ephemeris;

/**
 * A geographic latitude in degrees, north positive.
 */
public class Latitude {

    final double deg;

    public Latitude(double deg) {
        this.deg = deg;
    }
}
