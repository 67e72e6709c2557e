/*
 * Drives the start screen: initialize binds localized texts, wires the buttons and attaches a
 * search listener that shows matching items in a context menu as the user types. Four of the six
 * buttons only fire the matching navigation menu button on MainController, while import and
 * new-complex do work of their own first. setMainController must be called after FXML loading,
 * since it stores the main controller, creates the ContextMenuService the search listener waits
 * for and ties the device button to the connection state.
 */
package Controllers;

import Data.Models.BaseItem;
import Data.Models.ComplexModel;

import Dialogs.NewComplexDialog;

import Helpers.ContextMenuService;
import Helpers.I18N;
import Helpers.StaticHelpers;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import sample.Main;

public class StartMenuSceneController implements Initializable {

    @FXML
    private Label fast_start_label, sub_title_label, title_label, copy_right_label;

    @FXML
    private TextField search_text_field;

    @FXML
    private Button create_new_program_button, create_new_complex_button, brows_base_programs_button, import_from_file_button, user_programs_button, program_from_device;

    /**
     * Null until setMainController runs; the import and new-complex handlers use it without a null
     * check, so they rely on that call having happened.
     */
    private MainController mainController;

    /**
     * Created together with mainController in setMainController; the search listener tests this
     * field to tell whether that wiring is done.
     */
    private ContextMenuService contextMenuService;
    /**
     * The menu currently open under the search field, if any; kept so each keystroke can hide the
     * previous menu before building a new one.
     */
    private ContextMenu searchContext;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        title_label.textProperty().bind(I18N.createStringBinding("lf_start_screen_title", false));
        sub_title_label.textProperty().bind(I18N.createStringBinding("lf_start_screen_sub_title", false));
        // Set once as plain text rather than bound, so this line does not follow a later language
        // change.
        copy_right_label.setText(Main.getConfigPropertiesService().getCopyrightString());

        fast_start_label.textProperty().bind(I18N.createStringBinding("fast_start", false));
        create_new_program_button.textProperty().bind(I18N.createStringBinding("create_program", true));
        create_new_complex_button.textProperty().bind(I18N.createStringBinding("create_new_complex", true));
        brows_base_programs_button.textProperty().bind(I18N.createStringBinding("browse_base_directory", true));
        import_from_file_button.textProperty().bind(I18N.createStringBinding("import_complexes_from_file", true));
        user_programs_button.textProperty().bind(I18N.createStringBinding("browse_my_programs", true));
        program_from_device.textProperty().bind(I18N.createStringBinding("read_content_from_device", true));

        // Wrapping lets long translated labels break over several lines instead of being cut off
        // with an ellipsis.
        create_new_program_button.setWrapText(true);
        create_new_complex_button.setWrapText(true);
        brows_base_programs_button.setWrapText(true);
        import_from_file_button.setWrapText(true);
        user_programs_button.setWrapText(true);
        program_from_device.setWrapText(true);

        search_text_field.promptTextProperty().bind(I18N.createStringBinding("search_in", true, " Life commander..."));


        // Runs on every text change: empty text only hides an open menu, while non-empty text
        // hides it, collects matches and shows a fresh menu as wide as the field.
        search_text_field.textProperty().addListener((observableValue, oldValue, newValue) -> {
            if(contextMenuService == null){
                return;
            }
            if (newValue.isEmpty()) {
                if (searchContext != null && searchContext.isShowing()) {
                    searchContext.hide();
                }
                return;
            } else {
                if (searchContext != null && searchContext.isShowing()) {
                    searchContext.hide();
                }
                // The returned list is extended in place below, so matches for the Polish variants
                // are appended after the direct matches.
                List<BaseItem<?>> searchedItemsList = mainController.searchForFullBaseItems(newValue, true);

                ///////////////////////////// Handling polish letters ///////////////////////////////
                System.out.println("Current language " + Locale.getDefault().getLanguage());
                HashMap<String, String[]> polishLetterMap = StaticHelpers.getPolishLetterMap();
                // Only for a Polish default locale: if the last typed character is a key of the
                // map, each mapped value is tried in its place and its matches are added; with
                // one-character values v1 and v2, text ending in that key is also searched with
                // the key replaced by v1, then by v2.
                if (Locale.getDefault().getLanguage().equals("pl")) {
                    // Cannot fail on a zero-length string because empty text returned above;
                    // lower-casing lets an upper-case letter match a map key too.
                    String lastChar = newValue.substring(newValue.length() - 1).toLowerCase();
                    System.out.println("New search string " + newValue);
                    System.out.println("Last search char " + lastChar);
                    if (polishLetterMap.containsKey(lastChar)) {
                        String[] lettersValueArray = polishLetterMap.get(lastChar);
                        System.out.println("Polish letter " + Arrays.toString(lettersValueArray));
                        StringBuilder stringBuilder = new StringBuilder(newValue);
                        for (String letter : lettersValueArray) {
                            // Each pass removes one character and appends one value, so the next
                            // pass starts from the previous variant.
                            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                            stringBuilder.append(letter);
                            System.out.println("Updated search string " + stringBuilder.toString());
                            // Nothing here removes items found by more than one of the searches.
                            searchedItemsList.addAll(mainController.searchForFullBaseItems(stringBuilder.toString(), true));
                        }
                    }
                }
                //////////////////////////// END HANDLING POLISH LETTERS //////////////////////////////


                searchContext = contextMenuService.creatSearchItemListMenu(search_text_field.getWidth(), searchedItemsList, newValue);
                ContextMenuService.showContextMenu(search_text_field, searchContext);
            }
        });

        // Loads complexes from a file through the user list controller, then switches to the user
        // directory view.
        import_from_file_button.setOnAction(event -> {
            mainController.getUserComplexListController().loadFileAction();
            mainController.getNavigationSlideMenu().getUserDirectoryButton().getMenuButton().fire();
        });

        // This and the later navigation handlers skip silently while no main controller is set.
        create_new_program_button.setOnAction(actionEvent -> {
            if (mainController != null) {
                mainController.getNavigationSlideMenu().getCreateProgramButton().fire();
            }
        });

        create_new_complex_button.setOnAction(actionEvent -> {
            // The dialog works on a fresh model; it is null after cancel, and an id above -1 means
            // the complex was saved: only then is it selected and the user directory opened.
            NewComplexDialog newComplexDialog = new NewComplexDialog(new ComplexModel(), mainController.getUserComplexListController());
            newComplexDialog.showAndWait();
            if (newComplexDialog.getComplexModel() != null && newComplexDialog.getComplexModel().getId() > -1) {
                mainController.setSelectedItem(newComplexDialog.getComplexModel());
                mainController.getNavigationSlideMenu().getUserDirectoryButton().getMenuButton().fire();
            }
        });

        brows_base_programs_button.setOnAction(actionEvent -> {
            if (mainController != null) {
                mainController.getNavigationSlideMenu().getBaseDirectoryButton().getMenuButton().fire();
            }
        });

        user_programs_button.setOnAction(event -> {
            if (mainController != null) {
                mainController.getNavigationSlideMenu().getUserDirectoryButton().getMenuButton().fire();
            }
        });

        program_from_device.setOnAction(event -> {
            if (mainController != null) {
                mainController.getNavigationSlideMenu().getUsbDeviceButton().getMenuButton().fire();
            }
        });

    }

    /**
     * Must run after initialize, when the FXML fields are injected; the negated binding keeps the
     * device button disabled whenever no device is connected, and creating the ContextMenuService
     * here is what activates the search listener.
     */
    public void setMainController(MainController mainController) {
        this.mainController = mainController;
        program_from_device.disableProperty().bind(this.mainController.checkDeviceConnectionProperty().not());
        contextMenuService = new ContextMenuService(this.mainController);
    }

    public TextField getSearch_text_field() {
        return search_text_field;
    }
}
