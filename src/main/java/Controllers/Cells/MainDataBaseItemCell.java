/*
 * Displays a group, program or complex as one row of the main database list. The row shows a name
 * bound to the item's locale name and an information line that counts its children. Each update
 * rebuilds the whole graphic. Program items also get a selection checkbox, an edit button and a
 * copy button. Primary clicks go to the scene controller's clickItemEvent. Hover styling uses one
 * listener held in a field, so each cell has at most one attached at a time.
 */
package Controllers.Cells;

import Controllers.MainBaseProgramsListSceneController;

import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.GroupModel;
import Data.Models.ProgramModel;

import Dialogs.AddProgramDialog_new;

import Helpers.I18N;
import Helpers.StaticHelpers;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class MainDataBaseItemCell extends ListCell<BaseItem<?>> {
    private final MainBaseProgramsListSceneController mainBaseProgramsListSceneController;
    /**
     * The hover listener currently attached to this cell; it is null while the cell is empty.
     */
    private ChangeListener<Boolean> hoverListener;

    public MainDataBaseItemCell(MainBaseProgramsListSceneController mainBaseProgramsListSceneController) {
        this.mainBaseProgramsListSceneController = mainBaseProgramsListSceneController;
        // The stylesheet is attached to each cell instance from the classpath.
        this.getStylesheets().add((getClass().getResource("/styles/main_data_base_cell_style.css")).toExternalForm());
    }

    @Override
    protected void updateItem(BaseItem<?> baseItem, boolean empty) {
        // The ListCell superclass must record the new item and empty state before the graphic is
        // rebuilt.
        super.updateItem(baseItem, empty);
        if (!empty && baseItem != null) {

            HBox root = new HBox();
            CheckBox program_model_checkbox = new CheckBox();
            root.getStyleClass().add("default_root_panel");

            Label name_label = new Label();
            // Binding keeps the label in step when the item's locale name changes after this
            // update.
            name_label.textProperty().bind(baseItem.localeNameProperty());
            name_label.getStyleClass().add("name_label");
            Label information_label = new Label();
            information_label.getStyleClass().add("information_label");

            // Picks the noun for the child count. Each instanceof check runs, and the last match
            // wins. An item that is none of the three types keeps the empty key.
            String informationKey="";
            if (baseItem instanceof GroupModel) {
                informationKey = "complex";
            }
            if (baseItem instanceof ProgramModel) {
                informationKey = "frequency";
            }
            if (baseItem instanceof ComplexModel) {
                informationKey = "program";
            }
            // Example: a complex with 3 children passes "program" and 3 to getQuantityString. The
            // translated result is inserted into the item's information format string.
            information_label.setText(String.format(baseItem.getInformationString(),I18N.get(StaticHelpers.getQuantityString(informationKey,baseItem.getChildList().size()), false)));

            Tooltip informationToolTip = new Tooltip();
            informationToolTip.setStyle("-fx-background-color: transparent;");
            informationToolTip.setShowDelay(new Duration(500));
            informationToolTip.setGraphic(baseItem.getInformationToolTipGraphic());

            name_label.setTooltip(informationToolTip);
            VBox.setMargin(name_label, new Insets(5, 0, 0, 0));

            information_label.setTooltip(informationToolTip);

            VBox name_box = new VBox();
            name_box.setStyle("-fx-alignment: center-left");
            HBox.setMargin(name_box, new Insets(0, 0, 0, 20));
            name_box.getChildren().addAll(name_label, information_label);
            root.getChildren().add(name_box);

            // The selection background is applied up front because the graphic is new and has no
            // style yet.
            if (baseItem.isSelect()) {
                root.setStyle("-fx-background-color: #CFDEF8;-fx-background-radius: 10px;\n");
            } else {
                root.setStyle("-fx-background-color: transparent;");
            }

            if (baseItem instanceof ProgramModel) {
                program_model_checkbox.setSelected(baseItem.isSelect());
                program_model_checkbox.getStyleClass().add("selected_program_checkbox");
                // The new state is taken from the model rather than from the checkbox, and the
                // controller is told whether this item is now selected.
                program_model_checkbox.setOnAction(event -> {
                    boolean selected = !baseItem.isSelect();
                    baseItem.setSelect(selected);
                    mainBaseProgramsListSceneController.setHasSelectedItem(selected);
                    if (baseItem.isSelect()) {
                        root.setStyle("-fx-background-color: #CFDEF8;");
                    } else {
                        root.setStyle("-fx-background-color: transparent;");
                    }
                });
                HBox.setMargin(program_model_checkbox, new Insets(0, 0, 0, 16));

                Button edit_button = new Button();
                edit_button.getStyleClass().add("edit_button");
                // Edit works by selecting this item in the main controller, then enabling and
                // firing the navigation menu's edit button, so that button's own handler does the
                // editing.
                edit_button.setOnAction(event -> {
                    mainBaseProgramsListSceneController.getMainController().setSelectedItem(baseItem);
                    mainBaseProgramsListSceneController.getMainController().getNavigationSlideMenu().getEditProgramButton().setDisable(false);
                    mainBaseProgramsListSceneController.getMainController().getNavigationSlideMenu().getEditProgramButton().fire();
                });
                Tooltip edit_button_tooltip = new Tooltip();
                edit_button_tooltip.getStyleClass().add("tooltip_style");
                edit_button_tooltip.setText(I18N.get("edit", true));
                edit_button.setTooltip(edit_button_tooltip);
                HBox.setMargin(edit_button, new Insets(0, 26, 0, 0));

                Button program_add_button = new Button();
                HBox.setMargin(program_add_button, new Insets(0, 20, 0, 0));
                program_add_button.getStyleClass().add("add_program_button");

                Tooltip copyItemButtonToolTip = new Tooltip();
                copyItemButtonToolTip.getStyleClass().add("tooltip_style");
                copyItemButtonToolTip.setText(I18N.get("copy", true));

                program_add_button.setTooltip(copyItemButtonToolTip);
                // Copy opens the add-program dialog with a one-item list holding this program.
                program_add_button.setOnAction(event -> {
                    List<BaseItem<?>> pList = new ArrayList<>();
                    pList.add(baseItem);
                    AddProgramDialog_new addDialog = new AddProgramDialog_new(pList, mainBaseProgramsListSceneController.getMainController());
                    addDialog.show();
                });

                Region region1 = new Region();
                HBox.setHgrow(region1, Priority.ALWAYS);
                // The checkbox goes in at index 0 so it sits before the name box, and the growing
                // region pushes the two buttons to the right edge.
                root.getChildren().add(0, program_model_checkbox);
                root.getChildren().addAll(region1, edit_button, program_add_button);
            }

            // The click handler is replaced on every update so it always refers to the current
            // item.
            setOnMouseClicked(mouseEvent -> {
                if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
                    mainBaseProgramsListSceneController.clickItemEvent(baseItem);
                }
            });

            // The hover listener from the previous update is removed before a new one is added. The
            // graphic check stops a listener from styling the cell once it has been cleared.
            if (hoverListener != null) {
                hoverProperty().removeListener(hoverListener);
            }
            hoverListener = (obs, wasHovered, isNowHovered) -> {
                if (getGraphic() == null) {
                    return;
                }
                // On hover the highlight is shown; when the pointer leaves, the background goes
                // back to the selected or transparent style, depending on the item.
                if (isNowHovered) {
                    root.setStyle("-fx-background-color: #E7F0FF;\n" +
                            "    -fx-background-radius: 10px;\n" +
                            "    -fx-cursor: hand;");
                } else {
                    if (!baseItem.isSelect()) {
                        root.setStyle("-fx-background-color: transparent;" +
                                "    -fx-background-radius: 10px;\n");
                    } else {
                        root.setStyle("-fx-background-color: #CFDEF8;-fx-background-radius: 10px;\n");
                    }
                }
            };
            hoverProperty().addListener(hoverListener);
            setText(null);
            setGraphic(root);
        } else {
            // An empty cell drops its click handler and hover listener so that a reused cell does
            // not react with the item it showed before.
            setOnMouseClicked(null);
            if (hoverListener != null) {
                hoverProperty().removeListener(hoverListener);
                hoverListener = null;
            }
            setText(null);
            setGraphic(null);
        }
    }
}
