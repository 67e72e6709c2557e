/*
 * Contract for objects whose item type can be replaced by an ItemType.
 */
package Interfaces;

import Enums.ItemType;

public interface ChangeItemType {
    void changeItemType(ItemType newType);
}
