/*
 * Builds the settings screen: localized texts, a device type box filled from the DeviceType
 * values, a language box filled from the supported locales, and buttons that check for application
 * and firmware updates. The listeners and button actions work through the main controller, which
 * setMainController supplies after initialize; until then both box listeners return early. The
 * firmware check runs on its own thread and goes back to the FX thread through Platform.runLater
 * to show either the update dialog or a snack bar.
 */
package Controllers;

import Converters.ComPortDevice.ComPortDevice;

import Dialogs.FirmwareUpdateMaster;

import Enums.DeviceType;

import Helpers.FtpService;
import Helpers.I18N;
import Helpers.LocaleLanguage;

import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import sample.Main;

/**
 * Settings screen: device type, interface language, application and firmware update checks,
 * version and copyright.
 */
public class SettingsSceneController implements Initializable {

    @FXML
    private Label title_label, device_type_label, language_label, version_label, copy_right_label;

    @FXML
    private ComboBox<String> device_type_combo_box;

    @FXML
    private ComboBox<LocaleLanguage> language_combo_box;

    @FXML
    private Button check_update_button, firmware_update_button;

    private MainController mainController;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        title_label.textProperty().bind(I18N.createStringBinding("settings", true));
        device_type_label.textProperty().bind(I18N.createStringBinding("device_type", true));
        language_label.textProperty().bind(I18N.createStringBinding("language", true));
        check_update_button.textProperty().bind(I18N.createStringBinding("check_for_updates", true));
        firmware_update_button.textProperty().bind(I18N.createStringBinding("firmware_update", true));
        // The binding is built from a supplier, so the localized word changes with the language
        // while the application version is appended after it.
        version_label.textProperty().bind(I18N.createStringBinding(() -> I18N.get("version", true) + " " + Main.getConfigPropertiesService().getApplicationVersion()));
        // Set once rather than bound, so this text does not change with the language.
        copy_right_label.setText(Main.getConfigPropertiesService().getCopyrightString());

        for (DeviceType deviceType : DeviceType.values()) {
            device_type_combo_box.getItems().add(deviceType.toString());
        }
        // The initial value is set before the listener is added, so opening the screen starts no
        // device type update.
        device_type_combo_box.setValue(Main.getDeviceType().toString());
        // updateDeviceType writes the new type into Main first and then into this combo box, so
        // when the value already matches Main only the editor is refreshed and no second update
        // is started.
        device_type_combo_box.valueProperty().addListener((observable, oldValue, newValue) -> {
            // The chosen text is matched back to the enum through toString; a text matching no
            // type gives null and the listener stops.
            DeviceType deviceType = Arrays.stream(DeviceType.values()).filter(type -> type.toString().equals(newValue)).findFirst().orElse(null);
            if (deviceType == null || mainController == null) {
                return;
            }
            if (deviceType != Main.getDeviceType()) {
                mainController.updateDeviceType(deviceType);
            }
            mainController.getCreateNewProgramSceneController().checkSoftwareChannelsType();
        });

        I18N.getSupportedLocales().values().forEach(locale -> language_combo_box.getItems().add(new LocaleLanguage(locale)));
        // Matching is by language code only, so the first supported locale with the current
        // language is chosen; this runs before the listener exists, so no locale switch happens at
        // start.
        language_combo_box.getItems().stream()
                .filter(item -> item.getLocale().getLanguage().equals(I18N.getLocale().getLanguage()))
                .findFirst().ifPresent(language_combo_box::setValue);
        language_combo_box.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null || mainController == null) {
                return;
            }
            I18N.setLocale(newValue.getLocale());
            // Bound texts follow the new locale through I18N; the database items are relocalized
            // separately here.
            mainController.updateDataBaseItemsLocalization();
        });

        check_update_button.setOnAction(event -> mainController.checkSoftWareUpdate());
        // Each click starts a new thread, keeping the server requests off the FX thread.
        firmware_update_button.setOnAction(event -> new Thread(this::checkFirmwareUpdate).start());
    }

    public void setMainController(MainController mainController) {
        this.mainController = mainController;
        // The firmware button stays disabled until this is called and afterwards is enabled only
        // while the device connection property is true.
        firmware_update_button.disableProperty().bind(mainController.checkDeviceConnectionProperty().not());
    }

    public ComboBox<String> getDeviceTypeComboBox() {
        return device_type_combo_box;
    }

    /**
     * Runs off the FX thread. The server's version file holds the number the device reports
     * without its dots, e.g. 141 against SOFT VERSION 1.4.0 (140).
     */
    private void checkFirmwareUpdate() {
        if (mainController.getComPortDevice() == null) {
            return;
        }
        FtpService ftpService = new FtpService(Main.getConfigPropertiesService());
        try {
            int currentVersion = ComPortDevice.getFirmwareVersion();
            // The firmware is downloaded only when the server's number is strictly greater: server
            // 141 against device 140 downloads it, while an equal 140 leaves null and leads to the
            // no-updates snack bar.
            byte[] firmwareBytes = ftpService.getFirmwareLastVersion() > currentVersion ? ftpService.getLastFirmwareUpdate() : null;
            Platform.runLater(() -> {
                if (firmwareBytes != null) {
                    new FirmwareUpdateMaster(mainController, firmwareBytes, currentVersion).show();
                } else {
                    mainController.getSnackBarService().getInformationSnackBar(I18N.get("no_new_updates_found", true));
                }
            });
        } catch (Exception exception) {
            // A failed version read or download is only printed; no snack bar or dialog is shown.
            exception.printStackTrace();
            System.out.println("Firmware update check failed " + exception.getMessage());
        } finally {
            // Runs on success and failure alike, after the runLater task has been queued.
            ftpService.close();
        }
    }
}
