/*
 * Shows a modal loading window from FXML while an update is fetched through the given
 * AppLoaderServerService, then hands over to an external updater. When the stage starts showing, a
 * background task calls startLoadUpdate and stores its result, and the task's state listener
 * decides what follows. After a completed load it prepares FileUpdater.jar and deletes
 * config.property. On Windows it then launches the updater with the bundled runtime and closes the
 * application; on other systems it asks the user to restart. A load that did not complete, or a
 * failed task, just closes the window.
 */
package Dialogs;

import Controllers.LoadingDialogController;

import Helpers.AppLoaderServerService;
import Helpers.I18N;
import Helpers.StaticHelpers;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.samuelcampos.usbdrivedetector.utils.OSType;
import net.samuelcampos.usbdrivedetector.utils.OSUtils;

import sample.Main;

public class LoadingDialog extends Stage {

    public LoadingDialog(AppLoaderServerService appLoaderService) {
        super(StageStyle.TRANSPARENT);
        initOwner(Main.getPrimaryStage());
        initModality(Modality.APPLICATION_MODAL);
        // Construct Root
        Parent root = null;
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/dialogs/loading_dialog.fxml"));
        try {
            root = fxmlLoader.load();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        if (root != null) {
            BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
            // The controller exists only after load(), so it is fetched here and given the same
            // service the task uses.
            LoadingDialogController loadingDialogController = fxmlLoader.getController();
            loadingDialogController.setAppLoaderService(appLoaderService);
            // Carries the load result to the state listener, since the Void task itself returns
            // null.
            SimpleBooleanProperty loadFileCompleted = new SimpleBooleanProperty(false);
            Task<Void> loadTask = new Task<Void>() {
                @Override
                protected Void call() {
                    try {
                        // An IOException is caught here, so the task still ends SUCCEEDED with the
                        // flag false and the dialog closes; other exceptions end the task FAILED.
                        loadFileCompleted.setValue(appLoaderService.startLoadUpdate());
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                    return null;
                }
            };
            // State changes arrive on the JavaFX application thread, and SUCCEEDED comes after
            // call() has set the flag.
            loadTask.stateProperty().addListener((observable, oldState, newState) -> {
                if (newState == Worker.State.SUCCEEDED) {
                    if (loadFileCompleted.get()) {
                        String fileUpdaterJarName = "FileUpdater.jar";
                        File appDirectory = StaticHelpers.getApplicationDirectory();
                        File fileUpdaterJarFile = new File(appDirectory.getAbsolutePath() + File.separator + fileUpdaterJarName);
                        File runtimeDirectory = new File(appDirectory.getAbsolutePath() + File.separator + "java");
                        System.out.println("File update path - " + fileUpdaterJarFile.getAbsolutePath());
                        // On Windows the updater jar is exported from the application's resources
                        // into the application directory, but only when it is not already there.
                        if (OSUtils.getOsType() == OSType.WINDOWS && !fileUpdaterJarFile.exists()) {
                            try {
                                StaticHelpers.ExportResource(fileUpdaterJarName, appDirectory.toPath(),false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("Cannot export jar from resources");
                                System.err.println(e.getMessage());
                            }
                        }
                        // config.property in the data folder is deleted after every completed
                        // load, on every platform.
                        File configFile = new File(Main.getDataFolderPath().getPath() + File.separator + "config.property");
                        if(configFile.exists()){
                            configFile.delete();
                        }
                        // Built from the application directory with backslashes, so the path only fits
                        // Windows; it is used only inside the Windows branch below.
                        String javaExePath = appDirectory.getAbsolutePath()+"\\runtime\\bin\\java.exe";
                        String updaterPath = fileUpdaterJarFile.getAbsolutePath();
                        System.out.println("JavaExePath - " + javaExePath);
                        System.out.println("Updater path - " + updaterPath);
                        String commandString = javaExePath + " -jar " + updaterPath;
                        System.out.println("Command - " + commandString);
                        if (OSUtils.getOsType() == OSType.WINDOWS) {
                            try {
                                // Each argument is passed separately, so a path containing spaces
                                // stays a single argument; the process runs with the application
                                // directory as its working directory.
                                ProcessBuilder pb = new ProcessBuilder(javaExePath, "-jar", updaterPath);
                                pb.directory(StaticHelpers.getApplicationDirectory());
                                pb.start();
                                System.out.println("Start process complete");
                            } catch (IOException e) {
                                System.out.println("Start process exception - " + e.getMessage());
                                e.printStackTrace();
                            }
                            // The application is closed even when starting the updater threw,
                            // because this call sits outside the try.
                            appLoaderService.getMainController().closeApplication();
                        } else {
                            // Outside Windows nothing is launched; the user is told to restart and
                            // only this dialog closes.
                            Platform.runLater(() -> appLoaderService.getMainController().getSnackBarService().getInformationSnackBar(I18N.get("please_restart_the_program", true)));
                            close();
                        }
                    } else {
                        close();
                    }
                }
                if (newState == Worker.State.FAILED) {
                    System.out.println("Load task failed ");
                    close();
                }
            });
            // The task starts when the stage begins showing, so constructing the dialog alone does
            // not start the load.
            this.setOnShowing(event -> {
                Thread thread = new Thread(loadTask);
                thread.start();
            });
            scene.setMoveControl(root);
            scene.setResizable(false);
            scene.setFill(Color.TRANSPARENT);
            scene.removeDefaultCSS();
            scene.setSnapEnabled(true);
            setScene(scene);
        }
    }
}
