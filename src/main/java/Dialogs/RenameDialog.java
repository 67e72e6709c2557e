/*
 * Asks the user for a name in a modal borderless dialog whose title, label and prompt can be set,
 * falling back to the add-complex texts when any of them is empty. getRootPane builds the field
 * and buttons and calls getTopPane for the title bar. Save stores the typed text and sets a flag;
 * cancel, or the close button, which fires cancel, clears the name. After closing,
 * isSaveButtonClick tells save from cancel and getCurrentName gives the result.
 */
package Dialogs;

import Helpers.I18N;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Main;

public class RenameDialog extends Stage {

    /**
     * Starts as the name passed in, becomes the typed text on save and the empty string on cancel.
     */
    private String currentName;
    /**
     * Kept as a field so the title bar's close handler, built in getTopPane, can fire the same
     * cancel action.
     */
    private Button cancelButton;
    private final String topPanelText;
    private final String labelText;
    private final String promptText;

    private boolean saveButtonClick = false;

    public RenameDialog(String name, String topPanelText, String labelText, String promptText) {
        super(StageStyle.TRANSPARENT);
        initOwner(Main.getPrimaryStage());
        initModality(Modality.APPLICATION_MODAL);
        this.currentName = name;

        // Each text must be non-null; an empty one is replaced by the localized text for the
        // add-complex form, so the defaults match NewComplexDialog.
        if (topPanelText.isEmpty()) {
            this.topPanelText = I18N.get("add_complex", true);
        } else {
            this.topPanelText = topPanelText;
        }
        if (labelText.isEmpty()) {
            this.labelText = I18N.get("complex_name", true);
        } else {
            this.labelText = labelText;
        }
        if (promptText.isEmpty()) {
            this.promptText = I18N.get("new_complex", true);
        } else {
            this.promptText = promptText;
        }

        VBox root = getRootPane();

        BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
        scene.getStylesheets().add(getClass().getResource("/styles/main_style.css").toExternalForm());
        scene.setMoveControl(root);
        scene.setFill(Color.TRANSPARENT);
        scene.removeDefaultCSS();
        scene.setSnapEnabled(true);
        setScene(scene);
    }

    VBox getRootPane() {
        VBox root = new VBox();
        root.getStyleClass().add("dialog_scene_root_pane");
        root.setStyle("-fx-pref-width: 672px");

        VBox contentBox = new VBox();

        Label complexNameLabel = new Label(labelText);
        complexNameLabel.getStyleClass().add("dialog_label_style");

        TextField complexNameTextArea = new TextField(currentName);
        complexNameTextArea.getStyleClass().add("dialog_text_view_style");
        complexNameTextArea.setPromptText(promptText);

        VBox.setMargin(complexNameLabel, new Insets(62d, 0d, 0d, 66d));
        VBox.setMargin(complexNameTextArea, new Insets(6d, 47d, 0d, 48d));

        contentBox.getChildren().addAll(complexNameLabel, complexNameTextArea);

        Button saveButton = new Button(I18N.get("save", true));
        cancelButton = new Button(I18N.get("cancel", true));

        saveButton.getStyleClass().add("simple_gradient_background_button");
        cancelButton.getStyleClass().add("simple_border_gradient_button");

        //actions
        saveButton.setOnAction(event -> {
            // Unlike NewComplexDialog, no duplicate check is done here, so the caller gets the raw
            // text, which may be only spaces.
            currentName = complexNameTextArea.getText();
            saveButtonClick = true;
            close();
        });

        // Save is disabled while the field is empty, and Enter below triggers it through fire(),
        // which ignores a disabled button, so an empty name is never saved.
        saveButton.disableProperty().bind(Bindings.isEmpty(complexNameTextArea.textProperty()));

        cancelButton.setOnAction(event -> {
            // The empty string marks a cancel while the flag stays false, so a caller should test
            // isSaveButtonClick rather than the name.
            currentName = "";
            close();
        });

        complexNameTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER)
                saveButton.fire();
        });

        // Deferred with runLater so focus is requested after the stage is shown.
        Platform.runLater(complexNameTextArea::requestFocus);

        HBox buttonPanel = new HBox();
        buttonPanel.setAlignment(Pos.CENTER);

        HBox.setMargin(cancelButton, new Insets(0d, 16d, 0d, 0d));
        buttonPanel.getChildren().addAll(cancelButton, saveButton);

        VBox.setMargin(buttonPanel, new Insets(63d, 0d, 28d, 0d));

        root.getChildren().addAll(getTopPane(), contentBox, buttonPanel);

        return root;
    }

    HBox getTopPane() {
        HBox topPane = new HBox();
        topPane.getStyleClass().add("dialog_top_pane_style");

        Button closeButton = new Button();
        Label titleLabel = new Label();
        ImageView titleImageView = new ImageView(new Image("/assets/icons/add_ico_gray.png"));

        HBox.setMargin(titleImageView, new Insets(0d, 0d, 0d, 20d));
        titleLabel.getStyleClass().add("dialog_title_Label");
        titleLabel.setText(topPanelText);
        HBox.setMargin(titleLabel, new Insets(0d, 0d, 0d, 15d));

        closeButton.getStyleClass().add("close_button");
        closeButton.setOnAction(event -> cancelButton.fire());

        HBox leftNodes = new HBox(titleImageView, titleLabel);
        leftNodes.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(leftNodes, Priority.ALWAYS);

        topPane.getChildren().addAll(leftNodes, closeButton);
        HBox.setMargin(closeButton, new Insets(0d, 24d, 0d, 0d));

        return topPane;
    }

    /**
     * True only after Save, so it separates a saved name from a cancel even when the returned text
     * is the same as the starting name.
     */
    public boolean isSaveButtonClick() {
        return saveButtonClick;
    }

    public String getCurrentName() {
        return currentName;
    }
}
