/*
 * Generic tree node holding ids, names, a type and JavaFX properties for locale name, parent name,
 * selection, search path and order, plus an observable list of children of type T. Names resolve
 * through fallbacks: the locale name comes from a string binding when that is non-empty, else from
 * the raw name, and each short name falls back to its full form. Setting the item type pushes it
 * down to every child and may rebuild search paths, while setChildList re-parents children to this
 * item. Subclasses supply the summary strings, the tooltip graphic, child add and remove, and
 * conversion to DataItem entities.
 */
package Data.Models;

import Data.Interfaces.DataItem;

import Enums.ItemType;

import Helpers.I18N;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.VBox;

/**
 * Unknown JSON properties are skipped on read, so extra fields in stored data do not fail
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseItem<T extends BaseItem<?>> implements Serializable {
    /**
     * Both ids stay at -1 until set from an entity, a copy or a setter.
     */
    private int id = -1;
    private int parentId = -1;
    private String name = "";
    private String shortName = "";
    private String localeShortName = "";
    /**
     * Excluded from JSON; when null or empty, getLocaleName falls back to the raw name.
     */
    @JsonIgnore
    private StringBinding localeNameBinding;
    private final SimpleStringProperty localeNameProperty = new SimpleStringProperty("");
    private final SimpleStringProperty parentNameProperty = new SimpleStringProperty("");
    @JsonIgnore
    private final SimpleBooleanProperty select = new SimpleBooleanProperty(false);
    private final SimpleStringProperty itemSearchPath = new SimpleStringProperty("");
    private final SimpleIntegerProperty orderNumberProperty = new SimpleIntegerProperty(-1);
    private ItemType itemType = ItemType.UserProgram;
    @JsonIgnore
    private String[] namesArray;
    @JsonIgnore
    private BaseItem<?> parentItem = null;

    public BaseItem() {
    }

    /**
     * Only the two ids are taken from the entity; names, type and order keep their defaults.
     */
    public BaseItem(DataItem dataItem) {
        this.id = dataItem.getId();
        this.parentId = dataItem.getParentId();
    }

    /**
     * setName runs before setLocaleName, so the source's locale name wins over the one setName
     * derives; short names and the search path are not copied. The listener prints each new
     * selection value to standard output.
     */
    public BaseItem(BaseItem<?> item) {
        this.id = item.getId();
        this.parentId = item.getParentId();
        setName(item.getName());
        setLocaleName(item.getLocaleName());
        setOrderNumber(item.getOrderNumber());
        setItemType(item.getItemType());
        setParentName(item.getParentName());
        setParentItem(item.getParentItem());
        this.selectProperty().addListener((observable, oldValue, newValue) -> {
            System.out.println(newValue);
        });
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getParentId() {
        return this.parentId;
    }

    /**
     * Also resets the locale name to the same string, replacing any earlier binding, so a distinct
     * locale name must be set after this call.
     */
    public void setName(String name) {
        this.name = name;
        this.setLocaleName(name);
    }

    @JsonIgnore
    public void setNamesArray(String[] namesList) {
        this.namesArray = namesList;
    }

    public String[] getNamesArray() {
        return this.namesArray;
    }

    public String getLocaleShortName() {
        // An empty stored value falls back to the locale name, which may itself fall back to the
        // raw name.
        return localeShortName.isEmpty() ? getLocaleName() : localeShortName;
    }

    public void setLocaleShortName(String localeShortName) {
        this.localeShortName = localeShortName;
    }

    public String getShortName() {
        // An empty stored value falls back to the raw name.
        return shortName.isEmpty() ? getName() : shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public SimpleBooleanProperty selectProperty() {
        return this.select;
    }

    public String getName() {
        return this.name;
    }

    public String getLocaleName() {
        // The binding is read only when present and non-empty; after setName("Cold") with no other
        // binding this returns "Cold".
        if (localeNameBinding != null && !localeNameBinding.get().isEmpty()) {
            return localeNameBinding.get();
        } else {
            return this.name;
        }
    }

    @JsonIgnore
    public void setLocaleNameBinding(StringBinding localeNameBinding) {
        this.localeNameBinding = localeNameBinding;
    }

    public String getItemSearchPathProperty() {
        return itemSearchPath.get();
    }

    public void setItemSearchPathProperty(String itemSearchPathProperty) {
        this.itemSearchPath.set(itemSearchPathProperty);
    }

    public BaseItem<?> getParentItem() {
        return parentItem;
    }

    public void setParentItem(BaseItem<?> parentItem) {
        this.parentItem = parentItem;
    }

    public void updateSearchItem() {
        // Acts only for complexes whose search path is already non-empty: with a translated type
        // name "Users" and locale name "Cold", the path becomes "Users/Cold", and a child "Warmup"
        // gets parent name "Users/Cold" and path "Users/Cold/Warmup".
        if (!getItemSearchPathProperty().isEmpty()) {
            if (this instanceof ComplexModel) {
                setParentName(I18N.get(itemType.getName(), true));
                String searchItemString = this.getParentName() + "/" + this.getLocaleName();
                setItemSearchPathProperty(searchItemString);
                for (T item : getChildList()) {
                    item.setParentName(searchItemString);
                    item.setItemSearchPathProperty(item.getParentName() + "/" + item.getLocaleName());
                }
            }
        }
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        // Order matters: own type first, then each child in turn (recursing into its children),
        // then the search path, which reads the new type.
        this.itemType = itemType;
        this.childItems.forEach(item -> item.setItemType(itemType));
        updateSearchItem();
    }

    public void setLocaleName(String localeName) {
        // A constant binding replaces any external one given through setLocaleNameBinding.
        localeNameBinding = new StringBinding() {
            @Override
            protected String computeValue() {
                return localeName;
            }
        };

        // The property mirrors the value for JavaFX listeners; setLocaleNameBinding does not
        // update it.
        localeNameProperty.set(localeName);
    }

    @JsonIgnore
    public SimpleStringProperty localeNameProperty() {
        return localeNameProperty;
    }

    public String getParentName() {
        return this.parentNameProperty.get();
    }

    public void setParentName(String parentNameProperty) {
        this.parentNameProperty.set(parentNameProperty);
    }

    public boolean isSelect() {
        return this.select.getValue();
    }

    public void setSelect(boolean selectProperty) {
        this.select.setValue(selectProperty);
    }

    public Integer getOrderNumber() {
        return orderNumberProperty.get();
    }

    public SimpleIntegerProperty orderNumberProperty() {
        return orderNumberProperty;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumberProperty.set(orderNumber);
    }

    @JsonIgnore
    public abstract String getChildrenCountString();

    @JsonIgnore
    public abstract String getDurationString();

    @JsonIgnore
    public abstract String getInformationString();

    @JsonIgnore
    public abstract String getFullInformationString();

    public abstract VBox getInformationToolTipGraphic();

    /**
     * Field initializers run before any constructor body, so setItemType called from a constructor
     * sees this list, empty at first.
     */
    private final ObservableList<T> childItems = FXCollections.observableArrayList();

    public ObservableList<T> getChildList() {
        return this.childItems;
    }

    public abstract void removeChild(T child);

    public abstract void addChild(T child);

    public abstract DataItem getDataItem(boolean setChildren);

    public abstract DataItem getDataItemForSave(boolean setChildren);

    /**
     * Each child goes through the subclass addChild in list order, so whatever wiring that method
     * does applies to every child.
     */
    public void addChildList(List<T> childList) {
        for (T child : childList) {
            addChild(child);
        }
    }

    /**
     * Replaces all existing children; each child's parentId copies this item's id at call time, so
     * calling it before setId leaves children with -1.
     */
    public void setChildList(List<T> itemChilds) {
        this.childItems.clear();
        itemChilds.forEach(item -> {
            item.setParentId(getId());
            item.setParentItem(this);
        });
        this.childItems.addAll(itemChilds);
    }
}
