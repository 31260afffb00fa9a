/*
 * Static helper that folds an angle back into a half-open range.
 */
package app.util;

/**
 * Angle arithmetic for the service-area test in AddressFragment.
 */
public final class GeoUtils {

    /**
     * Wraps value into [min, max) by adding or removing whole periods of max - min; a value
     * already in range is returned unchanged. With -PI and PI, 3 * PI / 2 becomes -PI / 2.
     */
    public static double normalizeAngle(double value, double min, double max) {
        if (value >= min && value < max) {
            return value;
        }
        double period = max - min;
        // Java's % keeps the sign of value - min, so -4 in [0, 3) gives -1 here, which the next
        // step lifts to 2.
        double offset = (value - min) % period;
        if (offset < 0) {
            offset += period;
        }
        return min + offset;
    }
}
