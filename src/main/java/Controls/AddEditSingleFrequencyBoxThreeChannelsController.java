/*
 * A JavaFX controller for a three-channel frequency editor. Each channel has a frequency field
 * with an Hz/kHz scale box and a duration field that switches between hh:mm:ss and plain seconds.
 * Listeners clamp input, convert text when a unit changes, refresh the sliding range labels and
 * push state to the parent AddEditFrequencyModelControllerTestThreeChannels. Lock buttons mirror
 * channel 1 into channel 2 and channel 2 into channel 3. setAddEditFrequencyModelController must
 * run before any text edit or setFrequencyModel, because those paths dereference the parent.
 * setFrequencyModel loads a model into the fields, and getFrequencyModel writes the fields back in
 * Hz and seconds.
 */
package Controls;

import Controllers.AddEditFrequencyModelControllerTestThreeChannels;

import Data.Helpers.FrequencyModelService;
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

/**
 * The electrodes_*, inductor_* and third_channel_* controls hold channels 1, 2 and 3. Each
 * channel's text is in the unit its scale box selects.
 */
public class AddEditSingleFrequencyBoxThreeChannelsController implements Initializable {

    @FXML
    private Label inductor_sliding_label;
    @FXML
    private Label third_channel_sliding_label;

    @FXML
    private Label electrodes_sliding_label;

    @FXML
    private Button value_locked_button1;

    @FXML
    private Button time_locked_button1;

    @FXML
    private HBox third_channel_value_box;

    @FXML
    private TextField third_channel_value_text_field;

    @FXML
    private Label third_channel_value_sub_label;

    @FXML
    private HBox third_channel_time_box;

    @FXML
    private Button third_channel_time_scale_button;

    @FXML
    private TextField third_channel_time_text_field;

    @FXML
    private Label third_channel_time_sub_label;

    @FXML
    private HBox electrodes_value_box;

    @FXML
    private HBox inductor_value_box;

    @FXML
    private HBox electrodes_time_box;

    @FXML
    private HBox inductor_time_box;

    @FXML
    private Button time_locked_button;

    @FXML
    private Button value_locked_button;

    @FXML
    private Label value_title_label;

    @FXML
    private TextField electrode_value_text_field;

    @FXML
    private Label electrodes_value_sub_label;

    @FXML
    private TextField inductor_value_text_field;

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

    private FrequencyModel currentFrequencyModel;
    private AddEditFrequencyModelControllerTestThreeChannels addEditFrequencyModelController;
    /**
     * In each scale box, index 1 means kHz and any other index means Hz. The value getters
     * multiply by 1000 when index 1 is selected, so callers always receive Hz.
     */
    private final OptionalsBoxControl electrodesScalingBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();
    private final OptionalsBoxControl inductorScalingBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();
    private final OptionalsBoxControl thirdChannelScalingBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();

    //hz
    private double channel2CurrentLimit = 8000000;
    /**
     * inductorMaxValue and its kHz twin are not used for channel 2 here. The channel 2 value
     * listener uses them as channel 3's clamp when the second value lock is on.
     */
    private final double inductorMaxValue = 1000000;
    private final double electrodeMaxValue = 8000000;
    //KHz
    private double channel2CurrentLimitKHz = 8000;
    /**
     * These kHz limits are the Hz limits divided by 1000. They are picked when a scale box has
     * index 1 selected.
     */
    private final double inductorMaxValueKHz = 1000;
    private final double electrodeMaxValueKHz = 8000;

    /**
     * All four lock flags change only in the lock button handlers. setFrequencyModel resets them
     * to false.
     */
    private boolean valueLockedMode = false;//first and second channels lock button
    private boolean timeLockedMode = false;//first and second channels lock button
    private boolean valueLockedMode1 = false;//second and third channels lock button
    private boolean timeLockedMode1 = false;//second and third channels lock button


    @Override
    public void initialize(URL location, ResourceBundle resources) {

        value_title_label.setText(I18N.get("frequency_values", true));
        time_title_label.setText(I18N.get("time", true));
        electrodes_value_sub_label.setText(I18N.get("channel1", true));
        electrodes_time_sub_label.setText(I18N.get("channel1", true));
        inductor_value_sub_label.setText(I18N.get("channel2", true));
        inductor_time_sub_label.setText(I18N.get("channel2", true));
        third_channel_value_sub_label.setText(I18N.get("channel3", true));
        third_channel_time_sub_label.setText(I18N.get("channel3", true));
        //sets the frequency maximum value for the frequency input box
        electrode_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(8000000, 2));//8mgz
        // Channels 1 and 2 start with an 8 000 000 limit and channel 3 with 1 000 000, all with
        // two decimals. These start limits match the Hz unit that the scale boxes select further
        // down.
        inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(8000000, 2));//8mgz
        third_channel_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(1000000, 2));//1mgz

        //creates and put three custom frequency scaling inputs
        electrodes_value_box.getChildren().add(0, electrodesScalingBox);
        // Each scale box goes in at index 0 of its value box, so it sits first in that row.
        inductor_value_box.getChildren().add(0, inductorScalingBox);
        third_channel_value_box.getChildren().add(0, thirdChannelScalingBox);

        // All three duration fields start in hh:mm:ss form, which matches the initial "hh:mm:ss"
        // test in the scale button handlers.
        electrode_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
        inductor_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
        third_channel_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());

        // The button label records the duration field's current format. "hh:mm:ss" switches the
        // field to whole seconds capped at 86400, and any other label switches it back.
        electrode_time_scale_button.setOnAction(actionEvent -> {
            // temp is read before the label changes, because getElectrodesDuration chooses its
            // parser from that label.
            String temp = "";
            if (electrode_time_scale_button.getText().equals("hh:mm:ss")) {
                temp = String.valueOf(getElectrodesDuration());
                electrode_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));//sec
                electrode_time_scale_button.setText("sec");
                if (timeLockedMode) {
                    inductor_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));//sec
                    inductor_time_scale_button.setText(electrode_time_scale_button.getText());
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
            // Writing the converted text fires the channel 1 time listener, which copies it into
            // channel 2 when timeLockedMode is on. Channel 2 has already been given the same
            // formatter and label above.
            electrode_time_text_field.setText(String.valueOf(temp));
        });


        inductor_time_scale_button.setOnAction(actionEvent -> {
            String temp = "";
            if (inductor_time_scale_button.getText().equals("hh:mm:ss")) {
                temp = String.valueOf(getInductorDuration());
                // Seconds are capped at 86400, as on channel 1, so a duration over an hour keeps
                // its value.
                inductor_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));//sec
                // If timeLockedMode1 is on, channel 3 takes the same format and label, and the
                // channel 2 time listener copies the new text to it.
                inductor_time_scale_button.setText("sec");
                if (timeLockedMode1) {
                    third_channel_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));//sec
                    third_channel_time_scale_button.setText(inductor_time_scale_button.getText());
                }
            } else {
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

        // Channel 3 works like the other two buttons but mirrors into no other channel.
        third_channel_time_scale_button.setOnAction(actionEvent -> {
            String temp = "";
            if (third_channel_time_scale_button.getText().equals("hh:mm:ss")) {
                temp = String.valueOf(getThirdChannelDuration());
                third_channel_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));//sec
                third_channel_time_scale_button.setText("sec");
            } else {
                temp = StaticHelpers.longFormatTime(getThirdChannelDuration());
                third_channel_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
                third_channel_time_scale_button.setText("hh:mm:ss");
            }
            third_channel_time_text_field.setText(String.valueOf(temp));
        });

        // The Hz index is selected before the scale listeners below are added. The initial
        // selection therefore runs no conversion on the still empty fields, where
        // Double.parseDouble would throw.
        electrodesScalingBox.setSelectedItem(0);
        inductorScalingBox.setSelectedItem(0);
        thirdChannelScalingBox.setSelectedItem(0);

        ChangeListener<Number> inductorListener = new InductorScaleListener();

        //event to select electrodes scale
        electrodesScalingBox.selectedItemIndex.addListener((observable, oldValue, newValue) -> {
            //receiving the previous value
            double currentValue = Double.parseDouble(electrode_value_text_field.getText());
            // With values locked, channel 2 switches its unit first, through its own scale
            // listener (which may in turn switch channel 3), so the converted channel 1 text
            // mirrored below lands in the same unit.
            if (valueLockedMode) {
                // Calling setSelectedItem on channel 2 fires channel 2's own scale listener, so
                // its text is converted before channel 1's is.
                inductorScalingBox.setSelectedItem(newValue.intValue());
            }
            // In kHz the value is divided by 1000 and rounded to two places, and going back to Hz
            // multiplies by 1000. For example, 1234567 Hz becomes 1234.57 kHz and then 1234570.0
            // Hz, so digits beyond two kHz decimals are lost.
            if (newValue.intValue() == 1) {
                //selected KHz
                electrode_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(8000, 2));
                electrode_value_text_field.setText(String.valueOf(StaticHelpers.round(currentValue / 1000.0, 2)));
            } else {
                //selected Hz
                electrode_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(8000000, 2));
                // Switching from kHz to Hz multiplies by 1000 with no rounding, for example 1.5
                // becomes 1500.0.
                electrode_value_text_field.setText(String.valueOf(currentValue * 1000));
            }
        });
        //event to select inductor scale
        inductorScalingBox.selectedItemIndex.addListener((observable, oldValue, newValue) -> {
            //receiving the previous value
            double currentValue = Double.parseDouble(inductor_value_text_field.getText());
            // The formatters follow channel 2's current limit, as setChannel2CurrentLimit sets it.
            if (newValue.intValue() == 1) {
                //selected KHz
                inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimitKHz, 2));
                // The same two-decimal rounding applies as on channel 1, for example 999999 Hz
                // becomes 1000.0 kHz.
                inductor_value_text_field.setText(String.valueOf(StaticHelpers.round(currentValue / 1000.0, 2)));
            } else {
                //selected Hz
                inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimit, 2));
                inductor_value_text_field.setText(String.valueOf(currentValue * 1000));
            }
            // Channel 3 follows only after channel 2's text has been rewritten in the new unit.
            if (valueLockedMode1) {
                thirdChannelScalingBox.setSelectedItem(newValue.intValue());
            }
        });
        //event to select third channel scale
        thirdChannelScalingBox.selectedItemIndex.addListener((observable, oldValue, newValue) -> {
            //receiving the previous value
            double currentValue = Double.parseDouble(third_channel_value_text_field.getText());
            // Channel 3's limits are 1000 kHz or 1 000 000 Hz, matching the formatter it was given
            // in initialize.
            if (newValue.intValue() == 1) {
                //selected KHz
                third_channel_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(1000, 2));
                third_channel_value_text_field.setText(String.valueOf(StaticHelpers.round(currentValue / 1000.0, 2)));
            } else {
                //selected Hz
                third_channel_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(1_000_000, 2));
                third_channel_value_text_field.setText(String.valueOf(currentValue * 1000));
            }
        });
        //hotkeys
        electrode_value_text_field.setOnKeyPressed(this::onKeyPressed);
        // Enter, Escape, Z and P work in the channel 1 and channel 2 value and time fields. They
        // are not set on channel 3's fields.
        inductor_value_text_field.setOnKeyPressed(this::onKeyPressed);
        electrode_time_text_field.setOnKeyPressed(this::onKeyPressed);
        inductor_time_text_field.setOnKeyPressed(this::onKeyPressed);

        electrode_value_text_field.setOnKeyPressed(this::onKeyPressed);
        // Each value and time field of channels 1 and 2 gets a FocusedTextFieldListener built with
        // false.
        electrode_value_text_field.focusedProperty().addListener(new FocusedTextFieldListener(electrode_value_text_field, false));
        electrode_time_text_field.focusedProperty().addListener(new FocusedTextFieldListener(electrode_time_text_field, false));

        inductor_value_text_field.focusedProperty().addListener(new FocusedTextFieldListener(inductor_value_text_field, false));
        inductor_time_text_field.focusedProperty().addListener(new FocusedTextFieldListener(inductor_time_text_field, false));


        // The channel 1 value listener drives the parent's polarity, disable, modulation and
        // eleventh-harmonic controls, so the parent must be set before this text changes.
        electrode_value_text_field.textProperty().addListener(((observable, oldValue, newValue) -> {
            // newValueDouble stays at -1 for empty text, so the clamp further down is skipped.
            double newValueDouble = 0;
            try {


                newValueDouble = Double.parseDouble(newValue);
                // The range label is recalculated from the text as typed, in the selected unit,
                // using the parent's current slide selection.
                updateInformationLabel(electrodes_sliding_label, Double.parseDouble(newValue), addEditFrequencyModelController.getSlideComboBoxItem());


            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
                // Non-numeric, non-empty text is replaced by "0", which fires this listener again
                // with a valid value. The return stops the rest of this run from acting on the bad
                // text.
                if (!newValue.isEmpty()) {
                    electrode_value_text_field.setText("0");
                    return;
                } else {
                    newValueDouble = -1;
                }
            }
            // With the value lock on, the raw text is copied unchanged. Both fields share a unit,
            // because locking also copies the scale selection.
            if (valueLockedMode) {
                inductor_value_text_field.setText(newValue);
            }
            // The clamp compares against the Hz maximum of 8 000 000 even when kHz is selected.
            // The setText below fires this listener again with the clamped text.
            if (newValueDouble > electrodeMaxValue) {
                electrode_value_text_field.setText(String.valueOf(electrodeMaxValue));
            }

            // getElectrodesValue returns Hz and turns empty text into "0.0". An empty field
            // therefore counts as zero, which disables channel 1 through the next check.
            if (addEditFrequencyModelController.isChannel1Disable() && Double.parseDouble(this.getElectrodesValue()) > 0) {
                addEditFrequencyModelController.setChannel1Polarity(0);
            }
            if (!addEditFrequencyModelController.isChannel1Disable() && Double.parseDouble(this.getElectrodesValue()) == 0) {
                addEditFrequencyModelController.setChannel1Disable();
            }
            // canSetModulation is true when channel 1 or channel 2 is at zero Hz.
            addEditFrequencyModelController.setModulationCheckboxDisable(canSetModulation());
            // isHarmonicEnable(11) is true when eleven times the channel 1 text stays within the
            // current unit's maximum. For example, 500000 Hz gives 5 500 000, which is within 8
            // 000 000 and so true, while 1000 kHz gives 11000, which is above 8000 and so false.
            addEditFrequencyModelController.disableEleventhHarmonicCheckbox(isHarmonicEnable(11));
        }));

        // The channel 1 time text is copied to channel 2 only while timeLockedMode is on.
        electrode_time_text_field.textProperty().addListener(((observable, oldValue, newValue) -> {
            if (timeLockedMode) {
                inductor_time_text_field.setText(newValue);
            }
        }));

        // Through this listener a time lock on both pairs chains channel 1 to channel 2 and then
        // to channel 3.
        inductor_time_text_field.textProperty().addListener(((observable, oldValue, newValue) -> {
            if (timeLockedMode1) {
                third_channel_time_text_field.setText(newValue);
            }
        }));

        // The start value passed to the parent is the field's value in Hz; empty text sends 0.0.
        // With the second value lock on, channel 3 receives the text, and values above channel 3's
        // maximum for its selected unit (1 000 000 Hz or 1000 kHz) are clamped.
        inductor_value_text_field.textProperty().addListener(((obsrvable, oldValue, newValue) -> {
            // On a parse failure doubleValue stays at 0, so with the second lock on the raw text,
            // empty or not, is still copied to channel 3.
            double doubleValue = 0;
            try {
                doubleValue = Double.parseDouble(newValue);
                updateInformationLabel(inductor_sliding_label, Double.parseDouble(newValue), addEditFrequencyModelController.getSlideSecondComboBoxItem());

            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
                if (!newValue.isEmpty()) {
                    inductor_value_text_field.setText("0");
                }
            }
            // The parent receives the channel 2 value in Hz on every text change, including the
            // reset to "0".
            addEditFrequencyModelController.setSecondChannelStartValue(getInductorValue());
            addEditFrequencyModelController.disableEleventhHarmonicCheckbox(isHarmonicEnable(11));
            if (valueLockedMode1) {
                // The clamp follows channel 3's selected unit, not channel 2's. For example, 5000
                // typed in channel 2 with channel 3 in kHz becomes 1000.0 in channel 3.
                double thirdChannelMaxValue = thirdChannelScalingBox.getSelectedItemIndex() == 1 ? inductorMaxValueKHz : inductorMaxValue;
                if (doubleValue > thirdChannelMaxValue) {
                    third_channel_value_text_field.setText(String.valueOf(thirdChannelMaxValue));
                } else {
                    third_channel_value_text_field.setText(newValue);
                }
            }
        }));

        third_channel_value_text_field.textProperty().addListener(((obsrvable, oldValue, newValue) -> {
            double doubleValue = 0;
            try {
                doubleValue = Double.parseDouble(newValue);
                // Channel 3's range label uses the parent's third slide selection.
                updateInformationLabel(third_channel_sliding_label, Double.parseDouble(newValue), addEditFrequencyModelController.getSlideThirdComboBox());

            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
                // Non-numeric, non-empty text is reset to "0", and empty text is left as it is.
                if (!newValue.isEmpty()) {
                    third_channel_value_text_field.setText("0");
                }
            }
        }));

        // The unnumbered buttons lock channel 2 to channel 1, and the buttons ending in 1 lock
        // channel 3 to channel 2.
        value_locked_button.setOnAction(event -> valueLockedButtonClick());
        time_locked_button.setOnAction(event -> timeLockedButtonClick());

        value_locked_button1.setOnAction(event -> valueLockedButtonClick1());
        time_locked_button1.setOnAction(event -> timeLockedButtonClick1());
    }

    /**
     * A sliding value of 0 or a field value of 0 clears the label. Otherwise the label shows value
     * ± the offset from StaticHelpers.calculatePercent.
     */
    private void updateInformationLabel(Label infLabel, double newValue, int currentSliding) {

        if (currentSliding != 0) {
            if (newValue != 0) {
                double percentValue = StaticHelpers.calculatePercent(newValue, currentSliding);
                // The offset is never below 0.01. For example, if calculatePercent returns 0.004
                // for a value of 5, the label reads "4.99 - 5.01".
                if (percentValue < 0.01) {
                    percentValue = 0.01;
                }
                double startValue = newValue - percentValue;
                double finishValue = newValue + percentValue;
                // Commas are replaced with dots because String.format uses the default locale's
                // decimal separator.
                infLabel.setText(String.format("%.2f", startValue).replace(",", ".") + " - " + String.format("%.2f", finishValue).replace(",", "."));
            } else {
                infLabel.setText("");
            }

        } else {
            infLabel.setText("");
        }
    }

    public void setInductorSlidingLabelText(String text) {
        inductor_sliding_label.setText(text);
    }

    public void setThirdChannelSlidingLabelText(String text) {
        third_channel_sliding_label.setText(text);
    }

    public void setElectrodesSlidingLabelText(String text) {
        electrodes_sliding_label.setText(text);
    }

    /**
     * Both values are taken in Hz, so the result does not depend on which unit each channel shows.
     */
    private boolean canSetModulation() {
        double electrodeValue = Double.parseDouble(this.getElectrodesValue());
        double inductorValue = Double.parseDouble(this.getInductorValue());

        return ((electrodeValue == 0) || (inductorValue == 0));

    }

    /**
     * The returned limit is in the channel 1 field's current unit: 8000 for kHz, otherwise 8 000
     * 000.
     */
    private double getCurrentElectrodesMaxValue() {
        return electrodesScalingBox.getSelectedItemIndex() == 1 ? electrodeMaxValueKHz : electrodeMaxValue;
    }

    private double getCurrentInductorMaxValue() {
        return inductorScalingBox.getSelectedItemIndex() == 1 ? inductorMaxValueKHz : inductorMaxValue;
    }

    private boolean isEleventhHarmonic() {
        double electrodeValue = Double.parseDouble(this.getElectrodesValueText());
        double currentMaxValue = getCurrentElectrodesMaxValue();

        return !(electrodeValue * 11 > currentMaxValue);

    }

    /**
     * The value is the raw channel 1 text in its own unit, compared with the limit for that same
     * unit, so no Hz conversion is needed.
     */
    private boolean isHarmonicEnable(double harmonicValue) {
        double electrodeValue = Double.parseDouble(this.getElectrodesValueText());
        double currentMaxValue = getCurrentElectrodesMaxValue();

        return !(electrodeValue * harmonicValue > currentMaxValue);

    }

    public double getChannel2CurrentLimitKHz() {
        return channel2CurrentLimitKHz;
    }

    public double getChannel2CurrentLimit() {
        return channel2CurrentLimit;
    }

    /**
     * sets the maximum value of the frequency for inductor in KHz
     */
    public void setChannel2CurrentLimitKHz(double channel2CurrentLimitKHz) {
        // The formatter is replaced with the kHz limit whatever unit is selected, and
        // channel2CurrentLimit is left unchanged.
        this.channel2CurrentLimitKHz = channel2CurrentLimitKHz;
        inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimitKHz, 2));
    }

    /**
     * sets the maximum value of the frequency for inductor in Hz
     */
    public void setChannel2CurrentLimit(double channel2CurrentLimit) {
        // Only 8 000 000 and 1 000 000 also update channel2CurrentLimitKHz, to 8000 and 1000. Any
        // other limit leaves the kHz limit as it was.
        this.channel2CurrentLimit = channel2CurrentLimit;
        int maxNumberOrder = 0;
        if (channel2CurrentLimit == 8000000) {
            maxNumberOrder = 7;
            channel2CurrentLimitKHz = 8000;
        }
        if (channel2CurrentLimit == 1000000) {
            maxNumberOrder = 6;
            channel2CurrentLimitKHz = 1000;
        }
        // The text is saved before the formatter is swapped and is written back afterwards.
        String currentValue = inductor_value_text_field.getText();
        // The new formatter matches the unit currently selected in the channel 2 scale box.
        if (inductorScalingBox.getSelectedItemIndex() == 0) {
            inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimit, 2));
        }
        if (inductorScalingBox.getSelectedItemIndex() == 1) {
            if (channel2CurrentLimit == 8000000) {
                maxNumberOrder = 4;
            }
            if (channel2CurrentLimit == 1000000) {
                maxNumberOrder = 4;
            }
            inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimitKHz, 2));
        }
        // An empty field is written back empty, with no value to clamp.
        if (!currentValue.isEmpty() && Double.parseDouble(currentValue) > channel2CurrentLimit) {
            currentValue = String.valueOf(channel2CurrentLimit);
        }
        // For example, with the limit lowered to 1 000 000 and "5000000" in the field, the field
        // is rewritten as "1000000.0".
        inductor_value_text_field.setText(currentValue);
    }

    /**
     * hotkeys listener: Enter adds the frequency, Escape closes, Z and P switch range and single modes
     */
    private void onKeyPressed(KeyEvent keyEvent) {
        // Keys do nothing until setAddEditFrequencyModelController has been called.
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
     * The parent must be set before initialize's listeners see any text change, and before
     * setFrequencyModel or setThirdChannelValue run.
     */
    public void setAddEditFrequencyModelController(AddEditFrequencyModelControllerTestThreeChannels addEditFrequencyModelController) {
        this.addEditFrequencyModelController = addEditFrequencyModelController;
    }

    /**
     * These four getters return the rows as laid out, with the scale box already placed first in
     * each value box.
     */
    public HBox getElectrodes_value_box() {
        return electrodes_value_box;
    }

    public HBox getInductor_value_box() {
        return inductor_value_box;
    }

    public HBox getElectrode_time_box() {
        return electrodes_time_box;
    }

    public HBox getInductor_time_box() {
        return inductor_time_box;
    }

    /**
     * получает частоту в Гц для первого канала; если выбрана шкала кГц, переводит значение в Гц
     */
    public String getElectrodesValue() {

        // Empty text counts as "0.0". Any other text is returned unchanged when Hz is selected.
        String currentStringValue = electrode_value_text_field.getText();
        if (currentStringValue.isEmpty()) {
            currentStringValue = "0.0";
        }
        // For example, "1.5" in kHz is returned as "1500.0".
        if (electrodesScalingBox.getSelectedItemIndex() == 1) {
            return String.valueOf(Double.parseDouble(currentStringValue) * 1000);
            //если выбрана шкала кГц, переводим в Гц
        }
        return currentStringValue;

    }

    /**
     * получает частоту в Гц для второго канала; если выбрана шкала кГц, переводит значение в Гц
     */
    public String getInductorValue() {
        // This is the same Hz conversion as for channel 1. setSecondChannelStartValue and
        // canSetModulation rely on it.
        String currentStringValue = inductor_value_text_field.getText();
        if (currentStringValue.isEmpty()) {
            currentStringValue = "0.0";
        }
        if (inductorScalingBox.getSelectedItemIndex() == 1) {
            return String.valueOf(Double.parseDouble(currentStringValue) * 1000);
            //если выбрана шкала кГц, переводим в Гц
        }
        return currentStringValue;
    }

    /**
     * Returns channel 3's frequency in Hz, with empty text counted as "0.0". For example, "0.75"
     * in kHz returns "750.0".
     */
    public String getThirdChannelValue() {
        String currentStringValue = third_channel_value_text_field.getText();
        if (currentStringValue.isEmpty()) {
            currentStringValue = "0.0";
        }
        if (thirdChannelScalingBox.getSelectedItemIndex() == 1) {
            return String.valueOf(Double.parseDouble(currentStringValue) * 1000);
            //если выбрана шкала кГц, переводим в Гц
        }
        return currentStringValue;
    }

    /**
     * The scale button label decides the parse: "hh:mm:ss" goes through
     * StaticHelpers.stringTimeToSecLong, and any other label goes through Integer.parseInt.
     */
    public Integer getElectrodesDuration() {
        if (electrode_time_scale_button.getText().equals("hh:mm:ss")) {
            return StaticHelpers.stringTimeToSecLong(electrode_time_text_field.getText());
        } else {
            // In seconds mode, empty text makes Integer.parseInt throw NumberFormatException.
            return Integer.parseInt(electrode_time_text_field.getText());
        }
    }

    public Integer getInductorDuration() {
        if (inductor_time_scale_button.getText().equals("hh:mm:ss")) {
            return StaticHelpers.stringTimeToSecLong(inductor_time_text_field.getText());
        } else {
            return Integer.parseInt(inductor_time_text_field.getText());
        }
    }

    /**
     * This is the same label-driven parse as the other two duration getters, for channel 3's
     * field.
     */
    public Integer getThirdChannelDuration() {
        if (third_channel_time_scale_button.getText().equals("hh:mm:ss")) {
            return StaticHelpers.stringTimeToSecLong(third_channel_time_text_field.getText());
        } else {
            return Integer.parseInt(third_channel_time_text_field.getText());
        }
    }

    /**
     * sets data to display (3 channels)
     */
    public void setFrequencyModel(FrequencyModel frequencyModel) {

        // The model is kept, so getFrequencyModel can reuse its range parts.
        currentFrequencyModel = frequencyModel;
        // Only the flags are reset here. Lock button styles and disabled boxes keep their current
        // state.
        valueLockedMode = false;
        timeLockedMode = false;
        valueLockedMode1 = false;
        timeLockedMode1 = false;

        // The values arrive in Hz and each setter converts them into the selected unit. Their text
        // listeners then update the sliding labels and the parent.
        setElectrodesValue(String.valueOf(FrequencyModelService.getFirstChannelDoubleValue(currentFrequencyModel)));
        setInductorValue(String.valueOf(FrequencyModelService.getSecondChannelDoubleValue(currentFrequencyModel)));
        setElectrodesDuration(currentFrequencyModel.getFirstChannelDuration());
        setInductorDuration(currentFrequencyModel.getSecondChannelDuration());

        setThirdChannelValue(String.valueOf(FrequencyModelService.getThirdChannelDoubleValue(currentFrequencyModel)));
        setThirdChannelDuration(currentFrequencyModel.getThirdChannelDuration());

        // The harmonic check runs again after all fields are filled, because the channel 1
        // listener ran before channels 2 and 3 were loaded.
        addEditFrequencyModelController.disableEleventhHarmonicCheckbox(isHarmonicEnable(11));
        // Focus returns to channel 1 with its text selected.
        refreshValues();
    }

    /**
     * gets the current frequency model. setting current data to the frequency model
     */
    public FrequencyModel getFrequencyModel() {
        // A model is created when none has been loaded, so this method can be called without
        // setFrequencyModel.
        if (currentFrequencyModel == null) {
            currentFrequencyModel = new FrequencyModel();
        }
        // A range value of -1 means a single frequency. Otherwise the stored value is
        // "<Hz>-<range>", for example "1500.0-" followed by the kept range value.
        if (FrequencyModelService.getFirstChannelRangeValue(currentFrequencyModel) == -1) {
            currentFrequencyModel.setFirstChannelValue(getElectrodesValue());//Гц
        } else {
            currentFrequencyModel.setFirstChannelValue(getElectrodesValue() + "-" + FrequencyModelService.getFirstChannelRangeValue(currentFrequencyModel));
        }


        if (FrequencyModelService.getSecondChannelRangeValue(currentFrequencyModel) == -1) {
            currentFrequencyModel.setSecondChannelValue(getInductorValue());
        } else {
            currentFrequencyModel.setSecondChannelValue(getInductorValue() + "-" + FrequencyModelService.getSecondChannelRangeValue(currentFrequencyModel));
        }

        if (FrequencyModelService.getThirdChannelRangeValue(currentFrequencyModel) == -1) {
            currentFrequencyModel.setThirdChannelValue(getThirdChannelValue());
        } else {
            currentFrequencyModel.setThirdChannelValue(getThirdChannelValue() + "-" + FrequencyModelService.getThirdChannelRangeValue(currentFrequencyModel));
        }


        // Durations are stored in seconds, parsed according to each channel's current scale button
        // label.
        currentFrequencyModel.setFirstChannelDuration(getElectrodesDuration());
        currentFrequencyModel.setSecondChannelDuration(getInductorDuration());

        currentFrequencyModel.setThirdChannelDuration(getThirdChannelDuration());

        return currentFrequencyModel;
    }

    /**
     * this method is called when pressing button "time_locked_button" that links the second channel time to the first one
     */
    private void timeLockedButtonClick() {
        // The lock is applied while timeLockedMode is still false. The copies below therefore go
        // through without the mirror listener, and the flag flips only at the end.
        if (!timeLockedMode) {
            time_locked_button.getStyleClass().clear();
            time_locked_button.getStyleClass().add("locked_button");
            // The channel 2 time row is tinted and disabled while locked. From then on its text
            // changes only through the channel 1 time listener.
            inductor_time_box.setStyle("-fx-background-color: #EAEFFC;");
            // The formatter matches channel 1's current format, so the copied text passes the same
            // rules.
            inductor_time_text_field.setTextFormatter(TextFormatterService.getDurationTextFormatter(electrode_time_scale_button.getText()));
            inductor_time_scale_button.setText(electrode_time_scale_button.getText());
            inductor_time_text_field.setText(electrode_time_text_field.getText());
            inductor_time_box.setDisable(true);
            // Focus moves with Platform.runLater, so it runs after the current click handling on
            // the FX thread.
            Platform.runLater(() -> {
                electrode_time_text_field.requestFocus();
                electrode_time_text_field.selectAll();
            });
        } else {
            time_locked_button.getStyleClass().clear();
            time_locked_button.getStyleClass().add("unlocked_button");
            inductor_time_box.setStyle("-fx-background-color: transparent;");
            inductor_time_box.setDisable(false);
            Platform.runLater(() -> {
                inductor_time_text_field.requestFocus();
                inductor_time_text_field.selectAll();
            });
        }
        // The flag flips after the UI work in both branches.
        timeLockedMode = !timeLockedMode;
    }

    /**
     * this method is called when pressing button "value_locked_button" that links the second channel value to the first one
     */
    private void valueLockedButtonClick() {
        // The scale is copied before the text. Channel 2's scale listener converts its old text
        // first, and that text is then overwritten by channel 1's text in the now matching unit.
        if (!valueLockedMode) {
            value_locked_button.getStyleClass().clear();
            value_locked_button.getStyleClass().add("locked_button");
            inductor_value_box.setStyle("-fx-background-color: #EAEFFC;");
            inductorScalingBox.setSelectedItem(electrodesScalingBox.getSelectedItemIndex());
            inductor_value_text_field.setText(electrode_value_text_field.getText());
            inductor_value_box.setDisable(true);
            // Locking returns focus to channel 1, and unlocking hands it to channel 2.
            refreshValues();
        } else {
            value_locked_button.getStyleClass().clear();
            value_locked_button.getStyleClass().add("unlocked_button");
            inductor_value_box.setStyle("-fx-background-color: transparent;");
            inductor_value_box.setDisable(false);
            Platform.runLater(() -> {
                inductor_value_text_field.requestFocus();
                inductor_value_text_field.selectAll();
            });

        }
        valueLockedMode = !valueLockedMode;
    }

    /**
     * this method is called when pressing button "time_locked_button1" that links the third channel time to the second one
     */
    private void timeLockedButtonClick1() {
        // Channel 3 takes channel 2's duration formatter, label and text, and its row is disabled.
        // Unlike the channel 1 and 2 lock, no focus change is queued.
        if (!timeLockedMode1) {
            time_locked_button1.getStyleClass().clear();
            time_locked_button1.getStyleClass().add("locked_button");
            third_channel_time_box.setStyle("-fx-background-color: #EAEFFC;");
            third_channel_time_text_field.setTextFormatter(TextFormatterService.getDurationTextFormatter(inductor_time_scale_button.getText()));
            third_channel_time_scale_button.setText(inductor_time_scale_button.getText());
            third_channel_time_text_field.setText(inductor_time_text_field.getText());
            third_channel_time_box.setDisable(true);

        } else {
            time_locked_button1.getStyleClass().clear();
            time_locked_button1.getStyleClass().add("unlocked_button");
            third_channel_time_box.setStyle("-fx-background-color: transparent;");
            third_channel_time_box.setDisable(false);


        }
        timeLockedMode1 = !timeLockedMode1;
    }

    /**
     * this method is called when pressing button "value_locked_button1" that links the third channel value to the second one
     */
    private void valueLockedButtonClick1() {
        // As in the first value lock, the scale is copied before the text so channel 3 ends in
        // channel 2's unit with channel 2's text.
        if (!valueLockedMode1) {
            value_locked_button1.getStyleClass().clear();
            value_locked_button1.getStyleClass().add("locked_button");
            third_channel_value_box.setStyle("-fx-background-color: #EAEFFC;");
            thirdChannelScalingBox.setSelectedItem(inductorScalingBox.getSelectedItemIndex());
            third_channel_value_text_field.setText(inductor_value_text_field.getText());
            third_channel_value_box.setDisable(true);
        } else {
            value_locked_button1.getStyleClass().clear();
            value_locked_button1.getStyleClass().add("unlocked_button");
            third_channel_value_box.setStyle("-fx-background-color: transparent;");
            third_channel_value_box.setDisable(false);
            Platform.runLater(() -> {
                third_channel_value_text_field.requestFocus();
                third_channel_value_text_field.selectAll();
            });
        }
        valueLockedMode1 = !valueLockedMode1;
    }


    /**
     * The focus request is queued on the FX thread and applied after pending event handling.
     */
    public void refreshValues() {
        Platform.runLater(() -> {
            electrode_value_text_field.requestFocus();
            electrode_value_text_field.selectAll();
        });

    }

    /**
     * Returns the raw channel 1 text in its selected unit, with empty text as "0.0". It does no
     * kHz to Hz conversion, unlike getElectrodesValue.
     */
    public String getElectrodesValueText() {
        if (electrode_value_text_field.getText().isEmpty()) {
            return "0.0";
        }
        return electrode_value_text_field.getText();

    }

    /**
     * Returns the raw channel 2 text in its selected unit, with empty text as "0.0".
     */
    public String getInductorValueText() {
        if (inductor_value_text_field.getText().isEmpty()) {
            return "0.0";
        }
        return inductor_value_text_field.getText();

    }

    public boolean isValueLockedMode() {
        return valueLockedMode;
    }

    public boolean isTimeLockedMode() {
        return timeLockedMode;
    }

    /** The input is taken as Hz and divided by 1000 (to two places) when kHz is selected, as setInductorValue does. */
    public void setElectrodesValue(String value) {
        // For example, "2500" with kHz selected shows as "2.5".
        electrode_value_text_field.setText(electrodesScalingBox.getSelectedItemIndex() == 1 ? String.valueOf(StaticHelpers.round(Double.parseDouble(value) / 1000.0, 2)) : value);
    }

    /**
     * If value lock is on, firing the button first unlocks it, so a loaded value is not
     * overwritten by channel 1. The input is taken as Hz, clamped to 8 000 000, and divided by
     * 1000 (to two places, as the kHz field takes) when kHz is selected.
     */
    public void setInductorValue(String value) {
        // Firing the button runs valueLockedButtonClick's unlock branch, which re-enables the
        // channel 2 row and queues focus to it.
        if (valueLockedMode)
            value_locked_button.fire();
        double doubleValue = Double.parseDouble(value);
        if (doubleValue > 8000000) {
            doubleValue = 8000000;
        }

        // For example, 9 000 000 is clamped to 8 000 000 and shown as "8000.0" in kHz or
        // "8000000.0" in Hz.
        if (inductorScalingBox.getSelectedItemIndex() == 1) {
            inductor_value_text_field.setText(String.valueOf(StaticHelpers.round(doubleValue / 1000.0, 2)));
        } else {
            inductor_value_text_field.setText(String.valueOf(doubleValue));
        }
    }

    /**
     * The value is taken in Hz. Above 1 000 000 the parent's setOutPutTypSecondChanel is called
     * with 5, and the value is shown divided by 1000 to two places when kHz is selected.
     */
    public void setThirdChannelValue(String value) {
        if (valueLockedMode)
            value_locked_button.fire();
        double doubleValue = Double.parseDouble(value);
        if (doubleValue > 1000000) {
            addEditFrequencyModelController.setOutPutTypSecondChanel(5);

        }
        // For example, 1 500 000 first triggers the parent call with 5, stays below this 8 000 000
        // clamp and is written as "1500000.0" in Hz.
        if (doubleValue > 8000000) {
            doubleValue = 8000000;
        }
        if (thirdChannelScalingBox.getSelectedItemIndex() == 1) {
            third_channel_value_text_field.setText(String.valueOf(StaticHelpers.round(doubleValue / 1000.0, 2)));
        } else {
            third_channel_value_text_field.setText(String.valueOf(doubleValue));
        }
    }


    /**
     * The three duration setters write StaticHelpers.longFormatTime text for the given number of
     * seconds, which matches the hh:mm:ss form the fields start in.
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

    private class InductorScaleListener implements ChangeListener<Number> {


        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            double currentValue = Double.parseDouble(inductor_value_text_field.getText());
            int maxNumberOrder = 0;
            if (newValue.intValue() == 1) {
                if (channel2CurrentLimitKHz == 1000) {
                    maxNumberOrder = 3;
                }
                if (channel2CurrentLimitKHz == 8000) {
                    maxNumberOrder = 4;
                }

                inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimitKHz, 2));
                inductor_value_text_field.setText(String.valueOf(currentValue / 1000.0));
            } else {
                if (channel2CurrentLimitKHz == 1000) {
                    maxNumberOrder = 6;
                }
                if (channel2CurrentLimitKHz == 8000) {
                    maxNumberOrder = 7;
                }
                inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimit, 2));
                inductor_value_text_field.setText(String.valueOf(currentValue * 1000));
            }
        }
    }
}
