/*
 * Shared setup for the settings tests. It reads the program's config file from the source tree and
 * creates one temporary folder that serves as the FTP root. It offers helpers that open the
 * settings screen, collect the snack bar's text, and poll a condition. startUpdateServer and
 * serverFile both use SERVER_ROOT, so a file written with serverFile is exactly what the started
 * server hands to the program under the config's login.
 */
package settings;

import Helpers.ConfigPropertiesService;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javafx.scene.control.Labeled;
import javafx.scene.layout.Pane;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.testfx.util.WaitForAsyncUtils;
import sample.MainTestBase;

/** The settings screen, the snack bar's text, and an update server on FtpUtil's port 21. */
abstract class SettingsTestBase extends MainTestBase {

    /**
     * The path is relative to the working directory, so the tests must run from the project root.
     */
    static final ConfigPropertiesService CONFIG = new ConfigPropertiesService(new File("src/main/resources/config.property"));
    /**
     * Created once when the class is initialised. createRoot wraps the IOException because a
     * static field initializer can't throw a checked exception.
     */
    static final Path SERVER_ROOT = createRoot();

    static void showSettings() throws Exception {
        onFx(() -> mainController().getNavigationSlideMenu().getSettingsButton().getMenuButton().fire());
    }

    /**
     * Joins the text of every Labeled grandchild of the snack bar with single spaces and trims the
     * result. A label "Done" beside an "Ok" hyperlink reads "Done Ok". Each child of the snack bar
     * is cast to Pane, so any other kind of child throws a ClassCastException.
     */
    static String snackText() throws Exception {
        return onFx(() -> mainController().getSnackBarService().getJfxSnackbar().getChildren().stream()
                .flatMap(node -> ((Pane) node).getChildren().stream())
                .filter(node -> node instanceof Labeled).map(node -> ((Labeled) node).getText())
                .collect(Collectors.joining(" ")).trim());
    }

    /**
     * Polls the condition and throws a TimeoutException if it hasn't become true within the given
     * seconds.
     */
    static void waitUntil(int seconds, Callable<Boolean> condition) throws Exception {
        WaitForAsyncUtils.waitFor(seconds, TimeUnit.SECONDS, condition);
    }

    /** Serves SERVER_ROOT with the config's login; update and firmware folders as the config names them. */
    static FtpServer startUpdateServer() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // The listener binds to the loopback address only.
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(CONFIG.getServerLogin());
        user.setPassword(CONFIG.getServerPassword());
        user.setHomeDirectory(SERVER_ROOT.toString());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        // Starting binds the port, so this throws if something already listens on port 21.
        server.start();
        return server;
    }

    static Path serverFile(String folder, String name) throws Exception {
        // The first character of the configured folder is dropped, so a path such as "/update"
        // resolves to SERVER_ROOT/update/name. An empty folder string throws a
        // StringIndexOutOfBoundsException.
        Path path = SERVER_ROOT.resolve(folder.substring(1)).resolve(name);
        // Only the parent folders are created. The caller writes the file itself.
        Files.createDirectories(path.getParent());
        return path;
    }

    private static Path createRoot() {
        try {
            return Files.createTempDirectory("update-server");
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }
}
