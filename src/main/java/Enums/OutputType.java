/*
 * Byte codes for output targets: electrodes, inductors, their combinations, or no output.
 */
package Enums;

public class OutputType {
    public static final byte ELECTRODES = 0;
    public static final byte EXTERNAL_INDUCTOR = 1;
    public static final byte EXTERNAL_INDUCTOR_ELECTRODES  = 2;
    public static final byte INNER_INDUCTOR = 3;
    public static final byte INNER_INDUCTOR_ELECTRODES = 4;
    /**
     * NO_OUT and NOT_DRAW share the value 5, so a test against one matches both.
     */
    public static final byte NO_OUT = 5;
    public static final byte NOT_DRAW = 5;
}
