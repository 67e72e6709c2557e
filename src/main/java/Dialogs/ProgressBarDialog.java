/*
 * Runs a Boolean task on a new thread while a modal borderless dialog shows its progress and
 * message, then reports the outcome and closes. The constructor stores the snack bar service and
 * success text used by the state listener. getRootBox builds the view, binds it to the task and
 * starts the task, so the caller passes an unstarted task and only shows the dialog.
 */
package Dialogs;

import Helpers.SnackBarService;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Main;

public class ProgressBarDialog extends Stage {

    final SnackBarService snackBarService;
    final String successfulString;

    public ProgressBarDialog(String mainText, Task<Boolean> task, SnackBarService snackBarService, String successfulString) {
        super(StageStyle.TRANSPARENT);
        initOwner(Main.getPrimaryStage());
        initModality(Modality.APPLICATION_MODAL);
        this.snackBarService = snackBarService;
        this.successfulString = successfulString;

        VBox root = getRootBox(mainText, task);

        BorderlessScene dialogLoadingStageScene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
        dialogLoadingStageScene.getStylesheets().add(getClass().getResource("/styles/main_style.css").toExternalForm());
        dialogLoadingStageScene.setMoveControl(root);
        dialogLoadingStageScene.setResizable(false);
        dialogLoadingStageScene.setFill(Color.TRANSPARENT);
        dialogLoadingStageScene.removeDefaultCSS();
        dialogLoadingStageScene.setSnapEnabled(true);
        setScene(dialogLoadingStageScene);
    }

    VBox getRootBox(String contextText, Task<Boolean> updatingTask) {
        VBox rootBox = new VBox(10);
        rootBox.setAlignment(Pos.TOP_CENTER);
        rootBox.getStyleClass().add("dialog_scene_root_pane");

        Label contextLabel = new Label(contextText);
        contextLabel.getStyleClass().add("dialog_label_style");
        contextLabel.setStyle("-fx-font-size: 18px;");
        contextLabel.setWrapText(true);
        VBox.setMargin(contextLabel, new Insets(25d));

        ProgressBar progressBar = new ProgressBar();
        progressBar.setPrefSize(500d, 8d);
        VBox.setMargin(progressBar, new Insets(10d));

        Label percentLabel = new Label();
        percentLabel.getStyleClass().add("percent_label_style");

        progressBar.setProgress(0);
        progressBar.progressProperty().unbind();
        // The bar and label follow the task's progress and message properties, which the task
        // updates from its worker thread and JavaFX delivers on the FX thread.
        progressBar.progressProperty().bind(updatingTask.progressProperty());
        percentLabel.textProperty().unbind();
        percentLabel.textProperty().bind(updatingTask.messageProperty());

        rootBox.getChildren().addAll(contextLabel, progressBar, percentLabel);

        // Only SUCCEEDED and FAILED close the dialog: success shows successfulString, failure
        // shows the thrown exception's message, and a cancelled task leaves it open.
        updatingTask.stateProperty().addListener((observableValue, oldState, newState) -> {
            if (newState == Worker.State.SUCCEEDED) {
                snackBarService.getInformationSnackBar(successfulString);
                close();
            }
            if (newState == Worker.State.FAILED) {
                snackBarService.getInformationSnackBar(updatingTask.getException().getMessage());
                close();
            }
        });

        // The task is started inside getRootBox during construction, so it begins before the
        // dialog is shown.
        new Thread(updatingTask).start();
        return rootBox;
    }
}
