/*
 * Wraps an Apache Commons Net FTPClient. Each constructor connects on port 21, logs in and
 * switches to passive mode straight away. moveTo sets the server folder that later relative reads
 * and writes use. Text and binary reads finish the transfer themselves with
 * completePendingCommand; getInputStream leaves closing the stream and calling
 * completePendingCommand to the caller. Most failures are printed and come back as empty strings,
 * null, 0 or false instead of exceptions.
 */
package Helpers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPCmd;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtil {

    private final String server;
    private final String user;
    private final String password;
    private FTPClient ftpClient;
    /**
     * Holds the result of the last login and is reset by close.
     */
    private boolean logged = false;

    /**
     * Connection errors are only printed, so the object is always created; later methods check
     * ftpClient and its connection state.
     */
    public FtpUtil(String server, String user, String password) {
        this.server = server;
        this.user = user;
        this.password = password;
        try {
            open();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("FTP client cann't be open - " + e.getMessage());
        }
    }

    public FtpUtil(ConfigPropertiesService configPropertiesService) {
        this.server = configPropertiesService.getServerUrl();
        this.user = configPropertiesService.getServerLogin();
        this.password = configPropertiesService.getServerPassword();
        try {
            open();
        } catch (IOException e) {
            System.out.println("FTP client cann't be open - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh FTPClient on each call. A negative greeting reply disconnects, and it, like
     * any other failure, is caught below and only printed. ftpClient therefore ends up non-null
     * but possibly disconnected or not logged in.
     */
    void open() throws IOException {
        ftpClient = new FTPClient();
        int port = 21;
        try {
            ftpClient.connect(server, port);
            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                throw new IOException("Exception in connecting to FTP Server");
            }

            logged = ftpClient.login(user, password);
            // Passive mode makes the client open the data connections, which works behind NAT and
            // most firewalls.
            ftpClient.enterLocalPassiveMode();
            System.out.println("FTP client was logged");
        } catch (Exception exception) {
            System.out.println("Exception in connecting to FTP Server: " + exception.getMessage());
        }
    }

    public void close() throws IOException {
        if (ftpClient != null && ftpClient.isConnected()) {
            logged = false;
            ftpClient.disconnect();
        }
    }

    public void updateTextFile(String outPutString, String fileName) {
        try {
            // Appends to the named file, creating it if needed; null means the server refused the
            // transfer.
            OutputStream os = ftpClient.appendFileStream(fileName);
            if (os == null) {
                System.out.println("Cannot update text file " + fileName + " " + ftpClient.getReplyString());
                return;
            }
            OutputStream buffer = new BufferedOutputStream(os);
            PrintStream output = new PrintStream(buffer);
            output.print(outPutString);
            // The streams must be closed before completePendingCommand, which reads the server's
            // reply for the finished transfer.
            buffer.close();
            os.close();
            output.close();
            ftpClient.completePendingCommand();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Cannot update text file " + fileName + " " + e.getMessage());
        }
    }

    public void writeString(String inputString, String fileName) {
        // getBytes uses the platform default charset, and storeFile replaces any existing file of
        // that name.
        try (InputStream targetStream = new ByteArrayInputStream(inputString.getBytes())) {
            ftpClient.storeFile(fileName, targetStream);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Cannot write string to file " + fileName + " " + e.getMessage());

        }
    }

    /**
     * The result only tells whether the CWD command could be sent; false when not connected or on
     * an I/O error.
     */
    public boolean moveTo(String path) {
        if (ftpClient != null && ftpClient.isConnected()) {
            try {
                ftpClient.sendCommand(FTPCmd.CWD, path);
                return true;
            } catch (IOException e) {
                System.out.println("Cannot move to " + path + " " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        } else
            return false;
    }

    /**
     * Reads the file named by updateVersionUrl followed directly by "version", so the URL must end
     * with a path separator. An empty read gives a default description without the new-update flag
     * set. The flag is set only when the remote version is strictly greater: with a current
     * version of 12, a remote 12 means no update and a remote 13 sets it.
     */
    public UpdateFileDescription checkUpdateVersion(String updateVersionUrl, int currentApplicationVersion) {
        System.out.println(StaticHelpers.getApplicationDirectory().getAbsolutePath());
        long startTime = System.currentTimeMillis();
        String updateDescriptionString = "";
        updateDescriptionString = readTextFile(updateVersionUrl + "version");
        System.out.println("Get current updating url - " + updateVersionUrl);
        System.out.println("Get current updating description - " + updateDescriptionString);
        if (updateDescriptionString.isEmpty()) {
            System.out.println("Update description is empty");
            return new UpdateFileDescription();
        }
        UpdateFileDescription updateFileDescription = new UpdateFileDescription(updateDescriptionString);
        System.out.println("Url - " + updateVersionUrl);
        System.out.println("Get files modifier - " + (System.currentTimeMillis() - startTime));
        if (currentApplicationVersion >= updateFileDescription.getVersion()) {
            System.out.println("No update available at " + updateVersionUrl + "(" + currentApplicationVersion + ">" + updateFileDescription.getVersion() + ")");
            return updateFileDescription;
        } else {
            System.out.println("Update is available at " + updateVersionUrl + "(" + currentApplicationVersion + "<" + updateFileDescription.getVersion() + ")");
            updateFileDescription.setNewUpdate(true);
            return updateFileDescription;
        }
    }

    /**
     * Returns "" when there is no client, no connection, no such file or an I/O error, so an empty
     * file cannot be told apart from a failure. ASCII mode lets the server convert line endings,
     * and the content is decoded as UTF-8.
     */
    public String readTextFile(String fileName) {
        String result = "";
        try {
            if (ftpClient != null) {
                if (ftpClient.isConnected()) {
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
                    System.out.println("Ftp client try read file " + fileName);
                    InputStream inputStream = ftpClient.retrieveFileStream(fileName);
                    if (inputStream != null) {
                        result = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                        System.out.println("Ftp client read file " + fileName);
                        inputStream.close();
                        // Finishing the transfer here keeps its reply from being mistaken for the
                        // reply to the next command.
                        ftpClient.completePendingCommand();
                    } else
                        System.out.println("File " + fileName + " iputstream is null: " + ftpClient.getReplyString());
                } else
                    System.out.println("Ftp client cann't open");
            }
        } catch (IOException e) {
            System.out.println("Cannot read text file " + fileName + " " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike readTextFile, it does not check the connection and lets I/O errors propagate; null
     * means no client or no stream from the server.
     */
    public byte[] readFile(String fileName) throws IOException {
        byte[] result = null;
        if (ftpClient != null) {
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            InputStream inputStream = ftpClient.retrieveFileStream(fileName);
            if (inputStream != null) {
                result = inputStream.readAllBytes();
                inputStream.close();
                ftpClient.completePendingCommand();
            }
        }
        return result;
    }

    public FTPFile[] getListFile(String fileName) throws IOException {
        if (ftpClient != null) {
            // Lists entries matching the given path in the current server folder; an empty array
            // comes back when there is no client.
            return ftpClient.listFiles(fileName);
        }
        return new FTPFile[0];
    }

    public long getFileSize(String filePath) {
        long fileSize = 0;
        if (ftpClient != null) {
            try {
                // Uses MLST, so servers without it, a missing file and I/O errors all give 0, the
                // same as an empty file.
                FTPFile file = ftpClient.mlistFile(filePath);
                if (file != null)
                    fileSize = file.getSize();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileSize;
    }

    public boolean completePendingCommand() throws IOException {
        return ftpClient.completePendingCommand();
    }

    /**
     * The caller must close the returned stream and then call completePendingCommand before
     * sending another command.
     */
    public InputStream getInputStream(String fileName) throws IOException {
        InputStream result = null;
        if (ftpClient != null) {
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            result = ftpClient.retrieveFileStream(fileName);
        }
        return result;
    }
}
