/*
 * Collects frequency lists for three output channels from three text areas and turns them into
 * FrequencyModel rows on request. Each area can be filled by typing, pasting or dropping .txt
 * files. initialize binds the translated labels and prompts, and attaches a number-list formatter
 * plus drag, drop and Enter handlers to each area; Enter delegates to the add button of the
 * AddEditFrequencyModelController passed in through the setter. getFrequencyModelList normalizes
 * each area's text, splits it on commas and zips the three lists by position into one model per
 * row, optionally repeating a shorter list's last value. The areas are also exposed through
 * getters so the parent controller can read or reset them.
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;

public class CopyPasteFrequencyListThreeChannelsModeController implements Initializable {

    /**
     * When checked, getFrequencyModelList fills rows past the end of a shorter channel list with
     * that list's last value instead of leaving the channel unset.
     */
    @FXML
    private CheckBox duplicate_frequency_checkbox;
    @FXML
    private Label third_channel_label;

    @FXML
    private TextArea third_channel_frequencies_list_text_area;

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

    /**
     * Parent dialog controller. It stays null until setAddEditFrequencyModelController is called,
     * and the Enter handlers do nothing while it is null.
     */
    private AddEditFrequencyModelController addEditFrequencyModelController;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Labels and prompts are bound rather than set, so their text tracks whatever the I18N
        // binding yields over time.
        electrode_label.textProperty().bind(I18N.createStringBinding("channel1", true));
        inductor_label.textProperty().bind(I18N.createStringBinding("channel2", true));
        third_channel_label.textProperty().bind(I18N.createStringBinding("channel3", true));

        electrodes_frequencies_list_text_area.promptTextProperty().bind(
                I18N.createStringBinding("paste_the_copied_frequencies_or_enter_separated_by_semicolons",
                        false));
        inductor_frequencies_list_text_area.promptTextProperty().bind(
                I18N.createStringBinding("paste_the_copied_frequencies_or_enter_separated_by_semicolons",
                        false));
        third_channel_frequencies_list_text_area.promptTextProperty().bind(
                I18N.createStringBinding("paste_the_copied_frequencies_or_enter_separated_by_semicolons",
                        false));

        example_text_label.textProperty().bind(I18N.createStringBinding("copy_past_frequencies_explanation_text", false));

        duplicate_frequency_checkbox.textProperty().bind(I18N.createStringBinding("duplicate", true));

        // The formatter decides which edits each area accepts before getFrequencyModelList ever
        // reads the text.
        electrodes_frequencies_list_text_area.setTextFormatter(TextFormatterService.getDoubleListTextFormatter());
        inductor_frequencies_list_text_area.setTextFormatter(TextFormatterService.getDoubleListTextFormatter());
        third_channel_frequencies_list_text_area.setTextFormatter(TextFormatterService.getDoubleListTextFormatter());

        electrodes_frequencies_list_text_area.textProperty().addListener((observableValue, newValue, oldValue) ->
                System.out.println("Listener -  "));

        // Drag-over accepts only drags that carry files and do not start from the electrodes area.
        // Accepting a transfer mode here is what lets the drag-dropped handler fire at all.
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

        third_channel_frequencies_list_text_area.setOnDragOver(event -> {
            if (event.getGestureSource() != electrodes_frequencies_list_text_area && event.getDragboard().hasFiles()) {
                event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            }
            event.consume();
        });

        // All three areas share one drop routine, and each passes itself as the area whose text
        // gets replaced.
        electrodes_frequencies_list_text_area.setOnDragDropped(event -> frequenciesListOnDragDropped(event, electrodes_frequencies_list_text_area));

        inductor_frequencies_list_text_area.setOnDragDropped(event -> frequenciesListOnDragDropped(event, inductor_frequencies_list_text_area));

        third_channel_frequencies_list_text_area.setOnDragDropped(event -> frequenciesListOnDragDropped(event, third_channel_frequencies_list_text_area));

        // Enter fires the parent's add button so a list can be submitted from the keyboard. The
        // event is not consumed here, and any line breaks in the text are removed later by
        // checkValueString.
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

        third_channel_frequencies_list_text_area.setOnKeyPressed(keyEvent -> {
            if (addEditFrequencyModelController == null) {
                return;
            }

            if (keyEvent.getCode() == KeyCode.ENTER) {
                addEditFrequencyModelController.getAddFrequencyButton().fire();
            }
        });
    }

    /**
     * Reads every dropped file whose extension is txt, in dragboard order, with Files.readString
     * (UTF-8), and concatenates the contents. Other files are skipped, and a file that fails to
     * read is logged and skipped.
     */
    private void frequenciesListOnDragDropped(DragEvent event, TextArea textArea) {
        Dragboard db = event.getDragboard();
        boolean success = false;
        if (db.hasFiles()) {
            String filesString = "";
            for (File file : db.getFiles()) {
                if (StaticHelpers.getFilenameExtension(file).equals("txt")) {
                    try {
                        // Contents are joined with no separator, so files holding "1,2" and "3"
                        // give "1,23". Only a trailing comma keeps files apart; a trailing newline
                        // does not, because checkValueString strips it.
                        filesString += Files.readString(file.toPath());
                        System.out.println(filesString);
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
            // Replaces rather than appends, so a drop discards anything already typed. If no file
            // qualified, the area ends up empty.
            textArea.setText(filesString);
            success = true;
        }
        // Reports whether the transfer happened to the drag source. The flag is true whenever
        // files were present, even if none of them was read.
        event.setDropCompleted(success);

        event.consume();
    }

    // Turns " do " into a range dash and strips letters and all whitespace
    private String checkValueString(String text) {
        // This runs before spaces are removed, so "1 do 5 Hz" becomes "1-5 Hz", then "1-5Hz", then
        // "1-5". Removing spaces first would give "1do5", whose letters are then stripped to "15".
        String resultText = text.replaceAll(" do ", "-");
        resultText = resultText.replaceAll(" ", "");
        resultText = resultText.replaceAll("[a-zA-Z]", "");
        resultText = resultText.trim();
        // Removes the tabs and line breaks that survive the earlier passes, so pasted "1,\n2"
        // becomes "1,2".
        resultText = resultText.replaceAll("\\s", "");
        return resultText;
    }

    /**
     * Returns an empty list only when all three areas are literally empty. Text that normalizes to
     * nothing, such as a lone space, still yields one row with no channel set, because splitting
     * an empty string gives one empty element.
     */
    public List<FrequencyModel> getFrequencyModelList() {
        List<FrequencyModel> frequencyModelList = new ArrayList<>();

        if (electrodes_frequencies_list_text_area.getText().isEmpty() && inductor_frequencies_list_text_area.getText().isEmpty()
                && third_channel_frequencies_list_text_area.getText().isEmpty()) {
            return frequencyModelList;
        }

        String electrodesValue = checkValueString(electrodes_frequencies_list_text_area.getText());
        String inductorValue = checkValueString(inductor_frequencies_list_text_area.getText());
        String thirdChannelValue = checkValueString(third_channel_frequencies_list_text_area.getText());

        // Values are split on commas only. String.split drops trailing empty pieces, so "1,2,"
        // gives two values. An inner gap such as "1,,2" gives an empty middle value, which leaves
        // that channel unset in that row.
        String[] electrodesStringArray = electrodesValue.split(",");
        String[] inductorStringArray = inductorValue.split(",");
        String[] thirdChannelStringArray = thirdChannelValue.split(",");

        int frequenciesCount = 0;
        // The row count is the length of the longest list; lists of 3, 1 and 1 values give 3 rows.
        frequenciesCount = Math.max(electrodesStringArray.length, inductorStringArray.length);
        frequenciesCount = Math.max(frequenciesCount, thirdChannelStringArray.length);

        for (int i = 0; i < frequenciesCount; i++) {
            FrequencyModel frequencyModel = new FrequencyModel();
            // Every row gets the same output-type value for the third channel, whichever channels
            // end up filled.
            frequencyModel.setOutputTypeThirdChannelValue(3);

            // Worked example with duplicate checked: channel 1 "1,2,3", channel 2 "5" and channel
            // 3 empty give the rows (1,5,-), (2,5,-) and (3,5,-). With duplicate unchecked,
            // channel 2 is set only in the first row. Channel 3 stays unset either way, since its
            // only element is empty.
            if (i < electrodesStringArray.length) {
                String electValue = electrodesStringArray[i];
                if (!electValue.isEmpty()) {
                    // A leading dot gets a zero in front, so ".5" is stored as "0.5". Values stay
                    // strings and are not parsed here.
                    if (electValue.startsWith(".")) {
                        electValue = "0" + electValue;
                    }
                    frequencyModel.setFirstChannelValue(electValue);
                    // Each value taken from a list gets a fixed duration of 300. An empty value
                    // sets neither the value nor the duration.
                    frequencyModel.setFirstChannelDuration(300);
                }
            } else if (duplicate_frequency_checkbox.isSelected()) {
                // Rows beyond this list's length reuse its last element. If that element is empty,
                // the channel stays unset.
                String electValue = electrodesStringArray[electrodesStringArray.length - 1];
                if (!electValue.isEmpty()) {
                    if (electValue.startsWith(".")) {
                        electValue = "0" + electValue;
                    }
                    frequencyModel.setFirstChannelValue(electValue);
                    frequencyModel.setFirstChannelDuration(300);
                }
            }

            // The second and third channels follow the same rules as the first: match by index,
            // skip empties, pad a leading dot, set duration 300, and reuse the last value only
            // when duplicate is checked.
            if (i < inductorStringArray.length) {
                String inductValue = inductorStringArray[i];
                if (!inductValue.isEmpty()) {
                    if (inductValue.startsWith(".")) {
                        inductValue = "0" + inductValue;
                    }
                    frequencyModel.setSecondChannelValue(inductValue);
                    frequencyModel.setSecondChannelDuration(300);
                }
            } else if (duplicate_frequency_checkbox.isSelected()) {
                String inductValue = inductorStringArray[inductorStringArray.length - 1];
                if (!inductValue.isEmpty()) {
                    if (inductValue.startsWith(".")) {
                        inductValue = "0" + inductValue;
                    }
                    frequencyModel.setSecondChannelValue(inductValue);
                    frequencyModel.setSecondChannelDuration(300);
                }
            }

            if (i < thirdChannelStringArray.length) {
                String thirdValue = thirdChannelStringArray[i];
                if (!thirdValue.isEmpty()) {
                    if (thirdValue.startsWith(".")) {
                        thirdValue = "0" + thirdValue;
                    }
                    frequencyModel.setThirdChannelValue(thirdValue);
                    frequencyModel.setThirdChannelDuration(300);
                }
            } else if (duplicate_frequency_checkbox.isSelected()) {
                String thirdValue = thirdChannelStringArray[thirdChannelStringArray.length - 1];
                if (!thirdValue.isEmpty()) {
                    if (thirdValue.startsWith(".")) {
                        thirdValue = "0" + thirdValue;
                    }
                    frequencyModel.setThirdChannelValue(thirdValue);
                    frequencyModel.setThirdChannelDuration(300);
                }
            }
            // A row is added even when all three of its channels were left unset.
            frequencyModelList.add(frequencyModel);
        }

        return frequencyModelList;
    }

    public void refreshValues() {
        // The focus request is posted with Platform.runLater so it runs after the current FX event
        // has finished, leaving the cursor in the first channel area.
        Platform.runLater(() -> electrodes_frequencies_list_text_area.requestFocus());
    }

    /**
     * Must be called before Enter in any area can fire the add button.
     */
    public void setAddEditFrequencyModelController(AddEditFrequencyModelController addEditFrequencyModelController) {
        this.addEditFrequencyModelController = addEditFrequencyModelController;
    }

    /**
     * The three getters return the live controls, so callers can read, clear or rebind their text
     * directly.
     */
    public TextArea getElectrodes_frequencies_list_text_area() {
        return electrodes_frequencies_list_text_area;
    }

    public TextArea getInductor_frequencies_list_text_area() {
        return inductor_frequencies_list_text_area;
    }

    public TextArea getThird_channel_frequencies_list_text_area() {
        return third_channel_frequencies_list_text_area;
    }
}
