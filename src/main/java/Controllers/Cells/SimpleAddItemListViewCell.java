package Controllers.Cells;

import Data.Entities.Complex;
import Data.Models.BaseItem;
import Data.Models.ComplexModel;

import Dialogs.AddProgramDialog_new;

import Helpers.I18N;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import sample.Main;

/**
 * List cell for the add-program dialog: shows an item as folder icon, an editable name field and a
 * select button that appears only while the cell is hovered.
 */
public class SimpleAddItemListViewCell extends ListCell<BaseItem<?>> {

    private final AddProgramDialog_new mainStage;
    private SimpleBooleanProperty hoverFocusedProperty = new SimpleBooleanProperty(false);

    /**
     * The dialog passed in receives the item when its select button is pressed.
     */
    public SimpleAddItemListViewCell(AddProgramDialog_new mainStage) {
        this.mainStage = mainStage;
        getStylesheets().add(this.getClass().getResource("/styles/new_program_dialog_style_new.css").toExternalForm());
        // Listener for setting hoverFocusedProperty to currently hovered value, but only when the cell is non-empty.
        hoverProperty().addListener((obs, wasHovered, isNowHovered) -> {
            if (isEmpty()) {
                // The select button must not be shown on an empty cell
                return;
            }
            hoverFocusedProperty.set(isNowHovered);
        });
    }

    @Override
    protected void updateItem(BaseItem<?> baseItem, boolean empty) {
        super.updateItem(baseItem, empty);
        // Both checks are needed: a reused cell may be marked empty while still holding an old
        // item, or be non-empty with a null item.
        if (empty == true || baseItem == null) {
            //If the cells are empty the text and graphic should be null
            setText(null);
            setGraphic(null);
        } else {
            // Creating main graphic element with all controls
            HBox root = new HBox();
            root.getStyleClass().add("root_cell_panel");
            ImageView iconImageView = new ImageView(new Image("/assets/icons/blue_gray_folder.png"));
            TextField nameTextField = new TextField();
            nameTextField.setText(baseItem.getLocaleName());
            nameTextField.getStyleClass().add("dialog_title_label");
            // The name is saved when the field loses focus, not on each keystroke, so one edit
            // produces one update call.
            nameTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
                if (!newValue) {
                    System.out.println("Save new item name - " + nameTextField.getText());
                    // The item is the one this field was built for, even if the cell has
                    // since been reused for another item or emptied.
                    baseItem.setName(nameTextField.getText());
                    // The cast assumes every item shown in this list wraps a Complex.
                    Main.getUserComplexService().updateName((Complex) baseItem.getDataItem(true));
                }
            });
            Button selectItemButton = new Button(I18N.get("select", true));
            selectItemButton.getStyleClass().add("select_item_button");
            // Binding to the shared property hides the button whenever the pointer leaves the
            // cell.
            selectItemButton.visibleProperty().bind(hoverFocusedProperty);
            selectItemButton.setOnAction(event -> mainStage.addProgramListToUserItemList((ComplexModel) getItem()));
            Region region = new Region();

            // Setup parameters
            HBox.setMargin(iconImageView, new Insets(11, 0, 0, 9));
            HBox.setMargin(nameTextField, new Insets(11, 0, 0, 14));
            HBox.setMargin(selectItemButton, new Insets(11, 9, 0, 0));
            // The growing spacer pushes the select button to the right edge.
            HBox.setHgrow(region, Priority.ALWAYS);

            // Add controls
            root.getChildren().addAll(iconImageView, nameTextField, region, selectItemButton);

            setText(null);
            setGraphic(root);
        }
    }

}
