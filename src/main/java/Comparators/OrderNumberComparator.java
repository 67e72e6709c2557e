/*
 * Orders items by ascending order number; if either item is null the pair compares as equal,
 * whatever the other holds.
 */
package Comparators;

import Data.Models.BaseItem;

import java.util.Comparator;

public class OrderNumberComparator implements Comparator<BaseItem<?>> {

    @Override
    public int compare(BaseItem<?> o1, BaseItem<?> o2) {
        if (o1 == null || o2 == null){
            return 0;
        }
        return o1.getOrderNumber().compareTo(o2.getOrderNumber());
    }

    @Override
    public String toString() {
        return "First Name";
    }
}
