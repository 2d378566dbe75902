package ephemeris;

/**
 * A geographic longitude in degrees, east positive.
 */
public class Longitude {

    final double deg;

    public Longitude(double deg) {
        this.deg = deg;
    }
}
