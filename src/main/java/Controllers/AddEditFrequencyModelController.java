/*
 * Runs a dialog that adds frequency entries to a program or edits one, swapping three input panels
 * (single values, value ranges, pasted lists) in and out of content_box at modeBoxPosition.
 * initialize binds the localized texts, loads the three panels from FXML, keeps their controllers,
 * inserts the single panel and wires the buttons. The active mode is tracked as the text of its
 * button, and every handler branches by comparing currentModeName with the button texts. The
 * caller must pass in the stage, the CreateNewProgramSceneController and a FrequencyModel before
 * the user adds anything. The add handler fills the model from the option controls, hands it to
 * the scene controller, resets the panel and hides the window for 500 ms.
 */
package Controllers;

import Controls.AddEditRangeFrequencyBoxController;
import Controls.AddEditSingleFrequencyBoxController;
import Controls.CopyPasteFrequencyListModeController;

import Data.Helpers.FrequencyModelService;
import Data.Models.FrequencyModel;

import Helpers.I18N;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.PauseTransition;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

public class AddEditFrequencyModelController implements Initializable {

    @FXML
    private Label eleventh_harmonic_label;
    @FXML
    private CheckBox eleventh_harmonic_checkbox;
    @FXML
    private Label channel2_output_type_label;
    @FXML
    private ComboBox<String> channel2_output_type_combo_box;

    @FXML
    private Label channel1_polarity_label;
    @FXML
    private ComboBox<String> channel1_polarity_combo_box;

    @FXML
    private Label additional_options;

    @FXML
    private VBox add_options_box;

    @FXML
    private HBox control_buttons_panel;

    @FXML
    private Button from_file_mode_button;

    @FXML
    private Button copy_past_mode_button;

    @FXML
    private Button close_button;

    @FXML
    private Label title_label;

    @FXML
    private ComboBox<Integer> slide_combo_box;

    @FXML
    private CheckBox keep_window_open_checkbox;

    @FXML
    private Button add_frequency_button;

    @FXML
    private CheckBox modulation_checkbox;

    @FXML
    private Label modulation_label;

    @FXML
    private Label slide_label;

    @FXML
    private Button range_mode_button;

    @FXML
    private Button single_mode_button;

    @FXML
    private Label top_title_label;

    @FXML
    private VBox root_box;

    @FXML
    private VBox content_box;

    /**
     * Roots of the three mode panels; only one of them is in content_box at a time.
     */
    private Parent
            addEditSingleFrequencyBox,
            addEditRangeFrequencyBox,
            copyPasteFrequencyBox;

    /**
     * Controllers of the mode panels, taken from their loaders; the add handler and the option
     * listeners read and write frequency values through them.
     */
    private AddEditSingleFrequencyBoxController addEditSingleFrequencyBoxController;
    private AddEditRangeFrequencyBoxController addEditRangeFrequencyBoxController;
    private CopyPasteFrequencyListModeController copyPasteFrequencyListModeController;

    /**
     * True in range and paste modes; the eleventh-harmonic and polarity handlers use it to pick
     * the range panel over the single panel.
     */
    private boolean rangeMode = false;
    /**
     * Holds the localized text of the active mode button, so it must be refreshed whenever the
     * mode changes (done at the end of modeButtonClick).
     */
    private String currentModeName;
    /**
     * Stays null until setCurrentStage is called; the add handler and the pause handler use it
     * without a null check.
     */
    private Stage currentStage;
    /**
     * Set by setFrequencyModel or by the add handler; initializeOptionControls reads its slide,
     * polarity, output type and modulation values.
     */
    private FrequencyModel frequencyModel;

    // index in content_box where the current mode panel is placed
    private int modeBoxPosition = 2;

    /**
     * Receives every frequency or list added through this dialog, so it must be set before the add
     * button is used.
     */
    private CreateNewProgramSceneController createNewProgramSceneController;
    /**
     * Started after each add while the window is transparent; its finish handler restores full
     * opacity.
     */
    private final PauseTransition pause = new PauseTransition(Duration.millis(500));

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        title_label.textProperty().bind(
                I18N.createStringBinding("frequency_values_and_time", true));
        additional_options.textProperty().bind(
                I18N.createStringBinding("additional_options", true));
        keep_window_open_checkbox.textProperty().bind(
                I18N.createStringBinding("keep_window_open", true));
        top_title_label.textProperty().bind(
                I18N.createStringBinding("add_frequencies", true));
        modulation_label.textProperty().bind(
                I18N.createStringBinding("modulation", true));
        eleventh_harmonic_label.textProperty().bind(
                I18N.createStringBinding("eleventh_harmonic", false));
        channel1_polarity_label.textProperty().bind(
                I18N.createStringBinding("polarity", true));
        channel2_output_type_label.textProperty().bind(
                I18N.createStringBinding("output_type_channel2", true));
        slide_label.textProperty().bind(
                I18N.createStringBinding("sliding", true));
        range_mode_button.textProperty().bind(
                I18N.createStringBinding("range", true));
        single_mode_button.textProperty().bind(
                I18N.createStringBinding("singly", true));
        copy_past_mode_button.textProperty().bind(
                I18N.createStringBinding("paste", true));
        add_frequency_button.textProperty().bind(
                I18N.createStringBinding("add_to_frequency_list", true));
        // A preferred width of Double.MAX_VALUE lets the button stretch across its container.
        add_frequency_button.setPrefWidth(Double.MAX_VALUE);

        // Starts in single mode because the single panel is the one inserted below; the text is
        // read after binding, so it is the localized text.
        currentModeName = single_mode_button.getText();

        // Restores full opacity after the add handler hides the window with setOpacity(0).
        pause.setOnFinished((ActionEvent finishEvent) -> {
            currentStage.setOpacity(1);
        });
        FXMLLoader fxmlLoader;

        // Load each mode panel and keep its controller
        fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/controls/add_edit_single_frequency.fxml"), resources);
        // On an IOException the trace is only printed and the panel field stays null.
        try {
            addEditSingleFrequencyBox = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        addEditSingleFrequencyBoxController = fxmlLoader.getController();

        fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/controls/add_edit_range_frequency.fxml"), resources);
        try {
            addEditRangeFrequencyBox = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        addEditRangeFrequencyBoxController = fxmlLoader.getController();

        fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/controls/copy_paste_frequency_list.fxml"), resources);
        try {
            copyPasteFrequencyBox = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        copyPasteFrequencyListModeController = fxmlLoader.getController();
        // Gives the paste panel a reference back to this controller.
        copyPasteFrequencyListModeController.setAddEditFrequencyModelController(this);

        // Each panel gets the same 24 px bottom margin, so switching modes keeps the spacing below
        // the panel.
        VBox.setMargin(addEditSingleFrequencyBox, new Insets(0, 0, 24, 0));
        VBox.setMargin(addEditRangeFrequencyBox, new Insets(0, 0, 24, 0));
        VBox.setMargin(copyPasteFrequencyBox, new Insets(0, 0, 24, 0));

        // Inserting at index modeBoxPosition requires content_box to already hold at least that
        // many children from the FXML.
        content_box.getChildren().add(modeBoxPosition, addEditSingleFrequencyBox);

        // Button's events
        single_mode_button.setOnAction(this::modeButtonClick);

        // All three mode buttons share one handler, which tells them apart by the event source.
        range_mode_button.setOnAction(this::modeButtonClick);

        copy_past_mode_button.setOnAction(this::modeButtonClick);

        // Adds the current entry: single and range modes check durations and add one model, while
        // paste mode adds the whole pasted list.
        add_frequency_button.setOnAction(event -> {

            // Collects the time boxes whose duration is 0 so they can be flagged instead of adding
            // the entry.
            if (currentModeName.equals(range_mode_button.getText()) || currentModeName.equals(single_mode_button.getText())) {
                List<Parent> parentList = new ArrayList<>();

                if (currentModeName.equals(range_mode_button.getText())) {
                    // A zero electrodes or inductor duration blocks the add; for example,
                    // durations 0 and 300 flag only the electrodes time box.
                    if (addEditRangeFrequencyBoxController.getElectrodesDuration() == 0) {
                        parentList.add(addEditRangeFrequencyBoxController.getElectrodes_time_box());
                    }

                    if (addEditRangeFrequencyBoxController.getInductorDuration() == 0) {
                        parentList.add(addEditRangeFrequencyBoxController.getInductor_time_box());
                    }

                    // Takes the model the panel builds from its current input; it is filled with
                    // the option values below.
                    frequencyModel = addEditRangeFrequencyBoxController.getFrequencyModel();
                }

                if (currentModeName.equals(single_mode_button.getText())) {
                    if (addEditSingleFrequencyBoxController.getElectrodesDuration() == 0) {
                        parentList.add(addEditSingleFrequencyBoxController.getElectrode_time_box());
                    }

                    if (addEditSingleFrequencyBoxController.getInductorDuration() == 0) {
                        parentList.add(addEditSingleFrequencyBoxController.getInductor_time_box());
                    }

                    frequencyModel = addEditSingleFrequencyBoxController.getFrequencyModel();
                }

                // When any duration is 0, the flagged boxes get a dark red border and nothing is
                // added.
                if (parentList.size() > 0) {
                    for (Parent parent : parentList) {
                        parent.setStyle("-fx-border-color: darkred;");
                    }

                } else {

                    // Copies the shared option controls onto the model; the output type and
                    // polarity are stored as combo-box indices, with the output type cast to byte.
                    frequencyModel.setSlideValue(slide_combo_box.getValue());
                    frequencyModel.setModulationValue(modulation_checkbox.isSelected());
                    frequencyModel.setOutputTypeThirdChannelValue((byte) channel2_output_type_combo_box.getSelectionModel().getSelectedIndex());
                    frequencyModel.setPolarityValue(channel1_polarity_combo_box.getSelectionModel().getSelectedIndex());

                    createNewProgramSceneController.addFrequencyToList(frequencyModel);

                    // The window closes unless "keep window open" is checked; the reset and fade
                    // below still run afterwards.
                    if (!keep_window_open_checkbox.isSelected()) {
                        currentStage.close();
                    }

                    // Resets the active panel to defaults: "100" (or "100-100" in range mode) on
                    // all three channels with durations of 300.
                    if (currentModeName.equals(range_mode_button.getText())) {
                        addEditRangeFrequencyBoxController.setFrequencyModel(new FrequencyModel("100-100", "100-100", "100-100", 300, 300, 300));
                    } else {
                        addEditSingleFrequencyBoxController.setFrequencyModel(new FrequencyModel("100", "100", "100", 300, 300, 300));
                    }
                    // Reloads the option controls from frequencyModel, which still holds the
                    // values just added, so the chosen options carry over to the next entry.
                    initializeOptionControls();
                    // Hides the window until the 500 ms pause ends and its finish handler restores
                    // opacity.
                    currentStage.setOpacity(0);
                    pause.play();
                }
            }

            // Paste mode adds the controller's parsed list without a duration check, then empties
            // both text areas.
            if (currentModeName.equals(copy_past_mode_button.getText())) {
                createNewProgramSceneController.addFrequencyListToList(copyPasteFrequencyListModeController.getFrequencyModelList());
                copyPasteFrequencyListModeController.getElectrodes_frequencies_list_text_area().setText("");
                copyPasteFrequencyListModeController.getInductor_frequencies_list_text_area().setText("");

                if (!keep_window_open_checkbox.isSelected()) {
                    currentStage.close();
                }
                currentStage.setOpacity(0);
                pause.play();
            }
        });

        close_button.setOnAction(event -> {
            if (currentStage != null) {
                currentStage.close();
            }
        });
    }

    /**
     * Disabling selects the last output type (the "null_out" entry built in
     * initializeOptionControls); enabling selects index 1, the inductor entry. Either selection
     * runs the output-type listener, which sets the channel-2 limit to 8000000.0 or 200000.0.
     */
    public void disableOutPutCombobox(boolean disable) {
        if (disable) {
            channel2_output_type_combo_box.getSelectionModel().selectLast();
        } else {
            channel2_output_type_combo_box.getSelectionModel().select(1);
        }

        channel2_output_type_combo_box.setDisable(disable);
    }

    /**
     * Clearing removes every style class on each Button in the panel, including JavaFX's default
     * "button" class, and leaves only the selected or default mode class.
     */
    private void changeSelectedModeButtonStyle(Button selectedButton) {

        for (Node node : control_buttons_panel.getChildren()) {
            if (node instanceof Button) {
                node.getStyleClass().clear();

                if (node.equals(selectedButton)) {
                    node.getStyleClass().add("mode_button_selected");
                } else {
                    node.getStyleClass().add("mode_button_default");
                }
            }
        }
    }

    /**
     * Swaps the mode panel in content_box, converts the current values into the new mode and
     * adjusts the option controls; currentModeName is updated last.
     */
    private void modeButtonClick(ActionEvent actionEvent) {
        Button actionButton = (Button) actionEvent.getSource();
        // The paste-mode disable binding is released and the add button enabled before the
        // same-mode check, so this happens on every click.
        add_frequency_button.disableProperty().unbind();
        add_frequency_button.setDisable(false);

        if (actionButton.getText().equals(currentModeName)) {
            return;
        }

        changeSelectedModeButtonStyle(actionButton);
        // Removes whatever panel sits at modeBoxPosition; this relies on the active panel always
        // being kept at that index.
        content_box.getChildren().remove(modeBoxPosition);

        if (actionButton.equals(single_mode_button)) {
            // Converting a range to single values: FrequencyModelService turns each channel into
            // one double value and the durations carry over unchanged.
            FrequencyModel frequencyTemp = addEditRangeFrequencyBoxController.getFrequencyModel();

            addEditSingleFrequencyBoxController.setFrequencyModel(
                    new FrequencyModel(
                            String.valueOf(FrequencyModelService.getFirstChannelDoubleValue(frequencyTemp)),
                            String.valueOf(FrequencyModelService.getSecondChannelDoubleValue(frequencyTemp)),
                            String.valueOf(FrequencyModelService.getThirdChannelDoubleValue(frequencyTemp)),
                            frequencyTemp.getFirstChannelDuration(),
                            frequencyTemp.getSecondChannelDuration(),
                            frequencyTemp.getThirdChannelDuration()
                    )
            );

            addEditSingleFrequencyBoxController.refreshValues();
            content_box.getChildren().add(modeBoxPosition, addEditSingleFrequencyBox);
            // Paste mode removes the options box, so it is put back right after the panel when
            // returning from that mode.
            if (!content_box.getChildren().contains(add_options_box)) {
                content_box.getChildren().add(modeBoxPosition + 1, add_options_box);
            }
            rangeMode = false;
            slide_combo_box.setValue(0);
            slide_combo_box.setDisable(false);
            title_label.textProperty().bind(
                    I18N.createStringBinding("frequency_values_and_time", true));
            add_frequency_button.disableProperty().unbind();
        }
        if (actionButton.equals(range_mode_button)) {

            // The modulation checkbox state is saved here and applied again after the range panel
            // receives the model.
            boolean currentModulationValue = modulation_checkbox.isSelected();
            FrequencyModel frequencyModelTemp = addEditSingleFrequencyBoxController.getFrequencyModel();
            // Turns a single value into a degenerate range on the first two channels only, e.g.
            // "250" becomes "250-250"; the third channel is left as it was. The single panel's
            // model object is changed in place.
            frequencyModelTemp.setFirstChannelValue(frequencyModelTemp.getFirstChannelValue() + "-" + frequencyModelTemp.getFirstChannelValue());
            frequencyModelTemp.setSecondChannelValue(frequencyModelTemp.getSecondChannelValue() + "-" + frequencyModelTemp.getSecondChannelValue());

            addEditRangeFrequencyBoxController.setFrequencyModel(frequencyModelTemp);
            modulation_checkbox.setSelected(currentModulationValue);

            content_box.getChildren().add(modeBoxPosition, addEditRangeFrequencyBox);

            if (!content_box.getChildren().contains(add_options_box)) {
                content_box.getChildren().add(modeBoxPosition + 1, add_options_box);
            }

            // Sliding is only available in single mode: range and paste modes reset it to 0 and
            // disable the combo box.
            rangeMode = true;
            slide_combo_box.setValue(0);
            slide_combo_box.setDisable(true);
            title_label.textProperty().bind(
                    I18N.createStringBinding("frequency_values_and_time", false));
            add_frequency_button.disableProperty().unbind();
        }
        // Paste mode hides the options box, clears modulation and disables the add button while
        // both text areas are empty.
        if (actionButton.equals(copy_past_mode_button)) {
            content_box.getChildren().add(modeBoxPosition, copyPasteFrequencyBox);
            content_box.getChildren().remove(add_options_box);
            copyPasteFrequencyListModeController.refreshValues();
            rangeMode = true;
            slide_combo_box.setValue(0);
            modulation_checkbox.setSelected(false);
            slide_combo_box.setDisable(true);
            title_label.textProperty().bind(
                    I18N.createStringBinding("paste_or_enter_the_frequencies", false));
            add_frequency_button.disableProperty().bind(
                    Bindings.and(
                            copyPasteFrequencyListModeController.getElectrodes_frequencies_list_text_area().textProperty().isEmpty(),
                            copyPasteFrequencyListModeController.getInductor_frequencies_list_text_area().textProperty().isEmpty()
                    )
            );
        }

        // The panels differ in size, so the stage is resized to fit the new content.
        if (currentStage != null) {
            currentStage.sizeToScene();
        }

        currentModeName = actionButton.getText();
    }

    public CheckBox getKeepWindowOpenCheckbox() {
        return keep_window_open_checkbox;
    }

    public void close() {
        if (currentStage != null) {
            currentStage.close();
        }
    }

    /**
     * Disabling also clears the checkbox, so a disabled modulation option is never left selected.
     */
    public void setModulationCheckboxDisable(boolean disable) {
        if (disable) {
            modulation_checkbox.setSelected(false);
        }

        modulation_checkbox.setDisable(disable);
    }

    /**
     * Only a selection changes anything. It sets the inductor value to eleven times the electrode
     * value (e.g. "100" gives "1100.0", and "100-200" gives "1100.0-2200.0") and turns modulation
     * on. A value that cannot be parsed counts as 0.
     */
    private void setEleventhHarmonicCheckboxSelected(boolean selected) {
        if (selected) {
            if (!rangeMode) {

                double electrodeValue = 0;

                try {
                    electrodeValue = Double.parseDouble(addEditSingleFrequencyBoxController.getElectrodesValue());
                } catch (NumberFormatException exception) {
                    System.out.println("Eleventh harmonic check box click exception: can't convert addEditSingleFrequencyBoxController.getElectrodesValue" +
                            "to double");
                }

                electrodeValue *= 11;
                addEditSingleFrequencyBoxController.setInductorValue(String.valueOf(electrodeValue));
            } else {
                double electrodeValueStart = 0;
                double electrodeValueFinish = 0;

                try {
                    // A value with no "-" throws an index exception that the broad catch absorbs;
                    // the finish value then stays 0, and the start value also stays 0 if its parse
                    // failed.
                    String[] electrodesStringValue = addEditRangeFrequencyBoxController.getElectrodesValue().split("-");
                    electrodeValueStart = Double.parseDouble(electrodesStringValue[0]);
                    electrodeValueFinish = Double.parseDouble(electrodesStringValue[1]);
                } catch (Exception exception) {
                    System.out.println("Eleventh harmonic check box click exception: can't convert addEditRangeFrequencyBoxController.getElectrodesValue" +
                            "to double");
                }

                electrodeValueStart *= 11;
                electrodeValueFinish *= 11;

                addEditRangeFrequencyBoxController.setInductorValue(electrodeValueStart + "-" + electrodeValueFinish);
            }

            modulation_checkbox.setSelected(true);
            eleventh_harmonic_checkbox.setSelected(true);
        }
    }

    /**
     * fire() runs modeButtonClick as if the user had clicked the button.
     */
    public void rangeModeButtonFire() {
        range_mode_button.fire();
    }

    public void singleModeButtonFire() {
        single_mode_button.fire();
    }

    public Button getAddFrequencyButton() {
        return add_frequency_button;
    }

    public void setCurrentStage(Stage currentStage) {
        this.currentStage = currentStage;
    }

    /**
     * A range model first switches the dialog to range mode, which copies the single panel into
     * the range panel; that copy is then replaced by the given model. A single model assumes
     * single mode is already showing.
     */
    public void setFrequencyModel(FrequencyModel frequencyModel) {
        this.frequencyModel = frequencyModel;

        if (FrequencyModelService.isRangeFrequency(this.frequencyModel)) {
            range_mode_button.fire();
            addEditRangeFrequencyBoxController.setFrequencyModel(this.frequencyModel);
        } else {
            addEditSingleFrequencyBoxController.setFrequencyModel(this.frequencyModel);
        }

        initializeOptionControls();

        // An order number above -1 marks an existing entry: the add button becomes "save", and
        // keep-open is forced off and locked.
        if (frequencyModel.getOrderNumber() > -1) {
            add_frequency_button.textProperty().bind(
                    I18N.createStringBinding("save", true));
            keep_window_open_checkbox.setSelected(false);
            keep_window_open_checkbox.setDisable(true);
        }
    }

    /**
     * Unselecting runs the checkbox listener with false, which leaves the frequency values
     * untouched.
     */
    public void disableEleventhHarmonicCheckbox(boolean canHarmonic) {
        eleventh_harmonic_checkbox.setSelected(false);
        eleventh_harmonic_checkbox.setDisable(!canHarmonic);
    }

    /**
     * Rebuilds the option combo boxes from localized texts, selects the values stored in
     * frequencyModel and registers the listeners for eleventh harmonic, polarity and output type.
     */
    private void initializeOptionControls() {
        List<Integer> slideItemList = new ArrayList<>();
        List<Integer> convergenceItemList = new ArrayList<>();
        List<String> polarityItemList = new ArrayList<>();
        List<String> outputTypeItemList = new ArrayList<>();

        polarityItemList.add(I18N.get("positive", true));
        polarityItemList.add(I18N.get("negative", true));
        polarityItemList.add(I18N.get("bipolarity", true));
        polarityItemList.add(I18N.get("null_out", true));

        String electrodesString = I18N.get("electrodes", true);
        String inductorString = I18N.get("inductor", true);
        outputTypeItemList.add(electrodesString);
        outputTypeItemList.add(inductorString);
        outputTypeItemList.add(electrodesString + "/" + inductorString);
        outputTypeItemList.add(I18N.get("null_out", true));

        // Slide steps run from 0 to 45 in steps of 5, ten values in all.
        for (int i = 0; i < 50; i += 5) {
            slideItemList.add(i);
            convergenceItemList.add(i);
        }

        FXCollections.observableList(convergenceItemList);
        ObservableList<Integer> slideValueList = FXCollections.observableList(slideItemList);
        ObservableList<String> polarityItemObservableList = FXCollections.observableList(polarityItemList);
        ObservableList<String> outputTypeObservableList = FXCollections.observableList(outputTypeItemList);

        slide_combo_box.setItems(slideValueList);
        slide_combo_box.setValue(frequencyModel.getSlideValue());
        channel1_polarity_combo_box.setItems(polarityItemObservableList);
        // The stored polarity must be an index from 0 to 3 into the four entries above, or get
        // throws an IndexOutOfBoundsException.
        channel1_polarity_combo_box.setValue(polarityItemObservableList.get(frequencyModel.getPolarityValue()));
        channel2_output_type_combo_box.setItems(outputTypeObservableList);
        channel2_output_type_combo_box.getSelectionModel().select(frequencyModel.getOutputTypeThirdChannelValue());
        modulation_checkbox.setSelected(frequencyModel.getModulationValue());
        eleventh_harmonic_checkbox.setSelected(false);

        slide_combo_box.setStyle("-fx-pref-width: 80px;");
        channel2_output_type_combo_box.setStyle("-fx-pref-width: 140px;");

        eleventh_harmonic_checkbox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            setEleventhHarmonicCheckboxSelected(newValue);
        });

        channel1_polarity_combo_box.getSelectionModel().selectedIndexProperty().addListener(
                (ObservableValue<? extends Number> options, Number oldValue, Number newValue) -> {

                    // Choosing the last polarity entry ("null_out") sets the electrodes to zero:
                    // "0-0" in range mode and "0" in single mode.
                    if (newValue.intValue() == channel1_polarity_combo_box.getItems().size() - 1) {
                        if (rangeMode) {
                            addEditRangeFrequencyBoxController.setElectrodesValue("0-0");
                        } else {
                            addEditSingleFrequencyBoxController.setElectrodesValue("0");
                        }
                    }
                }
        );

        channel2_output_type_combo_box.getSelectionModel().selectedIndexProperty().addListener(
                (ObservableValue<? extends Number> options, Number oldValue, Number newValue) -> {

                    // Maps the output type index to a channel-2 limit: indices 1 and 2 (inductor,
                    // electrodes/inductor) give 200000.0, and indices 0 and 3 give 8000000.0. Both
                    // panels receive the limit, so it still holds after a mode switch.
                    double newMaxValue = 8000000.0;

                    if (newValue.intValue() == 1 || newValue.intValue() == 2) {
                        newMaxValue = 200000.0;
                    }

                    if (newValue.intValue() == 0 || newValue.intValue() == 3) {
                        newMaxValue = 8000000.0;
                    }

                    addEditSingleFrequencyBoxController.setChannel2CurrentLimit(newMaxValue);
                    addEditRangeFrequencyBoxController.setChannel2CurrentLimit(newMaxValue);
                }
        );

    }

    public void setChannel1Polarity(int selectedIndex) {
        channel1_polarity_combo_box.getSelectionModel().select(selectedIndex);
    }

    /**
     * The last polarity entry counts as channel 1 being disabled.
     */
    public boolean isChannel1Disable() {
        return channel1_polarity_combo_box.getSelectionModel().getSelectedIndex() == channel1_polarity_combo_box.getItems().size() - 1;
    }

    /**
     * Selecting the last polarity entry also triggers the polarity listener, which zeroes the
     * electrode value.
     */
    public void setChannel1Disable() {
        channel1_polarity_combo_box.getSelectionModel().select(channel1_polarity_combo_box.getItems().size() - 1);
    }

    public void setCreateNewProgramSceneController(CreateNewProgramSceneController createNewProgramSceneController) {
        this.createNewProgramSceneController = createNewProgramSceneController;
    }
}
