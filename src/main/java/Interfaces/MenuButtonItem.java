/*
 * Contract for menu-button items: selection state, a small mode, the button and a bindable name.
 */
package Interfaces;

import javafx.beans.binding.StringBinding;
import javafx.scene.control.Button;

public interface MenuButtonItem {
    void setSelected();

    void setSmallMode();

    Button getMenuButton();

    boolean isSelected();

    StringBinding getNameStringBinding();
}
