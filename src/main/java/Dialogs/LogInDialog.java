/*
 * Asks for a password in a modal borderless window and keeps the result for the caller.
 * getRootPane builds the prompt, a PasswordStackPane and the Save and Cancel buttons, and
 * getTopPane adds a title bar whose close button acts like Cancel. Save copies the password into
 * inputText and sets saveButtonClick before closing. Cancel sets inputText to an empty string and
 * leaves the flag false, so isSaveButtonClick tells the two outcomes apart after the window
 * closes.
 */
package Dialogs;

import Controls.PasswordStackPane;

import Helpers.I18N;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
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

public class LogInDialog extends Stage {
    /**
     * Null until Save or Cancel runs; after that it holds either the typed password or an empty
     * string.
     */
    private String inputText;
    /**
     * Kept as a field so the title bar's close button can fire it; getRootPane assigns it before
     * calling getTopPane.
     */
    private Button cancelButton;
    /**
     * True only when the dialog was closed through Save.
     */
    private boolean saveButtonClick = false;

    public LogInDialog(){
        super(StageStyle.TRANSPARENT);
        initOwner(Main.getPrimaryStage());
        initModality(Modality.APPLICATION_MODAL);
        VBox root = getRootPane();
        BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
        scene.getStylesheets().add(getClass().getResource("/styles/main_style.css").toExternalForm());
        scene.setMoveControl(root);
        scene.setFill(Color.TRANSPARENT);
        scene.removeDefaultCSS();
        scene.setSnapEnabled(true);
        setScene(scene);
    }

    VBox getRootPane(){
        VBox root = new VBox();
        root.getStyleClass().add("dialog_scene_root_pane");
        root.setStyle("-fx-pref-width: 672px");
        VBox contentBox = new VBox();
        Label dialogLabel = new Label();
        dialogLabel.textProperty().bind(I18N.createStringBinding("log_in_message", true));
        dialogLabel.getStyleClass().add("dialog_label_style");
        PasswordStackPane passwordStackPane = new PasswordStackPane();
        passwordStackPane.getPasswordField().promptTextProperty().bind(I18N.createStringBinding("password", true));
        VBox.setMargin(dialogLabel, new Insets(62,0,0,66));
        VBox.setMargin(passwordStackPane, new Insets(6,47,0,48));
        contentBox.getChildren().addAll(dialogLabel, passwordStackPane);
        Button saveButton = new Button(I18N.get("save", true));
        cancelButton = new Button( I18N.get("cancel", true));
        saveButton.getStyleClass().add("simple_gradient_background_button");
        cancelButton.getStyleClass().add("simple_border_gradient_button");
        saveButton.setOnAction(event -> {
            inputText = passwordStackPane.getPasswordText();
            saveButtonClick = true;
            close();
        });
        // Save is disabled while the password field is empty, so an empty password is never stored
        // through Save.
        saveButton.disableProperty().bind(Bindings.isEmpty(passwordStackPane.getPasswordField().textProperty()));
        cancelButton.setOnAction(event -> {
            inputText = "";
            close();
        });
        // A disabled button ignores fire(), so pressing Enter on an empty field does nothing.
        passwordStackPane.getPasswordField().setOnKeyPressed(event -> {
            if(event.getCode() == KeyCode.ENTER){
                saveButton.fire();
            }
        });
        // Deferred with runLater so the focus request runs after construction; the password field
        // gets initial focus.
        Platform.runLater(passwordStackPane.getPasswordField()::requestFocus);
        HBox buttonPanel = new HBox();
        buttonPanel.setAlignment(Pos.CENTER);
        HBox.setMargin(cancelButton, new Insets(0,16,0,0));
        // Cancel is placed on the left and Save on the right, with Cancel's 16px right margin
        // between them.
        buttonPanel.getChildren().addAll(cancelButton, saveButton);
        VBox.setMargin(buttonPanel, new Insets(63,0,28,0));
        root.getChildren().addAll(getTopPane(), contentBox, buttonPanel);
        return root;
    }

    HBox getTopPane(){
        HBox topPane = new HBox();
        topPane.getStyleClass().add("dialog_top_pane_style");
        Button closeButton = new Button();
        Label titleLabel = new Label();
        ImageView titleImageView = new ImageView(new Image("/assets/icons/add_ico_gray.png"));
        HBox.setMargin(titleImageView, new Insets(0,0,0,20));
        titleLabel.getStyleClass().add( "dialog_title_Label");
        titleLabel.textProperty().bind(I18N.createStringBinding("authorization", true));
        HBox.setMargin(titleLabel, new Insets(0,0,0,15));
        closeButton.getStyleClass().add("close_button");
        // Closing through the title bar goes through Cancel, so inputText becomes empty and
        // saveButtonClick stays false.
        closeButton.setOnAction(event -> cancelButton.fire());
        HBox leftNodes = new HBox(titleImageView, titleLabel);
        leftNodes.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(leftNodes, Priority.ALWAYS);
        topPane.getChildren().addAll(leftNodes, closeButton);
        HBox.setMargin(closeButton, new Insets(0,24,0,0));
        return topPane;
    }

    public boolean isSaveButtonClick() {
        return saveButtonClick;
    }

    public String getInputText() {
        return inputText;
    }
}
