/*
 * Modal stage owned by the main window that shows a root supplied by the caller in a 500x500
 * transparent borderless scene. The user can drag the window by any point of that root, and the
 * stage keeps the main controller so its content can fetch it.
 */
package Dialogs;

import Controllers.MainController;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import java.io.IOException;

import javafx.scene.Parent;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Main;

public class BaseComplexListDialog extends Stage {

    MainController mainController;
    private double xOffset = 0;
    private double yOffset = 0;

    public BaseComplexListDialog(MainController mainDbComplexListController, Parent root) throws IOException {

        initOwner(Main.getPrimaryStage());
        initModality(Modality.APPLICATION_MODAL);
        mainController = mainDbComplexListController;
        // A press stores the pointer's offset within the scene, and each drag places the window at
        // the screen pointer minus that offset: pressing at (40, 10) and dragging to screen (600,
        // 300) moves the window to (560, 290).
        root.setOnMousePressed(event -> {
            xOffset = event.getSceneX();
            yOffset = event.getSceneY();
        });
        root.setOnMouseDragged(event -> {
            this.setX(event.getScreenX() - xOffset);
            this.setY(event.getScreenY() - yOffset);

        });
        BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT,
                root, 500, 500);
        scene.setFill(Color.TRANSPARENT);
        scene.removeDefaultCSS();
        scene.setSnapEnabled(true);
        setScene(scene);
    }

    public MainController getMainController() {
        return mainController;
    }
}
