package IxraTo;

import javafx.scene.Node;

/**
 * A card node shown in a FlowListView together with the cell that binds an item to it.
 */
public class NodeCellPair<E> {
    private final Node node;
    private final Cellable<E> cell;

    /**
     * Both references are stored as given and never change afterwards.
     */
    public NodeCellPair(Node node, Cellable<E> cell) {
        this.node = node;
        this.cell = cell;
    }

    public Node getNode() {
        return node;
    }

    public Cellable<E> getCell() {
        return cell;
    }
}
