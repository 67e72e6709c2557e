/*
 * Tests the start screen's new-complex dialog and the import of complexes from ".bin" files. An
 * uncaught exception handler on the FX thread collects errors, so that a cancel or save that
 * throws fails the test. Results are checked through the stored user complex found by name and
 * through the screen shown afterwards.
 */
package userprograms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Data.Models.ComplexModel;
import Helpers.I18N;
import Helpers.SaveLoadItemsService;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import javafx.scene.control.Label;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/** New complex from the start screen, and complexes imported from ".bin" files. */
class NewComplexImportTest extends UserProgramsTestBase {

    @Test
    void newComplexIsSavedAndShownOpenedCancelDoesNotThrow() throws Exception {
        // A copy-on-write list, because the FX thread adds errors while the test thread reads
        // them.
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        onFx(() -> Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> errors.add(error)));
        onFx(() -> mainController().setStartScreen());

        clickOn("#create_new_complex_button");
        // With no name typed yet, save starts disabled.
        assertTrue(lookup(I18N.get("save", true)).queryButton().isDisabled());
        clickOn(I18N.get("cancel", true));
        assertTrue(errors.isEmpty(), errors::toString);
        assertTrue(lookup("#create_new_complex_button").tryQuery().isPresent());

        clickOn("#create_new_complex_button");
        clickOn(".dialog_text_view_style").write("Gamma");
        clickOn(I18N.get("save", true));
        assertTrue(errors.isEmpty(), errors::toString);
        assertEquals("Gamma", lookup("#screen_title_label").queryAs(Label.class).getText());
        // An id above -1 shows the selected complex was stored.
        assertTrue(mainController().getUserComplexListController().getSelectedComplexModel().getId() > -1);
        assertEquals(0, stored("Gamma").getChildList().size());
    }

    @Test
    void complexesAreImportedFromSavedFilesAndAFileWithoutOneIsReported() throws Exception {
        File directory = Files.createTempDirectory("import").toFile();
        // A copy of `sdComplex()` renamed "Imported", so the stored lookup finds it under its own
        // name.
        ComplexModel source = new ComplexModel(sdComplex(), false);
        source.setName("Imported");
        source.setLocaleName("Imported");
        String saved = SaveLoadItemsService.saveComplexToFile(source, directory.getAbsolutePath());
        File junk = new File(directory, "junk.bin");
        // Eight arbitrary bytes give a ".bin" file that holds no complex.
        Files.write(junk.toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});

        // Loading runs on the FX thread without blocking the test, since it opens a message dialog
        // that the test must dismiss.
        WaitForAsyncUtils.asyncFx(() -> mainController().getUserComplexListController()
                .loadComplexesFromFiles(List.of(new File(saved), junk)));
        // The wait ends once the message naming "junk.bin" is showing in its window.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> lookup(I18N.get("file_contains_no_complex", true, "junk.bin"))
                .tryQuery().map(label -> label.getScene().getWindow().isShowing()).orElse(false));
        WaitForAsyncUtils.waitForFxEvents();
        clickOn("Ok");

        ComplexModel stored = stored("Imported");
        assertEquals(source.getChildList().size(), stored.getChildList().size());
        assertEquals(source.getChildList().get(0).getName(), stored.getChildList().get(0).getName());
        // Nothing may be stored under the junk file's name.
        assertNull(stored("junk"));
    }
}
