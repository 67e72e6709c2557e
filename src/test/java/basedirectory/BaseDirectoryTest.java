/*
 * Drives the base directory screens through the running program's UI and checks what they show and
 * what they write. The tests cover browsing groups, complexes and programs, the search menu,
 * copying programs into the user database, and saving a complex to a file. The program is started
 * once per class, so each test first opens its screen from the navigation menu. The helpers find
 * list cells by their locale name and read the search menu's hits as the text they display. Before
 * a complex is clicked, openComplex waits for a background task to fill in the frequencies of its
 * programs, because the later checks read those frequencies.
 */
package basedirectory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Controllers.Cells.MainDataBaseItemCell;
import Converters.ComPortDevice.Data.ComPortDataConverter;
import Converters.ComPortDevice.Models.Sweeper_CT.ProgramListFileDataSweeper;
import Data.Entities.Complex;
import Data.Entities.Program;
import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.FrequencyModel;
import Data.Models.ProgramModel;
import Data.Services.ComplexService;
import Data.Services.FrequencyService;
import Data.Services.ProgramService;
import Dialogs.AddProgramDialog_new;
import Helpers.SaveLoadItemsService;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Window;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.util.WaitForAsyncUtils;
import sample.Main;
import sample.MainTestBase;

class BaseDirectoryTest extends MainTestBase {

    @Test
    void browseListsTheCatalogue() throws Exception {
        // The start screen is opened first so that the browse button on it can be clicked.
        onFx(() -> mainController().getNavigationSlideMenu().getStartSceneButton().getMenuButton().fire());
        clickOn("#brows_base_programs_button");
        assertEquals(List.of("General programs", "Pain relief", "Recovery"), names(listView("#group_listView").getItems()));
        // No group has been clicked yet, but the complex list already holds the complexes of
        // General programs, which the search paths below name as Immune support's group.
        assertEquals(List.of("Energy", "Immune support", "Sleep and relaxation"), names(listView("#complex_listView").getItems()));
        openComplex("Immune support");
        assertEquals(List.of("Cold season", "Immune balance", "Lymph drainage"), names(listView("#program_listView").getItems()));
        clickOnCell("Lymph drainage");
        // The information area shows the clicked program's frequency range and its description
        // together.
        assertTrue(lookup("#program_information_text_area").queryTextInputControl().getText().contains("100.0-200.0"));
        assertTrue(lookup("#program_information_text_area").queryTextInputControl().getText().contains("Gentle program for the lymphatic system."));
        clickOn("#select_all_checkbox");
        // All three programs listed above count as selected after select-all, and each one's
        // isSelect flag is set.
        assertEquals("Selected programs: 3", lookup("#count_information_label").queryLabeled().getText());
        assertTrue(listView("#program_listView").getItems().stream().allMatch(BaseItem::isSelect));
    }

    @Test
    void clickingAGroupAfterFlaggingAProgramTurnsTheCopyAndSaveButtonsOff() throws Exception {
        onFx(() -> mainController().getNavigationSlideMenu().getBaseDirectoryButton().getMenuButton().fire());
        clickOnCell("General programs");
        openComplex("Immune support");
        clickOnCell("Lymph drainage");
        // Clicking a program cell flags it, and that turns the copy button on.
        assertFalse(lookup("#copy_item_button").queryButton().isDisabled());
        clickOnCell("Pain relief");
        // A group click replaces the complex list, so the programs of the previously opened
        // complex are no longer listed.
        assertTrue(listView("#program_listView").getItems().isEmpty());
        assertTrue(lookup("#copy_item_button").queryButton().isDisabled());
        assertTrue(lookup("#save_to_file_button").queryButton().isDisabled());
        // Select-all over the emptied program list has nothing to flag.
        clickOn("#select_all_checkbox");
        assertTrue(lookup("#copy_item_button").queryButton().isDisabled());
        assertTrue(lookup("#save_to_file_button").queryButton().isDisabled());
    }

    @Test
    void searchFindsAnItemByPartOfItsNameAndOpensItSelected() throws Exception {
        onFx(() -> mainController().getNavigationSlideMenu().getStartSceneButton().getMenuButton().fire());
        // The path is the full text of the hit's menu item: root, group, complex, program.
        search("drainag", "Base directory/General programs/Immune support/Lymph drainage");
        assertEquals("Immune support", listView("#complex_listView").getSelectionModel().getSelectedItem().getLocaleName());
        // Only the program that was searched for is flagged; its siblings in the complex stay
        // unflagged.
        assertEquals(List.of("Lymph drainage"), names(listView("#program_listView").getItems().stream().filter(BaseItem::isSelect).collect(Collectors.toList())));

        // The list screen's own search field; a complex hit shows its group and itself selected.
        search("headach", "Base directory/Pain relief/Headache");
        assertEquals(List.of("Pain relief"), names(listView("#group_listView").getItems().stream().filter(BaseItem::isSelect).collect(Collectors.toList())));
        assertEquals("Headache", listView("#complex_listView").getSelectionModel().getSelectedItem().getLocaleName());

        // Text that matches nothing shows the "nothing found" entry.
        clickOn("#search_text_field").write("qqqz");
        // The menu still shows one entry when nothing matches, so an empty result is not an empty
        // menu.
        ContextMenu nothingFound = searchMenu();
        assertEquals(List.of("Nothing found"), nothingFound.getItems().stream().map(MenuItem::getText).collect(Collectors.toList()));
        // The menu is hidden because searchMenu returns the first showing context menu, and a menu
        // left open would be found by later lookups.
        onFx(nothingFound::hide);
    }

    @Test
    void copiedProgramsAreInTheUserDatabaseAfterARestart() throws Exception {
        onFx(() -> mainController().getNavigationSlideMenu().getBaseDirectoryButton().getMenuButton().fire());
        openComplex("Sleep and relaxation");
        clickOn("#select_all_checkbox");
        // Copying opens an AddProgramDialog_new window, which the next line finds among the open
        // windows.
        clickOn("#copy_item_button");
        AddProgramDialog_new dialog = (AddProgramDialog_new) Window.getWindows().stream()
                .filter(window -> window instanceof AddProgramDialog_new).findFirst().orElseThrow();
        // The dialog first creates a complex, whose default name is looked up below as "New
        // complex", and then confirms it as the copy target.
        onFx(() -> from(dialog.getScene().getRoot()).lookup(".creat_complex_button").queryButton().fire());
        onFx(() -> from(dialog.getScene().getRoot()).lookup(".select_item_button").queryButton().fire());

        // Read back through fresh services on the same user.db file, as the next start does.
        String userDb = new File(Main.getDataFolderPath(), "user.db").getAbsolutePath();
        Complex complex = new ComplexService(userDb).getAll().stream()
                .filter(item -> item.getName().equals("New complex")).findFirst().orElseThrow();
        List<Program> programs = new ProgramService(userDb).findAllPrograms(complex.getId());
        // The programs are sorted by order number so that the comparison does not depend on the
        // order in which the service returns them.
        programs.sort(Comparator.comparingInt(Program::getOrderNumber));
        assertEquals(List.of("Deep relaxation", "Good sleep"), programs.stream().map(Program::getName).collect(Collectors.toList()));
        FrequencyService frequencyService = new FrequencyService(userDb);
        // Deep relaxation has 3 frequency rows and Good sleep has 2, each read back per program
        // id.
        assertEquals(List.of(3, 2), programs.stream().map(program -> frequencyService.getAll(program.getId()).size()).collect(Collectors.toList()));
        onFx(dialog::close);
    }

    @Test
    void savedFileHoldsTheDeviceBytesThenJsonOfTheSameComplex(@TempDir Path directory) throws Exception {
        onFx(() -> mainController().getNavigationSlideMenu().getBaseDirectoryButton().getMenuButton().fire());
        clickOnCell("Pain relief");
        ComplexModel headache = openComplex("Headache");
        clickOn("#select_all_checkbox");
        // What the save-to-file button does once its directory chooser returns a directory.
        String path = onFx(() -> SaveLoadItemsService.saveComplexToFile(new ComplexModel(headache, true), directory.toString()));
        // The file is named after the complex with a .bin suffix, so Headache becomes Headache.bin
        // in the temporary directory.
        assertEquals(directory.resolve("Headache.bin").toString(), path);

        byte[] bytes = Files.readAllBytes(Path.of(path));
        // The first four bytes hold, as a little-endian int, the length of the device part
        // including those four bytes. If they read 500, bytes 0 to 499 go to the device parser and
        // the JSON starts at byte 500.
        int binaryLength = ByteBuffer.wrap(bytes, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        ProgramListFileDataSweeper device = new ProgramListFileDataSweeper(Arrays.copyOf(bytes, binaryLength), "SWEEPER_CT", 140);
        List<ProgramModel> devicePrograms = ComPortDataConverter.programBodyItemListToModelSweeper(device.getItems(), "SWEEPER_CT", 140);
        // For each program in order, the first-channel values parsed from the device bytes must
        // equal those of the complex that was saved.
        assertEquals(frequencyValues(headache.getChildList()), frequencyValues(devicePrograms));
        assertEquals('{', bytes[binaryLength]);

        // The directory is read back as a file load would read it, and it must yield just the one
        // saved complex.
        List<BaseItem<?>> readBack = mainController().getUserComplexListController().getComplexListFromFile(directory.toFile());
        assertEquals(1, readBack.size());
        assertEquals("Headache", readBack.get(0).getName());
        assertEquals(names(headache.getChildList()), names(readBack.get(0).getChildList()));
        assertEquals(frequencyValues(headache.getChildList()), frequencyValues(((ComplexModel) readBack.get(0)).getChildList()));
    }

    /** Opens a complex of the shown group once the background task has loaded its programs' frequencies. */
    private ComplexModel openComplex(String name) throws Exception {
        ComplexModel complex = (ComplexModel) listView("#complex_listView").getItems().stream()
                .filter(item -> item.getLocaleName().equals(name)).findFirst().orElseThrow();
        // The wait ends once no program has an empty frequency list, or at once if the complex has
        // no programs. It fails the test after 30 seconds.
        WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> complex.getChildList().stream().noneMatch(program -> program.getChildList().isEmpty()));
        clickOnCell(name);
        // The model is returned so that callers can compare its programs with what was saved or
        // copied.
        return complex;
    }

    /** Types into the shown search field and picks the hit whose search path is the given one. */
    private void search(String text, String path) throws Exception {
        clickOn("#search_text_field").write(text);
        // If no hit's displayed text equals the path, the test fails here.
        MenuItem hit = searchMenu().getItems().stream().filter(item -> menuText(item).equals(path)).findFirst().orElseThrow();
        onFx(hit::fire);
    }

    private void clickOnCell(String name) {
        // Empty list cells hold a null item, so they are skipped before the name is compared. The
        // first cell that matches is clicked.
        clickOn((Node) lookup(node -> node instanceof MainDataBaseItemCell && ((MainDataBaseItemCell) node).getItem() != null
                && ((MainDataBaseItemCell) node).getItem().getLocaleName().equals(name)).query());
    }

    private ListView<BaseItem<?>> listView(String id) {
        return lookup(id).queryListView();
    }

    private static List<String> names(List<? extends BaseItem<?>> items) {
        return items.stream().map(BaseItem::getLocaleName).collect(Collectors.toList());
    }

    private static List<List<String>> frequencyValues(List<ProgramModel> programs) {
        // Each program becomes the list of its first-channel values in row order, so a comparison
        // catches changed values, missing rows and reordered rows.
        return programs.stream().map(program -> program.getChildList().stream()
                .map(FrequencyModel::getFirstChannelValue).collect(Collectors.toList())).collect(Collectors.toList());
    }

    private static ContextMenu searchMenu() {
        // The search menu is found as the first showing ContextMenu window; it throws if none is
        // open.
        return (ContextMenu) Window.getWindows().stream().filter(window -> window instanceof ContextMenu && window.isShowing())
                .findFirst().orElseThrow();
    }

    private static String menuText(MenuItem item) {
        // Items other than a CustomMenuItem that holds a TextFlow show plain text, such as the
        // "Nothing found" entry.
        if (!(item instanceof CustomMenuItem) || !(((CustomMenuItem) item).getContent() instanceof TextFlow)) {
            return item.getText();
        }
        // A hit's text is split over the TextFlow's children, and each child is read as a Text and
        // joined with no separator to rebuild the displayed path.
        return ((TextFlow) ((CustomMenuItem) item).getContent()).getChildren().stream()
                .map(node -> ((Text) node).getText()).collect(Collectors.joining());
    }
}
