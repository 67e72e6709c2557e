/*
 * Runs one JavaFX form row that edits a two-channel frequency entry: each channel has a value with
 * a Hz/kHz scaling box and a duration shown either as hh:mm:ss or as plain seconds. initialize
 * sets up the formatters, the unit and time-mode toggles and the text listeners. While the value
 * or time lock is on, each change to the channel 1 (electrode) field is copied into the channel 2
 * (inductor) field, with values capped, and the channel 2 box is disabled. setFrequencyModel loads
 * a model and aligns both lock modes, and getFrequencyModel writes the fields back as Hz strings
 * and second counts. The parent controller must be set before any text changes or model load,
 * because the listeners call it.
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

/**
 * Both lock flags start true, so a fresh row begins with channel 2 following channel 1 for both
 * value and time until a lock button toggles them.
 */
public class AddEditSingleFrequencyBoxController implements Initializable{

    @FXML private HBox electrodes_value_box;
    @FXML private HBox inductor_value_box;

    @FXML private HBox electrodes_time_box;
    @FXML private HBox inductor_time_box;

    @FXML private Button time_locked_button;
    @FXML private Button value_locked_button;

    @FXML private Label value_title_label;
    @FXML private TextField electrode_value_text_field;
    @FXML private Label electrodes_value_sub_label;

    @FXML private TextField inductor_value_text_field;
    @FXML private Label inductor_value_sub_label;

    @FXML private Label time_title_label;
    @FXML private Button electrode_time_scale_button;
    @FXML private TextField electrode_time_text_field;
    @FXML private Label electrodes_time_sub_label;

    @FXML private Button inductor_time_scale_button;
    @FXML private TextField inductor_time_text_field;
    @FXML private Label inductor_time_sub_label;

    /**
     * The model handed to setFrequencyModel. getFrequencyModel reuses and changes this same
     * instance, or creates one if none was set.
     */
    private FrequencyModel currentFrequencyModel;

    /**
     * Parent controller that receives polarity, modulation, harmonic and output-type updates and
     * key shortcuts. Null until its setter is called; only onKeyPressed checks for that.
     */
    private AddEditFrequencyModelControllerTest addEditFrequencyModelController;

    /**
     * Each channel gets its own scaling box. Selected index 1 means the field is shown divided by
     * 1000 (kHz); any other index means Hz.
     */
    private final OptionalsBoxControl electrodesScalingBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();
    private OptionalsBoxControl inductorScalingBox = OptionalsBoxControl.getFrequencyScalingOptionalBox();

    /**
     * Limit for channel 2 in Hz, paired with channel2CurrentLimitKHz below. The two setters keep
     * the pair in step: 8e6 Hz with 8000 kHz, or 1e6 Hz with 1000 kHz.
     */
    private double channel2CurrentLimit = 8e6;
    private final double inductorMaxValue = 1e6;
    private final double electrodeMaxValue = 8e6;

    private double channel2CurrentLimitKHz = 8_000.00;
    private final double inductorMaxValueKHz = 1_000.00;
    private final double electrodeMaxValueKHz = 8_000.00;

    /**
     * Read by the electrode listeners to decide whether to mirror into channel 2. Each click
     * handler flips its flag only after it has done its work.
     */
    private boolean valueLockedMode = true;
    private boolean timeLockedMode = true;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        value_title_label.setText(I18N.get("frequency_values", true));
        time_title_label.setText(I18N.get("time", true));

        electrodes_value_sub_label.setText(I18N.get("channel1", true));
        electrodes_time_sub_label.setText(I18N.get("channel1", true));

        inductor_value_sub_label.setText(I18N.get("channel2", true));
        inductor_time_sub_label.setText(I18N.get("channel2", true));

        // Value fields accept doubles with two decimals, bounded at the Hz limits because both
        // scaling boxes start at index 0.
        electrode_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(8e6, 2));
        inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(this.channel2CurrentLimit, 2));

        // Inserting at index 0 puts the scaling box ahead of the children the value box already
        // holds.
        electrodes_value_box.getChildren().add(0, electrodesScalingBox);
        inductor_value_box.getChildren().add(0, inductorScalingBox);

        electrode_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
        inductor_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());

        // Toggles channel 1 between hh:mm:ss and seconds entry. The duration is read before the
        // button text changes, because getElectrodesDuration parses according to that text.
        electrode_time_scale_button.setOnAction(actionEvent -> {

            String temp = "";

            if (electrode_time_scale_button.getText().equals("hh:mm:ss")) {

                temp = String.valueOf(getElectrodesDuration());
                electrode_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
                electrode_time_scale_button.setText("sec");

                if (timeLockedMode) {

                    inductor_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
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

            // Setting the text fires the electrode time listener, which copies the converted text
            // into channel 2 when times are locked.
            electrode_time_text_field.setText(String.valueOf(temp));

        });

        // Same toggle as above for channel 2 alone. It can only be clicked when times are
        // unlocked, since locking disables the channel 2 time box.
        inductor_time_scale_button.setOnAction(actionEvent -> {

            String temp = "";

            if (inductor_time_scale_button.getText().equals("hh:mm:ss")) {

                temp = String.valueOf(getInductorDuration());
                // In seconds mode the inductor field accepts at most 86400, as the electrode field.
                inductor_time_text_field.setTextFormatter(TextFormatterService.getIntTextFormatter(86400));
                inductor_time_scale_button.setText("sec");

            } else {

                temp = StaticHelpers.longFormatTime(getInductorDuration());
                inductor_time_text_field.setTextFormatter(TextFormatterService.getTimeTextFormatter());
                inductor_time_scale_button.setText("hh:mm:ss");

            }

            inductor_time_text_field.setText(String.valueOf(temp));

        });

        // ========================== Set default and change listners ==========================

        electrodesScalingBox.setSelectedItem(0);
        // Both selections are set before the listeners are attached, so this default does not run
        // any unit conversion.
        inductorScalingBox.setSelectedItem(0);

        InductorScaleListener inductorScaleListener = new InductorScaleListener();
        inductorScalingBox.selectedItemIndex.addListener(inductorScaleListener);

        // Converts the channel 1 text when its unit changes. The text must parse as a number here.
        // For example, 2500 Hz switched to kHz becomes round(2.5, 2) = "2.5", and 2.5 kHz switched
        // back becomes "2500.0".
        electrodesScalingBox.selectedItemIndex.addListener((observable, oldValue, newValue) -> {

            double currentValue = Double.parseDouble(electrode_value_text_field.getText());

            // With values locked, channel 2 switches its unit first, through its own scale
            // listener, so the converted channel 1 text mirrored below lands in the same unit.
            if (valueLockedMode) inductorScalingBox.setSelectedItem(newValue.intValue());

            if (newValue.intValue() == 1) {

                electrode_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(this.electrodeMaxValueKHz, 2));
                electrode_value_text_field.setText(String.valueOf(StaticHelpers.round(currentValue / 1_000.00, 2)));

            } else {

                electrode_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(this.electrodeMaxValue, 2));
                electrode_value_text_field.setText(String.valueOf(currentValue * 1_000.00));

            }

        });

        // ========================== Text fields listers and key press ==========================

        electrode_value_text_field.setOnKeyPressed(this::onKeyPressed);
        inductor_value_text_field.setOnKeyPressed(this::onKeyPressed);

        electrode_time_text_field.setOnKeyPressed(this::onKeyPressed);
        inductor_time_text_field.setOnKeyPressed(this::onKeyPressed);

        electrode_value_text_field.setOnKeyPressed(this::onKeyPressed);

        // Each field gets a focus listener. The second argument is false for all four fields.
        electrode_value_text_field.focusedProperty().addListener(new FocusedTextFieldListener(electrode_value_text_field, false));
        electrode_time_text_field.focusedProperty().addListener(new FocusedTextFieldListener(electrode_time_text_field, false));

        inductor_value_text_field.focusedProperty().addListener(new FocusedTextFieldListener(inductor_value_text_field, false));
        inductor_time_text_field.focusedProperty().addListener(new FocusedTextFieldListener(inductor_time_text_field, false));

        // Main channel 1 value listener. Text that cannot be parsed and is not empty is reset to
        // "0", which fires this listener again, so this pass returns. Empty text becomes -1, so no
        // cap applies.
        electrode_value_text_field.textProperty().addListener((observable, oldValue, newValue) -> {

            double newValueDouble = 0;

            try {

                newValueDouble = Double.parseDouble(newValue);

            } catch (NumberFormatException numberFormatException) {

                System.err.println(numberFormatException.getMessage());

                if (!newValue.isEmpty()) {

                    electrode_value_text_field.setText("0");
                    return;

                }

                newValueDouble = -1;

            }

            if (valueLockedMode) {

                // When values are locked, the inductor mirrors the electrode text, capped at the
                // inductor maximum for the selected inductor unit.
                if (newValueDouble > getCurrentInductorMaxValue()) {

                    inductor_value_text_field.setText(String.valueOf(getCurrentInductorMaxValue()));

                } else {

                    inductor_value_text_field.setText(newValue);

                }

            }

            // The electrode cap uses the fixed 8e6 constant. Setting the capped text fires this
            // listener again with a value that passes.
            if (newValueDouble > this.electrodeMaxValue) electrode_value_text_field.setText(String.valueOf(this.electrodeMaxValue));

            // getElectrodesValue is in Hz. A disabled channel 1 that gets a positive value has its
            // polarity set to 0, and an enabled channel 1 that drops to exactly 0 is disabled.
            if (addEditFrequencyModelController.isChannel1Disable()) {

                if (Double.parseDouble(getElectrodesValue()) > 0) {

                    addEditFrequencyModelController.setChannel1Polarity(0);

                }
            }

            if (!addEditFrequencyModelController.isChannel1Disable()) {

                if (Double.parseDouble(getElectrodesValue()) == 0) {

                    addEditFrequencyModelController.setChannel1Disable();

                }
            }

            // Passes true when either channel is at zero Hz, so the modulation checkbox is
            // disabled in that case.
            addEditFrequencyModelController.setModulationCheckboxDisable(canSetModulation());

            // For example, 700000 Hz × 11 = 7.7e6 ≤ 8e6 passes, so true is passed; 800000 Hz × 11
            // = 8.8e6 exceeds the limit, so false is passed. In kHz, 700 × 11 = 7700 ≤ 8000.
            addEditFrequencyModelController.disableEleventhHarmonicCheckbox(isHarmonicEnable(11.0));

        });

        // Only channel 1 drives this copy. Channel 2 time edits are never copied back.
        electrode_time_text_field.textProperty().addListener((observable, oldValue, newValue) -> {

            if (timeLockedMode) inductor_time_text_field.setText(newValue);

        });

        // Bad non-empty text is reset to "0". The harmonic check after it depends only on the
        // channel 1 value, so it is refreshed whenever either field changes.
        inductor_value_text_field.textProperty().addListener((obsrvable, oldValue, newValue) -> {

            double doubleValue = 0;

            try {

                doubleValue = Double.parseDouble(newValue);

            } catch (NumberFormatException numberFormatException) {

                System.err.println(numberFormatException.getMessage());

                if (!newValue.isEmpty()) {

                    inductor_value_text_field.setText("0");

                }

            }

            addEditFrequencyModelController.disableEleventhHarmonicCheckbox(isHarmonicEnable(11));

        });

        value_locked_button.setOnAction(event -> {

            valueLockedButtonClick();

        });

        time_locked_button.setOnAction(event -> {

            timeLockedButtonClick();

        });

    }

    /**
     * Both getters turn empty text into "0.0" and return Hz, so a field that is blank or zero in
     * either unit counts as zero.
     */
    private boolean canSetModulation() {

        double electrodeValue = Double.parseDouble(getElectrodesValue());
        double inductorValue = Double.parseDouble(getInductorValue());

        return electrodeValue == 0 || inductorValue == 0;
    }

    /**
     * Returns the limit in the unit channel 1 currently shows: 8000 in kHz mode, 8e6 in Hz mode.
     */
    private double getCurrentElectrodesMaxValue() {

        return electrodesScalingBox.getSelectedItemIndex() == 1 ? this.electrodeMaxValueKHz : this.electrodeMaxValue;

    }

    private double getCurrentInductorMaxValue() {

        return inductorScalingBox.getSelectedItemIndex() == 1 ? this.inductorMaxValueKHz : this.inductorMaxValue;

    }

    /**
     * Compares the displayed channel 1 text against the limit in the same unit, giving the same
     * result as isHarmonicEnable(11).
     */
    private boolean isEleventhHarmonic() {

        double electrodeValue = Double.parseDouble(getElectrodesValueText());
        double currentMaxValue = getCurrentElectrodesMaxValue();

        return !(electrodeValue * 11 > currentMaxValue);

    }


    /**
     * Returns true when the displayed channel 1 value times the harmonic stays within the current
     * unit's limit. Empty text counts as 0.0 and passes.
     */
    private boolean isHarmonicEnable(double harmonic) {

        double electrodeValue = Double.parseDouble(getElectrodesValueText());
        double currentMaxValue = getCurrentElectrodesMaxValue();

        return !(electrodeValue * harmonic > currentMaxValue);


    }

    public double getChannel2CurrentLimitKHz() {

        return this.channel2CurrentLimitKHz;

    }

    public double getChannel2CurrentLimit() {

        return this.channel2CurrentLimit;

    }


    /**
     * Takes kHz and derives the Hz limit, e.g. 1000 kHz becomes 1e6 Hz. The formatter is then
     * rebuilt with whichever limit matches the current channel 2 unit.
     */
    public void setChannel2CurrentLimitKHz(double channel2CurrentLimitKHz) {

        this.channel2CurrentLimitKHz = channel2CurrentLimitKHz;
        this.channel2CurrentLimit = channel2CurrentLimitKHz * 1_000.00;

        // Update fields text formatters to fit max value

        inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(inductorScalingBox.getSelectedItemIndex() == 1 ? channel2CurrentLimitKHz : this.channel2CurrentLimit, 2));

    }

    /**
     * Only 8e6 and 1e6 also update the kHz counterpart. Any other value leaves
     * channel2CurrentLimitKHz as it was, and only the Hz limit changes.
     */
    public void setChannel2CurrentLimit(double channel2CurrentLimit) {

        this.channel2CurrentLimit = channel2CurrentLimit;

        int maxNumberOrder = 0;

        if (channel2CurrentLimit == 8e6) {

            maxNumberOrder = 7;
            this.channel2CurrentLimitKHz = 8_000.00;

        }

        if (channel2CurrentLimit == 1e6) {

            maxNumberOrder = 6;
            this.channel2CurrentLimitKHz = 1_000.00;

        }

        // Update fields text formatters to fit max value

        String currentValue = inductor_value_text_field.getText();

        // The formatter limit follows the current channel 2 unit: Hz uses the new Hz limit, and
        // kHz uses the kHz counterpart.
        if (inductorScalingBox.getSelectedItemIndex() == 0) {

            inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimit, 2));

        }


        if (inductorScalingBox.getSelectedItemIndex() == 1) {

            if (channel2CurrentLimit == 8e6) maxNumberOrder = 4;
            if (channel2CurrentLimit == 1e6) maxNumberOrder = 4;
            inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimitKHz, 2));

        }

        // The current text is clamped against the Hz limit even when the field shows kHz. An empty
        // field is written back empty.
        if (!currentValue.isEmpty() && Double.parseDouble(currentValue) > this.channel2CurrentLimit) currentValue = String.valueOf(this.channel2CurrentLimit);

        // The current text is written back after the formatter swap.
        inductor_value_text_field.setText(currentValue);

    }

    /**
     * Shared shortcut handler for all four fields: Enter adds the frequency, Escape closes, Z and
     * P fire the range and single mode buttons. It does nothing until the parent controller is
     * set.
     */
    private void onKeyPressed(KeyEvent keyEvent) {

        if (addEditFrequencyModelController == null) return;

        if (keyEvent.getCode() == KeyCode.ENTER) addEditFrequencyModelController.getAddFrequencyButton().fire();

        if (keyEvent.getCode() == KeyCode.ESCAPE) addEditFrequencyModelController.close();

        if (keyEvent.getCode() == KeyCode.Z) addEditFrequencyModelController.rangeModeButtonFire();

        if (keyEvent.getCode() == KeyCode.P) addEditFrequencyModelController.singleModeButtonFire();

    }

    public void setAddEditFrequencyModelController(AddEditFrequencyModelControllerTest addEditFrequencyModelController) {

        this.addEditFrequencyModelController = addEditFrequencyModelController;

    }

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
     * Always returns Hz. For example, in kHz mode the text "2.5" becomes "2500.0", while in Hz
     * mode the raw text is returned unchanged. Empty text counts as "0.0".
     */
    public String getElectrodesValue() {

        String currentStringValue = electrode_value_text_field.getText();

        if (currentStringValue.isEmpty()) currentStringValue = "0.0";

        if (electrodesScalingBox.getSelectedItemIndex() == 1) {

            return String.valueOf(Double.parseDouble(currentStringValue) * 1000);

        } else {

            return currentStringValue;

        }

    }

    public String getInductorValue() {

        String currentStringValue = inductor_value_text_field.getText();

        if (currentStringValue.isEmpty()) currentStringValue = "0.0";

        if (inductorScalingBox.getSelectedItemIndex() == 1) {

            return String.valueOf(Double.parseDouble(currentStringValue) * 1000);

        } else {

            return currentStringValue;

        }

    }

    /**
     * The parse follows the button text. In seconds mode the field must hold an integer, because
     * Integer.parseInt throws on empty or non-numeric text.
     */
    public Integer getElectrodesDuration() {

        if (electrode_time_scale_button.getText().equals("hh:mm:ss")) {

            return StaticHelpers.stringTimeToSecLong(electrode_time_text_field.getText());

        } else {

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
     * The parent controller must already be set, because setInductorValue and the harmonic update
     * below call it.
     */
    public void setFrequencyModel(FrequencyModel frequencyModel) {

        currentFrequencyModel = frequencyModel;

        // Setting current frequency model values

        setElectrodesValue(currentFrequencyModel.getFirstChannelValue());
        // If values are locked, setInductorValue fires the lock button and unlocks them before
        // writing, so the equality check below always starts from the state that call leaves.
        setInductorValue(currentFrequencyModel.getSecondChannelValue());

        setElectrodesDuration(currentFrequencyModel.getFirstChannelDuration());
        setInductorDuration(currentFrequencyModel.getSecondChannelDuration());

        // Setting values_locked and times_locked modes

        if ((currentFrequencyModel.getFirstChannelValue().equals(currentFrequencyModel.getSecondChannelValue())) && !valueLockedMode || (!currentFrequencyModel.getFirstChannelValue().equals(currentFrequencyModel.getSecondChannelValue())) && valueLockedMode) {

            valueLockedButtonClick();

        }

        // Same rule for durations: equal durations keep or turn on the time lock, and different
        // durations keep or turn it off.
        if ((currentFrequencyModel.getFirstChannelDuration() == currentFrequencyModel.getSecondChannelDuration()) && !timeLockedMode || (currentFrequencyModel.getFirstChannelDuration() != currentFrequencyModel.getSecondChannelDuration()) && timeLockedMode) {

            timeLockedButtonClick();

        }

        // Disabling 11th harmonic checkbox

        addEditFrequencyModelController.disableEleventhHarmonicCheckbox(isHarmonicEnable(11.0));

        this.refreshValues();
    }

    /**
     * Values are stored in Hz and durations in seconds. The third channel gets a copy of the
     * second channel's value and duration.
     */
    public FrequencyModel getFrequencyModel() {

        if (currentFrequencyModel == null) currentFrequencyModel = new FrequencyModel();

        currentFrequencyModel.setFirstChannelValue(this.getElectrodesValue());
        currentFrequencyModel.setFirstChannelDuration(this.getElectrodesDuration());

        currentFrequencyModel.setSecondChannelValue(this.getInductorValue());
        currentFrequencyModel.setSecondChannelDuration(this.getInductorDuration());

        currentFrequencyModel.setThirdChannelValue(this.getInductorValue());
        currentFrequencyModel.setThirdChannelDuration(this.getInductorDuration());

        return currentFrequencyModel;

    }

    /**
     * Both branches read the old flag, which is flipped only at the end. Locking copies the
     * electrode time and its scale into the inductor field and disables the inductor box.
     */
    private void timeLockedButtonClick() {

        // Locking rebuilds the channel 2 formatter from the channel 1 button text before copying
        // that text, so the copied text matches the formatter.
        if (!timeLockedMode) {

            time_locked_button.getStyleClass().clear();
            time_locked_button.getStyleClass().add("locked_button");

            inductor_time_box.setStyle("-fx-background-color: #EAEFFC;");

            inductor_time_text_field.setTextFormatter(TextFormatterService.getDurationTextFormatter(electrode_time_scale_button.getText()));
            inductor_time_scale_button.setText(electrode_time_scale_button.getText());
            inductor_time_text_field.setText(electrode_time_text_field.getText());

            inductor_time_box.setDisable(true);

            // runLater moves focus after the current event has been handled, so the click does not
            // immediately take the focus back.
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

        timeLockedMode = !timeLockedMode;

    }

    /**
     * Unlocking enables the channel 2 box and focuses it; locking copies channel 1 into it and
     * returns focus to channel 1.
     */
    private void valueLockedButtonClick() {

        if (!valueLockedMode) {

            value_locked_button.getStyleClass().clear();
            value_locked_button.getStyleClass().add("locked_button");

            inductor_value_box.setStyle("-fx-background-color: #EAEFFC;");

            // Changing the channel 2 unit first runs InductorScaleListener, which converts the old
            // text. The next line then replaces that text with the channel 1 text, which is
            // already in the same unit.
            inductorScalingBox.setSelectedItem(electrodesScalingBox.getSelectedItemIndex());
            inductor_value_text_field.setText(electrode_value_text_field.getText());

            inductor_value_box.setDisable(true);

            this.refreshValues();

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
     * The deferred focus and select-all let the user type over the channel 1 value straight away.
     */
    public void refreshValues() {

        Platform.runLater(() -> {

            electrode_value_text_field.requestFocus();
            electrode_value_text_field.selectAll();

        });

    }

    /**
     * Returns the displayed text without converting the unit, unlike getElectrodesValue. The
     * harmonic checks rely on this, because they compare against the limit for the displayed unit.
     */
    public String getElectrodesValueText() {

        if (electrode_value_text_field.getText().isEmpty()) {

            return "0.0";

        } else {

            return electrode_value_text_field.getText();

        }

    }

    public String getInductorValueText() {

        if (inductor_value_text_field.getText().isEmpty()) {

            return "0.0";

        } else {

            return inductor_value_text_field.getText();

        }

    }

    public boolean isValueLockedMode() {

        return valueLockedMode;

    }

    public boolean isTimeLockedMode() {

        return timeLockedMode;

    }

    public void setElectrodesValue(String value) {

        // The incoming value is in Hz and is divided by 1000 (to two places, as the field's scale
        // listener rounds) when the electrodes box is in kHz mode, as setInductorValue does.
        electrode_value_text_field.setText(electrodesScalingBox.getSelectedItemIndex() == 1 ? String.valueOf(StaticHelpers.round(Double.parseDouble(value) / 1000, 2)) : value);

    }

    /**
     * The value arrives in Hz.
     */
    public void setInductorValue(String value) {

        if (valueLockedMode) value_locked_button.fire();

        // The incoming value is in Hz. It is capped at 8e6 and divided by 1000 (to two places) when
        // the inductor box is in kHz mode, e.g. 250000 becomes 250.0.
        double doubleValue = Double.parseDouble(value);

        // This check uses the value before the 8e6 cap: anything above 200000 Hz passes 5 to the
        // parent's second-channel output type.
        if (doubleValue > 200_000) {
            addEditFrequencyModelController.setOutPutTypSecondChanel(5);
        }

        if (doubleValue > 8e6) doubleValue = 8e6;

        if (inductorScalingBox.getSelectedItemIndex() == 1) {

            inductor_value_text_field.setText(String.valueOf(StaticHelpers.round(doubleValue / 1000, 2)));

        } else {

            inductor_value_text_field.setText(String.valueOf(doubleValue));

        }

    }

    /**
     * The value is taken as seconds and written in longFormatTime form.
     */
    private void setElectrodesDuration(Integer value) {

        electrode_time_text_field.setText(StaticHelpers.longFormatTime(value));

    }

    private void setInductorDuration(Integer value) {

        inductor_time_text_field.setText(StaticHelpers.longFormatTime(value));

    }

    /**
     * Converts the channel 2 text when its unit changes and swaps in the matching limit. Unlike
     * channel 1, nothing is rounded: for example, 1234 Hz becomes "1.234" in kHz. The new text
     * fires the channel 2 value listener.
     */
    private class InductorScaleListener implements ChangeListener<Number> {

        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

            // The current text must parse as a number, because an empty field throws here.
            double currentValue = Double.parseDouble(inductor_value_text_field.getText());
            int maxNumberOrder = 0;

            if (newValue.intValue() == 1) {

                if (channel2CurrentLimitKHz == 1_000.00) maxNumberOrder = 3;
                if (channel2CurrentLimitKHz == 8_000.00) maxNumberOrder = 4;

                inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimitKHz, 2));
                inductor_value_text_field.setText(String.valueOf(currentValue / 1_000.00));

            } else {

                if (channel2CurrentLimitKHz == 1_000.00) maxNumberOrder = 6;
                if (channel2CurrentLimitKHz == 8_000.00) maxNumberOrder = 7;

                inductor_value_text_field.setTextFormatter(TextFormatterService.getDoubleTextFormatter(channel2CurrentLimit, 2));
                inductor_value_text_field.setText(String.valueOf(currentValue * 1_000.00));

            }

        }

    }

}
