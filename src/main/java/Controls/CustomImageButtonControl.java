/*
 * Defines a toggle-style Button whose whole look is driven by inline CSS. Each constructor
 * precomputes four style strings, for the unselected, selected, hovered and hovered-and-selected
 * states, and every state change swaps one of them in with setStyle. Clicking flips a boolean
 * property, and a hover listener re-picks the style from the current hover and selected flags, so
 * both paths agree on which string applies. Image buttons take a path pattern whose %s slot is
 * filled with an empty suffix or "_selected" to pick the icon; text buttons use text and
 * background colours instead. Static factories build the preset rounded buttons, most of them with
 * a tooltip.
 */
package Controls;

import Helpers.I18N;
import Helpers.StaticHelpers;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;

public class CustomImageButtonControl extends Button {
    /**
     * Selection state that the hover listener and the setSelected methods read when choosing a
     * style. Changing it directly through selectedProperty does not restyle the button until the
     * next hover change.
     */
    private final SimpleBooleanProperty isSelected = new SimpleBooleanProperty(false);

    /**
     * Path pattern containing a %s slot, or empty for text-only buttons.
     */
    private final String iconPath;
    /**
     * Each of the four styles starts with the caller's extra CSS, when non-empty, followed by that
     * state's own image or colour rules. The hover and selection logic applies only these strings.
     */
    private final String defaultStyle;
    private final String selectedStyle;
    private final String hoverStyle;
    private final String hoverSelectedStyle;

    /**
     * Builds an image-only button. addStyle must not be null; an empty string adds nothing,
     * otherwise it is prefixed to each state style with a newline. For the pattern
     * ".../modulation%s.png", the default and hover styles load ".../modulation.png" and the
     * selected ones ".../modulation_selected.png".
     */
    public CustomImageButtonControl(String iconPath, String addStyle) {
        this.iconPath = iconPath;

        this.getStyleClass().add("optional_button_style");

        // The styles are assembled in locals and copied to the final fields afterwards, because a
        // final field can be assigned only once.
        String defaultStyle = "";
        String selectedStyle = "";
        String hoverStyle = "";
        String hoverSelectedStyle = "";
        if (!addStyle.isEmpty()) {
            defaultStyle = addStyle + "\n";
            selectedStyle = addStyle + "\n";
            hoverStyle = addStyle + "\n";
            hoverSelectedStyle = addStyle + "\n";
        }

        defaultStyle += String.format("-fx-background-image: url(%s);", getIconPath()) +
                "\n-fx-background-color: transparent;";
        selectedStyle += String.format("-fx-background-image: url(%s);", getSelectedIconPath()) +
                "\n-fx-background-color: #56CCF2;";
        hoverStyle += String.format("-fx-background-image: url(%s);", getIconPath()) +
                "\n-fx-background-color: #E7F0FF;" +
                "\n-fx-cursor: hand;";
        hoverSelectedStyle += String.format("-fx-background-image: url(%s);", getSelectedIconPath()) +
                "\n-fx-background-color: #56CCF2;" +
                "\n-fx-cursor: hand;";

        this.defaultStyle = defaultStyle;
        this.hoverStyle = hoverStyle;
        this.hoverSelectedStyle = hoverSelectedStyle;
        this.selectedStyle = selectedStyle;

        // A new button is unselected and not hovered, so the default style applies first.
        this.setStyle(this.defaultStyle);

        // On each hover change the listener picks between the two styles that match the current
        // selection, so the selected look survives the mouse entering or leaving.
        hoverProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                if (isSelected()) {
                    this.setStyle(this.hoverSelectedStyle);
                } else {
                    this.setStyle(this.hoverStyle);
                }
            } else {
                if (isSelected()) {
                    this.setStyle(this.selectedStyle);
                } else {
                    this.setStyle(this.defaultStyle);
                }
            }
        });

        // Every action event, such as a click, toggles selection. Assigning another onAction
        // handler later replaces this toggle rather than adding to it.
        this.setOnAction(event -> setSelected());
    }

    /**
     * With withOutImage true, the first argument becomes the button text and iconPath is left
     * empty. With false, the argument is treated as an icon path pattern, exactly as in the
     * two-argument constructor.
     */
    public CustomImageButtonControl(String textOrIconPath, String addStyle, boolean withOutImage) {
        this.getStyleClass().add("optional_button_style");

        String defaultStyle = "";
        String selectedStyle = "";
        String hoverStyle = "";
        String hoverSelectedStyle = "";
        if (!addStyle.isEmpty()) {
            defaultStyle = addStyle + "\n";
            selectedStyle = addStyle + "\n";
            hoverStyle = addStyle + "\n";
            hoverSelectedStyle = addStyle + "\n";
        }
        // Text variant: grey text on a transparent or light-blue background when unselected, and
        // white text on the accent colour when selected and not hovered.
        if (withOutImage) {
            this.iconPath = "";
            this.setText(textOrIconPath);
            this.setStyle("-fx-text-fill: #95A4BD");

            defaultStyle += "-fx-text-fill: #95A4BD;\n" +
                    "-fx-background-color: transparent;";
            selectedStyle += "-fx-text-fill: #FFFFFF;\n" +
                    "-fx-background-color: #56CCF2;";
            hoverStyle += "-fx-text-fill: #95A4BD;\n" +
                    "-fx-background-color: #E7F0FF;\n" + "-fx-cursor: hand;";
            hoverSelectedStyle += "-fx-text-fill: #95A4BD;\n" +
                    "-fx-background-color: #56CCF2;\n" +
                    "-fx-cursor: hand;";
        } else {
            this.iconPath = textOrIconPath;

            defaultStyle += String.format("-fx-background-image: url(%s);", getIconPath()) +
                    "\n-fx-background-color: transparent;";
            selectedStyle += String.format("-fx-background-image: url(%s);", getSelectedIconPath()) +
                    "\n-fx-background-color: #56CCF2;";
            hoverStyle += String.format("-fx-background-image: url(%s);", getIconPath()) +
                    "\n-fx-background-color: #E7F0FF;" +
                    "\n-fx-cursor: hand;";
            hoverSelectedStyle += String.format("-fx-background-image: url(%s);", getSelectedIconPath()) +
                    "\n-fx-background-color: #56CCF2;" +
                    "\n-fx-cursor: hand;";
        }

        this.defaultStyle = defaultStyle;
        this.hoverStyle = hoverStyle;
        this.hoverSelectedStyle = hoverSelectedStyle;
        this.selectedStyle = selectedStyle;

        // setStyle replaces the entire inline style string, so the button starts in the plain
        // default state.
        this.setStyle(this.defaultStyle);

        hoverProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                if (isSelected()) {
                    this.setStyle(this.hoverSelectedStyle);
                } else {
                    this.setStyle(this.hoverStyle);
                }
            } else {
                if (isSelected()) {
                    this.setStyle(this.selectedStyle);
                } else {
                    this.setStyle(this.defaultStyle);
                }
            }
        });

        // Same toggle-on-action wiring as the image constructor.
        this.setOnAction(event -> setSelected());
    }

    // iconPath carries a %s placeholder that is filled with the icon suffix
    private String getIconPath() {
        // An empty argument simply removes the slot. A pattern without %s comes back unchanged,
        // because String.format ignores surplus arguments. Any literal percent sign in a path
        // would have to be written as %%.
        return String.format(this.iconPath, "");
    }

    private String getSelectedIconPath() {
        // Inserts "_selected" into the same slot, so "fibonacci%s.png" becomes
        // "fibonacci_selected.png".
        return String.format(this.iconPath, "_selected");
    }

    /**
     * Flips the flag first, then applies the style for the new state combined with the current
     * hover flag. This matches the four-way choice made in the hover listener.
     */
    public void setSelected() {
        isSelected.setValue(!isSelected.getValue());

        if (isSelected.get()) {
            if (isHover()) {
                this.setStyle(this.hoverSelectedStyle);
            } else {
                this.setStyle(this.selectedStyle);
            }
        } else {
            if (isHover()) {
                this.setStyle(this.hoverStyle);
            } else {
                this.setStyle(this.defaultStyle);
            }
        }
    }

    /**
     * Sets the state explicitly instead of toggling. The style is applied before the property
     * changes, so listeners on selectedProperty already see the new look; passing the current
     * value again only reapplies the style.
     */
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            if (isHover()) {
                this.setStyle(this.hoverSelectedStyle);
            } else {
                this.setStyle(this.selectedStyle);
            }
        } else {
            if (isHover()) {
                this.setStyle(this.hoverStyle);
            } else {
                this.setStyle(this.defaultStyle);
            }
        }
        this.isSelected.setValue(isSelected);
    }

    public boolean isSelected() {
        return isSelected.get();
    }

    /**
     * Listeners can observe toggles through this property. Writing to it directly changes the flag
     * without restyling the button.
     */
    public SimpleBooleanProperty selectedProperty() {
        return isSelected;
    }

    /**
     * Overwrites the whole inline style. The next hover or selection change replaces it again with
     * one of the four stored styles.
     */
    public void updateStyle(String style) {
        this.setStyle(style);
    }

    /**
     * Image button built from the modulation icon pair, with a rounded 8px border and a translated
     * tooltip.
     */
    public static CustomImageButtonControl getModulationButton() {
        CustomImageButtonControl modulationButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/modulation%s.png",
                "-fx-border-width: 1px;\n" +
                        "-fx-border-radius: 8px;\n" +
                        "-fx-background-radius: 8px;");
        modulationButton.setTooltip(StaticHelpers.getToolTip(I18N.get("modulation", true)));
        return modulationButton;
    }

    /**
     * buttonName serves both as the icon file stem and as the tooltip translation key.
     * "sort_by_default" gets a text-only button labelled "D". Any other name, for example "abc",
     * loads abc.png and abc_selected.png from the panel icon folder.
     */
    public static CustomImageButtonControl getSortedButton(String buttonName) {
        String iconPath = "/assets/icons/optional_panel_icons/" + buttonName + "%s.png";
        CustomImageButtonControl sortedButton = null;

        if (buttonName.equals("sort_by_default")) {
            sortedButton = new CustomImageButtonControl("D",
                    "-fx-border-width: 1px;\n" +
                            "-fx-border-radius: 8px;\n" +
                            "-fx-background-radius: 8px;\n", true);
        } else {
            sortedButton = new CustomImageButtonControl(iconPath,
                    "-fx-border-width: 1px;\n" +
                            "-fx-border-radius: 8px;\n" +
                            "-fx-background-radius: 8px;");
        }
        sortedButton.setTooltip(StaticHelpers.getToolTip(I18N.get(buttonName, true)));
        return sortedButton;
    }

    /**
     * The inline CSS fixes the minimum, preferred and maximum size at 43px on each side. The
     * tooltip uses the auto_polarity_change translation key.
     */
    public static CustomImageButtonControl getAutoChangePolarityButton() {
        CustomImageButtonControl autoChangePolarityButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/auto_polarity_change%s.png",
                "-fx-border-width: 1px;\n" +
                        "-fx-border-radius: 8px;\n" +
                        "-fx-pref-height: 43px;\n" +
                        "-fx-min-height: 43px;\n" +
                        "-fx-max-height: 43px;\n" +
                        "-fx-pref-width: 43px;\n" +
                        "-fx-min-width: 43px;\n" +
                        "-fx-max-width: 43px;\n" +
                        "-fx-background-radius: 8px;");
        autoChangePolarityButton.setTooltip(StaticHelpers.getToolTip(I18N.get("auto_polarity_change", true)));
        autoChangePolarityButton.setPrefSize(44.0, 44.0);
        return autoChangePolarityButton;
    }

    /**
     * Same fixed-size layout, but its tooltip text is a literal rather than a translation.
     */
    public static CustomImageButtonControl getFibonacciButton() {
        CustomImageButtonControl fibonacciButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/fibonacci%s.png",
                "-fx-border-width: 1px;\n" +
                        "-fx-border-radius: 8px;\n" +
                        "-fx-pref-height: 43px;\n" +
                        "-fx-min-height: 43px;\n" +
                        "-fx-max-height: 43px;\n" +
                        "-fx-pref-width: 43px;\n" +
                        "-fx-min-width: 43px;\n" +
                        "-fx-max-width: 43px;\n" +
                        "-fx-background-radius: 8px;");
        fibonacciButton.setTooltip(StaticHelpers.getToolTip("Fibonacci"));
        fibonacciButton.setPrefSize(44.0, 44.0);
        return fibonacciButton;
    }

    /**
     * Fixed-size icon button; no tooltip is set here.
     */
    public static CustomImageButtonControl getEleventhFrequencyButton() {
        CustomImageButtonControl eleventhFrequencyButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/11_frequency%s.png",
                "-fx-border-width: 1px;\n" +
                        "-fx-border-radius: 8px;\n" +
                        "-fx-pref-height: 43px;\n" +
                        "-fx-min-height: 43px;\n" +
                        "-fx-max-height: 43px;\n" +
                        "-fx-pref-width: 43px;\n" +
                        "-fx-min-width: 43px;\n" +
                        "-fx-max-width: 43px;\n" +
                        "-fx-background-radius: 8px;");
        eleventhFrequencyButton.setPrefSize(44.0, 44.0);
        return eleventhFrequencyButton;
    }

    /**
     * Fixed-size icon button for the 3.3MHz icon pair; no tooltip is set here.
     */
    public static CustomImageButtonControl getThirtyThreeFrequencyButton() {
        CustomImageButtonControl thirtyThreeFrequencyButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/3.3MHz_frequency%s.png",
                "-fx-border-width: 1px;\n" +
                        "-fx-border-radius: 8px;\n" +
                        "-fx-pref-height: 43px;\n" +
                        "-fx-min-height: 43px;\n" +
                        "-fx-max-height: 43px;\n" +
                        "-fx-pref-width: 43px;\n" +
                        "-fx-min-width: 43px;\n" +
                        "-fx-max-width: 43px;\n" +
                        "-fx-background-radius: 8px;");
        thirtyThreeFrequencyButton.setPrefSize(44.0, 44.0);
        return thirtyThreeFrequencyButton;
    }

    /**
     * Fixed-size icon button built from the duplicate icon pair, without a tooltip.
     */
    public static CustomImageButtonControl getDuplicateFrequencyButton() {
        CustomImageButtonControl duplicateFrequencyButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/duplicate%s.png",
                "-fx-border-width: 1px;\n" +
                        "-fx-border-radius: 8px;\n" +
                        "-fx-pref-height: 43px;\n" +
                        "-fx-min-height: 43px;\n" +
                        "-fx-max-height: 43px;\n" +
                        "-fx-pref-width: 43px;\n" +
                        "-fx-min-width: 43px;\n" +
                        "-fx-max-width: 43px;\n" +
                        "-fx-background-radius: 8px;");
        duplicateFrequencyButton.setPrefSize(44.0, 44.0);
        return duplicateFrequencyButton;
    }

    /**
     * Fixed-size icon button built from the reverse icon pair, without a tooltip.
     */
    public static CustomImageButtonControl getReverseFrequencyButton() {
        CustomImageButtonControl duplicateFrequencyButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/reverse%s.png",
                "-fx-border-width: 1px;\n" +
                        "-fx-border-radius: 8px;\n" +
                        "-fx-pref-height: 43px;\n" +
                        "-fx-min-height: 43px;\n" +
                        "-fx-max-height: 43px;\n" +
                        "-fx-pref-width: 43px;\n" +
                        "-fx-min-width: 43px;\n" +
                        "-fx-max-width: 43px;\n" +
                        "-fx-background-radius: 8px;");
        duplicateFrequencyButton.setPrefSize(44.0, 44.0);
        return duplicateFrequencyButton;
    }
}
