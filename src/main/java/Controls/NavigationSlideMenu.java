package Controls;

import Controllers.MainController;

import Data.Models.ProgramModel;

import Enums.SceneName;

import Helpers.I18N;

import Interfaces.MenuButtonItem;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import sample.Main;

/**
 * The left navigation menu. Each entry shows its scene through the main controller and moves the
 * highlight to itself; the program editor entry has create and edit sub buttons. The toggle button
 * collapses the menu to icons and expands it again. Other classes navigate by firing these buttons,
 * so the highlight always follows the scene shown.
 */
public class NavigationSlideMenu extends VBox {
    private static final String ICON_FOLDER = "/assets/icons/navigation_menu/";

    private final MainController mainController;
    /**
     * Entries are keyed by scene, and they are placed in scene number order when the menu is
     * built.
     */
    private final Map<SceneName, MenuButtonItem> sceneMenuItems = new EnumMap<>(SceneName.class);
    private final MenuButtonControl startSceneButton;
    private final MenuButtonControl userDirectoryButton;
    private final MenuButtonControl baseDirectoryButton;
    private final MenuButtonControl sdDirectoryButton;
    private final MenuButtonControl usbDeviceButton;
    private final MenuButtonControl archiveButton;
    private final MenuButtonControl settingsButton;
    private final MenuButtonControl tutorialButton;
    private final MenuButtonWithItemsControl programEditorButton;
    private final Button createProgramButton = new Button();
    private final Button editProgramButton = new Button();
    private final ImageView logoImageView = new ImageView();
    private MenuButtonItem selectedMenuItem;
    private boolean isSmallMode = false;

    public NavigationSlideMenu(MainController mainController) {
        this.mainController = mainController;
        this.getStylesheets().add(getClass().getResource("/styles/menu_button_style.css").toExternalForm());
        this.getStyleClass().add("navigation_slide_menu");

        startSceneButton = addSceneEntry(SceneName.StartScene, "start", "start", mainController::setStartScreen);
        userDirectoryButton = addSceneEntry(SceneName.UserPrograms, "my_programs", "my_programs", mainController::setUserComplexListScene);
        baseDirectoryButton = addSceneEntry(SceneName.BaseDirectory, "base_directory", "base_directory", mainController::setMainBaseProgramsListScene);
        sdDirectoryButton = addSceneEntry(SceneName.SDCardDirectory, "SD_directory", "sd_directory", mainController::setSdCardDirectoryScene);
        usbDeviceButton = addSceneEntry(SceneName.USBDeviceDirectory, "usb_device", "usb_device", mainController::setUsbDeviceSceneParent);
        archiveButton = addSceneEntry(SceneName.Archive, "archive", "archive", mainController::setArchiveSceneParent);
        settingsButton = addSceneEntry(SceneName.Settings, "settings", "settings", mainController::setSettingSceneParent);
        // The tutorial entry is not in the map, so it is always placed last, below the sorted
        // entries.
        tutorialButton = newEntry("tutorial", "tutorial");
        // Plain entries use sub button index -1.
        setEntryAction(tutorialButton, tutorialButton.getMenuButton(), -1, mainController::setTutorialScreen);

        // The sub button texts are copied by the control when it is built, so they are bound first.
        bindSubButtonTexts();
        programEditorButton = new MenuButtonWithItemsControl(I18N.createStringBinding("program_editor", true),
                ICON_FOLDER + "program_editor.png", ICON_FOLDER + "program_editor_selected.png",
                List.of(createProgramButton, editProgramButton));
        // The editor is stored under CreateProgram, so it is sorted in at that scene's number.
        sceneMenuItems.put(SceneName.CreateProgram, programEditorButton);
        // The main button and "create" both open a new program; "edit" opens the selected one,
        // so it is enabled only by the cell that selects a program.
        setEntryAction(programEditorButton, programEditorButton.getMenuButton(), 0, this::createNewProgram);
        // Index 0 highlights "create" and index 1 highlights "edit".
        setEntryAction(programEditorButton, createProgramButton, 0, this::createNewProgram);
        setEntryAction(programEditorButton, editProgramButton, 1, mainController::setCreateNewProgramSceneParent);
        editProgramButton.setDisable(true);
        // A new control reads as selected (index -1) until told otherwise.
        programEditorButton.setSelectedButtonIndex(-2);
        // Index -2 clears every highlight of the editor control.
        programEditorButton.setSelected();

        Button slideButton = new Button();
        slideButton.getStyleClass().add("slide_menu_button");
        slideButton.setOnAction(event -> toggleSmallMode());

        logoImageView.setStyle(String.format("-fx-image: url(%s)", Main.getCompanyType().getLogoPath()));
        logoImageView.setPreserveRatio(true);
        // Tying managed to visible means the hidden logo takes no space in small mode.
        logoImageView.managedProperty().bind(logoImageView.visibleProperty());
        VBox.setMargin(logoImageView, new Insets(18, 14, 18, 14));
        VBox.setMargin(slideButton, new Insets(0, 14, 12, 14));

        // The logo and the toggle button always come before the entries.
        this.getChildren().addAll(logoImageView, slideButton);
        sceneMenuItems.entrySet().stream()
                .sorted(Comparator.comparingInt(entry -> entry.getKey().getSceneNumber()))
                .forEach(entry -> this.getChildren().add((Node) entry.getValue()));
        this.getChildren().add(tutorialButton);
        // The start scene is the one shown first.
        select(startSceneButton, -1);
    }

    private MenuButtonControl newEntry(String nameKey, String iconName) {
        return new MenuButtonControl(I18N.createStringBinding(nameKey, true),
                ICON_FOLDER + iconName + ".png", ICON_FOLDER + iconName + "_selected.png");
    }

    private MenuButtonControl addSceneEntry(SceneName sceneName, String nameKey, String iconName, Runnable showScene) {
        MenuButtonControl entry = newEntry(nameKey, iconName);
        setEntryAction(entry, entry.getMenuButton(), -1, showScene);
        sceneMenuItems.put(sceneName, entry);
        return entry;
    }

    /**
     * The highlight moves before the scene is shown.
     */
    private void setEntryAction(MenuButtonItem item, Button button, int subButtonIndex, Runnable showScene) {
        button.setOnAction(event -> {
            select(item, subButtonIndex);
            showScene.run();
        });
    }

    /**
     * A program left selected by an earlier edit would be edited again, so a new program goes into
     * that program's complex instead.
     */
    private void createNewProgram() {
        if (mainController.getSelectedItem() instanceof ProgramModel) {
            mainController.setSelectedItem(mainController.getSelectedItem().getParentItem());
        }
        mainController.setCreateNewProgramSceneParent();
    }

    private void select(MenuButtonItem item, int subButtonIndex) {
        // The previous entry loses its highlight only if it is a different one. Reselecting the
        // same entry, such as create then edit, only changes its sub index.
        if (selectedMenuItem != null && selectedMenuItem != item) setHighlight(selectedMenuItem, false, -2);
        setHighlight(item, true, subButtonIndex);
        selectedMenuItem = item;
    }

    private void setHighlight(MenuButtonItem item, boolean highlight, int subButtonIndex) {
        // The editor control is always repainted, because only its sub index may have changed.
        if (item instanceof MenuButtonWithItemsControl itemsControl) {
            itemsControl.setSelectedButtonIndex(highlight ? subButtonIndex : -2);
            itemsControl.setSelected();
        } else if (item.isSelected() != highlight) {
            item.setSelected();
        }
    }

    private void toggleSmallMode() {
        // The tutorial entry is outside the map, so it is switched separately.
        sceneMenuItems.values().forEach(MenuButtonItem::setSmallMode);
        tutorialButton.setSmallMode();
        // Small mode resets the sub button styles, so the editor highlight is painted again.
        programEditorButton.setSelected();
        // The flag flips after the controls are switched. The logo is hidden while the menu is
        // small.
        isSmallMode = !isSmallMode;
        logoImageView.setVisible(!isSmallMode);
        // Expanding sets the sub button texts the control copied when it was built, so they are
        // bound again.
        if (!isSmallMode) bindSubButtonTexts();
    }

    private void bindSubButtonTexts() {
        createProgramButton.textProperty().bind(I18N.createStringBinding("create", true));
        editProgramButton.textProperty().bind(I18N.createStringBinding("edit", true));
    }

    public MenuButtonControl getStartSceneButton() {
        return startSceneButton;
    }

    public MenuButtonControl getUserDirectoryButton() {
        return userDirectoryButton;
    }

    public MenuButtonControl getBaseDirectoryButton() {
        return baseDirectoryButton;
    }

    public MenuButtonControl getSdDirectoryButton() {
        return sdDirectoryButton;
    }

    public MenuButtonControl getUsbDeviceButton() {
        return usbDeviceButton;
    }

    public MenuButtonControl getArchiveButton() {
        return archiveButton;
    }

    public MenuButtonControl getSettingsButton() {
        return settingsButton;
    }

    public Button getCreateProgramButton() {
        return createProgramButton;
    }

    public Button getEditProgramButton() {
        return editProgramButton;
    }
}
