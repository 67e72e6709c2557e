/*
 * Finds a Windows volume serial number by matching drive letters against the default file system's
 * stores, either for a given letter or for the drive of the working directory. Returns an empty
 * string when no store matches or an error occurs.
 */
package Helpers;

import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.Path;

public class DiskUtil
{

  public static String getSerialNumberWindows(String driveLetter) {
    String result = "";
    try {
      for (FileStore store : FileSystems.getDefault().getFileStores()) {
        String fullName = store.toString();
        // A root such as "(D:)" is reduced to "D".
        String rootLetter = fullName.replace(store.name(), "").
                                    replace("(", "").
                                    replace(")", "").
                                    replace(":", "");
        rootLetter = rootLetter.trim();

        System.out.println(rootLetter);
        if (rootLetter.equals(driveLetter)) {
          // If several stores match, the last one wins.
          result = store.getAttribute("volume:vsn").toString();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("Get drive serial number exception: " + ex.getMessage());
    }

    return result;
  }

  public static String getCurrentDiskSerialNumberWindows() {

    // Takes the first character of the absolute working directory, for example "C" from
    // "C:\\work".
    String currentDisk = Path.of("").toAbsolutePath().toString().substring(0, 1);

    return getSerialNumberWindows(currentDisk);
  }


}
