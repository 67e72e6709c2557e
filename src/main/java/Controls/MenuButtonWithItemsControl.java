/*
 * Builds a menu entry with a main button above a vertical list of sub buttons, joined by a trunk
 * line and short branch lines. A stretching Region at its left serves as a selection bar. The
 * constructor anchors everything at fixed positions in an AnchorPane. Selection depends on
 * selectedButtonIndex: a caller sets it with setSelectedButtonIndex and then calls setSelected,
 * which styles the bar, the main button and each sub button's marker. setSmallMode toggles a
 * compact look that blanks labels and narrows the sub buttons, restoring them from names saved at
 * construction.
 */
package Controls;

import Interfaces.MenuButtonItem;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.StringBinding;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.util.Duration;

public class MenuButtonWithItemsControl extends HBox implements MenuButtonItem {

    private final String iconImagePath;
    private final String selectedIconImagePath;
    private final Region selectedRegion;
    private final Button menuButton;
    private AnchorPane mainButtonsPane;
    /**
     * A new list, but the Button objects are shared with the caller, and getSubButtonsList hands
     * out this list itself.
     */
    private final List<Button> subButtonsList;
    /**
     * Labels captured once in the constructor, index-aligned with subButtonsList, so setSmallMode
     * can restore text it cleared.
     */
    private final List<String> subButtonNameList;
    private boolean isSelected = false;
    private boolean isSmallMode = false;
    private StringBinding nameStringBinding;
    /**
     * -1 at start highlights no sub button, -2 shows the entry unselected, and 0 or more
     * highlights that sub button in setSelected.
     */
    private int selectedButtonIndex = -1;

    public MenuButtonWithItemsControl(StringBinding nameStringBinding, final String iconPath, final String selectedIconPath, final List<Button> subButtons) {
        this.getStylesheets().add(getClass().getResource("/styles/menu_button_style.css").toExternalForm());
        this.selectedRegion = new Region();
        this.menuButton = new Button();

        this.subButtonsList = new ArrayList<>(subButtons);
        this.subButtonNameList = new ArrayList<>();

        this.getStyleClass().add("root_box_with_items");
        this.selectedRegion.getStyleClass().add("selected_region");
        this.menuButton.getStyleClass().add("navigation_button_default");

        this.iconImagePath = iconPath;
        this.selectedIconImagePath = selectedIconPath;
        this.nameStringBinding = nameStringBinding;

        this.menuButton.textProperty().bind(nameStringBinding);
        Tooltip nameToolTip = new Tooltip();
        nameToolTip.setShowDelay(Duration.millis(500));
        nameToolTip.textProperty().bind(nameStringBinding);
        menuButton.setTooltip(nameToolTip);

        // Tooltip text is copied from the button's current text, not bound, so later label changes
        // don't reach the tooltip.
        for (Button button: subButtons) {
            Tooltip toolTip = new Tooltip();
            toolTip.setShowDelay(Duration.millis(500));
            toolTip.setText(button.getText());
            button.setTooltip(toolTip);
        }

        this.menuButton.setStyle(String.format("-fx-background-image: url(%s)", iconImagePath));
        VBox regionVBox = new VBox();

        // Vgrow ALWAYS lets the bar stretch over the full height of the entry, sub buttons
        // included.
        VBox.setVgrow(selectedRegion, Priority.ALWAYS);
        regionVBox.getChildren().add(selectedRegion);

        this.mainButtonsPane = new AnchorPane();
        this.mainButtonsPane.getStyleClass().add("main_ButtonsVBox");

        Line mainLine = new Line();
        // With three sub buttons: 54 + 2*24 + 8 = 110, the same height as the last branch line
        // (its top 102, plus 8).
        int mainLineLong = 54 + (this.subButtonsList.size() - 1) * 24 + 8;
        mainLine.setStartX(30);
        mainLine.setStartY(40);
        mainLine.setEndX(30);
        mainLine.setEndY(mainLineLong);
        mainLine.setStrokeWidth(1);
        mainLine.setStroke(Color.web("#CDD9E9"));

        for (int i = 0; i < this.subButtonsList.size(); i++) {
            this.subButtonsList.get(i).getStyleClass().add("sub_menu_button_default");

            // Sub buttons start at y 54 and sit 24 apart at x 35. Each branch line runs from the
            // trunk at x 30 to x 35, 8 below the button's top.
            double buttonLocationY = 54 + i * 24;
            AnchorPane.setTopAnchor(this.subButtonsList.get(i), buttonLocationY);
            AnchorPane.setLeftAnchor(this.subButtonsList.get(i), 35.0);
            this.subButtonNameList.add(this.subButtonsList.get(i).getText());

            Line subLine = new Line();
            subLine.setStartX(30);
            subLine.setStartY(buttonLocationY + 8);
            subLine.setEndX(35);
            subLine.setEndY(buttonLocationY + 8);
            subLine.setStrokeWidth(1);
            subLine.setStroke(Color.web("#CDD9E9"));
            this.mainButtonsPane.getChildren().add(subLine);
        }

        AnchorPane.setTopAnchor(this.menuButton, 0.0);
        AnchorPane.setLeftAnchor(this.menuButton, 0.0);

        HBox.setMargin(regionVBox, new Insets(0, 7, 0, 0));
        // Branch lines were added in the loop, so they come first in child order and are drawn
        // beneath the buttons and trunk.
        this.mainButtonsPane.getChildren().addAll(menuButton, mainLine);
        this.mainButtonsPane.getChildren().addAll(this.subButtonsList);
        this.getChildren().addAll(regionVBox, mainButtonsPane);
    }

    /**
     * Unlike the single-button control, this does not toggle; it reads selectedButtonIndex, and
     * only -2 gives the unselected look. Any other value selects the entry. An index of 0 or more
     * marks that sub button blue and the rest gray: index 1 of three gives gray, blue, gray. An
     * index past the end matches no button, so all stay gray.
     */
    @Override
    public void setSelected() {
        if (this.selectedButtonIndex != -2) {
            this.selectedRegion.setStyle("-fx-background-color: linear-gradient(from 6% 6% to 93% 93%, #865DD1, #78ECFF);");
            this.menuButton.setStyle("-fx-background-color: linear-gradient(from 6% 6% to 93% 93%, #865DD1, #78ECFF);"
                    + "-fx-text-fill: #FFFFFF;" + String.format("-fx-background-image: url(%s)", selectedIconImagePath));

            if (this.selectedButtonIndex > -1) {
                for (int i = 0; i < subButtonsList.size(); i++) {
                    if (i == this.selectedButtonIndex)
                        this.subButtonsList.get(i).setStyle("-fx-background-image: url(/assets/icons/blue_ellipse.png);");
                    else
                        this.subButtonsList.get(i).setStyle("-fx-background-image: url(/assets/icons/gray_ellipse.png);");
                }
            } else {
                this.subButtonsList.forEach(button -> button.setStyle("-fx-background-image: url(/assets/icons/gray_ellipse.png);"));
            }
        } else {
            this.selectedRegion.setStyle("-fx-background-color: transparent;");
            this.menuButton.setStyle("-fx-background-color: transparent;-fx-text-fill: #5B6E89;"
                    + String.format("-fx-background-image: url(%s)", iconImagePath));

            this.subButtonsList.forEach(button -> button.setStyle("-fx-background-image: url(/assets/icons/gray_ellipse.png);"));
        }
    }

    /**
     * Only stores the value; nothing is redrawn until setSelected is next called.
     */
    public void setSelectedButtonIndex(int index) {
        this.selectedButtonIndex = index;
    }

    public int getSelectedButtonIndex() {
        return this.selectedButtonIndex;
    }

    /**
     * Toggles on the old flag. Entering small mode unbinds and blanks the main and sub button text
     * and narrows sub buttons to 10px. Leaving it rebinds the main text and restores each sub
     * label from subButtonNameList at 140px.
     */
    @Override
    public void setSmallMode() {
        if (isSmallMode) {
            this.getStyleClass().clear();
            this.getStyleClass().add("root_box_with_items");
            this.menuButton.getStyleClass().clear();
            this.menuButton.getStyleClass().add("navigation_button_default");
            this.menuButton.textProperty().bind(nameStringBinding);

            for (int i = 0 ; i < this.subButtonsList.size(); i++) {
                this.subButtonsList.get(i).setText(subButtonNameList.get(i));
                this.subButtonsList.get(i).setStyle("-fx-pref-width: 140px;\n" + "    -fx-max-width: 140px;");
            }

        } else {
            this.getStyleClass().clear();
            this.getStyleClass().add("small_root_box_with_items");
            this.menuButton.getStyleClass().clear();
            this.menuButton.getStyleClass().add("small_navigation_button_default");
            this.menuButton.textProperty().unbind();
            this.menuButton.setText("");

            this.subButtonsList.forEach(button -> {
                // Unbinding comes before setText, since setting a bound property throws. The
                // restore path sets sub button text directly and does not rebind.
                button.textProperty().unbind();
                button.setText("");
                button.setStyle("-fx-pref-width: 10px;\n" + "    -fx-max-width: 10px;");
            });
        }
        isSmallMode = !isSmallMode;
    }

    public List<Button> getSubButtonsList() {
        return this.subButtonsList;
    }

    /**
     * @return main menu button
     */
    @Override
    public Button getMenuButton() {
        return this.menuButton;
    }

    @Override
    public boolean isSelected() {
        return this.isSelected;
    }

    @Override
    public StringBinding getNameStringBinding() {
        return this.nameStringBinding;
    }
}
