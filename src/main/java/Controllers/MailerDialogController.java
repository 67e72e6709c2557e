/*
 * Holds the mail form's fields and buttons loaded from FXML, binds their visible texts to
 * localized strings when initialized, and hands the buttons and the typed recipient, subject and
 * message out to the code that owns the dialog.
 */
package Controllers;

import Helpers.I18N;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

/**
 * Form of the mail dialog: recipient, subject and message. MailerDialog wires the buttons.
 */
public class MailerDialogController implements Initializable {

    @FXML
    private Label title_label, recipient_label, subject_label, body_label;

    @FXML
    private TextField recipient_text_field, subject_text_field;

    @FXML
    private TextArea body_text_area;

    @FXML
    private Button send_button, cancel_button, close_button;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Texts are bound rather than set, so they follow a later language switch; the close
        // button gets no bound text here.
        title_label.textProperty().bind(I18N.createStringBinding("send_by_email", true));
        recipient_label.textProperty().bind(I18N.createStringBinding("recipient_email", true));
        subject_label.textProperty().bind(I18N.createStringBinding("subject", true));
        body_label.textProperty().bind(I18N.createStringBinding("message", true));
        cancel_button.textProperty().bind(I18N.createStringBinding("cancel", true));
        send_button.textProperty().bind(I18N.createStringBinding("send", true));
    }

    public Button getCancelButton() {
        return cancel_button;
    }

    public Button getCloseButton() {
        return close_button;
    }

    public Button getSendButton() {
        return send_button;
    }

    /**
     * The text is returned as typed, with no trimming or address check at this point.
     */
    public String getRecipientEmail() {
        return recipient_text_field.getText();
    }

    public String getSubjectText() {
        return subject_text_field.getText();
    }

    public String getBodyText() {
        return body_text_area.getText();
    }
}
