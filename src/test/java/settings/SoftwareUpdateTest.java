/*
 * Checks the update button against a local FTP server. A 300,000-byte jar is placed in the update
 * folder, and the server is started once for the class. Each test writes a version file of the
 * form "<version> <status>", fires the check button and reads the snack bar. A version of 9.9.9
 * with status 0 offers the download behind an "Ok" link, and status 1 downloads without asking.
 * 1.0.0 reports no new updates. The download lands as LifeCommander4.jar.update in the application
 * directory and must equal the served jar byte for byte.
 */
package settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import Helpers.I18N;
import Helpers.StaticHelpers;
import java.io.File;
import java.nio.file.Files;
import javafx.scene.control.Hyperlink;
import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The update check from the settings button, against a local update server started before the program. */
class SoftwareUpdateTest extends SettingsTestBase {

    static FtpServer server;
    /**
     * All bytes are zero except the last, which is set to 7. That way a file of zeros of the same
     * length doesn't pass the comparison.
     */
    static final byte[] JAR = new byte[300_000];

    @RegisterExtension
    static final BeforeAllCallback UPDATE_SERVER = context -> {
        // The extension runs once per class and writes the jar before the server starts, so the
        // first request already finds it.
        JAR[JAR.length - 1] = 7;
        Files.write(serverFile(CONFIG.getUpdatePath(), "LifeCommander4.jar"), JAR);
        server = startUpdateServer();
    };

    final File downloaded = new File(StaticHelpers.getApplicationDirectory(), "LifeCommander4.jar.update");

    @BeforeEach
    void clear() throws Exception {
        // Removes any download left by an earlier test. File.delete simply returns false when
        // there is none.
        downloaded.delete();
        showSettings();
        // Closing the snack bar first means snackText reads only the message this test causes.
        onFx(() -> mainController().getSnackBarService().getJfxSnackbar().close());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void newerVersionIsOfferedThenDownloadedAndARestartAsked() throws Exception {
        checkForUpdates("9.9.9 0");
        // The " Ok" part is the text of the snack bar's hyperlink, joined after the message by
        // snackText.
        assertEquals(I18N.get("update_message", false) + " Ok", snackText());
        onFx(() -> lookup(".hyperlink").queryAs(Hyperlink.class).fire());
        assertRestartAsked();
    }

    @Test
    void status1DownloadsAtOnce() throws Exception {
        checkForUpdates("9.9.9 1");
        // Status 1 needs no click: the test only waits up to 20 seconds for the file to appear.
        waitUntil(20, downloaded::exists);
        assertRestartAsked();
    }

    @Test
    void sameVersionReportsNoNewUpdates() throws Exception {
        checkForUpdates("1.0.0 0");
        assertEquals(I18N.get("no_new_updates_found", true), snackText());
    }

    private void checkForUpdates(String version) throws Exception {
        Files.writeString(serverFile(CONFIG.getUpdatePath(), "version"), version);
        onFx(() -> lookup("#check_update_button").queryButton().fire());
    }

    private void assertRestartAsked() throws Exception {
        String restart = I18N.get("please_restart_the_program", true);
        // The restart message is awaited before the bytes are compared, so the download is
        // complete when the file is read. The file is deleted afterwards.
        waitUntil(20, () -> restart.equals(snackText()));
        assertArrayEquals(JAR, Files.readAllBytes(downloaded.toPath()));
        downloaded.delete();
    }
}
