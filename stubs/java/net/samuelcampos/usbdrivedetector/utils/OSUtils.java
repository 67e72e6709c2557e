// Stand-in for the usb-drive-detector library's OSUtils, which can't be had here: tells the
// operating system from the os.name system property.
package net.samuelcampos.usbdrivedetector.utils;

import java.util.Locale;

public final class OSUtils {
    private static final OSType OS_TYPE;

    static {
        String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (osName.startsWith("windows")) OS_TYPE = OSType.WINDOWS;
        else if (osName.startsWith("mac")) OS_TYPE = OSType.MAC_OS;
        // Linux and the other Unix-like systems are handled alike.
        else OS_TYPE = OSType.LINUX;
    }

    private OSUtils() {
    }

    public static OSType getOsType() {
        return OS_TYPE;
    }
}
