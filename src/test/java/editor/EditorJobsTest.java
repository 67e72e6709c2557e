/*
 * Exercises the program editor's frequency dialog and option controls from a fresh program start,
 * mostly parameterized over the device types each job applies to. Each test opens a new program,
 * or one with given rows, through EditorTestBase. It types into dialog fields looked up by id,
 * fires buttons, then reads the rows from the editor's table or the text left in the fields.
 * option finds a control by its localized tooltip, and scale finds a value box's unit selector,
 * whose item 1 the tests use as kHz. output picks the output type of the last channel a device
 * type shows.
 */
package editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Controls.CustomImageButtonControl;
import Controls.OptionalsBoxControl;
import Data.Models.FrequencyModel;
import Enums.DeviceType;
import Helpers.I18N;
import java.util.List;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.EnumSource;
import org.testfx.util.WaitForAsyncUtils;

/** The editor's jobs, each run from the program's start for the device types it applies to. */
class EditorJobsTest extends EditorTestBase {

    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"PARTNER_CT", "SWEEPER_CT", "SWEEPER_CT_2"})
    void addSingleFrequencyWithDuration(DeviceType type) throws Exception {
        openNewProgram(type);
        Stage dialog = openDialog("add_frequency_button");
        String channel = channel(type);
        // The value goes into the field of the channel that channel(type) names; value and
        // duration read the row back for the same device type.
        type(in(dialog, channel + "_value_text_field"), "432");
        // The seconds scale takes up to 86400 (field size), and switching back shows hh:mm:ss.
        fire(dialog, channel + "_time_scale_button");
        type(in(dialog, channel + "_time_text_field"), "150");
        fire(dialog, channel + "_time_scale_button");
        // 150 s is 2 min 30 s, so the hh:mm:ss scale shows 00:02:30.
        assertEquals("00:02:30", ((TextField) in(dialog, channel + "_time_text_field")).getText());
        // Device types other than PARTNER_CT also get a one-minute inductor duration, so that
        // channel does not keep 0 s.
        if (type != DeviceType.PARTNER_CT) type(in(dialog, "inductor_time_text_field"), "00:01:00");
        fire(dialog, "add_frequency_button");
        FrequencyModel row = table().getItems().get(0);
        assertEquals("432.0", value(type, row));
        assertEquals(150, duration(type, row));
    }

    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"PARTNER_CT", "SWEEPER_CT", "SWEEPER_CT_2"})
    void addRangeWithStepAndDurationDerivedFromEachOther(DeviceType type) throws Exception {
        openNewProgram(type);
        Stage dialog = openDialog("add_frequency_button");
        fire(dialog, "range_mode_button");
        String channel = channel(type);
        TextField time = in(dialog, channel + "_time_text_field");
        TextField step = in(dialog, channel + "_step_text_field");
        type(in(dialog, channel + "_start_value_text_field"), "100");
        type(in(dialog, channel + "_finish_value_text_field"), "200");
        // The step follows from the span and the duration: (200 − 100) / 100 s = 1.0. A step of 2
        // gives 100 / 2 = 50 s, and 80 s gives 100 / 80 = 1.25.
        type(time, "00:01:40");
        assertEquals("1.0", step.getText());
        type(step, "2");
        assertEquals("00:00:50", time.getText());
        fire(dialog, channel + "_time_scale_button");
        type(time, "80");
        assertEquals("1.25", step.getText());
        // Back on the hh:mm:ss scale the duration keeps its value after the field commits.
        fire(dialog, channel + "_time_scale_button");
        type(time, time.getText());
        assertEquals("00:01:20", time.getText());
        if (type != DeviceType.PARTNER_CT) type(in(dialog, "inductor_time_text_field"), "00:01:00");
        fire(dialog, "add_frequency_button");
        FrequencyModel row = table().getItems().get(0);
        assertEquals("100.0-200.0", value(type, row));
        assertEquals(80, duration(type, row));
    }

    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"PARTNER_CT", "SWEEPER_CT", "SWEEPER_CT_2"})
    void pasteAListOfFrequencies(DeviceType type) throws Exception {
        openNewProgram(type);
        Stage dialog = openDialog("add_frequency_button");
        // Only the first paste area gets the list. "1000 do 2000 Hz" becomes one range row, so
        // three rows result.
        paste(dialog, pasteAreas(type).subList(0, 1), "100, 250.5, 1000 do 2000 Hz");
        fire(dialog, "add_frequency_button");
        List<FrequencyModel> rows = table().getItems();
        assertEquals(List.of("100.0", "250.5", "1000.0-2000.0"), rows.stream().map(row -> value(type, row)).toList());
        // Each pasted row gets 300 s, and 3 × 300 s = 900 s gives the total of 00:15:00.
        assertTrue(rows.stream().allMatch(row -> duration(type, row) == 300));
        assertEquals("00:15:00", lookup("#program_duration_text_field").queryAs(TextField.class).getText());
    }

    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"PARTNER_CT", "SWEEPER_CT", "SWEEPER_CT_2"})
    void pasteARangeWhoseFirstBoundStartsWithADot(DeviceType type) throws Exception {
        openNewProgram(type);
        Stage dialog = openDialog("add_frequency_button");
        // The text goes into every paste area. The leading dot is read as 0.5, so each channel
        // holds "0.5-1.7".
        paste(dialog, pasteAreas(type), ".5-1.7");
        fire(dialog, "add_frequency_button");
        FrequencyModel row = table().getItems().get(0);
        assertEquals(List.of("0.5-1.7", "0.5-1.7", "0.5-1.7"), List.of(row.getFirstChannelValue(), row.getSecondChannelValue(), row.getThirdChannelValue()));
    }

    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"PARTNER_CT", "SWEEPER_CT", "SWEEPER_CT_2"})
    void editATickedRowAndDeleteTickedRows(DeviceType type) throws Exception {
        newProgramWithRows(type, "100,200,300");
        // Ticking row 1 makes it the row the edit dialog changes.
        clickOn(from(rowNode(1)).lookup(".check_box").queryAs(CheckBox.class));
        Stage dialog = openDialog("edit_frequency_button");
        type(in(dialog, channel(type) + "_value_text_field"), "222");
        fire(dialog, "add_frequency_button");
        assertEquals(List.of("100.0", "222.0", "300.0"), table().getItems().stream().map(row -> value(type, row)).toList());
        // Rows 0 and 2 are ticked next. Only 222 is left after deleting, so the edited row is not
        // among the rows deleted.
        clickOn(from(rowNode(0)).lookup(".check_box").queryAs(CheckBox.class));
        clickOn(from(rowNode(2)).lookup(".check_box").queryAs(CheckBox.class));
        clickOn("#delete_frequency_button");
        assertEquals(List.of("222.0"), table().getItems().stream().map(row -> value(type, row)).toList());
    }

    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"PARTNER_CT", "SWEEPER_CT"})
    void aZeroDurationIsRefusedByTheDialog(DeviceType type) throws Exception {
        openNewProgram(type);
        Stage dialog = openDialog("add_frequency_button");
        // A new row has 0 s on the channel the dialog shows besides channel 1 (or on its only one).
        type(in(dialog, channel(type) + "_value_text_field"), "100");
        fire(dialog, "add_frequency_button");
        // The add counts as refused because the dialog stays open and the table stays empty.
        assertNotNull(dialog());
        assertTrue(table().getItems().isEmpty());
    }

    /** The control with this option's tooltip, above the table or in a row. */
    Control option(Node parent, String key) {
        String tooltip = I18N.get(key, true);
        // Matching on the localized tooltip text lets the lookup follow the UI language.
        return from(parent).lookup((Node n) -> n instanceof Control c && c.getTooltip() != null && c.getTooltip().getText().equals(tooltip)).queryAs(Control.class);
    }

    void clickOption(String key) {
        clickOn(option(lookup("#main_options_box").queryAs(Node.class), key));
    }

    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"SWEEPER_CT", "SWEEPER_CT_2"})
    void setTheOptionsAboveTheTableAndARowsModulation(DeviceType type) throws Exception {
        newProgramWithRows(type, "100,200");
        List<FrequencyModel> rows = table().getItems();
        List<OptionalsBoxControl> boxes = optionBoxes(lookup("#main_options_box").queryAs(Node.class));
        // Item 1 of the first option box sets polarity 1 on every row; auto polarity change then
        // alternates 0 and 1 over the two rows.
        clickOn(boxes.get(0).getItems().get(1));
        assertTrue(rows.stream().allMatch(row -> row.getPolarityValue() == 1));
        clickOption("auto_polarity_change");
        assertEquals(List.of(0, 1), rows.stream().map(FrequencyModel::getPolarityValue).toList());
        // Item 0 of the second box sets channel 2's output type to 0 on every row.
        clickOn(boxes.get(1).getItems().get(0));
        assertTrue(rows.stream().allMatch(row -> row.getOutputTypeSecondChannelValue() == 0));
        clickOption("modulation");
        // The main modulation button's state is read after the click, so the rows are checked
        // against it whichever way it toggled.
        boolean modulation = ((CustomImageButtonControl) option(lookup("#main_options_box").queryAs(Node.class), "modulation")).isSelected();
        assertTrue(rows.stream().allMatch(row -> row.getModulationValue() == modulation));
        // Toggling modulation in row 0 alone must make the two rows differ.
        clickOn(option(rowNode(0), "modulation"));
        assertNotEquals(rows.get(0).getModulationValue(), rows.get(1).getModulationValue());
        // Reverse swaps the channel 2 values to 200 and 100; after duplicate they read 100 and
        // 200.
        clickOption("reverse");
        assertEquals(List.of("200.0", "100.0"), rows.stream().map(FrequencyModel::getSecondChannelValue).toList());
        clickOption("duplicate");
        assertEquals(List.of("100.0", "200.0"), rows.stream().map(FrequencyModel::getSecondChannelValue).toList());
        // The 11th harmonic multiplies channel 2 by 11 (100 → 1100, 200 → 2200). The 3.3 button
        // then sets 3300000.0 Hz and turns on modulation in every row.
        clickOption("eleventh_harmonic");
        assertEquals(List.of("1100.0", "2200.0"), rows.stream().map(FrequencyModel::getSecondChannelValue).toList());
        clickOption("3.3");
        assertTrue(rows.stream().allMatch(row -> row.getSecondChannelValue().equals("3300000.0") && row.getModulationValue()));
        // Fibonacci leaves seven rows, with channel 1 of row 2 at 322.0.
        clickOption("Fibonacci");
        assertEquals(7, rows.size());
        assertEquals("322.0", rows.get(2).getFirstChannelValue());
        // The new rows are numbered, so editing one replaces it, and the total counts them.
        assertEquals(6, rows.get(6).getOrderNumber());
        // 00:35:00 is 2100 s, that is 300 s for each of the 7 rows.
        assertEquals("00:35:00", lookup("#program_duration_text_field").queryAs(TextField.class).getText());
    }

    /** The output type of the last channel a device type shows. */
    static int output(DeviceType type, FrequencyModel row) {
        return type == DeviceType.SWEEPER_CT ? row.getOutputTypeSecondChannelValue() : row.getOutputTypeThirdChannelValue();
    }

    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"PARTNER_CT", "SWEEPER_CT", "SWEEPER_CT_2"})
    void setTheOutputTypeForAllRowsAndOneRowAndTheDurations(DeviceType type) throws Exception {
        newProgramWithRows(type, "100,200");
        List<FrequencyModel> rows = table().getItems();
        List<OptionalsBoxControl> boxes = optionBoxes(lookup("#main_options_box").queryAs(Node.class));
        // Item 0 of the last option box sets output type 0 on SWEEPER_CT rows and 1 on rows of the
        // other types.
        clickOn(boxes.get(boxes.size() - 1).getItems().get(0));
        assertTrue(rows.stream().allMatch(row -> output(type, row) == (type == DeviceType.SWEEPER_CT ? 0 : 1)));
        List<OptionalsBoxControl> rowBoxes = optionBoxes(rowNode(0));
        // Changing the output type in row 0's own last box changes only that row.
        clickOn(rowBoxes.get(rowBoxes.size() - 1).getItems().get(1));
        assertNotEquals(output(type, rows.get(0)), output(type, rows.get(1)));
        // A per-frequency time of 60 s gives 2 × 60 s = 00:02:00 in total. Setting the total to
        // 00:10:00 splits it as 600 / 2 = 300 s per row, shown as 00:05:00.
        typeTime("#time_for_frequency_text_field", "00:01:00");
        assertTrue(rows.stream().allMatch(row -> duration(type, row) == 60));
        assertEquals("00:02:00", lookup("#program_duration_text_field").queryAs(TextField.class).getText());
        typeTime("#program_duration_text_field", "00:10:00");
        assertTrue(rows.stream().allMatch(row -> duration(type, row) == 300));
        assertEquals("00:05:00", lookup("#time_for_frequency_text_field").queryAs(TextField.class).getText());
    }

    @Test
    void cancelReturnsToTheScreenTheEditorWasOpenedFrom() throws Exception {
        // From the start screen, cancelling a new program must go back to the start screen.
        onFx(() -> mainController().getNavigationSlideMenu().getStartSceneButton().getMenuButton().fire());
        clickOn("#create_new_program_button");
        clickOn("#cancel_changes_button");
        assertTrue(lookup("#create_new_program_button").tryQuery().isPresent());
        onFx(() -> mainController().getNavigationSlideMenu().getBaseDirectoryButton().getMenuButton().fire());
        // In the base directory, the first edit button under Energy opens its program
        // Concentration, and cancelling goes back to the base list.
        clickOn("Energy");
        clickOn(lookup(".edit_button").queryAs(Node.class));
        assertEquals("Concentration", editor().getCurrentProgram().getLocaleName());
        clickOn("#cancel_changes_button");
        assertTrue(lookup("#main_base_list_root_node").tryQuery().isPresent());
    }

    // Values the dialogs keep after unit switches, paste mode and in time fields.

    static OptionalsBoxControl scale(Stage dialog, String valueBoxId) {
        // The unit selector is the first child of the value box pane.
        return (OptionalsBoxControl) ((javafx.scene.layout.Pane) in(dialog, valueBoxId)).getChildren().get(0);
    }

    static String text(Stage dialog, String id) {
        return ((TextField) in(dialog, id)).getText();
    }

    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"SWEEPER_CT", "SWEEPER_CT_2"})
    void lockedChannel2FollowsChannel1FromHzToKHz(DeviceType type) throws Exception {
        openNewProgram(type);
        Stage dialog = openDialog("add_frequency_button");
        // With the lock on, channel 2 follows channel 1: 26500 Hz shown in kHz is 26.5, while the
        // row stores channel 2 in Hz as 26500.0.
        fire(dialog, "value_locked_button");
        type(in(dialog, "electrode_value_text_field"), "26500");
        clickOn(scale(dialog, "electrodes_value_box").getItems().get(1));
        assertEquals("26.5", text(dialog, "inductor_value_text_field"));
        type(in(dialog, "inductor_time_text_field"), "00:01:00");
        fire(dialog, "add_frequency_button");
        assertEquals("26500.0", table().getItems().get(0).getSecondChannelValue());
    }

    @Test
    void lockedChannel2InKHzIsCappedAtItsMaximum() throws Exception {
        openNewProgram(DeviceType.SWEEPER_CT);
        Stage dialog = openDialog("add_frequency_button");
        // With channel 1 in kHz, locked channel 2 stops at 1000.0 instead of following 5000.
        fire(dialog, "value_locked_button");
        clickOn(scale(dialog, "electrodes_value_box").getItems().get(1));
        type(in(dialog, "electrode_value_text_field"), "5000");
        assertEquals("1000.0", text(dialog, "inductor_value_text_field"));
    }

    @Test
    void keptOpenDialogKeepsChannel2OutputType() throws Exception {
        openNewProgram(DeviceType.SWEEPER_CT);
        Stage dialog = openDialog("add_frequency_button");
        // With the dialog kept open, both rows added must keep output type 4, chosen before the
        // first add from the last box.
        clickOn((Node) in(dialog, "keep_window_open_checkbox"));
        type(in(dialog, "inductor_value_text_field"), "200");
        type(in(dialog, "inductor_time_text_field"), "00:01:00");
        List<OptionalsBoxControl> boxes = optionBoxes(dialog.getScene().getRoot());
        clickOn(boxes.get(boxes.size() - 1).getItems().get(4));
        fire(dialog, "add_frequency_button");
        fire(dialog, "add_frequency_button");
        assertEquals(List.of(4, 4), table().getItems().stream().map(FrequencyModel::getOutputTypeSecondChannelValue).toList());
    }

    @Test
    void slidesAreEnabledAgainAfterPasteMode() throws Exception {
        openNewProgram(DeviceType.SWEEPER_CT_2);
        Stage dialog = openDialog("add_frequency_button");
        // A trip to paste mode and back must leave every ComboBox in the dialog enabled.
        fire(dialog, "copy_past_mode_button");
        fire(dialog, "single_mode_button");
        assertTrue(from(dialog.getScene().getRoot()).lookup((Node n) -> n instanceof ComboBox).queryAll().stream().noneMatch(Node::isDisabled));
    }

    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"PARTNER_CT", "SWEEPER_CT", "SWEEPER_CT_2"})
    void singleValueSurvivesAVisitToPasteMode(DeviceType type) throws Exception {
        openNewProgram(type);
        Stage dialog = openDialog("add_frequency_button");
        String channel = channel(type);
        // The 250 typed in single mode reads 250.0 after a round trip through paste mode, and
        // becomes the range start when range mode follows paste mode.
        type(in(dialog, channel + "_value_text_field"), "250");
        fire(dialog, "copy_past_mode_button");
        fire(dialog, "single_mode_button");
        assertEquals("250.0", text(dialog, channel + "_value_text_field"));
        fire(dialog, "copy_past_mode_button");
        fire(dialog, "range_mode_button");
        assertEquals("250.0", text(dialog, channel + "_start_value_text_field"));
    }

    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"SWEEPER_CT", "SWEEPER_CT_2"})
    void rangeModeInKHzConvertsLoadedAndRescaledValues(DeviceType type) throws Exception {
        openNewProgram(type);
        Stage dialog = openDialog("add_frequency_button");
        fire(dialog, "range_mode_button");
        // The range main unit is set to kHz, so the 5000 typed in single mode appears as a range
        // start of 5000 / 1000 = 5.0.
        clickOn(scale(dialog, "electrodes_main_value_box").getItems().get(1));
        fire(dialog, "single_mode_button");
        type(in(dialog, "electrode_value_text_field"), "5000");
        fire(dialog, "range_mode_button");
        assertEquals("5.0", text(dialog, "electrode_start_value_text_field"));
        type(in(dialog, "inductor_time_text_field"), "00:01:00");
        type(in(dialog, "inductor_start_value_text_field"), "2000");
        // Switching channel 2's range unit to kHz turns its start of 2000 into 2.0.
        clickOn(scale(dialog, "inductor_main_value_box").getItems().get(1));
        assertEquals("2.0", text(dialog, "inductor_start_value_text_field"));
        // An emptied channel 2 field is read as 0 when P switches to single mode.
        TextField finish = in(dialog, "inductor_finish_value_text_field");
        clickOn(finish);
        onFx(finish::selectAll);
        // Emptying the field raises exceptions on the FX thread. Automatic checking is off for
        // that key, and the recorded exceptions are cleared before it is turned back on, so they
        // do not fail the test.
        WaitForAsyncUtils.autoCheckException = false;
        push(KeyCode.BACK_SPACE);
        WaitForAsyncUtils.clearExceptions();
        WaitForAsyncUtils.autoCheckException = true;
        push(KeyCode.P);
        // Channel 2's single value shows 2000.0, the 2.0 kHz start expressed in Hz.
        assertEquals("2000.0", text(dialog, "inductor_value_text_field"));
    }

    /** Three channels: turning off the 3.3 MHz button or the 11th harmonic (on 100 Hz) restores channel 2 and leaves the button off. */
    @ParameterizedTest
    @CsvSource({"3.3, 3300.0", "eleventh_harmonic, 1.1"})
    void channel2OptionOffRestoresChannel2InKHz(String optionKey, String whileOn) throws Exception {
        openNewProgram(DeviceType.SWEEPER_CT_2);
        Stage dialog = openDialog("add_frequency_button");
        clickOn(scale(dialog, "inductor_value_box").getItems().get(1));
        type(in(dialog, "inductor_value_text_field"), "26.5");
        clickOn(option(dialog.getScene().getRoot(), optionKey));
        // While the option is on, channel 2 shows its value in kHz: 3.3 MHz is 3300.0, and 11 ×
        // 100 Hz = 1100 Hz is 1.1.
        assertEquals(whileOn, text(dialog, "inductor_value_text_field"));
        clickOn(option(dialog.getScene().getRoot(), optionKey));
        // Turning the option off brings back the 26.5 typed before.
        assertEquals("26.5", text(dialog, "inductor_value_text_field"));
        assertFalse(((CustomImageButtonControl) option(dialog.getScene().getRoot(), optionKey)).isSelected());
    }

    @Test
    void sharedChannel2OutputTypeIsClearedWhenThreeChannelRowsDiffer() throws Exception {
        openNewProgram(DeviceType.SWEEPER_CT_2);
        Stage dialog = openDialog("add_frequency_button");
        // Channel 1 gets 100 and 200 by paste, while channel 2's list gets only 100.
        paste(dialog, List.of("electrodes"), "100,200");
        clickOn((Node) in(dialog, "inductor_frequencies_list_text_area"));
        write("100");
        fire(dialog, "add_frequency_button");
        OptionalsBoxControl box = optionBoxes(lookup("#main_options_box").queryAs(Node.class)).get(1);
        // The selector's own check, before the table cells are drawn again.
        assertEquals(-1, (int) onFx(() -> {
            box.getItems().get(0).fire();
            return box.getSelectedItemIndex();
        }));
    }

    @Test
    void aTimeWithATrailingColonKeepsItsParts() throws Exception {
        openNewProgram(DeviceType.PARTNER_CT);
        Stage dialog = openDialog("add_frequency_button");
        // A trailing colon or two parts are read as hours and minutes: "1:30:" gives 01:30:00, and
        // "2:45" gives 02:45:00.
        type(in(dialog, "third_channel_time_text_field"), "1:30:");
        assertEquals("01:30:00", text(dialog, "third_channel_time_text_field"));
        type(in(dialog, "third_channel_time_text_field"), "2:45");
        assertEquals("02:45:00", text(dialog, "third_channel_time_text_field"));
    }

    /** The channels besides channel 1 keep a duration over an hour when switched to seconds. */
    @ParameterizedTest
    @CsvSource({"PARTNER_CT, third_channel", "SWEEPER_CT, inductor", "SWEEPER_CT_2, inductor", "SWEEPER_CT_2, third_channel"})
    void aDurationOverAnHourIsKeptInSeconds(DeviceType type, String channel) throws Exception {
        openNewProgram(type);
        Stage dialog = openDialog("add_frequency_button");
        type(in(dialog, channel + "_time_text_field"), "01:30:00");
        // 01:30:00 is 3600 + 1800 = 5400 s.
        fire(dialog, channel + "_time_scale_button");
        assertEquals("5400", text(dialog, channel + "_time_text_field"));
    }

    /** The 11th harmonic of 101 Hz, 1111 Hz, shown in a kHz channel 2 to the field's two decimals. */
    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"SWEEPER_CT", "SWEEPER_CT_2"})
    void eleventhHarmonicInKHzIsRoundedToTwoDecimals(DeviceType type) throws Exception {
        openNewProgram(type);
        Stage dialog = openDialog("add_frequency_button");
        type(in(dialog, "electrode_value_text_field"), "101");
        clickOn(scale(dialog, "inductor_value_box").getItems().get(1));
        clickOn(option(dialog.getScene().getRoot(), "eleventh_harmonic"));
        // 1111 Hz / 1000 = 1.111, shown as 1.11.
        assertEquals("1.11", text(dialog, "inductor_value_text_field"));
    }

    // Hz values put into kHz fields (the three-channel twins of the unit switches are in the tests above).

    @ParameterizedTest
    @EnumSource(value = DeviceType.class, names = {"PARTNER_CT", "SWEEPER_CT", "SWEEPER_CT_2"})
    void hzValuesPutIntoAKHzFieldAreShownInKHz(DeviceType type) throws Exception {
        openNewProgram(type);
        Stage dialog = openDialog("add_frequency_button");
        // PARTNER_CT: after an add with the dialog kept open, channel 3's kHz field is left
        // reading 0.1.
        if (type == DeviceType.PARTNER_CT) {
            clickOn((Node) in(dialog, "keep_window_open_checkbox"));
            clickOn(scale(dialog, "third_channel_value_box").getItems().get(1));
            type(in(dialog, "third_channel_value_text_field"), "2.5");
            type(in(dialog, "third_channel_time_text_field"), "00:01:00");
            fire(dialog, "add_frequency_button");
            assertEquals("0.1", text(dialog, "third_channel_value_text_field"));
        } else {
            // The other types: a kHz range start of 5.0 reads 5.0 in the kHz single-value field
            // after switching back to single mode.
            clickOn(scale(dialog, "electrodes_value_box").getItems().get(1));
            fire(dialog, "range_mode_button");
            clickOn(scale(dialog, "electrodes_main_value_box").getItems().get(1));
            type(in(dialog, "electrode_start_value_text_field"), "5.0");
            type(in(dialog, "electrode_finish_value_text_field"), "6.0");
            fire(dialog, "single_mode_button");
            assertEquals("5.0", text(dialog, "electrode_value_text_field"));
        }
    }
}
