/*
 * Runs a dialog that builds frequency entries in one of three modes (a single-value form, a range
 * form, or pasted lists) and hands them to a CreateNewProgramSceneController. initialize binds the
 * texts, builds the channel option panel, loads the three mode forms from FXML and shows the
 * single form at index modeBoxPosition of content_box. modeButtonClick swaps the form at that
 * index, carrying values between the single and range forms. The add button checks durations,
 * copies the option controls into frequencyModel and passes it on. It then either closes the
 * window or blanks it for 500 ms as feedback. setCurrentStage and
 * setCreateNewProgramSceneController must be called before the add button is used, and
 * setFrequencyModel prepares the dialog for editing an existing entry.
 */
package Controllers;

import Controls.AddEditRangeFrequencyBoxController;
import Controls.AddEditSingleFrequencyBoxController;
import Controls.CopyPasteFrequencyListModeController;
import Controls.CustomImageButtonControl;
import Controls.OptionalsBoxControl;

import Data.Helpers.FrequencyModelService;
import Data.Models.FrequencyModel;

import Helpers.I18N;
import Helpers.StaticHelpers;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.PauseTransition;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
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
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

public class AddEditFrequencyModelControllerTest implements Initializable {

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
     * Option controls built in code by initializeOptionControls, not injected from FXML; they are
     * null until the first call to it at the end of initialize's binding block.
     */
    private OptionalsBoxControl polarityFirstChanelOptionalBox;
    private OptionalsBoxControl outPutTypSecondChanelOptionalBox;
    private ComboBox<Integer> slide_combo_box;
    private ComboBox<Integer> slide_second_combo_box;
    private CustomImageButtonControl modulationButton;
    private CustomImageButtonControl eleventhFrequencyButton;
    private CustomImageButtonControl thirtyThreeFrequencyButton;

    /**
     * Roots of the three mode forms; only one of them sits in content_box at index modeBoxPosition
     * at a time.
     */
    private Parent addEditSingleFrequencyBox;
    private Parent addEditRangeFrequencyBox;
    private Parent copyPasteFrequencyBox;

    private AddEditSingleFrequencyBoxController addEditSingleFrequencyBoxController;
    private AddEditRangeFrequencyBoxController addEditRangeFrequencyBoxController;
    private CopyPasteFrequencyListModeController copyPasteFrequencyListModeController;

    /**
     * True in range and paste modes; the harmonic buttons use it to choose whether they write to
     * the single form or the range form.
     */
    private boolean rangeMode = false;

    /**
     * Text of the active mode button; modes are identified by comparing button texts, so it is set
     * from the already bound text.
     */
    private String currentModeName;
    // The last single or range mode shown; paste mode leaves it as it is.
    private String valueModeName;
    private Stage currentStage;
    /**
     * Entry last submitted or given for editing; the add handler replaces it with the active
     * form's model before filling in the options.
     */
    private FrequencyModel frequencyModel;
    /**
     * Index in content_box where the active mode form is inserted and removed; the options box
     * goes at the index just after it.
     */
    private int modeBoxPosition = 1;

    private CreateNewProgramSceneController createNewProgramSceneController;

    /**
     * Restores the stage's opacity after the add handler sets it to 0, so a successful add makes
     * the window blink briefly.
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
        // Read after the binding above so it holds the translated text that later comparisons in
        // the add handler and modeButtonClick use.
        currentModeName = single_mode_button.getText();
        valueModeName = currentModeName;
        // frequencyModel is still null here, so the option controls start at index 0, unselected
        // and slide 0.
        initializeOptionControls();

        pause.setOnFinished(finishEvent -> {
            currentStage.setOpacity(1);
        });

        // A new loader is used for each file so getController returns the controller of the form
        // just loaded; the shared resource bundle resolves the forms' text keys.
        FXMLLoader fxmlLoader = new FXMLLoader(
                getClass()
                        .getResource("/fxml/controls/add_edit_single_frequency.fxml"), resources);

        try {
            // On IOException the stack trace is printed and initialization goes on with this root
            // left null.
            addEditSingleFrequencyBox = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        addEditSingleFrequencyBoxController =
                fxmlLoader.getController();
        // Gives the single form a reference back to this controller; the range form gets the same
        // at the next load, the paste form does not.
        addEditSingleFrequencyBoxController.setAddEditFrequencyModelController(this);

        fxmlLoader = new FXMLLoader(
                getClass()
                        .getResource("/fxml/controls/add_edit_range_frequency.fxml"), resources);
        try {
            addEditRangeFrequencyBox = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        addEditRangeFrequencyBoxController =
                fxmlLoader.getController();
        addEditRangeFrequencyBoxController.setAddEditFrequencyModelController(this);


        fxmlLoader = new FXMLLoader(
                getClass()
                        .getResource("/fxml/controls/copy_paste_frequency_list.fxml"), resources);

        try {
            copyPasteFrequencyBox = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        copyPasteFrequencyListModeController = fxmlLoader.getController();

        //region Set correct insets to box
        VBox.setMargin(addEditSingleFrequencyBox, new Insets(0, 0, 10, 0));
        VBox.setMargin(addEditRangeFrequencyBox, new Insets(0, 0, 10, 0));
        VBox.setMargin(copyPasteFrequencyBox, new Insets(0, 0, 10, 0));

        //endregion

        content_box.getChildren().add(modeBoxPosition, addEditSingleFrequencyBox);

        single_mode_button.setOnAction(this::modeButtonClick);
        range_mode_button.setOnAction(this::modeButtonClick);
        copy_past_mode_button.setOnAction(this::modeButtonClick);
        add_frequency_button.setOnAction(event -> {
            // Single and range modes share validation and submission; paste mode is handled by the
            // separate block further down.
            if (currentModeName.equals(range_mode_button.getText()) || currentModeName.equals(single_mode_button.getText())) {
                List<Parent> parentList = new ArrayList<>();
                if (currentModeName.equals(range_mode_button.getText())) {
                    // A duration of 0 marks that channel's time box with a dark red border and
                    // blocks the add; for example electrodes 0 and inductor 300 outline only the
                    // electrodes box.
                    if (addEditRangeFrequencyBoxController.getElectrodesDuration() == 0)
                        parentList.add(addEditRangeFrequencyBoxController.getElectrodes_time_box());
                    if (addEditRangeFrequencyBoxController.getInductorDuration() == 0)
                        parentList.add(addEditRangeFrequencyBoxController.getInductor_time_box());
                    frequencyModel = addEditRangeFrequencyBoxController.getFrequencyModel();
                }
                if (currentModeName.equals(single_mode_button.getText())) {
                    if (addEditSingleFrequencyBoxController.getElectrodesDuration().intValue() == 0)
                        parentList.add(addEditSingleFrequencyBoxController.getElectrode_time_box());
                    if (addEditSingleFrequencyBoxController.getInductorDuration().intValue() == 0)
                        parentList.add(addEditSingleFrequencyBoxController.getInductor_time_box());
                    frequencyModel = addEditSingleFrequencyBoxController.getFrequencyModel();
                }
                // Nothing is submitted while any duration box is flagged; the user must correct it
                // and press add again.
                if (parentList.size() > 0) {
                    for (Parent parent : parentList) {
                        parent.setStyle("-fx-border-color: darkred;");
                    }
                } else {
                    // Copies the shared option controls into the form's model; the third channel
                    // output type is always written as 3.
                    frequencyModel.setSlideValue(slide_combo_box.getValue());
                    frequencyModel.setSlideSecondValue(slide_second_combo_box.getValue());
                    frequencyModel.setModulationValue(modulationButton.isSelected());
                    frequencyModel.setOutputTypeSecondChannelValue(outPutTypSecondChanelOptionalBox.getSelectedItemIndex());
                    frequencyModel.setOutputTypeThirdChannelValue(3);
                    frequencyModel.setPolarityValue(polarityFirstChanelOptionalBox.getSelectedItemIndex());
                    // Reapplies the options from the model just submitted, so polarity, output
                    // type, modulation and slides carry over to the next entry while the
                    // eleventh-harmonic button is cleared.
                    initializeOptionControls();
                    createNewProgramSceneController.addFrequencyToList(frequencyModel);
                    if (!keep_window_open_checkbox.isSelected())
                        currentStage.close();
                    // Resets the active form to defaults for the next entry: "100-100" per channel
                    // in range mode, "100" in single mode, each with duration 300.
                    if (currentModeName.equals(range_mode_button.getText()))
                        addEditRangeFrequencyBoxController.setFrequencyModel(new FrequencyModel("100-100", "100-100", "100-100", 300, 300, 300));
                    else
                        addEditSingleFrequencyBoxController.setFrequencyModel(new FrequencyModel("100", "100", "100", 300, 300, 300));
                    // Blanks the window; the pause restores opacity after 500 ms as a visible sign
                    // the entry was added.
                    currentStage.setOpacity(0);
                    pause.play();
                }
            }
            // Paste mode sends the whole parsed list at once; clearing both text areas makes the
            // binding set in modeButtonClick disable the add button again.
            if (currentModeName.equals(copy_past_mode_button.getText())) {
                    createNewProgramSceneController.addFrequencyListToList(copyPasteFrequencyListModeController.getFrequencyModelList());
                    copyPasteFrequencyListModeController.getElectrodes_frequencies_list_text_area().setText("");
                    copyPasteFrequencyListModeController.getInductor_frequencies_list_text_area().setText("");
                if (!keep_window_open_checkbox.isSelected())
                    currentStage.close();
                currentStage.setOpacity(0);
                pause.play();
            }
        });
        // add event to buttons;
        close_button.setOnAction(event -> {
            if (currentStage != null) {
                currentStage.close();
            }
        });
    }

    /**
     * Builds the two-channel option panel once, then syncs the controls with frequencyModel or
     * with defaults when it is null.
     */
    private void initializeOptionControls() {
        // Acts as a build-once guard: the panel is built while add_options_box has exactly one
        // child, and appending mainOptionalsBox at the end raises the count to two so later calls
        // only sync values.
        if (add_options_box.getChildren().size() == 1) {
            Label polarityLabel = new Label();
            polarityLabel.getStyleClass().add("dialog_title_label");
            polarityLabel.textProperty().bind(I18N.createStringBinding("polarity", true));

            Label slidingFirstChanelLabel = new Label();
            slidingFirstChanelLabel.getStyleClass().add("dialog_title_label");
            slidingFirstChanelLabel.textProperty().bind(I18N.createStringBinding("sliding", true));

            List<Integer> slideItemList = new ArrayList<>();
            // Slide choices run from 0 to 45 in steps of 5, ten values in all.
            for (int i = 0; i < 50; i = i + 5) {
                slideItemList.add(i);
            }

            slide_combo_box = new ComboBox<>();
            slide_combo_box.getStyleClass().add("combo_box");
            slide_second_combo_box = new ComboBox<>();
            slide_second_combo_box.getStyleClass().add("combo_box");
            slide_combo_box.setItems(FXCollections.observableArrayList(slideItemList));
            slide_second_combo_box.setItems(FXCollections.observableArrayList(slideItemList));


            polarityFirstChanelOptionalBox = OptionalsBoxControl.getPolarityCustomBox();

            modulationButton = new CustomImageButtonControl(
                    "/assets/icons/optional_panel_icons/modulation%s.png",
                    "-fx-border-width: 1px;\n" +
                            "-fx-border-radius: 8px;\n" +
                            "-fx-background-radius: 8px;");
            modulationButton.setTooltip(StaticHelpers.getToolTip(I18N.get("modulation", true)));

            eleventhFrequencyButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/11_frequency%s.png",
                    "-fx-border-width: 1px;\n" +
                            "-fx-border-radius: 8px;\n" +
                            "-fx-background-radius: 8px;");
            eleventhFrequencyButton.setTooltip(StaticHelpers.getToolTip(I18N.get("eleventh_harmonic", true)));
            // Passes whether the button was unselected before this click, so the harmonic is only
            // written when the button is being turned on; the no-argument setSelected call then
            // updates the button itself.
            eleventhFrequencyButton.setOnAction(event -> {
                setModulationFrequencyAction(!eleventhFrequencyButton.isSelected(), 11);
                eleventhFrequencyButton.setSelected();
            });

            thirtyThreeFrequencyButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/3.3MHz_frequency%s.png",
                    "-fx-border-width: 1px;\n" +
                            "-fx-border-radius: 8px;\n" +
                            "-fx-background-radius: 8px;");
            thirtyThreeFrequencyButton.setTooltip(StaticHelpers.getToolTip("3.3"));

            // Writes a fixed inductor value, "3300000" in single mode or "3300000-3300000" in
            // range mode, and then selects modulation; the button is disabled in range mode by
            // modeButtonClick.
            thirtyThreeFrequencyButton.setOnAction(event -> {
                //region set inductor value to 3300000
                if (!rangeMode) {
                    double electrodeValue = 0;
                    // A failure from the single form is printed to standard output and modulation
                    // is still selected afterwards.
                    try {
                        addEditSingleFrequencyBoxController.setInductorValue("3300000");
                    } catch (Exception exception) {
                        //TO_DO exception mast be handle correct
                        System.out.println("Set 3.3 harmonic exception " + exception.getMessage());
                    }
                } else {
                    addEditRangeFrequencyBoxController.setInductorValue("3300000-3300000");
                }
                //endregion
                modulationButton.setSelected(true);
            });

            // Modulation, eleventh-harmonic and 3.3 buttons sit in one row 16 px apart under the
            // polarity selector.
            HBox modulationBox = new HBox(16);
            modulationBox.getChildren().add(modulationButton);
            modulationBox.getChildren().add(eleventhFrequencyButton);
            modulationBox.getChildren().add(thirtyThreeFrequencyButton);

            VBox firstChannelOptionalButtonsBox = new VBox();
            VBox.setMargin(polarityLabel, new Insets(0, 0, 8, 0));
            VBox.setMargin(modulationBox, new Insets(16, 0, 16, 0));
            VBox.setMargin(slidingFirstChanelLabel, new Insets(0, 0, 8, 0));

            firstChannelOptionalButtonsBox.getChildren().add(polarityLabel);
            firstChannelOptionalButtonsBox.getChildren().add(polarityFirstChanelOptionalBox);
            firstChannelOptionalButtonsBox.getChildren().add(modulationBox);
            firstChannelOptionalButtonsBox.getChildren().add(slidingFirstChanelLabel);
            firstChannelOptionalButtonsBox.getChildren().add(slide_combo_box);

            // Each channel panel is a bracket image column beside its controls, pushed 25 px down
            // to line up with the first label.
            HBox firstChannelMainBox = new HBox();
            VBox firstChannelBracketBox = new VBox();
            firstChannelBracketBox.getStyleClass().add("bracket_box_style");
            firstChannelBracketBox.setStyle("-fx-background-image: url(/assets/icons/optional_panel_icons/first_channel.png);");
            HBox.setMargin(firstChannelBracketBox, new Insets(25, 0, 0, 0));

            firstChannelMainBox.getStyleClass().add("main_optional_box_style");
            firstChannelMainBox.getChildren().add(firstChannelBracketBox);
            firstChannelMainBox.getChildren().add(firstChannelOptionalButtonsBox);


            outPutTypSecondChanelOptionalBox = OptionalsBoxControl.getOutPutTypeOptionalBox();

            Label outPutTypeLabel = new Label();
            outPutTypeLabel.getStyleClass().add("dialog_title_label");
            outPutTypeLabel.textProperty().bind(I18N.createStringBinding("output_type_channel2", true));

            Label slidingSecondChanelLabel = new Label();
            slidingSecondChanelLabel.getStyleClass().add("dialog_title_label");
            slidingSecondChanelLabel.textProperty().bind(I18N.createStringBinding("sliding", true));

            VBox secondChannelOptionalButtonsBox = new VBox();
            VBox.setMargin(outPutTypeLabel, new Insets(0, 0, 8, 0));
            VBox.setMargin(outPutTypSecondChanelOptionalBox, new Insets(0, 0, 16, 0));
            VBox.setMargin(slidingSecondChanelLabel, new Insets(0, 0, 8, 0));

            secondChannelOptionalButtonsBox.getChildren().add(outPutTypeLabel);
            secondChannelOptionalButtonsBox.getChildren().add(outPutTypSecondChanelOptionalBox);
            secondChannelOptionalButtonsBox.getChildren().add(slidingSecondChanelLabel);
            secondChannelOptionalButtonsBox.getChildren().add(slide_second_combo_box);


            HBox secondChannelMainBox = new HBox();
            VBox secondChannelBracketBox = new VBox();
            secondChannelBracketBox.getStyleClass().add("bracket_box_style");
            secondChannelBracketBox.setStyle("-fx-background-image: url(/assets/icons/optional_panel_icons/second_channel.png);");
            secondChannelMainBox.getStyleClass().add("main_optional_box_style");
            HBox.setMargin(secondChannelBracketBox, new Insets(25, 0, 0, 0));
            secondChannelMainBox.getChildren().add(secondChannelBracketBox);
            secondChannelMainBox.getChildren().add(secondChannelOptionalButtonsBox);

            // The growing region pushes the first and second channel panels to opposite edges of
            // the row.
            Region region = new Region();
            HBox.setHgrow(region, Priority.ALWAYS);

            HBox mainOptionalsBox = new HBox(25);
            mainOptionalsBox.getChildren().add(firstChannelMainBox);
            mainOptionalsBox.getChildren().add(region);
            mainOptionalsBox.getChildren().add(secondChannelMainBox);

            add_options_box.getChildren().add(mainOptionalsBox);
        }
        // Syncs values on every call, not only on the first build; editing or a just-submitted
        // entry drives the controls, otherwise everything goes back to index 0, unselected and
        // slide 0.
        if (frequencyModel != null) {
            outPutTypSecondChanelOptionalBox.setSelectedItem(frequencyModel.getOutputTypeSecondChannelValue());
            polarityFirstChanelOptionalBox.setSelectedItem(frequencyModel.getPolarityValue());
            modulationButton.setSelected(frequencyModel.getModulationValue());
            eleventhFrequencyButton.setSelected(false);
            slide_combo_box.setValue(frequencyModel.getSlideValue());
            slide_second_combo_box.setValue(frequencyModel.getSlideSecondValue());
        } else {
            outPutTypSecondChanelOptionalBox.setSelectedItem(0);
            polarityFirstChanelOptionalBox.setSelectedItem(0);
            modulationButton.setSelected(false);
            eleventhFrequencyButton.setSelected(false);
            slide_combo_box.setValue(0);
            slide_second_combo_box.setValue(0);
        }
    }

    /**
     * Disabling locks the second channel output type on its last item; enabling selects item 1
     * before unlocking.
     */
    public void disableOutPutCombobox(boolean disable) {
        if (disable)
            outPutTypSecondChanelOptionalBox.setSelectedLast();
        else
            outPutTypSecondChanelOptionalBox.setSelectedItem(1);
        outPutTypSecondChanelOptionalBox.setDisable(disable);
    }

    /**
     * Clearing the style classes also drops JavaFX's default "button" class, so the mode buttons
     * are styled only by these two classes; non-button children of the panel are left alone.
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
     * Swaps the mode form, converts values between single and range forms, and sets the slide, 3.3
     * and add-button states for the new mode.
     */
    private void modeButtonClick(ActionEvent actionEvent) {
        Button actionButton = (Button) actionEvent.getSource();
        // The add button is unbound and enabled before the same-mode check, which removes the
        // paste-mode emptiness binding when another mode is chosen.
        add_frequency_button.disableProperty().unbind();
        add_frequency_button.setDisable(false);
        if (actionButton.getText().equals(currentModeName)) {
            return;
        }
        changeSelectedModeButtonStyle(actionButton);
        // Removes whichever form currently sits at modeBoxPosition before the new one is inserted
        // there.
        content_box.getChildren().remove(modeBoxPosition);


        if (actionButton.equals(single_mode_button)) {
            // Converts only when the last value mode was range; going single, paste, single keeps
            // the single form's own values.
            if (valueModeName.equals(range_mode_button.getText())) {
                FrequencyModel frequencyTemp = addEditRangeFrequencyBoxController.getFrequencyModel();
                // Each channel becomes the single value returned by FrequencyModelService for that
                // range; durations and order number are kept so an edited entry stays in the same
                // place.
                FrequencyModel singleModeFrequency = new FrequencyModel(
                        String.valueOf(FrequencyModelService.getFirstChannelDoubleValue(frequencyTemp)),
                        String.valueOf(FrequencyModelService.getSecondChannelDoubleValue(frequencyTemp)),
                        String.valueOf(FrequencyModelService.getThirdChannelDoubleValue(frequencyTemp)),
                        frequencyTemp.getFirstChannelDuration(),
                        frequencyTemp.getSecondChannelDuration(),
                        frequencyTemp.getThirdChannelDuration()
                );
                singleModeFrequency.setOrderNumber(frequencyTemp.getOrderNumber());
                addEditSingleFrequencyBoxController.setFrequencyModel(singleModeFrequency);
            }
            addEditSingleFrequencyBoxController.refreshValues();
            content_box.getChildren().add(modeBoxPosition, addEditSingleFrequencyBox);
            // Paste mode removes the options box, so it is put back just after the form when
            // returning to single or range mode.
            if (!content_box.getChildren().contains(add_options_box))
                content_box.getChildren().add(modeBoxPosition + 1, add_options_box);
            // Single mode allows sliding and the 3.3 button; both slides restart at 0.
            rangeMode = false;
            slide_combo_box.setValue(0);
            slide_second_combo_box.setValue(0);
            slide_combo_box.setDisable(false);
            slide_second_combo_box.setDisable(false);
            add_frequency_button.disableProperty().unbind();
            thirtyThreeFrequencyButton.setDisable(false);

        }
        if (actionButton.equals(range_mode_button)) {
            // A single value X becomes the range "X-X" for the first and second channels, for
            // example "100" becomes "100-100"; the third channel value is not changed here.
            if (valueModeName.equals(single_mode_button.getText())) {
                FrequencyModel frequencyModelTemp = addEditSingleFrequencyBoxController.getFrequencyModel();
                frequencyModelTemp.setFirstChannelValue(frequencyModelTemp.getFirstChannelValue() + "-" + frequencyModelTemp.getFirstChannelValue());
                frequencyModelTemp.setSecondChannelValue(frequencyModelTemp.getSecondChannelValue() + "-" + frequencyModelTemp.getSecondChannelValue());
                addEditRangeFrequencyBoxController.setFrequencyModel(frequencyModelTemp);
            }

            content_box.getChildren().add(modeBoxPosition, addEditRangeFrequencyBox);
            if (!content_box.getChildren().contains(add_options_box))
                content_box.getChildren().add(modeBoxPosition + 1, add_options_box);
            // Range mode keeps both slides at 0 and disabled and turns off the 3.3 button.
            rangeMode = true;
            slide_combo_box.setValue(0);
            slide_combo_box.setDisable(true);
            slide_second_combo_box.setValue(0);
            slide_second_combo_box.setDisable(true);
            add_frequency_button.disableProperty().unbind();
            thirtyThreeFrequencyButton.setDisable(true);
        }

        // Paste mode hides the channel options and clears modulation and sliding, since the add
        // handler sends the pasted list without reading these controls.
        if (actionButton.equals(copy_past_mode_button)) {
            content_box.getChildren().add(modeBoxPosition, copyPasteFrequencyBox);
            content_box.getChildren().remove(add_options_box);
            copyPasteFrequencyListModeController.refreshValues();
            rangeMode = true;
            modulationButton.setSelected(false);
            slide_combo_box.setValue(0);
            slide_combo_box.setDisable(true);
            slide_second_combo_box.setValue(0);
            slide_second_combo_box.setDisable(true);
            // The add button stays disabled only while both text areas are empty; text in either
            // one enables it.
            add_frequency_button.disableProperty().bind(Bindings.and(
                            copyPasteFrequencyListModeController.getElectrodes_frequencies_list_text_area()
                    .textProperty().isEmpty(),
                    copyPasteFrequencyListModeController.getInductor_frequencies_list_text_area().textProperty()
                    .isEmpty()));
        }
        // Resizes the window to fit the newly inserted form, which differs in size between modes.
        if(currentStage != null){
            currentStage.sizeToScene();
        }
        currentModeName = actionButton.getText();
        // Paste mode leaves valueModeName unchanged, so the next single or range switch converts
        // from the last value form actually used.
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
     * Disabling also clears modulation so a disabled button is never left selected.
     */
    public void setModulationCheckboxDisable(boolean disable) {
        if (disable)
            modulationButton.setSelected(false);
        modulationButton.setDisable(disable);
    }

    public void setOutPutTypSecondChanel(int outputType) {
        outPutTypSecondChanelOptionalBox.setSelectedItem(outputType);
    }

    /**
     * Sets the inductor value to the electrodes value multiplied by modulationValue and then
     * selects modulation; nothing happens when selected is false.
     */
    private void setModulationFrequencyAction(boolean selected, double modulationValue) {
        if (selected) {
            //check is this mode range or single ?
            if (!rangeMode) {
                double electrodeValue = 0;
                try {
                    // For example electrodes "1000" with factor 11 gives inductor "11000.0", since
                    // String.valueOf formats a double; an unparsable value prints a message and
                    // leaves the inductor as it was.
                    electrodeValue = Double.parseDouble(addEditSingleFrequencyBoxController.getElectrodesValue());
                    electrodeValue = electrodeValue * modulationValue;
                    addEditSingleFrequencyBoxController.setInductorValue(String.valueOf(electrodeValue));

                } catch (Exception exception) {
                    //TO_DO exception mast be handle correct
                    System.out.println("Set harmonic " + modulationValue + " exception " + exception.getMessage());
                }

            } else {
                double electrodeValueStart = 0;
                double electrodeValueFinish = 0;
                try {
                    // A range such as "100-200" with factor 11 becomes "1100.0-2200.0"; if parsing
                    // fails, parts not yet parsed stay 0 and the result is still written.
                    String[] electrodesStringValue = addEditRangeFrequencyBoxController.getElectrodesValue().split("-");
                    electrodeValueStart = Double.parseDouble(electrodesStringValue[0]);
                    electrodeValueFinish = Double.parseDouble(electrodesStringValue[1]);
                } catch (Exception e) {
                    //TO_DO exception mast be handle correct
                    System.out.println("Eleventh harmonic check box click exception: can't convert " +
                            "addEditRangeFrequencyBoxController.getElectrodesValue" +
                            "to double");
                }
                electrodeValueStart = electrodeValueStart * modulationValue;
                electrodeValueFinish = electrodeValueFinish * modulationValue;
                addEditRangeFrequencyBoxController.setInductorValue(electrodeValueStart + "-" + electrodeValueFinish);
            }
            // Modulation is selected whether or not parsing succeeded.
            modulationButton.setSelected(true);
        }
    }

    /**
     * Goes through the same handler as a click, including the early return when range mode is
     * already active.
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

    /**
     * Required before adding or closing: the add handler, the pause handler and modeButtonClick
     * resize all use this stage.
     */
    public void setCurrentStage(Stage currentStage) {
        this.currentStage = currentStage;
    }

    /**
     * Loads an entry into the dialog: the option controls take its values, and a range entry
     * switches to range mode before the range form is filled.
     */
    public void setFrequencyModel(FrequencyModel frequencyModel) {
        // The dialog keeps a new FrequencyModel built from the argument and fills its forms from
        // that object.
        this.frequencyModel = new FrequencyModel(frequencyModel);

        initializeOptionControls();

        if (FrequencyModelService.isRangeFrequency(this.frequencyModel)) {
            // Firing the range button first swaps forms and converts the single form's values; the
            // following setFrequencyModel then overwrites the range form with the real entry.
            range_mode_button.fire();
            addEditRangeFrequencyBoxController.setFrequencyModel(this.frequencyModel);
        } else {
            // Non-range entries go to the single form without a mode switch, which relies on the
            // dialog still being in single mode.
            addEditSingleFrequencyBoxController.setFrequencyModel(this.frequencyModel);
        }
        polarityFirstChanelOptionalBox.setSelectedItem(this.frequencyModel.getPolarityValue());
        outPutTypSecondChanelOptionalBox.setSelectedItem(this.frequencyModel.getOutputTypeSecondChannelValue());
        modulationButton.setSelected(this.frequencyModel.getModulationValue());
        //region Is window opened for edit frequency ?
        if (frequencyModel.getOrderNumber() > -1) {
            add_frequency_button.textProperty().bind(I18N.createStringBinding("save", true));
            keep_window_open_checkbox.setSelected(false);
            keep_window_open_checkbox.setDisable(true);
        }
        //endregion
    }

    /**
     * Always clears the button; canHarmonic false also disables it.
     */
    public void disableEleventhHarmonicCheckbox(boolean canHarmonic){
        eleventhFrequencyButton.setSelected(false);
        eleventhFrequencyButton.setDisable(!canHarmonic);
    }

    public void setChannel1Polarity(int selectedIndex){
        polarityFirstChanelOptionalBox.setSelectedItem(selectedIndex);
    }

    /**
     * Channel 1 counts as disabled when its polarity selector is on the last item, the same item
     * setChannel1Disable selects.
     */
    public boolean isChannel1Disable(){
        return polarityFirstChanelOptionalBox.getSelectedItemIndex() ==
                polarityFirstChanelOptionalBox.getItems().size() - 1;
    }
    public void setChannel1Disable(){
        polarityFirstChanelOptionalBox.setSelectedLast();
    }

    /**
     * Receives every submitted entry or pasted list from the add handler, so it must be set before
     * the add button is pressed.
     */
    public void setCreateNewProgramSceneController(CreateNewProgramSceneController createNewProgramSceneController) {
        this.createNewProgramSceneController = createNewProgramSceneController;
    }
}
