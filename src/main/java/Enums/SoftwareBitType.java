/*
 * Display strings for the 32-bit and 64-bit system variants.
 */
package Enums;

public class SoftwareBitType {
    public static final String SYSTEM_32_BITE = "32 bit";
    public static final String SYSTEM_64_BITE = "64 bit";
}
