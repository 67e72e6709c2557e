/*
 * Checks the Linux start-up check for dialout membership with StaticHelpers statically mocked. The
 * NotInDialout extension creates the mock on the FX thread before the program starts: the groups
 * command answers "root", any root command answers "added", and everything else runs for real. The
 * test first clicks the bordered button of the log-in dialog shown at start and verifies that no
 * root command ran. It then runs the checkUbuntuDialoutGroups task again by reflection, types a
 * password and verifies the addgroup command sent with it, along with the log-in-again message.
 */
package device;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;

import Controllers.MainController;
import Dialogs.LogInDialog;
import Helpers.I18N;
import Helpers.StaticHelpers;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.Parent;
import javafx.scene.control.PasswordField;
import javafx.stage.Window;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.mockito.MockedStatic;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;
import sample.MainTestBase;

/**
 * The start on Linux for a user outside the dialout group. The start's check runs on the FX
 * thread, so there (before the program starts) `groups` answers without dialout, and the root
 * command answers without running.
 */
@ExtendWith(DialoutPermissionTest.NotInDialout.class)
class DialoutPermissionTest extends MainTestBase {

    /**
     * Created, verified and closed on the FX thread, because a Mockito static mock only acts on
     * the thread that created it.
     */
    private static MockedStatic<StaticHelpers> helpers;

    static class NotInDialout implements BeforeAllCallback, AfterAllCallback {
        @Override
        public void beforeAll(ExtensionContext context) throws Exception {
            // Registering the primary stage starts the FX toolkit, so asyncFx has an FX thread to
            // run the mock's creation on.
            FxToolkit.registerPrimaryStage();
            helpers = WaitForAsyncUtils.asyncFx(() -> {
                // Answered here rather than stubbed: stubbing would run the real root command.
                return mockStatic(StaticHelpers.class, invocation -> {
                    String method = invocation.getMethod().getName();
                    if (method.equals("getProcessByRoot")) return "added";
                    if (method.equals("startProcess") && "/bin/bash -c groups".equals(invocation.getArgument(0))) return "root";
                    // Every other StaticHelpers call, and startProcess with any other command,
                    // runs its real code.
                    return invocation.callRealMethod();
                });
            }).get(20, TimeUnit.SECONDS);
        }

        @Override
        public void afterAll(ExtensionContext context) throws Exception {
            onFx(helpers::close);
        }
    }

    private static Parent logInDialog() throws Exception {
        // Waits for a showing LogInDialog, then for pending FX events so that its controls exist
        // before the lookups.
        WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> onFx(() -> Window.getWindows().stream()
                .anyMatch(window -> window instanceof LogInDialog && window.isShowing())));
        WaitForAsyncUtils.waitForFxEvents();
        return onFx(() -> Window.getWindows().stream().filter(window -> window instanceof LogInDialog)
                .findFirst().orElseThrow().getScene().getRoot());
    }

    @Test
    void startAsksForThePasswordAndOnlyAGivenOneRunsTheGroupChange() throws Exception {
        // Clicking the bordered button of the start's dialog must not send anything to a root
        // command.
        clickOn(from(logInDialog()).lookup(".simple_border_gradient_button").queryButton());
        onFx(() -> helpers.verify(() -> StaticHelpers.getProcessByRoot(anyString(), anyString()), never()));

        // The private check is reached by reflection. It returns a Task, which is run on the FX
        // thread so that the mock's answers apply to it.
        Method check = MainController.class.getDeclaredMethod("checkUbuntuDialoutGroups");
        check.setAccessible(true);
        Task<?> task = (Task<?>) check.invoke(mainController());
        Platform.runLater(task);
        Parent dialog = logInDialog();
        onFx(() -> from(dialog).lookup(".password-field").<PasswordField>query().setText("secret"));
        clickOn(from(dialog).lookup(".simple_gradient_background_button").queryButton());
        // The expected command adds the current user, read from user.name, to dialout, with the
        // password typed above.
        onFx(() -> helpers.verify(() -> StaticHelpers.getProcessByRoot("addgroup " + System.getProperty("user.name") + " dialout", "secret")));
        assertTrue(lookup(I18N.get("log_in_again_to_apply_the_changes", true)).tryQuery().isPresent());
    }
}
