package device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Controls.NavigationSlideMenu;
import Converters.ComPortDevice.ComPortDevice;
import Converters.ComPortDevice.Models.Sweeper_CT.ProgramListFileDataSweeper;
import Data.Helpers.FrequencyModelService;
import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.FrequencyModel;
import Data.Models.ProgramModel;
import Dialogs.ProgressIndicatorDialog;
import Enums.DeviceType;
import Enums.ItemType;
import Helpers.I18N;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Window;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.util.WaitForAsyncUtils;
import sample.Main;
import sample.MainTestBase;

/**
 * The device jobs from the program's start against the stand-in, in order: each test leaves on the
 * device what the next one reads.
 */
@ExtendWith(DeviceStandIn.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceJobsTest extends MainTestBase {

    /**
     * Set in the second test to a complex built from the base directory's second complex with
     * polarity time 40. Later tests compare device contents with its program list and build the
     * complexes they write from it.
     */
    private static ComplexModel written;

    private static NavigationSlideMenu menu() {
        return mainController().getNavigationSlideMenu();
    }

    private static ComPortDevice device() {
        return mainController().getComPortDevice();
    }

    /**
     * Polls until the condition holds and throws a timeout after 20 seconds, so a device job that
     * never finishes fails the test instead of hanging it.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, condition);
    }

    private static boolean progressShowing() throws Exception {
        // Window.getWindows is read on the FX thread through onFx; true while any
        // ProgressIndicatorDialog is showing.
        return onFx(() -> Window.getWindows().stream().anyMatch(w -> w instanceof ProgressIndicatorDialog && w.isShowing()));
    }

    /** Starts an action that works behind the progress dialog and waits until that work is done. */
    private static void runWithProgress(Runnable action) throws Exception {
        Platform.runLater(action);
        // Waiting for the dialog to appear first keeps the second wait from passing before the job
        // has begun. An action that never shows the dialog makes this step time out.
        waitFor(DeviceJobsTest::progressShowing);
        waitFor(() -> !progressShowing());
    }

    private static List<String> names(List<? extends BaseItem<?>> items) {
        return items.stream().map(BaseItem::getLocaleName).collect(Collectors.toList());
    }

    /** Each program as its name and its channel 1 frequencies with their durations. */
    private static List<String> frequencies(List<ProgramModel> programs) {
        // Example: a program named A with rows of 100 Hz for 10 s and 2.5 Hz for 60 s becomes "A
        // 100.00/10 2.50/60", with the decimal sign of the default locale. Two lists match only
        // when names, order, values to two decimals and durations all agree.
        return programs.stream().map(program -> program.getLocaleName() + program.getChildList().stream()
                .map(f -> String.format(" %.2f/%d", FrequencyModelService.getFirstChannelDoubleValue(f), f.getFirstChannelDuration()))
                .collect(Collectors.joining())).collect(Collectors.toList());
    }

    private static List<ProgramModel> programsOnDevice(BaseItem<?> complex) throws Exception {
        // The device answers with a map, and only its first value is used; an empty map makes
        // next() throw NoSuchElementException.
        return device().getProgramListByComplexIdSweeper(complex.getId()).values().iterator().next();
    }

    private List<BaseItem<?>> cards() {
        return mainController().getUserComplexListController().getComplexFlowListController().getItems();
    }

    private Node card(String name) {
        // Cards are told apart only by the text in their name field.
        return lookup(".card_root").match((Node card) -> name.equals(from(card).lookup(".item_name_textfield").<TextField>query().getText())).query();
    }

    private void clickMenuOfCard(String name, String entryKey) {
        // Opens the card's settings menu, then clicks the entry whose text is the localized string
        // for entryKey, such as "copy" or "delete".
        clickOn(from(card(name)).lookup(".setting_button").queryButton());
        clickOn(I18N.get(entryKey, true));
    }

    @Test
    @Order(1)
    void detectionEnablesTheDeviceEntriesAndTheTypeFollowsTheSignature() throws Exception {
        Node usbEntry = menu().getUsbDeviceButton();
        Node readButton = lookup("#program_from_device").query();
        // Detection is counted as done once both the USB menu entry and the read-from-device
        // button are enabled.
        waitFor(() -> !usbEntry.isDisabled() && !readButton.isDisabled());
        assertEquals(DeviceType.SWEEPER_CT_2, Main.getDeviceType());
        onFx(() -> menu().getSettingsButton().getMenuButton().fire());
        assertEquals(DeviceType.SWEEPER_CT_2.toString(), lookup("#device_type_combo_box").<ComboBox<String>>query().getValue());

        DeviceStandIn.stop();
        waitFor(() -> usbEntry.isDisabled() && readButton.isDisabled());
        DeviceStandIn.start();
        waitFor(() -> !usbEntry.isDisabled() && !readButton.isDisabled());
    }

    @Test
    @Order(2)
    void baseDirectoryComplexesAreWrittenAndReadBackWithAndWithoutRestore() throws Exception {
        onFx(() -> menu().getBaseDirectoryButton().getMenuButton().fire());
        ListView<ComplexModel> complexes = lookup("#complex_listView").queryListView();
        ComplexModel energy = complexes.getItems().get(0);
        // Waits until every program of the first base complex has rows, so the frequencies
        // compared below are complete.
        waitFor(() -> energy.getChildList().stream().noneMatch(program -> program.getChildList().isEmpty()));
        clickOn(energy.getLocaleName());
        clickOn("#select_all_checkbox");
        Node baseList = lookup("#main_base_list_root_node").query();
        clickOn(from(baseList).lookup("#save_to_device_button").queryButton());
        // Saving asks for a name in a dialog. Its text field is found by style class, and its save
        // button by the gradient style class in the same scene.
        TextField name = lookup(".dialog_text_view_style").query();
        onFx(() -> name.setText("Device energy"));
        Button save = from(name.getScene().getRoot()).lookup(".simple_gradient_background_button").queryButton();
        runWithProgress(save::fire);
        // After the save the device lists only this complex, and its programs carry the base
        // programs' frequencies and durations.
        List<BaseItem<?>> onDevice = device().getComplexList();
        assertEquals(List.of("Device energy"), names(onDevice));
        assertEquals(frequencies(energy.getChildList()), frequencies(programsOnDevice(onDevice.get(0))));

        written = new ComplexModel(complexes.getItems().get(1), false);
        written.setPolarityPercentTime((byte) 40);
        // This time the complex is saved through the controller. Afterwards the device lists only
        // written, so "Device energy" is no longer on it.
        runWithProgress(() -> mainController().saveComplexListToDevice(List.of(written), true, false));
        onDevice = device().getComplexList();
        assertEquals(List.of(written.getLocaleName()), names(onDevice));
        assertEquals(frequencies(complexes.getItems().get(1).getChildList()), frequencies(programsOnDevice(onDevice.get(0))));
        // The program file holds the complex's polarity time, and the file cut short is refused, not read in part.
        byte[] file = device().getProgramListFileByComplexId(onDevice.get(0).getId());
        assertEquals(40, new ProgramListFileDataSweeper(file, "SWEEPER_CT_2", 140).getInfoSave().getTimePol());
        assertThrows(IllegalArgumentException.class, () -> new ProgramListFileDataSweeper(Arrays.copyOf(file, 25), "SWEEPER_CT_2", 140));
    }

    @Test
    @Order(3)
    void usbDeviceScreenListsComplexesAndSessionsAndOpeningOneLoadsItsPrograms() throws Exception {
        // Puts written's programs into session 2 so that the USB screen has a session card beside
        // the complex card.
        onFx(() -> mainController().saveProgramListToDeviceSessionAction((byte) 2, new ComplexModel(written, false).getChildList()));
        runWithProgress(() -> menu().getUsbDeviceButton().getMenuButton().fire());
        // The screen lists the device complex first, then session 2 as "S2". The session card
        // already carries its programs.
        assertEquals(List.of(written.getLocaleName(), "S2"), names(cards()));
        assertEquals(frequencies(written.getChildList()), frequencies(((ComplexModel) cards().get(1)).getChildList()));

        // The complex card has no programs until it is opened. Double-clicking loads them from the
        // device into the list view and into the card's own child list, which the last assertion
        // compares.
        assertTrue(cards().get(0).getChildList().isEmpty());
        doubleClickOn(card(written.getLocaleName()));
        ListView<ProgramModel> programs = lookup("#program_list_view").queryListView();
        assertEquals(frequencies(written.getChildList()), frequencies(programs.getItems()));
        assertEquals(programs.getItems(), cards().get(0).getChildList());
    }

    @Test
    @Order(4)
    void editedDeviceProgramIsWrittenBackAndReadsBackChanged() throws Exception {
        runWithProgress(() -> menu().getUsbDeviceButton().getMenuButton().fire());
        doubleClickOn(card(written.getLocaleName()));
        ProgramModel first = (ProgramModel) cards().get(0).getChildList().get(0);
        // The row is matched by identity with the card's first program, so the edit button pressed
        // belongs to that program.
        Node row = lookup("#program_list_view .list-cell").match((ListCell<ProgramModel> cell) -> cell.getItem() == first).query();
        clickOn(from(row).lookup(".edit_button").queryButton());
        TableView<Data.Models.FrequencyModel> table = lookup("#frequency_model_table_view").queryTableView();
        // Channel 1 of the first two rows becomes 15.5 and 2.3, and the save writes the program
        // back behind the progress dialog.
        onFx(() -> table.getItems().get(0).setFirstChannelValue("15.5"));
        onFx(() -> table.getItems().get(1).setFirstChannelValue("2.3"));
        runWithProgress(lookup("#save_program_button").queryButton()::fire);

        List<ProgramModel> onDevice = programsOnDevice(device().getComplexList().get(0));
        assertEquals(15.5, FrequencyModelService.getFirstChannelDoubleValue(onDevice.get(0).getChildList().get(0)));
        assertEquals(2.3, FrequencyModelService.getFirstChannelDoubleValue(onDevice.get(0).getChildList().get(1)));
        // Only program 0 was edited, so the programs from index 1 on must still equal written's.
        assertEquals(frequencies(written.getChildList()).subList(1, onDevice.size()), frequencies(onDevice).subList(1, onDevice.size()));
    }

    @Test
    @Order(5)
    void editedSessionProgramIsWrittenToTheSessionAndNoComplexIsAdded() throws Exception {
        // Counted before the edit, so the last assertion shows that saving a session program adds
        // nothing to the user's complexes.
        int myPrograms = mainController().getUserFullComplexList().size();
        runWithProgress(() -> menu().getUsbDeviceButton().getMenuButton().fire());
        doubleClickOn(card("S2"));
        // The session's first program is edited through the first edit button found in the program
        // list.
        clickOn(lookup("#program_list_view .edit_button").queryButton());
        TableView<FrequencyModel> table = lookup("#frequency_model_table_view").queryTableView();
        onFx(() -> table.getItems().get(0).setFirstChannelValue("16.5"));
        runWithProgress(lookup("#save_program_button").queryButton()::fire);

        List<ProgramModel> session = device().getProgramListBySessionId((byte) 2);
        assertEquals(16.5, FrequencyModelService.getFirstChannelDoubleValue(session.get(0).getChildList().get(0)));
        assertEquals(myPrograms, mainController().getUserFullComplexList().size());
    }

    @Test
    @Order(6)
    void deviceComplexIsCopiedToMyProgramsSavedToASessionAndDeleted() throws Exception {
        runWithProgress(() -> menu().getUsbDeviceButton().getMenuButton().fire());
        // Read before copying, so that both the copy and the session saved later can be checked
        // against what the device held.
        List<String> deviceFrequencies = frequencies(programsOnDevice(cards().get(0)));
        clickMenuOfCard(written.getLocaleName(), "copy");
        List<BaseItem<?>> myPrograms = mainController().getUserFullComplexList();
        // The copy is appended as the last of the user's complexes.
        ComplexModel copy = (ComplexModel) myPrograms.get(myPrograms.size() - 1);
        assertEquals(ItemType.UserProgram, copy.getItemType());
        assertEquals(deviceFrequencies, frequencies(copy.getChildList()));

        // Opens the copy in the user-program view. Its save-to-session button offers the sessions,
        // and clicking "S4" picks session 4.
        onFx(() -> mainController().setSceneByItem(ItemType.UserProgram, copy));
        clickOn("#save_to_session_button");
        clickOn("S4");
        assertEquals(deviceFrequencies, frequencies(device().getProgramListBySessionId((byte) 4)));

        runWithProgress(() -> menu().getUsbDeviceButton().getMenuButton().fire());
        // Session 4 now follows the complex card and session 2.
        assertEquals(List.of(written.getLocaleName(), "S2", "S4"), names(cards()));
        // Each card is deleted through its menu. Afterwards neither the screen nor the device
        // keeps the complex, and both sessions read as null.
        for (String name : List.of("S2", written.getLocaleName(), "S4")) {
            clickMenuOfCard(name, "delete");
        }
        assertTrue(cards().isEmpty());
        assertTrue(device().getComplexList().isEmpty());
        assertNull(device().getProgramListBySessionId((byte) 2));
        assertNull(device().getProgramListBySessionId((byte) 4));
    }

    /** Writes one program with the given rows to the device and reads it back. */
    private static List<String> writtenAndReadBack(FrequencyModel... rows) throws Exception {
        // Keeps only the first program of written and replaces its rows with the given ones, so
        // the device ends up holding this single one-program complex.
        ComplexModel complex = new ComplexModel(written, false);
        complex.setChildList(List.of(complex.getChildList().get(0)));
        complex.getChildList().get(0).setChildList(List.of(rows));
        runWithProgress(() -> mainController().saveComplexListToDevice(List.of(complex), true, false));
        // Each row reads back as channel 3 value/duration/output type; for example, 300 Hz for 10
        // s with output type 3 gives "300/10/3".
        return programsOnDevice(device().getComplexList().get(0)).get(0).getChildList().stream()
                .map(f -> String.format("%.0f/%d/%d", FrequencyModelService.getThirdChannelDoubleValue(f),
                        f.getThirdChannelDuration(), f.getOutputTypeThirdChannelValue()))
                .collect(Collectors.toList());
    }

    /** A row whose channels 1 and 2 are closed when channel1Open is false. */
    private static FrequencyModel row(boolean channel1Open, String thirdValue, int thirdOutputType) {
        // Channels 1, 2 and 3 carry 100, 200 and thirdValue, each with a 10 s duration.
        FrequencyModel row = new FrequencyModel("100", "200", thirdValue, 10, 10, 10);
        // An open row gets polarity 0 and channel 2 output type 2; a closed one gets polarity 3
        // and output type 5.
        row.setPolarityValue(channel1Open ? 0 : 3);
        row.setOutputTypeSecondChannelValue(channel1Open ? 2 : 5);
        row.setOutputTypeThirdChannelValue(thirdOutputType);
        return row;
    }

    @Test
    @Order(7)
    void threeChannelProgramWithMoreChannel3StepsReadsBackWhole() throws Exception {
        // The second row closes channels 1 and 2 but leaves channel 3 on output type 3. Both
        // channel 3 steps still come back, in order.
        assertEquals(List.of("300/10/3", "400/10/3"), writtenAndReadBack(row(true, "300", 3), row(false, "400", 3)));
    }

    @Test
    @Order(8)
    void closedChannel3IsWrittenAsAPause() throws Exception {
        // The reader leaves channel-3 pauses out, so only the open step comes back.
        assertEquals(List.of("400/10/3"), writtenAndReadBack(row(true, "300", 5), row(true, "400", 3)));
    }

    @Test
    @Order(9)
    void channel1PausesOfATwoChannelProgramReadBackOnTheirRows() throws Exception {
        // A two-channel device (SWEEPER_CT, firmware 1.4.0) on the same port for this test.
        DeviceStandIn.stop();
        // Waits until the program has dropped the device, so the process started next is the one
        // detected.
        waitFor(() -> device() == null);
        Process sweeperCt = new ProcessBuilder("python3", "stubs/device_standin.py", "--signature", "SWEEPER_CT",
                "--link", System.getProperty("device.port")).start();
        try {
            // readLine blocks until the process prints its first line or closes its output, so
            // detection is awaited only after the process is up.
            new BufferedReader(new InputStreamReader(sweeperCt.getInputStream())).readLine();
            waitFor(() -> Main.getDeviceType() == DeviceType.SWEEPER_CT);
            FrequencyModel first = new FrequencyModel("100", "0", "0", 10, 10, 10);
            FrequencyModel second = new FrequencyModel("200", "0", "0", 10, 10, 10);
            // The two rows carry channel 1 pauses of 5 and 7, with channels 2 and 3 at 0.
            first.setPauseValue(5);
            second.setPauseValue(7);
            ComplexModel complex = new ComplexModel(written, false);
            complex.setChildList(List.of(complex.getChildList().get(0)));
            complex.getChildList().get(0).setChildList(List.of(first, second));
            runWithProgress(() -> mainController().saveComplexListToDevice(List.of(complex), true, false));
            List<FrequencyModel> rows = programsOnDevice(device().getComplexList().get(0)).get(0).getChildList();
            // Each row reads back as channel 1 value/pause, so "100/5" means the pause stayed on
            // the 100 Hz row.
            assertEquals(List.of("100/5", "200/7"), rows.stream()
                    .map(f -> String.format("%.0f/%d", FrequencyModelService.getFirstChannelDoubleValue(f), f.getPauseValue()))
                    .collect(Collectors.toList()));
        } finally {
            sweeperCt.destroy();
            sweeperCt.waitFor();
            DeviceStandIn.start();
        }
    }
}
