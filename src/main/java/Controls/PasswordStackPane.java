/*
 * Stacks a masked field and a plain text field that hold the same text, with a button at the right
 * edge that switches which of the two is visible.
 */
package Controls;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

public class PasswordStackPane extends StackPane {
    private final PasswordField passwordField = new PasswordField();
    private final TextField textField = new TextField();


    public PasswordStackPane() {
        Button showPasswordButton = new Button();
        getStyleClass().add("password_stack_pane");
        showPasswordButton.getStyleClass().add("eye_icon_button");
        textField.getStyleClass().add("dialog_text_view_style");
        passwordField.getStyleClass().add("dialog_text_view_style");
        setAlignment(passwordField, Pos.CENTER_LEFT);
        setAlignment(textField, Pos.CENTER_LEFT);
        setAlignment(showPasswordButton, Pos.CENTER_RIGHT);
        setMargin(showPasswordButton, new Insets(0, 10, 0, 0));
        // Only one field shows at a time. Hiding the plain field at the start means the text is
        // masked first, and each click flips both flags so they stay opposite.
        textField.setVisible(false);
        showPasswordButton.setOnAction(event -> {
            textField.setVisible(!textField.isVisible());
            passwordField.setVisible(!passwordField.isVisible());
        });
        // The bidirectional binding keeps the text of both fields equal, so getPasswordText can
        // read textField whichever field is visible.
        textField.textProperty().bindBidirectional(passwordField.textProperty());

        // StackPane draws later children above earlier ones, so the button is added last to stay
        // on top of both fields.
        getChildren().addAll(passwordField, textField, showPasswordButton);
    }

    public PasswordField getPasswordField() {
        return passwordField;
    }

    public TextField getTextField() {
        return textField;
    }
    public String getPasswordText(){
        return textField.getText();
    }
}
