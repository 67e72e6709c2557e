/*
 * Shows an 80-pixel indeterminate progress indicator in a modal, transparent, borderless window
 * owned by the primary stage. It has no buttons and no move control, so it stays open until code
 * closes it; MailerDialog shows it with showAndWait and closes it from sendMailAction.
 */
package Dialogs;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Main;

public class ProgressIndicatorDialog extends Stage {

    public ProgressIndicatorDialog() {
        super(StageStyle.TRANSPARENT);
        initOwner(Main.getPrimaryStage());
        initModality(Modality.APPLICATION_MODAL);
        HBox root = new HBox();
        ProgressIndicator progressIndicator = new ProgressIndicator();
        root.setStyle("-fx-pref-width: 80px;-fx-pref-height: 80px;");
        progressIndicator.setStyle("-fx-pref-width: 80px;-fx-pref-height: 80px;");
        root.getChildren().add(progressIndicator);
        BorderlessScene dialogLoadingStageScene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
        dialogLoadingStageScene.getStylesheets().add(getClass().getResource("/styles/main_style.css").toExternalForm());
        // Resizing is off so the window keeps the fixed 80 by 80 pixel size set in the styles
        // above.
        dialogLoadingStageScene.setResizable(false);
        dialogLoadingStageScene.setFill(Color.TRANSPARENT);
        dialogLoadingStageScene.removeDefaultCSS();
        dialogLoadingStageScene.setSnapEnabled(true);
        setScene(dialogLoadingStageScene);
    }
}
