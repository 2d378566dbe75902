package ephemeris;

/**
 * A place on the Earth's surface, for which rise and set times are computed.
 */
public class Observer {

    final Latitude latitude;
    final Longitude longitude;

    public Observer(Latitude latitude, Longitude longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
