package Controllers;

import Controllers.Cells.BaseItemCardNodeCellFactory;

import Converters.ComPortDevice.ComPortDevice;

import Data.Helpers.ProgramModelService;
import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.ProgramModel;

import Dialogs.AlertDialog;
import Dialogs.CompilingProgramsDialog;
import Dialogs.MailerDialog;
import Dialogs.NewComplexDialog;

import Enums.ItemType;

import Helpers.ContextMenuService;
import Helpers.I18N;
import Helpers.SnackBarService;

import IxraTo.FlowListView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import sample.Main;

/**
 * One content pane for My programs, the archive, the SD directory and the USB device: complexes
 * as cards, and the programs of an opened complex in a list below them.
 */
public class UserComplexListController implements Initializable {

    @FXML
    private VBox complex_list_root_box;
    @FXML
    private Button save_to_device_button;
    @FXML
    private Button send_by_email_button;
    @FXML
    private Button compile_program_button;
    @FXML
    private Button save_to_session_button;
    @FXML
    private FlowListView<BaseItem<?>> complexFlowListController;
    @FXML
    private ListView<ProgramModel> program_list_view;

    private BaseItemListSceneController baseItemListSceneController = null;
    /**
     * The back button is created once and is moved into and out of the title box. The check in
     * setSelectedComplexModel keeps it from being added twice.
     */
    private final Button backButton = new Button("\u2190");
    /**
     * This property drives the email and save-to-device buttons. Callers set it through
     * setSelectedItemProperty.
     */
    private final SimpleBooleanProperty hasSelectedItemProperty = new SimpleBooleanProperty(false);
    /**
     * It holds the programs being dragged from this pane. Drop targets read it through
     * dragSourceProperty.
     */
    private final ObjectProperty<List<BaseItem<?>>> dragSource = new SimpleObjectProperty<>();
    private ComplexModel selectedComplexModel = null;
    /**
     * It starts as an empty list, so setBaseItemController works even before setComplexList is
     * called.
     */
    private List<BaseItem<?>> complexList = new ArrayList<>();
    /**
     * It stays UserProgram until setTitleText matches another type's title.
     */
    private ItemType listType = ItemType.UserProgram;
    private String titleText = null;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The cards get this controller so they can reach the selection and the main controller.
        complexFlowListController.setCellFactory(new BaseItemCardNodeCellFactory(this));

        backButton.getStyleClass().add("back_button");
        backButton.setTooltip(getToolTip("back"));
        backButton.setOnAction(event -> backButtonAction());

        save_to_device_button.setStyle("-fx-background-image: url(/assets/icons/control_panel_icons/save_to_device.png)");
        save_to_device_button.setTooltip(getToolTip("save_to_device"));
        // The cast assumes every selected card is a ComplexModel. Each one is passed as a new
        // ComplexModel built from it, together with the M key state.
        save_to_device_button.setOnAction(event -> getMainController().saveComplexListToDevice(
                getSelectedComplexes().stream().map(item -> new ComplexModel((ComplexModel) item, false)).collect(Collectors.toList()),
                false, Main.isMKeyActive()));

        send_by_email_button.textProperty().bind(I18N.createStringBinding("send_by_email", true));
        send_by_email_button.disableProperty().bind(hasSelectedItemProperty.not());
        // The dialog gets the complexes selected at the moment of the click. The button is
        // disabled while none are selected.
        send_by_email_button.setOnAction(event -> new MailerDialog(getSelectedComplexes(), getMainController()).show());

        compile_program_button.textProperty().bind(I18N.createStringBinding("compile_the_program", true));
        compile_program_button.setOnAction(event -> new CompilingProgramsDialog(this).showAndWait());

        // The S1-S5 menu writes copies of the opened complex's programs into that device session.
        save_to_session_button.textProperty().bind(I18N.createStringBinding("save_to_session", true));
        // The button is shown only while a complex is opened, which is when selectedComplexModel
        // is set.
        save_to_session_button.setOnAction(event -> ContextMenuService.showContextMenu(save_to_session_button,
                ContextMenuService.creatNumerationListMenu(save_to_session_button, 5, false, sessionNumber ->
                        getMainController().saveProgramListToDeviceSessionAction(sessionNumber,
                                new ComplexModel(selectedComplexModel, false).getChildList()))));

        program_list_view.setCellFactory(listView -> new ListCell<>() {
            {
                // The drop side (a user complex card) reads the program back from this JSON.
                setOnDragDetected(event -> {
                    ProgramModel programModel = getItem();
                    if (programModel == null) {
                        return;
                    }
                    // Drags only offer copying; a program is never moved out of this list.
                    Dragboard dragboard = startDragAndDrop(TransferMode.COPY);
                    ClipboardContent clipboardContent = new ClipboardContent();
                    try {
                        // Serialization comes before dragSource is set. A failure therefore leaves
                        // the dragboard empty and dragSource unchanged.
                        clipboardContent.putString(new ObjectMapper().writeValueAsString(programModel));
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                        return;
                    }
                    dragSource.set(List.of(programModel));
                    dragboard.setContent(clipboardContent);
                    event.consume();
                });
            }

            @Override
            protected void updateItem(ProgramModel programModel, boolean empty) {
                super.updateItem(programModel, empty);
                // Rows show only a graphic. Empty cells drop it, so a reused cell never shows a
                // stale program.
                setText(null);
                if (empty || programModel == null) {
                    setGraphic(null);
                    return;
                }
                Label nameLabel = new Label(programModel.getLocaleName());
                nameLabel.getStyleClass().add("name_label");
                Label timeLabel = new Label(ProgramModelService.getProgramTimeString(programModel));
                timeLabel.getStyleClass().add("information_label");
                Button editButton = new Button();
                editButton.getStyleClass().add("edit_button");
                editButton.setTooltip(getToolTip("edit"));
                // Editing goes through the navigation menu's edit button, as in the base list.
                editButton.setOnAction(event -> {
                    getMainController().setSelectedItem(programModel);
                    // The menu's edit button ignores fire() while it is disabled, so it is enabled
                    // first.
                    getMainController().getNavigationSlideMenu().getEditProgramButton().setDisable(false);
                    getMainController().getNavigationSlideMenu().getEditProgramButton().fire();
                });
                Region region = new Region();
                HBox.setHgrow(region, Priority.ALWAYS);
                HBox root = new HBox(10, nameLabel, region, timeLabel, editButton);
                root.getStyleClass().add("default_root_panel");
                setGraphic(root);
            }
        });
    }

    private static Tooltip getToolTip(String key) {
        Tooltip tooltip = new Tooltip();
        tooltip.getStyleClass().add("tooltip_style");
        tooltip.textProperty().bind(I18N.createStringBinding(key, true));
        return tooltip;
    }

    /**
     * The callers name the list only through the title, which is always the I18N text of the list's
     * ItemType name (my_programs, archive, SD_directory, usb_device).
     */
    public void setTitleText(String titleText) {
        // Localized texts are compared in the language active at the time of the call. The last
        // matching type wins. A title that matches no type keeps the previous listType.
        this.titleText = titleText;
        for (ItemType itemType : ItemType.values()) {
            if (I18N.get(itemType.getName(), true).equals(titleText)) {
                listType = itemType;
            }
        }
    }

    /**
     * The list shown for the SD directory and the USB device; My programs and the archive take
     * theirs from the main controller's user list.
     */
    public void setComplexList(List<BaseItem<?>> complexList) {
        // The list is kept by reference and is read again on every setBaseItemController call.
        this.complexList = complexList;
    }

    /**
     * Called on every switch to this pane, after the title and the list are set: fills the cards
     * and sets the frame's title, add button and subtitle.
     */
    public void setBaseItemController(BaseItemListSceneController baseItemListSceneController) {
        this.baseItemListSceneController = baseItemListSceneController;

        List<BaseItem<?>> shownList = complexList;
        // My programs and the archive are filtered by item type from the main controller's user
        // list. A null user list shows no cards.
        if (listType == ItemType.UserProgram || listType == ItemType.FromArchive) {
            List<BaseItem<?>> userList = getMainController().getUserFullComplexList();
            shownList = userList == null ? new ArrayList<>()
                    : userList.stream().filter(item -> item.getItemType() == listType).collect(Collectors.toList());
        }
        // Selection flags are cleared on every switch, so the count and the selection buttons
        // start at zero. For My programs these are the main controller's own items.
        shownList.forEach(item -> item.setSelect(false));
        complexFlowListController.getItems().clear();
        complexFlowListController.getItems().addAll(shownList);
        setSelectedItemProperty(false);

        if (titleText != null) {
            baseItemListSceneController.getScreenTitleLabel().setText(titleText);
        }
        baseItemListSceneController.getAddItemButton().setVisible(listType == ItemType.UserProgram);
        // The action is set again on every call, so the add button acts for the pane switched to
        // last. The new complex is named with the "my_complex" text.
        baseItemListSceneController.getAddItemButton().setOnAction(event -> new NewComplexDialog(
                new ComplexModel(I18N.get("my_complex", false), Main.getUserGroupModel()), this).showAndWait());
        // Saving to the device needs both a connected device and at least one selected complex.
        save_to_device_button.disableProperty()
                .bind(getMainController().checkDeviceConnectionProperty().not().or(hasSelectedItemProperty.not()));
        // Saving to a session needs a device, and it is disabled while the z4 address property
        // holds any text.
        save_to_session_button.disableProperty().bind(getMainController().checkDeviceConnectionProperty().not()
                .or(getMainController().z4ConnectedDeviceAddressProperty().isNotEmpty()));
        checkSelectedItemCount();
        updateControlPanel();
    }

    public BaseItemListSceneController getBaseItemController() {
        return baseItemListSceneController;
    }

    public MainController getMainController() {
        // This returns null until setBaseItemController has run. Methods that go through it need
        // that call first.
        return baseItemListSceneController == null ? null : baseItemListSceneController.getMainController();
    }

    public SnackBarService getSnackBarService() {
        return getMainController().getSnackBarService();
    }

    public FlowListView<BaseItem<?>> getComplexFlowListController() {
        return complexFlowListController;
    }

    public ObjectProperty<List<BaseItem<?>>> dragSourceProperty() {
        return dragSource;
    }

    public boolean getSelectedItemProperty() {
        return hasSelectedItemProperty.get();
    }

    public void setSelectedItemProperty(boolean hasSelectedItem) {
        hasSelectedItemProperty.set(hasSelectedItem);
    }

    public boolean isSomeComplexSelected() {
        return complexFlowListController.getItems().stream().anyMatch(BaseItem::isSelect);
    }

    private List<BaseItem<?>> getSelectedComplexes() {
        return complexFlowListController.getItems().stream().filter(BaseItem::isSelect).collect(Collectors.toList());
    }

    /**
     * The subtitle shows how many complexes are selected, and only while there are some.
     */
    public void checkSelectedItemCount() {
        if (baseItemListSceneController == null) {
            return;
        }
        int count = getSelectedComplexes().size();
        Label subTitleLabel = baseItemListSceneController.getScreenSubTitleLabel();
        // Rebinding replaces the previous binding. The count is fixed at this call, so the
        // subtitle changes only when this method runs again.
        subTitleLabel.textProperty().bind(I18N.createStringBinding("selected_complexes_is", true, count));
        subTitleLabel.setVisible(count > 0);
    }

    /**
     * Selection buttons serve the cards of My programs; compiling adds to an opened user complex.
     */
    private void updateControlPanel() {
        boolean userList = listType == ItemType.UserProgram;
        // Without an opened complex the selection buttons show; with one, compiling and the
        // session menu show. Outside My programs all four are hidden.
        save_to_device_button.setVisible(userList && selectedComplexModel == null);
        send_by_email_button.setVisible(userList && selectedComplexModel == null);
        compile_program_button.setVisible(userList && selectedComplexModel != null);
        save_to_session_button.setVisible(userList && selectedComplexModel != null);
    }

    /**
     * The archive and USB panels differ only through listType, so both just refresh the panel.
     */
    public void setArchiveItemListControlPanel() {
        updateControlPanel();
    }

    public void setUsbDeviceItemListControlPanel() {
        updateControlPanel();
    }

    /**
     * Opens a complex: its programs are listed under the cards and a back button goes in front of
     * the title.
     */
    public void setSelectedComplexModel(ComplexModel complexModel) {
        selectedComplexModel = complexModel;
        // USB device complexes are read from the serial device before their programs are listed.
        if (complexModel.getItemType() == ItemType.UsbDevice) {
            loadProgramsFromDevice(complexModel);
        }
        // The view shows the complex's own child list, so programs added to it appear without a
        // reset.
        program_list_view.setItems(complexModel.getChildList());
        program_list_view.setVisible(true);
        baseItemListSceneController.getScreenTitleLabel().setText(complexModel.getLocaleName());
        // This check keeps a second back button out when another complex is opened while one is
        // open.
        if (!baseItemListSceneController.getTitleBox().getChildren().contains(backButton)) {
            baseItemListSceneController.getTitleBox().getChildren().add(0, backButton);
        }
        updateControlPanel();
    }

    public ComplexModel getSelectedComplexModel() {
        return selectedComplexModel;
    }

    /**
     * Closes the opened complex and shows the cards alone.
     */
    public void backButtonAction() {
        selectedComplexModel = null;
        // An empty list replaces the complex's children, so the view no longer follows them.
        program_list_view.setItems(FXCollections.observableArrayList());
        program_list_view.setVisible(false);
        if (baseItemListSceneController != null) {
            baseItemListSceneController.getTitleBox().getChildren().remove(backButton);
            if (titleText != null) {
                baseItemListSceneController.getScreenTitleLabel().setText(titleText);
            }
        }
        // The cards are refreshed, since the opened complex's programs may have changed.
        complexFlowListController.refresh();
        updateControlPanel();
        checkSelectedItemCount();
    }

    /**
     * Shows a search hit: the complex is already opened by the caller, so only a program needs
     * selecting.
     */
    public void setSelectedItem(BaseItem<?> baseItem) {
        // The call is ignored when no complex is opened or the item is not a program.
        if (baseItem instanceof ProgramModel && selectedComplexModel != null) {
            program_list_view.getSelectionModel().select((ProgramModel) baseItem);
            program_list_view.scrollTo((ProgramModel) baseItem);
        }
    }

    /**
     * Stores a new complex in My programs (its id becomes the stored one) and opens it when this
     * pane is showing My programs.
     */
    public void addComplexToList(ComplexModel complexModel) {
        // The complex is stored before the pane is refilled, so the refilled cards include it.
        getMainController().addComplexToUserComplexList(complexModel);
        // A pane without a scene is not showing, so the complex is only stored.
        if (complex_list_root_box.getScene() != null && listType == ItemType.UserProgram) {
            setBaseItemController(baseItemListSceneController);
            setSelectedComplexModel(complexModel);
        }
    }

    /**
     * Stores programs (e.g. a compiled one) in the opened user complex; the list shows the
     * complex's own children, so it grows with them.
     */
    public void addProgramListToProgramTableView(List<ProgramModel> programModelList) {
        // The list must not be empty, because the view then scrolls to its last program.
        getMainController().addProgramListToUserComplexList(-1, programModelList);
        program_list_view.refresh();
        program_list_view.scrollTo(programModelList.get(programModelList.size() - 1));
        complexFlowListController.refresh();
    }

    /**
     * Reads the programs of a complex stored on the serial device. Drive files and sessions come
     * with their programs, so only a complex without children is read; a session's programs only
     * get their positions as ids.
     */
    public void loadProgramsFromDevice(ComplexModel complexModel) {
        ComPortDevice comPortDevice = getMainController().getComPortDevice();
        // && binds tighter than ||, so the method returns when there is no device, or when the
        // complex has children and is not a session.
        if (comPortDevice == null || !complexModel.getChildList().isEmpty() && !complexModel.isSession()) {
            return;
        }
        try {
            List<ProgramModel> programModelList = complexModel.getChildList();
            if (!complexModel.isSession()) {
                Map.Entry<Boolean, List<ProgramModel>> result =
                        comPortDevice.getProgramListByComplexIdSweeper(complexModel.getId()).entrySet().iterator().next();
                programModelList = result.getValue();
                complexModel.setForOnePatient(result.getKey());
                complexModel.setChildList(programModelList);
            }
            // The editor uses a device program's id as its position in the complex.
            for (int i = 0; i < programModelList.size(); i++) {
                // Ids become the positions, replacing any earlier ids. For example, three programs
                // get 0, 1 and 2.
                programModelList.get(i).setId(i);
            }
            complexModel.setItemType(complexModel.getItemType());
        } catch (Exception exception) {
            exception.printStackTrace();
            // On failure a warning is shown, and the complex keeps the children it had.
            getSnackBarService().getWarningSnackBar("getProgramListByComplexIdSweeper exception " + exception.getMessage());
        }
    }

    /**
     * Reads every ".bin" file of a directory as a device complex. Safe off the FX thread; files
     * holding no complex are skipped.
     */
    public List<BaseItem<?>> getComplexListFromFile(File directory) {
        List<BaseItem<?>> result = new ArrayList<>();
        // The suffix match ignores case, so "A.BIN" is read too. listFiles returns null when the
        // path is not a readable directory.
        File[] files = directory.listFiles((dir, name) -> name.toLowerCase().endsWith(".bin"));
        if (files == null) {
            return result;
        }
        // Files are sorted by name, which compares case-sensitively: "B.bin" comes before "a.bin".
        Arrays.sort(files, Comparator.comparing(File::getName));
        for (File file : files) {
            ComplexModel complexModel = readComplexFromFile(file);
            if (complexModel != null) {
                complexModel.setFilePath(file.getAbsolutePath());
                complexModel.setItemType(ItemType.UsbDevice);
                result.add(complexModel);
            }
        }
        return result;
    }

    /**
     * A file is the device bytes followed by the complex's JSON. The bytes start with their own
     * length as a little-endian u32.
     */
    private static ComplexModel readComplexFromFile(File file) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Data after the JSON makes the file fail instead of being ignored.
        ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
        // Bytes 0x20 0 0 0 give offset 32, so the JSON runs from byte 32 to the end. Files shorter
        // than 4 bytes get -1.
        int offset = bytes.length >= 4 ? ByteBuffer.wrap(bytes, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() : -1;
        // Negative offsets are rejected, and so is an offset equal to the length, which would
        // leave no JSON.
        if (offset >= 0 && offset < bytes.length) {
            try {
                // Any parse error makes the file count as holding no complex.
                return mapper.readValue(bytes, offset, bytes.length - offset, ComplexModel.class);
            } catch (IOException ignored) {
                // not a complex file
            }
        }
        return null;
    }

    /**
     * Imports complexes from chosen ".bin" files into My programs.
     */
    public void loadFileAction() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(I18N.get("import_complexes_from_file", true));
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("*.bin", "*.bin"));
        // The dialog returns null when it is cancelled, and then nothing is imported.
        List<File> files = fileChooser.showOpenMultipleDialog(Main.getPrimaryStage());
        if (files != null) {
            loadComplexesFromFiles(files);
        }
    }

    /**
     * Stores the complex of each file in My programs as a new complex; files holding no complex are
     * named in an alert.
     */
    public void loadComplexesFromFiles(List<File> files) {
        List<String> failedFiles = new ArrayList<>();
        for (File file : files) {
            ComplexModel complexModel = readComplexFromFile(file);
            if (complexModel == null) {
                failedFiles.add(file.getName());
                continue;
            }
            // Whatever type and id the file held, the complex is stored as a new entry in My
            // programs.
            complexModel.setItemType(ItemType.UserProgram);
            complexModel.setId(-1);
            getMainController().addComplexToUserComplexList(complexModel);
        }
        if (!failedFiles.isEmpty()) {
            // Valid files are still imported. One alert lists all failed names, separated by ", ".
            new AlertDialog(I18N.get("file_contains_no_complex", true, String.join(", ", failedFiles)),
                    I18N.get("import_complexes_from_file", true)).showAndWait();
        }
    }
}
