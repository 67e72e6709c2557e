/*
 * Downloads the application jar from the update FTP server into memory and saves it in the
 * application directory. startLoadUpdate runs the single LoadServerTask built in the constructor
 * by calling its call() directly on the caller's thread. The download therefore blocks that
 * thread, while progress and percent text are still published through the JavaFX Task properties.
 * On macOS the bytes overwrite LifeCommander4.jar directly; on other systems they go to
 * LifeCommander4.jar.update, which the log says takes effect after a restart. LoadTask offers the
 * same byte-collecting loop over a plain URLConnection.
 */
package Helpers;

import Controllers.MainController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import javafx.concurrent.Task;

import net.samuelcampos.usbdrivedetector.utils.OSType;
import net.samuelcampos.usbdrivedetector.utils.OSUtils;

public class AppLoaderServerService {
    private final LoadServerTask loadServerTask;

    private final MainController mainController;

    static final String APP_FILE_NAME = "LifeCommander4.jar";
    private static final String APP_VERSION = "version";

    public AppLoaderServerService(MainController mainController, FtpUtil ftpUtil) {
        this.mainController = mainController;
        this.loadServerTask = new LoadServerTask(ftpUtil);
    }

    public MainController getMainController() {
        return mainController;
    }

    /**
     * Returns false when the download throws any exception or when the file can't be written, and
     * true once the bytes are saved; each failure is logged to standard output.
     */
    public boolean startLoadUpdate() throws IOException {
        long startTime = System.currentTimeMillis();

        byte[] bytes = new byte[0];
        try {
            bytes = loadServerTask.call();
        }
        catch (Exception e) {
            System.out.println("Load Server Task exception: " + e.getMessage());
            e.printStackTrace();

            return false;
        }

        System.out.println("Update loaded");
        File updateAppFile;

        // On macOS the target is LifeCommander4.jar itself in the application directory; other
        // systems get a separate file with the .update suffix.
        if (OSUtils.getOsType() == OSType.MAC_OS) {
            updateAppFile = new File(StaticHelpers.getApplicationDirectory().getAbsolutePath() + "/LifeCommander4.jar");
        } else {
            updateAppFile = new File(StaticHelpers.getApplicationDirectory().getAbsolutePath() + "/LifeCommander4.jar.update");
        }

        System.out.println("New file is saving to " + updateAppFile.getAbsolutePath());

        try {
            StaticHelpers.writeBytes(updateAppFile, bytes);

            System.out.println("Update saved: " + updateAppFile + ". Loading time is " + (System.currentTimeMillis() - startTime));
            System.out.println("A new update is available. " + "Restart application to apply");
        }
        catch (Exception exception) {
            System.out.println("Cannot save new app file: " + exception.getMessage());

            return false;
        }

        return true;
    }


    public LoadServerTask getLoadServerTask() {
        return loadServerTask;
    }


    /**
     * Loads a file through the given URL connection
     */
    public static class LoadTask extends Task<byte[]> {
        private final URLConnection urlConnection;

        public LoadTask(URLConnection urlConnection) {
            this.urlConnection = urlConnection;
        }

        @Override
        protected byte[] call() throws Exception {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            System.out.println("Current connection " + urlConnection.getURL().toString());
            // getContentLength returns -1 when the server does not report a length.
            long count = urlConnection.getContentLength();
            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[8192];
            int bytesRead = -1;
            long bytesWasRead = 0;
            // One percent of the expected size, by integer division. With fewer than 100 bytes or
            // an unknown length (-1), this is 0, and the float division below then gives Infinity
            // instead of throwing.
            long percent = count / 100;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
                bytesWasRead += bytesRead;
                updateProgress(bytesWasRead, count);

                float currentPercent = (float) bytesWasRead / percent;
                String p = Float.toString(currentPercent);

                // Keeps at most two decimals. "5.678912" has its dot at index 1 and is cut to
                // "5.67"; "12.34567" is cut to "12.34". Strings of five characters or fewer, like
                // "100.0", pass unchanged.
                if (p.length() > 5) {
                    if (p.indexOf(".") == 1) {
                        p = p.substring(0, 4);
                    }
                    else {
                        p = p.substring(0, 5);
                    }
                }

                updateMessage(p + "%");
            }

            byte[] returnByteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();

            return returnByteArray;
        }
    }

    /**
     * Streams LifeCommander4.jar from the FTP update directory through the shared FtpUtil session.
     * It reports the same progress text as LoadTask and also prints console logs for each buffer.
     */
    public static class LoadServerTask extends Task<byte[]> {
        private final FtpUtil ftpUtil;

        public LoadServerTask(FtpUtil ftpUtil) {
            this.ftpUtil = ftpUtil;
        }

        @Override
        protected byte[] call() throws Exception {
            InputStream inputStream = null;

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            long count = 0;
            try {
                // The size is queried with the update directory joined to the file name after
                // moving to "/". Only after that does the session move into the update directory
                // and open the file by its bare name, so these steps must stay in this order.
                ftpUtil.moveTo("/");
                count = ftpUtil.getFileSize(StaticHelpers.getUpdateSoftwareServerURL() + "/LifeCommander4.jar");
                ftpUtil.moveTo(StaticHelpers.getUpdateSoftwareServerURL());

                inputStream = ftpUtil.getInputStream("LifeCommander4.jar");

                byte[] buffer = new byte[8192];
                int bytesRead = -1;
                long bytesWasRead = 0;
                // Same one-percent divisor as LoadTask, so a size under 100 bytes leaves it at 0.
                long percent = count / 100;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                    bytesWasRead += bytesRead;
                    updateProgress(bytesWasRead, count);

                    float currentPercent = (float) bytesWasRead / percent;
                    String p = Float.toString(currentPercent);
                    System.out.println("Current load percent - " + p);
                    System.out.println("Current load bytes - " + bytesWasRead);
                    System.out.println("File size - " + count);
                    if (p.length() > 5) {
                        if (p.indexOf(".") == 1) {
                            p = p.substring(0, 4);
                        } else {
                            p = p.substring(0, 5);
                        }
                    }

                    updateMessage(p + "%");
                }

                // The array is built before the finally block closes the streams, so closing does
                // not affect what is returned.
                return byteArrayOutputStream.toByteArray();
            }
            catch (IOException e) {
                System.out.println("Ftp util load file exception " + e.getMessage());
                e.printStackTrace();

                throw e;
            }
            finally {
                byteArrayOutputStream.close();

                // When the failure came before the stream was opened, the null check skips both
                // the close and the pending-command read.
                if (inputStream != null) {
                    inputStream.close();
                    // Reads the transfer's closing reply, so that later commands get their own.
                    ftpUtil.completePendingCommand();
                }
            }
        }
    }
}
