/*
 * Drives the editor through its screens to save programs into the user database, then checks what
 * was stored by looking programs up by name in a `ProgramService` and complexes up by locale name
 * in the main controller's user complex list. Each test builds or opens a program, saves it
 * through the save dialog, and asserts on the stored parent id, rows, durations or slide value.
 * Some tests then reopen the saved program to check that the editor shows the same rows as before
 * saving.
 */
package editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Data.Entities.Frequency;
import Data.Entities.Program;
import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.ProgramModel;
import Data.Services.ProgramService;
import Dialogs.SaveProgramDialog;
import Enums.DeviceType;
import Helpers.I18N;
import java.io.File;
import java.util.Comparator;
import java.util.List;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;
import sample.Main;

/** Saving from the editor into the user database, and opening the saved program again. */
class EditorSaveTest extends EditorTestBase {

    /**
     * Returns every program with exactly this name from the given service rather than just the
     * first, so tests can assert a count of one and catch a duplicate row left by an edit.
     */
    static List<Program> stored(ProgramService service, String name) {
        return service.findAllPrograms().stream().filter(program -> program.getName().equals(name)).toList();
    }

    /**
     * Gives -2 when no user complex has this locale name, so an assert against a stored parent id
     * fails instead of throwing.
     */
    static int userComplexId(String name) {
        return mainController().getUserFullComplexList().stream().filter(complex -> complex.getLocaleName().equals(name))
                .mapToInt(BaseItem::getId).findFirst().orElse(-2);
    }

    void editFirstProgramOfOpenComplex() {
        // The edit button is searched for only inside the program list, and the first match is
        // clicked, which is the first program of the open complex.
        clickOn(from(lookup("#program_list_view").queryAs(Node.class)).lookup(".edit_button").queryAs(Node.class));
    }

    @Test
    void saveANewProgramIntoANewComplexThenEditItInPlace() throws Exception {
        DeviceType type = DeviceType.SWEEPER_CT;
        newProgramWithRows(type, "100,200");
        List<String> rows = rows();
        String name = "Program " + type.name();
        saveAs(name, "Complex " + type.name(), true);
        // The saved program's parent id must equal the new complex's id, which shows the complex
        // was created in the user list and the program stored under it.
        assertEquals(userComplexId("Complex " + type.name()), stored(Main.getUserProgramService(), name).get(0).getParentId());
        // Saving shows the complex; its program opens again the same, and cancel comes back to it.
        editFirstProgramOfOpenComplex();
        assertEquals(rows, rows());
        clickOn("#cancel_changes_button");
        editFirstProgramOfOpenComplex();
        // One minute is expected below as a first channel duration of 60 on every stored row.
        typeTime("#time_for_frequency_text_field", "00:01:00");
        onFx(() -> table().getItems().forEach(row -> row.setSlideValue(5)));
        clickOn("#save_program_button");
        List<Program> saved = stored(Main.getUserProgramService(), name);
        // Exactly one stored program means the second save updated the existing row rather than
        // adding a copy.
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getFrequencies().stream().allMatch(frequency -> frequency.getFirstChannelDuration() == 60));
        assertEquals(5, saved.get(0).getSlideValue());
        // After saving, the editor returns to the complex's program list.
        assertTrue(lookup("#program_list_view").tryQuery().isPresent());
    }

    @Test
    void anEditedProgramWithNoStoredRowIsStillSaved() throws Exception {
        newProgramWithRows(DeviceType.SWEEPER_CT, "100");
        saveAs("Row gone", "Complex row gone", true);
        editFirstProgramOfOpenComplex();
        // The stored program is removed while the editor still holds it open, so the next save has
        // no existing row to update and must still store exactly one.
        Main.getUserProgramService().deleteProgramModelById(new ProgramModel(stored(Main.getUserProgramService(), "Row gone").get(0), false));
        clickOn("#save_program_button");
        assertEquals(1, stored(Main.getUserProgramService(), "Row gone").size());
    }

    @Test
    void saveStaysOffWhileTheComplexIsOnlyTypedNotPicked() throws Exception {
        // Opened from the start screen, a new program has no complex for the dialog to offer.
        onFx(() -> mainController().setStartScreen());
        newProgramWithRows(DeviceType.SWEEPER_CT, "100");
        Stage dialog = openModal(lookup("#save_program_button").queryButton(), SaveProgramDialog.class);
        // Text fields come in scene order: the first is the program name and the second is the
        // complex.
        List<TextField> fields = from(dialog.getScene().getRoot()).lookup((Node n) -> n instanceof TextField).queryAllAs(TextField.class).stream().toList();
        type(fields.get(0), "Typed only");
        type(fields.get(1), "Not a complex yet");
        assertEquals("Not a complex yet", fields.get(1).getText());
        // The save button is found by its localized label, since the dialog gives it no id.
        Button save = from(dialog.getScene().getRoot()).lookup((Node n) -> n instanceof Button b && I18N.get("save", true).equals(b.getText())).queryButton();
        // Typing a complex name that is not in the list must not enable saving; a complex has to
        // be picked.
        assertTrue(save.isDisabled());
    }

    @Test
    void aCatalogueProgramIsSavedIntoAUserCopyOfItsComplex() throws Exception {
        // The menu button is fired on the FX thread directly instead of being clicked.
        onFx(() -> mainController().getNavigationSlideMenu().getBaseDirectoryButton().getMenuButton().fire());
        clickOn("Energy");
        clickOn(lookup(".edit_button").queryAs(Node.class));
        // The save dialog offers the program's own name and complex.
        saveAs(null, null, false);
        assertEquals(userComplexId("Energy"), stored(Main.getUserProgramService(), "Concentration").get(0).getParentId());
    }

    @Test
    void aSavedProgramReadsBackFromTheUserDatabase() throws Exception {
        onFx(() -> mainController().addComplexToUserComplexList(new ComplexModel("Existing", Main.getUserGroupModel())));
        newProgramWithRows(DeviceType.SWEEPER_CT_2, "100,250.5,1000-2000");
        // 10:01 is 601 seconds, which is expected back below as 200 + 200 + 201 across the three
        // rows.
        typeTime("#program_duration_text_field", "00:10:01");
        List<String> rows = rows();
        saveAs("Read back", "Existing", false);

        // A separate service opened on the same user database file reads the stored program back
        // from disk.
        ProgramService fresh = new ProgramService(new File(Main.getDataFolderPath(), "user.db").getAbsolutePath());
        Program program = stored(fresh, "Read back").get(0);
        assertEquals(userComplexId("Existing"), program.getParentId());
        // Rows are sorted by their order number before comparing, so the test does not depend on
        // the order the service returns them in.
        List<Frequency> frequencies = program.getFrequencies().stream().sorted(Comparator.comparingInt(Frequency::getOrderNumber)).toList();
        // Values come back as double strings, and the range row keeps both ends: "1000-2000" is
        // stored as "1000.0-2000.0".
        assertEquals(List.of("100.0/200", "250.5/200", "1000.0-2000.0/201"),
                frequencies.stream().map(f -> f.getFirstChannelValue() + "/" + f.getFirstChannelDuration()).toList());
        onFx(() -> editor().setCurrentProgram(new ProgramModel(program, true)));
        assertEquals(rows, rows());
    }
}
