/*
 * Edits one frequency range for the third channel: start and finish values, a duration and a step.
 * initialize installs text formatters, key shortcuts and a pair of listeners, so editing the
 * duration recomputes the step and editing the step recomputes the duration. Each of those two
 * listeners detaches the other while it writes, which prevents an endless back-and-forth of
 * updates. The owning dialog controller is attached through setAddEditFrequencyModelController and
 * receives Enter, Escape, Z and P presses. setFrequencyModel loads a model into the fields, and
 * getFrequencyModel writes the third-channel range and duration back into all three channels of
 * that model.
 */
package Controls;

import Controllers.AddEditFrequencyModelControllerTestOneChannel;

import Data.Models.FrequencyModel;

import Helpers.I18N;
import Helpers.StaticHelpers;
import Helpers.TextFormatterService;

import Listeners.FocusedTextFieldListener;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class AddEditRangeFrequencyBoxOneChannelController implements Initializable {
    @FXML
    private HBox frequency_time_box;
    @FXML
    private HBox frequency_value_box;
    @FXML
    private VBox third_channel_value_box;
    @FXML
    private HBox third_channel_main_value_box;
    @FXML
    private TextField third_channel_start_value_text_field;
    @FXML
    private TextField third_channel_finish_value_text_field;
    @FXML
    private Label third_channel_value_help_label;
    @FXML
    private VBox third_channel_time_box;
    @FXML
    private Button third_channel_time_scale_button;
    @FXML
    private TextField third_channel_time_text_field;
    @FXML
    private Label third_channel_time_help_label;
    @FXML
    private VBox third_channel_step_box;
    @FXML
    private Button third_channel_step_scale_button;
    @FXML
    private TextField third_channel_step_text_field;
    @FXML
    private Label third_channel_step_help_label;
    @FXML
    private Label value_title_label;
    @FXML
    private Label time_title_label;

    // Range mode
    private boolean timeLockedMode = false;
    private boolean valueLockedMode = false;
    private boolean timeLockedMode1 = false;
    private boolean valueLockedMode1 = false;

    private double channel2CurrentLimit = 8000000.0; // 8MHz
    private final double inductorMaxValue = 1000000.0; // 1MHz
    private final double electrodeMaxValue = 8000000.0; // 8MHz
    private double channel2CurrentLimitKHz = 8000.0; // 8MHz
    private final double inductorMaxValueKHz = 1000.0; // 1MHz
    private final double electrodeMaxValueKHz = 8000.0; // 8MHz


    /**
     * Only thirdChannelScaleBox is placed in the scene (see initialize). Its selected index
     * decides whether getThirdChannelValue multiplies the entered values by 1000.
     */
    private final OptionalsBoxControl electrodesScaleBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();
    private final OptionalsBoxControl inductorScaleBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();
    private final OptionalsBoxControl thirdChannelScaleBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();

    /**
     * Listeners are kept in fields so the very same instances can be removed and re-added by
     * reference in the two onChange handlers.
     */
    ChangeListener<String> changeElectrodeStepValueListener;
    ChangeListener<String> changeInductorStepValueListener;
    ChangeListener<String> changeThirdChannelStepValueListener;
    ChangeListener<String> changeElectrodeDurationValueListener;
    ChangeListener<String> changeInductorDurationValueListener;
    ChangeListener<String> changeThirdChannelDurationValueListener;

    private AddEditFrequencyModelControllerTestOneChannel addEditFrequencyModelController;

    private FrequencyModel currentFrequencyModel;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Index 0 puts the scale selector in front of the start and finish fields inside the value
        // box.
        third_channel_main_value_box.getChildren().add(0, thirdChannelScaleBox);

        electrodesScaleBox.setSelectedItem(0);
        inductorScaleBox.setSelectedItem(0);
        thirdChannelScaleBox.setSelectedItem(0);

        value_title_label.setText(I18N.get("frequency_values", true));
        time_title_label.setText(I18N.get("duration", true) + "/" + I18N.get("step",false));
        third_channel_step_help_label.setText(I18N.get("step", true));
        third_channel_time_help_label.setText(I18N.get("duration_of_the_range", true));

        third_channel_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(1000000.0, 2));
        third_channel_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(1000000.0, 2));
        third_channel_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
        third_channel_step_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(Double.MAX_VALUE, 2));

        third_channel_start_value_text_field.setOnKeyPressed(this::onKeyPressed);
        third_channel_finish_value_text_field.setOnKeyPressed(this::onKeyPressed);
        third_channel_time_text_field.setOnKeyPressed(this::onKeyPressed);
        third_channel_step_text_field.setOnKeyPressed(this::onKeyPressed);

        // Listener for duration scale button and text field
        third_channel_time_scale_button.setOnAction(actionEvent -> {
            String temp = "";
            if (third_channel_time_scale_button.getText().equals("hh:mm:ss")) {
                temp = String.valueOf(getThirdChannelDuration());
                // In seconds mode the field takes plain integers, and the formatter is built with
                // 86400, the number of seconds in a day.
                third_channel_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
                third_channel_time_scale_button.setText("sec");
            } else {
                temp = StaticHelpers.longFormatTime(getThirdChannelDuration());
                third_channel_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
                third_channel_time_scale_button.setText("hh:mm:ss");
            }
            third_channel_time_text_field.setText(String.valueOf(temp));
        });

        // Set option to change all parameters depending on duration and steps
        changeThirdChannelStepValueListener = this::onChangeThirdChannelStepValueListener;
        changeThirdChannelDurationValueListener = this::onChangeThirdChannelDurationValueListener;

        // Add ChangeListeners to text fields
        third_channel_start_value_text_field.textProperty().addListener(new ValueTextFieldListener(third_channel_start_value_text_field));
        third_channel_finish_value_text_field.textProperty().addListener(new ValueTextFieldListener(third_channel_finish_value_text_field));
        third_channel_time_text_field.textProperty().addListener(changeThirdChannelDurationValueListener);

        third_channel_start_value_text_field.focusedProperty().addListener(new FocusedTextFieldListener(third_channel_start_value_text_field, true));
        third_channel_finish_value_text_field.focusedProperty().addListener(new FocusedTextFieldListener(third_channel_finish_value_text_field, true));
        third_channel_step_text_field.focusedProperty().addListener(new FocusedTextFieldListener(third_channel_step_text_field, true));
        third_channel_step_text_field.textProperty().addListener(changeThirdChannelStepValueListener);
        third_channel_time_text_field.focusedProperty().addListener(new FocusedTextFieldListener(third_channel_time_text_field, true));
    }

    public void setAddEditFrequencyModelController(AddEditFrequencyModelControllerTestOneChannel addEditFrequencyModelController) {
        this.addEditFrequencyModelController = addEditFrequencyModelController;
    }

    public TextField getThird_channel_time_text_field() {
        return third_channel_time_text_field;
    }

    /**
     * Method for updating value of parameter steps depending on values of start and end values and parameter of
     * duration.
     */
    void updateTimeRangeParameter(TextField startTextField, TextField finishTextField, TextField durationTextField,
                                  TextField stepTextField, Label informationLabel) {
        // Empty start or finish fields count as 0, so a half-filled range still yields a step
        // instead of a parse error.
        float startValue = 0;
        float finishValue = 0;

        if (!startTextField.getText().isEmpty()) {
            startValue = Float.parseFloat(startTextField.getText());
        }

        if (!finishTextField.getText().isEmpty()) {
            finishValue = Float.parseFloat(finishTextField.getText());
        }

        if (informationLabel != null) {
            // Shows the absolute span rounded to two decimals, e.g. start 1000 and finish 250 give
            // 750.
            informationLabel.setText(I18N.get("frequency_range_is", false, StaticHelpers.round(Math.abs(startValue - finishValue), 2)));
        }

        // An empty duration is read as "00:00", i.e. zero seconds.
        String stringTimeValue = "00:00";
        if (!durationTextField.getText().isEmpty()) {
            stringTimeValue = durationTextField.getText();
        }

        int timeValue = 0;
        // A colon marks time notation, which is converted to seconds; anything else is already a
        // plain count of seconds, as in "sec" mode.
        boolean minuteSecMode = stringTimeValue.contains(":");
        if (minuteSecMode) {
            timeValue = StaticHelpers.timeToSec(stringTimeValue);
        } else {
            timeValue = Integer.parseInt(stringTimeValue);
        }

        double stepValue = StaticHelpers.getStepValueForRange(startValue, finishValue, timeValue);
        // A zero step is written as "0" rather than "0.0". Either write fires the step listener
        // unless the caller has detached it first.
        if (stepValue == 0){
            stepTextField.setText(String.valueOf(0));
        } else {
            stepTextField.setText(String.valueOf(StaticHelpers.round(stepValue, 2)));
        }
    }

    /**
     * Keys are ignored until the owning controller has been set. Z and P switch the dialog between
     * range and single mode.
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

    /**
     * Recomputes the duration from the span and the step: seconds = |finish - start| / step,
     * truncated to an int. For example, start 100, finish 1100 and step 10 give 100 seconds.
     */
    void updateTimeParameterByStep(TextField startTextField, TextField finishTextField, TextField durationTextField,
                                   TextField stepTextField) {
        float startValue = 0;
        float finishValue = 0;

        if (!startTextField.getText().isEmpty()) {
            startValue = Float.parseFloat(startTextField.getText());
        }

        if (!finishTextField.getText().isEmpty()) {
            finishValue = Float.parseFloat(finishTextField.getText());
        }

        // As in updateTimeRangeParameter, an empty duration is read as "00:00".
        String stringTimeValue = "00:00";
        if (!durationTextField.getText().isEmpty()) {
            stringTimeValue = durationTextField.getText();
        }
        int timeValue = 0;
        boolean minuteSecMode = stringTimeValue.contains(":");
        if (minuteSecMode) {
            timeValue = StaticHelpers.timeToSec(stringTimeValue);
        } else {
            timeValue = Integer.parseInt(stringTimeValue);
        }

        // Get step value from text field
        double stepValue = 0;
        if (!stepTextField.getText().isEmpty()) {
            stepValue = Double.parseDouble(stepTextField.getText());
        }

        int newDurationValue = (int) (Math.abs(finishValue - startValue) / stepValue);
        // The result keeps the notation the field already had: time notation if it contained a
        // colon, plain seconds otherwise.
        if (minuteSecMode) {
            durationTextField.setText(StaticHelpers.fullFormatTime(newDurationValue));
        } else {
            durationTextField.setText(String.valueOf(newDurationValue));
        }
    }

    /**
     * Deferred with runLater so focus and selection are applied after the current event and layout
     * pass, once the field can accept focus.
     */
    public void refreshValues() {
        Platform.runLater(() -> {
            third_channel_start_value_text_field.requestFocus();
            third_channel_start_value_text_field.selectAll();
        });
    }

    /**
     * Detaching the duration listener while the duration is rewritten stops that write from
     * recomputing the step. Without that, the step write would fire this handler again and loop.
     */
    private void onChangeThirdChannelStepValueListener(ObservableValue<? extends String> observable, String oldValue,
                                                       String newValue) {
        third_channel_time_text_field.textProperty().removeListener(changeThirdChannelDurationValueListener);
        updateTimeParameterByStep(third_channel_start_value_text_field, third_channel_finish_value_text_field,
                third_channel_time_text_field, third_channel_step_text_field);
        third_channel_time_text_field.textProperty().addListener(changeThirdChannelDurationValueListener);
    }

    /**
     * Mirror of the step handler: the step listener is off while the step is rewritten from the
     * new duration, then reattached.
     */
    private void onChangeThirdChannelDurationValueListener(ObservableValue<? extends String> observable, String oldValue,
                                                           String newValue) {
        third_channel_step_text_field.textProperty().removeListener(changeThirdChannelStepValueListener);
        updateTimeRangeParameter(third_channel_start_value_text_field, third_channel_finish_value_text_field,
                third_channel_time_text_field, third_channel_step_text_field, third_channel_value_help_label);
        third_channel_step_text_field.textProperty().addListener(changeThirdChannelStepValueListener);
    }

    /**
     * Change listener for value text fields: resets non-numeric input to zero and resizes the field to its text.
     */
    private class ValueTextFieldListener implements ChangeListener<String>  {

        private final TextField textField;

        ValueTextFieldListener(TextField textField) {
            this.textField = textField;
        }

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // Non-numeric, non-empty text is replaced by "0". That write re-enters this listener
            // with "0", which parses and resizes the field, and the outer call then returns.
            double newValueDouble = 0;
            try {
                newValueDouble = Double.parseDouble(newValue);
            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
                if (!newValue.isEmpty()) {
                    textField.setText("0");
                    return;
                } else {
                    // Empty text is left alone, so the user can clear the field before typing a
                    // new value.
                    newValueDouble = -1;
                }
            }
            // Width is 9 px per character, e.g. "1250.5" has six characters and gets 54 px.
            int newWidth = textField.getText().length() * 9;
            textField.setStyle("-fx-pref-width:" + newWidth + "px;");
            textField.positionCaret(0);
        }
    }

// ------------------------------------------------------------------------------------------------------------------------------
// Model part
// ------------------------------------------------------------------------------------------------------------------------------

    /**
     * Return value of frequency from third channel UI
     *
     */
    public String getThirdChannelValue() {
        // Index 1 means the values were entered in the larger unit and are multiplied by 1000. For
        // example, "2.5" and "3" become "2500.0-3000.0", since Double concatenation adds ".0".
        // Otherwise the raw texts are joined as "start-finish".
        if (thirdChannelScaleBox.getSelectedItemIndex() == 1) {
            return (Double.parseDouble(third_channel_start_value_text_field.getText()) * 1000) + "-" +
                    (Double.parseDouble(third_channel_finish_value_text_field.getText()) * 1000);
        }

        return third_channel_start_value_text_field.getText() + "-" + third_channel_finish_value_text_field.getText();
    }

    /**
     * Return value of frequency duration from third channel UI
     *
     */
    public int getThirdChannelDuration() {
        // The parser follows the button label: time notation when it reads "hh:mm:ss", plain
        // integer seconds otherwise.
        if (third_channel_time_scale_button.getText().equals("hh:mm:ss")) {
            return StaticHelpers.stringTimeToSecLong(third_channel_time_text_field.getText());
        } else {
            return Integer.parseInt(third_channel_time_text_field.getText());
        }
    }

    /**
     * Set models for UI controls
     */
    public void setFrequencyModel(FrequencyModel frequencyModel) {
        // The model is kept so getFrequencyModel later updates the same object rather than a new
        // one. Filling the fields fires their listeners, so the field widths and the step are
        // refreshed from the loaded data.
        currentFrequencyModel = frequencyModel;
        setThirdChannelValue(currentFrequencyModel.getThirdChannelValue());
        setThirdChannelDuration(currentFrequencyModel.getThirdChannelDuration());
    }

    /**
     * Method returns object of frequency range mode
     *
     * @return object of FrequencyModel type where all data from UI fields inserted
     */
    public FrequencyModel getFrequencyModel() {
        // Without a loaded model a new one is created. The single range and duration are copied
        // into the first, second and third channel alike, so every channel carries identical
        // values.
        if (currentFrequencyModel == null) {
            currentFrequencyModel = new FrequencyModel();
        }
        currentFrequencyModel.setFirstChannelValue(getThirdChannelValue());
        currentFrequencyModel.setSecondChannelValue(getThirdChannelValue());
        currentFrequencyModel.setFirstChannelDuration(getThirdChannelDuration());
        currentFrequencyModel.setSecondChannelDuration(getThirdChannelDuration());
        currentFrequencyModel.setThirdChannelValue(getThirdChannelValue());
        currentFrequencyModel.setThirdChannelDuration(getThirdChannelDuration());
        return currentFrequencyModel;
    }

    /**
     * Method returns time locked boolean parameter for frequency range mode
     *
     * @return time locked boolean parameter for frequency range mode
     */
    public boolean isTimeLockedMode() {
        return timeLockedMode;
    }

    /**
     * Method returns value locked boolean parameter for frequency range mode
     *
     * @return value locked boolean parameter for frequency range mode
     */
    public boolean isValueLockedMode() {
        return valueLockedMode;
    }

    /**
     * Set third channel values
     */
    public void setThirdChannelValue(String value) {
        // "100-200" fills start with 100 and finish with 200. A value without "-" is a single
        // frequency and fills both fields.
        if (value.contains("-")){
            String[] valueArray = value.split("-");
            third_channel_start_value_text_field.setText(valueArray[0]);
            third_channel_finish_value_text_field.setText(valueArray[1]);
        } else {
            third_channel_start_value_text_field.setText(value);
            third_channel_finish_value_text_field.setText(value);
        }
    }

    /**
     * Set third channel duration
     */
    private void setThirdChannelDuration(Integer value) {
        // The model holds the duration in seconds. It is displayed via longFormatTime, and setting
        // the text recomputes the step through the duration listener.
        third_channel_time_text_field.setText(StaticHelpers.longFormatTime(value));
    }

}
