/*
 * FXML controller that lays items out in a FlowPane inside a ScrollPane. initialize, which runs
 * after the @FXML fields are injected, binds the pane width to the scroll pane and swaps style
 * classes on hover. It also ties the pane's children to itemConverter's nodes and registers
 * itemConverter as a listener on items, so changes made through getItems() reach the converter.
 * The cell factory, refresh and selection are all delegated to that converter.
 */
package IxraTo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.FlowPane;
import javafx.util.Callback;

public class FlowListView<E> implements Initializable {

    @FXML
    private FlowPane flowPane;
    @FXML
    private ScrollPane scrollPane;

    private final ObservableList<E> items = FXCollections.observableArrayList();

    private ItemModel<E> itemConverter = new ItemModel<>();

    /**
     * Clearing first removes every other style class on the scroll pane, so exactly one of the two
     * remains.
     */
    private void flowPanelHover(boolean value) {
        scrollPane.getStyleClass().clear();

        if (value) {
            scrollPane.getStyleClass().add("scroll_pane");
        }
        else {
            scrollPane.getStyleClass().add("scroll_pane_without_scroll");
        }

    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Adding 0 turns the width property into a DoubleBinding that follows it, so the flow pane
        // wraps at the scroll pane's width.
        DoubleBinding contentWidth = scrollPane.widthProperty().add(0);
        flowPane.prefWidthProperty().bind(contentWidth);

        scrollPane.hoverProperty().addListener((observable, oldValue, newValue) -> {
            flowPanelHover(newValue);
        });

        scrollPane.getStyleClass().clear();
        scrollPane.getStyleClass().add("scroll_pane_without_scroll");

        // Bidirectional content binding first copies the converter's node list into the pane's
        // children and then keeps the two lists equal.
        Bindings.bindContentBidirectional(flowPane.getChildren(), itemConverter.getFlowNodes());
        items.addListener(itemConverter);
    }

    public ObservableList<E> getItems() {
        return items;
    }

    public Callback<Void, NodeCellPair<E>> getCellFactory() {
        return itemConverter.getCellFactory();
    }

    public void setCellFactory(Callback<Void, NodeCellPair<E>> cellFactory) {
        // Checked only when assertions are enabled; call this on the FX application thread.
        assert Platform.isFxApplicationThread();
        itemConverter.setCellFactory(cellFactory);
    }

    public void refresh() {
        itemConverter.refresh();
    }

    public ObjectProperty<E> selectedItemProperty() {
        return itemConverter.selectedItemProperty();
    }

    public FlowPane getFlowPane() {
        return flowPane;
    }

    public ScrollPane getScrollPane() {
        return scrollPane;
    }
}
