/*
 * Byte codes naming the first channel, the second channel or all channels together.
 */
package Enums;

public class ChannelType {
    public static final byte CHANNEL1 = 1;
    public static final byte CHANNEL2 = 2;
    public static final byte ALL_CHANNELS = 0;
}
