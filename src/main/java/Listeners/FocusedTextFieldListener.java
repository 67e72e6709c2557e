package Listeners;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

/**
 * Selects the whole text when the field gets the focus, so typing replaces it. With
 * caretToStart the caret goes back to the start when the focus leaves, so a narrow field shows
 * the beginning of its text again.
 */
public class FocusedTextFieldListener implements ChangeListener<Boolean> {
    private final TextField textField;
    private final boolean caretToStart;

    public FocusedTextFieldListener(TextField textField, boolean caretToStart) {
        this.textField = textField;
        this.caretToStart = caretToStart;
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // The focus property changes to true when the field gains the focus and to false when it
        // loses it.
        if (newValue) {
            // Deferred until the focus change has been handled, so a click that gives the focus
            // cannot place the caret over the new selection.
            Platform.runLater(textField::selectAll);
        } else {
            // Any selection is cleared when the focus leaves.
            textField.deselect();
            if (caretToStart) {
                textField.positionCaret(0);
            }
        }
    }
}
