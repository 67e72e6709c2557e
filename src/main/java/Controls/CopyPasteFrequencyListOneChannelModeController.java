/*
 * Holds the controller for a one-area variant of the bulk-entry pane, filled by typing, pasting or
 * dropping .txt files. getFrequencyModelList normalises the text and splits it on commas, and each
 * item becomes a FrequencyModel with the same value and a 300-second duration in all three
 * channels. Once the parent controller is set, key presses in the area go to it as Enter, Escape,
 * Z and P shortcuts.
 */
package Controls;

import Controllers.AddEditFrequencyModelControllerTestOneChannel;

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

public class CopyPasteFrequencyListOneChannelModeController implements Initializable {

    @FXML
    private Label third_channel_label;

    @FXML
    private TextArea third_channel_frequencies_list_text_area;

    @FXML
    private Label example_text_label;

    private AddEditFrequencyModelControllerTestOneChannel addEditFrequencyModelController;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        third_channel_label.textProperty().bind(I18N.createStringBinding("channel3", true));
        third_channel_frequencies_list_text_area.promptTextProperty().bind(I18N.createStringBinding("paste_the_copied_frequencies_or_enter_separated_by_semicolons", false));
        example_text_label.textProperty().bind(I18N.createStringBinding("copy_past_frequencies_explanation_text", false));


        third_channel_frequencies_list_text_area.setTextFormatter(TextFormatterService.getDoubleListTextFormatter());

        // Accepts any drag that carries files, with no check on where it started. Files that are
        // not .txt are filtered out only on drop.
        third_channel_frequencies_list_text_area.setOnDragOver(event -> {
            if (event.getDragboard().hasFiles()) {
                event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            }
            event.consume();
        });

        third_channel_frequencies_list_text_area.setOnDragDropped(event -> frequenciesListOnDragDropped(event, third_channel_frequencies_list_text_area));

        // Keys are ignored until the parent is set. Enter fires the add button, Escape closes the
        // parent, and Z and P call its range and single mode buttons. The event is not consumed,
        // so Enter still inserts a line break, which checkValueString removes.
        third_channel_frequencies_list_text_area.setOnKeyPressed(keyEvent -> {
            if (addEditFrequencyModelController == null) {
                return;
            }
            if (keyEvent.getCode() == KeyCode.ENTER) {
                addEditFrequencyModelController.getAddFrequencyButton().fire();
            }

            if (keyEvent.getCode() == KeyCode.ESCAPE) {
                addEditFrequencyModelController.close();
            }

            if (keyEvent.getCode() == KeyCode.Z) {
                addEditFrequencyModelController.rangeModeButtonFire();
            }

            if (keyEvent.getCode() == KeyCode.P) {
                addEditFrequencyModelController.singleModeButtonFire();
            }

        });
    }

    /**
     * Joins every dropped .txt file's contents in dragboard order, with nothing between them, and
     * replaces the area's text. A file that fails to read is skipped, and the area is set to empty
     * text if no .txt file was dropped.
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
        // " do " is replaced before spaces are removed, so "5 do 9 kHz" becomes "5-9".
        String resultText = text.replaceAll(" do ", "-");
        resultText = resultText.replaceAll(" ", "");
        resultText = resultText.replaceAll("[a-zA-Z]", "");
        resultText = resultText.trim();
        resultText = resultText.replaceAll("\\s", "");
        return resultText;
    }

    /**
     * The empty check looks at the raw text. Whitespace-only text gets past it, normalises to "",
     * and "".split(",") returns one empty item. That yields a single model with only its output
     * type set. Trailing empty items are dropped by split.
     */
    public List<FrequencyModel> getFrequencyModelList() {
        List<FrequencyModel> frequencyModelList = new ArrayList<>();
        if (third_channel_frequencies_list_text_area.getText().isEmpty()
        ) {
            return frequencyModelList;
        }
        String thirdChannelValue = checkValueString(third_channel_frequencies_list_text_area.getText());

        String[] thirdChannelStringArray = thirdChannelValue.split(",");

        for (String s : thirdChannelStringArray) {
            FrequencyModel frequencyModel = new FrequencyModel();
            frequencyModel.setOutputTypeThirdChannelValue(3);
            String thirdValue = s;
            if (!thirdValue.isEmpty()) {
                // Only one "0" is prefixed at the start, so ".5" becomes "0.5".
                if (thirdValue.startsWith(".")) thirdValue = "0" + thirdValue;
                // The same item fills all three channels, each for 300 seconds, so the one-channel
                // list gives identical channels.
                frequencyModel.setFirstChannelValue(thirdValue);
                frequencyModel.setFirstChannelDuration(300);

                frequencyModel.setSecondChannelValue(thirdValue);
                frequencyModel.setSecondChannelDuration(300);

                frequencyModel.setThirdChannelValue(thirdValue);
                frequencyModel.setThirdChannelDuration(300);
            }

            frequencyModelList.add(frequencyModel);
        }
        return frequencyModelList;
    }

    public void refreshValues() {
        // runLater runs the focus request after the current event is handled, so the area gets
        // focus once the pane is ready for input.
        Platform.runLater(() -> third_channel_frequencies_list_text_area.requestFocus());
    }

    public TextArea getThird_channel_frequencies_list_text_area() {
        return third_channel_frequencies_list_text_area;
    }

    public void setAddEditFrequencyModelController(AddEditFrequencyModelControllerTestOneChannel addEditFrequencyModelController) {
        this.addEditFrequencyModelController = addEditFrequencyModelController;
    }
}
