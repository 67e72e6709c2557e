package userprograms;

import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.GroupModel;
import Data.Services.GroupService;
import Enums.ItemType;
import Helpers.I18N;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import org.testfx.util.WaitForAsyncUtils;
import sample.Main;
import sample.MainTestBase;

/** Helpers shared by the My programs tests: seed complexes, find cards, read user.db as a restart does. */
abstract class UserProgramsTestBase extends MainTestBase {

    static String userDb() {
        return new File(Main.getDataFolderPath(), "user.db").getAbsolutePath();
    }

    /** The user database as the next start reads it: fresh services on the same user.db file. */
    static ComplexModel stored(String name) throws Exception {
        // A fresh service reads user.db from disk, as the next start does. The first group holds
        // the complexes; a missing name gives null and duplicate names give the first match.
        List<ComplexModel> complexes = new GroupModel(new GroupService(userDb()).getAll().get(0)).getChildList();
        return complexes.stream().filter(complex -> complex.getName().equals(name)).findFirst().orElse(null);
    }

    /** The SD directory's first complex, once the start has filled in its programs' frequencies. */
    static ComplexModel sdComplex() throws Exception {
        List<BaseItem<?>> catalogue = mainController().getDataBaseItemList();
        // The last catalogue entry holds the SD directory, and its first child is the complex
        // used.
        ComplexModel complex = (ComplexModel) catalogue.get(catalogue.size() - 1).getChildList().get(0);
        // The frequencies are loaded after the start, so this waits up to 20 seconds until every
        // program has rows.
        WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS,
                () -> complex.getChildList().stream().noneMatch(program -> program.getChildList().isEmpty()));
        return complex;
    }

    /** Stores a copy of the SD complex in My programs under the given name. */
    static void seedUserComplex(String name) throws Exception {
        ComplexModel source = sdComplex();
        onFx(() -> {
            ComplexModel copy = new ComplexModel(source, false);
            copy.setName(name);
            copy.setLocaleName(name);
            // Id -1 makes the controller store the copy as a new complex. Both names are set so
            // that the card shows the given name.
            copy.setId(-1);
            copy.setItemType(ItemType.UserProgram);
            mainController().addComplexToUserComplexList(copy);
        });
    }

    /** The card showing the complex of that name. */
    Node card(String name) {
        // A card matches when its name field's text equals the name exactly. query throws if no
        // card matches.
        return lookup(".card_root").match(card -> lookupFrom(card, name) != null).query();
    }

    boolean hasCard(String name) {
        return lookup(".card_root").match(card -> lookupFrom(card, name) != null).tryQuery().isPresent();
    }

    private Node lookupFrom(Node card, String name) {
        return from(card).lookup(".item_name_textfield").match(field -> ((TextField) field).getText().equals(name))
                .tryQuery().orElse(null);
    }

    /** Opens the card's menu and picks the entry with the given text key. */
    void cardMenu(String name, String key) {
        clickOn(from(card(name)).lookup(".setting_button").queryButton());
        clickOn(I18N.get(key, true));
        // Waits until the menu action has run on the FX thread, so the assertions that follow see
        // its result.
        WaitForAsyncUtils.waitForFxEvents();
    }
}
