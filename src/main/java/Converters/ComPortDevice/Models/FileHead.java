/*
 * Holds the last file number and item count that come before the items in both list file formats.
 */
package Converters.ComPortDevice.Models;

public class FileHead {
    long numLastFile = 0;
    char countItems = 0;
    /**
     * 4 bytes of numLastFile plus 2 of countItems; ComplexListFileData starts its first item at
     * this position.
     */
    public static final byte HeadSize = 6;

    public FileHead(long numLastFile, char countItems) {
        this.numLastFile = numLastFile;
        this.countItems = countItems;
    }

    public FileHead() {
    }

    public long getNumLastFile() {
        return numLastFile;
    }

    public char getCountItems() {
        return countItems;
    }

    public void setNumLastFile(long numLastFile) {
        this.numLastFile = numLastFile;
    }

    public void setCountItems(char countItems) {
        this.countItems = countItems;
    }
}
