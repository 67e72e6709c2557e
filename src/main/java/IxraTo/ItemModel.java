/*
 * Mirrors an observable source list into card nodes: it is a list-change listener that replays
 * each change on two parallel lists, the bound items and their node/cell pairs, which stay
 * index-aligned with the source. The cell factory has to be set before the first item is added,
 * because every addition asks it for a new pair. A view shows getFlowNodes, and selectedItem is a
 * property this class only holds.
 */
package IxraTo;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.util.Callback;

/**
 * Keeps one node/cell pair per item, in list order, and mirrors the nodes in getFlowNodes. A pair
 * is bound once when its item is added (and again on refresh); removed items drop their pairs, so
 * a pair never gets bound to another item.
 */
public class ItemModel<E> implements ListChangeListener<E> {
    private final ObservableList<Node> flowNodes = FXCollections.observableArrayList();
    /**
     * Copy of the source items in source order; removal and permutation changes give only indexes,
     * and bind reads each item from here.
     */
    private final List<E> boundItems = new ArrayList<>();
    private final List<NodeCellPair<E>> pairs = new ArrayList<>();
    private final ObjectProperty<E> selectedItem = new SimpleObjectProperty<>(this, "selectedItem");
    private Callback<Void, NodeCellPair<E>> cellFactory;

    @Override
    public void onChanged(Change<? extends E> change) {
        while (change.next()) {
            int from = change.getFrom();
            if (change.wasPermutated()) {
                // The range is copied first because writing the permutation back in place would
                // overwrite entries not yet moved. E.g. a swap of 0 and 1 has getPermutation(0) =
                // 1 and getPermutation(1) = 0.
                List<E> oldItems = new ArrayList<>(boundItems.subList(from, change.getTo()));
                List<NodeCellPair<E>> oldPairs = new ArrayList<>(pairs.subList(from, change.getTo()));
                for (int i = from; i < change.getTo(); i++) {
                    boundItems.set(change.getPermutation(i), oldItems.get(i - from));
                    pairs.set(change.getPermutation(i), oldPairs.get(i - from));
                }
                // The node list is replaced in one step in the new order, instead of moving nodes
                // one at a time.
                flowNodes.setAll(pairs.stream().map(NodeCellPair::getNode).toList());
            } else if (change.wasUpdated()) {
                // An update means item data changed in place, so the existing pairs are bound
                // again and no nodes are created.
                for (int i = from; i < change.getTo(); i++) bind(i);
            } else {
                // Removal runs before addition because a replacement reports both at the same from
                // index.
                if (change.wasRemoved()) {
                    int to = from + change.getRemovedSize();
                    boundItems.subList(from, to).clear();
                    pairs.subList(from, to).clear();
                    flowNodes.remove(from, to);
                }
                if (change.wasAdded()) {
                    List<Node> addedNodes = new ArrayList<>();
                    for (int i = 0; i < change.getAddedSize(); i++) {
                        NodeCellPair<E> pair = cellFactory.call(null);
                        E item = change.getAddedSubList().get(i);
                        boundItems.add(from + i, item);
                        pairs.add(from + i, pair);
                        // Each new pair is bound to its item at once, with empty set to false.
                        pair.getCell().updateItem(item, false);
                        addedNodes.add(pair.getNode());
                    }
                    // The nodes are inserted in one batch at from, so flowNodes reports a single
                    // change.
                    flowNodes.addAll(from, addedNodes);
                }
            }
        }
    }

    private void bind(int index) {
        pairs.get(index).getCell().updateItem(boundItems.get(index), false);
    }

    public ObservableList<Node> getFlowNodes() {
        return flowNodes;
    }

    public Callback<Void, NodeCellPair<E>> getCellFactory() {
        return cellFactory;
    }

    public void setCellFactory(Callback<Void, NodeCellPair<E>> cellFactory) {
        this.cellFactory = cellFactory;
    }

    /**
     * Binds every pair to its item again, so changed item data is shown.
     */
    public void refresh() {
        for (int i = 0; i < pairs.size(); i++) bind(i);
    }

    public ObjectProperty<E> selectedItemProperty() {
        return selectedItem;
    }
}
