/*
 * Drives a JavaFX form section that edits a two-channel frequency range: a start and finish
 * frequency, a duration and a step for each channel. Text-change listeners keep each channel's
 * step and duration consistent with its range, and they detach the opposite listener while writing
 * so the two never re-trigger each other. Two lock flags make channel 2 (the inductor fields) copy
 * channel 1 (the electrode fields) and disable channel 2's boxes. Hz/kHz selectors rescale field
 * text and swap text formatters, and the getters convert back to Hz "start-finish" strings for a
 * FrequencyModel. FXML must call initialize before any setter, and
 * setAddEditFrequencyModelController must run before values change, because several paths call
 * that controller without a null check.
 */
package Controls;

import Controllers.AddEditFrequencyModelControllerTest;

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

/**
 * Channel 1 leads: while a lock is on, its edits are pushed into channel 2, and channel 2's
 * matching boxes are disabled so they cannot be edited independently.
 */
public class AddEditRangeFrequencyBoxController implements Initializable {
    /**
     * initialize inserts the channel 1 Hz/kHz selector into this box at index 0, ahead of the FXML
     * children.
     */
    @FXML
    private HBox electrodes_main_value_box;
    /**
     * Receives the channel 2 Hz/kHz selector in the same way.
     */
    @FXML
    private HBox inductor_main_value_box;
    @FXML
    private VBox electrodes_step_box;
    @FXML
    private VBox electrodes_value_box;
    @FXML
    private VBox electrodes_time_box;
    /**
     * Disabled and tinted while valueLockedMode is on; getInductor_value_box exposes it to the
     * parent.
     */
    @FXML
    private VBox inductor_value_box;
    /**
     * Disabled and tinted together with inductor_step_box while timeLockedMode is on.
     */
    @FXML
    private VBox inductor_time_box;
    @FXML
    private VBox inductor_step_box;

    /**
     * Toggles timeLockedMode through timeLockedButtonClick; its style class alternates between
     * locked_button and unlocked_button.
     */
    @FXML
    private Button time_locked_button;               //замок
    /**
     * Toggles valueLockedMode through valueLockedButtonClick, with the same style-class swap.
     */
    @FXML
    private Button value_locked_button;              //замок

    /**
     * Holds text in the unit chosen by electrodesScaleBox: Hz at index 0, kHz at index 1.
     */
    @FXML
    private TextField electrode_start_value_text_field;
    @FXML
    private TextField electrode_finish_value_text_field;
    @FXML
    private TextField inductor_finish_value_text_field;
    @FXML
    private TextField inductor_start_value_text_field;
    @FXML
    private Label value_title_label;                            //название диапозона значений для задаваемых частот
    @FXML
    private Label electrodes_value_sub_label;                   //название канала 1
    @FXML
    private Label inductor_value_sub_label;                     //название канала 2
    @FXML
    private Label time_title_label;
    /**
     * Its text, "hh:mm:ss" or "sec", is the only record of the duration format;
     * getElectrodesDuration and the toggle handler branch on it.
     */
    @FXML
    private Button electrode_time_scale_button;
    /**
     * Editing this text fires changeElectrodeDurationValueListener, which recomputes the channel 1
     * step.
     */
    @FXML
    private TextField electrode_time_text_field;
    @FXML
    private Label electrodes_time_sub_label;                    //название канала 1
    @FXML
    private Button inductor_time_scale_button;
    @FXML
    private TextField inductor_time_text_field;
    @FXML
    private Label inductor_time_sub_label;                      //название канала 2
    @FXML
    private Label electrode_value_help_label;                   //подсказка для 1 канала - диапозон частоты
    @FXML
    private Label inductor_value_help_label;                    //подсказка для 2 канала - диапозон частоты
    @FXML
    private Label electrode_time_help_label;                    //подсказка для 1 канала - продолжительность диапозона
    @FXML
    private Button electrode_step_scale_button;
    /**
     * Editing this text fires changeElectrodeStepValueListener, which recomputes the channel 1
     * duration from the range.
     */
    @FXML
    private TextField electrode_step_text_field;
    @FXML
    private Label electrode_step_help_label;
    @FXML
    private Label inductor_step_help_label;
    @FXML
    private Button inductor_step_scale_button;
    @FXML
    private TextField inductor_step_text_field;
    @FXML
    private Label inductor_time_help_label;

    /**
     * Both flags start true, so until a lock button or setFrequencyModel toggles them, channel 1
     * edits are copied to channel 2.
     */
    private boolean timeLockedMode = true;
    private boolean valueLockedMode = true;

    /**
     * Channel 2 cap in Hz. It is applied when channel 1 values are copied while channel 2 shows
     * Hz, in the harmonic check, and in the channel 2 formatters; setChannel2CurrentLimit changes
     * it.
     */
    private double channel2CurrentLimit = 8000000.0;
    /**
     * Channel 2 formatter cap that the channel 1 scale handler uses when switching back to Hz with
     * the value lock on.
     */
    private final double inductorMaxValue = 1000000.0;
    private final double electrodeMaxValue = 8000000.0;

    /**
     * Channel 2 cap in kHz, used when channel 1 values are copied while channel 2 shows kHz.
     * InductorScaleListener compares it with 1000 and 8000.
     */
    private double channel2CurrentLimitKHz = 8000;
    private final double inductorMaxValueKHz = 1000;
    private final double electrodeMaxValueKHz = 8000;


    /**
     * Each channel gets its own selector instance from the same factory; index 0 means Hz and
     * index 1 means kHz.
     */
    private final OptionalsBoxControl electrodesScaleBox;
    private final OptionalsBoxControl inductorScaleBox;


    /**
     * These listeners are stored once so that the same instance can be removed and added back
     * later; a fresh method reference would be a different object, and removeListener would not
     * find it.
     */
    ChangeListener<String> changeElectrodeStepValueListener;
    ChangeListener<String> changeInductorStepValueListener;
    ChangeListener<String> changeElectrodeDurationValueListener;
    ChangeListener<String> changeInductorDurationValueListener;

    /**
     * Parent dialog controller. onKeyPressed checks it for null, but ValueTextFieldListener and
     * setInductorValue call it directly.
     */
    private AddEditFrequencyModelControllerTest addEditFrequencyModelController;

    public void setAddEditFrequencyModelController(AddEditFrequencyModelControllerTest addEditFrequencyModelController) {
        this.addEditFrequencyModelController = addEditFrequencyModelController;
    }

    /**
     * The constructor runs before FXML injection, so the selectors are built here and only placed
     * into the layout in initialize.
     */
    public AddEditRangeFrequencyBoxController() {
        electrodesScaleBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();
        inductorScaleBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();
    }

    /**
     * Set by setFrequencyModel, then filled and returned by getFrequencyModel, which creates it if
     * it is still null.
     */
    private FrequencyModel currentFrequencyModel;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        //добавить на форму настройку шкалы для поля значения частоты, гц или кгц
        electrodes_main_value_box.getChildren().add(0, electrodesScaleBox);
        inductor_main_value_box.getChildren().add(0, inductorScaleBox);
        electrodesScaleBox.setSelectedItem(0);      //ставим по умолчанию выбор Гц, частота задаётся юзером в Гц
        inductorScaleBox.setSelectedItem(0);        //ставим по умолчанию выбор Гц, частота задаётся юзером в Гц

        value_title_label.setText(I18N.get("frequency_values", true));
        // The title joins two translated keys with "/", because the column holds both the duration
        // and the step fields.
        time_title_label.setText(I18N.get("duration", true) + "/" + I18N.get("step", false));
        electrodes_value_sub_label.setText(I18N.get("channel1", true));
        electrodes_time_sub_label.setText(I18N.get("channel1", true));
        inductor_value_sub_label.setText(I18N.get("channel2", true));
        inductor_time_sub_label.setText(I18N.get("channel2", true));
        electrode_step_help_label.setText(I18N.get("step", true));
        inductor_step_help_label.setText(I18N.get("step", true));
        electrode_time_help_label.setText(I18N.get("duration_of_the_range", true));
        inductor_time_help_label.setText(I18N.get("duration_of_the_range", true));

        //задаем ограничения ввода
        electrode_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(electrodeMaxValue, 2));
        // The start and finish formatters allow two decimals. Channel 1 is capped at
        // electrodeMaxValue and channel 2 at channel2CurrentLimit, both in Hz, matching the Hz
        // default selected above.
        electrode_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(electrodeMaxValue, 2));
        inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimit, 2));
        inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimit, 2));

        // The duration fields start in clock format, to match the "hh:mm:ss" branch of the scale
        // toggles; the step fields use Double.MAX_VALUE, which leaves them with no practical upper
        // bound.
        electrode_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
        inductor_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
        electrode_step_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(Double.MAX_VALUE, 2));
        inductor_step_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(Double.MAX_VALUE, 2));

        //горячие клавиши
        electrode_start_value_text_field.setOnKeyPressed(this::onKeyPressed);
        // All eight fields share onKeyPressed, so the shortcuts work from whichever field has
        // focus.
        electrode_finish_value_text_field.setOnKeyPressed(this::onKeyPressed);
        inductor_start_value_text_field.setOnKeyPressed(this::onKeyPressed);
        inductor_finish_value_text_field.setOnKeyPressed(this::onKeyPressed);
        electrode_time_text_field.setOnKeyPressed(this::onKeyPressed);
        inductor_time_text_field.setOnKeyPressed(this::onKeyPressed);
        electrode_step_text_field.setOnKeyPressed(this::onKeyPressed);
        inductor_step_text_field.setOnKeyPressed(this::onKeyPressed);

        //переключение шкалы ввода времени для первого канала
        electrode_time_scale_button.setOnAction(actionEvent -> {
            // The duration is read before the button text changes, because getElectrodesDuration
            // picks its parser from that text. For example, "00:01:30" would be read as 90 and
            // shown as "90" in seconds mode.
            String temp = "";
            if (electrode_time_scale_button.getText().equals("hh:mm:ss")) {     //если шкала hh:mm:ss
                temp = String.valueOf(getElectrodesDuration());                 //продолжительность диапозона
                // In seconds mode the integer formatter caps the value at 86400, the number of
                // seconds in one day.
                electrode_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
                electrode_time_scale_button.setText("sec");
                // With the time lock on, only channel 2's formatter and button follow here. Its
                // text catches up when the setText below fires the channel 1 duration listener,
                // which copies the new text to channel 2.
                if (timeLockedMode) {                                           //время заблокировано
                    inductor_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
                    inductor_time_scale_button.setText(electrode_time_scale_button.getText());              //и задаём показ такой же шкалы
                }
            } else {
                temp = StaticHelpers.longFormatTime(getElectrodesDuration());
                electrode_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
                electrode_time_scale_button.setText("hh:mm:ss");
                if (timeLockedMode) {
                    inductor_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
                    inductor_time_scale_button.setText(electrode_time_scale_button.getText());
                }
            }
            // This setText fires changeElectrodeDurationValueListener, which recomputes the step
            // from the converted duration.
            electrode_time_text_field.setText(String.valueOf(temp));
        });
        // The channel 2 toggle never touches channel 1, even when the channels are locked.
        inductor_time_scale_button.setOnAction(actionEvent -> {     //аналагично для 2 канала
            String temp = "";
            if (inductor_time_scale_button.getText().equals("hh:mm:ss")) {
                temp = String.valueOf(getInductorDuration());
                inductor_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
                inductor_time_scale_button.setText("sec");
            } else {
                temp = StaticHelpers.longFormatTime(getInductorDuration());
                inductor_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
                inductor_time_scale_button.setText("hh:mm:ss");
            }
            inductor_time_text_field.setText(String.valueOf(temp));
        });

        // The listener is kept in a local variable so the channel 1 handler below can detach and
        // reattach this same instance.
        InductorScaleListener inductorScaleListener = new InductorScaleListener();
        inductorScaleBox.selectedItemIndex.addListener(inductorScaleListener);
        // Hz/kHz switch for channel 1. The inductor listener is detached first, so that mirroring
        // the scale onto channel 2 does not make InductorScaleListener rescale the channel 2
        // fields a second time. Both current texts are parsed before anything changes. An empty
        // start or finish field counts as 0.
        electrodesScaleBox.selectedItemIndex.addListener((observable, oldValue, newValue) -> {
            // For example, 1500 Hz becomes "1.5" in kHz, and 1.5 kHz becomes "1500.0" in Hz. Both
            // texts are parsed before the formatters are replaced.
            double startCurrentValue = electrode_start_value_text_field.getText().isEmpty() ? 0 : Double.parseDouble(electrode_start_value_text_field.getText());
            double finishCurrentValue = electrode_finish_value_text_field.getText().isEmpty() ? 0 : Double.parseDouble(electrode_finish_value_text_field.getText());
            inductorScaleBox.selectedItemIndex.removeListener(inductorScaleListener);
            if (newValue.intValue() == 1) {     //1 - кГц
                electrode_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(electrodeMaxValueKHz, 2));
                electrode_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(electrodeMaxValueKHz, 2));
                if (valueLockedMode) {
                    // Channel 2's selector moves while its listener is detached, so only its
                    // formatters change here. Its text is replaced when the channel 1 setText
                    // below fires ValueTextFieldListener, which copies the new channel 1 text,
                    // capped at channel2CurrentLimitKHz.
                    inductorScaleBox.setSelectedItem(1);    //unit-КГц
                    inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(inductorMaxValueKHz, 2));
                    inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(inductorMaxValueKHz, 2));
                }
                electrode_start_value_text_field.setText(String.valueOf(StaticHelpers.round(startCurrentValue / 1000.0, 2)));
                electrode_finish_value_text_field.setText(String.valueOf(StaticHelpers.round(finishCurrentValue / 1000.0, 2)));
            } else {
                electrode_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(electrodeMaxValue, 2));
                electrode_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(electrodeMaxValue, 2));
                if (valueLockedMode) {
                    // Every index other than 1 takes the Hz path, and channel 2 receives the same
                    // index.
                    inductorScaleBox.setSelectedItem(newValue.intValue());
                    inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(inductorMaxValue, 2));
                    inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(inductorMaxValue, 2));
                }
                // The Hz side is not rounded: "1.5" becomes "1500.0".
                electrode_start_value_text_field.setText(String.valueOf(startCurrentValue * 1000.0));
                electrode_finish_value_text_field.setText(String.valueOf(finishCurrentValue * 1000.0));
            }
            // Reattached after every field has been updated, so that later manual changes to
            // channel 2's selector rescale channel 2 again.
            inductorScaleBox.selectedItemIndex.addListener(inductorScaleListener);
        });
        // The method references are captured once here and reused for every remove and add in the
        // listener methods.
        changeElectrodeStepValueListener = this::onChangeElectrodeStepValueListener;
        changeInductorStepValueListener = this::onChangeInductorStepValueListener;
        changeElectrodeDurationValueListener = this::onChangeElectrodeDurationValueListener;
        changeInductorDurationValueListener = this::onChangeInductorDurationValueListener;

        value_locked_button.setOnAction(event -> valueLockedButtonClick());
        time_locked_button.setOnAction(event -> timeLockedButtonClick());

        // Each value field gets its own listener instance, which records the field it watches so
        // that changed() can branch on the channel.
        electrode_start_value_text_field.textProperty().addListener(new ValueTextFieldListener(electrode_start_value_text_field));
        electrode_finish_value_text_field.textProperty().addListener(new ValueTextFieldListener(electrode_finish_value_text_field));
        inductor_start_value_text_field.textProperty().addListener(new ValueTextFieldListener(inductor_start_value_text_field));
        inductor_finish_value_text_field.textProperty().addListener(new ValueTextFieldListener(inductor_finish_value_text_field));
        // A duration edit recomputes that channel's step.
        electrode_time_text_field.textProperty().addListener(changeElectrodeDurationValueListener);
        inductor_time_text_field.textProperty().addListener(changeInductorDurationValueListener);

        electrode_start_value_text_field.focusedProperty().addListener(new FocusedTextFieldListener(electrode_start_value_text_field, true));
        electrode_finish_value_text_field.focusedProperty().addListener(new FocusedTextFieldListener(electrode_finish_value_text_field, true));
        inductor_start_value_text_field.focusedProperty().addListener(new FocusedTextFieldListener(inductor_start_value_text_field, true));
        inductor_finish_value_text_field.focusedProperty().addListener(new FocusedTextFieldListener(inductor_finish_value_text_field, true));
        electrode_step_text_field.focusedProperty().addListener(new FocusedTextFieldListener(electrode_step_text_field, true));
        inductor_step_text_field.focusedProperty().addListener(new FocusedTextFieldListener(inductor_step_text_field, true));

        // A step edit recomputes that channel's duration; each pair of listeners detaches the
        // other while it writes.
        electrode_step_text_field.textProperty().addListener(changeElectrodeStepValueListener);
        inductor_step_text_field.textProperty().addListener(changeInductorStepValueListener);

        electrode_time_text_field.focusedProperty().addListener(new FocusedTextFieldListener(electrode_time_text_field, true));
        inductor_time_text_field.focusedProperty().addListener(new FocusedTextFieldListener(inductor_time_text_field, true));
    }

    public double getChannel2CurrentLimit() {
        return channel2CurrentLimit;
    }

    /**
     * Changes channel 2's maximum and swaps its formatters. The old texts are read before the swap
     * and clamped down to the new limit afterwards; an empty field stays empty.
     */
    public void setChannel2CurrentLimit(double channel2CurrentLimit) {
        this.channel2CurrentLimit = channel2CurrentLimit;
        int maxNumberOrder=6;
        // For this limit the local order value is 7; otherwise it stays 6.
        if(channel2CurrentLimit==8000000.0) maxNumberOrder=7;
        String startCurrentValue=inductor_start_value_text_field.getText();
        String finishCurrentValue=inductor_finish_value_text_field.getText();
        inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(this.channel2CurrentLimit, 2));
        inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(this.channel2CurrentLimit, 2));
        // For example, with a limit of 1000000.0, a text of "5000000" becomes "1000000.0". The
        // comparison uses the raw field text against the Hz limit.
        if(!startCurrentValue.isEmpty() && Double.parseDouble(startCurrentValue)>this.channel2CurrentLimit) startCurrentValue=String.valueOf(this.channel2CurrentLimit);
        if(!finishCurrentValue.isEmpty() && Double.parseDouble(finishCurrentValue)>this.channel2CurrentLimit) finishCurrentValue=String.valueOf(this.channel2CurrentLimit);
        // These setText calls fire ValueTextFieldListener for the channel 2 fields, which
        // recomputes the channel 2 step and refreshes the parent's checkboxes.
        inductor_start_value_text_field.setText(startCurrentValue);
        inductor_finish_value_text_field.setText(finishCurrentValue);
    }

    public double getChannel2CurrentLimitKHz() {
        return channel2CurrentLimitKHz;
    }

    public void setChannel2CurrentLimitKHz(double channel2CurrentLimitKHz) {
        // Stores the kHz cap for later comparisons; the formatters are rebuilt from
        // channel2CurrentLimit, not from this value.
        this.channel2CurrentLimitKHz = channel2CurrentLimitKHz;
        inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimit, 2));
        inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimit, 2));
    }

    //пересчет шага по диапазону частот и продолжительности
    void updateTimeRangeParameter(TextField startTextField, TextField finishTextField, TextField durationTextField, TextField stepTextField, Label informationLabel) {
        // Frequencies are parsed as float, and an empty field counts as 0.
        float startValue = 0f;
        float finishValue = 0f;
        if (!startTextField.getText().isEmpty()) {
            startValue = Float.parseFloat(startTextField.getText());
        }
        if (!finishTextField.getText().isEmpty()) {
            finishValue = Float.parseFloat(finishTextField.getText());
        }

        if (informationLabel != null) {
            // The help label shows the range width, rounded to two places: start 100 and finish
            // 250 give 150.0.
            informationLabel.setText(I18N.get("frequency_range_is", false, StaticHelpers.round(Math.abs(startValue - finishValue), 2)));
        }

        // An empty duration reads as "00:00", which takes the colon branch.
        String stringTimeValue = "00:00";
        if (!durationTextField.getText().isEmpty()) {
            stringTimeValue = durationTextField.getText();
        }

        int timeValue = 0;

        // A colon selects the clock format ("01:30" goes through timeToSec); otherwise the text is
        // whole seconds ("90" goes through parseInt).
        boolean minuteSecMode = stringTimeValue.contains(":");
        if (minuteSecMode) {
            timeValue = StaticHelpers.timeToSec(stringTimeValue);
        } else {
            timeValue = Integer.parseInt(stringTimeValue);
        }

        double stepValue = StaticHelpers.getStepValueForRange(startValue, finishValue, timeValue);
        // A zero step is shown as "0" rather than "0.0". The duration listeners that call this
        // method detach the step listener first, so this write does not fire
        // updateTimeParameterByStep.
        if (stepValue == 0) {
            stepTextField.setText("0");
        } else {
            stepTextField.setText(String.valueOf(StaticHelpers.round(stepValue, 2)));
        }
    }

    /**
     * The handler sits on every input field, so Z and P act as shortcuts even while the user is
     * typing in a field. Nothing happens until a parent controller is set.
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
     * Inverse of updateTimeRangeParameter: duration = |finish - start| / step, truncated to int.
     * For example, a range of 100 with step 2.5 gives 40 seconds. An empty duration counts as
     * 00:00. A zero step divides by zero, and the (int) cast turns the resulting infinity into
     * Integer.MAX_VALUE, or 0 when the range is also zero.
     */
    void updateTimeParameterByStep(TextField startTextField, TextField finishTextField, TextField durationTextField, TextField stepTextField) {
        // Parsed the same way as in updateTimeRangeParameter: as floats, with empty fields
        // counting as 0.
        float startValue = 0f;
        float finishValue = 0f;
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

        // An empty step stays 0, which leads into the zero-step case described above.
        double stepValue = 0;
        if (!stepTextField.getText().isEmpty()) {
            stepValue = Double.parseDouble(stepTextField.getText());
        }

        int newDurationValue = (int) (Math.abs(finishValue - startValue) / stepValue);
        // The result keeps the format the field already had. For example, a range of 100 with step
        // 2.5 and text "00:10" gives 40, written through fullFormatTime; the text "10" would give
        // "40".
        if (minuteSecMode) {
            durationTextField.setText(StaticHelpers.fullFormatTime(newDurationValue));
        } else {
            durationTextField.setText(String.valueOf(newDurationValue));
        }
    }

    public void refreshValues() {
        // Focus and selection are deferred with runLater so they run after the current event has
        // been processed.
        Platform.runLater(()->{
            electrode_start_value_text_field.requestFocus();
            electrode_start_value_text_field.selectAll();
        });

        // Each field's preferred width is 8 px per character, so "1500.0" gets 48 px.
        // ValueTextFieldListener uses 9 px per character.
        electrode_start_value_text_field.setStyle("-fx-pref-width:" + (electrode_start_value_text_field.getText().length() * 8) + "px;");
        electrode_finish_value_text_field.setStyle("-fx-pref-width:" + (electrode_finish_value_text_field.getText().length() * 8) + "px;");
        inductor_start_value_text_field.setStyle("-fx-pref-width:" + (inductor_start_value_text_field.getText().length() * 8) + "px;");
        inductor_finish_value_text_field.setStyle("-fx-pref-width:" + (inductor_finish_value_text_field.getText().length() * 8) + "px;");
        electrode_step_text_field.setStyle("-fx-pref-width:" + (electrode_step_text_field.getText().length() * 8) + "px;");
        inductor_step_text_field.setStyle("-fx-pref-width:" + (inductor_step_text_field.getText().length() * 8) + "px;");
    }

    private void onChangeInductorStepValueListener(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // The duration listener is detached so that writing the new duration does not recompute
        // the step and fire this listener again.
        inductor_time_text_field.textProperty().removeListener(changeInductorDurationValueListener);
        updateTimeParameterByStep(inductor_start_value_text_field, inductor_finish_value_text_field, inductor_time_text_field, inductor_step_text_field);
        inductor_time_text_field.textProperty().addListener(changeInductorDurationValueListener);
    }

    private void onChangeElectrodeStepValueListener(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        electrode_time_text_field.textProperty().removeListener(changeElectrodeDurationValueListener);
        // With the time lock on, the new step is then copied to channel 2, which fires channel 2's
        // step listener and recomputes its duration.
        updateTimeParameterByStep(electrode_start_value_text_field, electrode_finish_value_text_field, electrode_time_text_field, electrode_step_text_field);
        if (timeLockedMode && newValue != null) {
            inductor_step_text_field.setText(newValue);
        }
        electrode_time_text_field.textProperty().addListener(changeElectrodeDurationValueListener);
    }

    private void onChangeInductorDurationValueListener(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // The step listener is detached so that the recomputed step, once rounded, does not feed
        // back and rewrite the duration.
        inductor_step_text_field.textProperty().removeListener(changeInductorStepValueListener);
        updateTimeRangeParameter(inductor_start_value_text_field, inductor_finish_value_text_field, inductor_time_text_field, inductor_step_text_field, inductor_value_help_label);
        inductor_step_text_field.textProperty().addListener(changeInductorStepValueListener);
    }

    private void onChangeElectrodeDurationValueListener(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        electrode_step_text_field.textProperty().removeListener(changeElectrodeStepValueListener);
        // ValueTextFieldListener calls this method with nulls; newValue is then null, so no
        // duration is copied to channel 2 and only the step is recomputed.
        updateTimeRangeParameter(electrode_start_value_text_field, electrode_finish_value_text_field, electrode_time_text_field, electrode_step_text_field, electrode_value_help_label);
        if (timeLockedMode && newValue != null) {
            // This copy fires channel 2's duration listener, which recomputes channel 2's step
            // from its own range.
            inductor_time_text_field.setText(newValue);
        }
        electrode_step_text_field.textProperty().addListener(changeElectrodeStepValueListener);
    }

    /**
     * Reacts to any start or finish text change: it recomputes the affected channel's step,
     * applies the value lock with caps, resizes the field and refreshes the parent's checkbox
     * states.
     */
    private class ValueTextFieldListener implements ChangeListener<String> {
        private final TextField textField;

        ValueTextFieldListener(TextField textField) {
            this.textField = textField;
        }

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // Non-numeric, non-empty text is replaced with "0", which fires this listener again
            // and returns early. Empty text becomes -1, so it never exceeds a cap and "" is copied
            // to channel 2.
            double newValueDouble = 0;
            try {
                newValueDouble = Double.parseDouble(newValue);
            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
                if (!newValue.isEmpty()) {
                    textField.setText("0");
                    return;
                } else
                    newValueDouble = -1;
            }
            // A change in channel 2's range recomputes channel 2's step from its current duration.
            if (textField == inductor_start_value_text_field || textField == inductor_finish_value_text_field) {
                onChangeInductorDurationValueListener(null, null, null);
            }
            if (textField == electrode_start_value_text_field || textField == electrode_finish_value_text_field) {
                onChangeElectrodeDurationValueListener(null, null, null);
                if (valueLockedMode) {
                    if (textField.equals(electrode_start_value_text_field)) {
                        // The cap follows channel 2's unit. For example, with channel2CurrentLimit
                        // 1000000.0 and Hz selected, typing 2000000 on channel 1 sets channel 2 to
                        // "1000000.0" while channel 1 keeps 2000000.
                        if (inductorScaleBox.getSelectedItemIndex() == 1) {
                            if (newValueDouble > channel2CurrentLimitKHz) {
                                inductor_start_value_text_field.setText(String.valueOf(channel2CurrentLimitKHz));
                            } else {
                                inductor_start_value_text_field.setText(newValue);
                            }
                        } else {
                            if (newValueDouble > channel2CurrentLimit) {
                                inductor_start_value_text_field.setText(String.valueOf(channel2CurrentLimit));
                            } else {
                                inductor_start_value_text_field.setText(newValue);

                            }
                        }
                        // Channel 1 is reset to "8000000.0" above that value, but only while the
                        // value lock is on; the reset fires this listener again.
                        if(newValueDouble>8000000.0) electrode_start_value_text_field.setText(String.valueOf(8000000.0));
                    }
                    if (textField.equals(electrode_finish_value_text_field)) {
                        if (inductorScaleBox.getSelectedItemIndex() == 1) {
                            if (newValueDouble > channel2CurrentLimitKHz) {
                                inductor_finish_value_text_field.setText(String.valueOf(channel2CurrentLimitKHz));
                            } else {
                                inductor_finish_value_text_field.setText(newValue);
                            }
                        } else {
                            if (newValueDouble > channel2CurrentLimit) {
                                inductor_finish_value_text_field.setText(String.valueOf(channel2CurrentLimit));
                            } else {
                                inductor_finish_value_text_field.setText(newValue);
                            }
                        }
                        if(newValueDouble>8000000.0) electrode_finish_value_text_field.setText(String.valueOf(8000000.0));
                    }
                    // When channel 1 has a positive start or finish and the parent reports channel
                    // 1 as disabled, the parent's channel 1 polarity is set to 0.
                    if (isFirstChannelValueNotZero() && addEditFrequencyModelController.isChannel1Disable()) {
                        addEditFrequencyModelController.setChannel1Polarity(0);
                    }
                }
            }
            // For example, "1500.0" gets 54 px. The caret returns to position 0 after each change.
            int newWidth = textField.getText().length() * 9;
            textField.setStyle("-fx-pref-width:" + newWidth + "px;");
            textField.positionCaret(0);
            // Both parent checkboxes are recomputed on every accepted value change; the harmonic
            // check uses harmonic 11.
            addEditFrequencyModelController.setModulationCheckboxDisable(canSetModulation());
            addEditFrequencyModelController.disableEleventhHarmonicCheckbox(isHarmonicEnable(11));
        }
    }

    private boolean isHarmonicEnable(double harmonicValue) {
        // Takes channel 1's start in Hz, converted from kHz if needed, and treats empty fields as
        // 0.0. With a limit of 1000000.0, a start of 100000 Hz gives 1100000 and returns false.
        double electrodeValue = Double.parseDouble(getElectrodesValue().split("-")[0]);
        double currentMaxValue = channel2CurrentLimit;


        return !(electrodeValue * harmonicValue > currentMaxValue);
    }

    /**
     * True when either channel 1 field parses to more than 0; empty fields count as 0.
     */
    private boolean isFirstChannelValueNotZero() {
        double electrodeStartValue = 0;
        double electrodeFinishValue = 0;
        if (!electrode_start_value_text_field.getText().isEmpty()) {
            electrodeStartValue = Double.parseDouble(electrode_start_value_text_field.getText());
        }
        if (!electrode_finish_value_text_field.getText().isEmpty()) {
            electrodeFinishValue = Double.parseDouble(electrode_finish_value_text_field.getText());
        }
        return electrodeStartValue > 0 || electrodeFinishValue > 0;
    }

    /**
     * True when both channel 1 fields are 0 or both channel 2 fields are 0, since && binds tighter
     * than ||. A zero reads the same in Hz and kHz, so the unit does not matter here.
     */
    private boolean canSetModulation() {
        double electrodeStartValue = 0;
        double electrodeFinishValue = 0;
        double inductorStartValue = 0;
        double inductorFinishValue = 0;
        if (!electrode_start_value_text_field.getText().isEmpty()) {
            electrodeStartValue = Double.parseDouble(electrode_start_value_text_field.getText());
        }
        if (!electrode_finish_value_text_field.getText().isEmpty()) {
            electrodeFinishValue = Double.parseDouble(electrode_finish_value_text_field.getText());
        }
        if (!inductor_start_value_text_field.getText().isEmpty()) {
            inductorStartValue = Double.parseDouble(inductor_start_value_text_field.getText());
        }
        if (!inductor_finish_value_text_field.getText().isEmpty()) {
            inductorFinishValue = Double.parseDouble(inductor_finish_value_text_field.getText());
        }


        return electrodeStartValue == 0 && electrodeFinishValue == 0 || inductorStartValue == 0 && inductorFinishValue == 0;
    }

    /**
     * Always returns Hz. For example, kHz texts "1.5" and "2" give "1500.0-2000.0"; Hz texts are
     * returned as typed, such as "1500-2000".
     */
    public String getElectrodesValue() {
        String startElectrodeValue = electrode_start_value_text_field.getText();
        String finishElectrodeValue = electrode_finish_value_text_field.getText();
        if (startElectrodeValue.isEmpty()) {
            startElectrodeValue = "0.0";
        }

        if (finishElectrodeValue.isEmpty()) {
            finishElectrodeValue = "0.0";
        }

        if (electrodesScaleBox.getSelectedItemIndex() == 1) {                    //кгц
            return (Double.parseDouble(startElectrodeValue) * 1000.0) + "-" + (Double.parseDouble(finishElectrodeValue) * 1000.0);
        } else {                                                                   //гц
            return startElectrodeValue + "-" + finishElectrodeValue;
        }
    }

    /**
     * Returns the raw text in the displayed unit without converting empty fields, so two empty
     * fields give "-".
     */
    public String getElectrodesValueText() {
        return electrode_start_value_text_field.getText() + "-" + electrode_finish_value_text_field.getText();
    }

    /**
     * Like the channel 1 getter, empty fields count as "0.0".
     */
    public String getInductorValue() {
        String startInductorValue = inductor_start_value_text_field.getText().isEmpty() ? "0.0" : inductor_start_value_text_field.getText();
        String finishInductorValue = inductor_finish_value_text_field.getText().isEmpty() ? "0.0" : inductor_finish_value_text_field.getText();
        // Converts to Hz in the same way as getElectrodesValue.
        if (inductorScaleBox.getSelectedItemIndex() == 1) {
            return (Double.parseDouble(startInductorValue) * 1000.0) + "-" + (Double.parseDouble(finishInductorValue) * 1000.0);
        } else {
            return startInductorValue + "-" + finishInductorValue;
        }
    }

    /**
     * In seconds mode, Integer.parseInt throws NumberFormatException on empty or non-integer text.
     */
    public int getElectrodesDuration() {
        if (electrode_time_scale_button.getText().equals("hh:mm:ss")) {
            return StaticHelpers.stringTimeToSecLong(electrode_time_text_field.getText());
        } else return Integer.parseInt(electrode_time_text_field.getText());
    }

    /**
     * Same parsing rule for channel 2, driven by channel 2's own scale button.
     */
    public int getInductorDuration() {
        if (inductor_time_scale_button.getText().equals("hh:mm:ss")) {
            return StaticHelpers.stringTimeToSecLong(inductor_time_text_field.getText());
        } else return Integer.parseInt(inductor_time_text_field.getText());
    }

    /**
     * Any active lock is released first, so loading channel 2 does not copy channel 1 over it.
     * Afterwards the locks are set again only where both channels carry equal values or durations.
     * Both channels' Hz values are shown in the unit of their scale.
     */
    public void setFrequencyModel(FrequencyModel frequencyModel) {
        this.currentFrequencyModel = frequencyModel;
        // Releasing both locks first means the channel 2 setters below are not overwritten by
        // copies from channel 1.
        if (valueLockedMode) {
            valueLockedButtonClick();
        }
        if (timeLockedMode) {
            timeLockedButtonClick();
        }
        // Values are loaded before durations. With the locks off, each duration listener
        // recomputes only its own channel's step.
        setElectrodesValue(currentFrequencyModel.getFirstChannelValue());
        setInductorValue(currentFrequencyModel.getSecondChannelValue());
        setElectrodesDuration(currentFrequencyModel.getFirstChannelDuration());
        setInductorDuration(currentFrequencyModel.getSecondChannelDuration());

        // The comparison is on the strings, so "100-200" and "100.0-200.0" count as different and
        // leave the value lock off.
        if (currentFrequencyModel.getFirstChannelValue().equals(currentFrequencyModel.getSecondChannelValue()) && !valueLockedMode ||
                !currentFrequencyModel.getFirstChannelValue().equals(currentFrequencyModel.getSecondChannelValue()) && valueLockedMode) {
            valueLockedButtonClick();
        }
        if (currentFrequencyModel.getFirstChannelDuration() == currentFrequencyModel.getSecondChannelDuration() && !timeLockedMode ||
                currentFrequencyModel.getFirstChannelDuration() != currentFrequencyModel.getSecondChannelDuration() && timeLockedMode) {
            timeLockedButtonClick();
        }
        // Resizes the fields to the loaded text and focuses channel 1's start field.
        refreshValues();

    }

    public FrequencyModel getFrequencyModel() {
        if (currentFrequencyModel == null) {
            // When no model was loaded, a new one is created and kept for later calls.
            currentFrequencyModel = new FrequencyModel();
        }
        currentFrequencyModel.setFirstChannelValue(getElectrodesValue());
        currentFrequencyModel.setFirstChannelDuration(getElectrodesDuration());
        currentFrequencyModel.setSecondChannelValue(getInductorValue());
        currentFrequencyModel.setSecondChannelDuration(getInductorDuration());
        // Channel 3 is filled with the same value and duration as channel 2.
        currentFrequencyModel.setThirdChannelValue(getInductorValue());
        currentFrequencyModel.setThirdChannelDuration(getInductorDuration());
        return currentFrequencyModel;
    }

    //проверка состояния режимов блокировки
    public boolean isTimeLockedMode() {
        return timeLockedMode;
    }

    public boolean isValueLockedMode() {
        return valueLockedMode;
    }

    private void valueLockedButtonClick() {
        // The branch follows the state before the toggle, and the flag flips only at the end.
        // Locking syncs channel 2's scale first, which lets InductorScaleListener rescale channel
        // 2, and then copies channel 1's texts verbatim, so both channels show the same unit.
        if (!valueLockedMode) {
            value_locked_button.getStyleClass().clear();
            value_locked_button.getStyleClass().add("locked_button");
            inductorScaleBox.setSelectedItem(electrodesScaleBox.getSelectedItemIndex());
            inductor_value_box.setStyle("-fx-background-color: #eaeffc;");
            inductor_start_value_text_field.setText(electrode_start_value_text_field.getText());
            inductor_finish_value_text_field.setText(electrode_finish_value_text_field.getText());
            inductor_value_box.setDisable(true);
            electrode_start_value_text_field.requestFocus();
            electrode_start_value_text_field.selectAll();
        } else {
            value_locked_button.getStyleClass().clear();
            value_locked_button.getStyleClass().add("unlocked_button");
            inductor_value_box.setStyle("-fx-background-color: transparent;");
            inductor_value_box.setDisable(false);
            // On unlock, focus moves to channel 2 so the user can start editing it straight away.
            inductor_start_value_text_field.requestFocus();
            inductor_start_value_text_field.selectAll();
        }
        valueLockedMode = !valueLockedMode;
    }

    /**
     * Only the duration and its scale are copied directly on lock. The step follows through the
     * duration listener.
     */
    private void timeLockedButtonClick() {
        if (!timeLockedMode) {
            time_locked_button.getStyleClass().clear();
            time_locked_button.getStyleClass().add("locked_button");
            inductor_time_box.setStyle("-fx-background-color: #EAEFFC;");
            inductor_step_box.setStyle("-fx-background-color: #EAEFFC;");
            // Channel 2's formatter and scale button follow channel 1's format before the text
            // copy, so the copied text fits the new formatter.
            inductor_time_text_field.setTextFormatter(TextFormatterService.getDurationTextFormatter(electrode_time_scale_button.getText()));
            inductor_time_scale_button.setText(electrode_time_scale_button.getText());
            // Copying the duration fires channel 2's duration listener, which recomputes channel
            // 2's step.
            inductor_time_text_field.setText(electrode_time_text_field.getText());
            inductor_time_box.setDisable(true);
            inductor_step_box.setDisable(true);
            Platform.runLater(() -> {
                electrode_time_text_field.requestFocus();
                electrode_time_text_field.selectAll();
            });
        } else {
            time_locked_button.getStyleClass().clear();
            time_locked_button.getStyleClass().add("unlocked_button");
            inductor_time_box.setStyle("-fx-background-color: transparent;");
            inductor_step_box.setStyle("-fx-background-color: transparent;");
            inductor_time_box.setDisable(false);
            inductor_step_box.setDisable(false);
            Platform.runLater(() -> {
                inductor_time_text_field.requestFocus();
                inductor_time_text_field.selectAll();
            });
        }
        // Flipped after the branch; while the flag is on, the channel 1 duration and step
        // listeners keep mirroring onto channel 2.
        timeLockedMode = !timeLockedMode;
    }

    /**
     * The getters for these boxes hand the FXML layout boxes to the parent controller.
     */
    public VBox getElectrodes_step_box() {
        return electrodes_step_box;
    }

    public VBox getElectrodes_value_box() {
        return electrodes_value_box;
    }

    public VBox getElectrodes_time_box() {
        return electrodes_time_box;
    }

    public VBox getInductor_value_box() {
        return inductor_value_box;
    }

    public VBox getInductor_time_box() {
        return inductor_time_box;
    }

    public VBox getInductor_step_box() {
        return inductor_step_box;
    }

    /**
     * A value containing "-" is read as start-finish. Any other value fills both fields. Negative
     * numbers cannot be represented in this format. Hz values are shown in kHz when that scale is
     * active.
     */
    public void setElectrodesValue(String value) {
        // "100-200" splits into start "100" and finish "200"; a single value such as "150" fills
        // both fields.
        if (value.contains("-")) {
            String[] valueArray = value.split("-");
            electrode_start_value_text_field.setText(electrodeText(valueArray[0]));
            electrode_finish_value_text_field.setText(electrodeText(valueArray[1]));
        } else {
            electrode_start_value_text_field.setText(electrodeText(value));
            electrode_finish_value_text_field.setText(electrodeText(value));
        }
    }

    /** A Hz value as the channel 1 fields show it: in kHz, to two places, when that scale is active. */
    private String electrodeText(String hzValue) {
        // For example, with kHz selected "1500" becomes "1.5"; with Hz selected the text is passed
        // through unchanged.
        return electrodesScaleBox.getSelectedItemIndex() == 1 ? String.valueOf(StaticHelpers.round(Double.parseDouble(hzValue) / 1000.0, 2)) : hzValue;
    }

    /**
     * Unlike setElectrodesValue, this method parses to double first, so the fields show forms such
     * as "250000.0".
     */
    public void setInductorValue(String value) {
        double startFrequencyDoubleValue = 0;
        double finishFrequencyDoubleValue = 0;
        if (value.contains("-")) {
            String[] valueArray = value.split("-");
            startFrequencyDoubleValue = Double.parseDouble(valueArray[0]);
            finishFrequencyDoubleValue = Double.parseDouble(valueArray[1]);
        } else {
            startFrequencyDoubleValue = Double.parseDouble(value);
            finishFrequencyDoubleValue = Double.parseDouble(value);
        }
        // Above 200000 Hz, the parent's channel 2 output type is set to 5.
        if(startFrequencyDoubleValue>200000 || finishFrequencyDoubleValue>200000){
            addEditFrequencyModelController.setOutPutTypSecondChanel(5);
        }
        // Each value is clamped to 8000000 Hz before it is displayed.
        if(startFrequencyDoubleValue>8000000) startFrequencyDoubleValue=8000000;
        if(finishFrequencyDoubleValue>8000000) finishFrequencyDoubleValue=8000000;

        if (inductorScaleBox.getSelectedItemIndex() == 1) {
            // In kHz, 250000 becomes 250.0, rounded to two places.
            inductor_start_value_text_field.setText(String.valueOf(StaticHelpers.round(startFrequencyDoubleValue / 1000.0, 2)));
            inductor_finish_value_text_field.setText(String.valueOf(StaticHelpers.round(finishFrequencyDoubleValue / 1000.0, 2)));
        } else {
            inductor_start_value_text_field.setText(String.valueOf(startFrequencyDoubleValue));
            inductor_finish_value_text_field.setText(String.valueOf(finishFrequencyDoubleValue));
        }
    }

    //установка продолжительности для каналов
    private void setElectrodesDuration(Integer value) {
        // Uses the same longFormatTime formatting as the hh:mm:ss side of the scale toggle.
        electrode_time_text_field.setText(StaticHelpers.longFormatTime(value));
    }

    private void setInductorDuration(Integer value) {
        inductor_time_text_field.setText(StaticHelpers.longFormatTime(value));
    }

    //пересчет значений индуктора при смене шкалы Гц/кГц
    private class InductorScaleListener implements ChangeListener<Number> {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            double startCurrentValue = Double.parseDouble(inductor_start_value_text_field.getText());
            double finishCurrentValue = Double.parseDouble(inductor_finish_value_text_field.getText());
            int maxNumberOrder=0;
            if (newValue.intValue() == 1) {                                         //если кГц
                // The local order value is set from the kHz cap: 3 for 1000 and 4 for 8000.
                if (channel2CurrentLimitKHz == 1000) maxNumberOrder=3;        //1*10_3
                if (channel2CurrentLimitKHz == 8000) maxNumberOrder=4;
                // The kHz formatters are capped at 1000.0, and the division is not rounded:
                // "1500.0" becomes "1.5".
                inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(1000.0, 2));
                inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(1000.0, 2));
                inductor_start_value_text_field.setText(String.valueOf(startCurrentValue / 1000.0));
                inductor_finish_value_text_field.setText(String.valueOf(finishCurrentValue / 1000.0));
            } else {
                if (channel2CurrentLimitKHz == 1000) maxNumberOrder=6;       //1*10_6
                if (channel2CurrentLimitKHz == 8000) maxNumberOrder=7; //8*10_6
                // The Hz formatters are capped at 1000000.0. Each new text fires
                // ValueTextFieldListener for channel 2, which recomputes channel 2's step.
                inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(1000000.0, 2));
                inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(1000000.0, 2));
                inductor_start_value_text_field.setText(String.valueOf(startCurrentValue * 1000.0));
                inductor_finish_value_text_field.setText(String.valueOf(finishCurrentValue * 1000.0));
            }
        }
    }

}
