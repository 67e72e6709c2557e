/*
 * Drives a device firmware update from a modal borderless window. The constructor asks the
 * connected device for its application type. When the type is 0, the update task starts at once in
 * the progress view from getUpdatingBox; otherwise getEraseBox asks the user to confirm erasing
 * the current firmware. Confirming can first copy sessions 1 to 5 back to the device through
 * reWriteSessions, then erases the firmware and registers ConnectedDeviceListener on the
 * controller's connection property. That listener swaps the message when the connection drops and
 * builds the progress view when it returns; the update task's end removes the listener and closes
 * the window.
 */
package Dialogs;

import Controllers.MainController;

import Converters.ComPortDevice.Enums.HostAnswers;

import Data.Models.ProgramModel;

import Helpers.I18N;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Main;

public class FirmwareUpdateMaster extends Stage {
    private final MainController mainController;
    /**
     * Firmware image passed to every update task this window creates, both from the constructor
     * and from the listener.
     */
    private final byte[] firmwareBytes;
    private final VBox mainRootBox;
    private VBox root;
    /**
     * Holds Cancel then OK; the OK handler relies on that order to remove OK as the last child.
     */
    private HBox buttonPanel = new HBox();
    private Button cancelButton = new Button(I18N.get("cancel", true));
    private Label contextLabel;
    /**
     * A single instance, so the same object that is added after the erase is the one removed when
     * the update ends or Cancel is pressed.
     */
    private final ConnectedDeviceListener connectedDeviceListener = new ConnectedDeviceListener();
    private final SimpleBooleanProperty disconnectionDevice = new SimpleBooleanProperty(false);
    /**
     * Compared against 140 to decide whether sessions are rewritten before the erase.
     */
    private final int  currentFirmwareVersion;

    public FirmwareUpdateMaster(MainController mainController, byte[] firmwareBytes, int currentFirmwareVersion) {
        super(StageStyle.TRANSPARENT);
        this.mainController = mainController;
        this.firmwareBytes = firmwareBytes;
        this.currentFirmwareVersion = currentFirmwareVersion;
        initOwner(Main.getPrimaryStage());
        initModality(Modality.APPLICATION_MODAL);
        // Construct Root
        mainRootBox = new VBox();
        mainRootBox.getStyleClass().add("dialog_scene_root_pane");
        mainRootBox.setStyle("-fx-pref-width: 672px;-fx-pref-height: 300px;");
        // With no port device nothing is added, and the window opens with an empty root.
        if(this.mainController.getComPortDevice() != null){
            // -1 is kept when reading the type throws, which routes to the erase view like any
            // type other than 0.
            byte deviceType = -1;
            try {
                deviceType = this.mainController.getComPortDevice().getDeviceAppType();
            } catch (Exception e){
                e.printStackTrace();
            }
            if(deviceType == 0){
                mainRootBox.getChildren().add(getUpdatingBox(this.mainController.getComPortDevice().updateDeviceFirmwareTask(firmwareBytes)));
            } else {
                mainRootBox.getChildren().add(getEraseBox());
            }
        }
        BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, mainRootBox);
        scene.getStylesheets().add(getClass().getResource("/styles/main_style.css").toExternalForm());
        scene.setFill(Color.TRANSPARENT);
        scene.removeDefaultCSS();
        scene.setSnapEnabled(true);
        setScene(scene);
    }

    /**
     * Builds the progress view for one update task, binds its bar and label to that task and
     * starts it on a new thread; each call starts the task it is given, so the callers create a
     * fresh task per call.
     */
    VBox getUpdatingBox(Task<Boolean> updatingTask){
        VBox updatingBox = new VBox(10);
        updatingBox.setAlignment(Pos.TOP_CENTER);
        Label contextLabel = new Label(I18N.get("dont_disconnect_device_during_updating", true));
        contextLabel.getStyleClass().add("dialog_label_style");
        contextLabel.setStyle("-fx-font-size: 18px;");
        contextLabel.setWrapText(true);
        VBox.setMargin(contextLabel, new Insets(25));
        // The progress view shrinks the window from the 300px set in the constructor to 200px.
        mainRootBox.setPrefHeight(200);
        mainRootBox.setMaxHeight(200);
        ProgressBar progressBar = new ProgressBar();
        progressBar.setPrefSize(500,8);
        VBox.setMargin(progressBar, new Insets(10));
        Label percentLabel = new Label();
        percentLabel.getStyleClass().add("percent_label_style");
        progressBar.setProgress(0);
        // Unbinding first lets the bar and label follow only this task's progress and message from
        // here on.
        progressBar.progressProperty().unbind();
        progressBar.progressProperty().bind(updatingTask.progressProperty());
        percentLabel.textProperty().unbind();
        percentLabel.textProperty().bind(updatingTask.messageProperty());
        updatingBox.getChildren().addAll(contextLabel, progressBar, percentLabel);
        // Task state changes are delivered on the JavaFX application thread, so the snackbar and
        // close() here run on that thread without runLater.
        updatingTask.stateProperty().addListener((observable, oldState, newState) -> {
            // SUCCEEDED and FAILED both close the dialog, and only SUCCEEDED shows the completion
            // message; a CANCELLED task leaves it open.
            if(newState == Worker.State.SUCCEEDED || newState == Worker.State.FAILED){
                if(newState == Worker.State.SUCCEEDED){
                    mainController.getSnackBarService().getInformationSnackBar(I18N.get("firmware_updating_complete_message", true));
                }
                // Removing a listener that was never added has no effect, which covers the path
                // where the update started straight from the constructor.
                mainController.checkDeviceConnectionProperty().removeListener(connectedDeviceListener);
                close();
            }
        });
        new Thread(updatingTask).start();
        return updatingBox;
    }

    /**
     * Confirmation view shown when the device type is not 0; it also sets the root and
     * contextLabel fields that ConnectedDeviceListener updates later.
     */
    VBox getEraseBox() {
        root = new VBox(5);
        root.setAlignment(Pos.CENTER);
        contextLabel = new Label(I18N.get("erase_firmware_alarm_message", true));
        contextLabel.setWrapText(true);
        contextLabel.getStyleClass().add("dialog_label_style");
        contextLabel.setStyle("-fx-font-size: 18px");
        VBox.setMargin(contextLabel, new Insets(25, 25, 0, 25));
        Button okButton = new Button("Ok");
        okButton.getStyleClass().add("simple_gradient_background_button");
        cancelButton.getStyleClass().add("simple_border_gradient_button");
        okButton.setOnAction(event -> {
            if(mainController.getComPortDevice() == null){
                return;
            }
            // Below version 140 the sessions are rewritten first. The worker thread closes the
            // progress dialog through runLater when it finishes, and showAndWait blocks this
            // handler until then, so the erase below starts only after that dialog closes.
            if(currentFirmwareVersion < 140) {
                ProgressIndicatorDialog progressIndicatorDialog = new ProgressIndicatorDialog();
                new Thread(() -> reWriteSessions(progressIndicatorDialog)).start();
                progressIndicatorDialog.showAndWait();
            }
            // Registered before the erase command is sent, so every connection change from then on
            // reaches the listener.
            mainController.checkDeviceConnectionProperty().addListener(connectedDeviceListener);
            cancelButton.setDisable(true);
            // Removes OK, the last child, so the erase cannot be sent a second time; Cancel stays
            // disabled until the listener sees the connection drop.
            buttonPanel.getChildren().remove(buttonPanel.getChildren().size() - 1);
            System.out.println("Delete firmware answer - " + mainController.getComPortDevice().eraseDeviceFirmware() );
        });
        cancelButton.setOnAction(value -> {
            mainController.checkDeviceConnectionProperty().removeListener(connectedDeviceListener);
            close();
        });
        buttonPanel.setAlignment(Pos.CENTER);
        HBox.setMargin(okButton, new Insets(0, 55, 0, 0));
        HBox.setMargin(cancelButton, new Insets(0, 16, 0, 0));
        buttonPanel.getChildren().addAll(cancelButton, okButton);
        VBox.setMargin(buttonPanel, new Insets(63, 0, 28, 0));
        root.getChildren().addAll(contextLabel, buttonPanel);
        return root;
    }

    /**
     * Reacts to the controller's connection property after an erase. On true it replaces the
     * root's single child with a progress view for a new update task. On false it shows the
     * next-step message, re-enables Cancel and sets the window height to 200px. Both branches post
     * their UI work through runLater.
     */
    private class ConnectedDeviceListener implements ChangeListener<Boolean> {
        public ConnectedDeviceListener(){}
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            if (newValue) {
                Platform.runLater(() -> {
                    // Only a lone existing child is removed; in the flow above that child is the
                    // erase view.
                    if(mainRootBox.getChildren().size() == 1){
                        mainRootBox.getChildren().remove(0);
                    }
                    mainRootBox.getChildren().add(getUpdatingBox(mainController.getComPortDevice().updateDeviceFirmwareTask(firmwareBytes)));
                });
            } else {
                Platform.runLater(() -> {
                    System.out.println("Connection Device Listener - false");
                    System.out.println("Update context label");
                    // Uses the contextLabel field set by getEraseBox, not the local label of the
                    // same name in getUpdatingBox.
                    contextLabel.setText(I18N.get("updating_firmware_next_message", true));
                    cancelButton.setDisable(false);
                    mainRootBox.setPrefHeight(200);
                    mainRootBox.setMaxHeight(200);
                });
            }
        }
    }

    /**
     * Runs on a worker thread and reads the program list of each session from 1 to 5, writing back
     * every non-null list. Write errors are caught inside saveProgramListToDeviceSessionAction,
     * while an exception during a read ends the loop and skips the remaining sessions. The
     * progress dialog is closed afterwards in either case, which releases the showAndWait in the
     * OK handler.
     */
    private void reWriteSessions(ProgressIndicatorDialog progressIndicatorDialog){
        if(mainController.getComPortDevice() != null){
            List<ProgramModel> sessionProgramList = new ArrayList<>();
            try {
                for (byte i = 1; i <= 5; i++) {
                    sessionProgramList = mainController.getComPortDevice().getProgramListBySessionId(i);
                    if (sessionProgramList != null) {
                        saveProgramListToDeviceSessionAction(i, sessionProgramList);
                    }
                }
            } catch (Exception exception){
                exception.printStackTrace();
            }
        }
        Platform.runLater(progressIndicatorDialog::close);
    }

    /**
     * Writes one session's programs to the device and passes the device answer to
     * HostAnswers.IsResultOk. Any exception is printed and swallowed, so reWriteSessions goes on
     * with the next session.
     */
    public void saveProgramListToDeviceSessionAction(byte sessionId, List<ProgramModel> programModelList){
        if(mainController.getComPortDevice() != null) {
            try {
               HostAnswers.IsResultOk(mainController.getComPortDevice().writeProgramModelListToDeviceSessionSweeper(sessionId, programModelList));
            } catch (Exception exception){
                exception.printStackTrace();
                System.out.println("writeSessionToDevice exception " + exception);
            }
        }
    }
}
