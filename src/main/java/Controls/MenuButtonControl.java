/*
 * Builds a navigation menu entry as a horizontal box holding a style-only Region and a Button. The
 * button's text and tooltip follow a shared StringBinding, and its icon comes from an inline
 * background-image style. setSelected and setSmallMode each flip their own flag on every call and
 * pick CSS classes from both flags, so the selected look depends on small mode and the reverse.
 */
package Controls;

import Interfaces.MenuButtonItem;

import javafx.beans.binding.StringBinding;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.util.Duration;

/**
 * Specified menu button class with name, image icon, and selected image icon.
 * Cant change icon and it does not have drop-down list.
 */
public class MenuButtonControl extends HBox implements MenuButtonItem {

    /**
     * Paths inserted into url(...) in the inline style: the plain one is shown when not selected,
     * the other when selected.
     */
    private final String iconImagePath;
    private final String selectedIconImagePath;
    private final Region selectedRegion;
    private final Button menuButton;
    /**
     * Both flags start false, matching the classes set in the constructor, and change only by
     * toggling in setSelected and setSmallMode.
     */
    private boolean isSelected = false;
    private boolean isSmallMode = false;
    private final StringBinding nameStringBinding;

    public MenuButtonControl(final StringBinding nameStringBinding, final String iconPath, final String selectedIconPath) {
        // getResource returns null if the stylesheet is missing from the classpath, and
        // toExternalForm then throws, so construction fails.
        this.getStylesheets().add(getClass().getResource("/styles/menu_button_style.css").toExternalForm());
        this.selectedRegion = new Region();
        this.menuButton = new Button();

        this.getStyleClass().add("root_box");
        this.selectedRegion.getStyleClass().add("selected_region");
        this.menuButton.getStyleClass().add("navigation_button_default");

        this.iconImagePath = iconPath;
        this.selectedIconImagePath = selectedIconPath;
        this.nameStringBinding = nameStringBinding;

        // Text and tooltip both track one binding, so a new value shows in both without further
        // calls.
        this.menuButton.textProperty().bind(nameStringBinding);
        Tooltip nameToolTip = new Tooltip();
        nameToolTip.setShowDelay(Duration.millis(500));
        nameToolTip.textProperty().bind(nameStringBinding);
        menuButton.setTooltip(nameToolTip);
        this.menuButton.setStyle(String.format("-fx-background-image: url(%s)", iconImagePath));
        HBox.setMargin(menuButton, new Insets(0, 7, 0, 7));
        this.getChildren().addAll(selectedRegion, menuButton);
    }

    /**
     * select or deselect the menu button by set visual style
     */
    public void setButtonSelectedStyle(boolean select) {
        // clear() also drops the button's default class, so only the one class added below styles
        // it; the selection flag and side region are left as they are.
        this.menuButton.getStyleClass().clear();
        if (select) {
            this.menuButton.getStyleClass().add("navigation_button_default_selected");
            this.menuButton.setStyle(String.format("-fx-background-image: url(%s)", selectedIconImagePath));
        } else {
            this.menuButton.getStyleClass().add("navigation_button_default");
            this.menuButton.setStyle(String.format("-fx-background-image: url(%s)", iconImagePath));
        }
    }

    /**
     * Toggles by branching on the old flag and flipping it afterwards. From a fresh control, the
     * first call applies the gradient bar and selected icon, and the second returns to a
     * transparent bar and the plain icon. The small-mode flag picks between the small_ and default
     * class names.
     */
    @Override
    public void setSelected() {
        this.menuButton.getStyleClass().clear();
        if (!this.isSelected) {
            this.selectedRegion.setStyle("-fx-background-color: linear-gradient(from 6% 6% to 93% 93%, #865DD1, #78ECFF);");
            if (isSmallMode) this.menuButton.getStyleClass().add("small_navigation_button_selected");
            else this.menuButton.getStyleClass().add("navigation_button_default_selected");
            this.menuButton.setStyle(String.format("-fx-background-image: url(%s)", selectedIconImagePath));
        } else {
            this.selectedRegion.setStyle("-fx-background-color: transparent;");
            if (isSmallMode) this.menuButton.getStyleClass().add("small_navigation_button_default");
            else this.menuButton.getStyleClass().add("navigation_button_default");
            this.menuButton.setStyle(String.format("-fx-background-image: url(%s)", iconImagePath));
        }
        this.isSelected = !this.isSelected;
    }

    /**
     * Toggles on the old flag. Entering small mode applies small_ classes and unbinds and blanks
     * the text. Leaving it restores default classes and rebinds the text to the stored binding.
     * The selection flag picks the selected or default variant either way.
     */
    @Override
    public void setSmallMode() {
        this.getStyleClass().clear();
        this.menuButton.getStyleClass().clear();
        if (isSmallMode) {
            this.getStyleClass().add("root_box");
            if (isSelected) this.menuButton.getStyleClass().add("navigation_button_default_selected");
            else this.menuButton.getStyleClass().add("navigation_button_default");
            this.menuButton.textProperty().bind(nameStringBinding);
        } else {
            this.getStyleClass().add("small_root_box");
            if (isSelected) this.menuButton.getStyleClass().add("small_navigation_button_selected");
            else this.menuButton.getStyleClass().add("small_navigation_button_default");
            // Unbinding must come first, because setting a bound text property throws.
            this.menuButton.textProperty().unbind();
            this.menuButton.setText("");
        }
        HBox.setMargin(menuButton, new Insets(0, 7, 0, 7));
        isSmallMode = !isSmallMode;
    }

    @Override
    public Button getMenuButton() {
        return this.menuButton;
    }

    @Override
    public boolean isSelected() {
        return this.isSelected;
    }

    /**
     * get custom region control for set selected style.
     * @return custom region control
     */
    public Region getSelectedRegion() {
        return this.selectedRegion;
    }

    /**
     * @return binding of menu name
     */
    @Override
    public StringBinding getNameStringBinding() {
        return this.nameStringBinding;
    }
}
