/*
 * Asks for a name for a new complex in a modal borderless dialog and, on save, renames the given
 * model and hands it to the user complex list controller. getRootPane builds the form and button
 * row and calls getTopPane for the title bar with its own close button. Save checks the typed name
 * against the names already in the list and asks for confirmation on a match. Cancel and close set
 * the model to null, so after the dialog closes getComplexModel returns either the saved model or
 * null.
 */
package Dialogs;

import Controllers.UserComplexListController;

import Data.Models.ComplexModel;

import Helpers.I18N;
import Helpers.StaticHelpers;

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

public class NewComplexDialog extends Stage {

    /**
     * Not final because cancel and close replace it with null; on save, the same instance that was
     * passed in is renamed and added.
     */
    private ComplexModel complexModel;
    private final UserComplexListController userComplexListController;

    public NewComplexDialog(ComplexModel complexModel, UserComplexListController userComplexListController) {
        super(StageStyle.TRANSPARENT);
        initOwner(Main.getPrimaryStage());
        initModality(Modality.APPLICATION_MODAL);
        this.complexModel = complexModel;
        this.userComplexListController = userComplexListController;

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

        Label complexNameLabel = new Label(I18N.get("complex_name", true));
        complexNameLabel.getStyleClass().add("dialog_label_style");

        // Prefilled with the model's name passed through StaticHelpers.capitalize; the save
        // handler reads this field's text at click time.
        TextField complexNameTextArea = new TextField(StaticHelpers.capitalize(complexModel.getName()));
        complexNameTextArea.getStyleClass().add("dialog_text_view_style");
        complexNameTextArea.setPromptText(I18N.get("new_complex", true));

        VBox.setMargin(complexNameLabel, new Insets(62d, 0d, 0d, 66d));
        VBox.setMargin(complexNameTextArea, new Insets(6d, 47d, 0d, 48d));

        contentBox.getChildren().addAll(complexNameLabel, complexNameTextArea);

        Button saveButton = new Button(I18N.get("save", true));
        Button cancelButton = new Button(I18N.get("cancel", true));

        saveButton.getStyleClass().add("simple_gradient_background_button");
        cancelButton.getStyleClass().add("simple_border_gradient_button");

        //actions
        saveButton.setOnAction(event -> {

            // Counts list items whose locale name equals the typed text exactly, so a name that
            // differs only in case or surrounding spaces is not treated as a duplicate.
            long filteredListCount = userComplexListController.getComplexFlowListController().getItems().stream().filter(baseItem -> baseItem.getLocaleName().equals(complexNameTextArea.getText())).count();
            if (filteredListCount > 0) {
                YesNoDialog yesNoDialog = new YesNoDialog(I18N.createStringBinding("add_complex", true), I18N.createStringBinding("complex_name_alert_message", false));
                yesNoDialog.showAndWait();

                // On No the dialog stays open with the text unchanged, so the user can pick
                // another name.
                if (yesNoDialog.isResult()) {
                    complexModel.setName(complexNameTextArea.getText());
                    complexModel.setLocaleName(complexNameTextArea.getText());
                    userComplexListController.addComplexToList(complexModel);
                    close();
                }
            } else {
                // Name and locale name are both set to the typed text before the model is added,
                // which is the value the duplicate check compares against on a later save.
                complexModel.setName(complexNameTextArea.getText());
                complexModel.setLocaleName(complexNameTextArea.getText());
                userComplexListController.addComplexToList(complexModel);
                close();
            }
        });

        // An empty field disables Save; text made only of spaces still enables it.
        saveButton.disableProperty().bind(Bindings.isEmpty(complexNameTextArea.textProperty()));

        cancelButton.setOnAction(event -> {
            complexModel = null;
            close();
        });

        // Enter goes through fire(), which does nothing while the button is disabled, so Enter on
        // an empty field is ignored just like a click.
        complexNameTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER)
                saveButton.fire();
        });

        // Deferred with runLater so the focus request runs after the stage is shown rather than
        // while the field is still being built.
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
        titleLabel.setText(I18N.get("add_complex", true));
        HBox.setMargin(titleLabel, new Insets(0d, 0d, 0d, 15d));

        closeButton.getStyleClass().add("close_button");
        // This close path nulls the model like the cancel handler, so the caller sees a cancel.
        closeButton.setOnAction(event -> {
            complexModel = null;
            close();
        });

        HBox leftNodes = new HBox(titleImageView, titleLabel);
        leftNodes.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(leftNodes, Priority.ALWAYS);

        topPane.getChildren().addAll(leftNodes, closeButton);
        HBox.setMargin(closeButton, new Insets(0d, 24d, 0d, 0d));

        return topPane;
    }

    /**
     * Returns the renamed model after a save, null after cancel or close, and the unchanged
     * passed-in model if read before either.
     */
    public ComplexModel getComplexModel() {
        return complexModel;
    }
}
