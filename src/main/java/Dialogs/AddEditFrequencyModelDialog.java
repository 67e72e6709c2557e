/*
 * Builds a window-modal, transparent, borderless dialog for adding or editing a frequency model,
 * with a layout and controller picked by the device type that Main reports. The constructor first
 * picks one of three FXML layouts, using the two-channel layout for any other device type, and
 * loads it with the calling scene controller's resource bundle. It then passes the matching
 * controller the program scene controller, the frequency model and this stage. Dragging the root
 * pane moves the stage by the offsets recorded on mouse press. Each device branch fixes a width of
 * 850, 750 or 450 pixels and a minimum height of 680 pixels before the scene is set.
 */
package Dialogs;

import Controllers.AddEditFrequencyModelControllerTest;
import Controllers.AddEditFrequencyModelControllerTestOneChannel;
import Controllers.AddEditFrequencyModelControllerTestThreeChannels;
import Controllers.CreateNewProgramSceneController;

import Data.Models.FrequencyModel;

import Enums.DeviceType;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Main;

public class AddEditFrequencyModelDialog extends Stage {
    /**
     * Scene coordinates of the last mouse press on the root pane. A drag subtracts them from the
     * pointer's screen position so the grabbed point stays under the cursor. For example, a press
     * at scene x 100 followed by a drag to screen x 600 puts the stage at x 500.
     */
    private double xOffset = 0, yOffset = 0;

    public AddEditFrequencyModelDialog(FrequencyModel currentFrequency, CreateNewProgramSceneController createNewProgramSceneController) {
        // The TRANSPARENT style gives the stage no native decorations, so the BorderlessScene set
        // below supplies the whole window.
        super(StageStyle.TRANSPARENT);
        initOwner(Main.getPrimaryStage());
        // WINDOW_MODAL blocks input to the owner, the primary stage, only while this dialog is
        // open.
        initModality(Modality.WINDOW_MODAL);
        // A null model means a new frequency is being added, so the controller always receives a
        // non-null model to fill in.
        if (currentFrequency == null) {
            currentFrequency = new FrequencyModel();
        }

        final String threeChannelFxmlPath = "/fxml/add_edit_frequency_model_test_three_channels.fxml";
        final String twoChannelFxmlPath = "/fxml/add_edit_frequency_model_test.fxml";
        final String oneChannelFxmlPath = "/fxml/add_edit_frequency_model_test_one_channel.fxml";

        FXMLLoader fxmlLoader = null;

        // The device type decides the layout: PARTNER_CT gets the one-channel FXML, SWEEPER_CT the
        // two-channel FXML and SWEEPER_CT_2 the three-channel FXML.
        if (Main.getDeviceType() == DeviceType.PARTNER_CT) {
            fxmlLoader = new FXMLLoader(getClass().getResource(oneChannelFxmlPath), createNewProgramSceneController.getResourceBundle());
        }

        if (Main.getDeviceType() == DeviceType.SWEEPER_CT) {
            fxmlLoader = new FXMLLoader(getClass().getResource(twoChannelFxmlPath), createNewProgramSceneController.getResourceBundle());
        }

        if (Main.getDeviceType() == DeviceType.SWEEPER_CT_2) {
            fxmlLoader = new FXMLLoader(getClass().getResource(threeChannelFxmlPath), createNewProgramSceneController.getResourceBundle());
        }

        // Any device type not matched above falls back to the two-channel layout.
        if (fxmlLoader == null) {
            fxmlLoader = new FXMLLoader(getClass().getResource(twoChannelFxmlPath), createNewProgramSceneController.getResourceBundle());

        }

        // If loading throws, the stack trace is printed and the screen stays null. Each device
        // branch below then returns before any scene is set.
        VBox addEditFrequencyModelScreen = null;
        try {
            addEditFrequencyModelScreen = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Main.getDeviceType() == DeviceType.SWEEPER_CT_2) {
            // getController returns the controller that the loaded FXML declares, so this type
            // must match the three-channel layout chosen above.
            AddEditFrequencyModelControllerTestThreeChannels addEditFrequencyModelController = fxmlLoader.getController();
            addEditFrequencyModelController.setCreateNewProgramSceneController(createNewProgramSceneController);
            addEditFrequencyModelController.setFrequencyModel(currentFrequency);
            // Returning here ends the constructor early, so no drag handlers, size limits or scene
            // are set up.
            if (addEditFrequencyModelScreen == null)
                return;

            addEditFrequencyModelScreen.setOnMousePressed(event -> {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            });
            addEditFrequencyModelScreen.setOnMouseDragged(event -> {
                setX(event.getScreenX() - xOffset);
                setY(event.getScreenY() - yOffset);
            });

            // Handing this stage to the controller lets the controller act on this dialog window.
            addEditFrequencyModelController.setCurrentStage(this);

            // The inline style declares -width and -height and uses them for the pane's preferred,
            // maximum and minimum width and its minimum height. The stage limits below repeat the
            // same numbers.
            final String styleValue = "" +
                    "-width: 850px;\n" +
                    "    -height: 680px;\n" +
                    "    -fx-pref-width: -width;\n" +
                    "    -fx-max-width: -width;\n" +
                    "    -fx-min-width: -width;\n" +
                    "    -fx-min-height: -height;";

            addEditFrequencyModelScreen.setStyle(styleValue);
            setMinHeight(680);
            // Equal minimum and maximum widths fix the stage at 850 pixels wide, while the height
            // may grow from 680.
            setMinWidth(850);
            setMaxWidth(850);

            // The transparent fill lets the pane's own background shape the window,
            // removeDefaultCSS drops the library's stylesheet, and setSnapEnabled turns on the
            // library's window snapping.
            BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, addEditFrequencyModelScreen);
            scene.setFill(Color.TRANSPARENT);
            scene.removeDefaultCSS();
            scene.setSnapEnabled(true);
            setScene(scene);
        }

        // The two-channel case repeats the same steps with its own controller type and a 750-pixel
        // width.
        if (Main.getDeviceType() == DeviceType.SWEEPER_CT) {
            AddEditFrequencyModelControllerTest addEditFrequencyModelController = fxmlLoader.getController();
            addEditFrequencyModelController.setCreateNewProgramSceneController(createNewProgramSceneController);
            addEditFrequencyModelController.setFrequencyModel(currentFrequency);
            if (addEditFrequencyModelScreen == null)
                return;

            addEditFrequencyModelScreen.setOnMousePressed(event -> {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            });
            addEditFrequencyModelScreen.setOnMouseDragged(event -> {
                setX(event.getScreenX() - xOffset);
                setY(event.getScreenY() - yOffset);
            });

            addEditFrequencyModelController.setCurrentStage(this);

            final String styleValue = "" +
                    "-width: 750px;\n" +
                    "    -height: 680px;\n" +
                    "    -fx-pref-width: -width;\n" +
                    "    -fx-max-width: -width;\n" +
                    "    -fx-min-width: -width;\n" +
                    "    -fx-min-height: -height;";

            addEditFrequencyModelScreen.setStyle(styleValue);
            setMinHeight(680);
            setMinWidth(750);
            setMaxWidth(750);

            BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, addEditFrequencyModelScreen);
            scene.setFill(Color.TRANSPARENT);
            scene.removeDefaultCSS();
            scene.setSnapEnabled(true);
            setScene(scene);
        }


        // The one-channel case repeats the same steps with its own controller type and a 450-pixel
        // width.
        if (Main.getDeviceType() == DeviceType.PARTNER_CT) {
            AddEditFrequencyModelControllerTestOneChannel addEditFrequencyModelController = fxmlLoader.getController();
            addEditFrequencyModelController.setCreateNewProgramSceneController(createNewProgramSceneController);
            addEditFrequencyModelController.setFrequencyModel(currentFrequency);
            if (addEditFrequencyModelScreen == null)
                return;

            addEditFrequencyModelScreen.setOnMousePressed(event -> {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            });
            addEditFrequencyModelScreen.setOnMouseDragged(event -> {
                setX(event.getScreenX() - xOffset);
                setY(event.getScreenY() - yOffset);
            });

            addEditFrequencyModelController.setCurrentStage(this);

            final String styleValue = "" +
                    "-width: 450px;\n" +
                    "    -height: 680px;\n" +
                    "    -fx-pref-width: -width;\n" +
                    "    -fx-max-width: -width;\n" +
                    "    -fx-min-width: -width;\n" +
                    "    -fx-min-height: -height;";

            addEditFrequencyModelScreen.setStyle(styleValue);
            setMinHeight(680);
            setMinWidth(450);
            setMaxWidth(450);


            setMaxWidth(450);
            setMinWidth(450);

            BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, addEditFrequencyModelScreen);
            scene.setFill(Color.TRANSPARENT);
            scene.removeDefaultCSS();
            scene.setSnapEnabled(true);
            setScene(scene);
        }
    }
}
