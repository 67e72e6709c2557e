/*
 * Holds the controller for a one-value form that edits a single frequency and duration, then
 * writes them into all three channels of a FrequencyModel. initialize sets up the text formatters,
 * the Hz/kHz scaling box and the hh:mm:ss/seconds toggle button. setFrequencyModel loads the
 * model's third-channel value and duration into the fields, and getFrequencyModel reads them back,
 * converting kHz to Hz and either time format to seconds. The scaling box index and the button's
 * text hold the current units, and every getter and setter reads them. Once the parent controller
 * is set, it receives the Enter, Escape, Z and P key presses from both fields.
 */
package Controls;

import Controllers.AddEditFrequencyModelControllerTestOneChannel;

import Data.Models.FrequencyModel;

import Helpers.I18N;
import Helpers.StaticHelpers;
import Helpers.TextFormatterService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class AddEditSingleFrequencyBoxOneChannelController implements Initializable {
    @FXML
    private HBox frequency_time_box;
    @FXML
    private VBox main_box;
    @FXML
    private HBox frequency_value_box;

    @FXML
    private VBox value_vbox;

    @FXML
    private HBox third_channel_value_box;
    @FXML
    private TextField third_channel_value_text_field;
    @FXML
    private HBox third_channel_time_box;
    @FXML
    private Button third_channel_time_scale_button;
    @FXML
    private TextField third_channel_time_text_field;
    @FXML
    private Label value_title_label;
    @FXML
    private Label time_title_label;

    private FrequencyModel currentFrequencyModel;
    private AddEditFrequencyModelControllerTestOneChannel addEditFrequencyModelController;

    private final OptionalsBoxControl electrodesScalingBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();
    private final OptionalsBoxControl inductorScalingBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();
    private final OptionalsBoxControl thirdChannelScalingBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();

    private double channel2CurrentLimit = 8000000;
    private final double inductorMaxValue = 1000000;
    private final double electrodeMaxValue = 8000000;

    private double channel2CurrentLimitKHz = 8000;
    private final double inductorMaxValueKHz = 1000;
    private final double electrodeMaxValueKHz = 8000;

    private boolean valueLockedMode = false;
    private boolean timeLockedMode = false;
    private boolean valueLockedMode1 = false;
    private boolean timeLockedMode1 = false;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        value_title_label.setText(I18N.get("frequency_values", true));
        time_title_label.setText(I18N.get("time", true));

        // 1e6 here and 1000.0 in kHz mode are the same frequency, so the formatter gets matching
        // arguments in each unit.
        third_channel_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(1e6, 2));
        // Index 0 places the unit selector before the text field inside the box.
        third_channel_value_box.getChildren().add(0, thirdChannelScalingBox);

        third_channel_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());

        // The button text is the unit now shown. The duration is read through
        // getThirdChannelDuration before the text changes, because that getter picks its parser
        // from the text. The field is then rewritten in the new unit, so "00:01:30" becomes "90",
        // and "90" goes back through longFormatTime.
        third_channel_time_scale_button.setOnAction(actionEvent -> {
            String temp = "";
            if (third_channel_time_scale_button.getText().equals("hh:mm:ss")) {
                temp = String.valueOf(getThirdChannelDuration());
                // In seconds mode entries are bounded by 86400, a day, as in the range box.
                third_channel_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
                third_channel_time_scale_button.setText("sec");
            } else {
                temp = StaticHelpers.longFormatTime(getThirdChannelDuration());
                // The formatter is swapped before setText, so the rewritten text is checked
                // against the new format.
                third_channel_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
                third_channel_time_scale_button.setText("hh:mm:ss");
            }
            third_channel_time_text_field.setText(String.valueOf(temp));
        });

        // All boxes start at index 0, which is Hz, so values loaded by setThirdChannelValue are
        // shown unscaled at first.
        electrodesScalingBox.setSelectedItem(0);
        inductorScalingBox.setSelectedItem(0);
        thirdChannelScalingBox.setSelectedItem(0);

        // Index 1 shows the value in kHz, otherwise in Hz
        thirdChannelScalingBox.selectedItemIndex.addListener((observable, oldValue, newValue) -> {
            // The text is parsed before the formatter is swapped, so it is still in the old unit.
            double currentValue = Double.parseDouble(third_channel_value_text_field.getText());
            if (newValue.intValue() == 1) {
                third_channel_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                        1000.0, 2));
                // Hz to kHz is rounded to two places, so 1500 shows as 1.5 and 1234 shows as 1.23,
                // which converts back as 1230.0 Hz.
                third_channel_value_text_field.setText(String.valueOf(StaticHelpers.round(currentValue / 1000, 2)));
            } else {
                third_channel_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                        1e6, 2));
                // kHz to Hz is not rounded, so 1.5 becomes 1500.0.
                third_channel_value_text_field.setText(String.valueOf(currentValue * 1000));
            }
        });



        third_channel_value_text_field.textProperty().addListener((obsrvable, oldValue, newValue) -> {
        });

        // Both fields share one handler, so the shortcuts work in whichever field has focus.
        third_channel_value_text_field.setOnKeyPressed(this::onKeyPressed);

        third_channel_time_text_field.setOnKeyPressed(this::onKeyPressed);
    }

    /**
     * Does nothing until the parent is set. Enter fires the parent's add button, Escape closes the
     * parent, and Z and P call its range and single mode buttons. The event is not consumed.
     */
    private void onKeyPressed(KeyEvent keyEvent) {
        if (addEditFrequencyModelController != null) {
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
        }
    }

    public void refreshValues() {
        // runLater queues the focus request to run after the current event is handled. Selecting
        // all lets the next keystroke replace the whole value.
        Platform.runLater(() -> {
            third_channel_value_text_field.requestFocus();
            third_channel_value_text_field.selectAll();
        });
    }

    public void setAddEditFrequencyModelController(AddEditFrequencyModelControllerTestOneChannel addEditFrequencyModelController) {
        this.addEditFrequencyModelController = addEditFrequencyModelController;
    }

    /**
     * Returns the value in Hz as text. An empty field gives "0.0", and in kHz mode the text is
     * multiplied by 1000, so "1.5" gives "1500.0". In Hz mode the text is returned as typed,
     * without being parsed.
     */
    public String getThirdChannelValue() {
        String currentStringValue = third_channel_value_text_field.getText();
        if (currentStringValue.isEmpty()) {
            currentStringValue = "0.0";
        }
        if (thirdChannelScalingBox.getSelectedItemIndex() == 1) {
            return String.valueOf(Double.parseDouble(currentStringValue) * 1000);
        }
        return currentStringValue;

    }

    /**
     * Returns seconds. The button text chooses the parser: stringTimeToSecLong for hh:mm:ss, and
     * Integer.parseInt for plain seconds.
     */
    public Integer getThirdChannelDuration() {
        if (third_channel_time_scale_button.getText().equals("hh:mm:ss")) {
            return StaticHelpers.stringTimeToSecLong(third_channel_time_text_field.getText());
        } else {
            return Integer.parseInt(third_channel_time_text_field.getText());
        }
    }

    public TextField getThird_channel_time_text_field() {
        return third_channel_time_text_field;
    }

    /**
     * Only the third channel is shown in the form. The instance is kept, so getFrequencyModel
     * later updates this same object. The two println calls report whether channels 1 and 2 match.
     */
    public void setFrequencyModel(FrequencyModel frequencyModel) {
        currentFrequencyModel = frequencyModel;
        setThirdChannelValue(currentFrequencyModel.getThirdChannelValue());
        setThirdChannelDuration(currentFrequencyModel.getThirdChannelDuration());
        System.out.println("Is value equals " + currentFrequencyModel.getFirstChannelValue().equals(currentFrequencyModel.getSecondChannelValue()));
        System.out.println("Is durations equals " + (currentFrequencyModel.getFirstChannelDuration() == currentFrequencyModel.getSecondChannelDuration()));
    }

    /**
     * Creates a model if none was set. It then writes the one value and one duration into all
     * three channels, so this form always yields identical channels. Each getter call parses the
     * fields again.
     */
    public FrequencyModel getFrequencyModel() {
        if (currentFrequencyModel == null) {
            currentFrequencyModel = new FrequencyModel();
        }
        currentFrequencyModel.setFirstChannelValue(getThirdChannelValue());
        currentFrequencyModel.setFirstChannelDuration(getThirdChannelDuration());

        currentFrequencyModel.setSecondChannelValue(getThirdChannelValue());
        currentFrequencyModel.setSecondChannelDuration(getThirdChannelDuration());

        currentFrequencyModel.setThirdChannelValue(getThirdChannelValue());
        currentFrequencyModel.setThirdChannelDuration(getThirdChannelDuration());
        return currentFrequencyModel;
    }

    /**
     * For a range "a-b", only the start "a" is shown. If the start is above 1e6, the parent's
     * second-channel output type is set to 5, which requires the parent controller to be set
     * already. The value is in Hz and is shown divided by 1000 (to two places) when kHz is selected.
     */
    public void setThirdChannelValue(String value) {
        // For example, "1500-2000" becomes "1500.0", and then "1.5" if kHz is selected.
        if (value.contains("-")) {
            String[] valueString = value.split("-");
            double doubleValue =  Double.parseDouble(valueString[0]);
            if (doubleValue > 1e6) {
                addEditFrequencyModelController.setOutPutTypSecondChanel(5);
            }
            value = String.valueOf(doubleValue);
        }
        if (thirdChannelScalingBox.getSelectedItemIndex() == 1) {
            value = String.valueOf(StaticHelpers.round(Double.parseDouble(value) / 1000, 2));
        }
        third_channel_value_text_field.setText(value);
    }


    /**
     * longFormatTime gives the hh:mm:ss text that getThirdChannelDuration parses while the button
     * reads "hh:mm:ss".
     */
    private void setThirdChannelDuration(Integer value) {
        third_channel_time_text_field.setText(StaticHelpers.longFormatTime(value));
    }
}
