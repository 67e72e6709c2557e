package editor;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import Controllers.CreateNewProgramSceneController;
import Controls.OptionalsBoxControl;
import Data.Models.FrequencyModel;
import Dialogs.AddEditFrequencyModelDialog;
import Dialogs.SaveProgramDialog;
import Enums.DeviceType;
import Helpers.I18N;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.AfterEach;
import org.testfx.util.WaitForAsyncUtils;
import sample.MainTestBase;

/** Opens the program editor and its dialogs as the program does, and types into them. */
abstract class EditorTestBase extends MainTestBase {

    static CreateNewProgramSceneController editor() {
        return mainController().getCreateNewProgramSceneController();
    }

    /** The dialog's channel 1 fields: the one-channel dialog names its only channel "third_channel". */
    static String channel(DeviceType type) {
        // PARTNER_CT has a single channel, and the editor keeps it in the third-channel fields.
        return type == DeviceType.PARTNER_CT ? "third_channel" : "electrode";
    }

    /** The channel a device type shows first, read from a row: value and duration. */
    static String value(DeviceType type, FrequencyModel row) {
        return type == DeviceType.PARTNER_CT ? row.getThirdChannelValue() : row.getFirstChannelValue();
    }

    static int duration(DeviceType type, FrequencyModel row) {
        return type == DeviceType.PARTNER_CT ? row.getThirdChannelDuration() : row.getFirstChannelDuration();
    }

    /**
     * One list for PARTNER_CT, two for SWEEPER_CT and three for every other type. Pasting into
     * each area fills every channel the type shows.
     */
    static List<String> pasteAreas(DeviceType type) {
        return switch (type) {
            case PARTNER_CT -> List.of("third_channel");
            case SWEEPER_CT -> List.of("electrodes", "inductor");
            default -> List.of("electrodes", "inductor", "third_channel");
        };
    }

    @AfterEach
    void closeDialogs() throws Exception {
        // Works on a copy because hiding a window removes it from Window.getWindows(). Only the
        // editor's dialogs are closed, so a failed test does not leave one open for the next test.
        onFx(() -> new ArrayList<>(Window.getWindows()).stream()
                .filter(w -> w instanceof AddEditFrequencyModelDialog || w instanceof SaveProgramDialog)
                .forEach(Window::hide));
    }

    /** Switches the device type as the settings screen does, then opens a new program from the menu. */
    void openNewProgram(DeviceType type) throws Exception {
        onFx(() -> {
            // The device type is changed first, then the editor's channel layout is checked
            // against it, and only then is a new program opened, so it uses the new layout.
            mainController().updateDeviceType(type);
            editor().checkSoftwareChannelsType();
            mainController().getNavigationSlideMenu().getCreateProgramButton().fire();
        });
    }

    static TableView<FrequencyModel> table() {
        return editor().getFrequency_model_table_view();
    }

    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (FrequencyModel f : table().getItems()) {
            // Every channel, polarity, modulation and output type goes into the string, so a
            // comparison catches a change in any of them.
            rows.add(f.getFirstChannelValue() + "/" + f.getFirstChannelDuration() + " " + f.getSecondChannelValue() + "/"
                    + f.getSecondChannelDuration() + " " + f.getThirdChannelValue() + "/" + f.getThirdChannelDuration()
                    + " p" + f.getPolarityValue() + " m" + f.getModulationValue() + " o" + f.getOutputTypeSecondChannelValue()
                    + f.getOutputTypeThirdChannelValue());
        }
        return rows;
    }

    /** Fires a button that opens a modal window with showAndWait, and waits for that window. */
    <T extends Stage> T openModal(Button button, Class<T> kind) throws Exception {
        // Uses runLater instead of onFx because showAndWait does not return until the dialog
        // closes, and onFx would block until its timeout.
        Platform.runLater(button::fire);
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> showing(kind) != null);
        // Lets the new window finish its layout before it is used.
        WaitForAsyncUtils.waitForFxEvents();
        return showing(kind);
    }

    Stage openDialog(String editorButtonId) throws Exception {
        // The search is limited to the editor's root because the dialog has a button with the same
        // id.
        Button button = from(lookup("#create_new_program_root_box").queryAs(Node.class)).lookup("#" + editorButtonId).queryButton();
        return openModal(button, AddEditFrequencyModelDialog.class);
    }

    static <T extends Stage> T showing(Class<T> kind) {
        // Returns null when no window of that kind is showing, and the first one when several are.
        return Window.getWindows().stream().filter(w -> kind.isInstance(w) && w.isShowing()).map(kind::cast).findFirst().orElse(null);
    }

    static Stage dialog() {
        return showing(AddEditFrequencyModelDialog.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T in(Stage stage, String id) {
        // A scene lookup returns null for an unknown id, so the assertion reports the id instead
        // of failing later with a null.
        T node = (T) stage.getScene().getRoot().lookup("#" + id);
        assertNotNull(node, id);
        return node;
    }

    /** Replaces the field's text by typing, then leaves it with TAB so the formatter commits. */
    void type(TextInputControl field, String text) throws Exception {
        clickOn(field);
        // Selects all first, so the typed text replaces the old value rather than adding to it.
        onFx(field::selectAll);
        write(text);
        push(KeyCode.TAB);
        WaitForAsyncUtils.waitForFxEvents();
    }

    /**
     * Types a whole time into one of the editor's duration fields. Their listeners parse every
     * keystroke and throw on a partial time, which the FX thread reports and the field ignores.
     */
    void typeTime(String fieldId, String time) throws Exception {
        // Exceptions from the FX thread would otherwise fail the test. They are cleared and
        // checking is turned back on even if typing fails, so later tests still see their own
        // errors.
        WaitForAsyncUtils.autoCheckException = false;
        try {
            type(lookup(fieldId).queryAs(TextField.class), time);
        } finally {
            WaitForAsyncUtils.clearExceptions();
            WaitForAsyncUtils.autoCheckException = true;
        }
    }

    void fire(Stage stage, String buttonId) throws Exception {
        onFx(() -> ((Button) in(stage, buttonId)).fire());
    }

    /** Pastes the text from the clipboard into each named list of the dialog's paste panel. */
    void paste(Stage dialog, List<String> areas, String text) throws Exception {
        // Switches the dialog to its paste panel, where the frequency text areas are.
        fire(dialog, "copy_past_mode_button");
        onFx(() -> {
            ClipboardContent content = new ClipboardContent();
            content.putString(text);
            // The JavaFX clipboard is used on the FX thread only.
            Clipboard.getSystemClipboard().setContent(content);
        });
        for (String area : areas) {
            clickOn((Node) in(dialog, area + "_frequencies_list_text_area"));
            // The same clipboard text is pasted into each area in turn.
            push(KeyCode.CONTROL, KeyCode.V);
        }
    }

    /** A new program with the list pasted into every channel of the device type. */
    void newProgramWithRows(DeviceType type, String list) throws Exception {
        openNewProgram(type);
        Stage dialog = openDialog("add_frequency_button");
        paste(dialog, pasteAreas(type), list);
        fire(dialog, "add_frequency_button");
    }

    List<OptionalsBoxControl> optionBoxes(Node parent) {
        return new ArrayList<>(from(parent).lookup((Node n) -> n instanceof OptionalsBoxControl).queryAllAs(OptionalsBoxControl.class));
    }

    Node rowNode(int index) {
        // A TableView reuses row cells, so the row is matched by its index and must be visible.
        return from(table()).lookup((Node n) -> n instanceof javafx.scene.control.TableRow<?> row && row.getIndex() == index)
                .match(org.testfx.util.NodeQueryUtils.isVisible()).query();
    }

    /** Saves through SaveProgramDialog under the name, into the named complex: an existing one, or a new one. */
    void saveAs(String name, String complex, boolean newComplex) throws Exception {
        Stage dialog = openModal(lookup("#save_program_button").queryButton(), SaveProgramDialog.class);
        List<TextField> fields = new ArrayList<>(from(dialog.getScene().getRoot()).lookup((Node n) -> n instanceof TextField).queryAllAs(TextField.class));
        if (name != null) type(fields.get(0), name);
        if (complex != null) {
            // Clicking the complex field opens the complex list. A new complex is typed into the
            // create panel and confirmed with ENTER, while an existing one is picked by its label.
            clickOn(fields.get(1));
            if (newComplex) {
                clickOn(lookup(".create_new_complex_panel").queryAs(Node.class));
                write(complex);
                push(KeyCode.ENTER);
            } else {
                clickOn(lookup((Node n) -> n instanceof javafx.scene.control.Label l && l.getText().equals(complex)).queryAs(Node.class));
            }
        }
        // The Save button has no id, so it is found by its localized text.
        onFx(() -> from(dialog.getScene().getRoot()).lookup((Node n) -> n instanceof Button b && I18N.get("save", true).equals(b.getText())).queryButton().fire());
    }
}
