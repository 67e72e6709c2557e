/*
 * Runs a three-level browser of groups, complexes and programs shown in three ListViews. Clicking
 * an item in one level loads that item's child list into the level below. Which items are marked
 * is held in each BaseItem's select flag, as well as in the ListView selection models.
 * hasSelectedItemProperty drives whether the action buttons are enabled, and
 * checkSelectedProgramsCount refreshes the count and packet-size labels after each selection
 * change. setBaseItemListSceneController must run before any action that calls getMainController,
 * because that method returns null until then.
 */
package Controllers;

import Controllers.Cells.MainDataBaseItemCell;

import Data.Helpers.ProgramModelService;
import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.GroupModel;
import Data.Models.ProgramModel;

import Dialogs.AddProgramDialog_new;
import Dialogs.RenameDialog;

import Enums.CompanyType;

import Helpers.I18N;
import Helpers.SaveLoadItemsService;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

import sample.Main;

public class MainBaseProgramsListSceneController implements Initializable {

    @FXML
    private TextArea program_information_text_area;
    @FXML
    private ScrollPane group_scroll_pane;
    @FXML
    private Label count_information_label;
    @FXML
    private Label size_information_label;
    @FXML
    private VBox main_base_list_root_node;
    @FXML
    private Button save_to_device_button;
    @FXML
    private VBox sub_items_box;
    @FXML
    private Button copy_item_button;
    @FXML
    private Button save_to_file_button;
    @FXML
    private Label sub_title_label;
    @FXML
    private CheckBox select_all_checkbox;
    @FXML
    private ListView<BaseItem<?>> group_listView;
    @FXML
    private ListView<BaseItem<?>> complex_listView;
    @FXML
    private ListView<BaseItem<?>> program_listView;

    /**
     * Stays null until setMainBaseItemObservableList runs; isMainBaseListInitialize reports
     * initialization by testing for null.
     */
    private ObservableList<BaseItem<?>> mainBaseItemObservableList = null;
    /**
     * Set only by setBaseItemListSceneController; getMainController reaches the main controller
     * through this reference.
     */
    private BaseItemListSceneController baseItemListSceneController = null;

    /**
     * Inverted flag: true disables the copy and save-to-file buttons, and the save-to-device
     * button once it is bound. It starts as true, so those buttons start disabled until a program
     * is marked.
     */
    private final SimpleBooleanProperty hasSelectedItemProperty = new SimpleBooleanProperty(true);

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        program_information_text_area.setEditable(false);
        sub_title_label.textProperty().bind(I18N.createStringBinding("ready_programs", true));

        // All three lists use the same cell type, and each cell is built with a reference to this
        // controller.
        group_listView.setCellFactory(itemListView -> new MainDataBaseItemCell(this));

        complex_listView.setCellFactory(itemListView -> new MainDataBaseItemCell(this));

        program_listView.setCellFactory(itemListView -> new MainDataBaseItemCell(this));

        program_listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Both scroll bars start hidden; the mouse handlers below show the horizontal bar only
        // while the pointer is over the pane.
        group_scroll_pane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        group_scroll_pane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        group_scroll_pane.setOnMouseEntered(e -> {
            // The bar is shown only when the group list is wider than its pane, so narrow content
            // never gets a scroll bar.
            if (group_listView.getWidth() > group_scroll_pane.getWidth()) {
                group_scroll_pane.setHbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
            }
        });

        group_scroll_pane.setOnMouseExited(e -> {
            if (group_listView.getWidth() > group_scroll_pane.getWidth()) {
                group_scroll_pane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            }
        });

        // For this company type the group list gets a fixed preferred width, which can make it
        // wider than the pane and so bring the hover scroll bar into play.
        if (Main.getCompanyType() == CompanyType.TaltaRen) {
            group_listView.setStyle("-fx-pref-width: 1322px;");
        }

        Tooltip copyItemButtonToolTip = new Tooltip();
        copyItemButtonToolTip.getStyleClass().add("tooltip_style");
        copyItemButtonToolTip.textProperty().bind(I18N.createStringBinding("copy", true));

        Tooltip saveItemButtonToolTip = new Tooltip();
        saveItemButtonToolTip.getStyleClass().add("tooltip_style");
        saveItemButtonToolTip.textProperty().bind(I18N.createStringBinding("save", true));

        Tooltip saveToDeviceButtonToolTip = new Tooltip();
        saveToDeviceButtonToolTip.getStyleClass().add("tooltip_style");
        saveToDeviceButtonToolTip.textProperty().bind(I18N.createStringBinding("save_to_device", true));

        save_to_file_button.setTooltip(saveItemButtonToolTip);
        copy_item_button.setTooltip(copyItemButtonToolTip);

        // Bound rather than set, so both buttons follow every later change of
        // hasSelectedItemProperty.
        copy_item_button.disableProperty().bind(hasSelectedItemProperty);
        save_to_file_button.disableProperty().bind(hasSelectedItemProperty);

        save_to_device_button.setStyle("-fx-background-image: url(/assets/icons/control_panel_icons/save_to_device.png)");
        save_to_device_button.setTooltip(saveToDeviceButtonToolTip);
        // Saves the complex selected in the complex list to the device under a name chosen in a
        // rename dialog. An empty name from the dialog cancels the save. The complex goes to
        // saveComplexListToDevice as a one-element list.
        save_to_device_button.setOnAction(event -> {
            List<ComplexModel> selectedComplexList = new ArrayList<>();

            // The new name is set on this new ComplexModel, built from the selected item, not on
            // the item shown in the list.
            ComplexModel selectedComplexModel =
                    new ComplexModel((ComplexModel) complex_listView.getSelectionModel().getSelectedItem(), true);

            RenameDialog renameDialog =
                    new RenameDialog(selectedComplexModel.getLocaleName(), "", "", "");

            renameDialog.showAndWait();

            // The dialog's name is the only cancel signal; any non-empty text proceeds with the
            // save.
            if (!renameDialog.getCurrentName().isEmpty()) {
                selectedComplexModel.setName(renameDialog.getCurrentName());
                selectedComplexList.add(selectedComplexModel);

                getMainController().saveComplexListToDevice(selectedComplexList, false, Main.isMKeyActive());
            }
        });

        complex_listView.hoverProperty().addListener((obs, wasHovered, isNowHovered) -> {
            // clear() removes every style class on the list, so after this only the one class
            // added below remains.
            complex_listView.getStyleClass().clear();

            if (isNowHovered) {
                complex_listView.getStyleClass().add("main_complex_list_view_with_scroll");
            } else {
                complex_listView.getStyleClass().add("main_complex_list_view");
            }
        });

        program_listView.hoverProperty().addListener((obs, wasHovered, isNowHovered) -> {
            program_listView.getStyleClass().clear();

            if (isNowHovered) {
                program_listView.getStyleClass().add("main_program_list_view_with_scroll");
            } else {
                program_listView.getStyleClass().add("main_program_list_view");
            }
        });

        program_listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        copy_item_button.setStyle("-fx-background-image: url(/assets/icons/control_panel_icons/copy.png)");
        save_to_file_button.setStyle("-fx-background-image: url(/assets/icons/control_panel_icons/file_save.png)");
        save_to_file_button.setOnAction(actionEvent -> saveToFileAction());
        // Actions
        select_all_checkbox.setOnAction(event -> {
            // Select-all affects only the program list of the current complex. refresh is needed
            // because cells read the select flags, and the ListView does not see flag changes.
            program_listView.getItems().forEach(baseItem -> baseItem.setSelect(select_all_checkbox.isSelected()));
            program_listView.refresh();

            // With an empty program list this passes false even when the box is checked, so the
            // buttons stay disabled.
            setHasSelectedItem(select_all_checkbox.isSelected() && !program_listView.getItems().isEmpty());
        });

        copy_item_button.setOnAction(event -> {
            // The marked programs are gathered into a new list before the flags are cleared below.
            // The dialog still gets the same items, but by then their select flags are false.
            AddProgramDialog_new addDialog =
                    new AddProgramDialog_new(program_listView.getItems().stream()
                            .filter(BaseItem::isSelect)
                            .collect(Collectors.toList()), getMainController());

            // show() does not block, so the flags are cleared while the dialog is still open.
            addDialog.show();

            for (BaseItem<?> item : program_listView.getItems()) {
                item.setSelect(false);
            }

            setHasSelectedItem(false);
            program_listView.refresh();
        });
    }

    /**
     * Writes the complex selected in the complex list to a folder chosen by the user. showDialog
     * returns null when the chooser is cancelled, and then nothing is saved. The snackbar always
     * reports a count of 1, since exactly one complex is written. The elapsed milliseconds are
     * printed to standard output.
     */
    public void saveToFileAction() {
        DirectoryChooser directoryChooser = new DirectoryChooser();

        File file = directoryChooser.showDialog(Main.getPrimaryStage());

        if (file != null) {

            long startTime = System.currentTimeMillis();

            ComplexModel savedComplexModel =
                    new ComplexModel((ComplexModel) complex_listView.getSelectionModel().getSelectedItem(), true);

            SaveLoadItemsService.saveComplexToFile(savedComplexModel, file.getAbsolutePath());
            getMainController().getSnackBarService()
                    .getInformationSnackBar(I18N.get("selected_complexes_saved_successfully", false, 1));

            System.out.printf("Time for saving is %d%n", System.currentTimeMillis() - startTime);
        }
    }

    public CheckBox getSelectAllCheckbox() {
        return select_all_checkbox;
    }

    /**
     * Counts the marked programs in the program list and sums their bin sizes to fill the two info
     * labels. Each call re-binds both labels, which replaces the previous binding. Every marked
     * item is cast to ProgramModel, so the program list must hold only programs.
     */
    private void checkSelectedProgramsCount() {
        List<BaseItem<?>> selectedList = program_listView.getItems().stream()
                .filter(BaseItem::isSelect)
                .collect(Collectors.toList());

        this.count_information_label.textProperty()
                .bind(I18N.createStringBinding("selected_programs_is", true, selectedList.size()));

        int selectedItemsSize = selectedList.stream()
                .map(item -> (ProgramModel) item)
                .mapToInt(ProgramModelService::getBinSize)
                .sum();

        // The percentage is bytes divided by 255 with integer division. Examples: 12750 bytes
        // gives 50%. 254 bytes gives 0%. 30680 bytes is over the 25580 limit by 5100, which gives
        // 20% overflow.
        if (selectedItemsSize > 25580) {
            this.size_information_label.textProperty().
                    bind(I18N.createStringBinding
                            ("the_data_packet_is_overflow_on",
                                    true, ((selectedItemsSize - 25580) / 255) + "%"));

        } else {
            this.size_information_label.textProperty()
                    .bind(I18N.createStringBinding
                            ("the_data_packet_is_full_on", true, (selectedItemsSize / 255) + "%"));
        }
    }

    /**
     * Passing true enables the buttons right away. Passing false disables them only when no
     * program in the list still has its select flag set, so unmarking one of several programs
     * keeps them enabled. Either way the labels are recomputed.
     */
    public void setHasSelectedItem(boolean hasSelectedItem) {
        if (hasSelectedItem) {
            setHasSelectedItemProperty(false);
        } else {
            if (program_listView.getItems().stream().noneMatch(BaseItem::isSelect)) {
                setHasSelectedItemProperty(true);
            }
        }
        checkSelectedProgramsCount();
    }

    /**
     * Builds, but does not start, the task that fills child lists for the given items; the caller
     * must run it. On SUCCEEDED or FAILED, the complex and program lists are refreshed and the
     * time since this method ran is printed. A cancelled task triggers neither step.
     */
    private Task<Void> getFillChildListTask(ObservableList<BaseItem<?>> baseItemList) {
        Task<Void> fillTask = Main.getFillProgramsChildListTask(baseItemList, true);

        long startTimeForGroup = System.currentTimeMillis();

        fillTask.stateProperty().addListener((observableValue, oldState, newState) -> {
            if (newState == Worker.State.SUCCEEDED || newState == Worker.State.FAILED) {
                complex_listView.refresh();
                program_listView.refresh();

                System.out.println("Time for filling all frequencies in group is "
                        + (System.currentTimeMillis() - startTimeForGroup));
            }
        });

        return fillTask;
    }

    /**
     * Jumps to an item found by search. All select flags in the whole hierarchy are cleared first,
     * then the path from the item's group down to the item is marked and selected in each list.
     * Scrolling is deferred with runLater so it happens after the lists have taken their new
     * items.
     */
    public void searchClickItemEvent(BaseItem<?> currentItem) {
        if (getSelectAllCheckbox().isSelected()) {
            getSelectAllCheckbox().setSelected(false);
        }

        unselectedItems();

        if (currentItem instanceof GroupModel) {
            currentItem.setSelect(true);
            group_listView.getSelectionModel().select(currentItem);

            // The raw List cast lets the model's typed child list serve as a list of BaseItem.
            // observableList wraps that same list, so the ListView shows the model's own
            // collection.
            ObservableList<BaseItem<?>> baseItemList = FXCollections.observableList((List) currentItem.getChildList());
            complex_listView.setItems(baseItemList);

            // The empty list is immutable; showing a group clears the program level until a
            // complex is picked.
            program_listView.setItems(FXCollections.emptyObservableList());
            setHasSelectedItem(false);

            group_listView.refresh();
        }

        if (currentItem instanceof ComplexModel) {
            group_listView.getSelectionModel().select(currentItem.getParentItem());
            currentItem.getParentItem().setSelect(true);

            ObservableList<BaseItem<?>> baseItemList =
                    FXCollections.observableList((List) currentItem.getParentItem().getChildList());

            complex_listView.setItems(baseItemList);

            complex_listView.getSelectionModel().select(currentItem);
            currentItem.setSelect(true);

            complex_listView.refresh();
            Platform.runLater(() -> complex_listView.scrollTo(currentItem));

            baseItemList = FXCollections.observableList((List) currentItem.getChildList());
            baseItemList.forEach(baseItem -> baseItem.setSelect(false));

            program_listView.setItems(baseItemList);
        }

        if (currentItem instanceof ProgramModel) {
            // A program's parent is its complex, and the complex's parent is its group; this code
            // needs both levels present.
            BaseItem<?> groupItem = currentItem.getParentItem().getParentItem();
            group_listView.getSelectionModel().select(groupItem);
            groupItem.setSelect(true);

            complex_listView.setItems(FXCollections.observableList((List) groupItem.getChildList()));

            complex_listView.getSelectionModel().select(currentItem.getParentItem());
            currentItem.getParentItem().setSelect(true);

            program_listView.setItems(FXCollections.observableList((List) currentItem.getParentItem().getChildList()));

            // Buttons are enabled directly because this program is marked just below.
            setHasSelectedItemProperty(false);

            currentItem.setSelect(true);

            complex_listView.refresh();
            program_listView.refresh();
            Platform.runLater(() -> {
                group_listView.scrollTo(groupItem);
                complex_listView.scrollTo(currentItem.getParentItem());
                program_listView.scrollTo(currentItem);
            });
            program_information_text_area.setText(((ProgramModel) currentItem).getFullInformationString());
        }

        checkSelectedProgramsCount();
    }

    /**
     * Walks groups, then their complexes, then their programs, clearing every select flag. Only
     * these three levels are visited.
     */
    private void unselectedItems() {
        for (BaseItem<?> groupModel : group_listView.getItems()) {
            groupModel.setSelect(false);

            for (BaseItem<?> complexModel : groupModel.getChildList()) {
                complexModel.setSelect(false);

                for (BaseItem<?> programModel : complexModel.getChildList()) {
                    programModel.setSelect(false);
                }
            }
        }
    }

    /**
     * Handles a click in one of the three lists. Unlike searchClickItemEvent, it clears select
     * flags only among the clicked item's siblings. A group click shows its complexes and empties
     * the program list. A complex click marks its parent and shows its programs with their flags
     * cleared. A program click toggles that program's flag and shows its details.
     */
    public void clickItemEvent(BaseItem<?> currentItem) {
        if (getSelectAllCheckbox().isSelected()) {
            getSelectAllCheckbox().setSelected(false);
        }

        // Cleared on every click, so the details text is filled again only for a program click.
        program_information_text_area.setText("");

        if (currentItem instanceof GroupModel) {

            group_listView.getSelectionModel().select(currentItem);
            group_listView.getItems().forEach(item -> item.setSelect(false));
            currentItem.setSelect(true);

            group_listView.refresh();

            ObservableList<BaseItem<?>> baseItemList = FXCollections.observableList((List) currentItem.getChildList());
            complex_listView.setItems(baseItemList);

            program_listView.setItems(FXCollections.emptyObservableList());
            setHasSelectedItem(false);
        }

        if (currentItem instanceof ComplexModel) {
            // The parent group is marked only through its flag; the group list's selection model
            // is not changed here.
            currentItem.getParentItem().setSelect(true);

            complex_listView.getSelectionModel().select(currentItem);
            complex_listView.getItems().forEach(item -> item.setSelect(false));
            currentItem.setSelect(true);

            complex_listView.refresh();
            ObservableList<BaseItem<?>> baseItemList = FXCollections.observableList((List) currentItem.getChildList());

            baseItemList.forEach(baseItem -> baseItem.setSelect(false));

            program_listView.setItems(baseItemList);
        }

        if (currentItem instanceof ProgramModel) {
            program_information_text_area.setText(((ProgramModel) currentItem).getFullInformationString());

            setHasSelectedItemProperty(false);

            // Toggling, rather than setting, lets a second click on the same program unmark it.
            currentItem.setSelect(!currentItem.isSelect());

            program_listView.refresh();
        }

        checkSelectedProgramsCount();
    }

    /**
     * Links this scene to the shared list-scene header, sets the title, and hides the add button
     * and the subtitle. It then unmarks everything, empties the complex and program lists, and
     * binds the save-to-device button. getMainController returns null until this has run.
     */
    public void setBaseItemListSceneController(BaseItemListSceneController baseItemListSceneController) {
        this.baseItemListSceneController = baseItemListSceneController;

        this.baseItemListSceneController.getScreenTitleLabel().setText(I18N.get("base_directory", true));
        this.baseItemListSceneController.getAddItemButton().setVisible(false);
        this.baseItemListSceneController.getScreenSubTitleLabel().setVisible(false);

        if (select_all_checkbox.isSelected()){
            // fire() unchecks the box and runs its action handler, which clears the program flags
            // and updates the button state.
            select_all_checkbox.fire();
        }

        program_listView.setItems(FXCollections.emptyObservableList());
        complex_listView.setItems(FXCollections.emptyObservableList());

        // Save-to-device stays disabled while the device is not connected or while nothing is
        // marked.
        save_to_device_button.disableProperty()
                .bind(getMainController().checkDeviceConnectionProperty().not().or(hasSelectedItemProperty));
    }

    public boolean isMainBaseListInitialize() {
        return mainBaseItemObservableList != null;
    }

    public void setSelectedGroup(BaseItem<?> baseItem){
        group_listView.getSelectionModel().select(baseItem);
    }

    public void setSelectedComplex(BaseItem<?> baseItem){
        complex_listView.getSelectionModel().select(baseItem);
    }

    /**
     * The given list is wrapped, not copied, and becomes the group list's contents. After this,
     * isMainBaseListInitialize returns true.
     */
    public void setMainBaseItemObservableList(List<BaseItem<?>> mainBaseItemObservableList) {
        this.mainBaseItemObservableList = FXCollections.observableList(mainBaseItemObservableList);
        group_listView.setItems(this.mainBaseItemObservableList);
    }

    public boolean isBaseItemController() {
        return baseItemListSceneController != null;
    }

    /**
     * Returns null until setBaseItemListSceneController has been called, so callers that use it
     * earlier will fail.
     */
    public MainController getMainController() {
        if (isBaseItemController()) {
            return baseItemListSceneController.getMainController();
        }

        return null;
    }

    public void setHasSelectedItemProperty(boolean hasSelectedItemProperty) {
        this.hasSelectedItemProperty.set(hasSelectedItemProperty);
    }

    public ListView<BaseItem<?>> getGroup_listView() {
        return group_listView;
    }

    public ListView<BaseItem<?>> getComplex_listView() {
        return complex_listView;
    }

    public ListView<BaseItem<?>> getProgram_listView() {
        return program_listView;
    }
}
