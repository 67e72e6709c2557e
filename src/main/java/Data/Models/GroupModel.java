/*
 * Wraps a stored Group for the UI. The constructor turns each of the group's complexes into a
 * ComplexModel child, and the information methods build a numbered list of those children for a
 * tooltip. Conversion back to a Group entity carries only the name and parent id, plus the id in
 * getDataItem.
 */
package Data.Models;

import Data.Entities.Complex;
import Data.Entities.Group;

import Helpers.I18N;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class GroupModel extends BaseItem<ComplexModel> {

    /**
     * Prints the complex count, then copies the name and wraps every complex in order.
     */
    public GroupModel(Group group) {
        super(group);
        System.out.println("Group constructor, child size - " + group.getComplexes().size());
        setName(group.getName());
        List<ComplexModel> complexModelList = new ArrayList<>();
        for (Complex complex : group.getComplexes()) {
            complexModelList.add(new ComplexModel(complex));
        }
        setChildList(complexModelList);
    }

    @Override
    public Group getDataItem(boolean withChildren) {
        Group group = getDataItemForSave(withChildren);

        group.setId(getId());
        return group;
    }

    @Override
    public Group getDataItemForSave(boolean withChildren) {
        // withChildren is not read, so the entity gets no complexes here.
        Group group = new Group();

        group.setName(getName());
        group.setParentId(getParentId());
        return group;
    }

    @Override
    public void setNamesArray(String[] nameArray) {

    }

    @Override
    public String getChildrenCountString() {
        return null;
    }

    @Override
    public String getDurationString() {
        return null;
    }

    @Override
    public String getInformationString() {
        // Returns the child count followed by a %s placeholder, e.g. "3 %s ", for a caller to fill
        // in.
        return getChildList().size() + " %s ";
    }

    @Override
    public String getFullInformationString() {
        StringBuilder informationString = new StringBuilder();
        int count = 1;

        for (ComplexModel item : getChildList()) {
            // Numbering starts at 1, with one line per child ended by the platform line separator,
            // e.g. "1. first" then "2. second".
            informationString.append(String.format("%d. %s%n", count, item.getLocaleName()));
            count++;
        }
        return informationString.toString();
    }

    @Override
    public VBox getInformationToolTipGraphic() {
        VBox root = new VBox();
        root.getStyleClass().add("tooltip_root");
        Label titleLabel = new Label();
        titleLabel.textProperty().bind(I18N.createStringBinding("complexes_of_group", true));
        titleLabel.getStyleClass().add("tooltip_title_label");
        // The content text is computed once here, so children added later appear only in a newly
        // built tooltip; the title is bound to the I18N binding instead.
        Label contentLabel = new Label(getFullInformationString());
        contentLabel.getStyleClass().add("tooltip_content_label");
        root.getChildren().addAll(new Node[]{titleLabel, contentLabel});
        return root;
    }

    @Override
    public void removeChild(ComplexModel child) {
        this.getChildList().remove(child);
    }

    @Override
    public void addChild(ComplexModel child) {
        // The parent back-pointer is set before the child joins the list; removeChild does not
        // clear it.
        child.setParentItem(this);
        this.getChildList().add(child);
    }
}
