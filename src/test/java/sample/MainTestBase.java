/*
 * Starts the program once per test class through sample.Main, headless, as a TestFX robot. Because
 * user.home is pointed at a new temporary directory, every class starts with its own empty data
 * folder. The onFx helpers run UI actions on the FX thread and wait for both their result and the
 * events that follow.
 */
package sample;

import Controllers.MainController;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program through sample.Main, headless, with its data folder under a temporary home.
 */
public abstract class MainTestBase extends FxRobot {

    protected static Path home;

    @BeforeAll
    static void startProgram() throws Exception {
        home = Files.createTempDirectory("home");
        // user.home must be set before the application starts, so that Main puts its data folder
        // under the temporary directory.
        System.setProperty("user.home", home.toString());
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(Main.class);
        // Pending FX events are drained so that the first test sees a fully built start screen.
        WaitForAsyncUtils.waitForFxEvents();
    }

    @AfterAll
    static void stopProgram() throws Exception {
        FxToolkit.cleanupStages();
    }

    protected static MainController mainController() {
        return Main.getMainController();
    }

    /** Runs the action on the FX thread and waits for its result. */
    protected static <T> T onFx(Callable<T> action) throws Exception {
        // The call fails after 20 seconds instead of hanging. The event queue is then drained so
        // that effects posted with runLater are visible to the caller.
        T result = WaitForAsyncUtils.asyncFx(action).get(20, TimeUnit.SECONDS);
        WaitForAsyncUtils.waitForFxEvents();
        return result;
    }

    protected static void onFx(Runnable action) throws Exception {
        // The Runnable is wrapped as a Callable that returns null, so it gets the same timeout and
        // the same drain.
        onFx(() -> {
            action.run();
            return null;
        });
    }
}
