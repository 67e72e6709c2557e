/*
 * Shows an application-modal dialog that files one or more programs under a user complex, chosen
 * by name. getRootPane builds the body and calls getTopPane, which sets the topPane field. The
 * constructor must therefore run getRootPane before it makes topPane the drag handle. With one
 * program the dialog shows an editable program name; with several it shows a counted title and no
 * name field. On save, the complex text is matched against the controller's complex list by locale
 * name, and the programs are then either attached as children of a complex with id -1 or linked to
 * an existing complex through their parent id.
 */
package Dialogs;

import Controllers.MainController;

import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.ProgramModel;

import Enums.ItemType;

import Helpers.I18N;
import Helpers.StaticHelpers;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import java.util.List;
import java.util.stream.Collectors;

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

public class AddProgramDialog extends Stage {
    private final MainController mainController;
    /**
     * Created only when exactly one program is passed; the save handler reads it only in that
     * case.
     */
    private TextField nameTextField;
    private ContextMenu complexListContextMenu;
    /**
     * Assigned by getTopPane; the constructor uses it as the handle for dragging the window.
     */
    private HBox topPane;
    private TextField complexTextField;

    public AddProgramDialog(List<BaseItem<?>> programModelList,
                            MainController mainController) {
        super(StageStyle.TRANSPARENT);
        initOwner(Main.getPrimaryStage());
        // APPLICATION_MODAL blocks input to every other window of the application until this
        // dialog closes.
        initModality(Modality.APPLICATION_MODAL);
        this.mainController = mainController;

        // The save handler looks the typed name up among the user's complexes, so an existing
        // complex is reused rather than created again.
        VBox root = getRootPane(programModelList, mainController.getUserFullComplexList());
        BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
        scene.getStylesheets().add(getClass().getResource("/styles/main_style.css").toExternalForm());
        // topPane is non-null here only because getRootPane has already called getTopPane.
        scene.setMoveControl(topPane);
        scene.setFill(Color.TRANSPARENT);
        scene.setResizable(false);
        scene.removeDefaultCSS();
        scene.setSnapEnabled(true);
        setScene(scene);
    }

    /**
     * With one program, the complex label sits 30 pixels below the program name field. With
     * several programs there is no name field, so the label gets a 62-pixel top margin instead.
     */
    VBox getRootPane(List<BaseItem<?>> programModelList,
                     List<BaseItem<?>> complexModelList) {
        VBox root = new VBox();
        VBox bodyPanel = new VBox();
        root.getStyleClass().add("dialog_content_pane");
        Label complexNameLabel = new Label(I18N.get("complex", false));
        // Stays empty when the list is empty, because neither title branch below matches.
        String titleLabelText = "";
        complexNameLabel.getStyleClass().add("dialog_label_style");
        if (programModelList.size() == 1) {
            VBox.setMargin(complexNameLabel, new Insets(30, 0, 0, 66));
        } else {
            VBox.setMargin(complexNameLabel, new Insets(62, 0, 0, 66));
        }

        complexTextField = new TextField();
        complexTextField.setEditable(false);
        complexTextField.setPromptText(I18N.get("select_complex", false));
        complexTextField.getStyleClass().add("dialog_combobox_style");
        complexTextField.setOnMouseClicked(mouseEvent -> {
            if (!complexListContextMenu.isShowing()) {
                // Show the menu right below the text field, in screen coordinates
                Scene scene = complexTextField.getScene();
                Point2D windowCoord = new Point2D(scene.getWindow().getX(), scene.getWindow().getY());
                Point2D sceneCoord = new Point2D(scene.getX(), scene.getY());
                Point2D nodeCoord = complexTextField.localToScene(0.0, 0.0);
                // Window position, plus the scene's offset inside the window, plus the field's
                // position in the scene gives the field's top-left corner on screen. For example,
                // a window at 200,100, a scene offset of 0,30 and a field at 48,120 give 248,250;
                // the menu then opens at y 250 plus the field height.
                double clickX = Math.round(windowCoord.getX() + sceneCoord.getX() + nodeCoord.getX());
                double clickY = Math.round(windowCoord.getY() + sceneCoord.getY() + nodeCoord.getY());
                complexListContextMenu.show(complexTextField, clickX, clickY + complexTextField.getHeight());
            }
        });
        VBox.setMargin(complexTextField, new Insets(6, 47, 0, 48));

        if (programModelList.size() == 1) {
            titleLabelText = I18N.get("adding_program_to_library", false);

            Label programNameLabel = new Label(I18N.get("program_name", false));
            programNameLabel.getStyleClass().add("dialog_label_style");
            VBox.setMargin(programNameLabel, new Insets(52, 0, 0, 66));
            nameTextField = new TextField();
            nameTextField.setText(programModelList.get(0).getLocaleName());
            nameTextField.getStyleClass().add("dialog_text_view_style");
            VBox.setMargin(nameTextField, new Insets(6, 47, 0, 48));
            bodyPanel.getChildren().addAll(programNameLabel, nameTextField);
        } else if (programModelList.size() > 1) {
            // The noun key comes from StaticHelpers.getQuantityString for the program count, so
            // the wording follows the number of programs.
            titleLabelText = I18N.get("adding", false) + " " + programModelList.size() + " " +
                    I18N.get(StaticHelpers.getQuantityString("program", programModelList.size()), false) + " " +
                    I18N.get("to_the_Users_Library", false);
        }
        final Button saveButton = new Button(I18N.get("save", false));
        final Button cancelButton = new Button(I18N.get("cancel", false));
        saveButton.getStyleClass().add("dialog_save_button_style");
        cancelButton.getStyleClass().add("dialog_cancel_button_style");
        // Save is disabled while the text is null or empty.
        saveButton.disableProperty().bind(complexTextField.textProperty().isEmpty());
        saveButton.setOnAction(event -> {
            ComplexModel finalComplexModel = null;
            String complexName = complexTextField.getText();
            // Matching is exact and case-sensitive on the locale name; when several complexes
            // share a name, the first in list order wins.
            BaseItem<?> selectedComplex =
                    complexModelList.stream()
                    .filter(complex -> complex.getLocaleName().equals(complexName))
                    .findFirst()
                    .orElse(null);
            if (selectedComplex != null) {
                // The cast requires every item in the controller's complex list to be a
                // ComplexModel. The id is set explicitly on the copy after copying.
                finalComplexModel = new ComplexModel((ComplexModel) selectedComplex, false);
                finalComplexModel.setId(selectedComplex.getId());
            } else {
                // When no name matches, a complex is built from the typed text and typed as a user
                // program.
                finalComplexModel = new ComplexModel();
                finalComplexModel.setName(complexName);
                finalComplexModel.setItemType(ItemType.UserProgram);
            }

            // A complex with id -1 takes the programs as its children and is appended to the
            // controller's complex list.
            if (finalComplexModel.getId() == -1) {
                if (programModelList.size() == 1) {
                    // The name field exists only in the single-program case, so it is read only
                    // here.
                    programModelList.get(0).setName(nameTextField.getText());
                }

                // Each item is cast to ProgramModel, so a non-program item in the list would throw
                // ClassCastException.
                finalComplexModel.setChildList(programModelList.stream()
                        .map(element -> (ProgramModel) element)
                        .collect(Collectors.toList()));

                // Selection is cleared so the moved programs do not show as selected.
                finalComplexModel.getChildList().forEach(programModel -> programModel.setSelect(false));
                mainController.getUserFullComplexList().add(finalComplexModel);
            } else {
                // For an existing complex, the programs get only its id as their parent id;
                // nothing is added to its child list here.
                int complexId = finalComplexModel.getId();
                if (programModelList.size() == 1) {
                    programModelList.get(0).setName(nameTextField.getText());
                    programModelList.get(0).setParentId(complexId);
                } else if (programModelList.size() > 0) {
                    programModelList.forEach(programModel -> programModel.setParentId(complexId));
                }
            }
            close();
        });

        cancelButton.setOnAction(event -> close());
        final HBox buttonPanel = new HBox();
        buttonPanel.setAlignment(Pos.CENTER_RIGHT);
        HBox.setMargin(saveButton, new Insets(0, 55, 0, 0));
        HBox.setMargin(cancelButton, new Insets(0, 16, 0, 0));
        // Cancel is added first so that Save ends up at the right edge of the right-aligned row.
        buttonPanel.getChildren().addAll(cancelButton, saveButton);
        VBox.setMargin(buttonPanel, new Insets(62, 0, 28, 0));

        bodyPanel.getChildren().addAll(complexNameLabel, complexTextField);

        root.getChildren().addAll(getTopPane(titleLabelText),
                bodyPanel,
                buttonPanel);
        return root;
    }

    /**
     * Sets the topPane field as a side effect besides returning it.
     */
    HBox getTopPane(String titleText) {
        topPane = new HBox();
        topPane.getStyleClass().add("dialog_top_pane_style");

        Button closeButton = new Button();
        Label titleLabel = new Label();

        ImageView titleImageView = new ImageView(new Image("/assets/icons/add_ico_lavender.png"));
        HBox.setMargin(titleImageView, new Insets(0, 0, 0, 20));

        titleLabel.getStyleClass().add("dialog_title_Label");
        titleLabel.setText(titleText);
        HBox.setMargin(titleLabel, new Insets(0, 0, 0, 15));

        closeButton.getStyleClass().add("close_button");
        closeButton.setOnAction(event -> close());

        HBox leftNodes = new HBox(titleImageView, titleLabel);
        leftNodes.setAlignment(Pos.CENTER_LEFT);
        // leftNodes grows into all free width, which pushes the close button to the right edge.
        HBox.setHgrow(leftNodes, Priority.ALWAYS);
        topPane.getChildren().addAll(leftNodes, closeButton);
        HBox.setMargin(closeButton, new Insets(0, 24, 0, 0));

        return topPane;
    }
}
