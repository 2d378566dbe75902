package ephemeris;

/**
 * Rise and set times of a body during one UT day.
 *
 * Each time is a fraction [0, 1) of the UT day that starts at the Julian Day given to
 * {@link RiseSetCalculator#getTimes(int, double, Observer)}, e.g. 0.25 for 06:00 UT.
 * When the body does not rise (or set) that day the value is {@link #NO_EVENT}.
 */
public class RiseSetResult {

    /**
     * Value of {@link #rise} or {@link #set} when there is no such event that day: -4.0 (-96 hours).
     * A formatter that zero-pads by taking Integer.toString(hours + 100).substring(1) turns it into
     * ":00:00", an empty hour field, which no "HH:mm:ss" date parser accepts. NaN, 0 or a value
     * such as -1 would format to a time that parses ("00:00:00", "6:00:00") and show a false event.
     */
    static final double NO_EVENT = -4.0;

    public double rise = NO_EVENT;
    public double set = NO_EVENT;
}
