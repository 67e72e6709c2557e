/*
 * Drives a dialog for adding or editing one frequency entry on a single (third) channel, in one of
 * three modes: single value, value range, or a pasted list. One FXML sub-form is loaded per mode,
 * and each is given a reference back to this controller. Only one sub-form at a time sits at
 * position modeBoxPosition in content_box. The current mode is tracked by the shown text of its
 * button, so every mode test compares localized button labels. On add, the chosen form's model is
 * completed with the slide and output-type options and passed to CreateNewProgramSceneController,
 * so setCurrentStage and setCreateNewProgramSceneController must be called before the add button
 * is used.
 */
package Controllers;

import Controls.AddEditRangeFrequencyBoxOneChannelController;
import Controls.AddEditSingleFrequencyBoxOneChannelController;
import Controls.CopyPasteFrequencyListOneChannelModeController;
import Controls.OptionalsBoxControl;

import Data.Helpers.FrequencyModelService;
import Data.Models.FrequencyModel;

import Helpers.I18N;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.PauseTransition;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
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

public class AddEditFrequencyModelControllerTestOneChannel implements Initializable {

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
    private CheckBox keep_window_open_checkbox;
    @FXML
    private Button add_frequency_button;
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
     * Output-type selector built by initializeOptionControls; it is null until initialize has run,
     * so disableOutPutCombobox and setOutPutTypSecondChanel depend on that call.
     */
    private OptionalsBoxControl outPutTypThirdChanelOptionalBox;
    /**
     * Slide choices from 0 to 45 in steps of 5; range and paste modes hold it at 0 and disable it.
     */
    private ComboBox<Integer> slide_third_combo_box;
    private Parent addEditSingleFrequencyBox;
    private Parent addEditRangeFrequencyBox;
    private Parent copyPasteFrequencyBox;
    private AddEditSingleFrequencyBoxOneChannelController addEditSingleFrequencyBoxOneChannelController;
    private AddEditRangeFrequencyBoxOneChannelController addEditRangeFrequencyOneChannelBoxController;
    private CopyPasteFrequencyListOneChannelModeController copyPasteFrequencyListModeController;
    private boolean rangeMode = false;
    /**
     * Text of the shown mode's button, read from the bound localized text so it matches getText()
     * of exactly one mode button.
     */
    private String currentModeName;
    // The last single or range mode shown; paste mode leaves it as it is.
    private String valueModeName;
    private Stage currentStage;
    /**
     * Model loaded via setFrequencyModel or taken from a sub-form by the add button; when
     * non-null, initializeOptionControls takes its option values from it.
     */
    private FrequencyModel frequencyModel;
    /**
     * Index in content_box where the active mode's box sits; add_options_box is placed right after
     * it, at index 2.
     */
    private int modeBoxPosition = 1;
    private CreateNewProgramSceneController createNewProgramSceneController;
    /**
     * Its finish handler restores full opacity, half a second after the add button hides the
     * window.
     */
    private final PauseTransition pause = new PauseTransition(Duration.millis(500));

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        keep_window_open_checkbox.textProperty().bind(I18N.createStringBinding("keep_window_open", true));
        top_title_label.textProperty().bind(I18N.createStringBinding("add_frequencies", true));
        range_mode_button.textProperty().bind(I18N.createStringBinding("range", true));
        single_mode_button.textProperty().bind(I18N.createStringBinding("singly", true));
        copy_past_mode_button.textProperty().bind(I18N.createStringBinding("paste", true));
        add_frequency_button.textProperty().bind(I18N.createStringBinding("add_to_frequency_list", true));
        add_frequency_button.setPrefWidth(Double.MAX_VALUE);
        // Read after the bindings above, so the stored name is the localized text that later
        // getText() calls on the buttons return.
        currentModeName = single_mode_button.getText();
        valueModeName = currentModeName;
        initializeOptionControls();

        pause.setOnFinished(finishEvent -> currentStage.setOpacity(1));

        // Each sub-form is loaded with the same resource bundle and handed this controller so it
        // can call back into the dialog.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/controls/add_edit_single_frequency_one_channel.fxml"), resources);
        try {
            addEditSingleFrequencyBox = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        addEditSingleFrequencyBoxOneChannelController = fxmlLoader.getController();
        addEditSingleFrequencyBoxOneChannelController.setAddEditFrequencyModelController(this);


        fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/controls/add_edit_range_frequency_one_channel.fxml"), resources);
        try {
            addEditRangeFrequencyBox = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        addEditRangeFrequencyOneChannelBoxController = fxmlLoader.getController();
        addEditRangeFrequencyOneChannelBoxController.setAddEditFrequencyModelController(this);

        fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/controls/copy_paste_frequency_list_one_channel.fxml"), resources);
        try {
            copyPasteFrequencyBox = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        copyPasteFrequencyListModeController = fxmlLoader.getController();
        copyPasteFrequencyListModeController.setAddEditFrequencyModelController(this);


        // The bottom margin is set once on all three boxes, since they are swapped in and out of
        // content_box rather than rebuilt.
        VBox.setMargin(addEditSingleFrequencyBox, new Insets(0, 0, 10, 0));
        VBox.setMargin(addEditRangeFrequencyBox, new Insets(0, 0, 10, 0));
        VBox.setMargin(copyPasteFrequencyBox, new Insets(0, 0, 10, 0));
        // Single mode is the start mode, matching the currentModeName set above.
        content_box.getChildren().add(modeBoxPosition, addEditSingleFrequencyBox);

        single_mode_button.setOnAction(this::modeButtonClick);
        range_mode_button.setOnAction(this::modeButtonClick);
        copy_past_mode_button.setOnAction(this::modeButtonClick);

        add_frequency_button.setOnAction(event -> {
            // Single and range each yield one FrequencyModel; a zero third-channel duration blocks
            // the add and marks that duration field with a dark red border instead.
            if (currentModeName.equals(range_mode_button.getText()) || currentModeName.equals(single_mode_button.getText())) {
                List<Parent> parentList = new ArrayList<>();
                if (currentModeName.equals(range_mode_button.getText())) {
                    if (addEditRangeFrequencyOneChannelBoxController.getThirdChannelDuration() == 0) {
                        parentList.add(addEditRangeFrequencyOneChannelBoxController.getThird_channel_time_text_field());
                    }
                    frequencyModel = addEditRangeFrequencyOneChannelBoxController.getFrequencyModel();
                }
                if (currentModeName.equals(single_mode_button.getText())) {
                    if (addEditSingleFrequencyBoxOneChannelController.getThirdChannelDuration() == 0) {
                        parentList.add(addEditSingleFrequencyBoxOneChannelController.getThird_channel_time_text_field());
                    }
                    frequencyModel = addEditSingleFrequencyBoxOneChannelController.getFrequencyModel();
                }
                if (parentList.size() > 0) {
                    for (Parent parent : parentList) {
                        parent.setStyle("-fx-border-color: darkred;");
                    }
                } else {

                    // The slide and output type live in this dialog's own controls, not in the
                    // sub-form, so they are copied onto the model just before it is passed on.
                    frequencyModel.setSlideThirdValue(slide_third_combo_box.getValue());

                    frequencyModel.setOutputTypeThirdChannelValue(OptionalsBoxControl.optionToInductorOutPutType(outPutTypThirdChanelOptionalBox.getSelectedItemIndex()));

                    // frequencyModel now holds the values just chosen, so this re-applies them to
                    // the controls rather than clearing them.
                    initializeOptionControls();

                    createNewProgramSceneController.addFrequencyToList(frequencyModel);

                    if(!keep_window_open_checkbox.isSelected()){
                        currentStage.close();
                    }

                    // reset the input fields to default values
                    if (currentModeName.equals(range_mode_button.getText())) {
                        // Range defaults use the same equal-ends form as the single-to-range
                        // conversion, "100-100" with durations of 300; single mode gets "100" and
                        // 300.
                        addEditRangeFrequencyOneChannelBoxController.setFrequencyModel(new FrequencyModel("100-100", "100-100", "100-100", 300, 300, 300));
                        addEditRangeFrequencyOneChannelBoxController.refreshValues();
                    } else {
                        addEditSingleFrequencyBoxOneChannelController.setFrequencyModel(new FrequencyModel("100", "100", "100", 300, 300, 300));
                        addEditSingleFrequencyBoxOneChannelController.refreshValues();
                    }
                    // Hidden here and shown again by the pause handler after 500 ms, so a window
                    // kept open blinks to confirm the add.
                    currentStage.setOpacity(0);
                    pause.play();

                }
            }
            // A separate check, not an else: the branch above never changes currentModeName, so
            // only one branch runs per click. Paste mode adds the whole list with no duration
            // check and without the option values.
            if (currentModeName.equals(copy_past_mode_button.getText())) {
                createNewProgramSceneController.addFrequencyListToList(copyPasteFrequencyListModeController.getFrequencyModelList());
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

    private void initializeOptionControls() {
        // Builds the panel only while the box holds exactly one child; adding mainOptionalsBox
        // below raises that to two, so later calls only reset the values.
        if (add_options_box.getChildren().size() == 1) {

            Label polarityLabel = new Label();
            polarityLabel.getStyleClass().add("dialog_title_label");
            polarityLabel.textProperty().bind(I18N.createStringBinding("polarity", true));

            //slide box
            Label slidingFirstChanelLabel = new Label();
            slidingFirstChanelLabel.getStyleClass().add("dialog_title_label");
            slidingFirstChanelLabel.textProperty().bind(I18N.createStringBinding("sliding", true));

            List<Integer> slideItemList = new ArrayList<>();
            // Ten entries: 0, 5, 10, up to 45.
            for (int i = 0; i < 50; i += 5) {
                slideItemList.add(i);
            }

            slide_third_combo_box = new ComboBox<>();
            slide_third_combo_box.getStyleClass().add("combo_box");
            slide_third_combo_box.setItems(FXCollections.observableArrayList(slideItemList));
            VBox.setMargin(polarityLabel, new Insets(0, 0, 8, 0));
            VBox.setMargin(slidingFirstChanelLabel, new Insets(0, 0, 8, 0));

            //output box
            outPutTypThirdChanelOptionalBox = OptionalsBoxControl.getInductorOutPutTypeOptionalBox();

            Label outPutTypeThirdChannelLabel = new Label();
            outPutTypeThirdChannelLabel.getStyleClass().add("dialog_title_label");
            outPutTypeThirdChannelLabel.textProperty().bind(I18N.createStringBinding("output_type_channel3", true));

            Label slidingThirdChanelLabel = new Label();
            slidingThirdChanelLabel.getStyleClass().add("dialog_title_label");
            slidingThirdChanelLabel.textProperty().bind(I18N.createStringBinding("sliding", true));

            //third channel optional vbox
            VBox thirdChannelOptionalButtonsBox = new VBox();
            VBox.setMargin(outPutTypeThirdChannelLabel, new Insets(0, 0, 8, 0));
            VBox.setMargin(outPutTypThirdChanelOptionalBox, new Insets(0, 0, 16, 0));
            VBox.setMargin(slidingThirdChanelLabel, new Insets(10, 0, 8, 0));
            thirdChannelOptionalButtonsBox.getChildren().addAll(outPutTypeThirdChannelLabel, outPutTypThirdChanelOptionalBox,
                    slidingThirdChanelLabel, slide_third_combo_box);


            HBox thirdChannelMainBox = new HBox();
            thirdChannelMainBox.getStyleClass().add("main_optional_box_style");
            thirdChannelMainBox.getChildren().add(thirdChannelOptionalButtonsBox);

            //parent optional hbox
            HBox mainOptionalsBox = new HBox(25);
            mainOptionalsBox.setAlignment(Pos.CENTER);
            mainOptionalsBox.getChildren().add(thirdChannelMainBox);
            add_options_box.getChildren().add(mainOptionalsBox);

        }

        // With no model loaded, the defaults are option 0 and slide 0.
        if (frequencyModel != null) {
            outPutTypThirdChanelOptionalBox.setSelectedItem(OptionalsBoxControl.inductorOutPutTypeToOption(frequencyModel.getOutputTypeThirdChannelValue()));
            slide_third_combo_box.setValue(frequencyModel.getSlideThirdValue());
        } else {
            outPutTypThirdChanelOptionalBox.setSelectedItem(0);
            slide_third_combo_box.setValue(0);
        }
    }

    /**
     * Disabling forces the last output option; enabling selects option 1, not whatever was chosen
     * before.
     */
    public void disableOutPutCombobox(boolean disable) {
        if (disable) {
            outPutTypThirdChanelOptionalBox.setSelectedLast();
        } else {
            outPutTypThirdChanelOptionalBox.setSelectedItem(1);
        }
        outPutTypThirdChanelOptionalBox.setDisable(disable);
    }

    /**
     * Clears every style class of each button in the panel, so one of the two mode classes is the
     * only one left; nodes that are not buttons are untouched.
     */
    private void changeSelectedModeButtonStyle(Button selectedButton) {
        for (Node node : this.control_buttons_panel.getChildren()) {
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
     * Shared handler for the three mode buttons. It swaps the box at modeBoxPosition and carries
     * values between the single and range forms. It also sets the options panel and the add
     * button's state for the new mode.
     */
    private void modeButtonClick(ActionEvent actionEvent) {

        Button actionButton = (Button) actionEvent.getSource();
        // Only paste mode binds the add button's disable state, so that binding is dropped first
        // and every switch starts from an enabled button.
        add_frequency_button.disableProperty().unbind();
        add_frequency_button.setDisable(false);
        // Clicking the mode already shown changes nothing else.
        if (actionButton.getText().equals(currentModeName)) {
            return;
        }

        changeSelectedModeButtonStyle(actionButton);
        // Removes the current mode's box; the new one is inserted at the same index below.
        content_box.getChildren().remove(modeBoxPosition);

        if (actionButton.equals(single_mode_button)) {
            // Values are carried over relative to the last value mode, so returning from paste
            // mode still converts from whichever of single or range was used last.
            if (valueModeName.equals(range_mode_button.getText())) {
                FrequencyModel frequencyTemp = addEditRangeFrequencyOneChannelBoxController.getFrequencyModel();
                // Builds single values from the range model through FrequencyModelService, keeping
                // the durations and the order number.
                FrequencyModel singleModeFrequency = new FrequencyModel(String.valueOf(FrequencyModelService.getFirstChannelDoubleValue(frequencyTemp)),
                        String.valueOf(FrequencyModelService.getSecondChannelDoubleValue(frequencyTemp)),
                        String.valueOf(FrequencyModelService.getThirdChannelDoubleValue(frequencyTemp)),
                        frequencyTemp.getFirstChannelDuration(), frequencyTemp.getSecondChannelDuration(), frequencyTemp.getThirdChannelDuration());

                singleModeFrequency.setThirdChannelValue(frequencyTemp.getThirdChannelValue());
                singleModeFrequency.setThirdChannelDuration(frequencyTemp.getThirdChannelDuration());
                singleModeFrequency.setOrderNumber(frequencyTemp.getOrderNumber());
                addEditSingleFrequencyBoxOneChannelController.setFrequencyModel(singleModeFrequency);
            }

            content_box.getChildren().add(modeBoxPosition, addEditSingleFrequencyBox);
            // Paste mode removes add_options_box, so it is put back right after the mode box.
            if (!content_box.getChildren().contains(add_options_box)) {
                content_box.getChildren().add(modeBoxPosition + 1, add_options_box);
            }
            addEditSingleFrequencyBoxOneChannelController.refreshValues();
            rangeMode = false;
            slide_third_combo_box.setValue(0);
            slide_third_combo_box.setDisable(false);
            add_frequency_button.disableProperty().unbind();
        }

        if (actionButton.equals(range_mode_button)) {
            // Each single value becomes a range with equal ends, e.g. "120" becomes "120-120",
            // written onto the model returned by the single form.
            if (valueModeName.equals(single_mode_button.getText())) {
                FrequencyModel frequencyModelTemp = addEditSingleFrequencyBoxOneChannelController.getFrequencyModel();
                frequencyModelTemp.setFirstChannelValue(frequencyModelTemp.getFirstChannelValue() + "-" + frequencyModelTemp.getFirstChannelValue());
                frequencyModelTemp.setSecondChannelValue(frequencyModelTemp.getSecondChannelValue() + "-" + frequencyModelTemp.getSecondChannelValue());
                frequencyModelTemp.setThirdChannelValue(frequencyModelTemp.getThirdChannelValue() + "-" + frequencyModelTemp.getThirdChannelValue());
                addEditRangeFrequencyOneChannelBoxController.setFrequencyModel(frequencyModelTemp);
            }

            content_box.getChildren().add(modeBoxPosition, addEditRangeFrequencyBox);
            if (!content_box.getChildren().contains(add_options_box)) {
                content_box.getChildren().add(modeBoxPosition + 1, add_options_box);
            }
            rangeMode = true;
            slide_third_combo_box.setValue(0);
            slide_third_combo_box.setDisable(true);
            addEditRangeFrequencyOneChannelBoxController.refreshValues();
            add_frequency_button.disableProperty().unbind();
        }

        if (actionButton.equals(copy_past_mode_button)) {
            content_box.getChildren().add(modeBoxPosition, copyPasteFrequencyBox);
            content_box.getChildren().remove(add_options_box);
            copyPasteFrequencyListModeController.refreshValues();
            rangeMode = true;
            slide_third_combo_box.setValue(0);
            slide_third_combo_box.setDisable(true);
            // The add button stays disabled while the pasted list text area is empty.
            add_frequency_button.disableProperty().bind(copyPasteFrequencyListModeController.getThird_channel_frequencies_list_text_area().textProperty().isEmpty());
        }

        if (currentStage != null) {
            // Resizes the window to fit the newly inserted box.
            currentStage.sizeToScene();
        }
        currentModeName = actionButton.getText();
        if (!actionButton.equals(copy_past_mode_button)) valueModeName = currentModeName;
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
     * Maps the passed output type to an option index: 1 gives 0, 3 gives 1, and any other value,
     * e.g. 2, gives 2.
     */
    public void setOutPutTypSecondChanel(int outputType) {
        if (outputType == 1) {
            outputType = 0;
        } else if (outputType == 3) {
            outputType = 1;
        } else {
            outputType = 2;
        }
        outPutTypThirdChanelOptionalBox.setSelectedItem(outputType);
    }

    /**
     * Fires like a user click, so modeButtonClick runs with all its conversion and layout changes.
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

    public void setFrequencyModel(FrequencyModel frequencyModel) {
        // Works on a new FrequencyModel built from the argument, and initializeOptionControls then
        // shows its output type and slide.
        this.frequencyModel = new FrequencyModel(frequencyModel);
        initializeOptionControls();
        if (FrequencyModelService.isRangeFrequency(this.frequencyModel)) {
            // Firing range mode sets the slide back to 0 and disables it after the value just
            // applied. The single form's values are converted first and then replaced by the model
            // set next.
            range_mode_button.fire();
            addEditRangeFrequencyOneChannelBoxController.setFrequencyModel(this.frequencyModel);
            addEditRangeFrequencyOneChannelBoxController.refreshValues();
        } else {
            addEditSingleFrequencyBoxOneChannelController.setFrequencyModel(this.frequencyModel);
            addEditSingleFrequencyBoxOneChannelController.refreshValues();
        }
        // Reads the argument's order number: any value above -1 changes the button text to save
        // and unchecks and locks the keep-open checkbox.
        if (frequencyModel.getOrderNumber() > -1) {
            add_frequency_button.textProperty().bind(I18N.createStringBinding("save", true));
            keep_window_open_checkbox.setSelected(false);
            keep_window_open_checkbox.setDisable(true);
        }
    }

    public void setCreateNewProgramSceneController(CreateNewProgramSceneController createNewProgramSceneController) {
        this.createNewProgramSceneController = createNewProgramSceneController;
    }
}
