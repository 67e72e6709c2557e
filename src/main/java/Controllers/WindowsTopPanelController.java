/*
 * Runs the window's top panel: it shows the application name, version, bit type and device type,
 * closes the application through MainController, iconifies the primary stage and toggles the
 * window between the primary screen's visual bounds and the bounds it had before. The toggle state
 * lives in maxSizeMode and the saved last* bounds, which only the max button handler reads and
 * writes; a double click on the panel reuses that handler. setMainController must be called before
 * the close button is used.
 */
package Controllers;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.stage.Screen;
import javafx.stage.Window;

import sample.Main;

public class WindowsTopPanelController implements Initializable {

    @FXML
    private Label app_name_label;
    @FXML
    private Button hide_button, max_button, close_button;
    @FXML
    private HBox windows_top_panel_root;

    private MainController mainController;

    /**
     * Window bounds saved just before maximizing and put back on restore; they stay zero until the
     * first maximize.
     */
    private double lastX = 0.0;
    private double lastY = 0.0;
    private double lastWidth = 0.0;
    private double lastHeight = 0.0;
    /**
     * True while the window fills the screen; flipped at the end of every max button action.
     */
    boolean maxSizeMode = false;
    /**
     * Fixed title prefix built in initialize; updateTitle appends to this rather than to the
     * current label text.
     */
    String titleText = "";

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        close_button.setOnAction(event -> {
            mainController.closeApplication();
        });

        // ========================================================================== Setting Application Title
        titleText = Main.getConfigPropertiesService().getApplicationName() + "  " + Main.getConfigPropertiesService().getApplicationVersion()
                + "    " + Main.getConfigPropertiesService().getBitType() + "    ";
        // The device type is only the first suffix; updateTitle replaces it later.
        app_name_label.setText(titleText + Main.getDeviceType().toString());
        // ==========================================================================

        // ========================================================================== Hiding main window
        hide_button.setOnAction(event -> {
            Main.getPrimaryStage().setIconified(true); // Hiding window
        });
        // ==========================================================================

        // ========================================================================== Maximizing Application
        windows_top_panel_root.setOnMouseClicked(mouseEvent -> {
            // Only a primary-button double click counts; fire runs the same toggle and delivers
            // the event with the button as its source, so the cast to Node below holds.
            if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
                if (mouseEvent.getClickCount() == 2) {
                    max_button.fire();
                }
            }
        });// Maximizing window by double click on the top panel
        max_button.setOnAction(event -> {
            Node n = (Node) event.getSource();
            // Resizes whichever window holds the button, not a fixed stage reference.
            Window w = n.getScene().getWindow();

            //Retrieve current window bounds
            double currentX = w.getX();
            double currentY = w.getY();
            double currentWidth = w.getWidth();
            double currentHeight = w.getHeight();

            //get Screen
            Screen screen = Screen.getPrimary();
            // Visual bounds leave out areas such as taskbars, so the maximized window stays clear
            // of them.
            Rectangle2D bounds = screen.getVisualBounds();

            if (!maxSizeMode) {
                //set stage X and Y from minX and minY
                w.setX(bounds.getMinX());
                w.setY(bounds.getMinY());
                //set stage new size: width and height
                w.setWidth(bounds.getWidth());
                w.setHeight(bounds.getHeight());
                // Bounds were read before the resize and are saved only now, so they are the
                // pre-maximize values: an 800x600 window at 100,50 fills the screen and is later
                // put back at 100,50 as 800x600.
                lastX = currentX;
                lastY = currentY;
                lastWidth = currentWidth;
                lastHeight = currentHeight;

                // Clearing removes every style class on the root before adding the one for this
                // mode, so classes of the two modes never mix.
                Main.getMainParent().getStyleClass().clear();
                Main.getMainParent().getStyleClass().add("main_scene_root_node_without_shadow");
                max_button.setStyle("-fx-background-image: url(/assets/icons/de_max_windows_ico.png)");
                windows_top_panel_root.setStyle("-fx-background-insets: 0;");

            } else {
                //back to previous state
                w.setX(lastX);
                w.setY(lastY);
                w.setWidth(lastWidth);
                w.setHeight(lastHeight);

                Main.getMainParent().getStyleClass().clear();
                Main.getMainParent().getStyleClass().add("main_scene_root_node");
                max_button.setStyle("-fx-background-image: url(/assets/icons/max_windows_ico.png)");
            }
            // Flipped after either branch, so successive clicks alternate between maximize and
            // restore.
            maxSizeMode = !maxSizeMode;
            // Consumed so the action event does not travel on to parent nodes.
            event.consume();
        });// End Maximizing Application
        // ==========================================================================

    }// END INITIALIZE


    /**
     * Wrapped in runLater so callers off the JavaFX thread can use it; the label changes later on
     * that thread, not before this returns.
     */
    public void updateTitle(String updateText) {
        Platform.runLater(() -> app_name_label.setText(titleText + updateText));
    }


    public Label getAppNameLabel() {
        return app_name_label;
    }

    /**
     * Needed before the close button is pressed, as its handler calls this controller without a
     * null check.
     */
    public void setMainController(MainController mainController) {
        this.mainController = mainController;

    }
}
