package device;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Starts the generator stand-in (stubs/device_standin.py) on a temporary port link before the
 * program starts, and names that link in the system property device.port.
 */
public class DeviceStandIn implements BeforeAllCallback, AfterAllCallback {

    static final String SIGNATURE = "SWEEPER_CT_2";
    private static Path link;
    private static Process process;

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        link = Files.createTempDirectory("device").resolve("port");
        System.setProperty("device.port", link.toString());
        start();
    }

    @Override
    public void afterAll(ExtensionContext context) throws Exception {
        stop();
    }

    /** Plugs the device in: returns once the stand-in has printed its port. */
    static void start() throws Exception {
        process = new ProcessBuilder("python3", "stubs/device_standin.py", "--signature", SIGNATURE,
                "--link", link.toString()).redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    }

    /** Unplugs the device; what was written to it is gone. */
    static void stop() throws Exception {
        // Waiting for the exit keeps a following start from overlapping the old process on the
        // same link.
        process.destroy();
        process.waitFor();
    }
}
