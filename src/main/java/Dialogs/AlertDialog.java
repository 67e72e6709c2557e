/*
 * Shows a modal yes/no confirmation over the main window, with a title bar, a message and
 * Cancel/Ok buttons, and lets the caller read which button ended it. The constructor stores the
 * two texts and builds the node tree through getRootPane, which calls getTopPane for the title
 * bar. It then wraps that tree in a transparent borderless scene styled by the shared stylesheet.
 * Every way of closing other than Ok leaves the result false, so isResult is only meaningful once
 * the stage has closed.
 */
package Dialogs;

import Helpers.I18N;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Main;

public class AlertDialog extends Stage {

    private String contentString = "";
    private String titleString = "";
    /**
     * Starts false, and only the Ok handler sets it; Cancel and the title bar close button both
     * leave it false.
     */
    private boolean result = false;

    public AlertDialog(String contentString, String titleString) {
        super(StageStyle.TRANSPARENT);
        initOwner(Main.getPrimaryStage());
        // Application-modal, so no other window of the app takes input until this one closes.
        initModality(Modality.APPLICATION_MODAL);
        // Both texts must be stored before getRootPane runs, because the labels copy them when
        // they are created; changing these fields later does not reach the labels.
        this.titleString = titleString;
        this.contentString = contentString;
        VBox root = getRootPane();
        BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
        scene.getStylesheets().add(getClass().getResource("/styles/main_style.css").toExternalForm());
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
        Label contextLabel = new Label(contentString);

        contextLabel.getStyleClass().add("dialog_label_style");
        contextLabel.setStyle("-fx-font-size: 20px");
        VBox.setMargin(contextLabel, new Insets(62, 66, 0, 66));

        contentBox.getChildren().addAll(contextLabel);

        Button okButton = new Button("Ok");
        Button cancelButton = new Button(I18N.get("cancel", false));

        okButton.getStyleClass().add("dialog_save_button_style");
        cancelButton.getStyleClass().add("dialog_cancel_button_style");

        // The result is set before closing, so a caller that reads isResult after the dialog
        // closes sees true.
        okButton.setOnAction(event -> {
            result = true;
            this.close();
        });

        cancelButton.setOnAction(event -> {
            this.close();
        });

        HBox buttonPanel = new HBox();
        buttonPanel.setAlignment(Pos.CENTER_RIGHT);

        HBox.setMargin(okButton, new Insets(0, 55, 0, 0));
        HBox.setMargin(cancelButton, new Insets(0, 16, 0, 0));
        // Cancel is added first, so with right alignment Ok sits at the far right, 55px in from
        // the edge.
        buttonPanel.getChildren().addAll(cancelButton, okButton);

        VBox.setMargin(buttonPanel, new Insets(63, 0, 28, 0));

        root.getChildren().addAll(getTopPane(), contentBox, buttonPanel);
        return root;
    }

    public boolean isResult() {
        return result;
    }

    HBox getTopPane() {
        HBox topPane = new HBox();
        topPane.getStyleClass().add("dialog_top_pane_style");
        Button closeButton = new Button();
        Label titleLabel = new Label();

        ImageView titleImageView = new ImageView(new Image("/assets/icons/add_ico_lavender.png"));
        HBox.setMargin(titleImageView, new Insets(0, 0, 0, 20));
        titleLabel.getStyleClass().add("dialog_title_Label");
        titleLabel.setText(titleString);
        HBox.setMargin(titleLabel, new Insets(0, 0, 0, 15));
        closeButton.getStyleClass().add("close_button");
        closeButton.setOnAction(event -> {
            this.close();
        });

        HBox leftNodes = new HBox(titleImageView, titleLabel);

        leftNodes.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(leftNodes, Priority.ALWAYS);
        topPane.getChildren().addAll(leftNodes, closeButton);
        HBox.setMargin(closeButton, new Insets(0, 24, 0, 0));
        return topPane;
    }
}
