/*
 * Non-modal popup under the main window that offers three choices as buttons and records the
 * clicked one as a small numeric code. Each button sets the code and closes the stage, while
 * losing focus closes it and leaves the code as it was.
 */
package Dialogs;

import Helpers.I18N;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import javafx.scene.control.Button;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Main;

public class ChooseGeneratorDialog extends Stage {

    /**
     * 0 means no choice was made, 1 means inductor, 2 electrodes and 3 both; only the three button
     * handlers change it.
     */
    private byte result = 0;

    public ChooseGeneratorDialog() {
        super(StageStyle.TRANSPARENT);
        initOwner(Main.getPrimaryStage());
        initModality(Modality.NONE);
        VBox root = getRootPane();
        BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
        scene.getStylesheets().add(getClass().getResource("/styles/main_style.css").toExternalForm());
        // The stage closes as soon as it loses focus, for example on a click elsewhere, which
        // makes it behave like a popup; the result then stays 0.
        focusedProperty().addListener((obs, wasFocused, isNowFocused) -> {
            if (!isNowFocused) {
                close();
            }
        });
        // The whole root acts as the handle for dragging the window.
        scene.setMoveControl(root);
        scene.setFill(Color.TRANSPARENT);
        scene.removeDefaultCSS();
        scene.setSnapEnabled(true);
        scene.setResizable(false);
        setScene(scene);
    }

    VBox getRootPane() {
        VBox root = new VBox();
        root.getStyleClass().add("dialog_scene_root_pane");
        root.setStyle("-fx-pref-width: 28px;-fx-pref-height: 240px;");
        Button inductorButton = new Button();
        Button electrodesButton = new Button();
        Button inductorAndElectrodesButton = new Button();
        inductorButton.setText(I18N.get("inductor", true));
        electrodesButton.setText(I18N.get("electrodes", true));
        // The third label joins the first two translated labels with a slash, so it follows
        // whatever language I18N returned.
        inductorAndElectrodesButton.setText(inductorButton.getText() + "/" + electrodesButton.getText());

        inductorButton.getStyleClass().add("start_menu_button_default");
        electrodesButton.getStyleClass().add("start_menu_button_default");
        inductorAndElectrodesButton.getStyleClass().add("start_menu_button_default");

        inductorButton.setOnAction(event -> {
            result = 1;
            close();
        });

        electrodesButton.setOnAction(event -> {
            result = 2;
            close();
        });

        inductorAndElectrodesButton.setOnAction(event -> {
            result = 3;
            close();
        });
        root.getChildren().addAll(inductorButton, electrodesButton, inductorAndElectrodesButton);
        return root;
    }

    public byte getResult() {
        return result;
    }
}
