/*
 * Shows a non-modal popup that duplicates the given programs into a user complex picked from a
 * searchable list. Construction keeps its own copy of the program list and shows only the
 * controller's UserProgram complexes. It also attaches a SnackBarService to the root and closes
 * the stage whenever it loses focus. List cells are built with a reference to this dialog, which
 * exposes getMainController and addProgramListToUserItemList. That method copies each program into
 * the chosen complex, passes the copies to the controller and shows a snackbar with a task that
 * closes the dialog and opens the complex's scene. The add button creates uniquely named user
 * complexes and adds them to the list, the filter snapshot and the controller.
 */
package Dialogs;

import Controllers.Cells.SimpleAddItemListViewCell;
import Controllers.MainController;

import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.ProgramModel;

import Enums.ItemType;

import Helpers.I18N;
import Helpers.SnackBarService;
import Helpers.StaticHelpers;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Main;

public class AddProgramDialog_new extends Stage {
    private final MainController mainController;
    private final SnackBarService snackBarService;
    /**
     * A separate list holding the same elements, so later changes to the caller's list do not
     * change which programs are duplicated.
     */
    private final List<BaseItem<?>> programModelList;

    public AddProgramDialog_new(List<BaseItem<?>> programModelList,
                            MainController mainController) {
        super(StageStyle.TRANSPARENT);
        // NONE leaves the other windows usable; the focus listener below closes the popup instead.
        initModality(Modality.NONE);
        initOwner(Main.getPrimaryStage());
        this.mainController = mainController;
        this.programModelList = new ArrayList<>(programModelList);

        // Only complexes typed as UserProgram are offered as targets.
        List<BaseItem<?>> userComplexList = mainController.getUserFullComplexList().stream()
                .filter(item -> item.getItemType() == ItemType.UserProgram)
                .collect(Collectors.toList());

        VBox root = getRootPane(this.programModelList, userComplexList);
        // Built after the root because the snackbars are attached to it.
        snackBarService = new SnackBarService(root);
        BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
        scene.getStylesheets().add(getClass().getResource("/styles/new_program_dialog_style_new.css").toExternalForm());

        // Close the popup as soon as it loses focus
        this.focusedProperty().addListener((obs, wasFocused, isNowFocused) -> {
            if (!isNowFocused) {
                close();
            }
        });
        // The whole root acts as the drag handle, since this dialog has no separate title bar.
        scene.setMoveControl(root);
        scene.setFill(Color.TRANSPARENT);
        scene.setResizable(false);
        scene.removeDefaultCSS();
        scene.setSnapEnabled(true);
        setScene(scene);
    }

    VBox getRootPane(List<BaseItem<?>> programModelList,
                     List<BaseItem<?>> complexModelList) {
        VBox root = new VBox();
        root.getStyleClass().add("root_panel");

        String titleText = I18N.get("duplicate", true) + " " + programModelList.size() + " " +
                I18N.get(StaticHelpers.getQuantityString("program", programModelList.size()), false)
                + " " + I18N.get("to", false)+ ":";

        Label titleLabel = new Label(titleText);
        titleLabel.getStyleClass().add("dialog_title_label");

        final HBox searchBox = new HBox();
        final TextField searchTextField = new TextField();
        searchTextField.getStyleClass().add("search_text_field");
        HBox.setHgrow(searchTextField, Priority.ALWAYS);
        searchBox.getChildren().addAll(searchTextField);

        final Label myProgramTitle = new Label(StaticHelpers.capitalizeAll(I18N.get("my_programs", false)));
        myProgramTitle.getStyleClass().add("dialog_title_label");

        final ListView<BaseItem<?>> complexListView = new ListView<>();
        complexListView.getStyleClass().add("complex_list_view");
        // Every cell gets this dialog so it can reach the controller and the copying method.
        complexListView.setCellFactory(itemListView -> new SimpleAddItemListViewCell(this));
        complexListView.getItems().addAll(complexModelList);

        // Filtering rebuilds the list from complexModelList, the snapshot taken at construction.
        // Complexes created with the button are added to that list as well.
        searchTextField.textProperty().addListener(obs -> {
            String filter = searchTextField.getText();
            complexListView.getItems().clear();
            // An empty or null filter restores the full snapshot; otherwise matching is a
            // case-insensitive substring test on the locale name, so "sle" matches "Sleep".
            if (filter == null || filter.length() == 0) {
                complexListView.getItems().addAll(complexModelList);
            } else {
                complexListView.getItems().addAll(complexModelList.stream()
                        .filter(item -> item.getLocaleName().toLowerCase().contains(filter.toLowerCase()))
                        .collect(Collectors.toList()));
            }
        });

        // Scrollbar styling is only applied while the list is hovered
        complexListView.hoverProperty().addListener((obs, wasHovered, isNowHovered) -> {
            // Clearing removes every style class, including the ListView default, and then exactly
            // one of the two custom classes is applied.
            complexListView.getStyleClass().clear();
            if (isNowHovered) {
                complexListView.getStyleClass().add("complex_list_view_with_scroll");
            } else {
                complexListView.getStyleClass().add("complex_list_view");
            }
        });

        final Button creatComplexButton = new Button();
        creatComplexButton.textProperty().bind(I18N.createStringBinding("add_new_complex", true));
        creatComplexButton.setMaxWidth(Double.MAX_VALUE);
        creatComplexButton.getStyleClass().add("creat_complex_button");
        creatComplexButton.setOnAction(event -> {
            // Pick the first free "new complex" name, appending a counter if needed
            String complexName = I18N.get("new_complex", true);
            int count = 1;
            String finalComplexName = complexName;
            long filteredListCount = mainController.getUserFullComplexList().stream().filter(baseItem -> baseItem.getLocaleName().equals(finalComplexName)).count();
            // The loop tries the base name, then the base plus " 1", " 2" and so on. For example,
            // if the base and base 1 exist, the loop checks base 1 (count goes to 2) and then base
            // 2, which is free and is used.
            while (filteredListCount > 0) {
                complexName = I18N.get("new_complex", true) + " " + count;
                String finalComplexName1 = complexName;
                filteredListCount = mainController.getUserFullComplexList().stream().filter(baseItem -> baseItem.getLocaleName().equals(finalComplexName1)).count();
                count++;
            }
            // The new complex belongs to the user group that Main holds.
            ComplexModel newComplexModel = new ComplexModel(complexName, Main.getUserGroupModel());
            newComplexModel.setItemType(ItemType.UserProgram);
            // The new complex is added to the view directly, to the filter snapshot and to the
            // controller's list.
            complexModelList.add(newComplexModel);
            complexListView.getItems().add(newComplexModel);
            complexListView.scrollTo(newComplexModel);
            mainController.addUserComplexToList(newComplexModel);
        });

        VBox.setMargin(titleLabel, new Insets(20, 22, 0, 24));
        VBox.setMargin(searchBox, new Insets(18, 22, 0, 20));
        VBox.setMargin(myProgramTitle, new Insets(14, 0, 0, 24));
        VBox.setMargin(creatComplexButton, new Insets(13, 22, 0, 22));
        VBox.setMargin(complexListView, new Insets(9, 22, 9, 22));
        root.getChildren().addAll(titleLabel, searchBox, myProgramTitle, creatComplexButton, complexListView);

        return root;
    }

    public MainController getMainController() {
        return mainController;
    }

    /**
     * Copies each program with the ProgramModel copy constructor and attaches the copies to
     * complexModel as user programs. Each copy gets the complex as parent item and parent id, is
     * deselected, and gets a search path made of the complex path, a slash and the program's
     * locale name. The copies go to the controller in one call, and a snackbar reports the result.
     */
    public void addProgramListToUserItemList(ComplexModel complexModel) {
        List<ProgramModel> programList = new ArrayList<>();
        // Every stored item is cast to ProgramModel, so the list must hold only programs.
        for (ProgramModel programModel : programModelList.stream().map(item -> (ProgramModel) item).collect(Collectors.toList())) {
            ProgramModel tempProgramModel = new ProgramModel(programModel, false);
            tempProgramModel.setItemType(ItemType.UserProgram);
            tempProgramModel.setParentItem(complexModel);
            tempProgramModel.setParentId(complexModel.getId());
            tempProgramModel.setSelect(false);
            tempProgramModel.setItemSearchPathProperty(complexModel.getItemSearchPathProperty() + "/" + programModel.getLocaleName());
            programList.add(tempProgramModel);
        }
        mainController.addProgramListToUserComplexList(-1,programList);
        // Passed to the snackbar; when it runs, it closes this dialog and then switches the main
        // scene to the target complex.
        Runnable task = () -> {
            close();
            mainController.setSceneByItem(ItemType.UserProgram, complexModel);
        };
        // The "added_to" text is a format string whose placeholder is filled with the complex's
        // locale name before the first letter is capitalised.
        String informationString = StaticHelpers.capitalize(String.format(I18N.get("added_to", false), complexModel.getLocaleName()));
        snackBarService.getAddItemLinkedInformationSnackBar(informationString, complexModel.getLocaleName(), task);

    }
}
