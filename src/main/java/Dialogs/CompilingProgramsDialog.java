/*
 * Modal dialog that builds one user program from two existing ones, one chosen for the electrodes
 * and one for the inductor, and adds it to the complex selected in the user complex list. Each of
 * the two text fields has a chevron button that opens a search menu under the field, plus a
 * SearchTextFieldListener on its text. The chosen programs come in only through the two public
 * setters, and outside code can detach and reattach the listeners. On save, BaseItemsManager
 * merges the two picks; the result is named from the name field, linked to the selected complex
 * and handed to the controller.
 */
package Dialogs;

import Controllers.UserComplexListController;

import Data.Models.BaseItem;
import Data.Models.ProgramModel;

import Enums.ItemType;

import Helpers.BaseItemsManager;
import Helpers.ContextMenuService;
import Helpers.I18N;

import Listeners.SearchTextFieldListener;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Main;

public class CompilingProgramsDialog extends Stage {

    private final UserComplexListController userComplexListController;
    /**
     * The one search menu that is open or was last opened; it is null until a menu is first opened
     * and again after the chevron toggles a menu off.
     */
    private ContextMenu searchContextMenu = null;
    private final ContextMenuService contextMenuService;
    private double xOffset = 0;
    private double yOffset = 0;
    /**
     * Screen coordinates that calculateContextPosition writes and that are read straight
     * afterwards to place and size the menu.
     */
    private double clickX;
    private double clickY;
    private HBox topPane;
    /**
     * Public and kept as fields so the same listener instances can be removed and added again by
     * the clear and set methods below.
     */
    public ChangeListener<String> onElectrodesTextFieldChangeListener;
    public ChangeListener<String> onInductorTextFieldChangeListener;
    BorderlessScene scene;
    /**
     * Either program may still be null when Save is clicked; Save does nothing only when both are
     * null.
     */
    private ProgramModel electrodeSelectedProgram = null;
    private ProgramModel inductorSelectedProgram = null;
    private final TextField inductorTextField;
    private final TextField electrodesTextField;

    public CompilingProgramsDialog(UserComplexListController userComplexListController) {
        super(StageStyle.TRANSPARENT);
        // The text fields are final and created before getRootPane runs, because getRootPane
        // attaches listeners and bindings to them.
        inductorTextField = new TextField();
        electrodesTextField = new TextField();
        initOwner(Main.getPrimaryStage());
        initModality(Modality.APPLICATION_MODAL);
        this.userComplexListController = userComplexListController;
        VBox root = getRootPane();
        scene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
        scene.getStylesheets().add(getClass().getResource("/styles/main_style.css").toExternalForm());
        // contextMenuService is read only in openContextMenu and onContextButtonPress, not while
        // the panes are being built.
        contextMenuService = new ContextMenuService(this.userComplexListController.getMainController());
        scene.setFill(Color.TRANSPARENT);
        scene.setResizable(false);
        scene.removeDefaultCSS();
        scene.setSnapEnabled(true);
        // Same drag scheme as elsewhere: a press stores the pointer's offset in the scene, and a
        // drag moves the window to the screen pointer minus that offset.
        scene.setOnMousePressed(event -> {
            xOffset = event.getSceneX();
            yOffset = event.getSceneY();
        });
        scene.setOnMouseDragged(event -> {
            this.setX(event.getScreenX() - xOffset);
            this.setY(event.getScreenY() - yOffset);

        });
        setScene(scene);
    }

    // Screen position of the text field's top-left corner
    void calculateContextPosition(TextField textField) {
        // Example: with the window at (100, 200), the scene at (8, 30) inside it and the field at
        // (54, 120) in the scene, clickX is 162 and clickY is 350, each rounded to a whole pixel.
        Scene scene = textField.getScene();
        Point2D windowCoord = new Point2D(scene.getWindow().getX(), scene.getWindow().getY());
        Point2D sceneCoord = new Point2D(scene.getX(), scene.getY());
        Point2D nodeCoord = textField.localToScene(0.0, 0.0);
        clickX = Math.round(windowCoord.getX() + sceneCoord.getX() + nodeCoord.getX());
        clickY = Math.round(windowCoord.getY() + sceneCoord.getY() + nodeCoord.getY());
    }

    /**
     * Replaces any open menu with a new one built from the given items and the field's current
     * text, placed just below the field. A null list hides the old menu and shows nothing, and
     * searchContextMenu still refers to the hidden menu.
     */
    void openContextMenu(TextField textField, Button contextButton, List<BaseItem<?>> baseItemList) {
        if (searchContextMenu != null) {
            searchContextMenu.hide();
        }
        if (baseItemList == null) {
            return;
        }
        searchContextMenu = contextMenuService.creatSearchItemListMenu(textField.getWidth(), baseItemList,
                textField.getText());
        searchContextMenu.setOnHidden(windowEvent -> {
            // Turns the chevron back to pointing down whenever the menu is hidden, whatever hides
            // it.
            contextButton.setStyle("-fx-background-image: url(/assets/icons/chevron_down.png);");
        });
        calculateContextPosition(textField);
        // windowH is the screen y of the main window's bottom edge, and the max height is the gap
        // from the field's top to that edge minus 5px. With the main window at y 100, 800 high,
        // and clickY 350, the menu may grow to 545px.
        double windowH = Main.getPrimaryStage().getHeight() + Main.getPrimaryStage().getY();
        searchContextMenu.setStyle("-fx-max-height:" + (windowH - clickY - 5) + "px;");
        // Shown at the field's left edge and one field height lower, which puts it directly under
        // the field.
        searchContextMenu.show(textField, clickX, clickY + textField.getHeight());
        contextButton.setStyle("-fx-background-image: url(/assets/icons/chevron_up.png);");
    }

    /**
     * Works as a toggle: pressing while a menu exists hides it and clears the reference, so the
     * next press opens a new menu. When opening, the items come from the main controller's full
     * search for the field's text, and the program-list variant of the menu also receives the
     * field and this dialog.
     */
    private void onContextButtonPress(TextField textField, Button contextButton) {
        if (searchContextMenu != null) {
            searchContextMenu.hide();
            searchContextMenu = null;
        }
        else {
            List<BaseItem<?>> searchList = new ArrayList<>(userComplexListController.getMainController()
                    .searchForFullBaseItems(textField.getText(), false));
            searchContextMenu = contextMenuService.creatSearchProgramListMenu(textField, searchList,
                    textField.getText(), this);
            searchContextMenu.setOnHidden(windowEvent -> {
                contextButton.setStyle("-fx-background-image: url(/assets/icons/chevron_down.png);");
            });
            calculateContextPosition(textField);
            double windowH = Main.getPrimaryStage().getHeight() + Main.getPrimaryStage().getY();
            searchContextMenu.setStyle("-fx-max-height:" + (windowH - clickY - 5) + "px;");
            searchContextMenu.show(textField, clickX, clickY + textField.getHeight());
            contextButton.setStyle("-fx-background-image: url(/assets/icons/chevron_up.png);");
        }
    }

    VBox getRootPane() {
        VBox root = new VBox();
        VBox bodyPanel = new VBox();
        root.getStyleClass().add("dialog_scene_root_pane");
        root.setStyle("-fx-pref-width: 800px;");

        Label programNameLabel = new Label(I18N.get("program_name", true));
        programNameLabel.getStyleClass().add("information_label_style");
        TextField programNameTextField = new TextField();
        programNameTextField.getStyleClass().add("new_program_text_view_style");
        programNameTextField.setPromptText(I18N.get("new_program", true));
        programNameTextField.requestFocus();

        Label frequencyOnTheElectrodesLabel = new Label(I18N.get("program_on_electrodes", true));
        frequencyOnTheElectrodesLabel.getStyleClass().add("information_label_style");
        // Concatenation appends the digit 1 to the translated text, and the inductor prompt gets
        // 2, so the two prompts differ only by that number.
        electrodesTextField.setPromptText(I18N.get("program_name", true) + 1);
        electrodesTextField.getStyleClass().add("select_complex_text_field_style");
        Button onElectrodeContextButton = new Button();
        onElectrodeContextButton.getStyleClass().add("context_button");
        onElectrodeContextButton.setOnAction(event -> onContextButtonPress(electrodesTextField, onElectrodeContextButton));

        Label frequencyOnTheInductorLabel = new Label(I18N.get("program_on_inductor", true));
        frequencyOnTheInductorLabel.getStyleClass().add("information_label_style");
        inductorTextField.setPromptText(I18N.get("program_name", true) + 2);
        inductorTextField.getStyleClass().add("select_complex_text_field_style");
        Button onInductorContextButton = new Button();
        onInductorContextButton.getStyleClass().add("context_button");
        onInductorContextButton.setOnAction(event -> onContextButtonPress(inductorTextField, onInductorContextButton));

        // Each field gets its own listener instance, which holds the field and this dialog, so
        // each listener can be removed and reattached separately.
        onElectrodesTextFieldChangeListener = new SearchTextFieldListener(electrodesTextField, this);

        onInductorTextFieldChangeListener = new SearchTextFieldListener(inductorTextField, this);

        electrodesTextField.textProperty().addListener(onElectrodesTextFieldChangeListener);

        inductorTextField.textProperty().addListener(onInductorTextFieldChangeListener);

        VBox.setMargin(programNameLabel, new Insets(32, 0, 0, 54));
        VBox.setMargin(programNameTextField, new Insets(8, 54, 0, 54));

        VBox.setMargin(frequencyOnTheElectrodesLabel, new Insets(16, 0, 0, 54));
        HBox.setMargin(electrodesTextField, new Insets(8, 0, 0, 54));
        HBox.setMargin(onElectrodeContextButton, new Insets(8, 54, 0, 0));

        HBox.setHgrow(electrodesTextField, Priority.ALWAYS);
        VBox.setMargin(frequencyOnTheInductorLabel, new Insets(16, 0, 0, 54));
        HBox.setMargin(inductorTextField, new Insets(8, 0, 0, 54));
        HBox.setMargin(onInductorContextButton, new Insets(8, 54, 0, 0));
        HBox.setHgrow(inductorTextField, Priority.ALWAYS);

        HBox electrodeFrequencySearchBox = new HBox();
        electrodeFrequencySearchBox.getChildren().addAll(electrodesTextField, onElectrodeContextButton);

        HBox inductorFrequencySearchBox = new HBox();
        inductorFrequencySearchBox.getChildren().addAll(inductorTextField, onInductorContextButton);

        Button saveButton = new Button(I18N.get("save", true));
        Button cancelButton = new Button(I18N.get("cancel", true));

        saveButton.getStyleClass().add("simple_gradient_background_button");
        cancelButton.getStyleClass().add("simple_border_gradient_button_test");

        saveButton.setOnAction(event -> {
            // The disable binding only checks that the fields contain text, not that a program was
            // picked, so this guard stops a merge when neither setter was called. If only one was
            // set, the other is passed as null.
            if (electrodeSelectedProgram == null && inductorSelectedProgram == null) {
                return;
            }
            // The merged model takes the name field's text, is tied to the complex currently
            // selected in the list by reference, locale name and id, and is marked as a user
            // program.
            ProgramModel compiledProgram = BaseItemsManager.compilingProgramModels(electrodeSelectedProgram, inductorSelectedProgram);
            compiledProgram.setName(programNameTextField.getText());
            compiledProgram.setParentItem(userComplexListController.getSelectedComplexModel());
            compiledProgram.setItemType(ItemType.UserProgram);
            compiledProgram.setParentName(userComplexListController.getSelectedComplexModel().getLocaleName());
            compiledProgram.setParentId(userComplexListController.getSelectedComplexModel().getId());
            // Wrapped in a one-element list because the controller's method takes a list of
            // programs.
            List<ProgramModel> programModelList = new ArrayList<>();
            programModelList.add(compiledProgram);
            userComplexListController.addProgramListToProgramTableView(programModelList);
            close();
        });
        cancelButton.setOnAction(event -> close());

        // Save stays disabled while any of the three fields is empty; the binding follows every
        // text change, so typing in all three enables it again.
        saveButton.disableProperty().bind(Bindings.isEmpty(programNameTextField.textProperty())
                .or(Bindings.isEmpty(electrodesTextField.textProperty()))
                .or(Bindings.isEmpty(inductorTextField.textProperty())));

        HBox buttonPanel = new HBox();
        buttonPanel.setAlignment(Pos.CENTER_RIGHT);

        HBox.setMargin(saveButton, new Insets(0, 55, 0, 0));
        HBox.setMargin(cancelButton, new Insets(0, 16, 0, 0));
        buttonPanel.getChildren().addAll(cancelButton, saveButton);

        VBox.setMargin(buttonPanel, new Insets(62, 0, 28, 0));

        bodyPanel.getChildren().addAll(programNameLabel, programNameTextField,
                frequencyOnTheElectrodesLabel, electrodeFrequencySearchBox, frequencyOnTheInductorLabel, inductorFrequencySearchBox);

        root.getChildren().addAll(getTopPane(), bodyPanel, buttonPanel);
        return root;
    }

    HBox getTopPane() {
        // Also stored in the topPane field, replacing any pane stored by an earlier call.
        topPane = new HBox();
        topPane.getStyleClass().add("dialog_top_pane_style");
        Button closeButton = new Button();
        Label titleLabel = new Label();

        ImageView titleImageView = new ImageView(new Image("/assets/icons/add_ico.png"));
        HBox.setMargin(titleImageView, new Insets(0, 0, 0, 20));
        titleLabel.getStyleClass().add("dialog_title_Label");
        titleLabel.setText(I18N.get("compile_the_program", true));
        HBox.setMargin(titleLabel, new Insets(0, 0, 0, 15));
        closeButton.getStyleClass().add("close_button");
        closeButton.setOnAction(event -> {
            close();
        });

        HBox leftNodes = new HBox(titleImageView, titleLabel);

        leftNodes.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(leftNodes, Priority.ALWAYS);
        topPane.getChildren().addAll(leftNodes, closeButton);
        HBox.setMargin(closeButton, new Insets(0, 24, 0, 0));
        return topPane;
    }

    public void setElectrodeSelectedProgram(ProgramModel electrodeSelectedProgram) {
        this.electrodeSelectedProgram = electrodeSelectedProgram;
    }

    public void setInductorSelectedProgram(ProgramModel inductorSelectedProgram) {
        this.inductorSelectedProgram = inductorSelectedProgram;
    }

    /**
     * Compares with the dialog's own field, so code that holds only a TextField can tell which of
     * the two search fields it has.
     */
    public boolean isElectrodesTextField(TextField textField) {
        return this.electrodesTextField.equals(textField);
    }

    public boolean isInductorTextField(TextField textField) {
        return this.inductorTextField.equals(textField);
    }

    /**
     * While the listener is removed, changes to the field's text do not reach it;
     * setElectrodesTextFieldChangeListener adds the same instance back.
     */
    public void clearElectrodesTextFieldChangeListener() {
        this.electrodesTextField.textProperty().removeListener(this.onElectrodesTextFieldChangeListener);
    }

    public void clearInductorTextFieldChangeListener() {
        this.inductorTextField.textProperty().removeListener(this.onInductorTextFieldChangeListener);
    }

    public void setElectrodesTextFieldChangeListener() {
        this.electrodesTextField.textProperty().addListener(this.onElectrodesTextFieldChangeListener);
    }

    public void setInductorTextFieldChangeListener() {
        this.inductorTextField.textProperty().addListener(this.onInductorTextFieldChangeListener);
    }

    public UserComplexListController getUserComplexListController() {
        return userComplexListController;
    }
}
