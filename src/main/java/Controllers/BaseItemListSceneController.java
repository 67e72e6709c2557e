/*
 * Backs a list screen whose search field shows matching items in a context menu while the user
 * types. Searching starts only after setMainController has supplied the MainController, which runs
 * the searches and backs the ContextMenuService that builds the menu. Each text change hides any
 * open menu and builds a new one. Under a Polish default locale, the results also include retries
 * with variants of the last letter, taken from StaticHelpers.getPolishLetterMap.
 */
package Controllers;

import Data.Models.BaseItem;

import Helpers.ContextMenuService;
import Helpers.I18N;
import Helpers.StaticHelpers;

import java.net.URL;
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class BaseItemListSceneController implements Initializable {
    @FXML
    private Label screen_sub_title_label;
    @FXML
    private VBox base_item_list_root_box;
    @FXML
    private Button add_item_button;
    @FXML
    private TextField search_text_field;
    @FXML
    private HBox search_box;
    @FXML
    private Label screen_title_label;
    @FXML
    private HBox title_box;

    /**
     * Stays null until setMainController runs, and the search listener does nothing while it is
     * null.
     */
    private ContextMenuService contextMenuService = null;
    private ContextMenu searchContext;
    private MainController mainController;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        search_text_field.promptTextProperty().bind(
                I18N.createStringBinding("search_in",true,
                        " Life commander...")
        );
        search_text_field.textProperty().addListener((observableValue, oldValue, newValue) -> {
            if(contextMenuService == null)return;
            // Clearing the text only hides an open menu and shows none.
            if(newValue.isEmpty()){
                if(searchContext != null && searchContext.isShowing()){
                    searchContext.hide();
                }
                return;
            }
                // Each text change replaces the menu rather than updating it.
                if(searchContext != null && searchContext.isShowing()){
                    searchContext.hide();
                }
                List<BaseItem<?>> searchedItemsList = mainController.searchForFullBaseItems(newValue,true);
        System.out.println("Current language "+Locale.getDefault().getLanguage());
        HashMap<String,String[]> polishLetterMap = StaticHelpers.getPolishLetterMap();
        // in Polish, also search with the last letter replaced by its diacritic variants
        if(Locale.getDefault().getLanguage().equals("pl")){
                // newValue is non-empty here because of the return above, so taking its last
                // character cannot fail.
                String lastChar = newValue.substring(newValue.length()-1).toLowerCase();
            System.out.println("New search string "+newValue);
            System.out.println("Last search char "+lastChar);

            if(polishLetterMap.containsKey(lastChar)){
                String[] lettersValueArray = polishLetterMap.get(lastChar);
                StringBuilder stringBuilder = new StringBuilder(newValue);
                // Each pass swaps the builder's final character for the next variant and searches
                // again, adding those hits to the same list; a text ending in a letter with two
                // variants costs two extra searches.
                for(String letter : lettersValueArray){
                    stringBuilder.deleteCharAt(stringBuilder.length()-1);
                    stringBuilder.append(letter);
                    System.out.println("Updated search string "+stringBuilder.toString());
                    searchedItemsList.addAll(mainController.searchForFullBaseItems(stringBuilder.toString(),true));
                }
            }
        }
                // The menu is sized to the field's current width and also receives the typed text.
                searchContext = contextMenuService.creatSearchItemListMenu(search_text_field.getWidth(), searchedItemsList,newValue);
                ContextMenuService.showContextMenu(search_text_field, searchContext);
            });

    }

    public void setMainController(MainController mainController) {
        this.mainController = mainController;
        // Builds the menu service on the same controller, which makes the search listener active.
        contextMenuService = new ContextMenuService(mainController);
    }

    public void cleanSearchTextField(){
        search_text_field.setText("");
    }

    public MainController getMainController() {
        return mainController;
    }

    public VBox getRootBox() {
        return base_item_list_root_box;
    }

    public Label getScreenTitleLabel() {
        return screen_title_label;
    }

    public Button getAddItemButton() {
        return add_item_button;
    }

    public HBox getTitleBox() {
        return title_box;
    }

    public Label getScreenSubTitleLabel() {
        return screen_sub_title_label;
    }
}
