package Comparators;

import Data.Models.BaseItem;

import java.util.Comparator;

public class LocalNameComparator implements Comparator<BaseItem<?>> {

    @Override
    public int compare(BaseItem<?> o1, BaseItem<?> o2) {
        // A null item or null locale name counts as equal, so such items keep no defined place in
        // a sort.
        if (o1 == null || o2 == null || o1.getLocaleName() == null || o2.getLocaleName() == null){
            return 0;
        }
        return o1.getLocaleName().compareTo(o2.getLocaleName());
    }

    @Override
    public String toString() {
        return "First Name";
    }
}
