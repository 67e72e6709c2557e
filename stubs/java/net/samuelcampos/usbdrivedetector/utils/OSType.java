// Stand-in for the usb-drive-detector library's OSType, which can't be had here: the operating
// systems the program tells apart.
package net.samuelcampos.usbdrivedetector.utils;

public enum OSType {
    WINDOWS,
    MAC_OS,
    LINUX
}
