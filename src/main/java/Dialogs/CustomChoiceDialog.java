/*
 * Shows a modal, borderless two-choice dialog owned by the primary stage and records which button
 * closed it. The constructor stores the texts. getRootPane then fills the shared root with the
 * title bar from getTopPane, the message and the two buttons, and that root becomes the
 * BorderlessScene's content and drag handle. Each choice button writes its code into choice before
 * closing, so getChoice read after the window is gone gives 1 for the first button, 2 for the
 * second, and 0 if the title bar's close button was used.
 */
package Dialogs;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import javafx.application.Platform;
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

public class CustomChoiceDialog extends Stage {
    /**
     * Stays 0 unless a choice button closes the dialog; the close button in the title bar leaves
     * it unchanged.
     */
    private byte choice = 0;
    private final String titleString;
    private final String mainString;
    private final String firstButtonText;
    private final String secondButtonText;
    /**
     * Filled by getRootPane; getRoot returns this same instance.
     */
    private final VBox root = new VBox();
    private final Label titleLabel = new Label();

    public CustomChoiceDialog(String titleString, String mainString, String firstButtonText, String secondButtonText){
        super(StageStyle.TRANSPARENT);
        // Owner and modality can only be set before the stage is shown, so they come first.
        initOwner(Main.getPrimaryStage());
        initModality(Modality.APPLICATION_MODAL);
        this.titleString = titleString;
        this.mainString = mainString;
        this.firstButtonText = firstButtonText;
        this.secondButtonText = secondButtonText;
        // The text fields must be assigned above this call, because getRootPane and getTopPane
        // read them to build the labels and buttons.
        VBox root = getRootPane();
        BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
        scene.getStylesheets().add(getClass().getResource("/styles/main_style.css").toExternalForm());
        // Dragging anywhere on the root moves the window.
        scene.setMoveControl(root);
        scene.setResizable(false);
        scene.setFill(Color.TRANSPARENT);
        scene.removeDefaultCSS();
        scene.setSnapEnabled(true);
        setScene(scene);
    }

    /**
     * Adds a style class and children to the root field each time it runs; the constructor calls
     * it once.
     */
    VBox getRootPane(){
        root.getStyleClass().add("dialog_scene_root_pane");
        root.setStyle("-fx-pref-width: 500px; -fx-pref-height: 240px;");
        Label mainLabel = new Label(mainString);
        mainLabel.getStyleClass().add("dialog_label_style");
        mainLabel.setStyle("-fx-font-size: 16px;");
        mainLabel.setWrapText(true);
        VBox.setMargin(mainLabel, new Insets(20));
        Button firstButton = new Button(firstButtonText);
        Button secondButton = new Button(secondButtonText);
        firstButton.getStyleClass().add("simple_gradient_background_button");
        secondButton.getStyleClass().add("simple_border_gradient_button");
        firstButton.setOnAction(event -> {
            choice = 1;
            close();

        });
        secondButton.setOnAction(event -> {
            choice = 2;
            close();
        });
        HBox buttonPanel = new HBox();
        buttonPanel.setAlignment(Pos.CENTER);
        HBox.setMargin(secondButton, new Insets(0,16,0,0));
        // The second button is added first, so it sits on the left and the first button on the
        // right, with the 16px right margin between them.
        buttonPanel.getChildren().addAll(secondButton, firstButton);
        VBox.setMargin(buttonPanel, new Insets(10,0,10,0));
        root.getChildren().addAll(getTopPane(), mainLabel, buttonPanel);
        // An Enter key event that bubbles up to the root fires the first button, which sets choice
        // to 1 and closes the dialog.
        root.setOnKeyPressed(keyEvent -> {
            if(keyEvent.getCode() == KeyCode.ENTER){
                firstButton.fire();
            }
        });
        // Posted with runLater so the focus request runs after construction; the second button
        // gets initial focus.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                secondButton.requestFocus();
            }
        });
        return root;
    }

    public byte getChoice() {
        return choice;
    }

    /**
     * The icon and title on the left are set to grow, which pushes the close button to the right
     * edge; that button closes without touching choice.
     */
    HBox getTopPane(){
        HBox topPane = new HBox();
        topPane.getStyleClass().add("dialog_top_pane_style");
        Button closeButton = new Button();
        ImageView titleImageView = new ImageView(new Image("/assets/icons/add_ico_gray.png"));
        HBox.setMargin(titleImageView, new Insets(0,0,0,20));
        titleLabel.getStyleClass().add( "dialog_title_Label");
        titleLabel.setText(titleString);
        HBox.setMargin(titleLabel, new Insets(0,0,0,15));
        closeButton.getStyleClass().add("close_button");
        closeButton.setOnAction(event -> {
            this.close();
        });
        HBox leftNodes = new HBox(titleImageView, titleLabel);
        leftNodes.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(leftNodes, Priority.ALWAYS);
        topPane.getChildren().addAll(leftNodes, closeButton);
        HBox.setMargin(closeButton, new Insets(0,24,0,0));
        return topPane;
    }

    public VBox getRoot() {
        return root;
    }
}
