/*
 * Holds an update's numeric version, status code and version text, given directly or parsed from a
 * "version status" line. It also holds a newUpdate flag that every constructor sets false and only
 * setNewUpdate changes.
 */
package Helpers;

public class UpdateFileDescription {

    private final int version;

    private final int status;

    private final String versionString;

    private boolean newUpdate;

    public UpdateFileDescription() {
        newUpdate = false;
        version = 0;
        status = 0;
        versionString = "0";
    }

    public UpdateFileDescription(int version, int status, String versionString) {
        newUpdate = false;
        this.version = version;
        this.status = status;
        this.versionString = versionString;
    }

    public UpdateFileDescription(String updateDescriptionString) {
        newUpdate = false;
        String[] descriptionArray = updateDescriptionString.split(" ");
        // Only a line with exactly two space-separated parts is parsed, otherwise defaults apply;
        // "1.2.3 1" gives version 123, status 1 and text "1.2.3", and non-numeric parts throw
        // NumberFormatException.
        if (descriptionArray.length == 2) {
            versionString = descriptionArray[0];
            version = Integer.parseInt(descriptionArray[0].replace(".", ""));
            status = Integer.parseInt(descriptionArray[1]);
        } else {
            version = 0;
            status = 0;
            versionString = "0";
        }
    }

    public int getVersion() {
        return version;
    }

    public int getStatus() {
        return status;
    }

    public boolean isNewUpdate() {
        return newUpdate;
    }

    public String getVersionString() {
        return versionString;
    }

    public void setNewUpdate(boolean newUpdate) {
        this.newUpdate = newUpdate;
    }
}
