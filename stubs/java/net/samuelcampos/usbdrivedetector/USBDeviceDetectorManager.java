// Stand-in for the usb-drive-detector library's manager, which can't be had here (and whose
// getZ4Device was project code). It stands in for the generator's USB drive: the drive is the
// folder named by the system property "z4.device", connected while that folder exists.
package net.samuelcampos.usbdrivedetector;

import java.io.File;

public class USBDeviceDetectorManager {

    /**
     * Runs on the device polling thread, so it never returns null.
     *
     * @return the absolute path of the drive folder, or "" when no drive is connected
     */
    public String getZ4Device() {
        String path = System.getProperty("z4.device");
        if (path == null || path.isEmpty()) return "";
        File folder = new File(path);
        return folder.isDirectory() ? folder.getAbsolutePath() : "";
    }
}
