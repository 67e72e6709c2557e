/*
 * Shows a modal, borderless mail form loaded from FXML and, on send, writes each selected complex
 * to a file in a temp folder and mails those files as attachments. The send handler copies the
 * items, starts sendMailAction on a new thread and waits in a nested loop on the progress
 * indicator. sendMailAction reads the recipient, subject and body from the same controller and
 * reports the result through the main controller's snack bar. It then posts the indicator's close
 * to the FX thread, after which the send handler closes this dialog.
 */
package Dialogs;

import Controllers.MailerDialogController;
import Controllers.MainController;

import Data.Models.BaseItem;
import Data.Models.ComplexModel;

import Helpers.I18N;
import Helpers.MailerService;
import Helpers.SaveLoadItemsService;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Main;

public class MailerDialog extends Stage {

    final MailerDialogController mailerDialogController;
    final MainController mainController;
    /**
     * One indicator per dialog; the send handler shows it and only sendMailAction closes it.
     */
    final ProgressIndicatorDialog progressIndicatorDialog;

    public MailerDialog(List<BaseItem<?>> baseItemList, MainController mainController) {
        super(StageStyle.TRANSPARENT);
        this.mainController = mainController;
        progressIndicatorDialog = new ProgressIndicatorDialog();

        initOwner(Main.getPrimaryStage());
        initModality(Modality.APPLICATION_MODAL);

        // The FXML is loaded with the current locale's bundle; if loading throws, the trace is
        // printed and root stays null.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/mailer_scene.fxml"), ResourceBundle.getBundle(Main.getResourceName(), I18N.getLocale()));
        Parent root = null;
        try {
            root = fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mailerDialogController = fxmlLoader.getController();

        mailerDialogController.getCancelButton().setOnAction(actionEvent -> close());
        mailerDialogController.getCloseButton().setOnAction(actionEvent -> close());
        mailerDialogController.getSendButton().setOnAction(actionEvent -> {

            // Only the first item's type is checked, so the list must be non-empty and, when it
            // starts with a ComplexModel, hold only ComplexModel items or the cast below throws;
            // any other first item makes Send do nothing.
            if (baseItemList.get(0) instanceof ComplexModel) {
                List<ComplexModel> complexModelList = baseItemList.stream().map(item -> new ComplexModel((ComplexModel) item, false)).collect(Collectors.toList());
                // The worker starts before showAndWait; its close is posted with
                // Platform.runLater, so it only runs once the FX thread is inside the indicator's
                // nested loop, and close() here follows when that loop ends.
                new Thread(() -> sendMailAction(complexModelList)).start();
                progressIndicatorDialog.showAndWait();
                close();
            }
        });

        BorderlessScene scene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
        scene.setMoveControl(root);
        scene.setFill(Color.TRANSPARENT);
        scene.removeDefaultCSS();
        scene.setSnapEnabled(true);
        setScene(scene);
    }


    private void sendMailAction(List<ComplexModel> complexModelList) {
        String resultString = "";
        long startTime = System.currentTimeMillis();
        try {
        // The folder is "temp" under the process's working directory, and files left in it from
        // earlier sends are deleted before the new ones are written.
        File tempFolder = new File(Path.of("").toAbsolutePath().toString() + File.separator + "temp");
        if (!tempFolder.exists()) {
            boolean created = tempFolder.mkdir();
            if (created)
                System.out.println("Directory created successfully " + tempFolder.getAbsolutePath());
            else
                System.out.println("Couldn't creat data directory");
        }

        for (File file : Objects.requireNonNull(tempFolder.listFiles())) {
            file.delete();
        }

        List<String> attachedFiles = new ArrayList<>();
        for (ComplexModel complexModel : complexModelList) {
            attachedFiles.add(SaveLoadItemsService.saveComplexToFile(complexModel, tempFolder.getAbsolutePath()));
        }

        String toAddress = mailerDialogController.getRecipientEmail();
        String subject = mailerDialogController.getSubjectText();
        String bodyText = mailerDialogController.getBodyText();

        // A result of exactly "successful" shows a localized message naming the recipient; any
        // other non-empty string is shown as is, and an empty one shows nothing.
        resultString = MailerService.sendFromGMail(toAddress, subject, bodyText, attachedFiles);
        if (!resultString.isEmpty()) {
            if (resultString.equals("successful"))
                mainController.getSnackBarService().getInformationSnackBar(I18N.get("files_were_successfully_sent_to_email", true, toAddress));
            else
                mainController.getSnackBarService().getInformationSnackBar(resultString);
        }

        System.out.println("Time for sending email is " + (System.currentTimeMillis() - startTime));
        } finally {
            // Runs on every path, including when an exception is thrown above, so the indicator
            // always closes and the dialog is released.
            Platform.runLater(progressIndicatorDialog::close);
        }
    }
}
