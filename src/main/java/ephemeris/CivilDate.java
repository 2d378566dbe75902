package ephemeris;

/**
 * A calendar date in the Gregorian calendar.
 */
public class CivilDate {

    private final int day;
    private final int month;
    private final int year;

    /**
     * @param day   day of the month, 1..31
     * @param month month, 1..12
     * @param year  year, e.g. 2024
     */
    public CivilDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    /**
     * Returns the Julian Day at 0h UT of this date (Meeus, Astronomical Algorithms, ch. 7).
     * For example, 1 January 2000 gives 2451544.5.
     */
    public double jd() {
        int y = year;
        int m = month;
        if (m <= 2) {
            y -= 1;
            m += 12;
        }
        int a = y / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + day + b - 1524.5;
    }
}
