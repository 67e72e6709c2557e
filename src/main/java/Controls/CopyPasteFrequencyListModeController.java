/*
 * Holds the controller for a bulk-entry pane with two text areas, electrodes and inductor, each
 * filled by typing, pasting or dropping .txt files. getFrequencyModelList normalises each area's
 * text, splits it on commas and pairs the items by position into FrequencyModel objects. Electrode
 * items fill channel 1, and inductor items fill channels 2 and 3, each with a 300-second duration.
 * Once the parent controller is set, pressing Enter in either area fires its add button.
 */
package Controls;

import Controllers.AddEditFrequencyModelController;

import Data.Models.FrequencyModel;

import Helpers.I18N;
import Helpers.StaticHelpers;
import Helpers.TextFormatterService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;

public class CopyPasteFrequencyListModeController implements Initializable {
    @FXML
    private Label electrode_label;

    @FXML
    private Label inductor_label;

    @FXML
    private Label example_text_label;

    @FXML
    private TextArea electrodes_frequencies_list_text_area;

    @FXML
    private TextArea inductor_frequencies_list_text_area;

    private AddEditFrequencyModelController addEditFrequencyModelController;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        electrode_label.textProperty().bind(I18N.createStringBinding("electrodes", true));
        inductor_label.textProperty().bind(I18N.createStringBinding("inductor", true));
        electrodes_frequencies_list_text_area.promptTextProperty().bind(I18N.createStringBinding("paste_the_copied_frequencies_or_enter_separated_by_semicolons", false));
        inductor_frequencies_list_text_area.promptTextProperty().bind(I18N.createStringBinding("paste_the_copied_frequencies_or_enter_separated_by_semicolons", false));
        example_text_label.textProperty().bind(I18N.createStringBinding("copy_past_frequencies_explanation_text", false));


        // Both areas use the same list formatter, so typed and pasted input follow one set of
        // rules.
        electrodes_frequencies_list_text_area.setTextFormatter(TextFormatterService.getDoubleListTextFormatter());
        inductor_frequencies_list_text_area.setTextFormatter(TextFormatterService.getDoubleListTextFormatter());

        electrodes_frequencies_list_text_area.textProperty().addListener((observableValue, newValue, oldValue) -> {
            System.out.println("Listener -  ");
        });

        // Accepts a drag only if it carries files and did not start in this area. Consuming the
        // event stops parent nodes from handling it too.
        electrodes_frequencies_list_text_area.setOnDragOver(event -> {
            if (event.getGestureSource() != electrodes_frequencies_list_text_area && event.getDragboard().hasFiles()) {
                event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            }
            event.consume();
        });

        inductor_frequencies_list_text_area.setOnDragOver(event -> {
            if (event.getGestureSource() != electrodes_frequencies_list_text_area && event.getDragboard().hasFiles()) {
                event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            }
            event.consume();
        });

        // One drop handler serves both areas, and the target area is passed in.
        electrodes_frequencies_list_text_area.setOnDragDropped(event -> frequenciesListOnDragDropped(event, electrodes_frequencies_list_text_area));
        inductor_frequencies_list_text_area.setOnDragDropped(event -> frequenciesListOnDragDropped(event, inductor_frequencies_list_text_area));

        // The key event is not consumed, so Enter still puts a line break in the area.
        // checkValueString later removes it along with other whitespace.
        electrodes_frequencies_list_text_area.setOnKeyPressed(keyEvent -> {
            if (addEditFrequencyModelController == null) {
                return;
            }
            if (keyEvent.getCode() == KeyCode.ENTER) {
                addEditFrequencyModelController.getAddFrequencyButton().fire();
            }
        });

        inductor_frequencies_list_text_area.setOnKeyPressed(keyEvent -> {
            if (addEditFrequencyModelController == null) {
                return;
            }
            if (keyEvent.getCode() == KeyCode.ENTER) {
                addEditFrequencyModelController.getAddFrequencyButton().fire();
            }
        });
    }

    /**
     * Joins the contents of every dropped file with a "txt" extension, in dragboard order and with
     * nothing between them, then replaces the area's text with the result. A file that fails to
     * read is skipped after its stack trace is printed. If files were present, the drop counts as
     * done even when none was .txt, and the area is then set to empty text.
     */
    private void frequenciesListOnDragDropped(DragEvent event, TextArea textArea) {
        Dragboard db = event.getDragboard();
        boolean success = false;
        if (db.hasFiles()) {
            String filesString = "";
            for (File file:db.getFiles()) {
                if (StaticHelpers.getFilenameExtension(file).equals("txt")) {
                    try {
                        filesString += Files.readString(file.toPath());
                        System.out.println(filesString);
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
            textArea.setText(filesString);
            success = true;
        }
        event.setDropCompleted(success);
        event.consume();
    }

    // Turns "x do y" ranges into "x-y" and strips letters and whitespace
    private String checkValueString(String text) {
        // Order matters: " do " is replaced before spaces are removed, so the dash survives. For
        // example, "100 do 200 Hz" becomes "100-200 Hz", then "100-200Hz", then "100-200". The
        // last step removes tabs and line breaks.
        String resultText = text.replaceAll(" do ", "-");
        resultText = resultText.replaceAll(" ", "");
        resultText = resultText.replaceAll("[a-zA-Z]", "");
        resultText = resultText.trim();
        resultText = resultText.replaceAll("\\s", "");
        return resultText;
    }

    /**
     * Returns an empty list only when both areas are empty. The list length is that of the longer
     * array, so electrodes "1,2,3" with inductor "5" give three models, and only the first has
     * channels 2 and 3 set. String.split drops trailing empty items, so "1,2," yields two items.
     * An empty item in the middle, as in "1,,3", still yields a model with no channel values.
     */
    public List<FrequencyModel> getFrequencyModelList() {
        List<FrequencyModel> frequencyModelList = new ArrayList<>();
        if (electrodes_frequencies_list_text_area.getText().isEmpty() &&
                inductor_frequencies_list_text_area.getText().isEmpty()) {
            return frequencyModelList;
        }
        String electrodesValue = checkValueString(electrodes_frequencies_list_text_area.getText());
        String inductorValue = checkValueString(inductor_frequencies_list_text_area.getText());
        String[] electrodesStringArray = electrodesValue.split(",");
        String[] inductorStringArray = inductorValue.split(",");

        int frequenciesCount = 0;
        frequenciesCount = Math.max(electrodesStringArray.length, inductorStringArray.length);

        for (int i = 0; i < frequenciesCount; i++) {
            FrequencyModel frequencyModel = new FrequencyModel();
            // Every model gets the same third-channel output type, 3, whether or not any values
            // are set.
            frequencyModel.setOutputTypeThirdChannelValue(3);
            if (i < electrodesStringArray.length) {
                String electValue = electrodesStringArray[i];
                if (!electValue.isEmpty()) {
                    // A leading dot gets a 0 prefix, ".5" becoming "0.5". Every dot not preceded
                    // by a digit gets one, so ".5-.7" becomes "0.5-0.7".
                    if (electValue.startsWith(".")) electValue = electValue.replaceAll("(?<![0-9])\\.", "0.");
                    frequencyModel.setFirstChannelValue(electValue);
                    // Each filled channel gets a fixed duration of 300 seconds.
                    frequencyModel.setFirstChannelDuration(300);
                }
            }

            if (i < inductorStringArray.length) {
                String inductValue = inductorStringArray[i];
                if (!inductValue.isEmpty()) {
                    if (inductValue.startsWith(".")) inductValue = inductValue.replaceAll("(?<![0-9])\\.", "0.");
                    frequencyModel.setSecondChannelValue(inductValue);
                    frequencyModel.setSecondChannelDuration(300);

                    // The inductor value is copied into channel 3 as well, so channels 2 and 3
                    // always match.
                    frequencyModel.setThirdChannelValue(inductValue);
                    frequencyModel.setThirdChannelDuration(300);
                }
            }
            frequencyModelList.add(frequencyModel);
        }
        return frequencyModelList;
    }

    public void refreshValues() {
        // runLater runs the focus request after the current event is handled.
        Platform.runLater(() -> electrodes_frequencies_list_text_area.requestFocus());
    }


    public void setAddEditFrequencyModelController(AddEditFrequencyModelController addEditFrequencyModelController) {
        this.addEditFrequencyModelController = addEditFrequencyModelController;
    }

    public TextArea getElectrodes_frequencies_list_text_area() {
        return electrodes_frequencies_list_text_area;
    }

    public TextArea getInductor_frequencies_list_text_area() {
        return inductor_frequencies_list_text_area;
    }
}
