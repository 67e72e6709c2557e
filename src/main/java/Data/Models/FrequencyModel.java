/*
 * Holds one frequency step as JavaFX properties so views can bind to it: a value string and a
 * duration for each of three channels, plus modulation, slide, convergence, polarity, output-type
 * and pause settings. Instances are built from a stored Frequency entity, from raw channel strings
 * and durations, or copied from another model. Each of these constructors normalizes the channel
 * strings through the setters and ends with checkOutputType. getDataItemForSave and getDataItem
 * turn the model back into a Frequency entity. The item is a leaf: it reports no children and
 * ignores add and remove requests.
 */
package Data.Models;

import Data.Entities.Frequency;
import Data.Helpers.FrequencyModelService;

import Helpers.StaticHelpers;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.VBox;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FrequencyModel extends BaseItem<BaseItem<?>> implements Serializable {

    /**
     * Channel values are kept as strings because a value may be a single number such as "12.5" or
     * a range such as "10.0-20.0". The channel setters write only one of these two forms.
     */
    private final SimpleStringProperty firstChannelValueProperty = new SimpleStringProperty("0.0");
    private final SimpleStringProperty secondChannelValueProperty = new SimpleStringProperty("0.0");
    private final SimpleStringProperty thirdChannelValueProperty = new SimpleStringProperty("0.0");
    /**
     * Durations start at zero; getMainDuration combines the first two with pauseValue.
     */
    private final SimpleIntegerProperty firstChannelDurationProperty = new SimpleIntegerProperty(0);
    private final SimpleIntegerProperty secondChannelDurationProperty = new SimpleIntegerProperty(0);
    private final SimpleIntegerProperty thirdChannelDurationProperty = new SimpleIntegerProperty(0);
    private final SimpleBooleanProperty modulationValueProperty = new SimpleBooleanProperty(false);
    private final ObjectProperty<Integer> slideValueProperty = new SimpleObjectProperty<>(0);
    private final ObjectProperty<Integer> slideSecondValueProperty = new SimpleObjectProperty<>(0);
    private final ObjectProperty<Integer> slideThirdValueProperty = new SimpleObjectProperty<>(0);
    private final ObjectProperty<Integer> convergenceValueProperty = new SimpleObjectProperty<>(0);
    private final ObjectProperty<Integer> polarityValueProperty = new SimpleObjectProperty<>(0);
    /**
     * Output types start as 1 for the third channel and 2 for the second; checkOutputType may
     * replace the third channel's type with 5.
     */
    private final ObjectProperty<Integer> outputTypeThirdChannelValueProperty = new SimpleObjectProperty<>(1);
    private final ObjectProperty<Integer> outputTypeSecondChannelValueProperty = new SimpleObjectProperty<>(2);
    private final ObjectProperty<Integer> outputTypeValueProperty = new SimpleObjectProperty<>(0);
    /**
     * These are plain fields rather than properties, so changing them notifies no bound view.
     */
    private int pauseValue = 0;
    private boolean isDisablePolarity = false;

    /**
     * Leaves every field at its default and skips checkOutputType, which the defaults cannot
     * trigger since the default third-channel type is 1, not 3 or 4.
     */
    public FrequencyModel() {
    }

    /**
     * Copies every setting from the stored entity through the setters, so channel strings get the
     * same normalization as user input; the order number is taken from the entity as well. The
     * elapsed construction time in milliseconds is printed to standard output.
     */
    public FrequencyModel(Frequency frequency) {
        super(frequency);
        long timer = System.currentTimeMillis();
        this.setSecondChannelValue(frequency.getSecondChannelValue());
        this.setFirstChannelValue(frequency.getFirstChannelValue());

        this.setSecondChannelDuration(frequency.getSecondChannelDuration());
        this.setFirstChannelDuration(frequency.getFirstChannelDuration());
        this.setThirdChannelValue(frequency.getThirdChannelValue());
        this.setThirdChannelDuration(frequency.getThirdChannelDuration());
        this.setModulationValue(frequency.getModulation());
        this.setSlideValue(frequency.getSlideValue());
        this.setSlideSecondValue(frequency.getSlideSecondValue());
        this.setSlideThirdValue(frequency.getSlideThirdValue());
        this.setConvergenceValue(frequency.getConvergenceValue());
        this.setPolarityValue(frequency.getPolarity());
        this.setOutputTypeSecondChannelValue(frequency.getOutputTypeSecondChannel());
        this.setOutputTypeThirdChannelValue(frequency.getOutputTypeThirdChannel());
        this.setPauseValue(frequency.getPauseValue());
        this.setOrderNumber(frequency.getOrderNumber());
        System.out.println("Time for frequency constructor creat - " + (System.currentTimeMillis() - timer));
        checkOutputType();
    }

    /**
     * Builds a model from three channel strings and durations only. All other settings keep their
     * field defaults, so polarity, slides and convergence are 0 and modulation is off.
     */
    public FrequencyModel(String electrodesValue, String inductorValue, String thirdChannelValue, int electrodeDuration, int inductorDuration, int thirdChannelDuration) {
        this.setSecondChannelValue(inductorValue);
        this.setFirstChannelValue(electrodesValue);
        this.setSecondChannelDuration(inductorDuration);
        this.setFirstChannelDuration(electrodeDuration);
        this.setThirdChannelValue(thirdChannelValue);
        this.setThirdChannelDuration(thirdChannelDuration);
        checkOutputType();
    }

    /**
     * Unlike the entity constructor, this one also copies the parent item and the disable-polarity
     * flag. Channel strings are re-parsed by the setters, which leaves already normalized values
     * such as "10.0-20.0" unchanged.
     */
    public FrequencyModel(FrequencyModel frequencyModel) {
        super(frequencyModel);
        this.setFirstChannelValue(frequencyModel.getFirstChannelValue());
        this.setSecondChannelValue(frequencyModel.getSecondChannelValue());
        this.setSecondChannelDuration(frequencyModel.getSecondChannelDuration());
        this.setFirstChannelDuration(frequencyModel.getFirstChannelDuration());
        this.setThirdChannelValue(frequencyModel.getThirdChannelValue());
        this.setThirdChannelDuration(frequencyModel.getThirdChannelDuration());
        this.setModulationValue(frequencyModel.getModulationValue());
        this.setSlideValue(frequencyModel.getSlideValue());
        this.setSlideSecondValue(frequencyModel.getSlideSecondValue());
        this.setSlideThirdValue(frequencyModel.getSlideThirdValue());
        this.setConvergenceValue(frequencyModel.getConvergenceValue());
        this.setPolarityValue(frequencyModel.getPolarityValue());
        this.setOutputTypeSecondChannelValue(frequencyModel.getOutputTypeSecondChannelValue());
        this.setOutputTypeThirdChannelValue(frequencyModel.getOutputTypeThirdChannelValue());
        this.setPauseValue(frequencyModel.getPauseValue());
        this.setParentItem(frequencyModel.getParentItem());
        this.setDisablePolarity(frequencyModel.isDisablePolarity());
        checkOutputType();
    }

    // Output types 3 and 4 are not allowed above 1 MHz on the third channel; fall back to type 5
    private void checkOutputType() {
        // Called last in every non-default constructor so that it sees the final third-channel
        // value and type. Example: if the service reads the third channel as 2000000, type 3
        // becomes 5, while type 1 or 2 at that value is left as it is.
        if (FrequencyModelService.getThirdChannelDoubleValue(this) > 1000000. && (this.getOutputTypeThirdChannelValue() == 3 || this.getOutputTypeThirdChannelValue() == 4))
            this.setOutputTypeThirdChannelValue(5);
    }

    /**
     * Normalizes the text to a double, or to a start-finish pair when it contains a hyphen, so the
     * property holds only decimal-point numbers. Example: "1,5" becomes "1.5" and "10-20" becomes
     * "10.0-20.0". Text that does not parse, such as "abc", is logged to standard error and stored
     * as "0.0". The argument must not be null, since contains is called on it first.
     */
    public void setFirstChannelValue(String electrodesValue) {
        if (electrodesValue.contains("-")) {
            String[] valueArray = electrodesValue.split("-");
            // Each half of a range falls back to 0 on its own, so "x-20" is stored as "0.0-20.0".
            double startValue = 0;
            double finishValue = 0;
            try {
                // Commas are turned into points so decimal commas parse; Double.parseDouble
                // accepts only the point.
                startValue = Double.parseDouble(valueArray[0].replace(",", "."));
            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
            }
            try {
                finishValue = Double.parseDouble(valueArray[1].replace(",", "."));
            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
            }
            firstChannelValueProperty.set(startValue + "-" + finishValue);
        } else {
            double doubleValue = 0;
            try {
                doubleValue = Double.parseDouble(electrodesValue.replace(",", "."));
            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
            }
            firstChannelValueProperty.set(String.valueOf(doubleValue));
        }
    }

    /**
     * Same parsing and fallback rules as setFirstChannelValue, writing the second channel's
     * property.
     */
    public void setSecondChannelValue(String inductorValue) {
        if (inductorValue.contains("-")) {
            String[] valueArray = inductorValue.split("-");
            double startValue = 0;
            double finishValue = 0;
            try {
                startValue = Double.parseDouble(valueArray[0].replace(",", "."));
            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
            }
            try {
                finishValue = Double.parseDouble(valueArray[1].replace(",", "."));
            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
            }
            secondChannelValueProperty.set(startValue + "-" + finishValue);
        } else {
            double doubleValue = 0;
            try {
                doubleValue = Double.parseDouble(inductorValue.replace(",", "."));
            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
            }
            secondChannelValueProperty.set(String.valueOf(doubleValue));
        }
    }

    /**
     * Same parsing and fallback rules as setFirstChannelValue, writing the third channel's
     * property.
     */
    public void setThirdChannelValue(String thirdChannelValue) {
        if (thirdChannelValue.contains("-")) {
            String[] valueArray = thirdChannelValue.split("-");
            double startValue = 0;
            double finishValue = 0;
            try {
                startValue = Double.parseDouble(valueArray[0].replace(",", "."));
            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
            }
            try {
                finishValue = Double.parseDouble(valueArray[1].replace(",", "."));
            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
            }
            thirdChannelValueProperty.set(startValue + "-" + finishValue);
        } else {
            double doubleValue = 0;
            try {
                doubleValue = Double.parseDouble(thirdChannelValue.replace(",", "."));
            } catch (NumberFormatException numberFormatException) {
                System.err.println(numberFormatException.getMessage());
            }
            thirdChannelValueProperty.set(String.valueOf(doubleValue));
        }
    }

    @JsonIgnore
    public double getThirdChannelSlideValue() {
        // A step is computed only for a range with a positive duration; a single value, or a zero
        // or negative duration, returns 0. When the range was set through setThirdChannelValue it
        // already uses points, so no comma replacement is needed here.
        if (getThirdChannelValue().contains("-") && getThirdChannelDuration() > 0) {
            String[] frequencyRange = getThirdChannelValue().split("-");
            double startFreqValue = 0d;
            double finishFreqValue = 0d;
            try {
                // Parsing through float narrows each value before it widens back to double, so 0.1
                // arrives as roughly 0.10000000149. If parsing fails, the half that failed and any
                // half after it stay 0, and the message and parent id go to standard output.
                startFreqValue = Float.parseFloat(frequencyRange[0]);
                finishFreqValue = Float.parseFloat(frequencyRange[1]);
            } catch (NumberFormatException ex) {
                System.out.println("NumberFormatEx:" + ex.getMessage());
                System.out.println("Program id - " + getParentId());
            }
            // The start, finish and duration go to StaticHelpers.getStepValueForRange, whose
            // result is returned as is.
            return StaticHelpers.getStepValueForRange(startFreqValue, finishFreqValue, getThirdChannelDuration());
        }
        return 0;
    }

    public Integer getPolarityValue() {
        return polarityValueProperty.get();
    }

    public void setPolarityValue(Integer polarityValue) {
        polarityValueProperty.set(polarityValue);
    }

    public Integer getOutputTypeValueProperty() {
        return outputTypeValueProperty.get();
    }

    public void setOutputTypeValueProperty(Integer outputTypeValueProperty) {
        this.outputTypeValueProperty.set(outputTypeValueProperty);
    }

    public Integer getSlideSecondValue() {
        return slideSecondValueProperty.get();
    }

    public ObjectProperty<Integer> slideSecondValueProperty() {
        return slideSecondValueProperty;
    }

    public void setSlideSecondValue(Integer slideSecondValueProperty) {
        this.slideSecondValueProperty.set(slideSecondValueProperty);
    }

    public String getSecondChannelValue() {
        return secondChannelValueProperty.get();
    }

    public SimpleStringProperty secondChannelValueProperty() {
        return secondChannelValueProperty;
    }

    public String getFirstChannelValue() {
        return firstChannelValueProperty.get();
    }

    public SimpleStringProperty firstChannelValueProperty() {
        return firstChannelValueProperty;
    }

    public String getThirdChannelValue() {
        return thirdChannelValueProperty.get();
    }

    public SimpleStringProperty thirdChannelValueProperty() {
        return thirdChannelValueProperty;
    }

    public int getThirdChannelDuration() {
        return thirdChannelDurationProperty.get();
    }

    public SimpleIntegerProperty thirdChannelDurationProperty() {
        return thirdChannelDurationProperty;
    }

    public void setThirdChannelDuration(int thirdChannelDurationProperty) {
        this.thirdChannelDurationProperty.set(thirdChannelDurationProperty);
    }

    public int getSecondChannelDuration() {
        return secondChannelDurationProperty.get();
    }

    /**
     * The Integer is unboxed for set, so passing null throws NullPointerException; the same holds
     * for setFirstChannelDuration.
     */
    public void setSecondChannelDuration(Integer inductorDuration) {
        secondChannelDurationProperty.set(inductorDuration);
    }

    public int getFirstChannelDuration() {
        return firstChannelDurationProperty.getValue();
    }

    @JsonIgnore
    public int getMainDuration() {
        // Both branches give the larger of the first two channel durations plus the pause, and the
        // third channel's duration is not counted. Example: first 10, second 15 and pause 5 give
        // 20; first and second both 10 with pause 0 give 10.
        if (getSecondChannelDuration() == getFirstChannelDuration())
            return (getSecondChannelDuration() + getPauseValue());
        else
            return (Math.max(getSecondChannelDuration(), getFirstChannelDuration()) + getPauseValue());
    }

    public int getPauseValue() {
        return pauseValue;
    }

    /**
     * The pause is saved to the entity and copied by the copy constructor, but it is not compared
     * by equals or hashCode.
     */
    public void setPauseValue(int pauseValue) {
        this.pauseValue = pauseValue;
    }

    public int getOutputTypeThirdChannelValue() {
        return outputTypeThirdChannelValueProperty.get();
    }

    /**
     * Sets the type as given; the 1 MHz fallback in checkOutputType runs only during construction,
     * not here.
     */
    public void setOutputTypeThirdChannelValue(int outputType) {
        this.outputTypeThirdChannelValueProperty.set(outputType);
    }

    public int getOutputTypeSecondChannelValue() {
        return outputTypeSecondChannelValueProperty.get();
    }

    public void setOutputTypeSecondChannelValue(int outputType) {
        this.outputTypeSecondChannelValueProperty.set(outputType);
    }

    public SimpleIntegerProperty firstChannelDurationProperty() {
        return firstChannelDurationProperty;
    }

    public void setFirstChannelDuration(Integer electrodesDuration) {
        firstChannelDurationProperty.set(electrodesDuration);
    }

    public boolean getModulationValue() {
        return modulationValueProperty.get();
    }

    public SimpleBooleanProperty modulationProperty() {
        return modulationValueProperty;
    }

    public void setModulationValue(boolean modulation) {
        this.modulationValueProperty.set(modulation);
    }

    public ObjectProperty<Integer> slideValueProperty() {
        return slideValueProperty;
    }

    public void setSlideValue(Integer slideValue) {
        slideValueProperty.set(slideValue);
    }

    public Integer getSlideValue() {
        return slideValueProperty.get();
    }

    public Integer getConvergenceValue() {
        return convergenceValueProperty.get();
    }

    public ObjectProperty<Integer> convergenceValueProperty() {
        return convergenceValueProperty;
    }

    public void setConvergenceValue(Integer convergenceValueProperty) {
        this.convergenceValueProperty.set(convergenceValueProperty);
    }

    /**
     * This override does nothing, and the string getters below return null, leaving those texts
     * unset for this item type.
     */
    @Override
    public void setNamesArray(String[] nameArray) {
    }

    @Override
    public String getChildrenCountString() {
        return null;
    }

    public boolean isDisablePolarity() {
        return isDisablePolarity;
    }

    public void setDisablePolarity(boolean disablePolarity) {
        isDisablePolarity = disablePolarity;
    }

    @Override
    public String getDurationString() {
        return null;
    }

    public Integer getSlideThirdValue() {
        return slideThirdValueProperty.get();
    }

    public ObjectProperty<Integer> slideThirdValueProperty() {
        return slideThirdValueProperty;
    }

    public void setSlideThirdValue(Integer slideThirdValueProperty) {
        this.slideThirdValueProperty.set(slideThirdValueProperty);
    }

    /**
     * Returns the save form plus the model's id. parentId is set again, although
     * getDataItemForSave already copied it.
     */
    @Override
    public Frequency getDataItem(boolean withChildren) {
        Frequency frequency = getDataItemForSave(withChildren);

        frequency.setId(getId());
        frequency.setParentId(getParentId());
        return frequency;
    }

    /**
     * Builds a new entity without an id. The parent is converted without its children.
     */
    @Override
    public Frequency getDataItemForSave(boolean withChildren) {
        // withChildren is not read here, because this item has no children.
        Frequency frequency = new Frequency();

        if (getParentItem() != null)
            frequency.setParent(getParentItem().getDataItemForSave(false));

        frequency.setParentId(getParentId());

        frequency.setFirstChannelValue(getFirstChannelValue());
        frequency.setFirstChannelDuration(getFirstChannelDuration());

        frequency.setSecondChannelValue(getSecondChannelValue());
        frequency.setSecondChannelDuration(getSecondChannelDuration());

        frequency.setThirdChannelValue(getThirdChannelValue());
        frequency.setThirdChannelDuration(getThirdChannelDuration());

        frequency.setModulation(getModulationValue());
        frequency.setConvergenceValue(getConvergenceValue());

        frequency.setSlideValue(getSlideValue());

        frequency.setSlideSecondValue(getSlideSecondValue());
        frequency.setSlideThirdValue(getSlideThirdValue());

        frequency.setPauseValue(getPauseValue());
        frequency.setPolarity(getPolarityValue());
        frequency.setOutputTypeSecondChannel(getOutputTypeSecondChannelValue());
        frequency.setOutputTypeThirdChannel(getOutputTypeThirdChannelValue());
        // The order number goes to the entity, and the entity constructor reads it back.
        frequency.setOrderNumber(getOrderNumber());
        return frequency;
    }

    @Override
    public String getInformationString() {
        return null;
    }

    @Override
    public String getFullInformationString() {
        return null;
    }

    @Override
    public VBox getInformationToolTipGraphic() {
        return null;
    }

    @Override
    @JsonIgnore
    public ObservableList<BaseItem<?>> getChildList() {
        // A frequency is a leaf: the list returned is empty and unmodifiable, and it is kept out
        // of JSON.
        return FXCollections.emptyObservableList();
    }

    @Override
    public void removeChild(BaseItem<?> child) {

    }

    @Override
    public void addChild(BaseItem<?> child) {

    }

    @Override
    public boolean equals(Object o) {
        // Two models are equal when all three channel values and durations, the polarity and the
        // second and third output types match. Modulation, slides, convergence, pause,
        // disable-polarity, id and parent are ignored. Channel strings compare as text, which
        // works because the setters store each number in one normalized form.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FrequencyModel that = (FrequencyModel) o;
        return this.secondChannelValueProperty.get().equals(that.secondChannelValueProperty.get()) &&
                this.firstChannelValueProperty.get().equals(that.firstChannelValueProperty.get()) &&
                this.thirdChannelValueProperty.get().equals(that.thirdChannelValueProperty.get()) &&
                this.secondChannelDurationProperty.get() == that.secondChannelDurationProperty.get() &&
                this.firstChannelDurationProperty.get() == (that.firstChannelDurationProperty.get()) &&
                this.thirdChannelDurationProperty.get() == (that.thirdChannelDurationProperty.get()) &&
                this.polarityValueProperty.get().equals(that.polarityValueProperty.get()) &&
                this.outputTypeThirdChannelValueProperty.get().equals(that.outputTypeThirdChannelValueProperty.get()) &&
                this.outputTypeSecondChannelValueProperty.get().equals(that.outputTypeSecondChannelValueProperty.get());
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals compares, leaving out the third channel's value and
        // duration, so equal models always hash alike; models that differ only on the third
        // channel share a hash.
        return Objects.hash(secondChannelValueProperty.get(),
                firstChannelValueProperty.get(),
                secondChannelDurationProperty.get(),
                firstChannelDurationProperty.get(),
                polarityValueProperty.get(),
                outputTypeThirdChannelValueProperty.get(),
                outputTypeSecondChannelValueProperty.get());
    }
}
