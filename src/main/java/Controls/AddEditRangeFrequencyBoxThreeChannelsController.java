/*
 * Drives a three-channel frequency-range form in which each channel has start and finish frequency
 * fields, a duration and a step, and the I18N labels name the channels 1, 2 and 3. Editing a range
 * or a duration recomputes that channel's step, and editing a step recomputes its duration; each
 * handler detaches the opposite listener while it writes, so the pair cannot re-trigger each
 * other. Lock buttons make channel 2 follow channel 1 and channel 3 follow channel 2, either for
 * values or for duration and step, by writing into the follower's fields so that the follower's
 * own listeners run. Scale boxes switch a channel's display between Hz and kHz, while the getters
 * return Hz "start-finish" strings and durations in seconds, which getFrequencyModel collects and
 * setFrequencyModel loads. setAddEditFrequencyModelController must be called before values are
 * edited or loaded, because those paths call the outer controller without a null check.
 */
package Controls;

import Controllers.AddEditFrequencyModelControllerTestThreeChannels;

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
 * FXML controller whose fields named electrode/electrodes belong to channel 1, inductor to channel
 * 2 and third_channel to channel 3, as the sub-label texts set in initialize show.
 */
public class AddEditRangeFrequencyBoxThreeChannelsController implements Initializable {

    @FXML
    private Label third_channel_sliding_label;
    @FXML
    private Label inductor_sliding_label;
    @FXML
    private Label electrodes_sliding_label;

    @FXML
    private Button time_locked_button1;

    @FXML
    private Button value_locked_button1;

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
    private Label third_channel_value_sub_label;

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
    private Label third_channel_time_sub_label;

    @FXML
    private HBox electrodes_main_value_box;

    @FXML
    private HBox inductor_main_value_box;

    @FXML
    private VBox electrodes_step_box;

    @FXML
    private VBox electrodes_value_box;

    @FXML
    private VBox electrodes_time_box;

    @FXML
    private VBox inductor_value_box;

    @FXML
    private VBox inductor_time_box;

    @FXML
    private VBox inductor_step_box;

    @FXML
    private Button time_locked_button;

    @FXML
    private Button value_locked_button;

    @FXML
    private TextField electrode_start_value_text_field;

    @FXML
    private TextField electrode_finish_value_text_field;

    @FXML
    private TextField inductor_finish_value_text_field;

    @FXML
    private TextField inductor_start_value_text_field;

    @FXML
    private Label value_title_label;

    @FXML
    private Label electrodes_value_sub_label;

    @FXML
    private Label inductor_value_sub_label;

    @FXML
    private Label time_title_label;

    @FXML
    private Button electrode_time_scale_button;

    @FXML
    private TextField electrode_time_text_field;

    @FXML
    private Label electrodes_time_sub_label;

    @FXML
    private Button inductor_time_scale_button;

    @FXML
    private TextField inductor_time_text_field;

    @FXML
    private Label inductor_time_sub_label;

    @FXML
    private Label electrode_value_help_label;

    @FXML
    private Label inductor_value_help_label;


    @FXML
    private Label electrode_time_help_label;

    @FXML
    private Button electrode_step_scale_button;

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
     * When true, channel 2 duration and step follow channel 1. The channel 1 duration and step
     * listeners copy their new text into channel 2, the channel 1 scale toggle switches channel 2
     * too, and channel 2's time and step boxes are disabled.
     */
    private boolean timeLockedMode = false;
    /**
     * When true, channel 1 start and finish edits are mirrored into channel 2, capped at channel
     * 2's limit, and a channel 1 scale switch moves channel 2 to the same scale.
     */
    private boolean valueLockedMode = false;
    /**
     * Same as timeLockedMode, one level down: when true, channel 3 duration follows channel 2.
     */
    private boolean timeLockedMode1 = false;
    /**
     * When true, channel 2 start and finish edits are mirrored into channel 3, capped at 1000 in
     * kHz or 1000000 in Hz.
     */
    private boolean valueLockedMode1 = false;

    /**
     * Channel 2 cap in Hz. It bounds value-lock mirroring while channel 2 shows Hz, sets the
     * formatters rebuilt by setChannel2CurrentLimit, and is the ceiling isHarmonicEnable tests
     * against.
     */
    private double channel2CurrentLimit = 8000000;
    /**
     * Hz cap given to channel 3's start and finish formatters in initialize.
     */
    private final double inductorMaxValue = 1000000;
    /**
     * Hz cap for the channel 1 formatters, and for the channel 2 formatters at startup and
     * whenever channel 2 returns to Hz.
     */
    private final double electrodeMaxValue = 8000000;

    /**
     * Channel 2 cap compared against during value-lock mirroring while channel 2 shows kHz, for
     * example typed 9000 against 8000 gives "8000.0".
     */
    private double channel2CurrentLimitKHz = 8000;
    private final double inductorMaxValueKHz = 1000;
    /**
     * kHz cap used by the channel 1 and channel 2 formatters after a switch to kHz.
     */
    private final double electrodeMaxValueKHz = 8000;

    /**
     * Index 1 of each scale box means kHz (getters multiply by 1000) and index 0 means Hz; each
     * box is inserted at the front of its channel's value row.
     */
    private final OptionalsBoxControl electrodesScaleBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();
    private final OptionalsBoxControl inductorScaleBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();
    private final OptionalsBoxControl thirdChannelScaleBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();

    /**
     * Stored as fields because removeListener matches by identity. Each listener is detached and
     * re-attached around programmatic writes, and a fresh method reference would not match the
     * registered one.
     */
    ChangeListener<String> changeElectrodeStepValueListener;
    ChangeListener<String> changeInductorStepValueListener;
    ChangeListener<String> changeThirdChannelStepValueListener;
    ChangeListener<String> changeElectrodeDurationValueListener;
    ChangeListener<String> changeInductorDurationValueListener;
    ChangeListener<String> changeThirdChannelDurationValueListener;

    final ValueTextFieldListener electrodeStartValueTextFieldListener = new ValueTextFieldListener(electrode_start_value_text_field);
    final ValueTextFieldListener electrodeFinishValueTextFieldListener = new ValueTextFieldListener(electrode_finish_value_text_field);

    /**
     * Outer dialog that receives key shortcuts, channel 2 text, polarity and checkbox state; it
     * stays null until its setter is called.
     */
    private AddEditFrequencyModelControllerTestThreeChannels addEditFrequencyModelController;
    /**
     * Kept so that getFrequencyModel updates the loaded model in place instead of replacing it.
     */
    private FrequencyModel currentFrequencyModel;

    /**
     * Runs after FXML injection and wires every field: scale boxes, label texts, formatters, key
     * shortcuts, scale toggles, lock buttons and the text and focus listeners. The scale and
     * duration listeners assume the scale boxes start at index 0, which is the Hz display.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Index 0 puts each scale box ahead of the existing start and finish controls in its row.
        electrodes_main_value_box.getChildren()
                                 .add(0, electrodesScaleBox);
        inductor_main_value_box.getChildren()
                               .add(0, inductorScaleBox);
        third_channel_main_value_box.getChildren()
                                    .add(0, thirdChannelScaleBox);

        // All three channels start in Hz, matching the Hz caps given to their formatters below.
        electrodesScaleBox.setSelectedItem(0);
        inductorScaleBox.setSelectedItem(0);
        thirdChannelScaleBox.setSelectedItem(0);

        // The time title joins the duration and step texts with a slash, because one box edits
        // both.
        value_title_label.setText(I18N.get("frequency_values",
                                           true));
        time_title_label.setText(I18N.get("duration",
                                           true) + "/" + I18N.get("step",
                                                                  false));
        electrodes_value_sub_label.setText(I18N.get("channel1",
                                                    true));
        electrodes_time_sub_label.setText(I18N.get("channel1",
                                                   true));
        inductor_value_sub_label.setText(I18N.get("channel2",
                                                  true));
        inductor_time_sub_label.setText(I18N.get("channel2",
                                                 true));
        third_channel_value_sub_label.setText(I18N.get("channel3",
                                                       true));
        third_channel_time_sub_label.setText(I18N.get("channel3",
                                                      true));

        electrode_step_help_label.setText(I18N.get("step",
                                                    true));
        inductor_step_help_label.setText(I18N.get("step",
                                                   true));
        third_channel_step_help_label.setText(I18N.get("step",
                                                  true));

        electrode_time_help_label.setText(I18N.get("duration_of_the_range",
                                                   true));
        inductor_time_help_label.setText(I18N.get("duration_of_the_range",
                                                  true));

        third_channel_time_help_label.setText(I18N.get("duration_of_the_range",
                                                true));

        // The frequency fields get a double formatter capped at a channel maximum; channel 1 uses
        // the Hz cap of 8000000.
        electrode_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(electrodeMaxValue,
                                                                                                      2));
        electrode_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(electrodeMaxValue,
                                                                                                       2));

        // Channel 2 starts with the same 8000000 cap as channel 1; setChannel2CurrentLimit later
        // replaces these formatters with its own limit.
        inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(electrodeMaxValue,
                                                                                                     2));
        inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(electrodeMaxValue,
                                                                                                      2));

        // Channel 3 is capped at 1000000 in Hz from the start.
        third_channel_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(inductorMaxValue,
                2));
        third_channel_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(inductorMaxValue,
                2));

        // Durations start in the time format; each channel's scale button switches between this
        // formatter and a whole-seconds one.
        electrode_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
        inductor_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
        third_channel_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());

        // Steps are capped only at Double.MAX_VALUE, so in effect only the format is checked.
        electrode_step_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(Double.MAX_VALUE,
                                                                                               2));
        inductor_step_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(Double.MAX_VALUE,
                                                                                              2));
        third_channel_step_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(Double.MAX_VALUE,
                2));

        // The same shortcut handler is shared by all twelve numeric fields, so ENTER, ESCAPE, Z
        // and P act from any of them.
        electrode_start_value_text_field.setOnKeyPressed(this::onKeyPressed);
        electrode_finish_value_text_field.setOnKeyPressed(this::onKeyPressed);
        inductor_start_value_text_field.setOnKeyPressed(this::onKeyPressed);
        inductor_finish_value_text_field.setOnKeyPressed(this::onKeyPressed);
        electrode_time_text_field.setOnKeyPressed(this::onKeyPressed);
        inductor_time_text_field.setOnKeyPressed(this::onKeyPressed);
        electrode_step_text_field.setOnKeyPressed(this::onKeyPressed);
        inductor_step_text_field.setOnKeyPressed(this::onKeyPressed);
        third_channel_start_value_text_field.setOnKeyPressed(this::onKeyPressed);
        third_channel_finish_value_text_field.setOnKeyPressed(this::onKeyPressed);
        third_channel_time_text_field.setOnKeyPressed(this::onKeyPressed);
        third_channel_step_text_field.setOnKeyPressed(this::onKeyPressed);

        // Toggles the duration display between hh:mm:ss and plain seconds
        electrode_time_scale_button.setOnAction(actionEvent -> {

            String temp = "";

            // The getter runs before the label changes, because getElectrodesDuration chooses its
            // parser from the button text; reading it after the change would parse a time string
            // as an integer.
            if (electrode_time_scale_button.getText()
                                           .equals("hh:mm:ss"))
            {
                temp = String.valueOf(getElectrodesDuration());
                // Seconds mode allows at most 86400 whole seconds, which is 24 hours.
                electrode_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
                electrode_time_scale_button.setText("sec");
                if (timeLockedMode) {
                    inductor_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
                    inductor_time_scale_button.setText(electrode_time_scale_button.getText());
                }
            }
            else
            {
                temp = StaticHelpers.longFormatTime(getElectrodesDuration());
                electrode_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
                electrode_time_scale_button.setText("hh:mm:ss");
                if (timeLockedMode) {
                    inductor_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
                    inductor_time_scale_button.setText(electrode_time_scale_button.getText());
                }
            }
            // The change fires the channel 1 duration listener. The seconds value is unchanged, so
            // the recomputed step stays the same; under time lock the new text is copied to
            // channel 2.
            electrode_time_text_field.setText(String.valueOf(temp));
        });

        // Same toggle for channel 2; a time-locked channel 3 follows it into the same display
        // mode.
        inductor_time_scale_button.setOnAction(actionEvent -> {

            String temp = "";

            // Reads channel 2's duration while the label still names the old format, for the same
            // reason as the channel 1 toggle.
            if (inductor_time_scale_button.getText()
                                          .equals("hh:mm:ss"))
            {
                temp = String.valueOf(getInductorDuration());
                inductor_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
                inductor_time_scale_button.setText("sec");
                if (timeLockedMode1) {
                    third_channel_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
                    third_channel_time_scale_button.setText(inductor_time_scale_button.getText());
                }
            }
            else
            {
                temp = StaticHelpers.longFormatTime(getInductorDuration());
                inductor_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
                inductor_time_scale_button.setText("hh:mm:ss");
                if (timeLockedMode1) {
                    third_channel_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
                    third_channel_time_scale_button.setText(inductor_time_scale_button.getText());
                }
            }

            inductor_time_text_field.setText(String.valueOf(temp));
        });

        // Channel 3 is not followed by any other channel, so its toggle converts only its own
        // field.
        third_channel_time_scale_button.setOnAction(actionEvent -> {

            String temp = "";

            if (third_channel_time_scale_button.getText()
                                          .equals("hh:mm:ss"))
            {
                temp = String.valueOf(getThirdChannelDuration());
                third_channel_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
                third_channel_time_scale_button.setText("sec");
            }
            else
            {
                temp = StaticHelpers.longFormatTime(getThirdChannelDuration());
                third_channel_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
                third_channel_time_scale_button.setText("hh:mm:ss");
            }

            third_channel_time_text_field.setText(String.valueOf(temp));
        });


        // Held in a local so that the channel 1 scale listener below can detach and re-attach this
        // same instance.
        InductorScaleListener inductorScaleListener = new InductorScaleListener();
        inductorScaleBox.selectedItemIndex.addListener(inductorScaleListener);

        // Switches channel 1 between Hz and kHz, dragging channel 2 along when values are locked
        electrodesScaleBox.selectedItemIndex.addListener((observable, oldValue, newValue) -> {

            // Both texts are parsed before any formatter change; an empty field counts as 0.
            double startCurrentValue;
            double finishCurrentValue;

            // Both texts are read while the old formatter is still in place; the new formatter is
            // installed before the converted text is written.
            startCurrentValue = electrode_start_value_text_field.getText().isEmpty() ? 0 : Double.parseDouble(electrode_start_value_text_field.getText());
            finishCurrentValue = electrode_finish_value_text_field.getText().isEmpty() ? 0 : Double.parseDouble(electrode_finish_value_text_field.getText());

            inductorScaleBox.selectedItemIndex.removeListener(inductorScaleListener);

            if (newValue.intValue() == 1) {
                electrode_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                                                                       electrodeMaxValueKHz,
                                                                       2));
                electrode_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                                                                        electrodeMaxValueKHz,
                                                                        2));

                // Under value lock, channel 2 is moved to kHz as well, with both its formatters.
                if (valueLockedMode) {
                    inductorScaleBox.setSelectedItem(1);
                    inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                                                                          electrodeMaxValueKHz,
                                                                          2));
                    inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                                                                           electrodeMaxValueKHz,
                                                                           2));
                }

                // Hz to kHz divides by 1000 and rounds to two places, so 1500 becomes 1.5 and
                // 1234567 becomes 1234.57.
                electrode_start_value_text_field.setText(String.valueOf(StaticHelpers.round(startCurrentValue / 1000,
                                                                                            2)));
                electrode_finish_value_text_field.setText(String.valueOf(StaticHelpers.round(finishCurrentValue / 1000,
                                                                                             2)));
            }
            else
            {
                electrode_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                                                                       electrodeMaxValue,
                                                                       2));
                electrode_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                                                                        electrodeMaxValue,
                                                                        2));

                if (valueLockedMode) {
                    inductorScaleBox.setSelectedItem(0);
                    inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                                                                          electrodeMaxValue,
                                                                          2));
                    inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                                                                           electrodeMaxValue,
                                                                           2));
                }

                // kHz to Hz multiplies by 1000 without rounding, so 1.5 becomes 1500.0.
                electrode_start_value_text_field.setText(String.valueOf(startCurrentValue * 1000));
                electrode_finish_value_text_field.setText(String.valueOf(finishCurrentValue * 1000));
            }
            // Re-attached only after channel 1's texts are written, so later direct changes to
            // channel 2's scale convert channel 2 again.
            inductorScaleBox.selectedItemIndex.addListener(inductorScaleListener);
        });

        // Each handler is created once here and reused for every add and remove below.
        changeElectrodeStepValueListener = this::onChangeElectrodeStepValueListener;
        changeInductorStepValueListener = this::onChangeInductorStepValueListener;
        changeThirdChannelStepValueListener = this::onChangeThirdChannelStepValueListener;
        changeElectrodeDurationValueListener = this::onChangeElectrodeDurationValueListener;
        changeInductorDurationValueListener = this::onChangeInductorDurationValueListener;
        changeThirdChannelDurationValueListener = this::onChangeThirdChannelDurationValueListener;

        // The two lock pairs are independent: the first pair ties channel 2 to channel 1 and the
        // second ties channel 3 to channel 2.
        value_locked_button.setOnAction(event -> valueLockedButtonClick());

        time_locked_button.setOnAction(event -> timeLockedButtonClick());

        value_locked_button1.setOnAction(event -> valueLockedButtonClick1());

        time_locked_button1.setOnAction(event -> timeLockedButtonClick1());

        // Start and finish listeners are new instances bound to their field; the listener tells
        // fields apart by comparing the stored reference.
        electrode_start_value_text_field.textProperty()
                                  .addListener(new ValueTextFieldListener(electrode_start_value_text_field));

        electrode_finish_value_text_field.textProperty()
                                   .addListener(new ValueTextFieldListener(electrode_finish_value_text_field));

        inductor_start_value_text_field.textProperty()
                                 .addListener(new ValueTextFieldListener(inductor_start_value_text_field));

        inductor_finish_value_text_field.textProperty()
                                  .addListener(new ValueTextFieldListener(inductor_finish_value_text_field));

        third_channel_start_value_text_field.textProperty()
                                        .addListener(new ValueTextFieldListener(third_channel_start_value_text_field));

        third_channel_finish_value_text_field.textProperty()
                                         .addListener(new ValueTextFieldListener(third_channel_finish_value_text_field));

        // A duration edit recomputes the step from the current range.
        electrode_time_text_field.textProperty()
                                   .addListener(changeElectrodeDurationValueListener);

        inductor_time_text_field.textProperty()
                                  .addListener(changeInductorDurationValueListener);

        third_channel_time_text_field
                                  .textProperty()
                                  .addListener(changeThirdChannelDurationValueListener);

        // Focus listeners are attached to every editable numeric field with the same true flag.
        electrode_start_value_text_field.focusedProperty()
                                  .addListener(new FocusedTextFieldListener(electrode_start_value_text_field,
                                          true));

        electrode_finish_value_text_field.focusedProperty()
                                   .addListener(new FocusedTextFieldListener(electrode_finish_value_text_field,
                                          true));

        inductor_start_value_text_field.focusedProperty()
                                 .addListener(new FocusedTextFieldListener(inductor_start_value_text_field,
                                         true));

        inductor_finish_value_text_field.focusedProperty()
                                  .addListener(new FocusedTextFieldListener(inductor_finish_value_text_field,
                                         true));

        third_channel_start_value_text_field
                                 .focusedProperty()
                                 .addListener(new FocusedTextFieldListener(third_channel_start_value_text_field,
                                         true));

        third_channel_finish_value_text_field
                                  .focusedProperty()
                                  .addListener(new FocusedTextFieldListener(third_channel_finish_value_text_field,
                                         true));

        electrode_step_text_field.focusedProperty()
                                   .addListener(new FocusedTextFieldListener(electrode_step_text_field,
                                          true));

        inductor_step_text_field.focusedProperty()
                                  .addListener(new FocusedTextFieldListener(inductor_step_text_field,
                                         true));

        third_channel_step_text_field.focusedProperty()
                                 .addListener(new FocusedTextFieldListener(third_channel_step_text_field,
                                         true));

        // A step edit recomputes the duration; these are the listeners that the duration handlers
        // detach while they write the step.
        electrode_step_text_field.textProperty().addListener(changeElectrodeStepValueListener);
        inductor_step_text_field.textProperty().addListener(changeInductorStepValueListener);
        third_channel_step_text_field.textProperty().addListener(changeThirdChannelStepValueListener);

        electrode_time_text_field.focusedProperty()
                                   .addListener(new FocusedTextFieldListener(electrode_time_text_field,
                                          true));

        inductor_time_text_field.focusedProperty()
                                  .addListener(new FocusedTextFieldListener(inductor_time_text_field,
                                         true));

        third_channel_time_text_field.focusedProperty()
                                  .addListener(new FocusedTextFieldListener(third_channel_time_text_field,
                                         true));
    }

    /**
     * Shows the range widened by the sliding setting: a non-zero sliding value lowers the start
     * and raises the finish by the amount StaticHelpers.calculatePercent returns, and zero clears
     * the label.
     */
    private void updateInformationLabel(Label infLabel,
                                        double startValue,
                                        double finishValue,
                                        int currentSliding)
    {
        if (currentSliding == 0) {
            infLabel.setText("");
        }
        else
        {
            // Each shift is at least 0.01. If calculatePercent returned 5 for a start of 100 and
            // 10 for a finish of 200, the label would read "95.00 - 210.00".
            double percentValue = StaticHelpers.calculatePercent(startValue,
                                                                 currentSliding);

            if (percentValue < 0.01) {
                percentValue = 0.01;
            }
            // Only positive values are shifted, so a zero start or finish is shown unchanged as
            // 0.00.
            if (startValue > 0) {
                startValue = startValue - percentValue;
            }

            percentValue = StaticHelpers.calculatePercent(finishValue,
                                                          currentSliding);

            if (percentValue < 0.01) {
                percentValue = 0.01;
            }
            if (finishValue > 0) {
                finishValue = finishValue + percentValue;
            }

            // String.format follows the default locale, so a decimal comma is replaced to keep a
            // dot in the label.
            infLabel.setText(String.format("%.2f",
                                           startValue)
                                     .replace(",",
                                              ".") + " - " + String.format("%.2f",
                                                                            finishValue)
                                                                   .replace(",",
                                                                            "."));
        }
    }

    /**
     * The three sliding-label setters let the outer controller write the same labels that
     * updateInformationLabel fills.
     */
    public void setThirdChannelSlidingLabelText(String text) {
        third_channel_sliding_label.setText(text);
    }

    public void setInductorSlidingLabelText(String text) {
        inductor_sliding_label.setText(text);
    }

    public void setElectrodesSlidingLabelText(String text) {
        electrodes_sliding_label.setText(text);
    }

    /**
     * Must be called before any value edit, because ValueTextFieldListener and setInductorValue
     * call this controller unconditionally.
     */
    public void setAddEditFrequencyModelController(AddEditFrequencyModelControllerTestThreeChannels addEditFrequencyModelController)
    {
        this.addEditFrequencyModelController = addEditFrequencyModelController;
    }

    public double getChannel2CurrentLimit() {
        return channel2CurrentLimit;
    }

    /**
     * Installs a new channel 2 cap: the formatters are rebuilt with it and existing values above
     * it are lowered to it.
     */
    public void setChannel2CurrentLimit(double channel2CurrentLimit) {

        this.channel2CurrentLimit = channel2CurrentLimit;

        int maxNumberOrder = 6;

        if (channel2CurrentLimit == 8000000) {
            maxNumberOrder = 7;
        }

        // Texts are saved before replacing the formatters, then written back after clamping; an
        // empty field is written back empty.
        String startCurrentValue = inductor_start_value_text_field.getText();
        String finishCurrentValue = inductor_finish_value_text_field.getText();

        // Replacing a formatter can alter the field's text, which is why both texts were saved
        // beforehand.
        inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                        this.channel2CurrentLimit,
                        2));
        inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                        this.channel2CurrentLimit,
                        2));

        // Values above the cap are replaced by the cap; with a limit of 1000000, "2500000" becomes
        // "1000000.0". An empty text is never parsed and stays empty.
        if (!startCurrentValue.isEmpty() && Double.parseDouble(startCurrentValue) > this.channel2CurrentLimit) {
            startCurrentValue = String.valueOf(this.channel2CurrentLimit);
        }

        if (!finishCurrentValue.isEmpty() && Double.parseDouble(finishCurrentValue) > this.channel2CurrentLimit) {
            finishCurrentValue = String.valueOf(this.channel2CurrentLimit);
        }

        // Each write that changes the text fires channel 2's ValueTextFieldListener, so the step
        // and dependent channels are recomputed.
        inductor_start_value_text_field.setText(startCurrentValue);
        inductor_finish_value_text_field.setText(finishCurrentValue);
    }

    public double getChannel2CurrentLimitKHz() {
        return channel2CurrentLimitKHz;
    }

    /**
     * Stores the kHz cap that value-lock mirroring reads while channel 2 shows kHz; both channel 2
     * formatters are rebuilt from the Hz field channel2CurrentLimit.
     */
    public void setChannel2CurrentLimitKHz(double channel2CurrentLimitKHz)
    {
        this.channel2CurrentLimitKHz = channel2CurrentLimitKHz;

        inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimit,
                                                                                                     2));
        inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                channel2CurrentLimit,
                2));
    }

    /**
     * Recomputes a channel's step after its range or duration changes and writes the absolute
     * range width into the information label. Empty start or finish fields count as 0.
     */
    void updateTimeRangeParameter(TextField startTextField,
                                  TextField finishTextField,
                                  TextField durationTextField,
                                  TextField stepTextField,
                                  Label informationLabel)
    {
        float startValue = 0;
        float finishValue = 0;
        if (!startTextField.getText()
                           .isEmpty())
        {
            startValue = Float.parseFloat(startTextField.getText());
        }

        if (!finishTextField.getText()
                            .isEmpty())
        {
            finishValue = Float.parseFloat(finishTextField.getText());
        }

        // A null label skips the width text, while the step is still recomputed.
        if (informationLabel != null) {
            informationLabel.setText(I18N.get("frequency_range_is",
                                              false,
                                              StaticHelpers.round(Math.abs(startValue - finishValue),
                                                                  2)));
        }

        // An empty duration is read as "00:00", which takes the time-format branch below.
        String stringTimeValue = "00:00";
        if (!durationTextField.getText()
                              .isEmpty())
        {
            stringTimeValue = durationTextField.getText();
        }

        int timeValue = 0;
        // The format is taken from the text itself, not from the scale button, so "05:00" goes to
        // timeToSec and "300" is read as whole seconds.
        boolean minuteSecMode = stringTimeValue.contains(":");
        if (minuteSecMode) {
            timeValue = StaticHelpers.timeToSec(stringTimeValue);
        }
        else
        {
            timeValue = Integer.parseInt(stringTimeValue);
        }

        // StaticHelpers.getStepValueForRange computes the step from the parsed start, finish and
        // seconds.
        double stepValue = StaticHelpers.getStepValueForRange(startValue,
                                                              finishValue,
                                                              timeValue);

        // A zero step is written as "0" rather than "0.0".
        if (stepValue == 0) {
            stepTextField.setText("0");
        }
        else
        {
            stepTextField.setText(String.valueOf(StaticHelpers.round(stepValue,
                                                                     2)));
        }

    }

    /**
     * Shortcuts act only once the outer controller is set: ENTER fires its add button, ESCAPE
     * closes it, Z fires range mode and P fires single mode.
     */
    private void onKeyPressed(KeyEvent keyEvent) {
        if (addEditFrequencyModelController != null) {

            if (keyEvent.getCode() == KeyCode.ENTER) {
                addEditFrequencyModelController.getAddFrequencyButton()
                                               .fire();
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
     * Inverse of updateTimeRangeParameter: computes the duration from the range and the step, and
     * keeps whichever duration format the field already uses.
     */
    void updateTimeParameterByStep(TextField startTextField,
                                   TextField finishTextField,
                                   TextField durationTextField,
                                   TextField stepTextField)
    {
        float startValue = 0;

        float finishValue = 0;
        if (!startTextField.getText()
                           .isEmpty())
        {
            startValue = Float.parseFloat(startTextField.getText());
        }

        if (!finishTextField.getText()
                            .isEmpty())
        {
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
        }
        else
        {
            timeValue = Integer.parseInt(stringTimeValue);
        }

        double stepValue = 0;
        if (!stepTextField.getText()
                          .isEmpty())
        {
            stepValue = Double.parseDouble(stepTextField.getText());
        }

        // The quotient is truncated: start 100, finish 1000 and step 3 give 900 / 3 = 300. A step
        // of 0 divides a double by zero, and the cast turns the resulting Infinity into
        // Integer.MAX_VALUE or NaN into 0.
        int newDurationValue = (int)(Math.abs(finishValue - startValue) / stepValue);


        // A colon in the old text means the field is in time format, so the new seconds are
        // written with fullFormatTime; otherwise they are written as plain seconds.
        if (minuteSecMode) {
            durationTextField.setText(StaticHelpers.fullFormatTime(newDurationValue));
        }
        else
        {
            durationTextField.setText(String.valueOf(newDurationValue));
        }
    }

    /**
     * Focus and selection are deferred with runLater so they run after the current event pass. The
     * widths are set at once from the texts the fields hold now.
     */
    public void refreshValues() {
        Platform.runLater(() -> {
            electrode_start_value_text_field.requestFocus();
            electrode_start_value_text_field.selectAll();
        });

        // Each field's preferred width is 8 px per character, so "1500.0" gets 48 px.
        electrode_start_value_text_field.setStyle("-fx-pref-width:" + (electrode_start_value_text_field.getText()
                                                                             .length() * 8) + "px;");
        electrode_finish_value_text_field.setStyle("-fx-pref-width:" + (electrode_finish_value_text_field.getText()
                                                                              .length() * 8) + "px;");
        inductor_start_value_text_field.setStyle("-fx-pref-width:" + (inductor_start_value_text_field.getText()
                                                                            .length() * 8) + "px;");
        inductor_finish_value_text_field.setStyle("-fx-pref-width:" + (inductor_finish_value_text_field.getText()
                                                                               .length() * 8) + "px;");
        electrode_step_text_field.setStyle("-fx-pref-width:" + (electrode_step_text_field.getText()
                                                                         .length() * 8) + "px;");
        inductor_step_text_field.setStyle("-fx-pref-width:" + (inductor_finish_value_text_field.getText()
                                                                        .length() * 8) + "px;");
    }

    /**
     * Channel 2 step handler: the duration listener is detached while the duration is written,
     * otherwise that write would recompute the step and call back into this handler.
     */
    private void onChangeInductorStepValueListener(ObservableValue<? extends String> observable,
                                                   String oldValue,
                                                   String newValue)
    {
        inductor_time_text_field.textProperty()
                          .removeListener(changeInductorDurationValueListener);

        updateTimeParameterByStep(inductor_start_value_text_field,
                                  inductor_finish_value_text_field,
                                  inductor_time_text_field,
                                  inductor_step_text_field);

        inductor_time_text_field.textProperty()
                          .addListener(changeInductorDurationValueListener);
    }

    /**
     * Channel 3 step handler, built like the channel 2 one, with no follower to update.
     */
    private void onChangeThirdChannelStepValueListener(ObservableValue<? extends String> observable,
                                                        String oldValue,
                                                        String newValue)
    {
        third_channel_time_text_field.textProperty()
                         .removeListener(changeThirdChannelDurationValueListener);

        updateTimeParameterByStep(third_channel_start_value_text_field,
                                  third_channel_finish_value_text_field,
                                  third_channel_time_text_field,
                                  third_channel_step_text_field);

        third_channel_time_text_field.textProperty()
                         .addListener(changeThirdChannelDurationValueListener);
    }

    /**
     * Channel 1 step handler: recomputes channel 1's duration, then under time lock copies the
     * step into channel 2.
     */
    private void onChangeElectrodeStepValueListener(ObservableValue<? extends String> observable,
                                                    String oldValue,
                                                    String newValue)
    {
        electrode_time_text_field.textProperty()
                           .removeListener(changeElectrodeDurationValueListener);

        updateTimeParameterByStep(electrode_start_value_text_field,
                                  electrode_finish_value_text_field,
                                  electrode_time_text_field,
                                  electrode_step_text_field);
        // The copy fires channel 2's step listener, which is still attached, so channel 2's
        // duration is recomputed from its own range.
        if (timeLockedMode) {
            if (newValue != null) {
                inductor_step_text_field.setText(newValue);
            }
        }

        electrode_time_text_field.textProperty()
                           .addListener(changeElectrodeDurationValueListener);
    }

    /**
     * Channel 2 duration handler; ValueTextFieldListener also calls it with null arguments to
     * recompute the step after a range edit.
     */
    private void onChangeInductorDurationValueListener(ObservableValue<? extends String> observable,
                                                       String oldValue,
                                                       String newValue)
    {
        inductor_step_text_field.textProperty()
                          .removeListener(changeInductorStepValueListener);
        updateTimeRangeParameter(inductor_start_value_text_field,
                                 inductor_finish_value_text_field,
                                 inductor_time_text_field,
                                 inductor_step_text_field,
                                 inductor_value_help_label
                                 );
        // A null newValue, as passed by ValueTextFieldListener, skips the copy, so a range edit
        // does not push a duration into channel 3.
        if (timeLockedMode1) {
            if (newValue != null) {
                third_channel_time_text_field.setText(newValue);
            }
        }
        inductor_step_text_field.textProperty()
                          .addListener(changeInductorStepValueListener);
    }

    /**
     * Channel 1 duration handler: the step listener is detached so the step written here does not
     * rewrite the duration.
     */
    private void onChangeElectrodeDurationValueListener(ObservableValue<? extends String> observable,
                                                        String oldValue,
                                                        String newValue)
    {
        electrode_step_text_field.textProperty()
                           .removeListener(changeElectrodeStepValueListener);

        updateTimeRangeParameter(electrode_start_value_text_field,
                                 electrode_finish_value_text_field,
                                 electrode_time_text_field,
                                 electrode_step_text_field,
                                 electrode_value_help_label);
        // The copy fires channel 2's duration listener, which recomputes channel 2's step and,
        // under the channel 2→3 time lock, passes the text on to channel 3.
        if (timeLockedMode) {
            if (newValue != null) {
                inductor_time_text_field.setText(newValue);
            }
        }

        electrode_step_text_field.textProperty()
                           .addListener(changeElectrodeStepValueListener);
    }

    /**
     * Channel 3 duration handler; it recomputes channel 3's step only.
     */
    private void onChangeThirdChannelDurationValueListener(ObservableValue<? extends String> observable,
                                                            String oldValue,
                                                            String newValue)
    {
        third_channel_step_text_field.textProperty()
                         .removeListener(changeThirdChannelStepValueListener);

        updateTimeRangeParameter(third_channel_start_value_text_field,
                                 third_channel_finish_value_text_field,
                                 third_channel_time_text_field,
                                 third_channel_step_text_field,
                                 third_channel_value_help_label);

        third_channel_step_text_field.textProperty()
                         .addListener(changeThirdChannelStepValueListener);
    }

    // Reacts to edits of a start/finish frequency field and keeps the dependent channels in sync
    private class ValueTextFieldListener implements ChangeListener<String> {

        /**
         * The field this instance watches; it is compared by reference to pick the channel branch.
         */
        private final TextField textField;

        ValueTextFieldListener(TextField textField) {
            this.textField = textField;
        }

        /**
         * Handles every start or finish edit. It recomputes the step, refreshes the sliding label,
         * mirrors into locked followers, resizes the field and updates the outer checkboxes.
         */
        @Override
        public void changed(ObservableValue<? extends String> observable,
                            String oldValue,
                            String newValue)
        {
            double newValueDouble = 0;
            // A non-empty text that fails to parse is replaced with "0" and the handler returns;
            // that write fires this listener again with a valid value. An empty text continues
            // with -1 as its number.
            try {
                newValueDouble = Double.parseDouble(newValue);
            }
            catch (NumberFormatException numberFormatException)
            {
                System.err.println(numberFormatException.getMessage());
                if (!newValue.isEmpty()) {
                    textField.setText("0");
                    return;
                }
                newValueDouble = -1.0;
            }


            // A channel 2 edit keeps the duration and recomputes the step, because the null
            // arguments skip the time-lock copy to channel 3.
            if (textField == inductor_start_value_text_field || textField == inductor_finish_value_text_field)
            {
                onChangeInductorDurationValueListener(null,
                                                      null,
                                                      null);

                // Both channel 2 fields are parsed directly, so this branch needs both to hold
                // numbers.
                double startValue = Double.parseDouble(inductor_start_value_text_field.getText());
                double finishValue = Double.parseDouble(inductor_finish_value_text_field.getText());

                updateInformationLabel(inductor_sliding_label,
                                       startValue,
                                       finishValue,
                                       addEditFrequencyModelController.getSlideSecondComboBoxItem());

                // Passes channel 2's displayed pair to the outer controller in display units, for
                // example "1.5-2.0" while kHz is active.
                addEditFrequencyModelController.setSecondChannelStartValue(startValue + "-" + finishValue);
            }

            // The channel 1 branch recomputes channel 1's step, updates its sliding label and,
            // under value lock, mirrors the edit into channel 2.
            if (textField == electrode_start_value_text_field || textField == electrode_finish_value_text_field)
            {
                onChangeElectrodeDurationValueListener(null, null, null);

                double startValue = Double.parseDouble(electrode_start_value_text_field.getText());
                double finishValue = Double.parseDouble(electrode_finish_value_text_field.getText());

                updateInformationLabel(electrodes_sliding_label,
                                       startValue,
                                       finishValue,
                                       addEditFrequencyModelController.getSlideComboBoxItem());

                // Mirroring writes into channel 2's fields, so channel 2's own listener runs as
                // well: its step is recomputed and, under the channel 2→3 value lock, the value
                // moves on to channel 3.
                if (valueLockedMode) {

                    if (textField.equals(electrode_start_value_text_field)) {
                        // The cap depends on channel 2's scale: channel2CurrentLimitKHz in kHz,
                        // channel2CurrentLimit in Hz. Typing 9000 while channel 2 shows kHz with a
                        // cap of 8000 puts "8000.0" into channel 2.
                        if (inductorScaleBox.getSelectedItemIndex() == 1) {
                            if (newValueDouble > channel2CurrentLimitKHz) {
                                inductor_start_value_text_field.setText(String.valueOf(channel2CurrentLimitKHz));
                            }
                            else
                            {
                                inductor_start_value_text_field.setText(newValue);
                            }
                        }
                        else
                        {
                            if (newValueDouble > channel2CurrentLimit) {
                                inductor_start_value_text_field.setText(String.valueOf(channel2CurrentLimit));
                            }
                            else
                            {
                                inductor_start_value_text_field.setText(newValue);
                            }
                        }

                        // A channel 1 value above 8000000 is rewritten to 8000000.0, which fires
                        // this listener again with the lowered value.
                        if (newValueDouble > 8000000) {

                            electrode_start_value_text_field.setText(String.valueOf(8000000.0));
                        }
                    }


                    // The finish field follows the same rules as the start; the number is parsed
                    // again here from newValue.
                    if (textField.equals(electrode_finish_value_text_field)) {
                        if (inductorScaleBox.getSelectedItemIndex() == 1) {
                            if (Double.parseDouble(newValue) > channel2CurrentLimitKHz) {
                                inductor_finish_value_text_field.setText(String.valueOf(channel2CurrentLimitKHz));
                            }
                            else
                            {
                                inductor_finish_value_text_field.setText(newValue);
                            }
                        }
                        else
                        {
                            if (Double.parseDouble(newValue) > channel2CurrentLimit) {
                                inductor_finish_value_text_field.setText(String.valueOf(channel2CurrentLimit));
                            }
                            else
                            {
                                inductor_finish_value_text_field.setText(newValue);
                            }
                        }

                        if (newValueDouble > 8000000) {

                            electrode_finish_value_text_field.setText(String.valueOf(8000000.0));
                        }
                    }

                    // Sets channel 1 polarity to 0 on the outer controller when channel 1 has a
                    // non-zero value while the outer controller reports channel 1 as disabled.
                    if (isFirstChannelValueNotZero() && addEditFrequencyModelController.isChannel1Disable())
                    {
                        addEditFrequencyModelController.setChannel1Polarity(0);
                    }
                }
            }

            if (textField == inductor_start_value_text_field || textField == inductor_finish_value_text_field)
            {
                // Channel 3 lock mirrors channel 2 edits into channel 3, capping at 1000 in kHz
                // and at 1000000 in Hz.
                if (valueLockedMode1) {

                    if (textField.equals(inductor_start_value_text_field)) {
                        if (thirdChannelScaleBox.getSelectedItemIndex() == 1) {
                            if (newValueDouble > 1000) {
                                third_channel_start_value_text_field.setText(String.valueOf(1000.0));
                            }
                            else
                            {
                                third_channel_start_value_text_field.setText(newValue);
                            }
                        }
                        else
                        {
                            if (newValueDouble > 1000000) {
                                third_channel_start_value_text_field.setText(String.valueOf(1000000.0));
                            }
                            else
                            {
                                third_channel_start_value_text_field.setText(newValue);
                            }
                        }

                        // As with channel 1, a channel 2 value above 8000000 is written back as
                        // 8000000.0.
                        if (newValueDouble > 8000000) {

                            inductor_start_value_text_field.setText(String.valueOf(8000000.0));
                        }
                    }


                    if (textField.equals(inductor_finish_value_text_field)) {
                        if (thirdChannelScaleBox.getSelectedItemIndex() == 1) {
                            if (Double.parseDouble(newValue) > 1000) {
                                third_channel_finish_value_text_field.setText(String.valueOf(1000.0));
                            }
                            else
                            {
                                third_channel_finish_value_text_field.setText(newValue);
                            }
                        }
                        else
                        {
                            if (Double.parseDouble(newValue) > 1000000) {
                                third_channel_finish_value_text_field.setText(String.valueOf(1000000.0));
                            }
                            else
                            {
                                third_channel_finish_value_text_field.setText(newValue);
                            }
                        }

                        if (newValueDouble > 8000000) {

                            inductor_finish_value_text_field.setText(String.valueOf(8000000.0));
                        }
                    }

                }
            }

            // The width grows by 9 px per character, so "1234.56" gets 63 px; the caret is moved
            // to the start afterwards.
            int newWidth = textField.getText()
                                     .length() * 9;

            textField.setStyle("-fx-pref-width:" + newWidth + "px;");
            textField.positionCaret(0);

            // Channel 3 has no step recompute here, only its sliding label.
            if (textField == third_channel_start_value_text_field || textField == third_channel_finish_value_text_field) {

                double startValue = Double.parseDouble(third_channel_start_value_text_field.getText());
                double finishValue = Double.parseDouble(third_channel_finish_value_text_field.getText());

                updateInformationLabel(third_channel_sliding_label,
                                       startValue,
                                       finishValue,
                                       addEditFrequencyModelController.getSlideThirdComboBox());
            }

            // Runs after every start or finish edit on any channel, so both outer checkboxes
            // always reflect the current values.
            addEditFrequencyModelController.setModulationCheckboxDisable(canSetModulation());
            addEditFrequencyModelController.disableEleventhHarmonicCheckbox(isHarmonicEnable(11));
        }
    }

    /**
     * Tests whether the harmonic of the channel 1 start frequency, in Hz, stays within
     * channel2CurrentLimit. With harmonic 11 and the 8000000 limit, 700000 gives 7700000 and
     * passes, while 800000 gives 8800000 and fails.
     */
    private boolean isHarmonicEnable(double harmonicValue) {
        double electrodeValue = Double.parseDouble(getElectrodesValue().split("-")[0]);

        double currentMaxValue = channel2CurrentLimit;

        return !(electrodeValue * harmonicValue > currentMaxValue);
    }

    /**
     * True when either channel 1 field holds a positive number; both texts must parse.
     */
    private boolean isFirstChannelValueNotZero()
    {
        double electrodeStartValue = Double.parseDouble(electrode_start_value_text_field.getText());
        double electrodeFinishValue = Double.parseDouble(electrode_finish_value_text_field.getText());

        return electrodeStartValue > 0 || electrodeFinishValue > 0;
    }

    /**
     * True when channel 1 or channel 2 is entirely zero; empty fields count as 0.
     */
    private boolean canSetModulation() {

        double electrodeStartValue = 0;
        double electrodeFinishValue = 0;

        double inductorStartValue = 0;
        double inductorFinishValue = 0;

        if (!electrode_start_value_text_field.getText()
                                          .isEmpty())
        {
            electrodeStartValue = Double.parseDouble(electrode_start_value_text_field.getText());
        }

        if (!electrode_finish_value_text_field.getText()
                                         .isEmpty())
        {
            electrodeFinishValue = Double.parseDouble(electrode_finish_value_text_field.getText());
        }

        if (!inductor_start_value_text_field.getText()
                                             .isEmpty())
        {
            inductorStartValue = Double.parseDouble(inductor_start_value_text_field.getText());
        }

        if (!inductor_finish_value_text_field.getText()
                                            .isEmpty())
        {
            inductorFinishValue = Double.parseDouble(inductor_finish_value_text_field.getText());
        }

        return (electrodeStartValue == 0 && electrodeFinishValue == 0) || (inductorStartValue == 0 && inductorFinishValue == 0);
    }

    /**
     * Returns channel 1 as a Hz "start-finish" string. In kHz the texts are multiplied, so "1.5"
     * and "2" give "1500.0-2000.0"; in Hz the texts pass through unchanged, such as "1500-2000".
     * Empty fields become "0.0".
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

        if (electrodesScaleBox.getSelectedItemIndex() == 1) {
            return Double.parseDouble(startElectrodeValue) * 1000 + "-" + Double.parseDouble(finishElectrodeValue) * 1000;
        }

        return startElectrodeValue + "-" + finishElectrodeValue;
    }

    /**
     * Returns the raw displayed texts without the unit conversion or the empty-field substitution.
     */
    public String getElectrodesValueText() {

        return electrode_start_value_text_field.getText() + "-" + electrode_finish_value_text_field.getText();
    }

    /**
     * Same Hz conversion for channel 2, and empty fields count as "0.0" here too.
     */
    public String getInductorValue()
    {
        String startInductorValue = inductor_start_value_text_field.getText().isEmpty() ? "0.0" : inductor_start_value_text_field.getText();
        String finishInductorValue = inductor_finish_value_text_field.getText().isEmpty() ? "0.0" : inductor_finish_value_text_field.getText();
        if (inductorScaleBox.getSelectedItemIndex() == 1) {
            return Double.parseDouble(startInductorValue) * 1000 + "-" + Double.parseDouble(finishInductorValue) * 1000;
        }

        return startInductorValue + "-" + finishInductorValue;
    }

    /**
     * Same Hz conversion for channel 3, but empty fields are not replaced, so the kHz branch needs
     * both fields to parse.
     */
    public String getThirdChannelValue()
    {
        if (thirdChannelScaleBox.getSelectedItemIndex() == 1)
        {
            return Double.parseDouble(third_channel_start_value_text_field.getText()) * 1000 + "-" + Double.parseDouble(
                    third_channel_finish_value_text_field.getText()) * 1000;
        }

        return third_channel_start_value_text_field.getText() + "-" + third_channel_finish_value_text_field.getText();
    }

    /**
     * Returns seconds. The button label decides the parser: "hh:mm:ss" uses stringTimeToSecLong,
     * and any other label parses the text as an integer.
     */
    public int getElectrodesDuration() {
        if (electrode_time_scale_button.getText()
                                       .equals("hh:mm:ss"))
        {
            return StaticHelpers.stringTimeToSecLong(electrode_time_text_field.getText());
        }
        return Integer.parseInt(electrode_time_text_field.getText());
    }

    /**
     * Channel 2 duration in seconds, chosen the same way from channel 2's scale button.
     */
    public int getInductorDuration() {
        if (inductor_time_scale_button.getText()
                                      .equals("hh:mm:ss"))
        {
            return StaticHelpers.stringTimeToSecLong(inductor_time_text_field.getText());
        }
        return Integer.parseInt(inductor_time_text_field.getText());
    }

    /**
     * Channel 3 duration in seconds, chosen from channel 3's scale button.
     */
    public int getThirdChannelDuration()
    {
        if (third_channel_time_scale_button.getText()
                                           .equals("hh:mm:ss"))
        {
            return StaticHelpers.stringTimeToSecLong(third_channel_time_text_field.getText());
        }
        return Integer.parseInt(third_channel_time_text_field.getText());
    }

    /**
     * Loads a model into the form and remembers it for getFrequencyModel.
     */
    public void setFrequencyModel(FrequencyModel frequencyModel) {

        currentFrequencyModel = frequencyModel;

        // The lock flags are cleared first, so the writes below do not mirror channel 1 into
        // channel 2 or channel 2 into channel 3. The lock buttons and disabled boxes are not
        // touched here.
        valueLockedMode = false;
        valueLockedMode1 = false;
        timeLockedMode = false;
        timeLockedMode1 = false;

        // Values are written before durations, so each duration write recomputes the step from the
        // newly loaded range.
        setElectrodesValue(currentFrequencyModel.getFirstChannelValue());
        setInductorValue(currentFrequencyModel.getSecondChannelValue());
        setElectrodesDuration(currentFrequencyModel.getFirstChannelDuration());
        setInductorDuration(currentFrequencyModel.getSecondChannelDuration());
        setThirdChannelValue(currentFrequencyModel.getThirdChannelValue());
        setThirdChannelDuration(currentFrequencyModel.getThirdChannelDuration());

        // Resizes the fields to the loaded texts and queues focus on channel 1's start field.
        refreshValues();
    }

    /**
     * Creates a model on first use, then writes all six values into it: frequencies as Hz strings
     * and durations in seconds.
     */
    public FrequencyModel getFrequencyModel() {
        if (currentFrequencyModel == null) {
            currentFrequencyModel = new FrequencyModel();
        }

        currentFrequencyModel.setFirstChannelValue(getElectrodesValue());
        currentFrequencyModel.setSecondChannelValue(getInductorValue());
        currentFrequencyModel.setFirstChannelDuration(getElectrodesDuration());
        currentFrequencyModel.setSecondChannelDuration(getInductorDuration());
        currentFrequencyModel.setThirdChannelValue(getThirdChannelValue());
        currentFrequencyModel.setThirdChannelDuration(getThirdChannelDuration());

        return currentFrequencyModel;
    }

    /**
     * Lets the outer controller see whether channel 2's duration and step follow channel 1.
     */
    public boolean isTimeLockedMode() {
        return timeLockedMode;
    }

    /**
     * Lets the outer controller see whether channel 2's values follow channel 1.
     */
    public boolean isValueLockedMode() {
        return valueLockedMode;
    }

    /**
     * Toggles the channel 1→2 value lock. Locking copies channel 1's texts into channel 2 and
     * disables channel 2's box; unlocking re-enables it and moves focus there.
     */
    private void valueLockedButtonClick() {
        if (!valueLockedMode) {
            // clear() removes every style class, including the control's default one, before the
            // lock class is added.
            value_locked_button.getStyleClass()
                               .clear();
            value_locked_button.getStyleClass()
                               .add("locked_button");

            inductor_value_box.setStyle("-fx-background-color: #eaeffc;");

            // The texts are copied as displayed, without scale conversion. Each write fires
            // channel 2's listener, which recomputes its step and, under the channel 2→3 value
            // lock, passes the value on to channel 3.
            inductor_start_value_text_field.setText(electrode_start_value_text_field.getText());
            inductor_finish_value_text_field.setText(electrode_finish_value_text_field.getText());

            inductor_value_box.setDisable(true);

            electrode_start_value_text_field.requestFocus();
            electrode_start_value_text_field.selectAll();
        }
        else
        {
            value_locked_button.getStyleClass()
                               .clear();
            value_locked_button.getStyleClass()
                               .add("unlocked_button");

            inductor_value_box.setStyle("-fx-background-color: transparent;");

            inductor_value_box.setDisable(false);

            inductor_start_value_text_field.requestFocus();
            inductor_start_value_text_field.selectAll();
        }
        // The flag flips last, so the copies above run while the lock is still in its previous
        // state.
        valueLockedMode = !valueLockedMode;
    }

    /**
     * Toggles the channel 2→3 value lock, in the same way as valueLockedButtonClick one level
     * down.
     */
    private void valueLockedButtonClick1() {
        if (!valueLockedMode1) {
            value_locked_button1.getStyleClass()
                               .clear();
            value_locked_button1.getStyleClass()
                               .add("locked_button");

            third_channel_value_box.setStyle("-fx-background-color: #eaeffc;");

            // Copies the displayed texts into channel 3, which fires channel 3's listeners and
            // refreshes its sliding label.
            third_channel_start_value_text_field.setText(inductor_start_value_text_field.getText());
            third_channel_finish_value_text_field.setText(inductor_finish_value_text_field.getText());

            third_channel_value_box.setDisable(true);

            inductor_start_value_text_field.requestFocus();
            inductor_start_value_text_field.selectAll();
        }
        else
        {
            value_locked_button1.getStyleClass()
                               .clear();
            value_locked_button1.getStyleClass()
                               .add("unlocked_button");

            third_channel_value_box.setStyle("-fx-background-color: transparent;");

            third_channel_value_box.setDisable(false);

            third_channel_start_value_text_field.requestFocus();
            third_channel_start_value_text_field.selectAll();
        }
        valueLockedMode1 = !valueLockedMode1;
    }

    /**
     * Locking copies channel 2's duration and its scale into channel 3 and disables channel 3's
     * time and step boxes; focus is deferred with runLater.
     */
    private void timeLockedButtonClick1() {
        if (!timeLockedMode1) {
            time_locked_button1.getStyleClass()
                              .clear();
            time_locked_button1.getStyleClass()
                              .add("locked_button");

            third_channel_time_box.setStyle("-fx-background-color: #EAEFFC;");
            third_channel_step_box.setStyle("-fx-background-color: #EAEFFC;");

            // The formatter is chosen from channel 2's scale label before the text is copied, so
            // channel 3 accepts the copied text in that format.
            third_channel_time_text_field.setTextFormatter(TextFormatterService.getDurationTextFormatter(inductor_time_scale_button.getText()));
            third_channel_time_scale_button.setText(inductor_time_scale_button.getText());
            // The write fires channel 3's duration listener, which recomputes channel 3's step
            // from its own range.
            third_channel_time_text_field.setText(inductor_time_text_field.getText());

            third_channel_time_box.setDisable(true);
            third_channel_step_box.setDisable(true);

            Platform.runLater(() -> {
                inductor_time_text_field.requestFocus();
                inductor_time_text_field.selectAll();
            });
        }
        else
        {
            time_locked_button1.getStyleClass()
                              .clear();
            time_locked_button1.getStyleClass()
                              .add("unlocked_button");

            third_channel_time_box.setStyle("-fx-background-color: transparent;");
            third_channel_step_box.setStyle("-fx-background-color: transparent;");

            third_channel_time_box.setDisable(false);
            third_channel_step_box.setDisable(false);

            Platform.runLater(() -> {
                third_channel_time_text_field.requestFocus();
                third_channel_time_text_field.selectAll();
            });
        }
        timeLockedMode1 = !timeLockedMode1;
    }

    /**
     * Toggles the channel 1→2 time lock. Locking copies channel 1's duration format and text into
     * channel 2 and disables channel 2's time and step boxes; unlocking re-enables them.
     */
    private void timeLockedButtonClick() {
        if (!timeLockedMode) {
            time_locked_button.getStyleClass()
                              .clear();
            time_locked_button.getStyleClass()
                              .add("locked_button");

            inductor_time_box.setStyle("-fx-background-color: #EAEFFC;");
            inductor_step_box.setStyle("-fx-background-color: #EAEFFC;");

            // Channel 2's formatter and label are matched to channel 1's scale before the text
            // arrives, so a seconds value is not put into a time-format field.
            inductor_time_text_field.setTextFormatter(TextFormatterService.getDurationTextFormatter(electrode_time_scale_button.getText()));
            inductor_time_scale_button.setText(electrode_time_scale_button.getText());
            // The copy fires channel 2's duration listener, which recomputes channel 2's step and
            // may pass the duration on to channel 3.
            inductor_time_text_field.setText(electrode_time_text_field.getText());

            inductor_time_box.setDisable(true);
            inductor_step_box.setDisable(true);

            // Focus is queued with runLater so it is applied after the current event pass.
            Platform.runLater(() -> {
                electrode_time_text_field.requestFocus();
                electrode_time_text_field.selectAll();
            });
        }
        else
        {
            time_locked_button.getStyleClass()
                              .clear();
            time_locked_button.getStyleClass()
                              .add("unlocked_button");

            inductor_time_box.setStyle("-fx-background-color: transparent;");
            inductor_step_box.setStyle("-fx-background-color: transparent;");

            inductor_time_box.setDisable(false);
            inductor_step_box.setDisable(false);

            Platform.runLater(() -> {
                inductor_time_text_field.requestFocus();
                inductor_time_text_field.selectAll();
            });
        }
        timeLockedMode = !timeLockedMode;
    }

    /**
     * These box getters let the outer controller reach the channel 1 and 2 containers directly.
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
     * "a-b" fills start and finish; a single value fills both. A leading minus sign would be taken
     * as the separator. Hz values are shown in kHz when that scale is active.
     */
    public void setElectrodesValue(String value)
    {
        if (value.contains("-")) {
            String[] valueArray = value.split("-");

            electrode_start_value_text_field.setText(electrodeText(valueArray[0]));
            electrode_finish_value_text_field.setText(electrodeText(valueArray[1]));
        }
        else
        {
            electrode_start_value_text_field.setText(electrodeText(value));
            electrode_finish_value_text_field.setText(electrodeText(value));
        }
    }

    /** A Hz value as the channel 1 fields show it: in kHz, to two places, when that scale is active. */
    private String electrodeText(String hzValue) {
        return electrodesScaleBox.getSelectedItemIndex() == 1 ? String.valueOf(StaticHelpers.round(Double.parseDouble(hzValue) / 1000, 2)) : hzValue;
    }

    /**
     * Fills channel 3 from "a-b" or from a single value, writing the texts as given with no kHz
     * conversion.
     */
    public void setThirdChannelValue(String value) {

        if (value.contains("-")) {
            String[] valueArray = value.split("-");


            third_channel_start_value_text_field.setText(valueArray[0]);
            third_channel_finish_value_text_field.setText(valueArray[1]);
        }
        else
        {
            third_channel_start_value_text_field.setText(value);
            third_channel_finish_value_text_field.setText(value);
        }
    }

    /**
     * Fills channel 2 from "a-b" or a single Hz value, clamps each part to 8000000, and writes
     * them in channel 2's current scale.
     */
    public void setInductorValue(String value)
    {

        double startFrequencyDoubleValue = 0;
        double finishFrequencyDoubleValue = 0;

        if (value.contains("-"))
        {
            String[] valueArray = value.split("-");

             startFrequencyDoubleValue = Double.parseDouble(valueArray[0]);
             finishFrequencyDoubleValue = Double.parseDouble(valueArray[1]);


        }
        else
        {
            startFrequencyDoubleValue = Double.parseDouble(value);
             finishFrequencyDoubleValue = Double.parseDouble(value);

        }

        // Either part above 200000 makes the outer controller set channel 2's output type to 5;
        // this call requires the outer controller to be set.
        if (startFrequencyDoubleValue > 200000 || finishFrequencyDoubleValue > 200000) {
            addEditFrequencyModelController.setOutPutTypSecondChanel(5);
        }

        // The clamp runs after the output-type check, so a value such as 9000000 still triggers
        // that check before it is lowered.
        if (startFrequencyDoubleValue > 8000000) {
            startFrequencyDoubleValue = 8000000;
        }

        if (finishFrequencyDoubleValue > 8000000) {
            finishFrequencyDoubleValue = 8000000;
        }

        // In kHz both parts are divided by 1000 and rounded to two places, so 2500000 is shown as
        // 2500.0.
        if (inductorScaleBox.getSelectedItemIndex() == 1) {
            inductor_start_value_text_field.setText(String.valueOf(StaticHelpers.round(startFrequencyDoubleValue / 1000, 2)));
            inductor_finish_value_text_field.setText(String.valueOf(StaticHelpers.round(finishFrequencyDoubleValue / 1000, 2)));
        }
        else
        {
            inductor_start_value_text_field.setText(String.valueOf(startFrequencyDoubleValue));
            inductor_finish_value_text_field.setText(String.valueOf(finishFrequencyDoubleValue));
        }
    }

    /**
     * Writes longFormatTime text whatever channel 1's scale button shows; the write fires the
     * duration listener and recomputes the step.
     */
    private void setElectrodesDuration(Integer value) {

        electrode_time_text_field.setText(StaticHelpers.longFormatTime(value));
    }

    private void setInductorDuration(Integer value) {

        inductor_time_text_field.setText(StaticHelpers.longFormatTime(value));
    }

    private void setThirdChannelDuration(Integer value) {

        third_channel_time_text_field.setText(StaticHelpers.longFormatTime(value));
    }

    // Converts the channel 2 values when its scale switches between Hz and kHz
    private class InductorScaleListener implements ChangeListener<Number>
    {
        /**
         * Converts channel 2's texts after a direct scale change. Both fields must hold numbers,
         * because they are parsed without an empty check.
         */
        @Override
        public void changed(ObservableValue<? extends Number> observable,
                            Number oldValue,
                            Number newValue)
        {
            double startCurrentValue;
            double finishCurrentValue;

            // Both texts are read before the formatters are replaced, as in the channel 1 scale
            // listener.
            startCurrentValue = Double.parseDouble(inductor_start_value_text_field.getText());
            finishCurrentValue = Double.parseDouble(inductor_finish_value_text_field.getText());


            if (newValue.intValue() == 1)
            {
                inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                                                                       electrodeMaxValueKHz,
                                                                       2));
                inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                                                                        electrodeMaxValueKHz,
                                                                        2));

                // Unlike channel 1, the kHz value is not rounded, so 1234567 becomes 1234.567 and
                // 2500 becomes 2.5.
                inductor_start_value_text_field.setText(String.valueOf(startCurrentValue / 1000));
                inductor_finish_value_text_field.setText(String.valueOf(finishCurrentValue / 1000));
            }
            else
            {
                inductor_start_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                                                                       electrodeMaxValue,
                                                                       2));
                inductor_finish_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(
                                                                        electrodeMaxValue,
                                                                        2));

                // Back to Hz multiplies by 1000, so 2.5 becomes 2500.0; the new texts fire channel
                // 2's value listeners.
                inductor_start_value_text_field.setText(String.valueOf(startCurrentValue * 1000));
                inductor_finish_value_text_field.setText(String.valueOf(finishCurrentValue * 1000));
            }
        }
    }
}
