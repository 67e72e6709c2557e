/*
 * FXML controller for the load-frequencies-from-file view; the loader injects load_file_button
 * into its annotated field before calling initialize.
 */
package Controls;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;

public class LoadFrequenciesFromFileModeController implements Initializable {

    @FXML
    private Button load_file_button;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

    }
}
