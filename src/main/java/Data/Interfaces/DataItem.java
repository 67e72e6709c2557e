/*
 * Entity contract: an integer id plus a parent, set by id or item.
 */
package Data.Interfaces;

public interface DataItem {
    int getId();

    void setId(int id);

    int getParentId();

    void setParent(DataItem item);

    void setParentId(int id);
}
