package Controllers;

import Helpers.AppLoaderServerService;
import Helpers.AppLoaderService;

import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;

/**
 * Points the progress bar and label at a loader task. Either loader service can be passed in.
 */
public class LoadingDialogController {
    @FXML
    private VBox mainPanel;
    @FXML
    private ProgressBar progressBar;
    @FXML
    private Label percentLabel;

    public void setAppLoaderService(AppLoaderService appLoaderService){
        Task loadTask = appLoaderService.getLoadTask();
        // Unbinds before the reset and the binding so a second call can retarget the controls to
        // a new task without error. The reset to 0 is then replaced by the task's progress.
        progressBar.progressProperty().unbind();
        progressBar.setProgress(0);
        progressBar.progressProperty().bind(loadTask.progressProperty());
        percentLabel.textProperty().unbind();
        percentLabel.textProperty().bind(loadTask.messageProperty());
    }

    public void setAppLoaderService(AppLoaderServerService appLoaderService){
        Task loadTask = appLoaderService.getLoadServerTask();
        progressBar.progressProperty().unbind();
        progressBar.setProgress(0);
        progressBar.progressProperty().bind(loadTask.progressProperty());
        percentLabel.textProperty().unbind();
        percentLabel.textProperty().bind(loadTask.messageProperty());
    }
}
