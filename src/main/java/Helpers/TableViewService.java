package Helpers;

import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;

public class TableViewService {

    /**
     * A new combo box for a table cell with the percent choices 0, 5, 10 … 45.
     */
    public static ComboBox<Integer> getAdditionOptionComboBox() {
        ComboBox<Integer> comboBox = new ComboBox<>(FXCollections.observableArrayList());
        // A step of 5 below 50 gives ten choices, 45 the largest. Each call builds its own box and
        // list.
        for (int i = 0; i < 50; i += 5) {
            comboBox.getItems().add(i);
        }
        comboBox.getStyleClass().add("combo_box");
        return comboBox;
    }
}
