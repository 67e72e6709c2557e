/*
 * Compiles an electrodes program and an inductor program into one program, both through the
 * compiling dialog opened from a user complex and by calling
 * `BaseItemsManager.compilingProgramModels` directly. Through the dialog, each source is picked by
 * typing its search path into a field and clicking the single menu hit; the result must show up in
 * the open complex and in the user database. Expected rows take their first channel from the
 * electrodes program and their second channel from the inductor program, and there are as many
 * rows as in the longer of the two. Rows missing from one source switch that channel off.
 */
package userprograms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Data.Entities.Frequency;
import Data.Models.ComplexModel;
import Data.Models.FrequencyModel;
import Data.Models.ProgramModel;
import Data.Services.FrequencyService;
import Dialogs.CompilingProgramsDialog;
import Helpers.BaseItemsManager;
import Helpers.I18N;
import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Window;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;
import sample.Main;

/** An electrodes program and an inductor program compiled into one program of the open complex. */
class CompileProgramTest extends UserProgramsTestBase {

    @Test
    void compiledProgramIsAddedToTheOpenComplexAndStored() throws Exception {
        // The first two programs of `sdComplex()` serve as the two sources; they are later found
        // by name under "Target/".
        ProgramModel electrodes = sdComplex().getChildList().get(0);
        ProgramModel inductor = sdComplex().getChildList().get(1);
        seedUserComplex("Target");
        onFx(() -> mainController().setStartScreen());
        clickOn("#user_programs_button");
        doubleClickOn(from(card("Target")).lookup(".item_information_label").queryLabeled());

        clickOn("#compile_program_button");
        // The new program's name goes into the dialog's name field.
        clickOn(".new_program_text_view_style").write("Mixed");
        List<TextField> fields = lookup(".select_complex_text_field_style").queryAllAs(TextField.class).stream().toList();
        pickProgram(fields.get(0), "Target/" + electrodes.getName());
        pickProgram(fields.get(1), "Target/" + inductor.getName());
        clickOn(I18N.get("save", true));

        ListView<?> programs = lookup("#program_list_view").queryListView();
        // Index 2 is where the compiled program is expected, after the complex's two programs.
        assertEquals("Mixed", ((ProgramModel) programs.getItems().get(2)).getName());
        ProgramModel stored = stored("Target").getChildList().get(2);
        assertEquals("Mixed", stored.getName());
        // Rows are read straight from the user database by the stored program's id, not from the
        // in-memory model.
        List<Frequency> rows = new FrequencyService(new File(Main.getDataFolderPath(), "user.db").getAbsolutePath())
                .getAll(stored.getId());
        // The list returned by `getAll` is sorted in place, so it must be mutable.
        rows.sort(Comparator.comparingInt(Frequency::getOrderNumber));
        // For example, sources of 3 and 2 rows give 3 compiled rows.
        assertEquals(Math.max(electrodes.getChildList().size(), inductor.getChildList().size()), rows.size());
        assertEquals(electrodes.getChildList().get(0).getFirstChannelValue(), rows.get(0).getFirstChannelValue());
        // Row 0 mixes the sources: channel one comes from electrodes and channel two from
        // inductor.
        assertEquals(inductor.getChildList().get(0).getSecondChannelValue(), rows.get(0).getSecondChannelValue());
    }

    @Test
    void chevronListsProgramsAndAPickFillsItsField() throws Exception {
        seedUserComplex("Chevron");
        onFx(() -> mainController().setStartScreen());
        clickOn("#user_programs_button");
        doubleClickOn(from(card("Chevron")).lookup(".item_information_label").queryLabeled());
        clickOn("#compile_program_button");
        Window dialog = listWindows().stream().filter(w -> w instanceof CompilingProgramsDialog).findFirst().orElseThrow();
        TextField electrodesField = from(dialog.getScene().getRoot()).lookup(".select_complex_text_field_style").queryAs(TextField.class);
        // The chevron button opens the program menu without anything typed.
        clickOn(from(dialog.getScene().getRoot()).lookup(".context_button").queryButton());
        // The menu opens in its own window, so the test waits up to ten seconds for a showing
        // `ContextMenu` and then for pending FX events before clicking in it.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> listWindows().stream().anyMatch(w -> w instanceof ContextMenu && w.isShowing()));
        WaitForAsyncUtils.waitForFxEvents();
        ContextMenu menu = (ContextMenu) listWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing()).findFirst().orElseThrow();
        // The empty field lists every program; the first row after the blank one is the first hit.
        clickOn(((CustomMenuItem) menu.getItems().get(1)).getContent());
        // The picked field shows the search path of the first result of an empty search.
        assertEquals(mainController().searchForFullBaseItems("", false).get(0).getItemSearchPathProperty(), electrodesField.getText());
        // The dialog is hidden on the FX thread so it does not stay open for later tests.
        onFx(dialog::hide);
    }

    /** Types into a search field and picks the one program the menu lists. */
    private void pickProgram(TextField field, String path) throws Exception {
        clickOn(field).write(path);
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> listWindows().stream().anyMatch(w -> w instanceof ContextMenu && w.isShowing()));
        WaitForAsyncUtils.waitForFxEvents();
        ContextMenu menu = (ContextMenu) listWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing()).findFirst().orElseThrow();
        // Two items means the blank first row plus exactly one hit, so the typed path must match
        // only one program.
        assertEquals(2, menu.getItems().size());
        clickOn(((CustomMenuItem) menu.getItems().get(1)).getContent());
        // Only the end of the field text is compared, so the field may hold text before the picked
        // path.
        assertEquals(path, field.getText().substring(field.getText().length() - path.length()));
    }

    @Test
    void missingRowsSwitchTheirChannelOffAndInputsStayUnchanged() {
        // With two electrodes rows against one inductor row, the second compiled row has no
        // inductor source.
        ProgramModel electrodes = program("10.0", "20.0");
        ProgramModel inductor = program("30.0");
        ProgramModel compiled = BaseItemsManager.compilingProgramModels(electrodes, inductor);

        assertEquals(2, compiled.getChildList().size());
        FrequencyModel second = compiled.getChildList().get(1);
        assertEquals("20.0", second.getFirstChannelValue());
        // The missing inductor row leaves channel two with value "0.0", duration 0 and output type
        // 5.
        assertEquals("0.0", second.getSecondChannelValue());
        assertEquals(0, second.getSecondChannelDuration());
        assertEquals(5, second.getOutputTypeSecondChannelValue());
        assertEquals("30.0", compiled.getChildList().get(0).getSecondChannelValue());
        // The inductor input still has its one row with its first channel unchanged, so compiling
        // does not alter its inputs.
        assertEquals("30.0", inductor.getChildList().get(0).getFirstChannelValue());
        assertEquals(1, inductor.getChildList().size());

        // A null inductor is accepted; its channel is switched off on every row the same way.
        FrequencyModel electrodesOnly = BaseItemsManager.compilingProgramModels(electrodes, null).getChildList().get(0);
        assertEquals("10.0", electrodesOnly.getFirstChannelValue());
        assertEquals(5, electrodesOnly.getOutputTypeSecondChannelValue());
    }

    /**
     * Each row gets the same value on both channels and 60-second durations; the two sources are
     * told apart in the compiled rows by using different values.
     */
    private static ProgramModel program(String... values) {
        ProgramModel program = new ProgramModel("p");
        for (String value : values) {
            FrequencyModel row = new FrequencyModel();
            row.setFirstChannelValue(value);
            row.setSecondChannelValue(value);
            row.setFirstChannelDuration(60);
            row.setSecondChannelDuration(60);
            program.addChild(row);
        }
        return program;
    }
}
