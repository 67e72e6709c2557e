/*
 * Reads update information from an FTP server through one FtpUtil connection opened with the
 * server URL, login and password that the config gives for the company path. Version numbers and
 * the firmware binary are read from folders whose paths come from config format patterns filled
 * with that same company path. Call close when finished so the connection is dropped.
 */
package Helpers;

import java.io.IOException;

public class FtpService {

    private final FtpUtil ftpUtil;
    private final ConfigPropertiesService configPropertiesService;

    /**
     * Building FtpUtil connects and logs in at once, so creating this service opens a network
     * connection.
     */
    public FtpService(ConfigPropertiesService configPropertiesService) {
        this.configPropertiesService = configPropertiesService;
        ftpUtil = new FtpUtil(this.configPropertiesService.getServerUrl(configPropertiesService.getCompanyNamePath()),
                this.configPropertiesService.getServerLogin(configPropertiesService.getCompanyNamePath()),
                this.configPropertiesService.getServerPassword(configPropertiesService.getCompanyNamePath()));
    }

    public double getFirmwareLastVersion() {
        return getLastVersion(getUpdateFirmwarePath());
    }

    public double getBootLoaderLastVersion() {
        return getLastVersion(getUpdateBootLoaderPath());
    }

    // Reads the "version" file in the given server folder; an empty or missing file gives 0.0.
    private double getLastVersion(String updatePath) {
        String versionString = "0.0";
        if (ftpUtil != null) {
            // The version file is read from whatever folder the server is in after this change of
            // directory.
            ftpUtil.moveTo(updatePath);
            String text = ftpUtil.readTextFile("version");
            if (!text.trim().isEmpty()) {
                versionString = text;
            }
        }
        // A trailing newline in the file does no harm, because parseDouble ignores surrounding
        // whitespace; any other non-numeric content throws NumberFormatException.
        return Double.parseDouble(versionString);
    }

    /**
     * Returns null when the file cannot be retrieved or the read fails; the error is only printed.
     */
    public byte[] getLastFirmwareUpdate() {
        byte[] bytes = null;
        if (ftpUtil != null) {
            ftpUtil.moveTo(getUpdateFirmwarePath());
            try {
                bytes = ftpUtil.readFile("Spark_Sweeper_CT");
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("Cannot read last firmware update: " + e.getMessage());
            }
        }
        return bytes;
    }

    public void close() {
        if (ftpUtil != null) {
            try {
                ftpUtil.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getUpdateFirmwarePath() {
        // The configured value is a format pattern that receives the company path as its argument.
        return String.format(configPropertiesService.getFirmwareUpdateUrl(), configPropertiesService.getCompanyNamePath());
    }

    public String getUpdateBootLoaderPath() {
        return String.format(configPropertiesService.getBootLoaderUpdatePath(), configPropertiesService.getCompanyNamePath());
    }

}
