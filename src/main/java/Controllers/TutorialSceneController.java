/*
 * Shows tutorial videos in a WebView: each of the four buttons loads its own fixed embedded video
 * page into the same view, replacing whatever it showed before.
 */
package Controllers;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

public class TutorialSceneController implements Initializable {

    @FXML
    private WebView web_view;
    @FXML
    private Button video_1_button, video_2_button, video_3_button, video_4_button;
    @FXML
    private VBox tutorial_root_node;

    /**
     * Fixed embed addresses; the fourth also carries a query parameter, which goes to the page
     * unchanged.
     */
    private final String video1URL = "https://www.youtube.com/embed/_6dtiED_tYU";
    private final String video2URL = "https://www.youtube.com/embed/PLuiixfwAG8";
    private final String video3URL = "https://www.youtube.com/embed/k2_pWg3Htao";
    private final String video4URL = "https://www.youtube.com/embed/cVyYHC4QzCo?list=RD3CxtK7-XtE0";


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Adds a style class for the stylesheet; no page is loaded here, so the view stays empty
        // until a button is pressed.
        web_view.getStyleClass().add("web_view_style");

        video_1_button.setOnAction(event -> {
            web_view.getEngine().load(video1URL);
        });

        video_2_button.setOnAction(event -> {
            web_view.getEngine().load(video2URL);
        });

        video_3_button.setOnAction(event -> {
            web_view.getEngine().load(video3URL);
        });

        video_4_button.setOnAction(event -> {
            web_view.getEngine().load(video4URL);
        });
    }


}
