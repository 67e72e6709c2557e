package Data.Models;

import Data.Entities.Frequency;
import Data.Entities.Program;
import Data.Helpers.FrequencyModelService;
import Data.Helpers.ProgramModelService;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.VBox;

/**
 * A class used to store parameters of a program.
 * Also used for processing values in the GUI.
 *
 * @see Frequency
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProgramModel extends BaseItem<FrequencyModel> implements Serializable {
  /**
   * Strobing is stored here but exposed as "modulation": getModulation reads it and
   * getDataItemForSave writes it through setModulation.
   */
  private final SimpleBooleanProperty strobingValue = new SimpleBooleanProperty(false);
  private final ObjectProperty<Integer> slideValue = new SimpleObjectProperty<>(0);
  private final ObjectProperty<Integer> convergenceValue = new SimpleObjectProperty<>(0);
  private final SimpleIntegerProperty pauseValue = new SimpleIntegerProperty(0);
  private final SimpleIntegerProperty polarityTime = new SimpleIntegerProperty(0);
  String description = "";

  /**
   * Default ProgramModel Constructor.
   */
  public ProgramModel() {
  }

  /**
   * Construct with name, shortName, localeName and localeShortName set to the given name.
   *
   * @param name name in locale.
   */
  public ProgramModel(String name) {
    // All four name fields start equal, so code reading either the plain or the locale name gets
    // the same text until one is changed.
    setName(name);
    setShortName(name);
    setLocaleName(name);
    setLocaleShortName(name);
  }

  /**
   * Creates a model from a Program entity, with or without its frequencies.
   *
   * @param program      the source program entity.
   * @param withChildren if true, frequency models are created for the program's frequencies.
   */
  public ProgramModel(Program program, boolean withChildren) {
    // The base constructor receives the entity before any field is copied.
    super(program);
    this.setName(program.getName());
    this.setStrobingValue(program.getModulation());
    this.setConvergenceValue(program.getConvergenceValue());
    this.setDescription(program.getDescription());
    this.setShortName(program.getShortName());
    this.setSlideValue(program.getSlideValue());
    this.setPauseValue(program.getPauseValue());
    this.setOrderNumber(program.getOrderNumber());
    this.setPolarityTime(program.getPolarityTime());
    if (withChildren) {
      List<FrequencyModel> frequencyModelList = new ArrayList<>();
      for (Frequency frequency : program.getFrequencies()) {
        FrequencyModel frequencyModel = new FrequencyModel(frequency);
        // Each child gets this program as its parent, which addChild also does; children built
        // here are handed over in one setChildList call.
        frequencyModel.setParentItem(this); /* link the frequency to this program */
        frequencyModelList.add(frequencyModel);
      }
      this.setChildList(frequencyModelList);
    }
  }

  /**
   * Decorator constructor. Adds the given postfix to the localeName and localeShortName.
   *
   * @param programModel target item.
   * @param addName      postfix added to the names.
   */
  public ProgramModel(ProgramModel programModel, String addName) {
    // A program named "A" with postfix "x" becomes "A-x". The plain name, id, order number, pause
    // and slide values are not copied.
    setLocaleName(programModel.getLocaleName() + "-" + addName);
    setLocaleShortName(programModel.getLocaleShortName() + "-" + addName);
    setDescription(programModel.getDescription());
    setShortName(programModel.getShortName());
    this.setPolarityTime(programModel.getPolarityTime());
    // Each frequency is copied into a new FrequencyModel, so edits to the copy's children leave
    // the source program unchanged.
    for (FrequencyModel frequency : programModel.getChildList()) {
      this.getChildList().add(new FrequencyModel(frequency));
    }
  }

  /**
   * Copy constructor. Children are always copied.
   *
   * @param programModel target programModel
   * @param fullCopy     if true - id and parent information are copied too
   */
  public ProgramModel(ProgramModel programModel, boolean fullCopy) {
    // Slide, strobing and convergence values are not copied and stay at their defaults.
    setName(programModel.getName());
    setShortName(programModel.getShortName());
    setLocaleName(programModel.getLocaleName());
    setLocaleShortName(programModel.getLocaleShortName());
    setDescription(programModel.getDescription());
    setItemType(programModel.getItemType());
    setNamesArray(programModel.getNamesArray());
    setOrderNumber(programModel.getOrderNumber());
    this.setPauseValue(programModel.getPauseValue());
    this.setPolarityTime(programModel.getPolarityTime());

    // Without fullCopy, the copy has no id or parent and is treated as a new item.
    if (fullCopy) {
      this.setId(programModel.getId());
      this.setParentItem(programModel.getParentItem());
      this.setParentName(programModel.getParentName());
      this.setItemSearchPathProperty(programModel.getItemSearchPathProperty());
      this.setParentId(programModel.getParentId());
    }
    // Children are copied in every case; their parent item is not set here.
    for (FrequencyModel frequency : programModel.getChildList()) {
      this.getChildList().add(new FrequencyModel(frequency));
    }
  }

  /**
   * Spreads the full time evenly over the frequencies; the remainder goes to the last one.
   *
   * @param fullTime - full time period for which the program is set.
   */
  public void setProgramDuration(int fullTime) {
    // Every frequency's first and second channel durations are overwritten. An empty program is
    // left untouched.
    int frequencyCount = getChildList().size();
    if (frequencyCount <= 0) {
      return;
    }
    // Worked example: fullTime 10 over 3 frequencies gives 3, 3 and 4, so the durations always add
    // up to fullTime.
    int frequencyDuration = fullTime / frequencyCount;
    int lastItemValue = fullTime % frequencyCount;
    for (int i = 0; i < frequencyCount - 1; i++) {
      getChildList().get(i).setFirstChannelDuration(frequencyDuration);
      getChildList().get(i).setSecondChannelDuration(frequencyDuration);
    }
    // When the remainder is 0, both branches set the same value.
    if (lastItemValue == 0) {
      /* fill out last item in the list with value frequencyDuration */
      getChildList().get(frequencyCount - 1).setFirstChannelDuration(frequencyDuration);
      getChildList().get(frequencyCount - 1).setSecondChannelDuration(frequencyDuration);
    } else {
      /* fill out last item in the list with value frequencyDuration + lastItemValue */
      getChildList().get(frequencyCount - 1).setFirstChannelDuration(frequencyDuration + lastItemValue);
      getChildList().get(frequencyCount - 1).setSecondChannelDuration(frequencyDuration + lastItemValue);
    }
  }

  /**
   * description property.
   *
   * @param description program description.
   */
  public void setDescription(String description) {
    this.description = description;
  }
  /**
   * polarityTime getter.
   *
   * @return polarityTime value
   */
  public int getPolarityTime() {
    return polarityTime.get();
  }
  /**
   * polarityTimeProperty getter.
   *
   * @return polarityTime SimpleIntegerProperty
   */
  public SimpleIntegerProperty polarityTimeProperty() {
    return polarityTime;
  }
  /**
   * polarityTimeProperty setter.
   *
   * @param polarityTime the new value of the polarityTime property.
   */
  public void setPolarityTime(int polarityTime) {
    this.polarityTime.set(polarityTime);
  }
  /**
   * Property need to override getChildrenCountProperty for BaseItem
   *
   * @return null.
   */
  @Override
  public String getChildrenCountString() {
    // Programs show no child count or duration text in the tree.
    return null;
  }
  /**
   * Property need to override getChildrenCountProperty for BaseItem.
   *
   * @return null.
   */
  @Override
  public String getDurationString() {
    return null;
  }

  /**
   * Need to display information for programModel items in the database tree view.
   *
   * @return formatted information that will be displayed to the user.
   */
  @Override
  public String getInformationString() {
    // The " %s " placeholder is filled in by the caller, for example with a localized unit word.
    return getChildList().size() + " %s ";
  }
  /**
   * Need to provide detailed information to the user.
   *
   * @return formatted information that will be displayed to the user.
   */
  @Override
  @JsonIgnore
  public String getFullInformationString() {
    return ProgramModelService.getFullInformationString(this);
  }
  /**
   * Need to provide customized tooltip.
   *
   * @return customized tooltip.
   */
  @Override
  @JsonIgnore
  public VBox getInformationToolTipGraphic() {
    return ProgramModelService.getInformationToolTipGraphic(this);
  }
  /**
   * Getter for the program description.
   *
   * @return the stored description
   */
  public String getDescription() {
    return description;
  }

  /**
   * Builds the generator type bit mask from the channels and outputs used by the frequencies.
   *
   * @return one byte value
   */
  public byte getGeneratorType() {
    // Worked example: channel 1 plus the internal inductor gives 0b00001001 = 9. Note that
    // external is bit 2 and internal is bit 3.
    byte firstChannelBit = 0b00000001;
    byte secondChannelBit = 0b00000010;
    byte internalInductorBit = 0b00001000;
    byte externalInductorBit = 0b00000100;
    boolean electrodeChannel1 = false;
    boolean electrodeChannel2 = false;
    boolean inductorExternal = false;
    boolean inductorInternal = false;

    byte result = 0;
    for (FrequencyModel frequencyModel : getChildList()) {
      // A polarity value of 3 keeps a frequency from counting toward electrode channel 1.
      if (FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) > 0
              && frequencyModel.getFirstChannelDuration()>0
              && frequencyModel.getPolarityValue() != 3) {
        electrodeChannel1 = true;
      }

      // Output types are checked only when the second or third channel has a positive value and a
      // positive duration.
      if ((FrequencyModelService.getSecondChannelDoubleValue(frequencyModel)>0 && frequencyModel.getSecondChannelDuration()>0)
              || (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel)>0 && frequencyModel.getThirdChannelDuration()>0)) {
        // Output type codes used here: 0 sets electrode 2, 1 sets the external inductor, 2 sets
        // electrode 2 and the external inductor, 3 sets the internal inductor, 4 sets electrode 2
        // and the internal inductor.
        if (frequencyModel.getOutputTypeSecondChannelValue() == 0) {
          electrodeChannel2 = true;
        }
        if (frequencyModel.getOutputTypeThirdChannelValue() == 3 || frequencyModel.getOutputTypeSecondChannelValue() == 3) {
          inductorInternal = true;
        }
        if (frequencyModel.getOutputTypeThirdChannelValue() == 1 || frequencyModel.getOutputTypeSecondChannelValue() == 1) {
          inductorExternal = true;
        }
        if (frequencyModel.getOutputTypeSecondChannelValue() == 4) {
          electrodeChannel2 = true;
          inductorInternal = true;
        }
        if (frequencyModel.getOutputTypeSecondChannelValue() == 2){
          electrodeChannel2 = true;
          inductorExternal = true;
        }
      }

      // Stop early once all four flags are set, because nothing can change the result after that.
      if (electrodeChannel1 && electrodeChannel2 && inductorInternal && inductorExternal) {
        break;
      }
    }
    if (electrodeChannel1) {
      result = (byte) (result | firstChannelBit);
    }
    if (electrodeChannel2) {
      result = (byte) (result | secondChannelBit);
    }
    if (inductorInternal) {
      result = (byte) (result | internalInductorBit);
    }
    if (inductorExternal) {
      result = (byte) (result | externalInductorBit);
    }
    return result;
  }
  /**
   * A getter for the strobingValue property.
   *
   * @return strobingValue
   */
  public boolean getModulation() {
    // This getter returns the strobing flag under the name "modulation".
    return this.strobingValue.get();
  }
  /**
   * A setter for the strobingValue property.
   *
   * @param strobingValue the new value of the strobingValue property.
   */
  public void setStrobingValue(boolean strobingValue) {
    this.strobingValue.set(strobingValue);
  }
  /**
   * A getter for the slideValue property.
   *
   * @return slideValue
   */
  public int getSlideValue() {
    return this.slideValue.get();
  }
  /**
   * slideValue property accessor for JavaFX.
   *
   * @return slideValue property
   */
  public ObjectProperty<Integer> slideValueProperty() {
    return this.slideValue;
  }
  /**
   * A setter for the slideValue property.
   *
   * @param slideValue the new value of the slideValue property.
   */
  public void setSlideValue(int slideValue) {
    this.slideValue.set(slideValue);
  }
  /**
   * A getter for the convergenceValue property.
   *
   * @return convergenceValue
   */
  public int getConvergenceValue() {
    return convergenceValue.get();
  }
  /**
   * Accessor for JavaFX.
   *
   * @return convergenceValue
   */
  public ObjectProperty<Integer> convergenceValueProperty() {
    return convergenceValue;
  }
  /**
   * A setter for the convergenceValue property.
   *
   * @param convergenceValue the new value of the convergenceValue property.
   */
  public void setConvergenceValue(int convergenceValue) {
    this.convergenceValue.set(convergenceValue);
  }
  /**
   * A getter for the pauseValue property.
   *
   * @return pauseValue
   */
  public int getPauseValue() {
    return this.pauseValue.get();
  }
  /**
   * A setter for the pauseValue property.
   *
   * @param pauseValue the new value of the pauseValue property.
   */
  public void setPauseValue(int pauseValue) {
    this.pauseValue.set(pauseValue);
  }

  @Override
  public String toString() {
    return getName();
  }



  @Override
  public void setChildList(List<FrequencyModel> newChildItems) {
    super.setChildList(newChildItems);
  }

  @Override
  public void removeChild(FrequencyModel child) {
    getChildList().remove(child);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class is compared, so a subclass instance never equals a ProgramModel.
    if (o == null || getClass() != o.getClass()) return false;
    ProgramModel that = (ProgramModel) o;

    /* two programs are equal if they have equal child lists and same locale names */
    if (that.getChildList().size() != getChildList().size()) return false;
    for (int i = 0; i < getChildList().size(); i++) {
      if (!getChildList().get(i).equals(that.getChildList().get(i))) return false;
    }
    // Throws if this program's locale name is null.
    return getLocaleName().equals(that.getLocaleName());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getChildList(), getLocaleName());
  }

  @Override
  public Program getDataItem(boolean withChildren) {
    // Unlike the save form, this keeps the id and parent id so the record can be updated.
    Program program = getDataItemForSave(withChildren);
    program.setId(this.getId());
    program.setParentId(this.getParentId());
    return program;
  }

  @Override
  public Program getDataItemForSave(boolean withChildren) {
    Program program = new Program();
    // The program must have a parent item, or this throws. The parent is converted without its
    // children.
    program.setParent(this.getParentItem().getDataItem(false));
    program.setName(this.getName());
    program.setShortName(this.getShortName());
    program.setOrderNumber(this.getOrderNumber());
    program.setDescription(this.getDescription());
    program.setModulation(this.getModulation());
    program.setConvergenceValue(this.getConvergenceValue());
    program.setPauseValue(this.getPauseValue());
    program.setSlideValue(this.getSlideValue());
    program.setPolarityTime(this.getPolarityTime());
    if (withChildren) {
      List<Frequency> frequencies = new ArrayList<>();
      for (FrequencyModel frequencyModel : this.getChildList()) {
        frequencies.add(frequencyModel.getDataItemForSave(true));
      }
      // Each saved frequency is pointed at the new Program so the relation is set before
      // persisting.
      frequencies.forEach(item -> item.setParent(program));
      program.getFrequencies().addAll(frequencies);
    }
    return program;
  }

  @Override
  public void addChild(FrequencyModel child) {
    // The parent is set before the child is appended, so the child never sits in the list without
    // its parent.
    child.setParentItem(this);
    getChildList().add(child);
  }
} /* end ProgramModel */
