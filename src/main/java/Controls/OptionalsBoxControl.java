/*
 * Builds a horizontal row of buttons that acts as a single-choice selector. It also offers factory
 * methods for fixed sets of these rows, plus integer mappings between type codes and button
 * positions. The constructor wires each button's action to setSelectedItem with that button's own
 * index. A click therefore clears every button and marks only the clicked one. The chosen index is
 * kept in selectedItemIndex, which is -1 when nothing is chosen and can be observed through
 * selectedItemIndexProperty.
 */
package Controls;

import Helpers.StaticHelpers;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.layout.HBox;

public class OptionalsBoxControl extends HBox {
    /**
     * Keeps the buttons in the order given to the constructor; a button's position in this list is
     * the value stored in selectedItemIndex when that button is chosen.
     */
    List<CustomImageButtonControl> buttonControlObservableList = new ArrayList<>();
    /**
     * Starts at -1, meaning no button is chosen; setSelectedItem and unselectAllItems are the only
     * methods in this class that change it.
     */
    SimpleIntegerProperty selectedItemIndex = new SimpleIntegerProperty(-1);

    public OptionalsBoxControl(List<CustomImageButtonControl> customImageButtonControlList) {
        buttonControlObservableList.addAll(customImageButtonControlList);
        for (int i = 0; i < customImageButtonControlList.size(); i++) {
            // The loop counter changes on every pass, so the lambda needs this per-iteration copy;
            // the button at position 2 thus always calls setSelectedItem(2).
            int finalI = i;
            buttonControlObservableList.get(i).setOnAction(event -> {
                setSelectedItem(finalI);
            });
        }
        getChildren().addAll(buttonControlObservableList);
        // Width grows by 40px per button and is fixed through both pref and max width, e.g. four
        // buttons give 160px.
        int width = buttonControlObservableList.size() * 40;
        setStyle("-fx-pref-width: " + width + "px;-fx-max-width: " + width + "px;");
        getStyleClass().add("optional_panel_style");
    }

    /**
     * All buttons are cleared first, and then only an index in 0..size-1 is marked and stored. An
     * out-of-range value such as 7 or -1 leaves every button unselected but keeps the previous
     * selectedItemIndex. Choosing the current index again marks the button without firing change
     * listeners, since the property value does not change.
     */
    public void setSelectedItem(Integer itemId) {
        buttonControlObservableList.forEach(item ->item.setSelected(false));
        if (itemId < buttonControlObservableList.size() && itemId >= 0) {
            buttonControlObservableList.get(itemId).setSelected(true);
            selectedItemIndex.setValue(itemId);
        }
    }

    /**
     * Unlike setSelectedItem(-1), this also resets the stored index to -1, so listeners see the
     * change.
     */
    public void unselectAllItems(){
        buttonControlObservableList.forEach(item -> item.setSelected(false));
        selectedItemIndex.setValue(-1);
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex.get();
    }

    public SimpleIntegerProperty selectedItemIndexProperty() {
        return selectedItemIndex;
    }

    /**
     * Returns the internal list itself, not a copy. Changes made through it affect selection
     * bookkeeping but not the displayed children, which were added once in the constructor.
     */
    public List<CustomImageButtonControl> getItems() {
        return buttonControlObservableList;
    }

    /**
     * Does nothing for an empty box; otherwise it selects position size-1, e.g. 3 in the
     * four-button polarity box.
     */
    public void setSelectedLast() {
        if (buttonControlObservableList.size() > 0) {
            setSelectedItem(buttonControlObservableList.size() - 1);

        }
    }

    /**
     * List order fixes the positions: 0 positive, 1 negative, 2 bipolar, 3 close. Only the first
     * button rounds its left corners and only the last rounds its right corners, with the last
     * also setting its border width to 0.
     */
    public static OptionalsBoxControl getPolarityCustomBox() {
        CustomImageButtonControl positivePolarityButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/positive_polarity%s.png",
                "-fx-background-radius: 8px 0px 0px 8px;");
        CustomImageButtonControl negativePolarityButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/negative_polarity%s.png",
                "");
        CustomImageButtonControl biPolarityButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/bi_polarity%s.png",
                "");

        CustomImageButtonControl closeFirstChanelButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/close%s.png",
                "-fx-border-width: 0px;\n" +
                        "-fx-background-radius: 0px 8px 8px 0px;");

        positivePolarityButton.setTooltip(StaticHelpers.getToolTip("positive"));
        negativePolarityButton.setTooltip(StaticHelpers.getToolTip("negative"));
        biPolarityButton.setTooltip(StaticHelpers.getToolTip("bipolarity"));
        closeFirstChanelButton.setTooltip(StaticHelpers.getToolTip("null_out"));

        List<CustomImageButtonControl> customImageButtonControlList = new ArrayList<>();
        customImageButtonControlList.add(positivePolarityButton);
        customImageButtonControlList.add(negativePolarityButton);
        customImageButtonControlList.add(biPolarityButton);
        customImageButtonControlList.add(closeFirstChanelButton);

        return new OptionalsBoxControl(customImageButtonControlList);
    }


    /**
     * Six positions in list order: 0 electrodes, 1 external inductor, 2 external inductor with
     * electrodes, 3 internal inductor, 4 electrodes with internal inductor, 5 close. The tooltips
     * are set in a different order, which does not change the positions.
     */
    public static OptionalsBoxControl getOutPutTypeOptionalBox(){
        CustomImageButtonControl electrodesOutPutButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/electrodes%s.png",
                "-fx-background-radius: 8px 0px 0px 8px;");
        CustomImageButtonControl externalInductorOutPutButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/external_inductor%s.png",
                "");

        CustomImageButtonControl externalInductorElectrodesOutPutButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/external_inductor_electrodes%s.png",
                "");
        CustomImageButtonControl inductorOutPutButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/inductor%s.png",
                "");
        CustomImageButtonControl electrodesInductorOutPutButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/electrodes_inductor%s.png",
                "");
        CustomImageButtonControl closeSecondChanelButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/close%s.png",
                "-fx-border-width: 0px;\n" +
                        "-fx-background-radius: 0px 8px 8px 0px;");

        electrodesOutPutButton.setTooltip(StaticHelpers.getToolTip("electrodes"));
        inductorOutPutButton.setTooltip(StaticHelpers.getToolTip("internal_inductor"));
        externalInductorOutPutButton.setTooltip(StaticHelpers.getToolTip("external_inductor"));
        externalInductorElectrodesOutPutButton.setTooltip(StaticHelpers.getToolTip("electrodes/external_inductor"));
        electrodesInductorOutPutButton.setTooltip(StaticHelpers.getToolTip("electrodes/internal_inductor"));
        closeSecondChanelButton.setTooltip(StaticHelpers.getToolTip("null_out"));

        List<CustomImageButtonControl> customImageButtonControlListSecond = new ArrayList<>();

        customImageButtonControlListSecond.add(electrodesOutPutButton);
        customImageButtonControlListSecond.add(externalInductorOutPutButton);
        customImageButtonControlListSecond.add(externalInductorElectrodesOutPutButton);
        customImageButtonControlListSecond.add(inductorOutPutButton);
        customImageButtonControlListSecond.add(electrodesInductorOutPutButton);
        customImageButtonControlListSecond.add(closeSecondChanelButton);

        return new OptionalsBoxControl(customImageButtonControlListSecond);
    }


    /**
     * Two positions: 0 electrodes and 1 close; these line up with the 0 and 1 values used by
     * secondChannelOutPutTypeToOption and optionToSecondChannelOutPutType.
     */
    public static OptionalsBoxControl getOutPutSecondChannelTypeOptionalBox(){
        CustomImageButtonControl electrodesOutPutButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/electrodes%s.png",
                "-fx-background-radius: 8px 0px 0px 8px;");
        CustomImageButtonControl closeSecondChanelButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/close%s.png",
                "-fx-border-width: 0px;\n" +
                        "-fx-background-radius: 0px 8px 8px 0px;");

        electrodesOutPutButton.setTooltip(StaticHelpers.getToolTip("electrodes"));
        closeSecondChanelButton.setTooltip(StaticHelpers.getToolTip("null_out"));

        List<CustomImageButtonControl> customImageButtonControlListSecond = new ArrayList<>();

        customImageButtonControlListSecond.add(electrodesOutPutButton);
        customImageButtonControlListSecond.add(closeSecondChanelButton);

        return new OptionalsBoxControl(customImageButtonControlListSecond);
    }


    /**
     * Three positions: 0 external inductor, 1 internal inductor, 2 close; these match the 0..2
     * range produced by inductorOutPutTypeToOption.
     */
    public static OptionalsBoxControl getInductorOutPutTypeOptionalBox(){
        CustomImageButtonControl externalInductorOutPutButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/external_inductor%s.png",
                "-fx-background-radius: 8px 0px 0px 8px;");
        CustomImageButtonControl inductorOutPutButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/inductor%s.png",
                "");

        CustomImageButtonControl closeSecondChanelButton = new CustomImageButtonControl("/assets/icons/optional_panel_icons/close%s.png",
                "-fx-border-width: 0px;\n" +
                        "-fx-background-radius: 0px 8px 8px 0px;");

        inductorOutPutButton.setTooltip(StaticHelpers.getToolTip("internal_inductor"));
        externalInductorOutPutButton.setTooltip(StaticHelpers.getToolTip("external_inductor"));
        closeSecondChanelButton.setTooltip(StaticHelpers.getToolTip("null_out"));

        List<CustomImageButtonControl> customImageButtonControlListSecond = new ArrayList<>();

        customImageButtonControlListSecond.add(externalInductorOutPutButton);
        customImageButtonControlListSecond.add(inductorOutPutButton);
        customImageButtonControlListSecond.add(closeSecondChanelButton);

        return new OptionalsBoxControl(customImageButtonControlListSecond);
    }


    /**
     * Maps type code 5 to 1 and every other code to 0, e.g. 3 gives 0.
     */
    public static int secondChannelOutPutTypeToOption(int outPutType) {
        int returnedType = 0;
        if (outPutType == 5) {
            returnedType = 1;
        }
        return returnedType;
    }

    /**
     * Maps 3 to 1 and 5 to 2; the switch has no default, so any other code, such as 1, keeps the
     * initial 0.
     */
    public static int inductorOutPutTypeToOption(int outPutType) {
        int returnedType = 0;
        switch (outPutType) {
            case 3 -> returnedType = 1;
            case 5 -> returnedType = 2;
        }
        return returnedType;
    }

    /**
     * Reverses secondChannelOutPutTypeToOption for 0 and 1: option 1 gives 5, and any other option
     * gives 0.
     */
    public static int optionToSecondChannelOutPutType(int outPutType) {
        int returnedType = 0;
        if (outPutType == 1) {
            returnedType = 5;
        }
        return returnedType;
    }

    /**
     * Reverses inductorOutPutTypeToOption over 0..2: 0 gives 1, 1 gives 3, and any other value,
     * including 2 and negatives, gives 5. Round trips therefore hold, e.g. 1 -> 3 -> 1 and 2 -> 5
     * -> 2.
     */
    public static int optionToInductorOutPutType(int outPutType) {
        int returnedType = 0;
        switch (outPutType) {
            case 0 -> returnedType = 1;
            case 1 -> returnedType = 3;
            default -> returnedType = 5;
        }
        return returnedType;
    }

    /**
     * Builds a two-position box, 0 Hz and 1 kHz, using the CustomImageButtonControl constructor
     * that takes a true flag, with each button fixed at 33px by 33px.
     */
    public static OptionalsBoxControl getFrequencyScalingOptionalBox(){
        CustomImageButtonControl hzButton = new CustomImageButtonControl("Hz",
                "-fx-background-radius: 8px 0px 0px 8px;\n" +
                        "-fx-pref-height: 33px;\n" +
                        "-fx-max-height: 33px;\n" +
                        "-fx-pref-width: 33px;\n" +
                        "-fx-max-width: 33px;\n" +
                        "-fx-min-width: 33px;\n" +
                        "-fx-min-height: 33px;\n",true);
        CustomImageButtonControl kHzButton = new CustomImageButtonControl("kHz",
                "-fx-border-width: 0px;\n" +
                        "-fx-background-radius: 0px 8px 8px 0px;\n" +
                        "-fx-pref-height: 33px;\n" +
                        "-fx-max-height: 33px;\n" +
                        "-fx-pref-width: 33px;\n" +
                        "-fx-max-width: 33px;\n" +
                        "-fx-min-width: 33px;\n" +
                        "-fx-min-height: 33px;\n",true);

        List<CustomImageButtonControl> customImageButtonControlListSecond = new ArrayList<>();

        customImageButtonControlListSecond.add(hzButton);
        customImageButtonControlListSecond.add(kHzButton);

        OptionalsBoxControl optionalsBoxControl = new OptionalsBoxControl(customImageButtonControlListSecond);
        // setStyle replaces the whole inline style, so the 80px width the constructor wrote for
        // two buttons is dropped and only these 35px height rules apply.
        optionalsBoxControl.setStyle("-fx-pref-height: 35px;" +
                "-fx-max-height: 35px;" +
                "-fx-min-height: 35px;");
        return optionalsBoxControl;
    }

}
