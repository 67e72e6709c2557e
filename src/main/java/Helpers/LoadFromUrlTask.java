/*
 * Downloads the whole body of an already opened URL connection into memory as a JavaFX background
 * Task, returning the bytes as the task value. While it reads, it reports bytes read against the
 * declared content length as progress and publishes a short percent string as the task message, so
 * a UI can bind to both.
 */
package Helpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

import javafx.concurrent.Task;

public class LoadFromUrlTask extends Task<byte[]> {

    private final URLConnection urlConnection;

    public LoadFromUrlTask(URLConnection urlConnection) {
        this.urlConnection = urlConnection;
    }

    @Override
    protected byte[] call() throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); // the result bytes
        long count = urlConnection.getContentLength();
        InputStream inputStream = urlConnection.getInputStream();
        byte[] buffer = new byte[8192];
        int bytesRead = -1;
        long bytesWasRead = 0;
        // One percent of the declared length in bytes; dividing the bytes read by it gives the
        // percent.
        long percent = count / 100;
        String percentStringValue;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
            bytesWasRead += bytesRead;
            updateProgress(bytesWasRead, count);
            float currentPercent = (float) bytesWasRead / percent;
            percentStringValue = Float.toString(currentPercent);
            // Trims to two decimals. With length 250000, percent is 2500, and 8192 bytes read
            // gives "3.2768", which becomes "3.27"; "12.3456" has its dot at index 2 and becomes
            // "12.34".
            if(percentStringValue.length() > 5) {
                if(percentStringValue.indexOf(".") == 1) {
                    percentStringValue = percentStringValue.substring(0, 4);
                }
                else {
                    percentStringValue = percentStringValue.substring(0, 5);
                }
            }
            updateMessage(percentStringValue + "%");
        }
        byte[] returnByteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return returnByteArray;
    }
}
