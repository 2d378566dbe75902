package ephemeris;

/**
 * Rise and set times of the Sun and the Moon, by the low-precision method of Montenbruck and
 * Pfleger, "Astronomy on the Personal Computer": the body's altitude is evaluated every hour of
 * the UT day, and the times where it crosses the horizon are found by quadratic interpolation
 * over each two-hour interval. The Moon's position comes from the main periodic terms of its
 * longitude, latitude and distance, and its altitude is corrected for parallax. The times are
 * good to a minute or two.
 */
public class RiseSetCalculator {

    /** Body number of the Sun. */
    public static final int SUN = 0;
    /** Body number of the Moon. */
    public static final int MOON = 1;

    private static final double RAD = Math.PI / 180.0;
    private static final double ARCSEC = 3600.0 * 180.0 / Math.PI;
    private static final double EARTH_RADIUS_KM = 6378.14;
    private static final double REFRACTION_DEG = 34.0 / 60.0;
    /** Apparent altitude of the Sun's centre at sunrise: refraction and semidiameter, -0.833 degrees. */
    private static final double SUN_HORIZON_DEG = -(REFRACTION_DEG + 16.0 / 60.0);
    /** Ratio of the Moon's radius to the Earth's equatorial radius (semidiameter = 0.2725 x parallax). */
    private static final double MOON_RADIUS_RATIO = 0.2725;

    /**
     * Computes the times when a body rises and sets at a place during one UT day.
     *
     * @param body     {@link #SUN} (0) or {@link #MOON} (1)
     * @param jd       Julian Day at 0h UT of the day, e.g. from {@link CivilDate#jd()}
     * @param observer the place
     * @return the rise and set times as fractions of that UT day; {@link RiseSetResult#NO_EVENT}
     * for an event that does not happen that day
     */
    public static RiseSetResult getTimes(int body, double jd, Observer observer) {
        RiseSetResult result = new RiseSetResult();
        boolean riseFound = false;
        boolean setFound = false;

        double yMinus = altitudeAboveHorizon(body, jd, observer);
        for (int hour = 1; hour <= 23 && !(riseFound && setFound); hour += 2) {
            double y0 = altitudeAboveHorizon(body, jd + hour / 24.0, observer);
            double yPlus = altitudeAboveHorizon(body, jd + (hour + 1) / 24.0, observer);

            // Parabola y = a x^2 + b x + c through (-1, yMinus), (0, y0), (1, yPlus).
            double a = 0.5 * (yPlus + yMinus) - y0;
            double b = 0.5 * (yPlus - yMinus);
            double c = y0;

            double root1 = 0;
            double root2 = 0;
            int roots = 0;
            double extremum = y0;
            if (Math.abs(a) < 1e-12) {
                if (b != 0) {
                    root1 = -c / b;
                    if (Math.abs(root1) <= 1.0) {
                        roots = 1;
                    }
                }
            } else {
                double xe = -b / (2.0 * a);
                extremum = (a * xe + b) * xe + c;
                double discriminant = b * b - 4.0 * a * c;
                if (discriminant >= 0) {
                    double dx = 0.5 * Math.sqrt(discriminant) / Math.abs(a);
                    root1 = xe - dx;
                    root2 = xe + dx;
                    if (Math.abs(root1) <= 1.0) {
                        roots++;
                    }
                    if (Math.abs(root2) <= 1.0) {
                        roots++;
                    }
                    if (root1 < -1.0) {
                        root1 = root2;
                    }
                }
            }

            double riseHour = -1;
            double setHour = -1;
            if (roots == 1) {
                if (yMinus < 0) {
                    riseHour = hour + root1;
                } else {
                    setHour = hour + root1;
                }
            } else if (roots == 2) {
                if (extremum < 0) {
                    riseHour = hour + root2;
                    setHour = hour + root1;
                } else {
                    riseHour = hour + root1;
                    setHour = hour + root2;
                }
            }
            if (!riseFound && riseHour >= 0 && riseHour < 24.0) {
                result.rise = riseHour / 24.0;
                riseFound = true;
            }
            if (!setFound && setHour >= 0 && setHour < 24.0) {
                result.set = setHour / 24.0;
                setFound = true;
            }
            yMinus = yPlus;
        }
        return result;
    }

    /**
     * Altitude of the body's upper limb above the apparent horizon, in degrees, at a moment given
     * as a Julian Day (UT): positive while the body is up.
     */
    static double altitudeAboveHorizon(int body, double jd, Observer observer) {
        double t = (jd - 2451545.0) / 36525.0;
        double[] position = body == MOON ? moonPosition(t) : sunPosition(t);
        double lambda = position[0];
        double beta = position[1];

        // Ecliptic to equatorial coordinates.
        double eps = (23.43929111 - 0.013004167 * t) * RAD;
        double x = Math.cos(beta) * Math.cos(lambda);
        double y = Math.cos(beta) * Math.sin(lambda);
        double z = Math.sin(beta);
        double ye = y * Math.cos(eps) - z * Math.sin(eps);
        double ze = y * Math.sin(eps) + z * Math.cos(eps);
        double ra = Math.atan2(ye, x);
        double dec = Math.asin(ze);

        // Local hour angle from the mean sidereal time (Meeus 12.4).
        double gmst = 280.46061837 + 360.98564736629 * (jd - 2451545.0) + 0.000387933 * t * t;
        double hourAngle = (gmst + observer.longitude.deg) * RAD - ra;
        double phi = observer.latitude.deg * RAD;
        double altitude = Math.asin(Math.sin(phi) * Math.sin(dec)
                + Math.cos(phi) * Math.cos(dec) * Math.cos(hourAngle)) / RAD;

        if (body == MOON) {
            double parallax = Math.asin(EARTH_RADIUS_KM / position[2]) / RAD;
            // Topocentric altitude, then refraction and the semidiameter: at mean distance this
            // is the usual geocentric horizon altitude of +0.125 degrees.
            double topocentric = altitude - parallax * Math.cos(altitude * RAD);
            return topocentric + REFRACTION_DEG + MOON_RADIUS_RATIO * parallax;
        }
        return altitude - SUN_HORIZON_DEG;
    }

    /**
     * Geocentric ecliptic longitude and latitude (radians, mean equinox of date) and distance (km)
     * of the Moon, t in Julian centuries from J2000.
     */
    static double[] moonPosition(double t) {
        double l0 = frac(0.606433 + 1336.855225 * t);
        double l = 2 * Math.PI * frac(0.374897 + 1325.552410 * t);
        double ls = 2 * Math.PI * frac(0.993133 + 99.997361 * t);
        double d = 2 * Math.PI * frac(0.827361 + 1236.853086 * t);
        double f = 2 * Math.PI * frac(0.259086 + 1342.227825 * t);

        double dl = 22640 * Math.sin(l) - 4586 * Math.sin(l - 2 * d) + 2370 * Math.sin(2 * d)
                + 769 * Math.sin(2 * l) - 668 * Math.sin(ls) - 412 * Math.sin(2 * f)
                - 212 * Math.sin(2 * l - 2 * d) - 206 * Math.sin(l + ls - 2 * d)
                + 192 * Math.sin(l + 2 * d) - 165 * Math.sin(ls - 2 * d)
                - 125 * Math.sin(d) - 110 * Math.sin(l + ls) + 148 * Math.sin(l - ls)
                - 55 * Math.sin(2 * f - 2 * d);
        double s = f + (dl + 412 * Math.sin(2 * f) + 541 * Math.sin(ls)) / ARCSEC;
        double h = f - 2 * d;
        double n = -526 * Math.sin(h) + 44 * Math.sin(l + h) - 31 * Math.sin(-l + h)
                - 23 * Math.sin(ls + h) + 11 * Math.sin(-ls + h) - 25 * Math.sin(-2 * l + f)
                + 21 * Math.sin(-l + f);

        double lambda = 2 * Math.PI * frac(l0 + dl / 1296000.0);
        double beta = (18520.0 * Math.sin(s) + n) / ARCSEC;
        double distance = 385000.56 - 20905 * Math.cos(l) - 3699 * Math.cos(2 * d - l)
                - 2956 * Math.cos(2 * d) - 570 * Math.cos(2 * l) + 246 * Math.cos(2 * l - 2 * d)
                - 205 * Math.cos(ls - 2 * d) - 171 * Math.cos(l + 2 * d)
                - 152 * Math.cos(l + ls - 2 * d);
        return new double[] {lambda, beta, distance};
    }

    /**
     * Geocentric ecliptic longitude and latitude (radians) of the Sun, t in Julian centuries
     * from J2000.
     */
    static double[] sunPosition(double t) {
        double m = 2 * Math.PI * frac(0.993133 + 99.997361 * t);
        double lambda = 2 * Math.PI * frac(0.7859453 + m / (2 * Math.PI)
                + (6893.0 * Math.sin(m) + 72.0 * Math.sin(2 * m) + 6191.2 * t) / 1296000.0);
        return new double[] {lambda, 0.0, 0.0};
    }

    private static double frac(double x) {
        return x - Math.floor(x);
    }
}
