/*
 * Lets the program treat a temporary folder as the connected generator. The folder's path goes
 * into the system property z4.device in the class's static initializer, before any test method
 * runs. Before each test the folder is emptied, and the test waits until the program reports that
 * path as the connected device. The tests cover enabling and disabling the device entries, writing
 * a complex to the drive in a binary-plus-JSON layout, and listing, opening, deleting and copying
 * complexes stored there.
 */
package usbdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.ProgramModel;
import Enums.ItemType;
import Helpers.SaveLoadItemsService;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;
import sample.Main;
import sample.MainTestBase;

/** The generator as a USB drive: the drive is a temporary folder named by -Dz4.device. */
class UsbDriveTest extends MainTestBase {

    /**
     * One folder is shared by all the tests in the class, which is why it is emptied before each
     * one.
     */
    private static final Path drive;

    static {
        try {
            drive = Files.createTempDirectory("z4");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("z4.device", drive.toString());
    }

    @BeforeEach
    void emptyConnectedDrive() throws Exception {
        // Only plain files are expected at the top level. Files.delete fails on a non-empty
        // subfolder.
        for (File file : drive.toFile().listFiles()) {
            Files.delete(file.toPath());
        }
        // Waits up to 15 seconds, which spans several 3-second polls of the detector.
        waitFor(() -> mainController().getZ4ConnectedDeviceAddress().equals(drive.toString()));
    }

    @Test
    void deviceEntriesAreEnabledOnlyWhileTheDriveFolderExists() throws Exception {
        onFx(() -> mainController().getNavigationSlideMenu().getStartSceneButton().getMenuButton().fire());
        Button readDevice = lookup("#program_from_device").queryButton();
        Node usbEntry = mainController().getNavigationSlideMenu().getUsbDeviceButton();
        assertFalse(usbEntry.isDisabled() || readDevice.isDisabled());
        // Moving the folder away makes it look unplugged. It goes to a sibling named with an
        // "-away" suffix.
        Path away = Files.move(drive, drive.resolveSibling(drive.getFileName() + "-away"));
        try {
            // the program's detector polls every 3 seconds
            waitFor(() -> mainController().getZ4ConnectedDeviceAddress().isEmpty());
            // Flushes pending FX events so the disabled state set after detection is in place
            // before the assert.
            WaitForAsyncUtils.waitForFxEvents();
            assertTrue(usbEntry.isDisabled() && readDevice.isDisabled());
        } finally {
            // The folder is always moved back, so the next test's wait for a connected drive can
            // succeed.
            Files.move(away, drive);
        }
    }

    @Test
    void saveToSessionIsDisabledWithTheDriveConnected() throws Exception {
        // A complex named "Sessions" is added to the user group and opened. With the drive
        // connected, its save-to-session button must be disabled.
        onFx(() -> mainController().addComplexToUserComplexList(new ComplexModel("Sessions", Main.getUserGroupModel())));
        onFx(() -> mainController().getNavigationSlideMenu().getUserDirectoryButton().getMenuButton().fire());
        doubleClickOn(card("Sessions"));
        assertTrue(lookup("#save_to_session_button").queryButton().isDisabled());
    }

    @Test
    void saveToDeviceWritesOneFileAComplexAndRestoreEmptiesTheDrive() throws Exception {
        Files.writeString(drive.resolve("old.bin"), "old");
        ComplexModel complex = new ComplexModel(catalogueComplex(), false);
        // With the second argument false, the existing old.bin stays beside the new file. With
        // true, the call below leaves only the new file.
        onFx(() -> mainController().saveComplexListToDevice(List.of(complex), false, false));
        // driveFiles sorts the names, so this expected order assumes the complex's file name sorts
        // before "old.bin".
        assertEquals(List.of(complex.getLocaleName() + ".bin", "old.bin"), driveFiles());
        onFx(() -> mainController().saveComplexListToDevice(List.of(complex), true, false));
        assertEquals(List.of(complex.getLocaleName() + ".bin"), driveFiles());

        byte[] bytes = Files.readAllBytes(drive.resolve(complex.getLocaleName() + ".bin"));
        // The first 4 bytes, read little-endian, give the offset where the JSON starts. For
        // example, header bytes 10 00 00 00 give 16, and the JSON runs from byte 16 to the end of
        // the file.
        int binLength = ByteBuffer.wrap(bytes, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        ComplexModel json = new ObjectMapper().readValue(bytes, binLength, bytes.length - binLength, ComplexModel.class);
        // The JSON copy must hold the same programs, compared by locale name and in order.
        assertEquals(names(complex.getChildList()), names(json.getChildList()));
    }

    @Test
    void readDeviceListsTheDriveComplexesAndOpensOne() throws Exception {
        ComplexModel complex = catalogueComplex();
        // The returned path is what the listed card must report as its file path.
        String file = SaveLoadItemsService.saveComplexToFile(complex, drive.toString());
        List<BaseItem<?>> cards = openDrive();
        assertEquals(1, cards.size());
        ComplexModel onDrive = (ComplexModel) cards.get(0);
        // A card read from the drive carries the UsbDevice item type, not the catalogue's type.
        assertEquals(ItemType.UsbDevice, onDrive.getItemType());
        assertEquals(file, onDrive.getFilePath());

        doubleClickOn(card(complex.getLocaleName()));
        ListView<?> programs = lookup("#program_list_view").queryListView();
        assertEquals(names(complex.getChildList()), names(programs.getItems()));
    }

    @Test
    void deleteOnTheDriveRemovesItsFile() throws Exception {
        ComplexModel complex = catalogueComplex();
        Path file = Path.of(SaveLoadItemsService.saveComplexToFile(complex, drive.toString()));
        openDrive();
        // Opens the card's menu through its setting button and picks the entry shown as "Delete".
        clickOn(from(card(complex.getLocaleName())).lookup(".setting_button").queryButton());
        clickOn("Delete");
        assertFalse(Files.exists(file));
        // Reopening the drive screen must list no cards once the file is gone.
        assertTrue(openDrive().isEmpty());
    }

    @Test
    void copyPutsTheDriveComplexIntoMyPrograms() throws Exception {
        ComplexModel complex = catalogueComplex();
        SaveLoadItemsService.saveComplexToFile(complex, drive.toString());
        openDrive();
        // The size is taken before the copy, because the copy must be appended at exactly this
        // index.
        int userCount = mainController().getUserFullComplexList().size();
        clickOn(from(card(complex.getLocaleName())).lookup(".setting_button").queryButton());
        clickOn("Copy");
        List<BaseItem<?>> userList = mainController().getUserFullComplexList();
        assertEquals(userCount + 1, userList.size());
        ComplexModel copy = (ComplexModel) userList.get(userCount);
        assertEquals(complex.getLocaleName(), copy.getLocaleName());
        assertEquals(ItemType.UserProgram, copy.getItemType());
        // The copy must carry a positive id.
        assertTrue(copy.getId() > 0);
        assertEquals(names(complex.getChildList()), names(copy.getChildList()));
        // Copying leaves the drive's single file in place.
        assertEquals(1, driveFiles().size());
    }

    private static ComplexModel catalogueComplex() {
        // The first complex of the first catalogue group.
        return (ComplexModel) mainController().getDataBaseItemList().get(0).getChildList().get(0);
    }

    /** Opens the USB-device screen from the start screen and returns its complex cards. */
    private List<BaseItem<?>> openDrive() throws Exception {
        onFx(() -> mainController().getNavigationSlideMenu().getStartSceneButton().getMenuButton().fire());
        onFx(() -> lookup("#program_from_device").queryButton().fire());
        return mainController().getUserComplexListController().getComplexFlowListController().getItems();
    }

    private Node card(String name) {
        return lookup(".card_root").match((Node card) ->
                from(card).lookup(".item_name_textfield").queryAs(TextField.class).getText().equals(name)).query();
    }

    private static List<String> driveFiles() {
        // Sorted so the comparisons don't depend on the order the file system lists names in.
        return Arrays.stream(drive.toFile().list()).sorted().toList();
    }

    private static List<String> names(List<?> programs) {
        // Every element is cast to ProgramModel, so the lists passed in must hold programs only.
        return programs.stream().map(program -> ((ProgramModel) program).getLocaleName()).toList();
    }

    private static void waitFor(Callable<Boolean> condition) throws TimeoutException {
        WaitForAsyncUtils.waitFor(15, TimeUnit.SECONDS, condition);
    }
}
