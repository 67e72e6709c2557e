/*
 * Model for a complex, a named collection of program models, built from and turned back into
 * Complex entities. Constructors load from an entity, create an empty item under a group, clone
 * with a suffixed name, or copy with all or only the selected children. Durations, counts and
 * binary size are computed from the child programs when there are any, falling back to stored
 * values otherwise. getDataItemForSave builds an entity holding its parent without that parent's
 * children and, on request, every child program linked back to the new Complex; getDataItem adds
 * this model's id.
 */
package Data.Models;

import Data.Entities.Complex;
import Data.Entities.Program;
import Data.Helpers.ProgramModelService;

import Enums.ItemType;

import Helpers.I18N;
import Helpers.StaticHelpers;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComplexModel extends BaseItem<ProgramModel> implements Serializable {
    /**
     * Excluded from JSON on both the field and its getter.
     */
    @JsonIgnore
    private String filePath = "";
    private int deviceType = 0;
    private String createDate = "";
    private String favoriteDate = "";
    private long fullTime = 0;
    /**
     * Used only while no children are loaded; getChildCount overwrites it with the live size
     * whenever the list is non-empty.
     */
    private int childCount = 0;
    private boolean isSession = false;
    private byte polarityPercentTime = 0;
    private boolean forOnePatient = false;

    /**
     * setId precedes setChildList, so every wrapped ProgramModel gets this complex's id as
     * parentId; setName also sets the locale name.
     */
    public ComplexModel(Complex complex) {
        setId(complex.getId());
        setParentId(complex.getParentId());
        setDeviceType(complex.getDeviceType());
        setCreateDate(complex.getCreatDate());
        setFavoriteDate(complex.getFavoriteDate());
        setName(complex.getName());
        setPolarityPercentTime(complex.getPolarityPercentTime());
        setForOnePatient(complex.isForOnePatients());
        List<ProgramModel> modelList = new ArrayList<>();
        for (Program program : complex.getPrograms()) {
            modelList.add(new ProgramModel(program, false));
        }
        setChildList(modelList);
        // Set after the children exist, so each child gets the type too.
        setItemType(ItemType.getItemById(complex.getItemType()));
    }

    /**
     * Name, locale name and short name all take the same string; only the parent item is set, so
     * parentId stays -1.
     */
    public ComplexModel(String name, GroupModel parent) {
        setName(name);
        setLocaleName(name);
        setShortName(name);
        setParentItem(parent);
    }

    public ComplexModel() {
    }

    /**
     * A source locale name "Cold" with addName "copy" gives "Cold-copy"; the id stays at its
     * default. Copies are appended straight to the list rather than through setChildList, so each
     * keeps its source child's parent item and its parentId is not reset.
     */
    public ComplexModel(ComplexModel program, String addName) {
        setLocaleName(program.getLocaleName() + "-" + addName);
        setName(program.getLocaleName() + "-" + addName);
        for (ProgramModel child : program.getChildList()) {
            ProgramModel item = new ProgramModel(child, false);
            item.setParentItem(child.getParentItem());
            getChildList().add(item);
        }
    }

    /**
     * setId runs before setChildList, so copied children take the source id as parentId; this
     * model's own parentId and item type are not copied.
     */
    public ComplexModel(ComplexModel item, boolean onlySelect) {
        setId(item.getId());
        setParentItem(item.getParentItem());
        setName(item.getName());
        setLocaleName(item.getLocaleName());
        setShortName(item.getShortName());
        setNamesArray(item.getNamesArray());
        setItemSearchPathProperty(item.getItemSearchPathProperty());
        setPolarityPercentTime(item.getPolarityPercentTime());
        setForOnePatient(item.isForOnePatient());
        // The cast narrows to char to match setChildCount, so a count above 65535 keeps only its
        // low 16 bits.
        setChildCount((char) item.getChildCount());
        if (onlySelect) {
            // With onlySelect, unselected children are dropped and copies get the flag false;
            // otherwise every child is copied with the flag true.
            setChildList(item.getChildList().stream().filter(BaseItem::isSelect).map(baseItem -> new ProgramModel(baseItem, false)).collect(Collectors.toList()));
        } else {
            setChildList(item.getChildList().stream().map(baseItem -> new ProgramModel(baseItem, true)).collect(Collectors.toList()));
        }
    }

    @Override
    public Complex getDataItem(boolean setChildren) {
        // Same entity as the save form, with this model's id added.
        Complex complex = getDataItemForSave(setChildren);
        complex.setId(getId());
        return complex;
    }

    @Override
    public Complex getDataItemForSave(boolean setChildren) {
        // A fresh Complex each call; no id is set here.
        Complex complex = new Complex();
        if (this.getParentItem() != null)
            complex.setParent(this.getParentItem().getDataItem(false));
        complex.setName(this.getName());
        complex.setDeviceType(getDeviceType());
        complex.setItemType(this.getItemType().getTypeNumber());
        complex.setCreatDate(this.getCreateDate());
        complex.setFavoriteDate(this.getFavoriteDate());
        complex.setPolarityPercentTime(getPolarityPercentTime());
        complex.setForOnePatients(isForOnePatient());
        if (setChildren) {
            List<Program> programs = new ArrayList<>();
            // Each child is converted with its own children, then linked back to this Complex
            // before being added.
            for (ProgramModel model : this.getChildList()) {
                programs.add(model.getDataItemForSave(true));
            }
            programs.forEach(program -> program.setParent(complex));
            complex.getPrograms().addAll(programs);
        }
        return complex;
    }

    public void setFullTime(long fullTime) {
        this.fullTime = fullTime;
    }

    public int getChildCount() {
        // With three children this stores and returns 3; with none it returns the last stored
        // value, such as one given through setChildCount.
        if (getChildList().size() > 0)
            this.childCount = getChildList().size();
        return this.childCount;
    }

    public boolean isSession() {
        return this.isSession;
    }

    public void setSession(boolean session) {
        this.isSession = session;
    }

    /**
     * The reset value holds only while the child list is empty.
     */
    public void resetChildCount() {
        this.childCount = 0;
    }

    public void setChildCount(char childCount) {
        this.childCount = childCount;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getFavoriteDate() {
        return favoriteDate;
    }

    public void setFavoriteDate(String favoriteDate) {
        this.favoriteDate = favoriteDate;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @JsonIgnore
    public long getFullTime() {
        // Two children of 60 and 90 sum to 150; with none, the value given to setFullTime is
        // returned.
        if (getChildList().size() > 0) {
            return this.getChildList().stream().mapToLong(ProgramModelService::getProgramTimeSec).sum();
        }
        return fullTime;
    }

    @Override
    @JsonIgnore
    public String getInformationString() {
        // Always sums the children, giving 0 when empty, unlike getFullTime's fallback; the result
        // keeps a %s placeholder, so two children give "2 %s    " followed by the formatted time.
        long fullTime = this.getChildList().stream().mapToLong(ProgramModelService::getProgramTimeSec).sum();
        return this.getChildList().size() + " %s    " + StaticHelpers.longFormatTime(fullTime);
    }

    @Override
    @JsonIgnore
    public String getChildrenCountString() {
        // The count may be the stored value when no children are loaded.
        int quantity = this.getChildCount();
        return quantity + " " + I18N.get(StaticHelpers.getQuantityString("program", quantity), false);
    }

    @Override
    @JsonIgnore
    public String getDurationString() {
        return StaticHelpers.longFormatTime(this.getFullTime());
    }

    @Override
    @JsonIgnore
    public String getFullInformationString() {
        StringBuilder informationString = new StringBuilder();
        int count = 1;
        // Numbering starts at 1 and each line ends with the platform line separator, giving "1. A"
        // and "2. B"; no children yields an empty string.
        for (ProgramModel program : this.getChildList()) {
            informationString.append(String.format("%d. %s%n", count, program.getLocaleName()));
            count++;
        }
        return informationString.toString();
    }

    @JsonIgnore
    public long getBinSize() {
        // Sum of each child's binary size from ProgramModelService; 0 when there are no children.
        long binSize = 0;
        for (ProgramModel program : this.getChildList()) {
            binSize += ProgramModelService.getBinSize(program);
        }
        return binSize;
    }

    @Override
    @JsonIgnore
    public VBox getInformationToolTipGraphic() {
        VBox root = new VBox();
        root.getStyleClass().add("tooltip_root");
        // The locale name is passed through I18N.get again; the style classes let the stylesheet
        // target each part.
        Label titleLabel = new Label(I18N.get(getLocaleName(), false));
        titleLabel.getStyleClass().add("tooltip_title_label");
        Label contentLabel = new Label(getFullInformationString());
        contentLabel.getStyleClass().add("tooltip_content_label");
        root.getChildren().addAll(new Node[]{titleLabel, contentLabel});
        return root;
    }

    public boolean isForOnePatient() {
        return forOnePatient;
    }

    public void setForOnePatient(boolean forOnePatient) {
        this.forOnePatient = forOnePatient;
    }

    public byte getPolarityPercentTime() {
        return polarityPercentTime;
    }

    public void setPolarityPercentTime(byte polarityPercentTime) {
        this.polarityPercentTime = polarityPercentTime;
    }

    @Override
    public String toString() {
        // The raw name, not the locale name.
        return getName();
    }

    @JsonIgnore
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void removeChild(ProgramModel child) {
        // Only removes the child; its parent item and parentId stay as they were.
        this.getChildList().remove(child);
    }

    @Override
    public void addChild(ProgramModel child) {
        // The parent item is set before the child enters the observable list, so list listeners
        // see it already wired; parentId is left unchanged.
        child.setParentItem(this);
        this.getChildList().add(child);
    }
}
