/*
 * Two byte codes, 10 and 20; the fields are not final and can be reassigned.
 */
package Converters.ComPortDevice.Enums;

public class DeviceAppTypes {
    public static byte BOOT_LOADER = 10;
    public static byte USER_FIRMWARE = 20;
}
