/*
 * Builds reusable card nodes for complexes shown in a flow list, together with a Cellable that
 * rebinds one card to a given item. The call method builds the layout once. The Cellable then
 * attaches the per-item parts: a settings menu picked by item type, a name field that commits on
 * focus loss, hover and selection styling, a drag source that serializes the complex to JSON, and,
 * for user complexes only, a drop target that moves dropped programs into the complex. Every
 * handler works through the shared UserComplexListController. Its selection flag, drag source
 * property and flow list items are read and changed here, and the drop handler rebuilds those
 * items from the main controller's full list.
 */
package Controllers.Cells;

import Controllers.UserComplexListController;

import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.ProgramModel;

import Enums.ItemType;

import IxraTo.Cellable;
import IxraTo.NodeCellPair;

import Helpers.ContextMenuService;
import Helpers.I18N;
import Helpers.SaveLoadItemsService;
import Helpers.StaticHelpers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

public class BaseItemCardNodeCellFactory implements Callback<Void, NodeCellPair<BaseItem<?>>> {
    /**
     * Shared by every card this factory builds; all handlers and menu actions reach the selection
     * state, snack bars and the main controller through it.
     */
    private final UserComplexListController userComplexListController;

    public BaseItemCardNodeCellFactory(UserComplexListController userController) {
        this.userComplexListController = userController;
    }

    /**
     * Builds the node tree once per card. The returned Cellable may be called many times with
     * different items on the same nodes, so it reattaches every item-dependent handler and style
     * on each call instead of fixing them here.
     */
    @Override
    public NodeCellPair<BaseItem<?>> call(Void param) {

        VBox rootBox = new VBox();
        rootBox.getStyleClass().add("card_root");
        // The margin only takes effect when the card is placed directly in a FlowPane.
        FlowPane.setMargin(rootBox, new Insets(12));

        HBox nameHBox = new HBox();

        HBox informationHBox = new HBox();

        TextField nameTextField = new TextField();
        nameTextField.getStyleClass().add("item_name_textfield");

        ImageView folderImage = new ImageView(new Image("/assets/icons/blue_gray_folder_with_background.png"));
        Label informationLabel = new Label();
        Label durationLabel = new Label();
        informationLabel.getStyleClass().add("item_information_label");
        durationLabel.getStyleClass().add("item_information_label");

        Button settingButton = new Button();
        settingButton.getStyleClass().add("setting_button");

        HBox.setMargin(folderImage, new Insets(14, 10, 0, 14));
        HBox.setMargin(nameTextField, new Insets(14, 5, 0, 0));
        HBox.setMargin(settingButton, new Insets(16, 10, 0, 0));
        HBox.setMargin(informationLabel, new Insets(12, 0, 0, 18));
        HBox.setMargin(durationLabel, new Insets(12, 14, 0, 0));

        // region1 grows to push the setting button to the right edge of the name row; region2 does
        // the same for the duration label in the information row.
        Region region1 = new Region();
        HBox.setHgrow(region1, Priority.ALWAYS);

        Region region2 = new Region();
        HBox.setHgrow(region2, Priority.ALWAYS);

        nameHBox.getChildren().addAll(folderImage, nameTextField, region1, settingButton);
        informationHBox.getChildren().addAll(informationLabel, region2, durationLabel);

        rootBox.getChildren().addAll(nameHBox, informationHBox);

        // Each bind replaces the focus listener and the mouse and drag handlers, so only the
        // current item's listener stays attached to the reused text field.
        AtomicReference<ChangeListener<Boolean>> nameFocusListener = new AtomicReference<>((o, a, b) -> {});
        // A null item only sets the name text to "null". The drag-detected handler is still
        // installed but does nothing, and the drop handlers are cleared further down.
        Cellable<BaseItem<?>> cell = (item, empty) -> {
            if (item != null) {
                // A new menu is built on each bind, so its actions capture the current item. The
                // setting button toggles it: it hides the menu if it is showing and opens it
                // otherwise.
                ContextMenu itemSettingMenu = getSettingContextMenu(item);
                Tooltip nameToolTip = new Tooltip();
                settingButton.setOnAction(actionEvent -> {
                    if (itemSettingMenu.isShowing()) {
                        itemSettingMenu.hide();
                    } else {
                        ContextMenuService.showContextMenu(settingButton, itemSettingMenu);
                    }
                });

                // The old listener must be removed before the new one is stored; otherwise every
                // earlier item would also react to focus changes. The initial no-op listener makes
                // the first removal harmless.
                nameTextField.focusedProperty().removeListener(nameFocusListener.get());
                nameFocusListener.set((observable, oldValue, newValue) -> {
                    // Acts only when focus is lost. An empty name gets a red border and takes
                    // focus back, and the add button and navigation menu stay disabled until a
                    // non-empty name is committed. This keeps the user on the field.
                    if (!newValue) {
                        String newName = nameTextField.getText();
                        if (newName.isEmpty()) {
                            nameTextField.setStyle("-fx-border-color: red;");
                            // Regaining focus fires this listener with true, which the check above
                            // ignores, so this does not loop.
                            nameTextField.requestFocus();
                            userComplexListController.getBaseItemController().getAddItemButton().setDisable(true);
                            userComplexListController.getMainController().getNavigationSlideMenu().setDisable(true);
                            userComplexListController.getSnackBarService().getWarningSnackBar(I18N.get("warning_complex_name", true));
                        } else {
                            // The main controller is told first, using the item id, and then the
                            // item's name and locale name are updated. The tooltip is replaced
                            // with the bare name, so it loses the byte-size suffix until the next
                            // bind.
                            userComplexListController.getMainController().updateComplexName(newName, item.getId());
                            item.setName(newName);
                            item.setLocaleName(newName);
                            nameToolTip.setText(newName);

                            userComplexListController.getBaseItemController().getAddItemButton().setDisable(false);
                            userComplexListController.getMainController().getNavigationSlideMenu().setDisable(false);
                            nameTextField.setStyle("-fx-border-color: transparent;");

                            System.out.println("Save new item name 11 - " + nameTextField.getText());
                        }
                    }
                });
                nameTextField.focusedProperty().addListener(nameFocusListener.get());

                // Hover colouring applies only while the item is unselected, so the selection
                // background survives the pointer entering and leaving.
                rootBox.setOnMouseEntered(mouseevent -> {
                    if (!item.isSelect()) {
                        rootBox.setStyle("-fx-background-color: #E7F0FF;");
                    }
                });

                rootBox.setOnMouseExited(mouseEvent -> {
                    if (!item.isSelect()) {
                        rootBox.setStyle("-fx-background-color: white;");
                    }
                });

                // Only the primary button counts. A click count of 2 opens the complex; any other
                // count toggles selection.
                rootBox.setOnMouseClicked(mouseEvent -> {
                    if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
                        if (mouseEvent.getClickCount() == 2) {
                            // The cast requires every item bound to this card to be a
                            // ComplexModel.
                            userComplexListController.setSelectedComplexModel((ComplexModel) item);
                        } else {
                            item.setSelect(!item.isSelect());
                            if (item.isSelect()) {
                                rootBox.setStyle("-fx-background-color: #CFDEF8;");
                                informationLabel.setStyle("-fx-text-fill: #283344;");
                                durationLabel.setStyle("-fx-text-fill: #283344;");
                                // The controller's selection flag is raised on the first
                                // selection. On deselect it is cleared only when
                                // isSomeComplexSelected reports that no complex is still selected.
                                // checkSelectedItemCount runs after either case.
                                if (!userComplexListController.getSelectedItemProperty()) {
                                    userComplexListController.setSelectedItemProperty(true);
                                }

                            } else {
                                rootBox.setStyle("-fx-background-color: white;");
                                informationLabel.setStyle("-fx-text-fill: #4A5A72;");
                                durationLabel.setStyle("-fx-text-fill: #4A5A72;");
                                if (!userComplexListController.isSomeComplexSelected()) {
                                    userComplexListController.setSelectedItemProperty(false);
                                }
                            }
                            userComplexListController.checkSelectedItemCount();
                        }
                    }
                });

                // The text is set after the new focus listener is attached. Setting text does not
                // change focus, so it does not trigger a name commit.
                nameTextField.setText(item.getLocaleName());

                nameToolTip.setShowDelay(new Duration(500));
                // Example: a name "Alpha" with getBinSize 2048 gives the tooltip text "Alpha  2048
                // bytes", with two spaces after the name.
                nameToolTip.setText(nameTextField.getText() + "  " + ((ComplexModel) item).getBinSize() + " bytes");
                nameTextField.setTooltip(nameToolTip);

                // Only user complexes can be renamed; cards of every other type get a disabled
                // name field.
                if (item.getItemType() != ItemType.UserProgram) {
                    nameTextField.setDisable(true);
                } else {
                    nameTextField.setDisable(false);
                }

                String informText = item.getChildrenCountString();
                informationLabel.setText(informText);

                Tooltip informationToolTip = new Tooltip();
                informationToolTip.setStyle("-fx-background-color: transparent;");
                informationToolTip.setShowDelay(new Duration(500));
                informationToolTip.setGraphic(item.getInformationToolTipGraphic());

                informationLabel.setTooltip(informationToolTip);

                durationLabel.setText(item.getDurationString());

                // Selection styling is reapplied on every bind because the reused nodes may still
                // carry the previous item's colours.
                if (item.isSelect()) {
                    rootBox.setStyle("-fx-background-color: #CFDEF8;");
                    informationLabel.setStyle("-fx-text-fill: #283344;");
                    durationLabel.setStyle("-fx-text-fill: #283344;");
                } else {
                    rootBox.setStyle("-fx-background-color: white;");
                    informationLabel.setStyle("-fx-text-fill: #4A5A72;");
                    durationLabel.setStyle("-fx-text-fill: #4A5A72;");
                }

            } else {
                nameTextField.setText("null");
            }

            // Installed on every bind, including null ones, so the check inside decides. A copy
            // made with the ComplexModel copy constructor is written as JSON into the dragboard
            // string. If serialization fails, an empty string is put instead.
            rootBox.setOnDragDetected(event -> {
                if (item != null) {
                    Dragboard dragboard = rootBox.startDragAndDrop(TransferMode.COPY);
                    // A snapshot of the whole card is used as the image that follows the pointer.
                    dragboard.setDragView(rootBox.snapshot(null, null));
                    ClipboardContent clipboardContent = new ClipboardContent();

                    ObjectMapper objectWriter = new ObjectMapper();
                    String contentString = "";
                    ComplexModel complexItem = new ComplexModel((ComplexModel) item, false);
                    try {
                        contentString = objectWriter.writeValueAsString(complexItem);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                    clipboardContent.putString(contentString);

                    // The filtered view is copied into an ArrayList so it stops tracking the flow
                    // list. If any items are selected, that list becomes the drag source even when
                    // the dragged card itself is not selected. Only when nothing is selected is
                    // the copied item used alone.
                    List<BaseItem<?>> selectedComplexList = new ArrayList<>(userComplexListController.getComplexFlowListController().getItems().filtered(BaseItem::isSelect));
                    if (selectedComplexList.isEmpty()) {
                        selectedComplexList.add(complexItem);
                    }
                    userComplexListController.dragSourceProperty().set(selectedComplexList);
                    dragboard.setContent(clipboardContent);
                }
            });

            // Only user complexes accept drops; empty and other cards have their drop handlers
            // cleared by this bind.
            if (item != null && item.getItemType() == ItemType.UserProgram) {
                // Each handler is replaced on every bind, so a reused card never keeps handlers
                // that point at an earlier item.
                rootBox.setOnDragOver(new EventHandler<>() {
                    @Override
                    public void handle(DragEvent event) {
                        System.out.println("onDragOver");
                        // A card cannot accept a drop from itself, and drops without a string
                        // payload are ignored. Consuming the event keeps it from reaching parent
                        // nodes.
                        if (event.getGestureSource() != rootBox && event.getDragboard().hasString()) {
                            event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                        }
                        event.consume();
                    }
                });

                rootBox.setOnDragEntered(new EventHandler<DragEvent>() {
                    @Override
                    public void handle(DragEvent event) {
                        System.out.println("onDragEntered");
                        event.consume();
                    }
                });

                rootBox.setOnDragExited(new EventHandler<DragEvent>() {
                    @Override
                    public void handle(DragEvent event) {
                        event.consume();
                    }
                });

                rootBox.setOnDragDropped(new EventHandler<DragEvent>() {
                    @Override
                    public void handle(DragEvent event) {
                        System.out.println("onDragDropped");
                        Dragboard dragboard = event.getDragboard();
                        boolean success = false;
                        if (dragboard.hasString()) {
                            ObjectMapper mapper = new ObjectMapper();
                            BaseItem<?> baseItemDraged = null;
                            String dragboardString = dragboard.getString();
                            try {
                                // Serialized complexes carry a "deviceType" field; anything else is read as a program
                                if (dragboardString.contains("deviceType")) {
                                    baseItemDraged = mapper.readValue(dragboardString, ComplexModel.class);
                                } else {
                                    baseItemDraged = mapper.readValue(dragboardString, ProgramModel.class);
                                }
                            } catch (JsonProcessingException e) {
                                e.printStackTrace();
                            }
                            // Stays null if parsing failed, and the drop is then reported as not
                            // completed.
                            if (baseItemDraged != null) {
                                ComplexModel complexModel = ((ComplexModel) item);

                                // A dropped program adds only itself. A dropped complex adds all
                                // of its children, and the complex itself is not kept.
                                List<ProgramModel> programModelList = new ArrayList<>();
                                if (baseItemDraged instanceof ProgramModel) {
                                    programModelList.add((ProgramModel) baseItemDraged);
                                }
                                if (baseItemDraged instanceof ComplexModel) {
                                    ComplexModel dropedComplex = ((ComplexModel) baseItemDraged);
                                    programModelList.addAll(dropedComplex.getChildList());
                                }
                                // Each program is retyped as a user program, linked to this
                                // complex by object, id and locale name, deselected, and has its
                                // locale refreshed. This happens before the programs are handed to
                                // the main controller.
                                for (ProgramModel programModel : programModelList) {
                                    programModel.setItemType(ItemType.UserProgram);
                                    programModel.setParentItem(complexModel);
                                    programModel.setParentId(complexModel.getId());
                                    programModel.setParentName(complexModel.getLocaleName());
                                    programModel.setSelect(false);
                                    StaticHelpers.updateProgramModelLocale(programModel);
                                }

                                // The list is rebuilt from the user complexes of the main controller's
                                // full list after insertion so the cards show updated counts.
                                userComplexListController.getMainController().addProgramListToUserComplexList(-1, programModelList);

                                // Clearing and re-adding the items replaces the whole list
                                // contents, so every card is rebound, not just this one.
                                userComplexListController.getComplexFlowListController().getItems().clear();
                                userComplexListController.getComplexFlowListController().getItems().addAll(userComplexListController.getMainController().getUserFullComplexList().stream().filter(complex -> complex.getItemType() == ItemType.UserProgram).toList());
                                userComplexListController.getComplexFlowListController().refresh();

                                success = true;
                            }
                        }
                        // The completion flag tells the drag source whether the transfer happened:
                        // true only when a payload was parsed and inserted.
                        event.setDropCompleted(success);
                        event.consume();
                    }
                });

            } else {
                // These are cleared so that a reused card that was last bound to a user complex
                // stops accepting drops.
                rootBox.setOnDragOver(null);
                rootBox.setOnDragEntered(null);
                rootBox.setOnDragExited(null);
                rootBox.setOnDragDropped(null);
            }

        };

        return new NodeCellPair<>(rootBox, cell);
    }


    /**
     * Builds one settings menu for a single item. The save, delete and copy entries are created
     * every time, but only those chosen by the item-type switch are added. A type without a case
     * leaves the menu empty. itemList wraps the item for main-controller calls that take lists.
     */
    private ContextMenu getSettingContextMenu(BaseItem<?> complexModel) {
        ContextMenu contextMenu = new ContextMenu();
        contextMenu.getStyleClass().add("context_menu");
        contextMenu.setStyle("-fx-pref-width: 126px;");

        List<BaseItem<?>> itemList = new ArrayList<>();
        itemList.add(complexModel);

        MenuItem saveToFileMenuItem = new MenuItem(I18N.get("save_to_file", true));
        saveToFileMenuItem.setOnAction(actionEvent -> {
            // Programs are loaded from the device into the complex before the save runs. The snack
            // bar always reports a count of 1.
            userComplexListController.loadProgramsFromDevice((ComplexModel) complexModel);
            SaveLoadItemsService.saveComplexToFileAction((ComplexModel) complexModel);
            userComplexListController.getMainController().getSnackBarService().getInformationSnackBar(I18N.get("selected_complexes_saved_successfully", true, 1));

        });

        MenuItem deleteMenuItem = new MenuItem(I18N.get("delete", true));
        // The card is removed from the flow list first. A USB device complex is then deleted from
        // the device with the flag false, and any other type is removed from the user list.
        deleteMenuItem.setOnAction(event -> {
            userComplexListController.getComplexFlowListController().getItems().remove(complexModel);
            userComplexListController.getComplexFlowListController().refresh();

            if (complexModel.getItemType() == ItemType.UsbDevice) {
                List<ComplexModel> complexModelList = new ArrayList<>();
                complexModelList.add(((ComplexModel) complexModel));
                userComplexListController.getMainController().deleteSelectedComplexesFromDevice(complexModelList, false);
            } else {
                userComplexListController.getMainController().removeItemsFromUserList(itemList);
            }
        });

        MenuItem copyToUserDBMenuItem = new MenuItem(I18N.get("copy", true));

        copyToUserDBMenuItem.setOnAction(event -> {
            // The copy is retyped as a user program and filled from the device. Its id is then set
            // to -1 before it is added to the user list.
            ComplexModel copyComplex = new ComplexModel((ComplexModel) complexModel, false);
            copyComplex.setItemType(ItemType.UserProgram);
            userComplexListController.loadProgramsFromDevice(copyComplex);
            copyComplex.setId(-1);
            userComplexListController.getMainController().addComplexToUserComplexList(copyComplex);
            Runnable task = () -> {
                userComplexListController.getMainController().setSceneByItem(ItemType.UserProgram, copyComplex);
            };
            // The "(%s)" placeholder is stripped from the message. The snack bar link runs the
            // task, which switches to the user-program scene showing the copy.
            userComplexListController.getMainController().getSnackBarService().getAddItemLinkedInformationSnackBar(I18N.get("selected_complexes_have_been_saved_in_user_folder", false).replace("(%s)", ""), complexModel.getLocaleName(), task);
        });

        switch (complexModel.getItemType()) {
            case UserProgram -> {
                MenuItem sendToArchiveMenuItem = new MenuItem(I18N.get("to_archive", true));

                sendToArchiveMenuItem.setOnAction(actionEvent -> {
                    // After the type changes to archive, the item no longer belongs in this list,
                    // so it is removed from the flow list and the list is refreshed.
                    userComplexListController.getMainController().changeItemType(itemList, ItemType.FromArchive);
                    userComplexListController.getComplexFlowListController().getItems().removeAll(itemList);
                    userComplexListController.getComplexFlowListController().refresh();
                });
                contextMenu.getItems().addAll(sendToArchiveMenuItem, saveToFileMenuItem, deleteMenuItem);
            }
            case SdDirectory -> {
                contextMenu.getItems().addAll(saveToFileMenuItem, copyToUserDBMenuItem);
            }
            case FromArchive -> {
                MenuItem restoreMenuItem = new MenuItem(I18N.get("restore", true));
                restoreMenuItem.setOnAction(event -> {
                    // Restoring mirrors archiving: the type returns to user program and the card
                    // leaves the current list.
                    userComplexListController.getMainController().changeItemType(itemList, ItemType.UserProgram);
                    userComplexListController.getComplexFlowListController().getItems().removeAll(itemList);
                    userComplexListController.getComplexFlowListController().refresh();
                });

                contextMenu.getItems().addAll(restoreMenuItem, saveToFileMenuItem, deleteMenuItem);
            }
            case UsbDevice -> {
                contextMenu.getItems().addAll(copyToUserDBMenuItem, saveToFileMenuItem, deleteMenuItem);
            }
        }

        return contextMenu;
    }

}
