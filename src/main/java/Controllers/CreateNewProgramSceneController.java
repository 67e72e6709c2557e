/*
 * Drives a screen for building or editing a frequency program. The screen has a table of
 * FrequencyModel rows whose columns depend on the device type, shared option controls that write
 * one value into every row, and time fields that spread durations over the rows. setCurrentProgram
 * loads a copy of a program into the table, and rows come back from AddEditFrequencyModelDialog
 * through addFrequencyToList. The table's item list is the working state that every button,
 * listener and cell reads and writes. Several listeners are kept in fields so they can be detached
 * while the code sets a value itself. saveProgramAction and saveProgramModel write the rows out
 * through the main controller.
 */
package Controllers;

import Controls.CustomImageButtonControl;
import Controls.OptionalsBoxControl;

import Data.Helpers.FrequencyModelService;
import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.FrequencyModel;
import Data.Models.ProgramModel;

import Dialogs.AddEditFrequencyModelDialog;
import Dialogs.SaveProgramDialog;

import Enums.CheckBoxStates;
import Enums.DeviceType;
import Enums.ItemType;

import Helpers.I18N;
import Helpers.StaticHelpers;
import Helpers.TableViewService;
import Helpers.TextFormatterService;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DataFormat;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import sample.Main;

/**
 * setMainController, setCancelButtonTask and setCurrentProgram must all have been called before a
 * save starts. The save paths use mainController, cancelButtonTask and currentProgram directly,
 * and the table-building methods must have run before anything calls setCheckBoxStates.
 */
public class CreateNewProgramSceneController implements Initializable {
    /**
     * Holds the option groups for the current device type. Each setOutputOptionsFor... method
     * clears it and puts back only the groups its layout uses, so its contents always match the
     * most recent layout call.
     */
    @FXML
    private HBox main_options_box;
    /**
     * The boxes and labels from here down to output_third_channel_type_label are not injected from
     * FXML. initializeOptionsBox creates them, so they stay null until that call, and initialize
     * runs it before anything else touches them.
     */
    private VBox all_items_output_second_channel_type_box;
    private Label output_second_channel_type_label;
    private HBox polarity_box;
    private VBox all_items_output_third_channel_type_box;
    private VBox all_items_polarity_box;
    private Label polarity_type_label;
    /**
     * The Label created here is replaced by a new one in initializeOptionsBox. The instance that
     * is shown, styled and relabelled later is therefore the second one.
     */
    private Label output_third_channel_type_label = new Label();

    @FXML
    private HBox button_panel;
    @FXML
    private Button delete_frequency_button;
    @FXML
    private Button edit_frequency_button;
    @FXML
    private VBox create_new_program_root_box;
    @FXML
    private Label title_label;
    @FXML
    private Label frequency_list_title_label;
    @FXML
    private Button add_frequency_button;
    @FXML
    private Label program_duration_label;
    @FXML
    private TextField program_duration_text_field;
    @FXML
    private Label time_for_frequency_label;
    @FXML
    private TextField time_for_frequency_text_field;
    @FXML
    private Button cancel_changes_button;
    @FXML
    private Button save_program_button;

    /**
     * Gives other code the save button. Its disabled state is bound in initialize to the table
     * being empty, and while that binding holds, JavaFX rejects a direct setDisable call on it.
     */
    public Button getSave_program_button() {
        return save_program_button;
    }

    /**
     * Its item list is the working copy of the program's rows. After every add, delete and load,
     * each row's orderNumber equals its index here, because those paths renumber the rows.
     */
    @FXML
    private TableView<FrequencyModel> frequency_model_table_view;

    /**
     * Records which of the three styles the header select-all button shows. The button's click
     * handler reads it to decide whether to check or uncheck every row, and setCheckBoxStates is
     * the only method that assigns it.
     */
    private CheckBoxStates checkBoxStates = CheckBoxStates.UnSelected;
    /**
     * Supplied through setCancelButtonTask. The cancel button runs it, and so do the save paths,
     * after a new named program or an existing program has been saved.
     */
    private Runnable cancelButtonTask;
    /**
     * A plain Button styled to look like a three-state checkbox. Each initialize...Table method
     * creates a new one for its header, so it is null until one of those methods has run.
     */
    Button selectAllCheckBox;
    ResourceBundle resourceBundle;
    private MainController mainController;
    /**
     * True while at least one row is checked. The row checkboxes, the header button, delete, edit
     * and setCurrentProgram keep it current, and the delete button's disabled state is bound to
     * its negation.
     */
    private final SimpleBooleanProperty selectedItemProperty = new SimpleBooleanProperty(false);
    /**
     * Set by setCurrentProgram to a copy of the program passed in. The save methods read and
     * change this copy, and saveProgramModel replaces it with a blank program once it is done.
     */
    private ProgramModel currentProgram = null;

    /**
     * The complex that saveProgramAction passes to saveProgramModel for a new program that already
     * has a name. setCurrentProgram takes it from the program's parent item, or sets null when the
     * parent is not a ComplexModel.
     */
    private ComplexModel currentComplexModel = null;
    /**
     * These listener instances are kept in fields so the same objects can be removed and added
     * again around writes made by the code itself. refreshTotalDurationValue,
     * refreshTimeForFrequencyValue and the strobing and output-type cells all follow that pattern.
     */
    private final ProgramTimeTextFieldListener programTimeTextFieldListener = new ProgramTimeTextFieldListener();
    private final TimeForFrequencyTextFieldListener timeForFrequencyTextFieldListener = new TimeForFrequencyTextFieldListener();
    private final ModulationPropertyListener modulationPropertyListener = new ModulationPropertyListener();
    private final OutputOptionalThirdChannelBoxSelectedItemListener outputOptionalThirdChannelBoxSelectedItemListener = new OutputOptionalThirdChannelBoxSelectedItemListener();
    /**
     * The upper bound for channel values. Values above it are shown in red and have their output
     * type forced to 5. Third-channel output choices apply only to rows below it.
     */
    private final double inductorMaxValue = 1000000.0;
    /**
     * Cleared while the cancel task runs and while an existing program is written back, then set
     * to true again afterwards. Other code reads it through isNeedToCheck and sets it through
     * setNeedToCheck.
     */
    private boolean needToCheck = true;
    /**
     * Shared header controls. Choosing an item in one of these boxes writes that choice into every
     * matching row, and checkOptionalBoxes together with the cell listeners set the boxes back
     * from the rows.
     */
    OptionalsBoxControl outputOptionalThirdChannelBox;
    OptionalsBoxControl outputOptionalSecondChannelBox;
    OptionalsBoxControl outputOptionalForTwoChannelsBox;
    OptionalsBoxControl polarityOptionalBox;
    /**
     * modulationButton changes every row's modulation through modulationPropertyListener. The
     * polarity cells mark autoPolarityChangeButton as selected when the rows alternate between
     * polarity 0 and 1.
     */
    CustomImageButtonControl modulationButton;
    CustomImageButtonControl autoPolarityChangeButton;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Kept only for getResourceBundle. The labels below take their text from I18N bindings
        // rather than from this bundle.
        resourceBundle = resources;
        // Must run first, because the second-channel and polarity labels bound a few lines below
        // are created by this call and would still be null otherwise.
        initializeOptionsBox();
        main_options_box.setSpacing(8);
        // Text is bound to I18N bindings instead of being set once. The extra ':' argument is
        // passed only to the frequency list title's binding.
        frequency_list_title_label.textProperty().bind(I18N.createStringBinding("frequency_list", true, ":"));
        delete_frequency_button.setStyle("-fx-background-image: url(/assets/icons/control_panel_icons/delete.png)");
        edit_frequency_button.setStyle("-fx-background-image: url(/assets/icons/edit_ico_gray.png)");
        // Delete is usable only while selectedItemProperty is true. The row checkboxes and the
        // header button update that property whenever the checked rows change.
        delete_frequency_button.disableProperty().bind(selectedItemProperty.not());
        add_frequency_button.textProperty().bind(I18N.createStringBinding("add_frequencies", true));
        program_duration_label.textProperty().bind(I18N.createStringBinding("program_duration", true));
        time_for_frequency_label.textProperty().bind(I18N.createStringBinding("time_for_frequency_line", true));
        output_second_channel_type_label.textProperty().bind(I18N.createStringBinding("output_type_channel2", true));
        output_second_channel_type_label.setTooltip(StaticHelpers.getToolTip("output_type_channel2"));
        polarity_type_label.textProperty().bind(I18N.createStringBinding("polarity", true));
        cancel_changes_button.textProperty().bind(I18N.createStringBinding("cancel", true));
        save_program_button.textProperty().bind(I18N.createStringBinding("save_the_program", true));
        // Passing true makes a save of an existing program run the cancel task afterwards, which
        // leaves this screen once the rows are written.
        save_program_button.setOnAction(event -> saveProgramAction(true));
        cancel_changes_button.setOnAction(actionEvent -> {
            // needToCheck is false only while the cancel task runs, so any code that task reaches
            // and that reads isNeedToCheck sees false.
            if (cancelButtonTask != null) {
                needToCheck = false;
                cancelButtonTask.run();
                needToCheck = true;
            }
        });
        // Deletes every checked row. The checked rows are first copied out of the live filtered
        // view, because removing items from the table would otherwise change that view while it is
        // being walked.
        delete_frequency_button.setOnAction(event -> {
            List<FrequencyModel> selectedItems = new ArrayList<>(frequency_model_table_view.getItems().filtered(BaseItem::isSelect));
            for (FrequencyModel frequencyModel : selectedItems) {
                frequency_model_table_view.getItems().remove(frequencyModel);
            }
            // Renumbers the remaining rows so orderNumber matches position again. Deleting the
            // middle row of three leaves orders 0 and 1.
            for (int i = 0; i < frequency_model_table_view.getItems().size(); i++) {
                frequency_model_table_view.getItems().get(i).setOrderNumber(i);
            }
            // Nothing is checked after a delete, so the header returns to unselected. The
            // durations are then recomputed for the shorter list.
            selectedItemProperty.set(false);
            setCheckBoxStates(CheckBoxStates.UnSelected);
            frequency_model_table_view.refresh();
            refreshTotalDurationValue();
        });
        edit_frequency_button.setOnAction(event -> {
            // Edits the first checked row. The row checkbox listener enables the button only when
            // exactly one row is checked. With no checked row the click does nothing.
            FrequencyModel frequencyModel = frequency_model_table_view.getItems().stream().filter(BaseItem::isSelect).findFirst().orElse(null);
            if (frequencyModel != null) {
                AddEditFrequencyModelDialog addEditFrequencyModelDialog = new AddEditFrequencyModelDialog(frequencyModel, this);
                addEditFrequencyModelDialog.showAndWait();
                // After the dialog closes, every row is unchecked and the edit button is disabled,
                // whatever the dialog did.
                frequency_model_table_view.getItems().forEach(item -> item.setSelect(false));
                selectedItemProperty.set(false);
                setCheckBoxStates(CheckBoxStates.UnSelected);
                edit_frequency_button.setDisable(true);
            }
        });
        // The tooltips use the shared tooltip_style class and bound text, like the labels above.
        Tooltip editFrequencyButtonToolTip = new Tooltip();
        editFrequencyButtonToolTip.getStyleClass().add("tooltip_style");
        editFrequencyButtonToolTip.textProperty().bind(I18N.createStringBinding("edit", true));
        Tooltip deleteButtonToolTip = new Tooltip();
        deleteButtonToolTip.getStyleClass().add("tooltip_style");
        deleteButtonToolTip.textProperty().bind(I18N.createStringBinding("delete", true));
        delete_frequency_button.setTooltip(deleteButtonToolTip);
        edit_frequency_button.setTooltip(editFrequencyButtonToolTip);
        // Save stays disabled while the table has no rows. The binding follows the list size, so
        // every add and delete updates it.
        BooleanBinding booleanBinding = Bindings.size(frequency_model_table_view.getItems()).isEqualTo(0);
        save_program_button.disableProperty().bind(booleanBinding);
        // Both time fields use the same formatter. Their listeners are the field instances that
        // the refresh methods detach while they write into these fields.
        program_duration_text_field.setTextFormatter(TextFormatterService.getLocalTimeFormatter());
        program_duration_text_field.textProperty().addListener(programTimeTextFieldListener);
        time_for_frequency_text_field.setTextFormatter(TextFormatterService.getLocalTimeFormatter());
        time_for_frequency_text_field.textProperty().addListener(timeForFrequencyTextFieldListener);
        // The shared option controls must exist before checkSoftwareChannelsType runs, because
        // that method places them into main_options_box and syncs them with the rows.
        initializePolarityBox();
        initializeOptionsComboBoxForTwoChannels();
        initializeOptionsComboBoxForThreeChannels();

        checkSoftwareChannelsType();

        // Swaps the table's style class on hover. clear() removes every class, including any the
        // control had by default, so after the first hover exactly one of these two classes is
        // present.
        frequency_model_table_view.hoverProperty().addListener((observableValue, oldValue, newValue) -> {
            frequency_model_table_view.getStyleClass().clear();
            if (newValue) {
                frequency_model_table_view.getStyleClass().add("frequency_model_table_view");
            } else {
                frequency_model_table_view.getStyleClass().add("frequency_model_table_view_without_scroll");
            }
        });
        // On any change to the rows, the view scrolls to the last row. Only the new size is used,
        // so the kind of change makes no difference; an emptied table does not scroll.
        frequency_model_table_view.getItems().addListener((ListChangeListener<FrequencyModel>) c -> {
            c.next();
            int size = frequency_model_table_view.getItems().size();
            if (size > 0) {
                frequency_model_table_view.scrollTo(size - 1);
            }
        });
        // A new row with default values is handed to the dialog together with this controller.
        // This handler does not add the row to the table itself.
        add_frequency_button.setOnAction(event -> {
            FrequencyModel frequencyModel = new FrequencyModel("100", "0", "0", 300, 0, 0);
            AddEditFrequencyModelDialog addEditFrequencyModelDialog = new AddEditFrequencyModelDialog(frequencyModel, this);
            addEditFrequencyModelDialog.showAndWait();
        });
    }

    /**
     * Builds the table columns and option groups for the device type reported by Main, then syncs
     * the shared controls with the rows. The three checks are separate ifs. For a device type
     * matching none of them, the existing columns and options stay as they are and only
     * checkOptionalBoxes runs. Calling this again clears and rebuilds the columns and the header
     * button.
     */
    public void checkSoftwareChannelsType() {
        if (Main.getDeviceType() == DeviceType.PARTNER_CT) {
            initializeTableForOneChannelFrequencies();
            setOutputOptionsForOneChannel();
        }
        if (Main.getDeviceType() == DeviceType.SWEEPER_CT) {
            initializeTwoChannelsTableOfFrequencies();
            setOutputOptionsForTwoChannels();
        }
        if (Main.getDeviceType() == DeviceType.SWEEPER_CT_2) {
            initializeTableForThreeChannelFrequencies();
            setOutputOptionsForThreeChannels();
        }
        checkOptionalBoxes();
    }

    /**
     * Tells whether every row has the same value as row 0 for one attribute: 0 compares polarity,
     * 1 the second-channel output type and 2 modulation. An empty table gives false, and any other
     * number gives true for a non-empty table. For example, polarities 0, 0, 1 make the scan
     * return false at the third row.
     */
    private boolean verifyOptionsButtonsForTwoChannels(int optionalNumber) {
        if (frequency_model_table_view.getItems().size() == 0) {
            return false;
        }
        for (FrequencyModel frequencyModel : frequency_model_table_view.getItems()) {
            // Row 0 is compared with itself first, so a table with one row always passes for
            // options 0 to 2.
            if (optionalNumber == 0 && !frequencyModel.getPolarityValue().equals(frequency_model_table_view.getItems().get(0).getPolarityValue())) {
                return false;
            } else if (optionalNumber == 1 && frequencyModel.getOutputTypeSecondChannelValue() != frequency_model_table_view.getItems().get(0).getOutputTypeSecondChannelValue()) {
                return false;
            } else if (optionalNumber == 2 && frequencyModel.getModulationValue() != frequency_model_table_view.getItems().get(0).getModulationValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the same test as verifyOptionsButtonsForTwoChannels with one more attribute: 0
     * polarity, 1 third-channel output type, 2 modulation and 3 second-channel output type. For
     * option 1 the third-channel value must lie strictly between 0 and inductorMaxValue. For
     * example, values 500, 2000000 and 700 with types 1, 5 and 1 give true, because the second row
     * is skipped.
     */
    private boolean verifyOptionsButtonsForThreeChannels(int optionalNumber) {
        if (frequency_model_table_view.getItems().size() == 0) {
            return false;
        }
        // Output type of the third channel is compared against the first item with a value inside the inductor range
        FrequencyModel currentFrequency = new FrequencyModel();
        // When no row is in range, the reference stays a new FrequencyModel. No row is compared in
        // that case either, so option 1 returns true.
        if (optionalNumber == 1) {
            for (FrequencyModel frequencyModel : frequency_model_table_view.getItems()) {
                if (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) < inductorMaxValue && FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) > 0) {
                    currentFrequency = frequencyModel;
                    break;
                }
            }
        }
        for (FrequencyModel frequencyModel : frequency_model_table_view.getItems()) {
            if (optionalNumber == 0 && !frequencyModel.getPolarityValue().equals(frequency_model_table_view.getItems().get(0).getPolarityValue())) {
                return false;
            } else if (optionalNumber == 1 && FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) < inductorMaxValue && FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) > 0 && frequencyModel.getOutputTypeThirdChannelValue() != currentFrequency.getOutputTypeThirdChannelValue()) {
                // The row is compared with the reference row chosen above, not with row 0, so a
                // row 0 that is out of range does not affect the result.
                return false;
            } else if (optionalNumber == 2 && frequencyModel.getModulationValue() != frequency_model_table_view.getItems().get(0).getModulationValue()) {
                return false;
            } else if (optionalNumber == 3 && frequencyModel.getOutputTypeSecondChannelValue() != frequency_model_table_view.getItems().get(0).getOutputTypeSecondChannelValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds three columns for main_options_box, each a label above a control. The polarity column
     * gets its label and polarity_box, which initializePolarityBox fills. The second-channel
     * output column gets only its label, and a setOutputOptionsFor... method appends its box
     * later. The third-channel column gets its label, and
     * initializeOptionsComboBoxForThreeChannels adds its box.
     */
    private void initializeOptionsBox() {
        all_items_polarity_box = new VBox();
        all_items_polarity_box.setAlignment(Pos.CENTER_LEFT);
        polarity_type_label = new Label();
        polarity_type_label.getStyleClass().add("information_label_style");
        polarity_box = new HBox();
        all_items_polarity_box.getChildren().addAll(polarity_type_label, polarity_box);
        all_items_output_second_channel_type_box = new VBox();
        all_items_output_second_channel_type_box.setAlignment(Pos.CENTER_LEFT);
        output_second_channel_type_label = new Label();
        output_second_channel_type_label.getStyleClass().add("information_label_style");
        all_items_output_second_channel_type_box.getChildren().add(output_second_channel_type_label);
        all_items_output_third_channel_type_box = new VBox();
        all_items_output_third_channel_type_box.setAlignment(Pos.CENTER_LEFT);
        output_third_channel_type_label = new Label();
        // A 4-pixel gap under each label separates it from the control below.
        VBox.setMargin(polarity_type_label, new Insets(0, 0, 4, 0));
        VBox.setMargin(output_second_channel_type_label, new Insets(0, 0, 4, 0));
        VBox.setMargin(output_third_channel_type_label, new Insets(0, 0, 4, 0));
        output_third_channel_type_label.getStyleClass().add("information_label_style");
        all_items_output_third_channel_type_box.getChildren().add(output_third_channel_type_label);
    }

    /**
     * Fills polarity_box with the shared polarity selector and the bulk-edit buttons. Each button
     * acts on every row of the table when clicked and then refreshes the view.
     */
    private void initializePolarityBox() {
        polarityOptionalBox = OptionalsBoxControl.getPolarityCustomBox();
        polarityOptionalBox.selectedItemIndexProperty().addListener((observable, oldValue, newValue) -> {
            // An index below zero, as after unselecting, leaves the rows untouched. This is what
            // lets the unselectAllItems call below clear the box without rewriting any row.
            if (newValue.intValue() >= 0) {
                for (FrequencyModel frequencyModel : frequency_model_table_view.getItems()) {
                    // The condition reduces to this: the row has a first-channel value above zero
                    // or it has a first-channel range. Such rows take the chosen polarity, and all
                    // other rows get polarity 3.
                    if ((FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) > 0 && FrequencyModelService.getFirstChannelRangeValue(frequencyModel) == -1) || FrequencyModelService.getFirstChannelRangeValue(frequencyModel) != -1) {
                        frequencyModel.setPolarityValue(newValue.intValue());
                    } else {
                        frequencyModel.setPolarityValue(3);
                    }
                }
                frequency_model_table_view.refresh();
                // If the rows now differ, for instance because some got 3, the shared box is
                // cleared. For example, first-channel values 100 and 0 with no range and option 1
                // chosen give polarities 1 and 3. The box then shows no selection, although the
                // first row keeps 1.
                if (!verifyOptionsButtonsForTwoChannels(0)) {
                    polarityOptionalBox.unselectAllItems();
                }
            }
        });
        polarity_box.getChildren().add(polarityOptionalBox);
        autoPolarityChangeButton = CustomImageButtonControl.getAutoChangePolarityButton();
        HBox.setMargin(autoPolarityChangeButton, new Insets(0, 0, 0, 8));
        // Alternates polarity by position, with even rows 0 and odd rows 1, so four rows become 0,
        // 1, 0, 1. The shared box is cleared because the rows no longer share one value.
        autoPolarityChangeButton.setOnAction(event -> {
            for (int i = 0; i < frequency_model_table_view.getItems().size(); i++) {
                if (i % 2 == 0) {
                    frequency_model_table_view.getItems().get(i).setPolarityValue(0);
                } else {
                    frequency_model_table_view.getItems().get(i).setPolarityValue(1);
                }
            }
            polarityOptionalBox.unselectAllItems();
            frequency_model_table_view.refresh();
        });
        polarity_box.getChildren().add(autoPolarityChangeButton);
        CustomImageButtonControl fibonacciChangeButton = CustomImageButtonControl.getFibonacciButton();
        HBox.setMargin(fibonacciChangeButton, new Insets(0, 0, 0, 8));
        // Appends five rows after the last one. Each new value is 1.61 times the one before,
        // starting from the last row's first-channel value. All three channels get that value
        // rounded to two places, and each channel's duration is 300.
        fibonacciChangeButton.setOnAction(event -> {
            if (frequency_model_table_view.getItems().size() == 0) {
                return;
            }
            // An empty table returns just above, so a last row exists here.
            double startFrequency = FrequencyModelService.getFirstChannelDoubleValue(frequency_model_table_view.getItems().get(frequency_model_table_view.getItems().size() - 1));
            List<FrequencyModel> frequencyModelList = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                // The running value is multiplied before rounding. Starting from 100, the rows get
                // about 161, 259.21, 417.33, 671.90 and 1081.76 before StaticHelpers.round formats
                // them.
                startFrequency = startFrequency * 1.61;
                frequencyModelList.add(new FrequencyModel(StaticHelpers.round(String.valueOf(startFrequency), 2), StaticHelpers.round(String.valueOf(startFrequency), 2), StaticHelpers.round(String.valueOf(startFrequency), 2), 300, 300, 300));
            }
            // addFrequencyListToList numbers the new rows after the existing ones and recomputes
            // the durations.
            addFrequencyListToList(frequencyModelList);
            frequency_model_table_view.refresh();
        });
        // The inline style fixes the button at 43 by 43 pixels with 8-pixel rounded borders.
        modulationButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/modulation%s.png", "-fx-border-width: 1px;\n-fx-border-radius: 8px;\n-fx-pref-height: 43px;\n-fx-min-height: 43px;\n-fx-max-height: 43px;\n-fx-pref-width: 43px;\n-fx-min-width: 43px;\n-fx-max-width: 43px;\n-fx-background-radius: 8px;");
        modulationButton.setTooltip(StaticHelpers.getToolTip("modulation"));
        // This takes effect only when rows are already present and all share one modulation value.
        // Otherwise the button keeps its initial state.
        if (verifyOptionsButtonsForTwoChannels(2)) {
            modulationButton.setSelected(frequency_model_table_view.getItems().get(0).getModulationValue());
        }
        CustomImageButtonControl eleventhFrequencyButton = CustomImageButtonControl.getEleventhFrequencyButton();
        eleventhFrequencyButton.setTooltip(StaticHelpers.getToolTip("eleventh_harmonic"));
        // Sets each row's second channel to eleven times its first channel. A single value such as
        // "100" becomes "1100.0". A range such as "10-20" becomes "110.0-220.0", with each end
        // scaled separately.
        eleventhFrequencyButton.setOnAction(event -> {
            frequency_model_table_view.getItems().forEach(item -> {
                // A first-channel value containing '-' is treated as a start-finish pair split at
                // that character.
                if (!item.getFirstChannelValue().contains("-")) {
                    double electrodeValue = 0;
                    try {
                        electrodeValue = FrequencyModelService.getFirstChannelDoubleValue(item);
                        electrodeValue = electrodeValue * 11;
                        item.setSecondChannelValue(String.valueOf(electrodeValue));
                    } catch (Exception exception) {
                        System.out.println("Eleventh harmonic check box click exception" + exception.getMessage());
                    }
                } else {
                    double electrodeValueStart = 0;
                    double electrodeValueFinish = 0;
                    try {
                        String[] electrodesStringValue = item.getFirstChannelValue().split("-");
                        electrodeValueStart = Double.parseDouble(electrodesStringValue[0]);
                        electrodeValueFinish = Double.parseDouble(electrodesStringValue[1]);
                    } catch (Exception exception) {
                        System.out.println("Eleventh harmonic check box click exception" + exception.getMessage());
                    }
                    electrodeValueStart = electrodeValueStart * 11;
                    electrodeValueFinish = electrodeValueFinish * 11;
                    item.setSecondChannelValue(electrodeValueStart + "-" + electrodeValueFinish);
                }
            });
            // By the time this handler can be clicked, modulationPropertyListener is attached.
            // Selecting the button therefore also turns modulation on for every row.
            modulationButton.setSelected(true);
            frequency_model_table_view.refresh();
        });
        CustomImageButtonControl thirtyThreeFrequencyButton = CustomImageButtonControl.getThirtyThreeFrequencyButton();
        thirtyThreeFrequencyButton.setTooltip(StaticHelpers.getToolTip("3.3"));
        // Writes the same fixed second-channel value into every row. As with the eleventh-harmonic
        // button, it then turns modulation on for all rows through modulationButton.
        thirtyThreeFrequencyButton.setOnAction(event -> {
            frequency_model_table_view.getItems().forEach(item -> {
                item.setSecondChannelValue("3300000");
            });
            modulationButton.setSelected(true);
            frequency_model_table_view.refresh();
        });
        // Registered after the handlers above are built but before any of them can run. From here
        // on, any change to modulationButton's selection rewrites every row's modulation.
        modulationButton.selectedProperty().addListener(modulationPropertyListener);
        CustomImageButtonControl duplicateFrequencyButton = CustomImageButtonControl.getDuplicateFrequencyButton();
        // Copies each row's first-channel value and duration into both the second and the third
        // channel.
        duplicateFrequencyButton.setOnAction(event -> {
            frequency_model_table_view.getItems().forEach(item -> {
                item.setSecondChannelValue(item.getFirstChannelValue());
                item.setSecondChannelDuration(item.getFirstChannelDuration());
                item.setThirdChannelValue(item.getFirstChannelValue());
                item.setThirdChannelDuration(item.getFirstChannelDuration());
            });
            frequency_model_table_view.refresh();
        });
        duplicateFrequencyButton.setTooltip(StaticHelpers.getToolTip("duplicate"));
        CustomImageButtonControl reverseFrequencyButton = CustomImageButtonControl.getReverseFrequencyButton();
        // Fills the second channel in reverse order: row i gets the first-channel value of row
        // n-1-i, so first values 10, 20, 30 give second values 30, 20, 10. Only first-channel
        // values are read, and they are not changed, so updating the rows in place still gives the
        // mirrored order.
        reverseFrequencyButton.setOnAction(event -> {
            int currentElectrodes = frequency_model_table_view.getItems().size() - 1;
            for (int i = 0; i < frequency_model_table_view.getItems().size(); i++) {
                frequency_model_table_view.getItems().get(i).setSecondChannelValue(frequency_model_table_view.getItems().get(currentElectrodes).getFirstChannelValue());
                currentElectrodes--;
            }
            frequency_model_table_view.refresh();
        });
        reverseFrequencyButton.setTooltip(StaticHelpers.getToolTip("reverse"));
        HBox.setMargin(eleventhFrequencyButton, new Insets(0, 0, 0, 8));
        HBox.setMargin(thirtyThreeFrequencyButton, new Insets(0, 0, 0, 8));
        HBox.setMargin(modulationButton, new Insets(0, 0, 0, 8));
        HBox.setMargin(duplicateFrequencyButton, new Insets(0, 0, 0, 8));
        HBox.setMargin(reverseFrequencyButton, new Insets(0, 0, 0, 8));
        // These buttons follow the polarity box and the auto-polarity button in this order, each
        // with an 8-pixel left margin.
        polarity_box.getChildren().addAll(fibonacciChangeButton, eleventhFrequencyButton, thirtyThreeFrequencyButton, modulationButton, duplicateFrequencyButton, reverseFrequencyButton);
    }

    /**
     * Creates the shared second-channel output box for the two-channel layout.
     * setOutputOptionsForTwoChannels places it in its column.
     */
    private void initializeOptionsComboBoxForTwoChannels() {
        outputOptionalForTwoChannelsBox = OptionalsBoxControl.getOutPutTypeOptionalBox();
        outputOptionalForTwoChannelsBox.selectedItemIndexProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.intValue() >= 0) {
                for (FrequencyModel frequencyModel : frequency_model_table_view.getItems()) {
                    // Works as the polarity box does: rows with a second-channel value above zero
                    // or a second-channel range take the chosen index, and the other rows are set
                    // to 5.
                    if ((FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) > 0 && FrequencyModelService.getSecondChannelRangeValue(frequencyModel) == -1) || FrequencyModelService.getSecondChannelRangeValue(frequencyModel) != -1) {
                        frequencyModel.setOutputTypeSecondChannelValue(newValue.intValue());
                    } else {
                        frequencyModel.setOutputTypeSecondChannelValue(5);
                    }
                }
                frequency_model_table_view.refresh();
                // A mix of the chosen index and 5 leaves the rows differing, so the shared box is
                // cleared while the rows keep their new values.
                if (!verifyOptionsButtonsForTwoChannels(1)) {
                    outputOptionalForTwoChannelsBox.unselectAllItems();
                }
            }
        });
        VBox.setMargin(outputOptionalForTwoChannelsBox, new Insets(4, 0, 0, 0));
    }

    /**
     * Applies the shared third-channel output choice to the rows. It is registered on
     * outputOptionalThirdChannelBox, and the three-channel output cells detach it while they
     * resync that box.
     */
    public class OutputOptionalThirdChannelBoxSelectedItemListener implements ChangeListener<Number> {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // Box options 0, 1, 2 map to output types 1, 3, 5
            int outPutOption = 0;
            if (newValue.intValue() >= 0) {
                if (newValue.intValue() == 0) {
                    outPutOption = 1;
                }
                if (newValue.intValue() == 1) {
                    outPutOption = 3;
                }
                if (newValue.intValue() == 2) {
                    outPutOption = 5;
                }
                // Only rows with a third-channel value strictly between 0 and inductorMaxValue
                // change; a row at 2000000 keeps its type. An index above 2 writes 0, the initial
                // value of outPutOption.
                for (FrequencyModel frequencyModel : frequency_model_table_view.getItems()) {
                    if (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) > 0 && FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) < inductorMaxValue) {
                        frequencyModel.setOutputTypeThirdChannelValue(outPutOption);
                    }
                }
                frequency_model_table_view.refresh();
            }
        }
    }

    /**
     * Creates the shared second-channel and third-channel output boxes used by the three-channel
     * and one-channel layouts. The third-channel box is added to its column here.
     * setOutputOptionsForThreeChannels places the second-channel box.
     */
    private void initializeOptionsComboBoxForThreeChannels() {
        outputOptionalSecondChannelBox = OptionalsBoxControl.getOutPutSecondChannelTypeOptionalBox();
        outputOptionalThirdChannelBox = OptionalsBoxControl.getInductorOutPutTypeOptionalBox();
        outputOptionalThirdChannelBox.selectedItemIndexProperty().addListener(outputOptionalThirdChannelBoxSelectedItemListener);
        outputOptionalSecondChannelBox.selectedItemIndexProperty().addListener((observable, oldValue, newValue) -> {
            // Option 1 writes 5, and any other non-negative index writes 0. Rows with no
            // second-channel value and no range get 5 whatever was chosen.
            int outPutOption = 0;
            if (newValue.intValue() >= 0) {
                if (newValue.intValue() == 1) {
                    outPutOption = 5;
                }
                for (FrequencyModel frequencyModel : frequency_model_table_view.getItems()) {
                    if ((FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) > 0 && FrequencyModelService.getSecondChannelRangeValue(frequencyModel) == -1) || FrequencyModelService.getSecondChannelRangeValue(frequencyModel) != -1) {
                        frequencyModel.setOutputTypeSecondChannelValue(outPutOption);
                    } else {
                        frequencyModel.setOutputTypeSecondChannelValue(5);
                    }
                }
                frequency_model_table_view.refresh();
                // When the rows still differ after the write, according to
                // verifyOptionsButtonsForThreeChannels(3), the box is cleared.
                if (!verifyOptionsButtonsForThreeChannels(3)) {
                    outputOptionalSecondChannelBox.unselectAllItems();
                }
            }
        });
        VBox.setMargin(outputOptionalThirdChannelBox, new Insets(4, 0, 0, 0));
        VBox.setMargin(outputOptionalSecondChannelBox, new Insets(4, 0, 0, 0));
        all_items_output_third_channel_type_box.getChildren().add(outputOptionalThirdChannelBox);
    }

    /**
     * Shows all three option groups. The second-channel column can still hold a box from an
     * earlier layout as its second child. That child is removed before this layout's box is added,
     * which keeps the column at one label plus one box.
     */
    public void setOutputOptionsForThreeChannels() {
        main_options_box.getChildren().clear();
        main_options_box.getChildren().addAll(all_items_polarity_box, all_items_output_second_channel_type_box, all_items_output_third_channel_type_box);
        if (all_items_output_second_channel_type_box.getChildren().size() == 2) {
            all_items_output_second_channel_type_box.getChildren().remove(all_items_output_second_channel_type_box.getChildren().size() - 1);
        }
        // Set as plain text from I18N.get at call time rather than bound.
        output_third_channel_type_label.setText(I18N.get("output_type_channel3", true));
        all_items_output_second_channel_type_box.getChildren().add(outputOptionalSecondChannelBox);
    }

    /**
     * Only the third-channel output column is shown, labelled with the generic output_type key.
     */
    public void setOutputOptionsForOneChannel() {
        main_options_box.getChildren().clear();
        output_third_channel_type_label.setText(I18N.get("output_type", true));
        main_options_box.getChildren().addAll(all_items_output_third_channel_type_box);
    }

    /**
     * Shows the polarity and second-channel output groups. Any earlier box in the second-channel
     * column is swapped for the two-channel box.
     */
    public void setOutputOptionsForTwoChannels() {
        main_options_box.getChildren().clear();
        main_options_box.getChildren().addAll(all_items_polarity_box, all_items_output_second_channel_type_box);
        if (all_items_output_second_channel_type_box.getChildren().size() == 2) {
            all_items_output_second_channel_type_box.getChildren().remove(all_items_output_second_channel_type_box.getChildren().size() - 1);
        }
        all_items_output_second_channel_type_box.getChildren().add(outputOptionalForTwoChannelsBox);
    }

    /**
     * Returns Fibonacci numbers starting 1, 1, so size 5 gives 1, 1, 2, 3, 5. Both seeds are added
     * before the loop, so a size of 0 or 1 still returns two entries.
     */
    private List<Integer> getFibonacciList(int size) {
        List<Integer> fibonacciList = new ArrayList<>();
        fibonacciList.add(1);
        fibonacciList.add(1);
        for (int i = 2; i < size; i++) {
            fibonacciList.add(fibonacciList.get(i - 1) + fibonacciList.get(i - 2));
        }
        return fibonacciList;
    }

    public ComplexModel getCurrentComplexModel() {
        return currentComplexModel;
    }

    public void setCurrentComplexModel(ComplexModel currentComplexModel) {
        this.currentComplexModel = currentComplexModel;
    }

    /**
     * Saves the rows being edited. A program whose type is neither UserProgram nor UsbDevice opens
     * SaveProgramDialog. For those two types, a program not yet stored (id -1) opens the dialog
     * when it has no name and goes through saveProgramModel when it has one. A stored program is
     * written back in place.
     */
    public void saveProgramAction(boolean backToEditingProgram) {
        if (currentProgram.getItemType() == ItemType.UserProgram || currentProgram.getItemType() == ItemType.UsbDevice) {
            if (currentProgram.getId() == -1) {
                if (currentProgram.getLocaleName().isEmpty()) {
                    SaveProgramDialog saveProgramDialog = new SaveProgramDialog(this);
                    saveProgramDialog.showAndWait();
                } else {
                    // The cancel task runs right after this save without consulting
                    // backToEditingProgram.
                    saveProgramModel(currentProgram.getLocaleName(), currentComplexModel);
                    cancelButtonTask.run();
                }
            } else {
                // The table's rows become the program's child list and are renumbered from 0, so
                // the saved order matches the order shown.
                currentProgram.setChildList(frequency_model_table_view.getItems());
                setNeedToCheck(false);
                for (int i = 0; i < currentProgram.getChildList().size(); i++) {
                    currentProgram.getChildList().get(i).setOrderNumber(i);
                }
                // Program-level values are derived from the rows. Strobing is true only when every
                // row has modulation on. Convergence and slide take row 0's value when all rows
                // share it, and are 0 otherwise. For example, slides 2, 2, 2 give 2, and slides 2,
                // 2, 3 give 0.
                boolean strobingValue = false;
                int convergenceValue = 0;
                int slideValue = 0;
                if (currentProgram.getChildList().filtered(FrequencyModel::getModulationValue).size() == currentProgram.getChildList().size()) {
                    strobingValue = true;
                }
                if (currentProgram.getChildList().filtered(item -> item.getConvergenceValue().equals(currentProgram.getChildList().get(0).getConvergenceValue())).size() == currentProgram.getChildList().size()) {
                    convergenceValue = currentProgram.getChildList().get(0).getConvergenceValue();
                }
                if (currentProgram.getChildList().filtered(item -> item.getSlideValue().equals(currentProgram.getChildList().get(0).getSlideValue())).size() == currentProgram.getChildList().size()) {
                    slideValue = currentProgram.getChildList().get(0).getSlideValue();
                }
                // These derived values replace whatever the program held before, so a program
                // whose rows disagree is saved with 0 for that setting.
                currentProgram.setConvergenceValue(convergenceValue);
                currentProgram.setSlideValue(slideValue);
                currentProgram.setStrobingValue(strobingValue);

                if (currentProgram.getItemType() != ItemType.UsbDevice) {
                    boolean isProgCount1 = false;
                    // A user program is found through its parent complex in the main controller's
                    // list, and its row list there is replaced. Storage is updated by deleting and
                    // then saving the program again.
                    for (BaseItem<?> selectedComplex : mainController.getUserFullComplexList()) {
                        if (selectedComplex.getId() == currentProgram.getParentId()) {
                            if (selectedComplex.getChildList().size() == 1) {
                                isProgCount1 = true;
                            }
                            for (BaseItem<?> selectedProgram : selectedComplex.getChildList()) {
                                if (selectedProgram.getId() == currentProgram.getId()) {
                                    ((ProgramModel) selectedProgram).setChildList(currentProgram.getChildList());
                                    // The id is copied back after saving so that the in-memory
                                    // entry matches the stored program. A program with no stored
                                    // row has nothing to delete and is saved all the same.
                                    if (Main.getUserProgramService().deleteProgramModel(currentProgram)) {
                                        System.out.println("Program was deleted " + currentProgram.getId());
                                    } else {
                                        System.out.println("Program cann't deleted " + currentProgram.getId());
                                    }
                                    Main.getUserProgramService().saveProgramModel(currentProgram);
                                    System.out.println("Program was saved " + currentProgram.getId());
                                    selectedProgram.setId(currentProgram.getId());
                                    break;
                                }
                            }
                            // Only the first complex whose id matches the program's parent id is
                            // searched. The loop ends there whether or not the program was found
                            // inside it.
                            break;
                        }
                    }
                } else {
                    // For a USB program, the id is used as the position within its parent complex.
                    // The program is put back at that position, and the whole complex is sent to
                    // the device (a session or a stored complex) when one is connected.
                    if (currentProgram.getParentItem() instanceof ComplexModel) {
                        ComplexModel updatedComplex = (ComplexModel) currentProgram.getParentItem();
                        // The id serves as an index, so it must be below the complex's child
                        // count. With three children, an id of 3 leaves the complex unchanged and
                        // sends nothing to the device.
                        if (currentProgram.getId() < updatedComplex.getChildList().size()) {
                            updatedComplex.getChildList().set(currentProgram.getId(), currentProgram);
                            mainController.updateComplexModelInDevice(updatedComplex);
                        }
                    }
                }
                // A caller that passes false stays on this screen after the write.
                if (backToEditingProgram) {
                    cancelButtonTask.run();
                }
                // Restores the flag that was cleared at the start of this branch.
                needToCheck = true;
            }
        } else {
            SaveProgramDialog saveProgramDialog = new SaveProgramDialog(this);
            saveProgramDialog.showAndWait();
        }
    }

    public boolean isNeedToCheck() {
        return needToCheck;
    }

    public void setNeedToCheck(boolean needToCheck) {
        this.needToCheck = needToCheck;
    }

    /**
     * Runs when the user types a total program time. It sets all three channel durations of every
     * row from that total and then rewrites both time fields.
     */
    public class ProgramTimeTextFieldListener implements ChangeListener<String> {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // Spreads the total time evenly over all frequencies; the remainder goes to the last one
            int fullTime = StaticHelpers.stringTimeToSecLong(newValue);
            int frequencyCount = frequency_model_table_view.getItems().size();
            // With no rows, nothing is divided or changed.
            if (frequencyCount <= 0) {
                return;
            }
            // Integer division is used. For example, 65 seconds over 3 rows gives 21 per row with
            // a remainder of 2, so the first two rows get 21 and the last row gets 23.
            int frequencyDuration = fullTime / frequencyCount;
            int lastItemValue = fullTime % frequencyCount;
            for (int i = 0; i < frequencyCount - 1; i++) {
                frequency_model_table_view.getItems().get(i).setFirstChannelDuration(frequencyDuration);
                frequency_model_table_view.getItems().get(i).setSecondChannelDuration(frequencyDuration);
                frequency_model_table_view.getItems().get(i).setThirdChannelDuration(frequencyDuration);
            }
            if (lastItemValue == 0) {
                frequency_model_table_view.getItems().get(frequencyCount - 1).setFirstChannelDuration(frequencyDuration);
                frequency_model_table_view.getItems().get(frequencyCount - 1).setSecondChannelDuration(frequencyDuration);
                frequency_model_table_view.getItems().get(frequencyCount - 1).setThirdChannelDuration(frequencyDuration);
            } else {
                frequency_model_table_view.getItems().get(frequencyCount - 1).setFirstChannelDuration(frequencyDuration + lastItemValue);
                frequency_model_table_view.getItems().get(frequencyCount - 1).setSecondChannelDuration(frequencyDuration + lastItemValue);
                frequency_model_table_view.getItems().get(frequencyCount - 1).setThirdChannelDuration(frequencyDuration + lastItemValue);
            }
            // The total is then recomputed from the rows and written back with this listener
            // detached, so that write does not run this method again.
            frequency_model_table_view.refresh();
            refreshTotalDurationValue();
        }
    }

    /**
     * Pushes the shared modulation button's state into every row. The strobing cells detach it
     * while they set the button from the rows, so those syncs do not overwrite the other rows.
     */
    public class ModulationPropertyListener implements ChangeListener<Boolean> {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            frequency_model_table_view.getItems().forEach(item -> item.setModulationValue(newValue));
            frequency_model_table_view.refresh();
        }
    }

    /**
     * Runs when the user types a per-row time, and every row gets that time on all three channels.
     * With 4 rows and 30 seconds, each row gets 30. The total field is recomputed from the rows:
     * it shows 120 when every channel has a non-zero value up to the last row.
     */
    public class TimeForFrequencyTextFieldListener implements ChangeListener<String> {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            int timeForFrequency = StaticHelpers.stringTimeToSecLong(newValue);
            for (FrequencyModel frequencyModel : frequency_model_table_view.getItems()) {
                frequencyModel.setSecondChannelDuration(timeForFrequency);
                frequencyModel.setFirstChannelDuration(timeForFrequency);
                frequencyModel.setThirdChannelDuration(timeForFrequency);
            }
            frequency_model_table_view.refresh();
            refreshTotalDurationValue();
        }
    }

    /**
     * Must be set before any save, since several save paths run this task directly.
     */
    public void setCancelButtonTask(Runnable runnable) {
        cancelButtonTask = runnable;
    }

    /**
     * Returns the working copy made by setCurrentProgram, not the object that was passed in.
     */
    public ProgramModel getCurrentProgram() {
        return currentProgram;
    }

    /**
     * Adds the current program as a new user program under complexModel, or under a user copy of
     * it. It then moves the main screen to the user complex list and starts a fresh blank program.
     */
    public void saveProgramModel(String programName, ComplexModel complexModel) {
        // The name is changed only when it differs. Both the name and the locale name then take
        // the new value.
        if (!currentProgram.getLocaleName().equals(programName)) {
            currentProgram.setName(programName);
            currentProgram.setLocaleName(programName);
        }
        currentProgram.setItemType(ItemType.UserProgram);
        currentProgram.setParentId(complexModel.getId());
        currentProgram.setParentItem(complexModel);
        currentProgram.setChildList(frequency_model_table_view.getItems());
        // A complex that is not already a user complex is copied as one with id -1 and added to
        // the main controller's user list, and the program is moved under the copy. The parent id
        // is read after addComplexToUserComplexList returns, so it is whatever id the copy holds
        // at that point.
        if (complexModel.getItemType() != ItemType.UserProgram) {
            ComplexModel complexModelNew = new ComplexModel(complexModel, true);
            complexModelNew.setItemType(ItemType.UserProgram);
            complexModelNew.setId(-1);
            currentProgram.setParentItem(complexModelNew);
            getMainController().addComplexToUserComplexList(complexModelNew);
            currentProgram.setParentId(complexModelNew.getId());
        }
        try {
            // The program is handed to the main controller's user complex list, and its parent is
            // then made the selected item.
            mainController.addProgramToUserComplexList(-1, currentProgram);
            mainController.setSelectedItem(currentProgram.getParentItem());
            // The task switches to the user complex list and clears the selection. It is passed to
            // the snack bar as the link action and also run at once, so the scene changes right
            // after saving.
            Runnable task = () -> {
                mainController.setUserComplexListScene();
                mainController.setSelectedItem(null);
            };
            String informationString = I18N.get("program_was_added_to_complex", true, currentProgram.getLocaleName());
            mainController.getSnackBarService().getAddItemLinkedInformationSnackBar(informationString, complexModel.getLocaleName(), task);
            task.run();
        } catch (Exception exception) {
            mainController.getSnackBarService().getWarningSnackBar(exception.getMessage());
        }
        // Replaces the working program with a blank one. Through setCurrentProgram this also
        // clears the table, resets the selection and sets the generic title.
        setCurrentProgram(new ProgramModel(""));
    }

    // Longest of the three channel totals, each counted up to its last non-zero frequency
    private long getProgramDuration() {
        long lastFirstChannelValue = 0;
        long lastSecondChannelValue = 0;
        long lastThirdChannelValue = 0;
        long firstChannelTotalTime = 0;
        long secondChannelTotalTime = 0;
        long thirdChannelTotalTime = 0;

        // The last index with a non-zero value is found for each channel. It starts at 0, so row
        // 0's duration is always counted, even on a channel that has no values at all.
        for (int i = 0; i < frequency_model_table_view.getItems().size(); i++) {
            if (FrequencyModelService.getFirstChannelDoubleValue(frequency_model_table_view.getItems().get(i)) > 0) {
                lastFirstChannelValue = i;
            }
            if (FrequencyModelService.getSecondChannelDoubleValue(frequency_model_table_view.getItems().get(i)) > 0) {
                lastSecondChannelValue = i;
            }
            if (FrequencyModelService.getThirdChannelDoubleValue(frequency_model_table_view.getItems().get(i)) > 0) {
                lastThirdChannelValue = i;
            }
        }
        // Example with every duration 60. First-channel values 100, 0, 50 count up to row 2,
        // giving 180. Second-channel values 100, 0, 0 count only row 0, giving 60. An all-zero
        // third channel also counts row 0, giving 60. The result is 180, and pause values are not
        // added.
        for (int i = 0; i < frequency_model_table_view.getItems().size(); i++) {
            if (i <= lastFirstChannelValue) {
                firstChannelTotalTime += frequency_model_table_view.getItems().get(i).getFirstChannelDuration();
            }
            if (i <= lastSecondChannelValue) {
                secondChannelTotalTime += frequency_model_table_view.getItems().get(i).getSecondChannelDuration();
            }
            if (i <= lastThirdChannelValue) {
                thirdChannelTotalTime += frequency_model_table_view.getItems().get(i).getThirdChannelDuration();
            }
        }
        long firstMax = Math.max(firstChannelTotalTime, secondChannelTotalTime);
        return Math.max(firstMax, thirdChannelTotalTime);
    }

    /**
     * Writes the recomputed total into the program duration field with its listener detached, so
     * the write does not redistribute the durations. It then refreshes the per-row time field.
     */
    void refreshTotalDurationValue() {
        long totalProgramTime = getProgramDuration();
        program_duration_text_field.textProperty().removeListener(programTimeTextFieldListener);
        program_duration_text_field.setText(StaticHelpers.longFormatTime(totalProgramTime));
        program_duration_text_field.textProperty().addListener(programTimeTextFieldListener);
        refreshTimeForFrequencyValue();
    }

    /**
     * Uses the same detach, write and reattach steps for the per-row field, so showing the value
     * does not overwrite every row's durations.
     */
    void refreshTimeForFrequencyValue() {
        time_for_frequency_text_field.textProperty().removeListener(timeForFrequencyTextFieldListener);
        time_for_frequency_text_field.setText(StaticHelpers.longFormatTime(getTimeForFrequency()));
        time_for_frequency_text_field.textProperty().addListener(timeForFrequencyTextFieldListener);
    }

    /**
     * Returns the one duration that all rows share on their first and second channels. It returns
     * 0 when those durations differ or the table is empty. Rows (30, 30) and (30, 30) give 30, and
     * adding a row (30, 45) gives 0. Third-channel durations are not checked.
     */
    int getTimeForFrequency() {
        if (frequency_model_table_view.getItems().size() == 0) {
            return 0;
        }
        int firstElectrodeDuration = frequency_model_table_view.getItems().get(0).getFirstChannelDuration();
        int firstInductorDuration = frequency_model_table_view.getItems().get(0).getSecondChannelDuration();
        if (firstElectrodeDuration != firstInductorDuration) {
            return 0;
        }
        for (FrequencyModel frequencyModel : frequency_model_table_view.getItems()) {
            if (frequencyModel.getFirstChannelDuration() != firstElectrodeDuration || frequencyModel.getSecondChannelDuration() != firstElectrodeDuration) {
                return 0;
            }
        }
        return firstElectrodeDuration;
    }

    /**
     * Sets the shared option controls from the rows. A control shows a value when every relevant
     * row shares it and is cleared otherwise. With no rows, the controls keep their current state.
     * Which controls are checked depends on the device type.
     */
    private void checkOptionalBoxes() {
        if (frequency_model_table_view.getItems().size() == 0) {
            return;
        }
        if (Main.getDeviceType() == DeviceType.SWEEPER_CT || Main.getDeviceType() == DeviceType.SWEEPER_CT_2) {
            // Polarity and modulation are shared by the two-channel and three-channel layouts.
            if (verifyOptionsButtonsForTwoChannels(0)) {
                polarityOptionalBox.setSelectedItem(frequency_model_table_view.getItems().get(0).getPolarityValue());
            } else {
                polarityOptionalBox.unselectAllItems();
            }
            if (verifyOptionsButtonsForTwoChannels(2)) {
                modulationButton.setSelected(frequency_model_table_view.getItems().get(0).getModulationValue());
            } else {
                modulationButton.setSelected(false);
            }
        }
        if (Main.getDeviceType() == DeviceType.SWEEPER_CT_2) {
            // The third-channel type is taken from the first row below inductorMaxValue and then
            // mapped 1 to 0, 3 to 1 and 5 to 2. The ifs run in sequence, so stored values 0 and 2
            // pass through unchanged, and any value still above 2 clears the box.
            if (verifyOptionsButtonsForThreeChannels(1)) {
                int temp = 1;
                for (FrequencyModel frequencyModel : frequency_model_table_view.getItems()) {
                    // Any row below the limit qualifies, including a row at 0. If no row
                    // qualifies, temp stays 1 and option 0 is selected.
                    if (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) < inductorMaxValue) {
                        temp = frequencyModel.getOutputTypeThirdChannelValue();
                        break;
                    }
                }
                if (temp == 1) {
                    temp = 0;
                }
                if (temp == 3) {
                    temp = 1;
                }
                if (temp == 5) {
                    temp = 2;
                }
                if (temp > 2) {
                    outputOptionalThirdChannelBox.unselectAllItems();
                } else {
                    outputOptionalThirdChannelBox.setSelectedItem(temp);
                }
            } else {
                outputOptionalThirdChannelBox.unselectAllItems();
            }
            if (verifyOptionsButtonsForThreeChannels(3)) {
                // Any second-channel type above 0 is shown as option 1, so 5 selects option 1 and
                // 0 selects option 0.
                int temp = frequency_model_table_view.getItems().get(0).getOutputTypeSecondChannelValue();
                if (temp > 0) {
                    temp = 1;
                }
                outputOptionalSecondChannelBox.setSelectedItem(temp);
            } else {
                outputOptionalSecondChannelBox.unselectAllItems();
            }
        }
        if (Main.getDeviceType() == DeviceType.PARTNER_CT) {
            boolean verifyOptionsValue = verifyOptionsButtonsForThreeChannels(1);
            if (verifyOptionsValue) {
                // In the one-channel layout the type is read from row 0 directly, with the same
                // mapping of 1, 3 and 5 to options 0, 1 and 2.
                int temp = frequency_model_table_view.getItems().get(0).getOutputTypeThirdChannelValue();
                if (temp == 1) {
                    temp = 0;
                }
                if (temp == 3) {
                    temp = 1;
                }
                if (temp == 5) {
                    temp = 2;
                }
                if (temp > 2) {
                    outputOptionalThirdChannelBox.unselectAllItems();
                } else {
                    outputOptionalThirdChannelBox.setSelectedItem(temp);
                }
            } else {
                outputOptionalThirdChannelBox.unselectAllItems();
            }
        }
        if (Main.getDeviceType() == DeviceType.SWEEPER_CT) {
            if (verifyOptionsButtonsForTwoChannels(1)) {
                // The two-channel box uses the stored second-channel type directly as its index.
                int temp = frequency_model_table_view.getItems().get(0).getOutputTypeSecondChannelValue();
                outputOptionalForTwoChannelsBox.setSelectedItem(temp);
            } else {
                outputOptionalForTwoChannelsBox.unselectAllItems();
            }
        }
    }

    /**
     * Loads a program for editing. A copy made by the ProgramModel copy constructor becomes
     * currentProgram, its rows are normalised and put into the table, and the durations, selection
     * state and title are reset. A null argument changes nothing.
     */
    public void setCurrentProgram(ProgramModel currentProgram) {
        if (currentProgram == null) {
            return;
        }
        this.currentProgram = new ProgramModel(currentProgram, true);
        // The complex the program belongs to is the one offered when it is saved.
        currentComplexModel = this.currentProgram.getParentItem() instanceof ComplexModel ? (ComplexModel) this.currentProgram.getParentItem() : null;
        // Rows with no first-channel value and no range get polarity 3. Rows with no
        // second-channel value and no range get output type 5. These are the same defaults the
        // shared option boxes assign.
        for (FrequencyModel frequencyModel : this.currentProgram.getChildList()) {
            if (FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) == 0.0 && FrequencyModelService.getFirstChannelRangeValue(frequencyModel) == -1) {
                frequencyModel.setPolarityValue(3);
            }
            if (FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) == 0.0 && FrequencyModelService.getSecondChannelRangeValue(frequencyModel) == -1) {
                frequencyModel.setOutputTypeSecondChannelValue(5);
            }
        }
        // The old rows are removed before the renumbered ones are added, which makes the list
        // listener scroll to the last row. The scrollTo(0) call below then returns the view to the
        // top.
        frequency_model_table_view.getItems().clear();
        for (int i = 0; i < this.currentProgram.getChildList().size(); i++) {
            this.currentProgram.getChildList().get(i).setOrderNumber(i);
        }
        frequency_model_table_view.getItems().addAll(this.currentProgram.getChildList());
        // Totals are recomputed only after the new rows are in the table, because
        // refreshTotalDurationValue reads the table.
        refreshTotalDurationValue();
        frequency_model_table_view.refresh();
        frequency_model_table_view.scrollTo(0);
        // A freshly loaded program starts with nothing checked, so edit is disabled and the header
        // shows unselected.
        edit_frequency_button.setDisable(true);
        setCheckBoxStates(CheckBoxStates.UnSelected);
        selectedItemProperty.set(false);
        frequency_model_table_view.getSelectionModel().clearSelection();
        // A program without a name shows the generic title. Otherwise its locale name is passed to
        // I18N.get with false as the second argument.
        if (this.currentProgram.getLocaleName().isEmpty()) {
            title_label.setText(I18N.get("frequency_program", true));
        } else {
            title_label.setText(I18N.get(this.currentProgram.getLocaleName(), false));
        }
    }

    /**
     * Renames the working program and updates the title. currentProgram must already be set.
     */
    public void setCurrentProgramName(String currentProgramName) {
        currentProgram.setName(currentProgramName);
        currentProgram.setLocaleName(currentProgramName);
        title_label.setText(I18N.get(currentProgram.getLocaleName(), false));
    }

    private static final DataFormat SERIALIZED_MIME_TYPE = new DataFormat("application/x-java-serialized-object");
    private final ArrayList<FrequencyModel> selections = new ArrayList<>();

    /**
     * Clears every style class on the header button before adding the one for the new state, so
     * exactly one of the three check_box_* classes remains. checkBoxStates is kept equal to what
     * is shown.
     */
    void setCheckBoxStates(CheckBoxStates state) {
        selectAllCheckBox.getStyleClass().clear();
        switch (state) {
            case UnSelected:
                selectAllCheckBox.getStyleClass().add("check_box_unselected_button");
                checkBoxStates = CheckBoxStates.UnSelected;
                break;
            case Selected:
                selectAllCheckBox.getStyleClass().add("check_box_selected_button");
                checkBoxStates = CheckBoxStates.Selected;
                break;
            case Minus:
                selectAllCheckBox.getStyleClass().add("check_box_minus_button");
                checkBoxStates = CheckBoxStates.Minus;
                break;
        }
    }

    /**
     * Builds the two-channel table. It has a row number, a checkbox, a channel 1 group (value,
     * duration, polarity, modulation, deviation) and a channel 2 group (value, duration, output
     * type, deviation). Each call clears the existing columns and creates a new header checkbox,
     * so the layout can be rebuilt.
     */
    public void initializeTwoChannelsTableOfFrequencies() {
        frequency_model_table_view.getColumns().clear();
        frequency_model_table_view.setPlaceholder(new Label(""));
        // The table itself is not editable. Cells hold their own controls, which write directly
        // into the row models.
        frequency_model_table_view.setEditable(false);
        frequency_model_table_view.getSelectionModel().setSelectionMode(
                SelectionMode.MULTIPLE
        );
        TableColumn<FrequencyModel, Integer> columnCount = new TableColumn<>();
        TableColumn<FrequencyModel, Boolean> columnSelected = new TableColumn<>();
        TableColumn<FrequencyModel, String> columnElectrodes = new TableColumn<>();
        columnElectrodes.textProperty().bind(I18N.createStringBinding("channel1", true));
        TableColumn<FrequencyModel, Void> columnInductor = new TableColumn<>();
        columnInductor.textProperty().bind(I18N.createStringBinding("channel2", true));
        TableColumn<FrequencyModel, String> columnElectrodesValue = new TableColumn<>();
        columnElectrodesValue.textProperty().bind(I18N.createStringBinding("value_hz", true));
        TableColumn<FrequencyModel, String> columnInductorValue = new TableColumn<>();
        columnInductorValue.textProperty().bind(I18N.createStringBinding("value_hz", true));
        TableColumn<FrequencyModel, Integer> columnElectrodesDuration = new TableColumn<>();
        columnElectrodesDuration.textProperty().bind(I18N.createStringBinding("time_min", true));
        TableColumn<FrequencyModel, Integer> columnInductorDuration = new TableColumn<>();
        columnInductorDuration.textProperty().bind(I18N.createStringBinding("time_min", true));
        TableColumn<FrequencyModel, Boolean> columnModulation = new TableColumn<>();
        columnModulation.textProperty().bind(I18N.createStringBinding("modulation", true));
        TableColumn<FrequencyModel, Integer> columnSliding = new TableColumn<>();
        columnSliding.textProperty().bind(I18N.createStringBinding("deviation_hz", true));
        TableColumn<FrequencyModel, Integer> columnSlidingSecond = new TableColumn<>();
        columnSlidingSecond.textProperty().bind(I18N.createStringBinding("deviation_hz", true));
        TableColumn<FrequencyModel, Integer> columnPolarity = new TableColumn<>();
        columnPolarity.textProperty().bind(I18N.createStringBinding("polarity", true));
        TableColumn<FrequencyModel, Integer> columnOutputType = new TableColumn<>();
        columnOutputType.textProperty().bind(I18N.createStringBinding("output_type", true));
        TableColumn<FrequencyModel, Integer> columnConvergence = new TableColumn<>();
        columnConvergence.textProperty().bind(I18N.createStringBinding("convergence", true));
        TableColumn<FrequencyModel, Integer> columnPause = new TableColumn<>();
        columnPause.textProperty().bind(I18N.createStringBinding("pause", true));

        selectAllCheckBox = new Button();
        selectAllCheckBox.getStyleClass().add("check_box_unselected_button");
        selectAllCheckBox.setPadding(new Insets(0));
        // Header click: from unselected, every row is checked; from selected or partly selected,
        // every row is unchecked. With no rows, the header just shows unselected.
        selectAllCheckBox.setOnAction(event -> {
            if (frequency_model_table_view.getItems().size() == 0) {
                setCheckBoxStates(CheckBoxStates.UnSelected);
                return;
            }
            switch (checkBoxStates) {
                case UnSelected -> {
                    setCheckBoxStates(CheckBoxStates.Selected);
                    frequency_model_table_view.getItems().forEach(frequencyModel -> {
                        frequencyModel.setSelect(true);
                    });
                    selectedItemProperty.set(true);
                }
                case Selected, Minus -> {
                    setCheckBoxStates(CheckBoxStates.UnSelected);
                    frequency_model_table_view.getItems().forEach(frequencyModel -> {
                        frequencyModel.setSelect(false);
                    });
                    selectedItemProperty.set(false);
                }
            }
        });
        columnSelected.setEditable(true);
        // The select-all button is the column's header graphic, which is why it has to be
        // recreated along with the columns.
        columnSelected.setGraphic(selectAllCheckBox);
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> countCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    // Shows the cell's 1-based position, not the row's
                                    // orderNumber. The two match because every path that reorders
                                    // rows also renumbers them.
                                    setText(Integer.toString(getIndex() + 1));
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Boolean>, TableCell<FrequencyModel, Boolean>> selectedCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Boolean> call(TableColumn<FrequencyModel, Boolean> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Boolean item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    HBox rootBox = new HBox();
                                    rootBox.setAlignment(Pos.CENTER);
                                    // A new CheckBox is built on each update. Its listener is
                                    // attached after setSelected, so showing the stored state does
                                    // not count as a change.
                                    CheckBox selectedCheckBox = new CheckBox();
                                    selectedCheckBox.setSelected(item);
                                    selectedCheckBox.getStyleClass().add("check_box");
                                    selectedCheckBox.selectedProperty().addListener((ov, oldValue, newValue) -> {
                                        getTableRow().getItem().setSelect(newValue);
                                        // Counts checked rows to set the header: none gives
                                        // unselected, some gives the minus state and all gives
                                        // selected. With 3 rows, 2 checked gives minus and a
                                        // disabled edit button, and 3 checked gives selected. Edit
                                        // is enabled only when exactly one row is checked.
                                        int selectedItemCount = frequency_model_table_view.getItems().filtered(BaseItem::isSelect).size();
                                        edit_frequency_button.setDisable(selectedItemCount != 1);
                                        if (selectedItemCount > 0) {
                                            selectedItemProperty.set(true);
                                            setCheckBoxStates(CheckBoxStates.Minus);
                                        } else {
                                            selectedItemProperty.set(false);
                                            setCheckBoxStates(CheckBoxStates.UnSelected);
                                        }
                                        if (selectedItemCount == frequency_model_table_view.getItems().size()) {
                                            setCheckBoxStates(CheckBoxStates.Selected);
                                        }
                                    });
                                    rootBox.getChildren().add(selectedCheckBox);
                                    setGraphic(rootBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, String>, TableCell<FrequencyModel, String>> firstChannelFreqCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, String> call(TableColumn<FrequencyModel, String> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    setText(item);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, String>, TableCell<FrequencyModel, String>> secondChannelFreqCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, String> call(TableColumn<FrequencyModel, String> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    Label frequencyLabel = new Label(frequencyModel.getSecondChannelValue());
                                    // Second-channel values above inductorMaxValue are shown in
                                    // red.
                                    if (FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) > inductorMaxValue) {
                                        frequencyLabel.setStyle("-fx-text-fill: red;");
                                    }
                                    setGraphic(frequencyLabel);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> durationCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    // Durations are stored as whole seconds and formatted for
                                    // display by StaticHelpers.longFormatTime.
                                    setText(StaticHelpers.longFormatTime(item));
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> pauseCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    // The pause field is filled before its listener is attached,
                                    // so the initial text is not written back. Later edits are
                                    // parsed as a short time, stored on the row, and followed by a
                                    // refresh of the totals.
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    String pauseString = StaticHelpers.shortFormatTime(frequencyModel.getPauseValue());
                                    TextField pauseTextField = new TextField();
                                    pauseTextField.setTextFormatter(TextFormatterService.getShortTimeTextFormatter());
                                    pauseTextField.getStyleClass().add("pause_value_text_field");
                                    pauseTextField.setText(pauseString);
                                    pauseTextField.textProperty().addListener((observ, oldValue, newValue) -> {
                                        int newIntValue = StaticHelpers.stringTimeToSecShort(newValue);
                                        frequencyModel.setPauseValue(newIntValue);
                                        refreshTotalDurationValue();
                                    });
                                    setGraphic(pauseTextField);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> polarityCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    HBox rootBox = new HBox();
                                    rootBox.setAlignment(Pos.CENTER);
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    // Each update builds a new polarity box from the
                                    // OptionalsBoxControl factory. No box is shared between rows.
                                    OptionalsBoxControl currentPolarityOptionalBox = OptionalsBoxControl.getPolarityCustomBox();
                                    // A row with neither a first-channel frequency nor a range
                                    // gets the last polarity option.
                                    if (FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) == 0.0 && FrequencyModelService.getFirstChannelRangeValue(frequencyModel) == -1) {
                                        frequencyModel.setPolarityValue(currentPolarityOptionalBox.getItems().size() - 1);
                                    }
                                    // The listener is added before the row's polarity is selected
                                    // below, so setting that initial value can also run it. It
                                    // then writes the row's polarity back and resyncs the header
                                    // polarity box and the auto-polarity button.
                                    currentPolarityOptionalBox.selectedItemIndexProperty().addListener((options, oldValue, newValue) -> {
                                        if (newValue.intValue() > -1) {
                                            frequencyModel.setPolarityValue(newValue.intValue());
                                        }
                                        // Alternating 0/1 polarity is shown as the auto polarity mode
                                        boolean biPolarFalg = false;
                                        // This needs at least two rows. Polarities 0, 1, 0, 1 mark
                                        // the auto mode, while 0, 1, 1, 1 break off at index 2 and
                                        // do not.
                                        if (frequency_model_table_view.getItems().size() > 1) {
                                            biPolarFalg = true;
                                            for (int i = 0; i < frequency_model_table_view.getItems().size(); i++) {
                                                if (i % 2 == 0 && frequency_model_table_view.getItems().get(i).getPolarityValue() != 0) {
                                                    biPolarFalg = false;
                                                    break;
                                                } else if (i % 2 != 0 && frequency_model_table_view.getItems().get(i).getPolarityValue() != 1) {
                                                    biPolarFalg = false;
                                                    break;
                                                }
                                            }
                                        }
                                        // In auto mode the shared polarity box is cleared, because
                                        // the rows hold two different values.
                                        if (biPolarFalg) {
                                            polarityOptionalBox.unselectAllItems();
                                            autoPolarityChangeButton.setSelected(true);
                                        } else {
                                            autoPolarityChangeButton.setSelected(false);
                                            if (verifyOptionsButtonsForThreeChannels(0)) {
                                                polarityOptionalBox.setSelectedItem(frequency_model_table_view.getItems().get(0).getPolarityValue());
                                            } else {
                                                polarityOptionalBox.unselectAllItems();
                                            }
                                        }
                                    });
                                    // A row flagged to disable polarity shows an empty, disabled
                                    // box instead of its value.
                                    if (frequencyModel.isDisablePolarity()) {
                                        currentPolarityOptionalBox.unselectAllItems();
                                        currentPolarityOptionalBox.setDisable(true);
                                    } else {
                                        currentPolarityOptionalBox.setDisable(false);
                                        currentPolarityOptionalBox.setSelectedItem(frequencyModel.getPolarityValue());
                                    }
                                    rootBox.getChildren().add(currentPolarityOptionalBox);
                                    setGraphic(rootBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> outputTypeCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    HBox rootBox = new HBox();
                                    rootBox.setAlignment(Pos.CENTER);
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    OptionalsBoxControl currentOutputTypeOptionalBox = OptionalsBoxControl.getOutPutTypeOptionalBox();
                                    // A second-channel value above inductorMaxValue with an output
                                    // type from 1 to 4 is forced to 5 before the box is filled.
                                    if ((frequencyModel.getOutputTypeSecondChannelValue() == 4 || frequencyModel.getOutputTypeSecondChannelValue() == 3 || frequencyModel.getOutputTypeSecondChannelValue() == 1 || frequencyModel.getOutputTypeSecondChannelValue() == 2) && FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) > inductorMaxValue) {
                                        frequencyModel.setOutputTypeSecondChannelValue(5);
                                    }
                                    currentOutputTypeOptionalBox.setSelectedItem(frequencyModel.getOutputTypeSecondChannelValue());
                                    // A row with no second-channel value and no range gets a
                                    // disabled box.
                                    if (FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) == 0.0 && FrequencyModelService.getSecondChannelRangeValue(frequencyModel) == -1.0) {
                                        currentOutputTypeOptionalBox.setDisable(true);
                                    }
                                    // Attached after setSelectedItem, so filling the box does not
                                    // run it. A choice writes the row's type and then resyncs the
                                    // shared two-channel box.
                                    currentOutputTypeOptionalBox.selectedItemIndexProperty().addListener((options, oldValue, newValue) -> {
                                        if (newValue.intValue() > -1) {
                                            frequencyModel.setOutputTypeSecondChannelValue(newValue.intValue());
                                        }
                                        if (verifyOptionsButtonsForTwoChannels(1)) {
                                            outputOptionalForTwoChannelsBox.setSelectedItem(frequency_model_table_view.getItems().get(0).getOutputTypeSecondChannelValue());
                                        } else {
                                            outputOptionalForTwoChannelsBox.unselectAllItems();
                                        }
                                    });
                                    rootBox.getChildren().add(currentOutputTypeOptionalBox);
                                    setGraphic(rootBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> slidingCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    ComboBox<Integer> slidingComboBox = TableViewService.getAdditionOptionComboBox();
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    // The combo is bound both ways to the row's slide property, so
                                    // a choice updates the row and a change on the row updates the
                                    // combo.
                                    slidingComboBox.valueProperty().bindBidirectional(frequencyModel.slideValueProperty());
                                    slidingComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
                                        // Choosing a deviation above 0 resets the row's
                                        // convergence to 0.
                                        if (newValue > 0) {
                                            frequencyModel.setConvergenceValue(0);
                                        }
                                    });
                                    setGraphic(slidingComboBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> slidingSecondCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    ComboBox<Integer> slidingComboBox = TableViewService.getAdditionOptionComboBox();
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    slidingComboBox.valueProperty().bindBidirectional(frequencyModel.slideSecondValueProperty());
                                    slidingComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
                                        // The second channel's deviation resets the same
                                        // convergence value as the channel 1 deviation.
                                        if (newValue > 0) {
                                            frequencyModel.setConvergenceValue(0);
                                        }
                                    });
                                    setGraphic(slidingComboBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> convergenceCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    ComboBox<Integer> convergenceComboBox = TableViewService.getAdditionOptionComboBox();
                                    convergenceComboBox.getStyleClass().add("program_option_combobox");
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    convergenceComboBox.valueProperty().bindBidirectional(frequencyModel.convergenceValueProperty());
                                    convergenceComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
                                        // A convergence above 0 resets the row's first-channel
                                        // slide to 0.
                                        if (newValue > 0) {
                                            frequencyModel.setSlideValue(0);
                                        }
                                    });
                                    setGraphic(convergenceComboBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Boolean>, TableCell<FrequencyModel, Boolean>> strobingCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Boolean> call(TableColumn<FrequencyModel, Boolean> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Boolean item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    HBox rootBox = new HBox();
                                    rootBox.setAlignment(Pos.CENTER);
                                    // The per-row button starts from the row's modulation value,
                                    // and its listener is attached afterwards.
                                    CustomImageButtonControl strobing = CustomImageButtonControl.getModulationButton();
                                    strobing.setSelected(item);
                                    strobing.selectedProperty().addListener((observ, oldValue, newValue) -> {
                                        getTableView().getItems().get(getIndex()).setModulationValue(newValue);
                                        // Update the shared button without pushing its value back to every row
                                        modulationButton.selectedProperty().removeListener(modulationPropertyListener);
                                        if (verifyOptionsButtonsForTwoChannels(2)) {
                                            modulationButton.setSelected(frequency_model_table_view.getItems().get(0).getModulationValue());
                                        } else {
                                            modulationButton.setSelected(false);
                                        }
                                        modulationButton.selectedProperty().addListener(modulationPropertyListener);
                                    });
                                    rootBox.getChildren().add(strobing);
                                    setGraphic(rootBox);
                                }

                            }

                        };
                    }
                };
        // One duration factory serves both duration columns, because it only formats the value.
        columnCount.setCellFactory(countCellFactory);
        columnElectrodesValue.setCellFactory(firstChannelFreqCellFactory);
        columnInductorValue.setCellFactory(secondChannelFreqCellFactory);
        columnInductorDuration.setCellFactory(durationCellFactory);
        columnElectrodesDuration.setCellFactory(durationCellFactory);
        columnSliding.setCellFactory(slidingCellFactory);
        columnSlidingSecond.setCellFactory(slidingSecondCellFactory);
        columnConvergence.setCellFactory(convergenceCellFactory);
        columnModulation.setCellFactory(strobingCellFactory);
        columnPolarity.setCellFactory(polarityCellFactory);
        columnOutputType.setCellFactory(outputTypeCellFactory);
        columnSelected.setCellFactory(selectedCellFactory);
        columnPause.setCellFactory(pauseCellFactory);
        // Each cell value factory reads the named property of FrequencyModel, which is the item
        // passed to the matching factory's updateItem.
        columnSelected.setCellValueFactory(new PropertyValueFactory<>("select"));
        columnElectrodesValue.setCellValueFactory(new PropertyValueFactory<>("firstChannelValue"));
        columnInductorValue.setCellValueFactory(new PropertyValueFactory<>("secondChannelValue"));
        columnElectrodesDuration.setCellValueFactory(new PropertyValueFactory<>("firstChannelDuration"));
        columnInductorDuration.setCellValueFactory(new PropertyValueFactory<>("secondChannelDuration"));
        columnSliding.setCellValueFactory(new PropertyValueFactory<>("slideValue"));
        columnSlidingSecond.setCellValueFactory(new PropertyValueFactory<>("slideSecondValue"));
        columnConvergence.setCellValueFactory(new PropertyValueFactory<>("convergenceValue"));
        columnModulation.setCellValueFactory(new PropertyValueFactory<>("modulationValue"));
        columnPolarity.setCellValueFactory(new PropertyValueFactory<>("polarityValue"));
        columnOutputType.setCellValueFactory(new PropertyValueFactory<>("outputTypeSecondChannelValue"));
        columnPause.setCellValueFactory(new PropertyValueFactory<>("pauseValue"));
        // Nested columns form the two channel groups. Only the count, checkbox and group columns
        // are added to the table directly.
        columnElectrodes.getColumns().addAll(columnElectrodesValue, columnElectrodesDuration, columnPolarity, columnModulation, columnSliding);
        columnInductor.getColumns().addAll(columnInductorValue, columnInductorDuration, columnOutputType, columnSlidingSecond);

        frequency_model_table_view.getColumns().addAll(columnCount, columnSelected, columnElectrodes, columnInductor);
        // Widths are fractions of the table width and are bound, so they follow resizing.
        columnCount.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.05));
        columnSelected.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.05));
        columnElectrodes.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.46));
        columnInductor.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.38));
        columnElectrodesValue.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.08));
        columnElectrodesDuration.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.07));
        columnModulation.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.08));
        columnPolarity.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.17));
        columnSliding.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.09));
        columnInductorValue.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.08));
        columnInductorDuration.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.07));
        columnOutputType.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.17));
        columnSlidingSecond.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.09));
        columnPause.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.06));
        columnElectrodesValue.setReorderable(false);
        columnInductorValue.setReorderable(false);
        columnElectrodesDuration.setReorderable(false);
        columnInductorDuration.setReorderable(false);
        columnElectrodesValue.setSortable(false);
        columnInductorValue.setSortable(false);
        columnElectrodesDuration.setSortable(false);
        columnInductorDuration.setSortable(false);
        // This loop reaches only the top-level columns. Nested value and duration columns are made
        // non-sortable and non-reorderable individually above.
        for (TableColumn<FrequencyModel, ?> column : frequency_model_table_view.getColumns()) {
            column.setResizable(false);
            column.setSortable(false);
            column.setReorderable(false);
        }
    }

    /**
     * Builds the three-channel table: row number, checkbox, then channel groups 1 (value,
     * duration, polarity, modulation, deviation), 2 (value, duration, output type, deviation) and
     * 3 (value, duration, output type, deviation). The header button and cell wiring follow the
     * two-channel table, with the differences noted on the cells below.
     */
    public void initializeTableForThreeChannelFrequencies() {
        frequency_model_table_view.getColumns().clear();
        frequency_model_table_view.setPlaceholder(new Label(""));
        frequency_model_table_view.setEditable(false);
        frequency_model_table_view.getSelectionModel().setSelectionMode(
                SelectionMode.MULTIPLE
        );
        TableColumn<FrequencyModel, Integer> columnCount = new TableColumn<>();
        TableColumn<FrequencyModel, Boolean> columnSelected = new TableColumn<>();
        TableColumn<FrequencyModel, String> columnChannel1 = new TableColumn<>();
        columnChannel1.textProperty().bind(I18N.createStringBinding("channel1", true));
        TableColumn<FrequencyModel, Void> columnChannel2 = new TableColumn<>();
        columnChannel2.textProperty().bind(I18N.createStringBinding("channel2", true));
        TableColumn<FrequencyModel, Void> columnChannel3 = new TableColumn<>();
        columnChannel3.textProperty().bind(I18N.createStringBinding("channel3", true));
        TableColumn<FrequencyModel, String> columnChannel1Value = new TableColumn<>();
        columnChannel1Value.textProperty().bind(I18N.createStringBinding("value_hz", true));
        TableColumn<FrequencyModel, String> columnChannel2Value = new TableColumn<>();
        columnChannel2Value.textProperty().bind(I18N.createStringBinding("value_hz", true));
        TableColumn<FrequencyModel, String> columnChannel3Value = new TableColumn<>();
        columnChannel3Value.textProperty().bind(I18N.createStringBinding("value_hz", true));
        TableColumn<FrequencyModel, Integer> columnChannel1Duration = new TableColumn<>();
        columnChannel1Duration.textProperty().bind(I18N.createStringBinding("time_min", true));
        TableColumn<FrequencyModel, Integer> columnChannel2Duration = new TableColumn<>();
        columnChannel2Duration.textProperty().bind(I18N.createStringBinding("time_min", true));
        TableColumn<FrequencyModel, Integer> columnChannel3Duration = new TableColumn<>();
        columnChannel3Duration.textProperty().bind(I18N.createStringBinding("time_min", true));
        TableColumn<FrequencyModel, Boolean> columnModulation = new TableColumn<>();
        columnModulation.textProperty().bind(I18N.createStringBinding("modulation", true));
        TableColumn<FrequencyModel, Integer> columnSliding = new TableColumn<>();
        columnSliding.textProperty().bind(I18N.createStringBinding("deviation_hz", true));
        TableColumn<FrequencyModel, Integer> columnSlidingSecond = new TableColumn<>();
        columnSlidingSecond.textProperty().bind(I18N.createStringBinding("deviation_hz", true));
        TableColumn<FrequencyModel, Integer> columnSlidingThird = new TableColumn<>();
        columnSlidingThird.textProperty().bind(I18N.createStringBinding("deviation_hz", true));
        TableColumn<FrequencyModel, Integer> columnPolarity = new TableColumn<>();
        columnPolarity.textProperty().bind(I18N.createStringBinding("polarity", true));
        TableColumn<FrequencyModel, Integer> columnOutputTypeThirdChannel = new TableColumn<>();
        columnOutputTypeThirdChannel.textProperty().bind(I18N.createStringBinding("output_type", true));
        TableColumn<FrequencyModel, Integer> columnOutputTypeSecondChannel = new TableColumn<>();
        columnOutputTypeSecondChannel.textProperty().bind(I18N.createStringBinding("output_type", true));
        TableColumn<FrequencyModel, Integer> columnConvergence = new TableColumn<>();
        columnConvergence.textProperty().bind(I18N.createStringBinding("convergence", true));
        TableColumn<FrequencyModel, Integer> columnPause = new TableColumn<>();
        columnPause.textProperty().bind(I18N.createStringBinding("pause", true));

        selectAllCheckBox = new Button();
        selectAllCheckBox.getStyleClass().add("check_box_unselected_button");
        selectAllCheckBox.setPadding(new Insets(0));
        // Same three-state cycle as the two-channel header: unselected checks all rows, and
        // selected or minus unchecks all rows.
        selectAllCheckBox.setOnAction(event -> {
            if (frequency_model_table_view.getItems().size() == 0) {
                setCheckBoxStates(CheckBoxStates.UnSelected);
                return;
            }
            switch (checkBoxStates) {
                case UnSelected -> {
                    setCheckBoxStates(CheckBoxStates.Selected);
                    frequency_model_table_view.getItems().forEach(frequencyModel -> {
                        frequencyModel.setSelect(true);
                    });
                    selectedItemProperty.set(true);
                }
                case Selected, Minus -> {
                    setCheckBoxStates(CheckBoxStates.UnSelected);
                    frequency_model_table_view.getItems().forEach(frequencyModel -> {
                        frequencyModel.setSelect(false);
                    });
                    selectedItemProperty.set(false);
                }
            }
        });
        columnSelected.setEditable(true);
        columnSelected.setGraphic(selectAllCheckBox);
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> countCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    setText(Integer.toString(getIndex() + 1));
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Boolean>, TableCell<FrequencyModel, Boolean>> selectedCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Boolean> call(TableColumn<FrequencyModel, Boolean> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Boolean item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    HBox rootBox = new HBox();
                                    rootBox.setAlignment(Pos.CENTER);
                                    CheckBox selectedCheckBox = new CheckBox();
                                    selectedCheckBox.setSelected(item);
                                    selectedCheckBox.getStyleClass().add("check_box");
                                    // The header state follows the count of checked rows, as in
                                    // the two-channel table: none, some or all.
                                    selectedCheckBox.selectedProperty().addListener((ov, oldValue, newValue) -> {
                                        getTableRow().getItem().setSelect(newValue);
                                        int selectedItemCount = frequency_model_table_view.getItems().filtered(BaseItem::isSelect).size();
                                        edit_frequency_button.setDisable(selectedItemCount != 1);
                                        if (selectedItemCount > 0) {
                                            selectedItemProperty.set(true);
                                            setCheckBoxStates(CheckBoxStates.Minus);
                                        } else {
                                            selectedItemProperty.set(false);
                                            setCheckBoxStates(CheckBoxStates.UnSelected);
                                        }
                                        if (selectedItemCount == frequency_model_table_view.getItems().size()) {
                                            setCheckBoxStates(CheckBoxStates.Selected);
                                        }
                                    });
                                    rootBox.getChildren().add(selectedCheckBox);
                                    setGraphic(rootBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, String>, TableCell<FrequencyModel, String>> firstChannelFreqCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, String> call(TableColumn<FrequencyModel, String> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    setText(item);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, String>, TableCell<FrequencyModel, String>> secondChannelFreqCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, String> call(TableColumn<FrequencyModel, String> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    // In this layout the second-channel value is shown without the
                                    // red limit style, which the third channel carries instead.
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    Label frequencyLabel = new Label(frequencyModel.getSecondChannelValue());
                                    setGraphic(frequencyLabel);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, String>, TableCell<FrequencyModel, String>> thirdChannelFreqCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, String> call(TableColumn<FrequencyModel, String> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    Label frequencyLabel = new Label(frequencyModel.getThirdChannelValue());
                                    // Third-channel values above inductorMaxValue are shown in
                                    // red.
                                    if (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) > inductorMaxValue) {
                                        frequencyLabel.setStyle("-fx-text-fill: red;");
                                    }
                                    setGraphic(frequencyLabel);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> durationCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                // A null duration is treated like an empty cell.
                                if (empty || (item == null)) {
                                    setGraphic(null);
                                } else {
                                    setText(StaticHelpers.longFormatTime(item));
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> pauseCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    String pauseString = StaticHelpers.shortFormatTime(frequencyModel.getPauseValue());
                                    TextField pauseTextField = new TextField();
                                    pauseTextField.setTextFormatter(TextFormatterService.getShortTimeTextFormatter());
                                    pauseTextField.getStyleClass().add("pause_value_text_field");
                                    pauseTextField.setText(pauseString);
                                    // Pause edits are stored on the row and the totals recomputed,
                                    // as in the two-channel table.
                                    pauseTextField.textProperty().addListener((observ, oldValue, newValue) -> {
                                        int newIntValue = StaticHelpers.stringTimeToSecShort(newValue);
                                        frequencyModel.setPauseValue(newIntValue);
                                        refreshTotalDurationValue();
                                    });
                                    setGraphic(pauseTextField);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> polarityCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    HBox rootBox = new HBox();
                                    rootBox.setAlignment(Pos.CENTER);
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    OptionalsBoxControl currentPolarityOptionalBox = OptionalsBoxControl.getPolarityCustomBox();
                                    // Rows with no first-channel value and no range are set to the
                                    // last polarity option. This layout has no disabled-polarity
                                    // case.
                                    if (FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) == 0.0 && FrequencyModelService.getFirstChannelRangeValue(frequencyModel) == -1) {
                                        frequencyModel.setPolarityValue(currentPolarityOptionalBox.getItems().size() - 1);
                                    }
                                    // Attached before setSelectedItem at the end of this branch,
                                    // so selecting the stored polarity can also run it.
                                    currentPolarityOptionalBox.selectedItemIndexProperty().addListener((options, oldValue, newValue) -> {
                                        if (newValue.intValue() > -1) {
                                            frequencyModel.setPolarityValue(newValue.intValue());
                                        }
                                        // Alternating 0/1 polarity is shown as the auto polarity mode
                                        boolean biPolarFalg = false;
                                        if (frequency_model_table_view.getItems().size() > 1) {
                                            biPolarFalg = true;
                                            for (int i = 0; i < frequency_model_table_view.getItems().size(); i++) {
                                                if (i % 2 == 0 && frequency_model_table_view.getItems().get(i).getPolarityValue() != 0) {
                                                    biPolarFalg = false;
                                                    break;
                                                } else if (i % 2 != 0 && frequency_model_table_view.getItems().get(i).getPolarityValue() != 1) {
                                                    biPolarFalg = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (biPolarFalg) {
                                            polarityOptionalBox.unselectAllItems();
                                            autoPolarityChangeButton.setSelected(true);
                                        } else {
                                            autoPolarityChangeButton.setSelected(false);
                                            if (verifyOptionsButtonsForThreeChannels(0)) {
                                                polarityOptionalBox.setSelectedItem(frequency_model_table_view.getItems().get(0).getPolarityValue());
                                            } else {
                                                polarityOptionalBox.unselectAllItems();
                                            }
                                        }
                                    });
                                    // Always selects the row's polarity, since this layout never
                                    // disables the box.
                                    currentPolarityOptionalBox.setSelectedItem(frequencyModel.getPolarityValue());
                                    rootBox.getChildren().add(currentPolarityOptionalBox);
                                    setGraphic(rootBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> outputTypeSecondChannelCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    OptionalsBoxControl currentOutputTypeOptionalBox = OptionalsBoxControl.getOutPutSecondChannelTypeOptionalBox();
                                    // Box option 0 writes type 0 and option 1 writes 5. The shared
                                    // second-channel box is then set to match row 0 when all rows
                                    // agree, and cleared otherwise.
                                    currentOutputTypeOptionalBox.selectedItemIndexProperty().addListener((options, oldValue, newValue) -> {
                                        if (newValue.intValue() > -1) {
                                            if (newValue.intValue() == 0) {
                                                frequencyModel.setOutputTypeSecondChannelValue(0);
                                            }
                                            if (newValue.intValue() == 1) {
                                                frequencyModel.setOutputTypeSecondChannelValue(5);
                                            }
                                        }
                                        if (verifyOptionsButtonsForThreeChannels(3)) {
                                            if (frequency_model_table_view.getItems().get(0).getOutputTypeSecondChannelValue() == 5) {
                                                outputOptionalSecondChannelBox.setSelectedItem(1);
                                            }
                                            if (frequency_model_table_view.getItems().get(0).getOutputTypeSecondChannelValue() == 0) {
                                                outputOptionalSecondChannelBox.setSelectedItem(0);
                                            }
                                        } else {
                                            outputOptionalSecondChannelBox.unselectAllItems();
                                        }
                                    });
                                    // OptionalsBoxControl converts the stored type to a box
                                    // option. The listener is already attached, so this selection
                                    // can write back into the row.
                                    currentOutputTypeOptionalBox.setSelectedItem(OptionalsBoxControl.secondChannelOutPutTypeToOption(frequencyModel.getOutputTypeSecondChannelValue()));
                                    if (FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) == 0.0 && FrequencyModelService.getSecondChannelRangeValue(frequencyModel) == -1.0) {
                                        // A row with no second-channel value and no range is shown
                                        // as option 1, which the listener turns into type 5.
                                        currentOutputTypeOptionalBox.setSelectedItem(1);
                                    }
                                    setGraphic(currentOutputTypeOptionalBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> outputTypeThirdChannelCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    OptionalsBoxControl currentOutputTypeOptionalBox = OptionalsBoxControl.getInductorOutPutTypeOptionalBox();
                                    currentOutputTypeOptionalBox.selectedItemIndexProperty().addListener((options, oldValue, newValue) -> {
                                        if (newValue.intValue() > -1) {
                                            // Options 0 and 1 change the row only when its
                                            // third-channel value is below inductorMaxValue.
                                            // Option 2 always writes 5.
                                            if (newValue.intValue() == 0 && FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) < inductorMaxValue) {
                                                frequencyModel.setOutputTypeThirdChannelValue(1);
                                            }
                                            if (newValue.intValue() == 1 && FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) < inductorMaxValue) {
                                                frequencyModel.setOutputTypeThirdChannelValue(3);
                                            }
                                            if (newValue.intValue() == 2) {
                                                frequencyModel.setOutputTypeThirdChannelValue(5);
                                            }
                                        }
                                        // The shared box's own listener is removed while the box
                                        // is set from this row, so the sync does not write that
                                        // option into every in-range row.
                                        outputOptionalThirdChannelBox.selectedItemIndexProperty().removeListener(outputOptionalThirdChannelBoxSelectedItemListener);
                                        // The shared box is resynced only when this row is below
                                        // the limit. It then shows the row's option when all
                                        // in-range rows agree, and is cleared otherwise.
                                        if (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) < inductorMaxValue) {
                                            if (verifyOptionsButtonsForThreeChannels(1)) {
                                                if (frequencyModel.getOutputTypeThirdChannelValue() == 1) {
                                                    outputOptionalThirdChannelBox.setSelectedItem(0);
                                                }
                                                if (frequencyModel.getOutputTypeThirdChannelValue() == 3) {
                                                    outputOptionalThirdChannelBox.setSelectedItem(1);
                                                }
                                                if (frequencyModel.getOutputTypeThirdChannelValue() == 5) {
                                                    outputOptionalThirdChannelBox.setSelectedItem(2);
                                                }
                                            } else {
                                                outputOptionalThirdChannelBox.unselectAllItems();
                                            }
                                        }
                                        outputOptionalThirdChannelBox.selectedItemIndexProperty().addListener(outputOptionalThirdChannelBoxSelectedItemListener);
                                    });

                                    // A third-channel value above the limit, or no value and no
                                    // range, gives a disabled box on option 2 with type 5.
                                    // Selecting option 2 here runs the listener above, which also
                                    // writes 5.
                                    if (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) > inductorMaxValue || (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) == 0.0 && FrequencyModelService.getThirdChannelRangeValue(frequencyModel) == -1.0)) {
                                        currentOutputTypeOptionalBox.setDisable(true);
                                        currentOutputTypeOptionalBox.setSelectedItem(2);
                                        frequencyModel.setOutputTypeThirdChannelValue(5);
                                    } else {
                                        currentOutputTypeOptionalBox.setSelectedItem(OptionalsBoxControl.inductorOutPutTypeToOption(frequencyModel.getOutputTypeThirdChannelValue()));
                                    }
                                    // The shared listener is detached and attached again on every
                                    // cell update, so only one copy stays registered; the removes
                                    // in the cell listeners are what keep it from running during
                                    // syncs.
                                    outputOptionalThirdChannelBox.selectedItemIndexProperty().removeListener(outputOptionalThirdChannelBoxSelectedItemListener);
                                    outputOptionalThirdChannelBox.selectedItemIndexProperty().addListener(outputOptionalThirdChannelBoxSelectedItemListener);
                                    setGraphic(currentOutputTypeOptionalBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> slidingCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    ComboBox<Integer> slidingComboBox = TableViewService.getAdditionOptionComboBox();
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    // Bound both ways to the row's first-channel slide. A value
                                    // above 0 resets the row's convergence.
                                    slidingComboBox.valueProperty().bindBidirectional(frequencyModel.slideValueProperty());
                                    slidingComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
                                        if (newValue > 0) {
                                            frequencyModel.setConvergenceValue(0);
                                        }
                                    });
                                    // The combo sits right-aligned in an HBox and grows to fill
                                    // it.
                                    HBox hBox = new HBox();
                                    HBox.setHgrow(slidingComboBox, Priority.ALWAYS);
                                    hBox.setAlignment(Pos.CENTER_RIGHT);
                                    hBox.getChildren().add(slidingComboBox);
                                    setGraphic(hBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> slidingSecondCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    ComboBox<Integer> slidingComboBox = TableViewService.getAdditionOptionComboBox();
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    // Bound both ways to the second-channel slide. A value above 0
                                    // also resets the row's convergence.
                                    slidingComboBox.valueProperty().bindBidirectional(frequencyModel.slideSecondValueProperty());
                                    slidingComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
                                        if (newValue > 0) {
                                            frequencyModel.setConvergenceValue(0);
                                        }
                                    });
                                    HBox hBox = new HBox();
                                    HBox.setHgrow(slidingComboBox, Priority.ALWAYS);
                                    hBox.setAlignment(Pos.CENTER_RIGHT);
                                    hBox.getChildren().add(slidingComboBox);
                                    setGraphic(hBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> slidingThirdCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    ComboBox<Integer> slidingComboBox = TableViewService.getAdditionOptionComboBox();
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    // Bound both ways to the third-channel slide. A value above 0
                                    // also resets the row's convergence.
                                    slidingComboBox.valueProperty().bindBidirectional(frequencyModel.slideThirdValueProperty());
                                    slidingComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
                                        if (newValue > 0) {
                                            frequencyModel.setConvergenceValue(0);
                                        }
                                    });
                                    HBox hBox = new HBox();
                                    HBox.setHgrow(slidingComboBox, Priority.ALWAYS);
                                    hBox.setAlignment(Pos.CENTER_RIGHT);
                                    hBox.getChildren().add(slidingComboBox);
                                    setGraphic(hBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> convergenceCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    ComboBox<Integer> convergenceComboBox = TableViewService.getAdditionOptionComboBox();
                                    convergenceComboBox.getStyleClass().add("program_option_combobox");
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    // A convergence above 0 resets only the first-channel slide.
                                    convergenceComboBox.valueProperty().bindBidirectional(frequencyModel.convergenceValueProperty());
                                    convergenceComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
                                        if (newValue > 0) {
                                            frequencyModel.setSlideValue(0);
                                        }
                                    });
                                    setGraphic(convergenceComboBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Boolean>, TableCell<FrequencyModel, Boolean>> strobingCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Boolean> call(TableColumn<FrequencyModel, Boolean> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Boolean item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    HBox rootBox = new HBox();
                                    rootBox.setAlignment(Pos.CENTER);
                                    CustomImageButtonControl strobing = CustomImageButtonControl.getModulationButton();
                                    strobing.setSelected(item);
                                    // Writes this row's modulation and resyncs the shared button
                                    // with its listener detached, as in the two-channel table.
                                    strobing.selectedProperty().addListener((observ, oldValue, newValue) -> {
                                        getTableView().getItems().get(getIndex()).setModulationValue(newValue);
                                        // Update the shared button without pushing its value back to every row
                                        modulationButton.selectedProperty().removeListener(modulationPropertyListener);
                                        if (verifyOptionsButtonsForTwoChannels(2)) {
                                            modulationButton.setSelected(frequency_model_table_view.getItems().get(0).getModulationValue());
                                        } else {
                                            modulationButton.setSelected(false);
                                        }
                                        modulationButton.selectedProperty().addListener(modulationPropertyListener);
                                    });
                                    rootBox.getChildren().add(strobing);
                                    setGraphic(rootBox);
                                }

                            }

                        };
                    }
                };
        columnCount.setCellFactory(countCellFactory);
        columnChannel1Value.setCellFactory(firstChannelFreqCellFactory);
        columnChannel2Value.setCellFactory(secondChannelFreqCellFactory);
        columnChannel3Value.setCellFactory(thirdChannelFreqCellFactory);
        // All three duration columns share one factory, since it only formats the value.
        columnChannel2Duration.setCellFactory(durationCellFactory);
        columnChannel1Duration.setCellFactory(durationCellFactory);
        columnChannel3Duration.setCellFactory(durationCellFactory);
        columnSliding.setCellFactory(slidingCellFactory);
        columnSlidingSecond.setCellFactory(slidingSecondCellFactory);
        columnSlidingThird.setCellFactory(slidingThirdCellFactory);
        columnConvergence.setCellFactory(convergenceCellFactory);
        columnModulation.setCellFactory(strobingCellFactory);
        columnPolarity.setCellFactory(polarityCellFactory);
        columnOutputTypeSecondChannel.setCellFactory(outputTypeSecondChannelCellFactory);
        columnOutputTypeThirdChannel.setCellFactory(outputTypeThirdChannelCellFactory);
        columnSelected.setCellFactory(selectedCellFactory);
        columnPause.setCellFactory(pauseCellFactory);
        columnSelected.setCellValueFactory(new PropertyValueFactory<>("select"));
        columnChannel1Value.setCellValueFactory(new PropertyValueFactory<>("firstChannelValue"));
        columnChannel2Value.setCellValueFactory(new PropertyValueFactory<>("secondChannelValue"));
        columnChannel3Value.setCellValueFactory(new PropertyValueFactory<>("thirdChannelValue"));
        columnChannel1Duration.setCellValueFactory(new PropertyValueFactory<>("firstChannelDuration"));
        columnChannel2Duration.setCellValueFactory(new PropertyValueFactory<>("secondChannelDuration"));
        columnChannel3Duration.setCellValueFactory(new PropertyValueFactory<>("thirdChannelDuration"));
        columnSliding.setCellValueFactory(new PropertyValueFactory<>("slideValue"));
        columnSlidingSecond.setCellValueFactory(new PropertyValueFactory<>("slideSecondValue"));
        columnSlidingThird.setCellValueFactory(new PropertyValueFactory<>("slideThirdValue"));
        columnConvergence.setCellValueFactory(new PropertyValueFactory<>("convergenceValue"));
        columnModulation.setCellValueFactory(new PropertyValueFactory<>("modulationValue"));
        columnPolarity.setCellValueFactory(new PropertyValueFactory<>("polarityValue"));
        columnOutputTypeSecondChannel.setCellValueFactory(new PropertyValueFactory<>("outputTypeSecondChannelValue"));
        columnOutputTypeThirdChannel.setCellValueFactory(new PropertyValueFactory<>("outputTypeThirdChannelValue"));
        columnPause.setCellValueFactory(new PropertyValueFactory<>("pauseValue"));
        // Each channel group holds its value, duration, output or polarity settings and deviation.
        // Modulation appears only under channel 1.
        columnChannel1.getColumns().addAll(columnChannel1Value, columnChannel1Duration, columnPolarity, columnModulation, columnSliding);
        columnChannel2.getColumns().addAll(columnChannel2Value, columnChannel2Duration, columnOutputTypeSecondChannel, columnSlidingSecond);
        columnChannel3.getColumns().addAll(columnChannel3Value, columnChannel3Duration, columnOutputTypeThirdChannel, columnSlidingThird);

        frequency_model_table_view.getColumns().addAll(columnCount, columnSelected, columnChannel1, columnChannel2, columnChannel3);
        // Each width is a fraction of the table width and follows resizing.
        columnCount.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.05));
        columnSelected.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.05));
        columnChannel1.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.39));
        columnChannel2.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.27));
        columnChannel3.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.35));
        columnChannel1Value.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.06));
        columnChannel1Duration.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.06));
        columnModulation.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.05));
        columnPolarity.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.14));
        columnSliding.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.07));
        columnChannel2Value.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.06));
        columnChannel2Duration.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.06));
        columnOutputTypeSecondChannel.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.07));
        columnSlidingSecond.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.07));
        columnChannel3Value.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.06));
        columnChannel3Duration.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.06));
        columnOutputTypeThirdChannel.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.07));
        columnSlidingThird.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.07));
        columnChannel1Value.setReorderable(false);
        columnChannel2Value.setReorderable(false);
        columnChannel1Duration.setReorderable(false);
        columnChannel2Duration.setReorderable(false);
        columnChannel1Value.setSortable(false);
        columnChannel2Value.setSortable(false);
        columnChannel1Duration.setSortable(false);
        columnChannel2Duration.setSortable(false);
        columnChannel3Value.setSortable(false);
        columnChannel3Duration.setSortable(false);
        // Only top-level columns are reached here. The value and duration columns were set
        // individually above.
        for (TableColumn<FrequencyModel, ?> column : frequency_model_table_view.getColumns()) {
            column.setResizable(false);
            column.setSortable(false);
            column.setReorderable(false);
        }
    }

    /**
     * Builds the one-channel table from the third-channel fields: row number, checkbox, value,
     * duration, output type and deviation, all as top-level columns.
     */
    public void initializeTableForOneChannelFrequencies() {
        frequency_model_table_view.getColumns().clear();
        frequency_model_table_view.setPlaceholder(new Label(""));
        frequency_model_table_view.setEditable(false);
        frequency_model_table_view.getSelectionModel().setSelectionMode(
                SelectionMode.MULTIPLE
        );
        TableColumn<FrequencyModel, Integer> columnCount = new TableColumn<>();
        TableColumn<FrequencyModel, Boolean> columnSelected = new TableColumn<>();
        TableColumn<FrequencyModel, String> columnChannel1 = new TableColumn<>();
        columnChannel1.textProperty().bind(I18N.createStringBinding("channel1", true));
        TableColumn<FrequencyModel, String> columnChannel3Value = new TableColumn<>();
        columnChannel3Value.textProperty().bind(I18N.createStringBinding("value_hz", true));
        TableColumn<FrequencyModel, Integer> columnChannel3Duration = new TableColumn<>();
        columnChannel3Duration.textProperty().bind(I18N.createStringBinding("time_min", true));
        TableColumn<FrequencyModel, Integer> columnSliding = new TableColumn<>();
        columnSliding.textProperty().bind(I18N.createStringBinding("deviation_hz", true));
        TableColumn<FrequencyModel, Integer> columnOutputTypeThirdChannel = new TableColumn<>();
        columnOutputTypeThirdChannel.textProperty().bind(I18N.createStringBinding("output_type", true));
        TableColumn<FrequencyModel, Integer> columnPause = new TableColumn<>();
        columnPause.textProperty().bind(I18N.createStringBinding("pause", true));

        selectAllCheckBox = new Button();
        selectAllCheckBox.getStyleClass().add("check_box_unselected_button");
        selectAllCheckBox.setPadding(new Insets(0));
        // Same header cycle as the other layouts: unselected checks all rows, and selected or
        // minus unchecks them.
        selectAllCheckBox.setOnAction(event -> {
            if (frequency_model_table_view.getItems().size() == 0) {
                setCheckBoxStates(CheckBoxStates.UnSelected);
                return;
            }
            switch (checkBoxStates) {
                case UnSelected -> {
                    setCheckBoxStates(CheckBoxStates.Selected);
                    frequency_model_table_view.getItems().forEach(frequencyModel -> {
                        frequencyModel.setSelect(true);
                    });
                    selectedItemProperty.set(true);
                }
                case Selected, Minus -> {
                    setCheckBoxStates(CheckBoxStates.UnSelected);
                    frequency_model_table_view.getItems().forEach(frequencyModel -> {
                        frequencyModel.setSelect(false);
                    });
                    selectedItemProperty.set(false);
                }
            }
        });
        columnSelected.setEditable(true);
        columnSelected.setGraphic(selectAllCheckBox);
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> countCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    setText(Integer.toString(getIndex() + 1));
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Boolean>, TableCell<FrequencyModel, Boolean>> selectedCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Boolean> call(TableColumn<FrequencyModel, Boolean> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Boolean item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    HBox rootBox = new HBox();
                                    rootBox.setAlignment(Pos.CENTER);
                                    CheckBox selectedCheckBox = new CheckBox();
                                    selectedCheckBox.setSelected(item);
                                    selectedCheckBox.getStyleClass().add("check_box");
                                    // The count of checked rows drives the header and the edit
                                    // button, as in the other layouts.
                                    selectedCheckBox.selectedProperty().addListener((ov, oldValue, newValue) -> {
                                        getTableRow().getItem().setSelect(newValue);
                                        int selectedItemCount = frequency_model_table_view.getItems().filtered(BaseItem::isSelect).size();
                                        edit_frequency_button.setDisable(selectedItemCount != 1);
                                        if (selectedItemCount > 0) {
                                            selectedItemProperty.set(true);
                                            setCheckBoxStates(CheckBoxStates.Minus);
                                        } else {
                                            selectedItemProperty.set(false);
                                            setCheckBoxStates(CheckBoxStates.UnSelected);
                                        }
                                        if (selectedItemCount == frequency_model_table_view.getItems().size()) {
                                            setCheckBoxStates(CheckBoxStates.Selected);
                                        }
                                    });
                                    rootBox.getChildren().add(selectedCheckBox);
                                    setGraphic(rootBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, String>, TableCell<FrequencyModel, String>> thirdChannelFreqCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, String> call(TableColumn<FrequencyModel, String> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    Label frequencyLabel = new Label(frequencyModel.getThirdChannelValue());
                                    // Values above inductorMaxValue are shown in red.
                                    if (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) > inductorMaxValue) {
                                        frequencyLabel.setStyle("-fx-text-fill: red;");
                                    }
                                    setGraphic(frequencyLabel);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> durationCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty || (item == null)) {
                                    setGraphic(null);
                                } else {
                                    setText(StaticHelpers.longFormatTime(item));
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> pauseCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    // Pause edits are written to the row and the totals are
                                    // refreshed.
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    String pauseString = StaticHelpers.shortFormatTime(frequencyModel.getPauseValue());
                                    TextField pauseTextField = new TextField();
                                    pauseTextField.setTextFormatter(TextFormatterService.getShortTimeTextFormatter());
                                    pauseTextField.getStyleClass().add("pause_value_text_field");
                                    pauseTextField.setText(pauseString);
                                    pauseTextField.textProperty().addListener((observ, oldValue, newValue) -> {
                                        int newIntValue = StaticHelpers.stringTimeToSecShort(newValue);
                                        frequencyModel.setPauseValue(newIntValue);
                                        refreshTotalDurationValue();
                                    });
                                    setGraphic(pauseTextField);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> outputTypeThirdChannelCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    OptionalsBoxControl currentOutputTypeOptionalBox = OptionalsBoxControl.getInductorOutPutTypeOptionalBox();
                                    // Values above the limit are forced to type 5 before the box
                                    // is filled, so they show option 2.
                                    if (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) > inductorMaxValue) {
                                        frequencyModel.setOutputTypeThirdChannelValue(5);
                                    }
                                    // Output types 1, 3, 5 map to box options 0, 1, 2
                                    int outPutType = frequencyModel.getOutputTypeThirdChannelValue();
                                    if (outPutType == 1) {
                                        outPutType = 0;
                                    }
                                    if (outPutType == 3) {
                                        outPutType = 1;
                                    }
                                    if (outPutType == 5) {
                                        outPutType = 2;
                                    }
                                    // After the mapping, any value still above 2 shows option 0,
                                    // so a stored 4 shows option 0. Stored 0 and 2 pass straight
                                    // through as options 0 and 2.
                                    if (outPutType > 2) {
                                        outPutType = 0;
                                    }
                                    currentOutputTypeOptionalBox.setSelectedItem(outPutType);
                                    // Only a third-channel value of exactly 0 disables the box. A
                                    // range is not checked here.
                                    if (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) == 0.0) {
                                        currentOutputTypeOptionalBox.setDisable(true);
                                    }
                                    // Attached after the initial selection, so filling the box
                                    // does not write back. A choice writes 1, 3 or 5 for options
                                    // 0, 1 or 2, then resyncs the shared box from row 0 using the
                                    // same mapping as above.
                                    currentOutputTypeOptionalBox.selectedItemIndexProperty().addListener((options, oldValue, newValue) -> {
                                        if (newValue.intValue() > -1) {
                                            if (newValue.intValue() == 0) {
                                                frequencyModel.setOutputTypeThirdChannelValue(1);
                                            }
                                            if (newValue.intValue() == 1) {
                                                frequencyModel.setOutputTypeThirdChannelValue(3);
                                            }
                                            if (newValue.intValue() == 2) {
                                                frequencyModel.setOutputTypeThirdChannelValue(5);
                                            }
                                        }
                                        if (verifyOptionsButtonsForThreeChannels(1)) {
                                            int currentOutPutType = frequency_model_table_view.getItems().get(0).getOutputTypeThirdChannelValue();
                                            if (currentOutPutType == 1) {
                                                currentOutPutType = 0;
                                            }
                                            if (currentOutPutType == 3) {
                                                currentOutPutType = 1;
                                            }
                                            if (currentOutPutType == 5) {
                                                currentOutPutType = 2;
                                            }
                                            if (currentOutPutType > 2) {
                                                currentOutPutType = 0;
                                            }
                                            outputOptionalThirdChannelBox.setSelectedItem(currentOutPutType);
                                        } else {
                                            outputOptionalThirdChannelBox.unselectAllItems();
                                        }
                                    });
                                    setGraphic(currentOutputTypeOptionalBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> slidingThirdCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    ComboBox<Integer> slidingComboBox = TableViewService.getAdditionOptionComboBox();
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    // The value set here is replaced when bindBidirectional gives
                                    // the combo the row property's value.
                                    slidingComboBox.setValue(frequencyModel.getSlideThirdValue());
                                    slidingComboBox.valueProperty().bindBidirectional(frequencyModel.slideThirdValueProperty());
                                    // A deviation above 0 resets the row's convergence before the
                                    // program-wide check below.
                                    slidingComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
                                        if (newValue > 0) {
                                            frequencyModel.setConvergenceValue(0);
                                        }
                                        // When every row has the same deviation it becomes the program's value
                                        boolean checkFlag = true;
                                        for (FrequencyModel slideItem : getTableView().getItems()) {
                                            if (newValue.intValue() != slideItem.getSlideThirdValue().intValue()) {
                                                checkFlag = false;
                                                break;
                                            }
                                        }
                                        // The row's parent item must be a ProgramModel for this
                                        // cast. Rows 3, 3, 3 make 3 the program's slide, while
                                        // rows 3, 3, 2 leave the program's slide as it was.
                                        if (checkFlag) {
                                            ((ProgramModel) frequencyModel.getParentItem()).setSlideValue(newValue);
                                        }
                                    });
                                    HBox hBox = new HBox();
                                    HBox.setHgrow(slidingComboBox, Priority.ALWAYS);
                                    hBox.setAlignment(Pos.CENTER_RIGHT);
                                    hBox.getChildren().add(slidingComboBox);
                                    setGraphic(hBox);
                                }
                            }
                        };
                    }
                };
        Callback<TableColumn<FrequencyModel, Integer>, TableCell<FrequencyModel, Integer>> convergenceCellFactory =
                new Callback<>() {
                    @Override
                    public TableCell<FrequencyModel, Integer> call(TableColumn<FrequencyModel, Integer> param) {
                        return new TableCell<>() {
                            @Override
                            public void updateItem(Integer item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    ComboBox<Integer> convergenceComboBox = TableViewService.getAdditionOptionComboBox();
                                    convergenceComboBox.getStyleClass().add("program_option_combobox");
                                    FrequencyModel frequencyModel = getTableView().getItems().get(getIndex());
                                    // A convergence above 0 resets the row's slide value.
                                    convergenceComboBox.valueProperty().bindBidirectional(frequencyModel.convergenceValueProperty());
                                    convergenceComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
                                        if (newValue > 0) {
                                            frequencyModel.setSlideValue(0);
                                        }
                                    });
                                    setGraphic(convergenceComboBox);
                                }
                            }
                        };
                    }
                };
        columnCount.setCellFactory(countCellFactory);
        columnChannel3Value.setCellFactory(thirdChannelFreqCellFactory);
        columnChannel3Duration.setCellFactory(durationCellFactory);
        // In this layout the deviation column shows the third-channel slide, with the factory and
        // value name that match it.
        columnSliding.setCellFactory(slidingThirdCellFactory);
        columnOutputTypeThirdChannel.setCellFactory(outputTypeThirdChannelCellFactory);
        columnSelected.setCellFactory(selectedCellFactory);
        columnPause.setCellFactory(pauseCellFactory);
        columnSelected.setCellValueFactory(new PropertyValueFactory<>("select"));
        columnChannel3Value.setCellValueFactory(new PropertyValueFactory<>("thirdChannelValue"));
        columnChannel3Duration.setCellValueFactory(new PropertyValueFactory<>("thirdChannelDuration"));
        columnSliding.setCellValueFactory(new PropertyValueFactory<>("slideThirdValue"));
        columnOutputTypeThirdChannel.setCellValueFactory(new PropertyValueFactory<>("outputTypeThirdChannelValue"));
        columnPause.setCellValueFactory(new PropertyValueFactory<>("pauseValue"));

        // The one-channel layout has no channel grouping, so its columns sit directly in the
        // table.
        frequency_model_table_view.getColumns().addAll(columnCount, columnSelected, columnChannel3Value, columnChannel3Duration, columnOutputTypeThirdChannel, columnSliding);
        // The six column fractions add up to the full table width: 0.1 + 0.1 + 4 × 0.2.
        columnCount.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.1));
        columnSelected.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.1));
        columnChannel3Value.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.2));
        columnChannel3Duration.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.2));
        columnSliding.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.2));
        columnOutputTypeThirdChannel.prefWidthProperty().bind(frequency_model_table_view.widthProperty().multiply(0.2));
        columnChannel3Value.setReorderable(false);
        columnChannel3Duration.setReorderable(false);
        columnChannel3Value.setSortable(false);
        columnChannel3Duration.setSortable(false);
        for (TableColumn<FrequencyModel, ?> column : frequency_model_table_view.getColumns()) {
            column.setResizable(false);
            column.setSortable(false);
            column.setReorderable(false);
        }
    }

    /**
     * Needed by the save paths and by saveProgramModel, which call into the main controller.
     */
    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    /**
     * Builds a context menu with delete and edit. The edit item's enabled state is fixed when the
     * menu is created: it is disabled unless exactly one row is checked at that moment.
     */
    public ContextMenu createDeleteEditContextMenu() {
        ContextMenu contextMenu = new ContextMenu();
        contextMenu.getStyleClass().add("context_menu");
        contextMenu.setStyle("-fx-pref-width: 126px;");
        MenuItem deleteMenuItem = new MenuItem(I18N.get("delete", true));
        MenuItem editMenuItem = new MenuItem(I18N.get("edit", true));
        if (frequency_model_table_view.getItems().filtered(BaseItem::isSelect).size() != 1) {
            editMenuItem.setDisable(true);
        }
        deleteMenuItem.setOnAction(event -> {
            List<FrequencyModel> selectedItems = new ArrayList<>(frequency_model_table_view.getItems().filtered(BaseItem::isSelect));
            // Removes all checked rows at once, then renumbers the rest and resets selection and
            // totals, as the delete button does.
            frequency_model_table_view.getItems().removeAll(selectedItems);
            for (int i = 0; i < frequency_model_table_view.getItems().size(); i++) {
                frequency_model_table_view.getItems().get(i).setOrderNumber(i);
            }
            selectedItemProperty.set(false);
            setCheckBoxStates(CheckBoxStates.UnSelected);
            frequency_model_table_view.refresh();
            refreshTotalDurationValue();
        });
        editMenuItem.setOnAction(event -> {
            // Edits the first checked row. Unlike the edit button, this leaves the checked rows
            // checked after the dialog closes.
            AddEditFrequencyModelDialog addEditFrequencyModelDialog = new AddEditFrequencyModelDialog(frequency_model_table_view.getItems().filtered(BaseItem::isSelect).get(0), this);
            addEditFrequencyModelDialog.showAndWait();
        });
        contextMenu.getItems().addAll(deleteMenuItem, editMenuItem);
        return contextMenu;
    }

    public MainController getMainController() {
        return mainController;
    }

    /**
     * Inserts or replaces one row. An orderNumber of -1 marks a new row, which is appended with
     * orderNumber equal to the current size. Any other value replaces the row at that index. An
     * index past the end is clamped to the last row, so with 3 rows an orderNumber of 5 replaces
     * row 2.
     */
    public void addFrequencyToList(FrequencyModel frequencyModel) {
        if (frequencyModel.getOrderNumber() == -1) {
            frequencyModel.setOrderNumber(frequency_model_table_view.getItems().size());
            frequency_model_table_view.getItems().add(frequencyModel);
        } else {
            int index = frequencyModel.getOrderNumber();
            if (index >= frequency_model_table_view.getItems().size()) {
                index = frequency_model_table_view.getItems().size() - 1;
            }
            // The table gets a new FrequencyModel built from the argument, not the argument
            // itself. The set fires the list listener, which scrolls to the bottom, and
            // scrollTo(0) then moves the view back to the top.
            frequency_model_table_view.getItems().set(index, new FrequencyModel(frequencyModel));
            frequency_model_table_view.scrollTo(0);
        }
        frequency_model_table_view.refresh();
        refreshTotalDurationValue();
        // The shared option controls are resynced after every add or replace.
        checkOptionalBoxes();
    }

    /**
     * Appends several rows at once and numbers them on from the current size, so 4 existing rows
     * plus 5 new ones get orders 4 to 8. Unlike addFrequencyToList, it does not resync the shared
     * option controls.
     */
    public void addFrequencyListToList(List<FrequencyModel> frequencyModelList) {
        int startIndex = frequency_model_table_view.getItems().size();
        for (int i = 0; i < frequencyModelList.size(); i++) {
            frequencyModelList.get(i).setOrderNumber(startIndex + i);
        }
        frequency_model_table_view.getItems().addAll(frequencyModelList);
        frequency_model_table_view.refresh();
        refreshTotalDurationValue();
    }

    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    /**
     * Exposes the table, including its live item list, which all the handlers in this class read
     * and change.
     */
    public TableView<FrequencyModel> getFrequency_model_table_view() {
        return frequency_model_table_view;
    }
}
