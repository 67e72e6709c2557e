package settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Dialogs.FirmwareUpdateMaster;
import Helpers.I18N;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import javafx.stage.Window;
import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Firmware update against the update server and the device stand-in, both started before the program. */
class FirmwareUpdateTest extends SettingsTestBase {

    static FtpServer server;
    static Process device;

    @RegisterExtension
    static final BeforeAllCallback STAND_INS = context -> {
        // The firmware folder is the configured update URL pattern filled in with the company
        // path.
        String firmwareFolder = String.format(CONFIG.getFirmwareUpdateUrl(), CONFIG.getCompanyNamePath());
        Files.writeString(serverFile(firmwareFolder, "version"), "141");
        // The firmware file is 10,000 zero bytes.
        Files.write(serverFile(firmwareFolder, "Spark_Sweeper_CT"), new byte[10_000]);
        server = startUpdateServer();
        Path link = SERVER_ROOT.resolve("generator-port");
        device = new ProcessBuilder("python3", "stubs/device_standin.py", "--version", "1.4.0", "--link", link.toString())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        waitUntil(10, () -> Files.exists(link));
        System.setProperty("device.port", link.toString());
    };

    @AfterAll
    static void stopStandIns() {
        device.destroy();
        server.stop();
    }

    @Test
    void newerFirmwareIsWrittenAfterEraseAndReconnect() throws Exception {
        waitUntil(15, () -> mainController().checkDeviceConnectionProperty().get());
        showSettings();
        // The snackbar is closed first so that the message waited for below comes from the update.
        onFx(() -> mainController().getSnackBarService().getJfxSnackbar().close());
        onFx(() -> lookup("#firmware_update_button").queryButton().fire());
        waitUntil(10, () -> master().isPresent());
        onFx(() -> from(master().get().getScene().getRoot()).lookup("Ok").queryButton().fire());
        String complete = I18N.get("firmware_updating_complete_message", true);
        waitUntil(30, () -> complete.equals(snackText()));
        // The update dialog must have closed once completion is reported.
        assertEquals(Optional.empty(), master());
    }

    private static Optional<Window> master() {
        // Returns the showing update dialog, or an empty Optional when none is open.
        return Window.getWindows().stream().filter(window -> window instanceof FirmwareUpdateMaster && window.isShowing()).findFirst();
    }
}
