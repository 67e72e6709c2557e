/*
 * Drives a dialog that builds three-channel frequency entries and hands them to
 * CreateNewProgramSceneController, either one at a time or as a pasted list. initialize loads
 * three mode boxes from FXML (single value, range and paste list), shows the single box and wires
 * the buttons. modeButtonClick swaps the box at modeBoxPosition and tracks the active mode by its
 * button text. initializeOptionControls builds the per-channel option panel on its first call and
 * refills its controls on every call. The add action merges the active box with the shared option
 * controls into frequencyModel, passes it on and resets the box, so setCurrentStage and
 * setCreateNewProgramSceneController must be called before it is used.
 */
package Controllers;

import Controls.AddEditRangeFrequencyBoxThreeChannelsController;
import Controls.AddEditSingleFrequencyBoxThreeChannelsController;
import Controls.CopyPasteFrequencyListThreeChannelsModeController;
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

public class AddEditFrequencyModelControllerTestThreeChannels implements Initializable {
    /**
     * Holds the option panel. It starts with one child, and initializeOptionControls uses that
     * count so it builds the panel only once. Paste mode removes it from content_box, and the
     * single and range modes put it back right after the mode box.
     */
    @FXML
    private VBox add_options_box;
    /**
     * Its Button children get their style classes rewritten by changeSelectedModeButtonStyle to
     * mark the active mode.
     */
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
    private Button add_frequency_button; //< Add frequency to list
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

    // Controls
    private OptionalsBoxControl polarityFirstChanelOptionalBox;
    /**
     * Output type selector shown in the channel 3 panel. The add action maps its index through
     * optionToInductorOutPutType, and disableOutPutCombobox and setOutPutTypSecondChanel also
     * select items in it.
     */
    private OptionalsBoxControl outPutTypThirdChanelOptionalBox;
    /**
     * Output type selector of the channel 2 panel; its index is mapped through
     * optionToSecondChannelOutPutType when a frequency is added.
     */
    private OptionalsBoxControl outPutTypSecondChanelOptionalBox;

    /**
     * The slide boxes, like the other option controls, are created in initializeOptionControls, so
     * they stay null until initialize has called it.
     */
    private ComboBox<Integer> slide_combo_box;
    private ComboBox<Integer> slide_second_combo_box;
    private ComboBox<Integer> slide_third_combo_box;

    private CustomImageButtonControl modulationButton;
    /**
     * Eleventh harmonic toggle: turning it on writes eleven times the electrodes value into the
     * inductor field through setModulationFrequencyAction.
     */
    private CustomImageButtonControl eleventhFrequencyButton;
    /**
     * 3.3 MHz toggle, enabled in single mode and disabled in range mode. Each of the two harmonic
     * toggles turns the other off when it turns itself on.
     */
    private CustomImageButtonControl thirtyThreeFrequencyButton;

    // Mode boxes
    private Parent addEditSingleFrequencyBox;
    /**
     * The three mode boxes are loaded once in initialize and then moved in and out of content_box,
     * so each keeps its field contents while it is hidden.
     */
    private Parent addEditRangeFrequencyBox;
    private Parent copyPasteFrequencyBox;

    /**
     * The single and range controllers get this controller as their parent in initialize. The
     * paste controller is only read from.
     */
    private AddEditSingleFrequencyBoxThreeChannelsController addEditSingleFrequencyBoxThreeChannelsController;
    private AddEditRangeFrequencyBoxThreeChannelsController addEditRangeFrequencyBoxThreeChannelsController;
    private CopyPasteFrequencyListThreeChannelsModeController copyPasteFrequencyListModeController;

    /**
     * True in range mode and also in paste mode. The slide listeners and the harmonic actions use
     * it to choose the range box over the single box.
     */
    private boolean rangeMode = false;
    private String currentModeName; //< Set name by mode button
    private String valueModeName; //< The last single or range mode shown; paste mode leaves it
    /**
     * Dialog window, set through setCurrentStage and used to close it, resize it and hide it
     * briefly after an add.
     */
    private Stage currentStage;

    /**
     * Also holds the last model built by the add action, which initializeOptionControls then reads
     * back into the option controls.
     */
    private FrequencyModel frequencyModel; //< For EDIT mode

    private int modeBoxPosition = 1; //< Position in content VBox for mode details box

    // Controllers
    private CreateNewProgramSceneController createNewProgramSceneController;

    // Restores window opacity 500 millis after a frequency was added
    private final PauseTransition pause = new PauseTransition(Duration.millis(500));

    /**
     * Inductor value written back when a harmonic toggle is turned off. It starts as "0" and is
     * replaced through setSecondChannelStartValue.
     */
    private String secondChannelStartValue = "0";

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Texts follow the I18N bindings. The mode button texts are later compared to identify the
        // current mode, so they change together with the language.
        keep_window_open_checkbox.textProperty().bind(I18N.createStringBinding("keep_window_open", true));
        top_title_label.textProperty().bind(I18N.createStringBinding("add_frequencies", true));
        range_mode_button.textProperty().bind(I18N.createStringBinding("range", true));
        single_mode_button.textProperty().bind(I18N.createStringBinding("singly", true));
        copy_past_mode_button.textProperty().bind(I18N.createStringBinding("paste", true));
        add_frequency_button.textProperty().bind(I18N.createStringBinding("add_to_frequency_list", true));
        // A maximum preferred width lets the add button stretch across its container.
        add_frequency_button.setPrefWidth(Double.MAX_VALUE);
        // Read after the bindings above, so both names hold the localized single-mode text that
        // the click handlers compare against.
        currentModeName = single_mode_button.getText();
        valueModeName = currentModeName;

        // Undoes the brief hide after an add once the 500 ms pause ends. The handler uses
        // currentStage, so the stage must be set by then.
        pause.setOnFinished(finishEvent -> currentStage.setOpacity(1));

        // Each box is loaded with the dialog's resource bundle. On IOException the stack trace is
        // printed and the controller is still taken from the loader.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/controls/add_edit_single_frequency_three_channels.fxml"), resources);
        try {
            addEditSingleFrequencyBox = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        addEditSingleFrequencyBoxThreeChannelsController = fxmlLoader.getController();
        // Gives the single box a reference to this controller so the box can call back into it.
        addEditSingleFrequencyBoxThreeChannelsController.setAddEditFrequencyModelController(this);

        fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/controls/add_edit_range_frequency_three_channels.fxml"), resources);
        try {
            addEditRangeFrequencyBox = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        addEditRangeFrequencyBoxThreeChannelsController = fxmlLoader.getController();
        addEditRangeFrequencyBoxThreeChannelsController.setAddEditFrequencyModelController(this);

        fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/controls/copy_paste_frequency_list_three_channels.fxml"), resources);
        try {
            copyPasteFrequencyBox = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The paste controller gets no back reference; the add action reads its list and text
        // areas directly.
        copyPasteFrequencyListModeController = fxmlLoader.getController();

        // The same bottom margin on every box keeps the spacing equal whichever box is shown.
        VBox.setMargin(addEditSingleFrequencyBox, new Insets(0, 0, 10, 0));
        VBox.setMargin(addEditRangeFrequencyBox, new Insets(0, 0, 10, 0));
        VBox.setMargin(copyPasteFrequencyBox, new Insets(0, 0, 10, 0));

        // The single box goes in at index 1 of content_box, which matches currentModeName being
        // set to single above.
        content_box.getChildren().add(modeBoxPosition, addEditSingleFrequencyBox);

        // Set mode button click events
        single_mode_button.setOnAction(this::modeButtonClick);
        // All three mode buttons share one handler, which tells them apart by the event source.
        range_mode_button.setOnAction(this::modeButtonClick);
        copy_past_mode_button.setOnAction(this::modeButtonClick);

        // Initialize options control like ComboBox, CheckBox
        initializeOptionControls();

        // Add frequency button click event
        add_frequency_button.setOnAction(event -> {
            // Single and range modes each build one model from the active box plus the option
            // controls. Paste mode is handled in the separate branch below.
            if(currentModeName.equals(range_mode_button.getText()) ||
               currentModeName.equals(single_mode_button.getText())){
                if(currentModeName.equals(range_mode_button.getText())){
                    frequencyModel = addEditRangeFrequencyBoxThreeChannelsController.getFrequencyModel();
                }
                if(currentModeName.equals(single_mode_button.getText())){
                    frequencyModel = addEditSingleFrequencyBoxThreeChannelsController.getFrequencyModel();
                    // Each channel text is replaced by String.valueOf of the double that
                    // FrequencyModelService derives from it, so a derived value of 100 is stored
                    // as "100.0".
                    frequencyModel.setFirstChannelValue(String.valueOf(FrequencyModelService.getFirstChannelDoubleValue(frequencyModel)));
                    frequencyModel.setSecondChannelValue(String.valueOf(FrequencyModelService.getSecondChannelDoubleValue(frequencyModel)));
                    frequencyModel.setThirdChannelValue(String.valueOf(FrequencyModelService.getThirdChannelDoubleValue(frequencyModel)));
                }
                // The option controls are shared by both modes, so these writes apply whichever
                // box supplied the channel values.
                frequencyModel.setSlideValue(slide_combo_box.getValue());
                frequencyModel.setSlideSecondValue(slide_second_combo_box.getValue());
                frequencyModel.setSlideThirdValue(slide_third_combo_box.getValue());
                frequencyModel.setModulationValue(modulationButton.isSelected());
                // Selector indices become stored output types through the OptionalsBoxControl
                // mappings.
                frequencyModel.setOutputTypeSecondChannelValue(OptionalsBoxControl.optionToSecondChannelOutPutType(
                    outPutTypSecondChanelOptionalBox.getSelectedItemIndex()));
                frequencyModel.setOutputTypeThirdChannelValue(OptionalsBoxControl.optionToInductorOutPutType(
                    outPutTypThirdChanelOptionalBox.getSelectedItemIndex()));
                // Polarity is stored as the raw selector index, unlike the two output types.
                frequencyModel.setPolarityValue(polarityFirstChanelOptionalBox.getSelectedItemIndex());

                // Add to table
                initializeOptionControls();
                // Just before this call the option panel was refilled from frequencyModel, which
                // already holds this entry. The chosen options therefore stay for the next entry,
                // and only the eleventh harmonic toggle is cleared.
                createNewProgramSceneController.addFrequencyToList(frequencyModel);

                // With keep-open unchecked the window closes after this one entry.
                if (!keep_window_open_checkbox.isSelected()) {
                    currentStage.close();
                }

                // Clear field after adding
                if(currentModeName.equals(range_mode_button.getText())){
                    // Only the box of the current mode is reset; in range mode the single box
                    // keeps its values.
                    addEditRangeFrequencyBoxThreeChannelsController.setFrequencyModel(new FrequencyModel("100-100", "100-100", "100-100", 300, 300, 300));
                } else{
                    // The single box returns to 100 on all three channels, and the range box above
                    // returns to 100-100.
                    addEditSingleFrequencyBoxThreeChannelsController.setFrequencyModel(new FrequencyModel("100", "100", "100", 300, 300, 300));
                }

                // Hide window for a moment
                currentStage.setOpacity(0);
                // Opacity drops to 0 here, and the pause sets it back to 1 after 500 ms.
                pause.play();
            }
            // Paste mode hands the whole parsed list over at once and then empties all three text
            // areas. That also disables the add button again through the binding set in
            // modeButtonClick.
            if(currentModeName.equals(copy_past_mode_button.getText())){
                createNewProgramSceneController.addFrequencyListToList(copyPasteFrequencyListModeController.getFrequencyModelList());
                copyPasteFrequencyListModeController.getElectrodes_frequencies_list_text_area().setText("");
                copyPasteFrequencyListModeController.getInductor_frequencies_list_text_area().setText("");
                copyPasteFrequencyListModeController.getThird_channel_frequencies_list_text_area().setText("");

                if (!keep_window_open_checkbox.isSelected()) {
                    currentStage.close();
                }

                // Hide window for a moment
                currentStage.setOpacity(0);
                pause.play();
            }
        });

        // Closing is skipped while no stage has been set.
        close_button.setOnAction(event -> {
            if(currentStage != null){
                currentStage.close();
            }
        });
    }

    /**
     * Sets the inductor value that the harmonic toggles write back when they are turned off.
     */
    public void setSecondChannelStartValue(String secondChannelStartValue) {
        this.secondChannelStartValue = secondChannelStartValue;
    }

    /**
     * Builds the three channel option panels on the first call. On every call it then sets the
     * controls either from frequencyModel or to defaults (first item, modulation off, slide 0). It
     * is called from initialize, after each single or range add, and from setFrequencyModel.
     */
    private void initializeOptionControls(){
        // The box starts with one child, so this branch runs only once; the panel added at its end
        // makes the count two.
        if(add_options_box.getChildren().size() == 1){
            ///////////////////
            ///  Options box for first channel

            // Labels
            Label polarityLabel = new Label();
            polarityLabel.getStyleClass().add("dialog_title_label");
            polarityLabel.textProperty().bind(I18N.createStringBinding("polarity", true));

            Label slidingFirstChanelLabel = new Label();
            slidingFirstChanelLabel.getStyleClass().add("dialog_title_label");
            slidingFirstChanelLabel.textProperty().bind(I18N.createStringBinding("sliding", true));

            // Slide combobox
            List<Integer> slideItemList = new ArrayList<>();
            // Slide choices are 0, 5, 10 and so on up to 45, which gives ten steps of five.
            for(int i = 0; i < 50; i += 5){
                slideItemList.add(i);
            }
            slide_combo_box = new ComboBox<>();
            slide_combo_box.getStyleClass().add("combo_box");
            slide_second_combo_box = new ComboBox<>();
            slide_second_combo_box.getStyleClass().add("combo_box");
            slide_third_combo_box = new ComboBox<>();
            slide_third_combo_box.getStyleClass().add("combo_box");
            slide_combo_box.setItems(FXCollections.observableArrayList(slideItemList));
            slide_second_combo_box.setItems(FXCollections.observableArrayList(slideItemList));
            slide_third_combo_box.setItems(FXCollections.observableArrayList(slideItemList));
            // Each slide listener redraws the sliding label of its channel (1, 2 or 3) in
            // whichever box rangeMode selects. It uses that box's current model and the new slide
            // value.
            slide_combo_box.getSelectionModel().selectedItemProperty().addListener(
                (options, oldValue, newValue) -> {
                    if(rangeMode){
                        FrequencyModel slidingRangeFrequencyModel = addEditRangeFrequencyBoxThreeChannelsController.getFrequencyModel();
                        addEditRangeFrequencyBoxThreeChannelsController.setElectrodesSlidingLabelText(
                            StaticHelpers.calculateFrequencyModelPercentStringValue(
                                slidingRangeFrequencyModel,
                                newValue, (short)1, rangeMode)
                        );
                    } else {
                        FrequencyModel slidingSingleFrequencyModel = addEditSingleFrequencyBoxThreeChannelsController.getFrequencyModel();
                        addEditSingleFrequencyBoxThreeChannelsController.setElectrodesSlidingLabelText(
                            StaticHelpers.calculateFrequencyModelPercentStringValue(
                                slidingSingleFrequencyModel,
                                newValue, (short)1, rangeMode)
                        );
                    }
                });
            slide_second_combo_box.getSelectionModel().selectedItemProperty().addListener(
                (options, oldValue, newValue) -> {
                    if(rangeMode){
                        FrequencyModel slidingRangeFrequencyModel = addEditRangeFrequencyBoxThreeChannelsController.getFrequencyModel();
                        addEditRangeFrequencyBoxThreeChannelsController.setInductorSlidingLabelText(
                            StaticHelpers.calculateFrequencyModelPercentStringValue(
                                slidingRangeFrequencyModel,
                                newValue, (short)2, rangeMode)
                        );
                    } else{
                        FrequencyModel slidingSingleFrequencyModel = addEditSingleFrequencyBoxThreeChannelsController.getFrequencyModel();
                        addEditSingleFrequencyBoxThreeChannelsController.setInductorSlidingLabelText(
                            StaticHelpers.calculateFrequencyModelPercentStringValue(
                                slidingSingleFrequencyModel,
                                newValue, (short)2, rangeMode)
                        );
                    }
                });
            slide_third_combo_box.getSelectionModel().selectedItemProperty().addListener(
                (options, oldValue, newValue) -> {
                    if(rangeMode){
                        FrequencyModel slidingRangeFrequencyModel = addEditRangeFrequencyBoxThreeChannelsController.getFrequencyModel();
                        addEditRangeFrequencyBoxThreeChannelsController.setThirdChannelSlidingLabelText(
                            StaticHelpers.calculateFrequencyModelPercentStringValue(
                                slidingRangeFrequencyModel,
                                newValue, (short)3, rangeMode)
                        );
                    } else{
                        FrequencyModel slidingSingleFrequencyModel = addEditSingleFrequencyBoxThreeChannelsController.getFrequencyModel();
                        addEditSingleFrequencyBoxThreeChannelsController.setThirdChannelSlidingLabelText(
                            StaticHelpers.calculateFrequencyModelPercentStringValue(
                                slidingSingleFrequencyModel,
                                newValue, (short)3, rangeMode)
                        );
                    }
                });

            // Polarity combobox
            polarityFirstChanelOptionalBox = OptionalsBoxControl.getPolarityCustomBox();

            // Modulation button
            modulationButton = new CustomImageButtonControl(
                "/assets/icons/optional_panel_icons/modulation%s.png",
                "-fx-border-width: 1px;\n" +
                    "-fx-border-radius: 8px;\n" +
                    "-fx-background-radius: 8px;"
            );
            modulationButton.setTooltip(StaticHelpers.getToolTip(I18N.get("modulation", true)));

            eleventhFrequencyButton = new CustomImageButtonControl(
                "/assets/icons/optional_panel_icons/11_frequency%s.png",
                "-fx-border-width: 1px;\n" +
                    "-fx-border-radius: 8px;\n" +
                    "-fx-background-radius: 8px;"
            );
            eleventhFrequencyButton.setTooltip(StaticHelpers.getToolTip(I18N.get("eleventh_harmonic", true)));
            // The selection state is read once before the action, whose channel 2 writes may
            // reset the button through the listeners; the button is then set to the opposite.
            eleventhFrequencyButton.setOnAction(event -> {
                boolean wasSelected = eleventhFrequencyButton.isSelected();
                setModulationFrequencyAction(wasSelected, 11);
                eleventhFrequencyButton.setSelected(!wasSelected);
                // Turning the eleventh harmonic on turns the 3.3 MHz toggle off.
                if(eleventhFrequencyButton.isSelected()) thirtyThreeFrequencyButton.setSelected(false);
            });

            thirtyThreeFrequencyButton = new CustomImageButtonControl(
                "/assets/icons/optional_panel_icons/3.3MHz_frequency%s.png",
                "-fx-border-width: 1px;\n" +
                    "-fx-border-radius: 8px;\n" +
                    "-fx-background-radius: 8px;"
            );
            // The tooltip is the literal text "3.3", not an I18N text.
            thirtyThreeFrequencyButton.setTooltip(StaticHelpers.getToolTip("3.3"));
            thirtyThreeFrequencyButton.setOnAction(event -> {
                // Not yet selected means this click turns the button on. The inductor is set to
                // 3300000, matching the 3.3 MHz label, and modulation is forced on. Turning it off
                // restores secondChannelStartValue and turns modulation off. Setting 3.3 MHz
                // goes through the channel 2 listeners, so the value to restore is kept around it.
                if(!thirtyThreeFrequencyButton.isSelected()) {
                    String restoreValue = secondChannelStartValue;
                    if (!rangeMode) {
                        try {
                            // In single mode a failing write is only printed; modulation and the
                            // toggle states still change below.
                            addEditSingleFrequencyBoxThreeChannelsController.setInductorValue("3300000");
                        } catch (Exception exception) {
                            System.out.println("Set 3.3 harmonic exception " + exception.getMessage());
                        }
                    } else {
                        // In range mode the same value is used for both ends of the range.
                        addEditRangeFrequencyBoxThreeChannelsController.setInductorValue("3300000-3300000");
                    }
                    secondChannelStartValue = restoreValue;
                    modulationButton.setSelected(true);
                    eleventhFrequencyButton.setSelected(false);
                }
                else{
                    if (!rangeMode)
                        addEditSingleFrequencyBoxThreeChannelsController.setInductorValue(secondChannelStartValue);
                    else
                        addEditRangeFrequencyBoxThreeChannelsController.setInductorValue(secondChannelStartValue);
                    modulationButton.setSelected(false);
                }
                thirtyThreeFrequencyButton.setSelected();
            });

            // The three toggles sit in one row with 16 px spacing.
            HBox modulationBox = new HBox(16);
            modulationBox.getChildren().add(modulationButton);
            modulationBox.getChildren().add(eleventhFrequencyButton);
            modulationBox.getChildren().add(thirtyThreeFrequencyButton);

            // Main box
            VBox firstChannelOptionalButtonsBox = new VBox();
            firstChannelOptionalButtonsBox.getStyleClass().add("optional_box_style");
            VBox.setMargin(polarityLabel, new Insets(0, 0, 8, 0));
            VBox.setMargin(modulationBox, new Insets(20, 0, 46, 0));
            VBox.setMargin(slidingFirstChanelLabel, new Insets(0, 0, 8, 0));

            // From top to bottom the channel 1 panel holds the polarity label and selector, the
            // toggle row, then the sliding label and combo box.
            firstChannelOptionalButtonsBox.getChildren().add(polarityLabel);
            firstChannelOptionalButtonsBox.getChildren().add(polarityFirstChanelOptionalBox);
            firstChannelOptionalButtonsBox.getChildren().add(modulationBox);
            firstChannelOptionalButtonsBox.getChildren().add(slidingFirstChanelLabel);
            firstChannelOptionalButtonsBox.getChildren().add(slide_combo_box);

            HBox firstChannelMainBox = new HBox();
            VBox firstChannelBracketBox = new VBox();
            firstChannelBracketBox.getStyleClass().add("bracket_box_style");
            // Each channel's bracket box shows its channel image through an inline background
            // style.
            firstChannelBracketBox.setStyle("-fx-background-image: url(/assets/icons/optional_panel_icons/first_channel.png);");
            HBox.setMargin(firstChannelBracketBox, new Insets(45, 0, 0, 0));
            firstChannelMainBox.getStyleClass().add("main_optional_box_style");
            firstChannelMainBox.getChildren().add(firstChannelBracketBox);
            firstChannelMainBox.getChildren().add(firstChannelOptionalButtonsBox);

            ///////////////////
            ///  Options box for second channel

            outPutTypThirdChanelOptionalBox = OptionalsBoxControl.getInductorOutPutTypeOptionalBox();
            // Both output type selectors are created here, but the third-channel one is placed in
            // the channel 3 panel further down.
            outPutTypSecondChanelOptionalBox = OptionalsBoxControl.getOutPutSecondChannelTypeOptionalBox();

            // Labels
            Label outPutTypeThirdChannelLabel = new Label();
            outPutTypeThirdChannelLabel.getStyleClass().add("dialog_title_label");
            outPutTypeThirdChannelLabel.textProperty().bind(I18N.createStringBinding("output_type_channel3", true));

            Label outPutTypeSecondChannelLabel = new Label();
            outPutTypeSecondChannelLabel.getStyleClass().add("dialog_title_label");
            outPutTypeSecondChannelLabel.textProperty().bind(I18N.createStringBinding("output_type_channel2", true));

            Label slidingSecondChanelLabel = new Label();
            slidingSecondChanelLabel.getStyleClass().add("dialog_title_label");
            slidingSecondChanelLabel.textProperty().bind(I18N.createStringBinding("sliding", true));

            Label slidingThirdChanelLabel = new Label();
            slidingThirdChanelLabel.getStyleClass().add("dialog_title_label");
            slidingThirdChanelLabel.textProperty().bind(I18N.createStringBinding("sliding", true));

            // Main box
            VBox secondChannelOptionalButtonsBox = new VBox();
            secondChannelOptionalButtonsBox.getStyleClass().add("optional_box_style");
            VBox.setMargin(outPutTypeSecondChannelLabel, new Insets(0, 0, 8, 0));
            VBox.setMargin(outPutTypSecondChanelOptionalBox, new Insets(0, 0, 50, 0));
            VBox.setMargin(slidingSecondChanelLabel, new Insets(0, 0, 8, 0));

            // The channel 2 panel holds only the output type and sliding controls.
            secondChannelOptionalButtonsBox.getChildren().addAll(
                outPutTypeSecondChannelLabel, outPutTypSecondChanelOptionalBox,
                slidingSecondChanelLabel, slide_second_combo_box
            );

            HBox secondChannelMainBox = new HBox(0);
            VBox secondChannelBracketBox = new VBox();
            secondChannelBracketBox.getStyleClass().add("bracket_box_style");
            secondChannelBracketBox.setStyle("-fx-background-image: url(/assets/icons/optional_panel_icons/second_channel.png);");

            secondChannelMainBox.getStyleClass().add("main_optional_box_style");
            HBox.setMargin(secondChannelBracketBox, new Insets(45, 0, 0, 0));
            secondChannelMainBox.getChildren().addAll(secondChannelBracketBox, secondChannelOptionalButtonsBox);

            ///////////////////
            ///  Options box for third channel

            // Main box
            VBox thirdChannelOptionalButtonsBox = new VBox();
            thirdChannelOptionalButtonsBox.getStyleClass().add("optional_box_style");
            VBox.setMargin(outPutTypeThirdChannelLabel, new Insets(0, 0, 8, 0));
            VBox.setMargin(outPutTypThirdChanelOptionalBox, new Insets(0, 0,40, 0));
            VBox.setMargin(slidingThirdChanelLabel, new Insets(10, 0, 8, 0));

            thirdChannelOptionalButtonsBox.getChildren().addAll(
                    outPutTypeThirdChannelLabel, outPutTypThirdChanelOptionalBox,
                slidingThirdChanelLabel, slide_third_combo_box
            );

            HBox thirdChannelMainBox = new HBox(0);
            VBox thirdChannelBracketBox = new VBox();
            thirdChannelBracketBox.getStyleClass().add("bracket_box_style");
            thirdChannelBracketBox.setStyle("-fx-background-image: url(/assets/icons/optional_panel_icons/third_channel.png);");

            thirdChannelMainBox.getStyleClass().add("main_optional_box_style");
            HBox.setMargin(thirdChannelBracketBox, new Insets(45, 0, 0, 0));
            thirdChannelMainBox.getChildren().addAll(thirdChannelBracketBox, thirdChannelOptionalButtonsBox);

            ///////////////////
            /// Main options box

            Region region = new Region();
            // Two regions set to grow ALWAYS sit between the three panels, so spare width is split
            // between the two gaps and the panels keep their widths.
            HBox.setHgrow(region, Priority.ALWAYS);
            Region region1 = new Region();
            HBox.setHgrow(region1, Priority.ALWAYS);

            HBox mainOptionalsBox = new HBox(25);
            mainOptionalsBox.getChildren().add(firstChannelMainBox);
            mainOptionalsBox.getChildren().add(region);
            mainOptionalsBox.getChildren().add(secondChannelMainBox);
            mainOptionalsBox.getChildren().add(region1);
            mainOptionalsBox.getChildren().add(thirdChannelMainBox);
            // Adding the panel raises the child count to two, which stops this block from running
            // again.
            add_options_box.getChildren().add(mainOptionalsBox);
        }
        // With a model present, the output types go back through the reverse mappings of the ones
        // the add action uses. The eleventh harmonic toggle is cleared in both branches.
        if(frequencyModel != null){
            outPutTypSecondChanelOptionalBox.setSelectedItem(OptionalsBoxControl.secondChannelOutPutTypeToOption(frequencyModel.getOutputTypeSecondChannelValue()));
            outPutTypThirdChanelOptionalBox.setSelectedItem(OptionalsBoxControl.inductorOutPutTypeToOption(frequencyModel.getOutputTypeThirdChannelValue()));
            polarityFirstChanelOptionalBox.setSelectedItem(frequencyModel.getPolarityValue());
            modulationButton.setSelected(frequencyModel.getModulationValue());
            eleventhFrequencyButton.setSelected(false);
            slide_combo_box.setValue(frequencyModel.getSlideValue());
            slide_second_combo_box.setValue(frequencyModel.getSlideSecondValue());
            slide_third_combo_box.setValue(frequencyModel.getSlideThirdValue());
        } else {
            outPutTypSecondChanelOptionalBox.setSelectedItem(0);
            outPutTypThirdChanelOptionalBox.setSelectedItem(0);
            polarityFirstChanelOptionalBox.setSelectedItem(0);
            modulationButton.setSelected(false);
            eleventhFrequencyButton.setSelected(false);
            // Setting a slide value fires its listener when the value changes, which refreshes the
            // matching sliding label in the active box.
            slide_combo_box.setValue(0);
            slide_second_combo_box.setValue(0);
            slide_third_combo_box.setValue(0);
        }
    }

    /**
     * Reads the slide box selection, which the setValue calls in this class also update.
     */
    public Integer getSlideComboBoxItem(){
        return slide_combo_box.getSelectionModel().getSelectedItem();
    }

    public Integer getSlideSecondComboBoxItem(){
        return slide_second_combo_box.getSelectionModel().getSelectedItem();
    }

    public Integer getSlideThirdComboBox(){
        return slide_third_combo_box.getSelectionModel().getSelectedItem();
    }

    /**
     * Disabling forces the third-channel output selector to its last item, and enabling puts it on
     * item 1. The disabled state is applied after the selection.
     */
    public void disableOutPutCombobox(boolean disable){
        if(disable) {
            outPutTypThirdChanelOptionalBox.setSelectedLast();
        } else {
            outPutTypThirdChanelOptionalBox.setSelectedItem(1);
        }
        outPutTypThirdChanelOptionalBox.setDisable(disable);
    }

    /**
     * Clears every style class of each Button in the panel, including any default ones. Only
     * selectedButton then gets the selected class, and the others get the default class.
     */
    private void changeSelectedModeButtonStyle(Button selectedButton){
        for(Node node: control_buttons_panel.getChildren()){
                if(node instanceof Button){
                node.getStyleClass().clear();
                if(node.equals(selectedButton)){
                    node.getStyleClass().add("mode_button_selected");
                } else {
                    node.getStyleClass().add("mode_button_default");
                }
            }
        }
    }

    /**
     * Swaps the mode box in content_box and updates rangeMode, the option controls, the add button
     * binding and the mode names.
     */
    private void modeButtonClick(ActionEvent actionEvent) {
        Button actionButton = (Button)actionEvent.getSource();

        // Unbind Add button bound in paste mode
        add_frequency_button.disableProperty().unbind();
        add_frequency_button.setDisable(false);

        // A click on the active mode's button changes nothing else.
        if(actionButton.getText().equals(currentModeName)) return;

        changeSelectedModeButtonStyle(actionButton);
        // Index modeBoxPosition always holds the current mode box, so removing at that index makes
        // room for the new one.
        content_box.getChildren().remove(modeBoxPosition);
        // Single and range modes use the slide boxes; paste mode below disables them again.
        slide_combo_box.setDisable(false);
        slide_second_combo_box.setDisable(false);
        slide_third_combo_box.setDisable(false);

        if(actionButton.equals(single_mode_button)){
            // Values carry over only from the last value mode. For example, range, then paste,
            // then single still copies the range values, because valueModeName stayed on range.
            if(valueModeName.equals(range_mode_button.getText())){
                FrequencyModel frequencyTemp = addEditRangeFrequencyBoxThreeChannelsController.getFrequencyModel();
                addEditSingleFrequencyBoxThreeChannelsController.setFrequencyModel(frequencyTemp);
            }
            // refreshValues is called on the single box here, while the range box is shown as it
            // stands.
            addEditSingleFrequencyBoxThreeChannelsController.refreshValues();
            content_box.getChildren().add(modeBoxPosition, addEditSingleFrequencyBox);
            // Paste mode removed the option panel, so it is put back right after the mode box.
            if(!content_box.getChildren().contains(add_options_box)){
                content_box.getChildren().add(modeBoxPosition + 1, add_options_box);
            }

            rangeMode = false;
            add_frequency_button.disableProperty().unbind();
            // 3.3 MHz is enabled in single mode and disabled in range mode.
            thirtyThreeFrequencyButton.setDisable(false);
        }
        if(actionButton.equals(range_mode_button)){
            // Coming from single mode, the single box's model is copied into the range box.
            if(valueModeName.equals(single_mode_button.getText())){
                FrequencyModel frequencyModelTemp = addEditSingleFrequencyBoxThreeChannelsController.getFrequencyModel();
                addEditRangeFrequencyBoxThreeChannelsController.setFrequencyModel(frequencyModelTemp);
            }
            content_box.getChildren().add(modeBoxPosition, addEditRangeFrequencyBox);
            if(!content_box.getChildren().contains(add_options_box)){
                content_box.getChildren().add(modeBoxPosition + 1, add_options_box);
            }

            rangeMode = true;
            add_frequency_button.disableProperty().unbind();
            thirtyThreeFrequencyButton.setDisable(true);
        }
        if(actionButton.equals(copy_past_mode_button)){
            content_box.getChildren().add(modeBoxPosition, copyPasteFrequencyBox);
            content_box.getChildren().remove(add_options_box);
            copyPasteFrequencyListModeController.refreshValues();

            // Paste mode also counts as range mode for the slide listeners and the harmonic
            // actions.
            rangeMode = true;
            modulationButton.setSelected(false);
            // Setting each slide to 0 fires its listener with rangeMode already true, so the range
            // box's sliding labels update even though the paste box is shown.
            slide_combo_box.setValue(0);
            slide_combo_box.setDisable(true);
            slide_second_combo_box.setValue(0);
            slide_second_combo_box.setDisable(true);
            slide_third_combo_box.setValue(0);
            slide_third_combo_box.setDisable(true);

            // The add button stays disabled while both the electrodes and the inductor text areas
            // are empty; the third channel area takes no part. The next mode click removes this
            // binding.
            add_frequency_button.disableProperty().bind(
                    Bindings.and(
                            copyPasteFrequencyListModeController.getElectrodes_frequencies_list_text_area()
                            .textProperty().isEmpty(),
                            copyPasteFrequencyListModeController.getInductor_frequencies_list_text_area()
                            .textProperty().isEmpty()
                    )
            );
        }
        // Once a stage is set, the window is resized to fit the new box.
        if(currentStage != null) {
            currentStage.sizeToScene();
        }

        // The mode is recorded by its button text, and paste mode leaves valueModeName unchanged.
        currentModeName = actionButton.getText();
        if(!actionButton.equals(copy_past_mode_button)) valueModeName = currentModeName;
    }

    public CheckBox getKeepWindowOpenCheckbox(){
        return keep_window_open_checkbox;
    }

    /**
     * Behaves like the close button and does nothing until a stage is set.
     */
    public void close(){
        if(currentStage != null){
            currentStage.close();
        }
    }

    /**
     * Disabling turns modulation off first.
     */
    public void setModulationCheckboxDisable(boolean disable) {
        if(disable) modulationButton.setSelected(false);
        modulationButton.setDisable(disable);
    }

    /**
     * Maps an output type to an index of the third-channel selector: 1 gives 0, 3 gives 1 and any
     * other value gives 2, so 5 selects item 2. The second-channel selector is not touched.
     */
    public void setOutPutTypSecondChanel(int outputType) {
        if(outputType == 1){
            outputType = 0;
        } else if(outputType == 3){
            outputType = 1;
        } else{
            outputType = 2;
        }
        outPutTypThirdChanelOptionalBox.setSelectedItem(outputType);
    }

    /**
     * selected is the state before the click. When it was off, the inductor becomes electrodes ×
     * modulationValue and modulation is turned on. For example, with 11, "100" gives "1100.0" and
     * "100-200" gives "1100.0-2200.0". When it was on, the inductor returns to
     * secondChannelStartValue, which is kept around the harmonic's own write to the inductor.
     */
    private void setModulationFrequencyAction(boolean selected, double modulationValue){
        if(!selected){
            String restoreValue = secondChannelStartValue;
            if(!rangeMode){
                // In single mode a parse failure skips the inductor write, but modulation is still
                // turned on below.
                double electrodeValue = 0;
                try {
                    electrodeValue = Double.parseDouble(addEditSingleFrequencyBoxThreeChannelsController.getElectrodesValue());
                    electrodeValue *= modulationValue;
                    addEditSingleFrequencyBoxThreeChannelsController.setInductorValue(String.valueOf(electrodeValue));
                } catch (Exception exception){
                    System.out.println("Set harmonic " + modulationValue + " exception " + exception.getMessage());
                }
            } else {
                double electrodeValueStart  = 0;
                double electrodeValueFinish = 0;
                try {
                    // The range text is split on "-" into a start and a finish, and any part not
                    // yet parsed when an exception occurs stays 0. For example, "100" with factor
                    // 11 parses a start of 100, fails on the missing second part and writes
                    // "1100.0-0.0".
                    String[] electrodesStringValue = addEditRangeFrequencyBoxThreeChannelsController.getElectrodesValue().split("-");
                    electrodeValueStart = Double.parseDouble(electrodesStringValue[0]);
                    electrodeValueFinish = Double.parseDouble(electrodesStringValue[1]);
                } catch (Exception exception) {
                    System.out.println("Eleventh harmonic check box click exception: " +
                        "can't convert addEditRangeFrequencyBoxController.getElectrodesValue" +
                        "to double");
                }
                // Scaling runs even after a failed parse, so input whose first part cannot be read
                // gives "0.0-0.0".
                electrodeValueStart  *= modulationValue;
                electrodeValueFinish *= modulationValue;
                addEditRangeFrequencyBoxThreeChannelsController.setInductorValue(
                    electrodeValueStart + "-" + electrodeValueFinish);
            }
            secondChannelStartValue = restoreValue;
            modulationButton.setSelected(true);
        } else {
            if(!rangeMode) addEditSingleFrequencyBoxThreeChannelsController.setInductorValue(secondChannelStartValue);
            else addEditRangeFrequencyBoxThreeChannelsController.setInductorValue(secondChannelStartValue);
            modulationButton.setSelected(false);
        }
    }

    /**
     * fire runs the button's action, so these calls go through modeButtonClick just as a user
     * click does.
     */
    public void rangeModeButtonFire() {
        range_mode_button.fire();
    }

    public void singleModeButtonFire() {
        single_mode_button.fire();
    }

    /**
     * Returns the add button itself. In paste mode its disable property is bound, so calling
     * setDisable on it directly there throws.
     */
    public Button getAddFrequencyButton() {
        return add_frequency_button;
    }

    /**
     * Must be called before an add, the pause handler or a mode switch needs the stage.
     */
    public void setCurrentStage(Stage currentStage) {
        this.currentStage = currentStage;
    }

    /**
     * Loads an entry into the dialog. The field holds a new FrequencyModel built from the
     * argument, the option controls are filled from it, and the matching value box receives it.
     */
    public void setFrequencyModel(FrequencyModel frequencyModel) {
        this.frequencyModel = new FrequencyModel(frequencyModel);

        // Init optionals controls
        initializeOptionControls();

        // Set main value
        if(FrequencyModelService.isRangeFrequency(this.frequencyModel)){
            // Firing the range button switches boxes first, which may copy the single model into
            // the range box; the next line then overwrites that with this model. Single entries go
            // into the single box without a mode switch.
            range_mode_button.fire();
            addEditRangeFrequencyBoxThreeChannelsController.setFrequencyModel(this.frequencyModel);
        } else{
            addEditSingleFrequencyBoxThreeChannelsController.setFrequencyModel(this.frequencyModel);
        }

        // Set options values
        polarityFirstChanelOptionalBox.setSelectedItem(this.frequencyModel.getPolarityValue());
        // Explicit output type mapping: for channel 2, 0 gives item 0 and 5 gives item 1; for
        // channel 3, 1, 3 and 5 give items 0, 1 and 2. Any other value keeps what
        // initializeOptionControls selected.
        if(this.frequencyModel.getOutputTypeSecondChannelValue() == 0){
            outPutTypSecondChanelOptionalBox.setSelectedItem(0);
        }
        if(this.frequencyModel.getOutputTypeSecondChannelValue() == 5){
            outPutTypSecondChanelOptionalBox.setSelectedItem(1);
        }
        if(this.frequencyModel.getOutputTypeThirdChannelValue() == 1){
            outPutTypThirdChanelOptionalBox.setSelectedItem(0);
        }
        if(this.frequencyModel.getOutputTypeThirdChannelValue() == 3){
            outPutTypThirdChanelOptionalBox.setSelectedItem(1);
        }
        if(this.frequencyModel.getOutputTypeThirdChannelValue() == 5){
            outPutTypThirdChanelOptionalBox.setSelectedItem(2);
        }
        modulationButton.setSelected(this.frequencyModel.getModulationValue());
        // An order number above -1 marks an existing list entry. The add button then reads save,
        // and keep-open is forced off and disabled, so saving closes the window.
        if(frequencyModel.getOrderNumber() > -1){
            add_frequency_button.textProperty().bind(I18N.createStringBinding("save", true));
            keep_window_open_checkbox.setSelected(false);
            keep_window_open_checkbox.setDisable(true);
        }
    }

    /**
     * Clears the eleventh harmonic toggle directly, without running its action, so the inductor
     * value is not written back. canHarmonic false also disables the toggle.
     */
    public void disableEleventhHarmonicCheckbox(boolean canHarmonic) {
        eleventhFrequencyButton.setSelected(false);
        eleventhFrequencyButton.setDisable(!canHarmonic);
    }

    public void setChannel1Polarity(int selectedIndex) {
        polarityFirstChanelOptionalBox.setSelectedItem(selectedIndex);
    }

    /**
     * The last polarity item counts as channel 1 off, and setChannel1Disable below selects that
     * same item.
     */
    public boolean isChannel1Disable(){
        return polarityFirstChanelOptionalBox.getSelectedItemIndex() ==
            polarityFirstChanelOptionalBox.getItems().size() - 1;
    }

    public void setChannel1Disable(){
        polarityFirstChanelOptionalBox.setSelectedLast();
    }

    /**
     * Receives every added entry or list, so it must be set before the add button is used.
     */
    public void setCreateNewProgramSceneController(CreateNewProgramSceneController createNewProgramSceneController) {
        this.createNewProgramSceneController = createNewProgramSceneController;
    }
}
