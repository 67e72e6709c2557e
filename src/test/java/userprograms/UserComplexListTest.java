/*
 * Runs My programs, the archive and the SD directory through the UI. It then checks the outcome
 * with stored(), which reads user.db through fresh services, so every check sees what was
 * persisted rather than the in-memory lists. Each seeded complex is a copy of the SD directory's
 * first complex under a new name. The tests that add many complexes remove them again so the later
 * tests' card lookups stay small.
 */
package userprograms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.ProgramModel;
import Data.Services.FrequencyService;
import Enums.ItemType;
import java.util.List;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import org.junit.jupiter.api.Test;

/** My programs, the archive and the SD directory, each checked in user.db afterwards. */
class UserComplexListTest extends UserProgramsTestBase {

    @Test
    void myProgramsOpenRenameDragArchiveDelete() throws Exception {
        // Each seeded copy holds the SD complex's programs, which the assert on the opened list
        // below expects to be 2.
        for (String name : new String[] {"Mine A", "Mine B", "Mine C", "Mine D"}) {
            seedUserComplex(name);
        }
        onFx(() -> mainController().setStartScreen());
        clickOn("#user_programs_button");

        // rename inline: the name is stored when the field loses focus
        TextField nameField = from(card("Mine A")).lookup(".item_name_textfield").queryAs(TextField.class);
        clickOn(nameField);
        // The text is set directly. Clicking another card's name field then moves focus away,
        // which stores the rename.
        onFx(() -> nameField.setText("Mine A2"));
        clickOn(from(card("Mine B")).lookup(".item_name_textfield").queryAs(TextField.class));

        cardMenu("Mine C", "to_archive");
        // open a complex, then drag its first program onto another complex's card
        doubleClickOn(card("Mine B"));
        ListView<?> programs = lookup("#program_list_view").queryListView();
        assertEquals(2, programs.getItems().size());
        assertEquals("Mine B", lookup("#screen_title_label").queryAs(Label.class).getText());
        String dragged = ((ProgramModel) programs.getItems().get(0)).getName();
        // The program is found by its name inside the list and dropped on Mine A2's card. It
        // becomes that complex's third program, at index 2, after its own two.
        drag(from(programs).lookup(dragged).queryAs(Node.class)).dropTo(card("Mine A2"));
        cardMenu("Mine D", "delete");
        // Both an archived card and a deleted card leave My programs.
        assertFalse(hasCard("Mine C") || hasCard("Mine D"));

        assertEquals(3, stored("Mine A2").getChildList().size());
        assertEquals(dragged, stored("Mine A2").getChildList().get(2).getName());
        assertEquals(ItemType.FromArchive, stored("Mine C").getItemType());
        assertNull(stored("Mine D"));
        // After the rename, nothing is stored under the old name.
        assertNull(stored("Mine A"));
    }

    @Test
    void anOpenedComplexUnderManyRowsOfCardsShowsItsPrograms() throws Exception {
        for (int i = 0; i < 10; i++) {
            seedUserComplex("Row " + i);
        }
        onFx(() -> mainController().getNavigationSlideMenu().getUserDirectoryButton().getMenuButton().fire());
        doubleClickOn(card("Row 0"));
        // A height over 100 pixels shows the program list isn't squeezed out by the ten cards
        // above it.
        assertTrue(lookup("#program_list_view").queryListView().getHeight() > 100);
        clickOn(".back_button");
        // Removes the "Row" complexes again. This runs only if the assert above passed.
        onFx(() -> mainController().removeItemsFromUserList(mainController().getUserFullComplexList().stream()
                .filter(complex -> complex.getName().startsWith("Row")).toList()));
    }

    @Test
    void archiveRestoresAndDeletes() throws Exception {
        seedUserComplex("Old 1");
        seedUserComplex("Old 2");
        // The complexes are archived directly through the controller, so only the archive screen's
        // own actions go through the UI.
        onFx(() -> mainController().changeItemType(mainController().getUserFullComplexList().stream()
                .filter(complex -> complex.getName().startsWith("Old")).toList(), ItemType.FromArchive));
        onFx(() -> mainController().getNavigationSlideMenu().getArchiveButton().getMenuButton().fire());
        assertTrue(hasCard("Old 1") && hasCard("Old 2"));

        cardMenu("Old 1", "restore");
        cardMenu("Old 2", "delete");
        assertFalse(hasCard("Old 1") || hasCard("Old 2"));
        assertEquals(ItemType.UserProgram, stored("Old 1").getItemType());
        assertNull(stored("Old 2"));
    }

    @Test
    void archivedComplexKeepsItsValuesAfterAReload() throws Exception {
        ComplexModel source = sdComplex();
        onFx(() -> {
            ComplexModel copy = new ComplexModel(source, false);
            copy.setName("Kept");
            copy.setId(-1);
            copy.setItemType(ItemType.UserProgram);
            // These values are set only on the copy, and each is asserted after the reload: device
            // type 2, convergence 3 on the first program and 4 on that program's first frequency.
            copy.setDeviceType(2);
            copy.getChildList().get(0).setStrobingValue(true);
            copy.getChildList().get(0).setConvergenceValue(3);
            copy.getChildList().get(0).getChildList().get(0).setConvergenceValue(4);
            mainController().addComplexToUserComplexList(copy);
            mainController().changeItemType(List.<BaseItem<?>>of(copy), ItemType.FromArchive);
        });

        ComplexModel kept = stored("Kept");
        assertEquals(2, kept.getDeviceType());
        assertTrue(kept.getChildList().stream().allMatch(program -> program.getItemType() == ItemType.FromArchive));
        // The strobing value set to true is read back through getModulation().
        assertTrue(kept.getChildList().get(0).getModulation());
        assertEquals(3, kept.getChildList().get(0).getConvergenceValue());
        // Frequencies are read from user.db by the program's id, apart from the complex's tree, to
        // find the value 4.
        assertTrue(new FrequencyService(userDb()).getAll(kept.getChildList().get(0).getId()).stream()
                .anyMatch(frequency -> frequency.getConvergenceValue() == 4));
    }

    @Test
    void sdDirectoryComplexIsCopiedToMyPrograms() throws Exception {
        // The name is taken before switching screens, because the SD directory card carries the
        // same name.
        String name = sdComplex().getName();
        onFx(() -> mainController().getNavigationSlideMenu().getSdDirectoryButton().getMenuButton().fire());
        cardMenu(name, "copy");

        assertNotNull(stored(name));
        assertEquals(ItemType.UserProgram, stored(name).getItemType());
        // The stored copy must keep as many programs as the SD complex.
        assertEquals(sdComplex().getChildList().size(), stored(name).getChildList().size());
    }
}
