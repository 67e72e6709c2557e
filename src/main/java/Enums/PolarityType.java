/*
 * Integer codes 0 to 3 for positive, negative, bipolar or no output.
 */
package Enums;

public class PolarityType {
    public static final int POSITIVE = 0;
    public static final int NEGATIVE = 1;
    public static final int BIPOLARITY = 2;
    public static final int NO_OUT = 3;
}
