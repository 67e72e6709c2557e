package Comparators;

import Data.Models.BaseItem;

import java.util.Comparator;

public class LocalNameComparator implements Comparator<BaseItem<?>> {

    @Override
    public int compare(BaseItem<?> o1, BaseItem<?> o2) {
        // A null item or null locale name sorts before every named item, and such items count as
        // equal to each other.
        boolean noName1 = o1 == null || o1.getLocaleName() == null;
        boolean noName2 = o2 == null || o2.getLocaleName() == null;
        if (noName1 || noName2){
            return Boolean.compare(!noName1, !noName2);
        }
        return o1.getLocaleName().compareTo(o2.getLocaleName());
    }

    @Override
    public String toString() {
        return "First Name";
    }
}
