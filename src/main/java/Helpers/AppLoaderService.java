/*
 * Checks a URL for a newer application version and downloads the new jar into a .update file in
 * the application directory. The constructor parses the jar URL and opens one URLConnection, from
 * which a single LoadTask is built. startLoadUpdate calls that task's call() directly on the
 * caller's thread and then writes the bytes. Both checkUpdate methods read a version description
 * text and wrap it in UpdateFileDescription. They flag a new update only when the remote version
 * is strictly greater than the current one. LoadServerTask runs the same progress loop over an
 * InputStream that is already open.
 */
package Helpers;

import Controllers.MainController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javafx.concurrent.Task;

import sample.Main;

public class AppLoaderService {
    private final String appUrlString;
    private URL appUrl = null;
    private URLConnection urlConnection;
    private LoadTask loadTask;

    private final MainController mainController;

    private static final String APP_FILE_NAME = "LifeCommander4.jar";
    private static final String APP_VERSION = "version";

    public AppLoaderService(String appUrl, MainController mainController) {
        this.mainController = mainController;
        this.appUrlString = appUrl;

        initialize();
    }

    /**
     * If the URL is malformed (MalformedURLException is an IOException) or the connection can't be
     * opened, the error is printed and urlConnection and loadTask stay null. startLoadUpdate
     * therefore depends on this having succeeded.
     */
    private void initialize() {
        try {
            appUrl = new URL(appUrlString);
            System.out.println("App url - " + appUrl.getPath());

            // openConnection only creates the connection object; the network is reached later,
            // when the length or the input stream is requested.
            urlConnection = appUrl.openConnection();
        }
        catch (IOException e) {
            e.printStackTrace();

            System.out.println("Initialize exception: " + e.getMessage());

            return;
        }

        if (urlConnection != null) {
            loadTask = new LoadTask(urlConnection);
        }
    }

    /**
     * Check update for concrete version file
     *
     * @return UpdateFileDescription
     */
    public static UpdateFileDescription checkUpdate(String updateVersionUrl, int currentVersion) {
        long startTime = System.currentTimeMillis();

        // A read failure is only printed, which leaves this string empty; the method then returns
        // a fresh UpdateFileDescription without calling setNewUpdate.
        String updateDescriptionString = "";

        try {
            updateDescriptionString = StaticHelpers.readStringFromURL(updateVersionUrl);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("Get current app folder - " + (System.currentTimeMillis() - startTime));

        if (updateDescriptionString.isEmpty()) {
            System.out.println("Update description is empty");

            return new UpdateFileDescription();
        }

        UpdateFileDescription updateFileDescription = new UpdateFileDescription(updateDescriptionString);

        System.out.println("Url - " + updateVersionUrl);
        System.out.println("Get files version - " + (System.currentTimeMillis() - startTime));

        // Equal versions count as no update: with a current version of 42, a remote 42 is returned
        // unflagged, while a remote 43 reaches setNewUpdate(true).
        if (currentVersion >= updateFileDescription.getVersion()) {
            System.out.println("No update available at " + updateVersionUrl + "(" + currentVersion + ">" + updateFileDescription.getVersion() + ")");

            return updateFileDescription;
        }

        System.out.println("Update is available at " + updateVersionUrl + "(" + currentVersion + "<" + updateFileDescription.getVersion() + ")");

        updateFileDescription.setNewUpdate(true);

        return updateFileDescription;
    }

    /**
     * Same check as the static overload, except that the version URL is derived from the jar URL
     * and the current version is read from the config properties service on each call.
     */
    public UpdateFileDescription checkUpdate() {
        System.out.println(StaticHelpers.getApplicationDirectory().getAbsolutePath());

        long startTime = System.currentTimeMillis();
        String updateDescriptionString = "";

        // Every occurrence of LifeCommander4.jar is replaced by "version", so
        // ".../apps/LifeCommander4.jar" becomes ".../apps/version"; a URL without that name is
        // used unchanged.
        String updateVersionUrl = appUrlString.replace(APP_FILE_NAME, APP_VERSION);
        try {
            updateDescriptionString = StaticHelpers.readStringFromURL(updateVersionUrl);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("Get current app folder - " + (System.currentTimeMillis() - startTime));

        if (updateDescriptionString.isEmpty()) {
            System.out.println("Update description is empty");

            return new UpdateFileDescription();
        }

        UpdateFileDescription updateFileDescription = new UpdateFileDescription(updateDescriptionString);

        System.out.println("Url - " + updateVersionUrl);
        System.out.println("Get files modifier - " + (System.currentTimeMillis() - startTime));

        int currentApplicationVersion = Main.getConfigPropertiesService().getApplicationVersionInteger();

        if (currentApplicationVersion >= updateFileDescription.getVersion()) {
            System.out.println("No update available at " + updateVersionUrl + "(" + currentApplicationVersion + ">" + updateFileDescription.getVersion() + ")");

            return updateFileDescription;
        }

        System.out.println("Update is available at " + updateVersionUrl + "(" + currentApplicationVersion + "<" + updateFileDescription.getVersion() + ")");

        updateFileDescription.setNewUpdate(true);

        return updateFileDescription;
    }

    public MainController getMainController() {
        return mainController;
    }

    /**
     * Returns false if the download throws or the file can't be written, and true after the bytes
     * are saved. Unlike the FTP variant, it writes LifeCommander4.jar.update on every system.
     */
    public boolean startLoadUpdate() throws IOException {
        long startTime = System.currentTimeMillis();

        System.out.println("Loading update from " + appUrl + " size - " + urlConnection.getContentLength());

        byte[] bytes = new byte[0];
        try {
            // call() runs on this thread, so the method blocks until the whole file is in memory.
            bytes = loadTask.call();
        }
        catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        System.out.println("Update loaded");

        File updateAppFile = new File(StaticHelpers.getApplicationDirectory().getAbsolutePath() + "/" + APP_FILE_NAME + ".update");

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

    public LoadTask getLoadTask() {
        return loadTask;
    }


    /**
     * Reads the whole body of the given URLConnection into a byte array, publishing progress and a
     * percent message after each buffer of up to 8192 bytes.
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
            long count = urlConnection.getContentLength();
            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[8192];
            int bytesRead = -1;
            long bytesWasRead = 0;
            // One percent of the reported length, by integer division. A length under 100 bytes or
            // an unknown one (-1) gives 0, and the float division then yields Infinity instead of
            // throwing.
            long percent = count / 100;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
                bytesWasRead += bytesRead;
                updateProgress(bytesWasRead, count);

                float currentPercent = (float) bytesWasRead / percent;
                String p = Float.toString(currentPercent);

                // Keeps at most two decimals: "5.678912" becomes "5.67" and "12.34567" becomes
                // "12.34", while "100.0" is left as it is.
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
            // Closing a ByteArrayOutputStream has no effect, so the returned array stays valid.
            byteArrayOutputStream.close();

            return returnByteArray;
        }
    }

    /**
     * Runs the same loop over an InputStream supplied by the caller. The stream is closed after a
     * complete read, but an exception from read leaves it open.
     */
    public static class LoadServerTask extends Task<byte[]> {
        private final InputStream inputStream;

        public LoadServerTask(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        protected byte[] call() throws Exception {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // available() counts only the bytes readable without blocking right now, so it can be
            // smaller than the full stream, and progress can then pass its maximum.
            long count = inputStream.available();
            byte[] buffer = new byte[8192];
            int bytesRead = -1;
            long bytesWasRead = 0;
            long percent = count / 100;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
                bytesWasRead += bytesRead;
                updateProgress(bytesWasRead, count);

                float currentPercent = (float) bytesWasRead / percent;
                String p = Float.toString(currentPercent);

                // Trimmed to at most two decimals, the same way as in LoadTask.
                if (p.length() > 5) {
                    if (p.indexOf(".") == 1) {
                        p = p.substring(0, 4);
                    } else {
                        p = p.substring(0, 5);
                    }
                }

                updateMessage(p + "%");
            }

            byte[] returnByteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            inputStream.close();

            return returnByteArray;
        }
    }
}
