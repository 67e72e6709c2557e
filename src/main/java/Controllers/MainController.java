/*
 * Acts as the root JavaFX controller. It loads every child scene once, swaps them into the centre
 * of one BorderPane, and keeps the user and main-database item trees in memory, mirroring edits
 * into Main's persistence services. A single-thread executor polls every three seconds for a
 * device, which is either a mounted drive address or a serial ComPortDevice, and keeps the
 * connection flag and device type in step. Device reads and writes run on worker threads while a
 * modal progress dialog blocks the FX thread and is closed through Platform.runLater. Scene
 * setters share selectedItem and backRunnable, and setDataBaseItemList and setUserFullComplexList
 * are expected to run before the list-based methods.
 */
package Controllers;

import Controls.NavigationSlideMenu;

import Converters.ComPortDevice.ComPortDevice;
import Converters.ComPortDevice.Enums.HostAnswers;

import Data.Entities.Complex;
import Data.Helpers.ProgramModelService;
import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.ProgramModel;

import Dialogs.LoadingDialog;
import Dialogs.LogInDialog;
import Dialogs.ProgressIndicatorDialog;
import Dialogs.YesNoDialog;

import Enums.DeviceType;
import Enums.ItemType;

import Helpers.AppLoaderServerService;
import Helpers.AppLoaderService;
import Helpers.FrequencyModelService;
import Helpers.FtpUtil;
import Helpers.I18N;
import Helpers.SaveLoadItemsService;
import Helpers.SnackBarService;
import Helpers.StaticHelpers;
import Helpers.UpdateFileDescription;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import net.samuelcampos.usbdrivedetector.USBDeviceDetectorManager;
import net.samuelcampos.usbdrivedetector.utils.OSType;
import net.samuelcampos.usbdrivedetector.utils.OSUtils;

import sample.Main;

public class MainController implements Initializable {

    /**
     * The BorderPane injected from FXML. Every scene switch replaces its centre, and
     * initChildrenControllers fills its top and left.
     */
    @FXML
    private BorderPane main_scene;
    /**
     * Live user complexes, each holding its programs as children. It is sorted and localised by
     * setUserFullComplexList, and the add, remove and rename methods below change it in place,
     * next to the matching user service call.
     */
    private List<BaseItem<?>> userFullComplexList;
    /**
     * Main-database groups whose children are complexes whose children are programs, as walked by
     * searchForFullBaseItems. setSdCardDirectoryScene reads its last element as the SD directory
     * group.
     */
    private List<BaseItem<?>> dataBaseItemList;
    private MainBaseProgramsListSceneController mainBaseProgramsListSceneController;
    private UserComplexListController userComplexListController;
    private CreateNewProgramSceneController createNewProgramSceneController;
    private BaseItemListSceneController baseItemListSceneController;
    private StartMenuSceneController startMenuSceneController;
    private WindowsTopPanelController windowsTopPanelController;
    private SettingsSceneController settingsSceneController;
    private TutorialSceneController tutorialSceneController;
    private Parent baseItemListParent;
    private Parent startMenuSceneParent;
    private Parent mainBaseProgramsListParent;
    private Parent userComplexListParent;
    private Parent createNewProgramParent;
    private Parent settingsParent;
    private Parent tutorialParent;
    private Parent selectedParent;
    private NavigationSlideMenu navigationSlideMenu;
    private ResourceBundle resources;
    /**
     * Detector whose getZ4Device result becomes z4ConnectedDeviceAddress. An empty result means no
     * mounted device.
     */
    private USBDeviceDetectorManager z4DeviceDetectorManager;
    /**
     * True while the poll task sees a device. Its negation is bound to the USB menu button's
     * disable property, so the button is usable only while a device is present.
     */
    private final SimpleBooleanProperty checkDeviceConnectionProperty = new SimpleBooleanProperty(false);
    /**
     * Path of the mounted device. The empty string, its initial value, means none, and every
     * mounted-device branch below tests isEmpty first.
     */
    private final SimpleStringProperty z4ConnectedDeviceAddress = new SimpleStringProperty("");
    /**
     * Serial device, or null when none is found. It is assigned by the poll task on the executor
     * thread and read by the scene and save methods on other threads.
     */
    private ComPortDevice comPortDevice;
    /**
     * Handle of the periodic device poll, cancelled with interruption in closeApplication.
     */
    private ScheduledFuture<?> scheduledFuture;
    /**
     * Any change of this flag is forwarded to getCheckSoftwareUpdateResult by the listener
     * registered in initialize.
     */
    private final SimpleBooleanProperty checkUpdateUrlProperty = new SimpleBooleanProperty(false);
    /**
     * One-thread executor that runs only the device poll. The update actions shut it down before a
     * new build is loaded.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private final FtpUtil ftpUtil = new FtpUtil(Main.getConfigPropertiesService());
    /**
     * Items copied by the user. setItemsToClipboard replaces the content, and
     * getItemsFromClipboard hands out this same list object.
     */
    private List<BaseItem<?>> baseItemsClipboard = new ArrayList<>();
    /**
     * Item whose scene should open next. Scene setters read it to reopen a complex, swap a program
     * for its parent, and usually reset it to null.
     */
    private BaseItem<?> selectedItem = null;
    private SnackBarService snackBarService;
    /**
     * Action that re-fires the menu button of the scene currently shown. It is passed to the
     * create-program cancel button and exposed through getBackRunnable.
     */
    private Runnable backRunnable;
    private AppLoaderService appLoaderService;
    /**
     * Dialog shared by setUsbDeviceSceneParent and saveComplexListToDevice. The worker each one
     * starts closes it through Platform.runLater.
     */
    private final ProgressIndicatorDialog progressIndicatorDialog = new ProgressIndicatorDialog();

    /**
     * Asks the update server whether a newer build exists. Status 0 only offers the update in a
     * snack bar. Status 1 opens the loading dialog at once. Other status values do nothing here; no
     * new update is reported through getCheckSoftwareUpdateResult.
     */
    public void checkSoftWareUpdate() {
        // A blocking server call. It runs on the daemon thread started in initialize, so every UI
        // reaction below is posted to the FX thread.
        UpdateFileDescription updateFileDescription = this.ftpUtil.checkUpdateVersion(StaticHelpers.getUpdateSoftwareServerURL(), Main.getConfigPropertiesService().getApplicationVersionInteger());
        if (updateFileDescription.isNewUpdate()) {
            if (updateFileDescription.getStatus() == 0) {
                Platform.runLater(this::getSoftwareUpdateAction);
            }
            // The two status checks are separate ifs on one value, so at most one of them acts.
            if (updateFileDescription.getStatus() == 1) {
                Platform.runLater(() -> {
                    LoadingDialog loadingDialog = new LoadingDialog(new AppLoaderServerService(MainController.this, this.ftpUtil));
                    loadingDialog.showAndWait();
                    System.out.println("start jar completely");
                });
            }
        } else {
            Platform.runLater(() -> getCheckSoftwareUpdateResult(false));
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Kept before initChildrenControllers runs, because each FXMLLoader there receives this
        // bundle for its text keys.
        resources = rb;
        this.appLoaderService = new AppLoaderService(StaticHelpers.getUpdateURL(), this);
        // Must run before the binding on the USB button further down, since navigationSlideMenu is
        // created inside it.
        initChildrenControllers();
        z4DeviceDetectorManager = new USBDeviceDetectorManager();
        // With one thread and scheduleAtFixedRate, a slow serial search delays the next run
        // instead of overlapping with it.
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // The check runs only on Linux. The Task's run is called directly inside runLater, so its
        // call, including the password dialog, executes on the FX thread.
        if (OSUtils.getOsType() == OSType.LINUX) {
            Platform.runLater(() -> {
                this.checkUbuntuDialoutGroups().run();
            });
        }
        // Each run does three things. It refreshes the mounted-drive address while no serial
        // device is held, searches for a serial device only when no address is known, and then
        // maps the serial device name to a DeviceType.
        Runnable connectedDeviceCheckTask = () -> {
            System.out.println("Check device connection");
            // While a serial device is held the detector is skipped, so the address keeps its last
            // value.
            if (comPortDevice == null) {
                z4ConnectedDeviceAddress.set(z4DeviceDetectorManager.getZ4Device());
                checkDeviceConnectionProperty.set(!z4ConnectedDeviceAddress.getValue().isEmpty());
            }
            try {
                // Short pause between the detector and the serial search. The interrupt sent by
                // cancel(true) in closeApplication is only printed, and the run continues.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The serial search happens only when there is no mounted-drive address, so a mounted
            // device takes precedence.
            if (z4ConnectedDeviceAddress.get().isEmpty()) {
                if (OSUtils.getOsType() == OSType.WINDOWS) {
                    System.out.println("Check device connection in Windows");

                    try {
                        if (comPortDevice != null && comPortDevice.isComPortOpen()) {
                            // On Windows an open port is checked again by its system name. If that
                            // name is no longer valid the port is closed and a new search runs,
                            // and the result, possibly null, replaces comPortDevice.
                            if (!StaticHelpers.checkComPort(comPortDevice.getSerialPort().getSystemPortName())) {
                                comPortDevice.closeSerialPort();
                                System.out.println("Finding new device");
                                comPortDevice = ComPortDevice.checkSerialPortDevice();
                                if (comPortDevice == null) {
                                    System.out.println("Com port is null");
                                }
                            }
                        } else {
                            // Port missing or closed. The search result is kept only when it is
                            // non-null, so a failed search leaves the previous reference
                            // unchanged.
                            long startTime = System.currentTimeMillis();
                            System.out.println("Check device connection - com port is null");
                            ComPortDevice tempComPortDevice = ComPortDevice.checkSerialPortDevice();
                            if (tempComPortDevice != null) {
                                comPortDevice = tempComPortDevice;
                                System.out.println("Current ComPort port description ------------ " + comPortDevice.getSerialPort().getPortDescription());
                                System.out.println("Current ComPort port description port name ------------ " + comPortDevice.getSerialPort().getDescriptivePortName());
                                System.out.println("Current ComPort system port path ------------ " + comPortDevice.getSerialPort().getSystemPortPath());
                                System.out.println("Current ComPort system port name ------------ " + comPortDevice.getSerialPort().getSystemPortName());
                                System.out.println("Current ComPort  ------------ " + comPortDevice.getSerialPort().getSerialNumber());
                                System.out.println("Time for finding " + (System.currentTimeMillis() - startTime));
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        System.out.println("ComPortDevice.checkSerialPortDevice()" + exception.getMessage());
                    }

                } else {
                    // On other systems a search runs whenever there is no open port, and its
                    // result is assigned directly, so a failed search sets comPortDevice to null.
                    if (comPortDevice != null) {
                        System.out.println("Com port is open - " + comPortDevice.isComPortOpen());
                    }
                    if (comPortDevice == null || !comPortDevice.isComPortOpen()) {
                        try {
                            comPortDevice = ComPortDevice.checkSerialPortDevice();
                            if (comPortDevice != null) {
                                System.out.println("Current ComPort port name " + comPortDevice.getSerialPort().getDescriptivePortName());
                                System.out.println("Current ComPort system port path " + comPortDevice.getSerialPort().getSystemPortPath());
                                System.out.println("Current ComPort system port name " + comPortDevice.getSerialPort().getSystemPortName());
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            System.out.println("ComPortDevice.checkSerialPortDevice()" + exception.getMessage());
                        }
                    }
                }

                // The device counts as connected exactly when comPortDevice is non-null after the
                // branches above.
                boolean deviceIsConnected = comPortDevice != null;
                if (deviceIsConnected) {
                    // Only the three names checked here change the global device type. For
                    // example, "PARTNER_CT" while the type is SWEEPER_CT leads to
                    // updateDeviceType(PARTNER_CT), and any other name leaves the type as it was.
                    if (comPortDevice.getDeviceName().equals("SWEEPER_CT_2")) {
                        if (Main.getDeviceType() != DeviceType.SWEEPER_CT_2) {
                            this.updateDeviceType(DeviceType.SWEEPER_CT_2);
                        }
                    }
                    if (comPortDevice.getDeviceName().equals("SWEEPER_CT")) {
                        if (Main.getDeviceType() != DeviceType.SWEEPER_CT) {
                            this.updateDeviceType(DeviceType.SWEEPER_CT);
                        }
                    }
                    if (comPortDevice.getDeviceName().equals("PARTNER_CT")) {
                        if (Main.getDeviceType() != DeviceType.PARTNER_CT) {
                            this.updateDeviceType(DeviceType.PARTNER_CT);
                        }
                    }
                }
                // Set on the executor thread, in the same run that searched for the device.
                this.checkDeviceConnectionProperty.set(deviceIsConnected);
            }
        };
        // Only logs, on whichever thread set the address.
        z4ConnectedDeviceAddress.addListener((observ, oldValue, newValue) ->
                System.out.println("Connected new device - " + newValue));
        this.navigationSlideMenu.getUsbDeviceButton().disableProperty().bind(checkDeviceConnectionProperty.not());
        // Default back action, which returns to the start scene. Scene setters replace it with
        // their own menu button.
        this.backRunnable = () -> {
            navigationSlideMenu.getStartSceneButton().getMenuButton().fire();
        };
        // First run at once, then every 3 seconds until closeApplication cancels it or an update
        // action shuts the executor down.
        this.scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(connectedDeviceCheckTask, 0, 3, TimeUnit.SECONDS);
        // The start scene is the first centre shown, and setStartScreen restores it later.
        main_scene.setCenter(startMenuSceneParent);
        // Created after the scene is in place, because every snack bar, including update messages
        // posted by checkSoftWareUpdate, is shown through this service.
        this.snackBarService = new SnackBarService(main_scene);
        this.checkUpdateUrlProperty.addListener((observable, oldValue, newValue) -> {
            System.out.println("Check update listener new value - " + newValue);
            this.getCheckSoftwareUpdateResult(newValue);
        });
        // Runs on a background thread so a slow update server does not block the UI. Update
        // messages are passed back to the FX thread, after the scene and snack bar are set up.
        Thread updateCheckThread = new Thread(this::checkSoftWareUpdate);
        updateCheckThread.setDaemon(true);
        updateCheckThread.start();
    }

    /**
     * Sets the global device type, then refreshes the title and the settings combo box. The title
     * is present only when the Windows top panel was loaded, and the settings combo box is posted
     * to the FX thread because the poll task calls this method from the executor thread.
     */
    public void updateDeviceType(DeviceType deviceType) {
        Main.setDeviceType(deviceType);
        if (this.windowsTopPanelController != null) {
            this.windowsTopPanelController.updateTitle(deviceType.toString());
        }
        if (this.settingsSceneController != null) {
            Platform.runLater(() -> {
                this.settingsSceneController.getDeviceTypeComboBox().setValue(deviceType.toString());
            });
        }
    }

    /**
     * Returns, without starting it, a task that runs the groups command. When the output lacks
     * "dialout" it asks for a password and adds the current user to that group as root. An empty
     * password skips the change, and a non-empty command answer leads to a snack bar asking the
     * user to log in again.
     */
    Task<Void> checkUbuntuDialoutGroups() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                String answer = StaticHelpers.startProcess("/bin/bash -c groups");
                System.out.println("Get groups answer " + answer);
                if (!answer.contains("dialout")) {
                    LogInDialog logInDialog = new LogInDialog();
                    logInDialog.showAndWait();
                    // Cleared so that a failed root command, which only prints its IOException,
                    // leaves an empty answer and no snack bar is shown.
                    answer = "";
                    if (!logInDialog.getInputText().isEmpty()) {
                        String password = logInDialog.getInputText();
                        try {
                            answer = StaticHelpers.getProcessByRoot("addgroup " + System.getProperty("user.name") + " dialout", password);
                            System.out.println("Add group answer " + answer);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!answer.isEmpty()) {
                            MainController.this.snackBarService.getInformationSnackBar(I18N.get("log_in_again_to_apply_the_changes", true));
                        }
                    }
                }
                return null;
            }
        };
    }

    /**
     * With true, shows a snack bar whose "Ok" link stops the device poll and opens the loading
     * dialog that downloads the build. With false, only reports that no update was found.
     */
    public void getCheckSoftwareUpdateResult(boolean hasNewUpdate) {
        if (hasNewUpdate) {
            System.out.println(I18N.get("update_message", true));
            Runnable updateRunnable = () -> {
                // shutdown rather than shutdownNow, so a poll run already under way finishes while
                // no further runs start.
                getScheduledExecutorService().shutdown();
                LoadingDialog loadingDialog = new LoadingDialog(new AppLoaderServerService(this, this.ftpUtil));
                loadingDialog.showAndWait();
                System.out.println("start jar completely");
            };
            this.snackBarService.getAddItemLinkedInformationSnackBar(I18N.get("update_message", false), "Ok", updateRunnable);
        } else {
            this.snackBarService.getInformationSnackBar(I18N.get("no_new_updates_found", true));
            System.out.println("Your software version is actual");
        }
    }

    /**
     * Same offer as the true branch of getCheckSoftwareUpdateResult, without the false case.
     * checkSoftWareUpdate uses it for status 0.
     */
    public void getSoftwareUpdateAction() {
        System.out.println(I18N.get("update_message", true));
        Runnable updateRunnable = () -> {
            getScheduledExecutorService().shutdown();
            LoadingDialog loadingDialog = new LoadingDialog(new AppLoaderServerService(this, this.ftpUtil));
            loadingDialog.showAndWait();
            System.out.println("start jar completely");
        };
        this.snackBarService.getAddItemLinkedInformationSnackBar(I18N.get("update_message", false), "Ok", updateRunnable);
    }

    public String getZ4ConnectedDeviceAddress() {
        return z4ConnectedDeviceAddress.get();
    }

    /**
     * Listeners see changes made by the poll task, on the executor thread.
     */
    public SimpleStringProperty z4ConnectedDeviceAddressProperty() {
        return z4ConnectedDeviceAddress;
    }

    /**
     * Loads each child FXML once with the shared bundle, stores its root and controller, and wires
     * back-references to this controller. Any IOException is logged and stops the loading, leaving
     * the later parents and controllers null; several scene setters test their parent for null
     * first.
     */
    private void initChildrenControllers() {
        try {
            // The custom top panel exists only on Windows, so windowsTopPanelController stays null
            // elsewhere, and updateDeviceType checks for that.
            if (OSUtils.getOsType() == OSType.WINDOWS) {
                FXMLLoader topPanelLoader = new FXMLLoader(getClass().getResource("/fxml/top_panels/windows_top_panel.fxml"));
                HBox topPanel = topPanelLoader.load();
                windowsTopPanelController = topPanelLoader.getController();
                windowsTopPanelController.setMainController(this);
                main_scene.setTop(topPanel);
            }

            navigationSlideMenu = new NavigationSlideMenu(this);
            main_scene.setLeft(navigationSlideMenu);

            FXMLLoader userComplexListSceneLoader = new FXMLLoader(getClass().getResource("/fxml/user_complex_list_scene.fxml"), resources);
            userComplexListParent = userComplexListSceneLoader.load();
            // Lets the list grow vertically once it is placed in the VBox root of the item-list
            // scene.
            VBox.setVgrow(userComplexListParent, Priority.ALWAYS);
            userComplexListController = userComplexListSceneLoader.getController();

            FXMLLoader startMenuScreenLoader = new FXMLLoader(getClass().getResource("/fxml/start_menu_scene.fxml"), resources);
            startMenuSceneParent = startMenuScreenLoader.load();
            startMenuSceneController = startMenuScreenLoader.getController();
            startMenuSceneController.setMainController(this);

            FXMLLoader settingScreenLoader = new FXMLLoader(getClass().getResource("/fxml/settings_scene.fxml"), resources);
            settingsParent = settingScreenLoader.load();
            settingsSceneController = settingScreenLoader.getController();
            settingsSceneController.setMainController(this);

            FXMLLoader tutorialScreenLoader = new FXMLLoader(getClass().getResource("/fxml/tutorial_scene.fxml"), resources);
            tutorialParent = tutorialScreenLoader.load();
            tutorialSceneController = tutorialScreenLoader.getController();

            FXMLLoader mainBaseProgramsListLoader = new FXMLLoader(getClass().getResource("/fxml/main_base_programs_list_scene.fxml"), resources);
            mainBaseProgramsListParent = mainBaseProgramsListLoader.load();
            mainBaseProgramsListSceneController = mainBaseProgramsListLoader.getController();
            VBox.setVgrow(mainBaseProgramsListParent, Priority.ALWAYS);

            FXMLLoader createNewProgramsLoader = new FXMLLoader(getClass().getResource("/fxml/create_new_program_scene.fxml"), resources);
            createNewProgramParent = createNewProgramsLoader.load();
            createNewProgramSceneController = createNewProgramsLoader.getController();
            createNewProgramSceneController.setMainController(this);
            // Passes the value backRunnable holds at this moment. setCreateNewProgramSceneParent
            // passes the current one again each time that scene opens.
            createNewProgramSceneController.setCancelButtonTask(backRunnable);

            FXMLLoader baseItemListSceneLoader = new FXMLLoader(getClass().getResource("/fxml/base_item_list_scene.fxml"), resources);
            baseItemListParent = baseItemListSceneLoader.load();
            baseItemListSceneController = baseItemListSceneLoader.getController();
            baseItemListSceneController.setMainController(this);

            // Links the user-list controller with the shared item-list controller. The scene
            // setters repeat this link each time the shared list view is reused.
            userComplexListController.setBaseItemController(baseItemListSceneController);

            // Margins only for parents placed straight into the centre. The list parents are
            // nested inside baseItemListParent, which already carries its margin.
            BorderPane.setMargin(startMenuSceneParent, new Insets(18, 24, 18, 24));
            BorderPane.setMargin(createNewProgramParent, new Insets(18, 24, 18, 24));
            BorderPane.setMargin(baseItemListParent, new Insets(18, 24, 18, 24));
        } catch (IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns to the start scene. It closes any snack bar, empties the search field, forgets the
     * selection and makes the back action point to the start scene again.
     */
    public void setStartScreen() {
        snackBarService.getJfxSnackbar().close();
        startMenuSceneController.getSearch_text_field().setText("");
        main_scene.setCenter(startMenuSceneParent);
        selectedItem = null;
        backRunnable = () -> {
            navigationSlideMenu.getStartSceneButton().getMenuButton().fire();
        };
    }

    /**
     * Shows the tutorial scene and forgets the selection, keeping the previous back action.
     */
    public void setTutorialScreen() {
        snackBarService.getJfxSnackbar().close();
        main_scene.setCenter(tutorialParent);
        selectedItem = null;
    }

    public Runnable getBackRunnable() {
        return backRunnable;
    }

    public BaseItem<?> getSelectedItem() {
        return selectedItem;
    }

    /**
     * Navigates to the scene that owns baseItem by firing that scene's menu button. A program is
     * swapped for its parent complex in selectedItem, so scene setters such as
     * setUserComplexListScene that read it can open that complex, while the list controller still
     * receives the original item to select. A null item returns with selectedItem cleared, and an
     * item type without a case changes no scene.
     */
    public void setSceneByItem(ItemType itemType, BaseItem<?> baseItem) {
        selectedItem = baseItem;
        if (selectedItem == null) {
            return;
        }
        if (baseItem instanceof ProgramModel) {
            selectedItem = baseItem.getParentItem();
        }
        switch (itemType) {
            case Base_Directory: {
                navigationSlideMenu.getBaseDirectoryButton().getMenuButton().fire();
                mainBaseProgramsListSceneController.searchClickItemEvent(baseItem);
                break;
            }
            case UserProgram: {
                navigationSlideMenu.getUserDirectoryButton().getMenuButton().fire();
                this.userComplexListController.setSelectedItem(baseItem);
                break;
            }
            case FromArchive: {
                navigationSlideMenu.getArchiveButton().getMenuButton().fire();
                this.userComplexListController.setSelectedItem(baseItem);
                break;
            }
            case SdDirectory: {
                navigationSlideMenu.getSdDirectoryButton().getMenuButton().fire();
                this.userComplexListController.setSelectedItem(baseItem);
                break;
            }
        }
        // After navigation the search is cleared and the selection is dropped, so the next menu
        // click opens the list at its top level.
        baseItemListSceneController.cleanSearchTextField();
        selectedItem = null;
    }

    public void setUserDirectory() {
        navigationSlideMenu.getUserDirectoryButton().getMenuButton().fire();
    }

    public CreateNewProgramSceneController getCreateNewProgramSceneController() {
        return createNewProgramSceneController;
    }

    /**
     * Shows the user program list inside the shared item-list scene. If selectedItem is a user
     * complex, or a program whose parent is one, that complex is reopened; otherwise the list
     * returns to its top level. The back action is then set to this scene, and the printed times
     * are measured from startTime.
     */
    public void setUserComplexListScene() {
        if (userComplexListParent != null) {
            long startTime = System.currentTimeMillis();
            userComplexListController.setTitleText(I18N.get("my_programs", true));
            System.out.println("User program list build time - " + (System.currentTimeMillis() - startTime));
            updateBaseItemListContent(userComplexListParent);
            System.out.println("Set userComplexListParent control - " + (System.currentTimeMillis() - startTime));
            userComplexListController.setBaseItemController(baseItemListSceneController);
            System.out.println("Set BaseItemController control - " + (System.currentTimeMillis() - startTime));
            if (selectedItem instanceof ProgramModel) {
                selectedItem = selectedItem.getParentItem();
            }
            if (selectedItem != null) {
                // For example, a selected ComplexModel with type FromArchive does not match here,
                // so the list goes back to its top level.
                if (selectedItem instanceof ComplexModel && selectedItem.getItemType() == ItemType.UserProgram) {
                    userComplexListController.setSelectedComplexModel((ComplexModel) selectedItem);
                } else {
                    startTime = System.currentTimeMillis();
                    this.userComplexListController.backButtonAction();
                    System.out.println("Back button action time - " + (System.currentTimeMillis() - startTime));
                }
            } else {
                startTime = System.currentTimeMillis();
                this.userComplexListController.backButtonAction();
                System.out.println("Back button action time - " + (System.currentTimeMillis() - startTime));
            }
            startTime = System.currentTimeMillis();
            this.backRunnable = () -> {
                navigationSlideMenu.getUserDirectoryButton().getMenuButton().fire();
            };
            System.out.println("Back runner time - " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Shows the user list again without rebuilding it. The subtitle is made visible when a complex
     * is open, and the selection is cleared.
     */
    public void setUserComplexListSceneBack() {
        if (userComplexListParent != null) {
            if (this.userComplexListController.isSomeComplexSelected()) {
                this.baseItemListSceneController.getScreenSubTitleLabel().setVisible(true);
            }
            updateBaseItemListContent(userComplexListParent);
            selectedItem = null;
        }
    }

    /**
     * Shows the main-database browser. On its first use it receives only the Base_Directory
     * groups, so the group that setDataBaseItemList marked SdDirectory is left out. It then opens
     * the first group and embeds the browser in the shared list scene.
     */
    public void setMainBaseProgramsListScene() {
        if (mainBaseProgramsListParent != null) {
            selectedItem = null;
            if (!mainBaseProgramsListSceneController.isMainBaseListInitialize()) {
                // Requires setDataBaseItemList to have run already, since dataBaseItemList is read
                // directly.
                List<BaseItem<?>> dataBaseList = dataBaseItemList.stream().filter(item -> item.getItemType() == ItemType.Base_Directory).collect(Collectors.toList());
                mainBaseProgramsListSceneController.setMainBaseItemObservableList(dataBaseList);
            }
            backRunnable = () -> {
                navigationSlideMenu.getBaseDirectoryButton().getMenuButton().fire();
            };
            mainBaseProgramsListSceneController.setBaseItemListSceneController(baseItemListSceneController);
            // With more than three entries in the title box, the first one is removed so that it
            // holds three again after other scenes added to it.
            if (baseItemListSceneController.getTitleBox().getChildren().size() > 3) {
                baseItemListSceneController.getTitleBox().getChildren().remove(0);
            }
            // Expects at least one group in the list view, because get(0) throws on an empty list.
            mainBaseProgramsListSceneController.clickItemEvent(mainBaseProgramsListSceneController.getGroup_listView().getItems().get(0));
            mainBaseProgramsListSceneController.getGroup_listView().refresh();
            updateBaseItemListContent(mainBaseProgramsListParent);
        }
    }

    public AppLoaderService getAppLoaderService() {
        return appLoaderService;
    }

    /**
     * Opens the program editor. When an item is selected, the back action returns to the list that
     * matches its type, after a program is swapped for its parent complex. A selected program is
     * edited as is; otherwise a new empty program is created with the selection, possibly null, as
     * its parent.
     */
    public void setCreateNewProgramSceneParent() {
        if (createNewProgramParent != null) {
            if (selectedItem != null) {
                backRunnable = () -> {
                    // selectedItem is read when the action runs, not when it is built, so another
                    // scene may have cleared it by then, in which case the action does nothing.
                    if (selectedItem == null || selectedItem.getItemType() == null) {
                        return;
                    }
                    if (selectedItem instanceof ProgramModel) {
                        selectedItem = selectedItem.getParentItem();
                    }
                    if (selectedItem.getItemType() == ItemType.UserProgram) {
                        navigationSlideMenu.getUserDirectoryButton().getMenuButton().fire();
                    }
                    if (selectedItem.getItemType() == ItemType.SdDirectory) {
                        navigationSlideMenu.getSdDirectoryButton().getMenuButton().fire();
                    }
                    if (selectedItem.getItemType() == ItemType.UsbDevice) {
                        navigationSlideMenu.getUsbDeviceButton().getMenuButton().fire();
                    }
                    if (selectedItem.getItemType() == ItemType.Base_Directory) {
                        navigationSlideMenu.getBaseDirectoryButton().getMenuButton().fire();
                    }
                    baseItemListSceneController.cleanSearchTextField();
                    selectedItem = null;
                };
            }
            // The current back action becomes the cancel action. Without a selection it is the one
            // left by the previous scene.
            createNewProgramSceneController.setCancelButtonTask(backRunnable);
            if (selectedItem instanceof ProgramModel) {
                createNewProgramSceneController.setCurrentProgram((ProgramModel) selectedItem);
            } else {
                ProgramModel programModel = new ProgramModel("");
                programModel.setParentItem(selectedItem);
                createNewProgramSceneController.setCurrentProgram(programModel);
            }
            createNewProgramSceneController.checkSoftwareChannelsType();
            snackBarService.getJfxSnackbar().close();
            main_scene.setCenter(createNewProgramParent);
            // The edit button stays disabled while the editor is shown, as it does in every list
            // scene through updateBaseItemListContent.
            getNavigationSlideMenu().getEditProgramButton().setDisable(true);
        }
    }

    public void setBackRunnable(Runnable task) {
        backRunnable = task;
    }

    /**
     * Shows the archive in the shared user-list view. A selected archive complex, or the parent of
     * a selected program, is reopened; otherwise the list returns to its top level and the
     * selection is cleared.
     */
    public void setArchiveSceneParent() {
        if (userComplexListParent != null) {
            long startTime = System.currentTimeMillis();
            // Printed right after startTime is taken, so the time shown is close to zero.
            System.out.println("Archive list build time - " + (System.currentTimeMillis() - startTime));
            userComplexListController.setTitleText(I18N.get("archive", true));
            userComplexListController.setBaseItemController(baseItemListSceneController);
            if (selectedItem instanceof ProgramModel) {
                selectedItem = selectedItem.getParentItem();
            }
            if (selectedItem != null) {
                if (selectedItem instanceof ComplexModel && selectedItem.getItemType() == ItemType.FromArchive) {
                    userComplexListController.setSelectedComplexModel((ComplexModel) selectedItem);
                } else {
                    userComplexListController.backButtonAction();
                    selectedItem = null;
                }
            } else {
                userComplexListController.backButtonAction();
                selectedItem = null;
            }
            userComplexListController.setArchiveItemListControlPanel();
            updateBaseItemListContent(userComplexListParent);
            backRunnable = () -> {
                navigationSlideMenu.getArchiveButton().getMenuButton().fire();
            };
        }
    }

    /**
     * Loads the device lists on a new thread while the shared modal dialog blocks here. setUsb
     * closes the dialog from the FX thread when it is done, which ends showAndWait.
     */
    public void setUsbDeviceSceneParent() {
        if (userComplexListParent != null) {
            new Thread(() -> this.setUsb(this.progressIndicatorDialog)).start();
            progressIndicatorDialog.showAndWait();
        }
    }

    /**
     * Runs on a worker thread. From a serial device it reads the stored complexes plus sessions 1
     * to 5, all tagged UsbDevice; a mounted-device address then replaces that list with the one
     * read from its files. The UI is updated, and the dialog closed, on the FX thread.
     */
    private void setUsb(ProgressIndicatorDialog progressIndicatorDialog) {
        List<BaseItem<?>> complexListFromDevice = new ArrayList<>();
        if (this.comPortDevice != null) {
            long startTime = System.currentTimeMillis();
            System.out.println("Get complexs list file");
            try {
                complexListFromDevice = this.comPortDevice.getComplexList();
                for (BaseItem<?> baseItem : complexListFromDevice) {
                    baseItem.setItemType(ItemType.UsbDevice);
                }
                System.out.println("Time for getting complexes file - " + (System.currentTimeMillis() - startTime));
                startTime = System.currentTimeMillis();
                // Session id 0 asks loadSessionAction to try every session. Each session complex
                // is also flagged as a session so that delete and update treat it by name and id.
                List<ComplexModel> sessionsList = this.loadSessionAction((byte) 0);
                sessionsList.forEach(item -> {
                    item.setItemType(ItemType.UsbDevice);
                    item.setSession(true);
                });
                System.out.println("Time for getting sessions files - " + (System.currentTimeMillis() - startTime));
                complexListFromDevice.addAll(sessionsList);
            } catch (Exception exception) {
                exception.printStackTrace();
                System.out.println("comPortDevice.getComplexList() exception " + exception.getMessage());
                Platform.runLater(() -> getSnackBarService().getWarningSnackBar("comPortDevice.getComplexList() exception " + exception.getMessage()));
            }
        }
        // Assignment, not addAll, so a mounted device's list replaces anything read from the
        // serial device.
        if (!z4ConnectedDeviceAddress.get().isEmpty()) {
            File deviceDirectoryPath = new File(z4ConnectedDeviceAddress.get());
            complexListFromDevice = userComplexListController.getComplexListFromFile(deviceDirectoryPath);
        }
        // Copied into an effectively final local so the lambda below can use it.
        List<BaseItem<?>> finalComplexListFromDevice = complexListFromDevice;
        Platform.runLater(() -> {
            userComplexListController.setComplexList(finalComplexListFromDevice);
            userComplexListController.setTitleText(I18N.get("usb_device", true));
            userComplexListController.setBaseItemController(baseItemListSceneController);
            userComplexListController.setUsbDeviceItemListControlPanel();
            userComplexListController.backButtonAction();
            updateBaseItemListContent(userComplexListParent);
            backRunnable = () -> {
                navigationSlideMenu.getUsbDeviceButton().getMenuButton().fire();
            };
            // Closed last, after the list is shown, so the blocked showAndWait in
            // setUsbDeviceSceneParent returns only with the view ready.
            progressIndicatorDialog.close();
        });
    }

    /**
     * Reads device sessions as complexes. Only id 0 does any work: it tries sessions 1 to 5 and
     * wraps each non-null program list in a complex named "S" plus the number, with that number as
     * its id. For example, with sessions 1 and 3 present the result is S1 and S3. Any other id, or
     * no serial device, gives an empty list.
     */
    public List<ComplexModel> loadSessionAction(byte sessionId) {
        List<ComplexModel> complexModelList = new ArrayList<>();
        if (this.getComPortDevice() != null) {
            List<ProgramModel> sessionProgramList = new ArrayList<>();
            try {
                if (sessionId == 0) {
                    for (byte i = 1; i <= 5; i++) {
                        sessionProgramList = this.getComPortDevice().getProgramListBySessionId(i);
                        if (sessionProgramList != null) {
                            ComplexModel complexModel = new ComplexModel("S" + i, Main.getUserGroupModel());
                            complexModel.setId(i);
                            complexModel.setSession(true);
                            complexModel.addChildList(sessionProgramList);
                            complexModelList.add(complexModel);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return complexModelList;
    }

    /**
     * Builds, without starting, a task that appends to the given list. It adds the serial device's
     * complexes, fills each one's programs by complex id, then adds the complexes read from a
     * mounted device's files. Each complex whose programs fail to load is logged and skipped.
     */
    private Task<Void> loadFilesFromDeviceTask(List<BaseItem<?>> complexListFromDevice) {
        return new Task<Void>() {
            @Override
            protected Void call() {
                if (MainController.this.comPortDevice != null) {
                    try {
                        complexListFromDevice.addAll(MainController.this.comPortDevice.getComplexList());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        System.out.println("comPortDevice.getComplexList() exception " + exception.getMessage());
                    }
                    for (BaseItem<?> complex : complexListFromDevice) {
                        // Casts every list element to ComplexModel, including any that were
                        // already in the list passed in.
                        try {
                            ((ComplexModel) complex).setChildList(MainController.this.comPortDevice.getProgramListByComplexId(complex.getId()));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            System.out.println("comPortDevice.getProgramListByComplexId id = " + complex.getId() + " exception " + exception.getMessage());
                        }
                    }
                }
                if (!MainController.this.z4ConnectedDeviceAddress.get().isEmpty()) {
                    File deviceDirectoryPath = new File(MainController.this.z4ConnectedDeviceAddress.get());
                    complexListFromDevice.addAll(MainController.this.userComplexListController.getComplexListFromFile(deviceDirectoryPath));
                }
                return null;
            }
        };
    }

    /**
     * Shows settings, forgets the selection and makes the back action reopen settings.
     */
    public void setSettingSceneParent() {
        snackBarService.getJfxSnackbar().close();
        main_scene.setCenter(settingsParent);
        selectedItem = null;
        backRunnable = () -> {
            navigationSlideMenu.getSettingsButton().getMenuButton().fire();
        };
    }

    /**
     * Shows the SD directory in the shared user-list view, using the last group of
     * dataBaseItemList. Its complexes are copied into a new list, so changes to the list structure
     * do not touch the group's own child list. A selected SD complex, or the parent of a selected
     * program, is reopened.
     */
    public void setSdCardDirectoryScene() {
        if (userComplexListParent != null) {
            // Takes the last element, so dataBaseItemList must be non-empty. When group ids run 1
            // to n in list order, this is the group setDataBaseItemList marks SdDirectory.
            BaseItem<?> sdDirectoryGroup = dataBaseItemList.get(dataBaseItemList.size() - 1);
            List<BaseItem<?>> sdDirectoryList = new ArrayList<>(sdDirectoryGroup.getChildList());
            userComplexListController.setTitleText(I18N.get("SD_directory", true));
            userComplexListController.setComplexList(sdDirectoryList);
            userComplexListController.setBaseItemController(baseItemListSceneController);
            if (selectedItem instanceof ProgramModel) {
                selectedItem = selectedItem.getParentItem();
            }
            if (selectedItem != null) {
                if (selectedItem instanceof ComplexModel && selectedItem.getItemType() == ItemType.SdDirectory) {
                    userComplexListController.setSelectedComplexModel((ComplexModel) selectedItem);
                } else {
                    userComplexListController.backButtonAction();
                }
            } else {
                userComplexListController.backButtonAction();
            }
            updateBaseItemListContent(userComplexListParent);
            backRunnable = () -> {
                navigationSlideMenu.getSdDirectoryButton().getMenuButton().fire();
            };
        }
    }

    /**
     * The item-list root keeps two fixed children and one content slot at index 2. A different
     * parent in the slot is removed and the new one added, so with [title, sub, userList] and
     * mainList given, the result is [title, sub, mainList]. Passing the parent already there
     * changes nothing, and the centre then switches to the item-list scene if needed.
     */
    private void updateBaseItemListContent(Parent contentBox) {
        if (baseItemListSceneController.getRootBox().getChildren().size() == 3 && !baseItemListSceneController.getRootBox().getChildren().get(2).equals(contentBox)) {
            baseItemListSceneController.getRootBox().getChildren().remove(2);
        }
        if (baseItemListSceneController.getRootBox().getChildren().size() == 2) {
            baseItemListSceneController.getRootBox().getChildren().add(contentBox);
        }
        snackBarService.getJfxSnackbar().close();
        if (main_scene.getCenter() != baseItemListParent) {
            main_scene.setCenter(baseItemListParent);
        }
        getNavigationSlideMenu().getEditProgramButton().setDisable(true);
    }

    /**
     * Updates locale names of every item in place and returns the same list. Only Base_Directory
     * items are sorted, complexes within the group and programs within each complex, by their
     * locale names with a collator for the current locale.
     */
    private List<BaseItem<?>> localizationItemList(List<BaseItem<?>> baseItemList) {
        for (BaseItem<?> baseItem : baseItemList) {
            StaticHelpers.updateItemsLocale(baseItem);
            if (baseItem.getItemType() == ItemType.Base_Directory) {
                baseItem.getChildList().sort(Comparator.comparing(BaseItem::getLocaleName, Collator.getInstance(I18N.getLocale())));
                baseItem.getChildList().forEach(item -> {
                    item.getChildList().sort(Comparator.comparing(BaseItem::getLocaleName, Collator.getInstance(I18N.getLocale())));
                });
            }
        }
        return baseItemList;
    }

    /**
     * Reapplies names and sorting to both lists. Both must already be set, because their sizes are
     * read first.
     */
    public void updateDataBaseItemsLocalization() {
        long startTime = System.currentTimeMillis();
        System.out.println("User data base size is " + userFullComplexList.size());
        localizationItemList(userFullComplexList);
        System.out.println("Localization user items time - " + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        System.out.println("Main data base size is " + dataBaseItemList.size());
        localizationItemList(dataBaseItemList);
        System.out.println("Localization main items time - " + (System.currentTimeMillis() - startTime));
    }

    public void setUserFullComplexList(List<BaseItem<?>> userFullComplexList) {
        // The stored list is the one passed in, localised in place.
        this.userFullComplexList = localizationItemList(userFullComplexList);
    }

    public List<BaseItem<?>> getUserFullComplexList() {
        return userFullComplexList;
    }

    public List<BaseItem<?>> getDataBaseItemList() {
        return dataBaseItemList;
    }

    /**
     * Marks every group and its contents Base_Directory, then marks SdDirectory the group whose id
     * equals the list size. For example, with six groups of ids 1 to 6 the one with id 6 becomes
     * SdDirectory. If no id matches, no group is marked.
     */
    public void setDataBaseItemList(List<BaseItem<?>> dataBaseItemList) {
        this.dataBaseItemList = dataBaseItemList;
        for (BaseItem<?> baseItem : this.dataBaseItemList) {
            StaticHelpers.setBaseItemType(baseItem, ItemType.Base_Directory);
        }
        this.dataBaseItemList.stream().filter(baseItem -> baseItem.getId() == dataBaseItemList.size()).findFirst().ifPresent(group -> StaticHelpers.setBaseItemType(group, ItemType.SdDirectory));
        localizationItemList(this.dataBaseItemList);
    }

    public UserComplexListController getUserComplexListController() {
        return userComplexListController;
    }

    /**
     * Finds the live instance in userFullComplexList that matches a given item, a complex by id or
     * a program by parent id then id. It returns null for other types or when nothing matches, so
     * callers get the object whose changes the user views see.
     */
    public BaseItem<?> getCurrentUserItem(BaseItem<?> baseItem) {
        if (baseItem instanceof ComplexModel) {
            return userFullComplexList.stream().filter(item -> item.getId() == baseItem.getId()).findFirst().orElse(null);
        } else if (baseItem instanceof ProgramModel) {
            BaseItem<?> findingComplex = userFullComplexList.stream().filter(item -> item.getId() == baseItem.getParentId()).findFirst().orElse(null);
            if (findingComplex == null) {
                return null;
            } else {
                return findingComplex.getChildList().stream().filter(item -> item.getId() == baseItem.getId()).findFirst().orElse(null);
            }
        }
        return null;
    }

    public void setSelectedItem(BaseItem<?> selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Inserts a program into its parent user complex and saves it. With startIndex above -1 it is
     * placed at that index and every child is renumbered from 1, so with three children and
     * startIndex 1 the numbers become 1 to 4 and all children are saved again. With -1 it is
     * appended with an order number equal to the count before adding, 3 in that example. If no
     * parent complex matches, nothing changes and nothing is saved.
     */
    public void addProgramToUserComplexList(int startIndex, ProgramModel programModel) {
        long startTime = System.currentTimeMillis();
        try {
            Optional<ComplexModel> complexModelOptional = userFullComplexList.stream().filter(complexModel -> complexModel.getId() == programModel.getParentId()).map(element -> (ComplexModel) element).findFirst();
            complexModelOptional.ifPresent(complexModel -> {
                if (startIndex > -1) {
                    complexModel.getChildList().add(startIndex, programModel);
                    for (int i = 0; i < complexModel.getChildList().size(); i++) {
                        ProgramModel programModelTemp = complexModel.getChildList().get(i);
                        programModelTemp.setOrderNumber(i + 1);
                    }
                    Main.getUserProgramService().saveProgramModel(programModel);
                    Main.getUserProgramService().updateProgramModel(complexModel.getChildList());
                } else {
                    programModel.setOrderNumber(complexModel.getChildList().size());
                    complexModel.addChild(programModel);
                    Main.getUserProgramService().saveProgramModel(programModel);
                }
                complexModel.updateSearchItem();
            });
            System.out.printf("Time for copping complex to list %d\n", System.currentTimeMillis() - startTime);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Adds programs to the user complex whose id matches the first program's parent id, so the
     * list must be non-empty; get(0) throws otherwise. Inserting renumbers all children from 1.
     * Appending numbers the new programs from the old size, so four children plus two new ones
     * gives 4 and 5. All new programs are saved, and the whole child list is updated only after an
     * insert.
     */
    public void addProgramListToUserComplexList(int startIndex, List<ProgramModel> programModelList) {
        Optional<ComplexModel> complexModelOptional = userFullComplexList.stream().filter(complexModel -> complexModel.getId() == programModelList.get(0).getParentId()).map(element -> (ComplexModel) element).findFirst();
        long startTime = System.currentTimeMillis();
        // Printed right after startTime is taken, before any copying, so the time shown is close
        // to zero.
        System.out.printf("Time for copping list %d\n", System.currentTimeMillis() - startTime);
        complexModelOptional.ifPresent(complexModel -> {
            if (startIndex > -1) {
                complexModel.getChildList().addAll(startIndex, programModelList);
                for (int i = 0; i < complexModel.getChildList().size(); i++) {
                    complexModel.getChildList().get(i).setOrderNumber(i + 1);
                }
            } else {
                for (int i = 0; i < programModelList.size(); i++) {
                    programModelList.get(i).setOrderNumber(complexModel.getChildList().size() + i);
                }
                complexModel.addChildList(programModelList);
            }
            Main.getUserProgramService().saveProgramModel(programModelList);
            if (startIndex > -1) {
                Main.getUserProgramService().updateProgramModel(complexModel.getChildList());
            }
        });
    }

    /**
     * Sets the type on each given item and on its live copy from getCurrentUserItem, so every item
     * must exist in userFullComplexList. The change is persisted only when the first element is a
     * ComplexModel, and then every element is cast to ComplexModel. A null or empty list does
     * nothing.
     */
    public void changeItemType(List<BaseItem<?>> baseItemList, ItemType itemType) {
        if (baseItemList == null || baseItemList.size() == 0) return;
        for (BaseItem<?> baseItem : baseItemList) {
            BaseItem<?> item = this.getCurrentUserItem(baseItem);
            item.setItemType(itemType);
            baseItem.setItemType(itemType);
        }
        if (baseItemList.get(0) instanceof ComplexModel) {
            Main.getUserComplexService().updateItemType(baseItemList.stream().map(item -> (ComplexModel) item).collect(Collectors.toList()));
        }
    }

    /**
     * An id of -1 marks a complex that is not stored yet: it gets the user group as parent,
     * localised names, a save and a place in the list. Any other id is only updated in storage,
     * with the list left as it is.
     */
    public void addComplexToUserComplexList(ComplexModel complexModel) {
        if (complexModel.getId() == -1) {
            complexModel.setParentItem(Main.getUserGroupModel());
            StaticHelpers.updateItemsLocale(complexModel);
            Main.getUserComplexService().saveComplexModel(complexModel);
            this.getUserFullComplexList().add(complexModel);
        } else {
            Main.getUserComplexService().update(complexModel);
        }
    }

    /**
     * Reparents every complex to the user group, tags it UserProgram, saves them together and
     * appends them to the live list. An empty list returns before any service call.
     */
    public void addComplexListToUserComplexList(List<ComplexModel> complexModelList) {
        if (complexModelList.size() == 0) {
            return;
        }
        complexModelList.forEach(item -> {
            item.setParentItem(Main.getUserGroupModel());
            item.setItemType(ItemType.UserProgram);
        });
        Main.getUserComplexService().saveComplexModel(complexModelList);
        userFullComplexList.addAll(complexModelList);
    }

    /**
     * Reparents to the main database group, tags Base_Directory and saves. Only storage changes
     * here; dataBaseItemList is left as is.
     */
    public void addComplexListToMainComplexList(List<ComplexModel> complexModelList) {
        if (complexModelList.size() == 0) {
            return;
        }
        complexModelList.forEach(item -> {
            item.setParentItem(Main.getMainDbDeviceGroup());
            item.setItemType(ItemType.Base_Directory);
        });
        Main.getMainDbComplexService().saveComplexModel(complexModelList);
    }

    /**
     * Localises, saves and appends the complex without changing its parent or type, unlike
     * addComplexListToUserComplexList.
     */
    public void addUserComplexToList(ComplexModel complexModel) {
        StaticHelpers.updateItemsLocale(complexModel);
        Main.getUserComplexService().saveComplexModel(complexModel);
        userFullComplexList.add(complexModel);
    }

    /**
     * A null list leaves the clipboard unchanged, while an empty list clears it. The items are
     * copied by reference.
     */
    public void setItemsToClipboard(List<BaseItem<?>> baseItemList) {
        if (baseItemList == null) {
            return;
        }
        baseItemsClipboard.clear();
        baseItemsClipboard.addAll(baseItemList);
    }

    public List<BaseItem<?>> getItemsFromClipboard() {
        return baseItemsClipboard;
    }

    public BorderPane getMainScene() {
        return main_scene;
    }

    public NavigationSlideMenu getNavigationSlideMenu() {
        return navigationSlideMenu;
    }

    /**
     * Changes only the in-memory tree, with nothing deleted from storage. A complex is removed by
     * List.remove equality, and a program from the child list of the complex that matches its
     * parent id.
     */
    public void removeItemFromUserList(BaseItem<?> baseItem) {
        if (baseItem instanceof ComplexModel) {
            userFullComplexList.remove(baseItem);
        }
        if (baseItem instanceof ProgramModel) {
            BaseItem<?> findingComplex = userFullComplexList.stream().filter(item -> item.getId() == baseItem.getParentId()).findFirst().orElse(null);
            if (findingComplex != null) {
                findingComplex.getChildList().remove(baseItem);
            }
        }
    }

    /**
     * Deletes each item from storage and removes it from the live tree by id. A program is deleted
     * only when its parent complex is found in userFullComplexList.
     */
    public void removeItemsFromUserList(List<BaseItem<?>> baseItemList) {
        for (BaseItem<?> baseItem : baseItemList) {
            if (baseItem instanceof ComplexModel) {
                Main.getUserComplexService().deleteComplexModel((ComplexModel) baseItem);
                userFullComplexList.removeIf(item -> item.getId() == baseItem.getId());
            }
            if (baseItem instanceof ProgramModel) {
                BaseItem<?> findingComplex = userFullComplexList.stream().filter(item -> item.getId() == baseItem.getParentId()).findFirst().orElse(null);
                if (findingComplex != null) {
                    Main.getUserProgramService().deleteProgramModel((ProgramModel) baseItem);
                    findingComplex.getChildList().removeIf(item -> item.getId() == baseItem.getId());
                }
            }
        }
    }

    public FtpUtil getFtpUtil() {
        return ftpUtil;
    }

    /**
     * Shuts down in order: closes the serial port, cancels the poll with interruption and stops
     * the executor, closes the FTP connection, then ends the process and closes the main window.
     * It relies on initialize having set scheduledFuture.
     */
    public void closeApplication() {
        if (this.comPortDevice != null) {
            System.out.println("Is com port closed " + this.comPortDevice.closeSerialPort());
        }
        getScheduledFuture().cancel(true);
        getScheduledExecutorService().shutdownNow();
        try {
            this.ftpUtil.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Main.closeWindowsApplicationProcess();
        Main.getPrimaryStage().close();
    }

    /**
     * Renames the live user complex, setting both name and locale name so the new text shows
     * whatever the locale, and stores it through its Complex entity. An unknown id leaves
     * everything unchanged.
     */
    public void updateComplexName(String complexName, long complexId) {
        BaseItem<?> complexModel = userFullComplexList.stream().filter(complex -> complex.getId() == complexId).findFirst().orElse(null);
        if (complexModel == null) {
            return;
        }
        complexModel.setName(complexName);
        complexModel.setLocaleName(complexName);
        Complex complex = (Complex) complexModel.getDataItem(true);
        Main.getUserComplexService().updateName(complex);
    }

    /**
     * Case-insensitive substring search on each item's search path over main-database complexes
     * and programs, then user complexes and programs, with complexes included only when
     * withParents is true. An empty search text matches every item. The sort by type number is
     * stable, so items of the same type keep this traversal order.
     */
    public List<BaseItem<?>> searchForFullBaseItems(String searchName, boolean withParents) {
        long startTime = System.currentTimeMillis();
        List<BaseItem<?>> resultList = new ArrayList<>();
        for (BaseItem<?> baseGroup : dataBaseItemList) {
            for (BaseItem<?> baseComplex : baseGroup.getChildList()) {
                if (withParents) {
                    if (baseComplex.getItemSearchPathProperty().toLowerCase().contains(searchName.toLowerCase())) {
                        resultList.add(baseComplex);
                    }
                }
                resultList.addAll(baseComplex.getChildList().stream().filter(item -> item.getItemSearchPathProperty().toLowerCase().contains(searchName.toLowerCase())).collect(Collectors.toList()));
            }
        }
        for (BaseItem<?> userComplex : userFullComplexList) {
            if (withParents) {
                if (userComplex.getItemSearchPathProperty().toLowerCase().contains(searchName.toLowerCase())) {
                    resultList.add(userComplex);
                }
            }
            resultList.addAll(userComplex.getChildList().stream().filter(item -> item.getItemSearchPathProperty().toLowerCase().contains(searchName.toLowerCase())).collect(Collectors.toList()));
        }
        System.out.println("Search time is " + (System.currentTimeMillis() - startTime));
        resultList.sort(Comparator.comparingInt(o -> o.getItemType().getTypeNumber()));
        return resultList;
    }

    /**
     * Saves one complex to the mounted device's directory. It does nothing when there is no
     * address or the path no longer exists, and the success message always reports a count of 1.
     */
    public void saveComplexToDeviceAction(ComplexModel complexModel) {
        if (getZ4ConnectedDeviceAddress().isEmpty()) {
            return;
        }
        long startTime = System.currentTimeMillis();
        File file = new File(getZ4ConnectedDeviceAddress());
        if (file.exists()) {
            SaveLoadItemsService.saveComplexToFile(complexModel, file.getAbsolutePath());
            this.snackBarService.getInformationSnackBar(I18N.get("selected_complexes_saved_successfully", false, 1));
            System.out.printf("Time for saving is %d%n", System.currentTimeMillis() - startTime);
        }
    }

    /**
     * The work runs on its own thread while the modal dialog blocks. A refused or failed write is
     * shown as a warning, and the dialog is closed in finally, so it closes even then.
     */
    public void updateComplexModelInDevice(ComplexModel complexModel) {
        if (this.comPortDevice != null) {
            ProgressIndicatorDialog progressIndicatorDialog = new ProgressIndicatorDialog();
            Thread updateThread;
            // Ids below 10 are device sessions rather than stored complexes
            if (complexModel.getId() < 10) {
                // Session ids here are small, 1 to 5 from loadSessionAction, so the cast to byte
                // keeps their value.
                byte sessionId = (byte) complexModel.getId();
                // Length of each per-language name slot sent to the device: 15, or 20 for
                // SWEEPER_CT_3. The same rule is used in saveComplexListToDevice and
                // saveProgramListToDeviceSessionAction.
                int languageSize = 15;
                if (this.getComPortDevice().getDeviceName().equals("SWEEPER_CT_3")) {
                    languageSize = 20;
                }
                // Read on the calling thread before the worker starts, so any warning from it is
                // shown before the write.
                List<Integer> deviceLanguageIndexes = this.getCurrentDeviceLanguages();
                for (ProgramModel programModel : complexModel.getChildList()) {
                    programModel.setNamesArray(I18N.getAllNames(programModel.getName(), deviceLanguageIndexes, languageSize));
                }
                updateThread = new Thread(() -> {
                    try {
                        if (!HostAnswers.IsResultOk(this.comPortDevice.writeProgramModelListToDeviceSessionSweeper(sessionId, complexModel.getChildList()))) {
                            Platform.runLater(() -> this.snackBarService.getWarningSnackBar(I18N.get("session_was_not_saved_message", false, sessionId)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Platform.runLater(() -> this.snackBarService.getWarningSnackBar("writeSessionToDevice exception " + e));
                    } finally {
                        Platform.runLater(progressIndicatorDialog::close);
                    }

                });
            } else {
                updateThread = new Thread(() -> {
                    try {
                        // Non-session complexes go through the device's own update method, and
                        // only exceptions are reported.
                        this.comPortDevice.updateComplexModelInDevice(complexModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Platform.runLater(() -> this.snackBarService.getWarningSnackBar("updateComplexModelInDevice exception " + e));
                    } finally {
                        Platform.runLater(progressIndicatorDialog::close);
                    }

                });
            }
            updateThread.start();
            progressIndicatorDialog.showAndWait();
        }
    }

    /**
     * The device returns its language indexes as comma-separated text, so "0,3,7" becomes [0, 3,
     * 7]. A read or parse error shows a warning on the calling thread and returns the indexes
     * parsed before it. Without a serial device the list is empty.
     */
    public List<Integer> getCurrentDeviceLanguages() {
        List<Integer> languageList = new ArrayList<>();
        if (this.comPortDevice != null) {
            try {
                byte[] bytes = this.comPortDevice.getDeviceLanguageList();
                // new String(bytes) decodes with the platform default charset.
                String[] indexStringArray = new String(bytes).split(",");
                for (String s : indexStringArray) {
                    languageList.add(Integer.parseInt(s));
                }
            } catch (Exception e) {
                this.getSnackBarService().getWarningSnackBar(e.getMessage());
            }
        }
        return languageList;
    }

    /**
     * Saves complexes to the serial device, or to the mounted device when there is no serial one,
     * on a worker thread behind the shared modal dialog. For the serial device it first fills the
     * per-language name arrays and flags any complex whose bin size exceeds 25580, so sizes 20000
     * and 26000 flag an overflow. An overflow needs a yes in the confirmation dialog, and a no
     * saves nothing.
     */
    public void saveComplexListToDevice(List<ComplexModel> complexModelList, boolean restore, boolean useNewMode) {
        if (userComplexListParent != null) {
            if (this.comPortDevice != null) {
                boolean sizeOverflow = false;
                for (ComplexModel complexModel : complexModelList) {
                    long complexSize = complexModel.getBinSize();
                    if (complexSize > 25580) {
                        sizeOverflow = true;
                    }
                }
                int languageSize = 15;
                if (this.getComPortDevice().getDeviceName().equals("SWEEPER_CT_3")) {
                    languageSize = 20;
                }
                List<Integer> deviceLanguageIndexes = this.getCurrentDeviceLanguages();
                for (ComplexModel complexModel : complexModelList) {
                    complexModel.setNamesArray(I18N.getAllNames(complexModel.getName(), deviceLanguageIndexes, languageSize));
                    for (ProgramModel programModel : complexModel.getChildList()) {
                        programModel.setNamesArray(I18N.getAllNames(programModel.getName(), deviceLanguageIndexes, languageSize));
                    }
                }
                // PARTNER_CT only: the dialog is informational, since the list is converted by
                // checkComplexForPartner whatever the answer.
                if (this.getComPortDevice().getDeviceName().equals("PARTNER_CT")) {
                    YesNoDialog yesNoDialog = new YesNoDialog(I18N.createStringBinding("save_to_device", true),
                            I18N.createStringBinding("device_not_support_channel1", true));
                    yesNoDialog.getRoot().setStyle("-fx-pref-width: 795px;-fx-pref-height: 240px;-fx-max-width: 795px;-fx-max-height: 240px;-fx-min-width: 795px;-fx-min-height: 240px;");
                    yesNoDialog.showAndWait();
                    complexModelList = FrequencyModelService.checkComplexForPartner(complexModelList);
                }
                // Copied into an effectively final local because complexModelList may be
                // reassigned above and is used in the worker lambdas.
                List<ComplexModel> finalComplexModelList = complexModelList;
                if (sizeOverflow) {
                    YesNoDialog yesNoDialog = new YesNoDialog(I18N.createStringBinding("save_to_device", true),
                            I18N.createStringBinding("complex_max_size_for_saving_warning_message", true));
                    yesNoDialog.getRoot().setStyle("-fx-pref-width: 795px;-fx-pref-height: 240px;-fx-max-width: 795px;-fx-max-height: 240px;-fx-min-width: 795px;-fx-min-height: 240px;");
                    yesNoDialog.showAndWait();
                    if (yesNoDialog.isResult()) {
                        new Thread(() -> saveComplexListToDeviceAction(finalComplexModelList, restore, useNewMode, progressIndicatorDialog)).start();
                        progressIndicatorDialog.showAndWait();
                    }
                } else {
                    new Thread(() -> saveComplexListToDeviceAction(finalComplexModelList, restore, useNewMode, progressIndicatorDialog)).start();
                    progressIndicatorDialog.showAndWait();
                }
            } else {
                // No serial device: the worker goes straight to the mounted-device branch of
                // saveComplexListToDeviceAction, which closes the dialog even when there is no
                // address.
                List<ComplexModel> finalComplexModelList1 = complexModelList;
                new Thread(() -> saveComplexListToDeviceAction(finalComplexModelList1, restore, useNewMode, progressIndicatorDialog)).start();
                progressIndicatorDialog.showAndWait();
            }
        }
    }

    /**
     * Worker body for saveComplexListToDevice. With restore it first clears the device: every
     * complex on the serial device, or every entry in the mounted directory. It then writes all
     * complexes, reporting success only on an OK answer from the serial device. Snack bar calls
     * here run on this worker thread, and the dialog is closed on the FX thread on every normal
     * path.
     */
    private void saveComplexListToDeviceAction(List<ComplexModel> complexModelList, boolean restore, boolean useNewMode, ProgressIndicatorDialog progressIndicatorDialog) {
        long startTime = System.currentTimeMillis();
        if (this.comPortDevice != null) {
            if (restore) {
                try {
                    // A failed clear is only logged, and the write below still runs.
                    this.comPortDevice.deleteAllComplexes();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    System.out.println("Delete all complex exception " + exception.getMessage());
                }
            }
            try {
                if (HostAnswers.IsResultOk(this.comPortDevice.writeComplexModelToDevice(complexModelList, true))) {
                    this.snackBarService.getInformationSnackBar(I18N.get("selected_complexes_saved_successfully", true, complexModelList.size()));
                    System.out.printf("Time for saving is %d%n", System.currentTimeMillis() - startTime);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                this.snackBarService.getWarningSnackBar("writeComplexModelToDevice exception " + exception);
                System.out.println("writeComplexModelToDevice exception " + exception);
            }
        } else {
            if (getZ4ConnectedDeviceAddress().isEmpty()) {
                Platform.runLater(progressIndicatorDialog::close);
                return;
            }
            File deviceFile = new File(getZ4ConnectedDeviceAddress());
            if (restore) {
                // Deletes the entries directly inside the device directory. The result of each
                // delete is only printed.
                for (File file : Objects.requireNonNull(deviceFile.listFiles())) {
                    if (file.exists()) {
                        if (file.delete()) {
                            System.out.println("file was deleted successfully");
                        } else {
                            System.out.println("file wasn't deleted");
                        }
                    }
                }
            }
            if (deviceFile.exists()) {
                for (ComplexModel complexModel : complexModelList) {
                    SaveLoadItemsService.saveComplexToFile(complexModel, deviceFile.getAbsolutePath());
                }
                this.snackBarService.getInformationSnackBar(I18N.get("selected_complexes_saved_successfully", false, complexModelList.size()));
                System.out.printf("Time for saving is %d%n", System.currentTimeMillis() - startTime);
            }
        }
        Platform.runLater(progressIndicatorDialog::close);
    }

    /**
     * Writes programs to one device session, synchronously on the calling thread. It fills the
     * name arrays, then sums the programs' bin sizes against 25580, so three programs of 9000 each
     * give 27000 and need confirmation. A declined confirmation writes nothing. Exceptions are
     * shown through the information snack bar.
     */
    public void saveProgramListToDeviceSessionAction(byte sessionId, List<ProgramModel> programModelList) {
        long startTime = System.currentTimeMillis();
        if (this.comPortDevice != null) {
            int languageSize = 15;
            if (this.getComPortDevice().getDeviceName().equals("SWEEPER_CT_3")) {
                languageSize = 20;
            }
            List<Integer> deviceLanguageIndexes = this.getCurrentDeviceLanguages();
            for (ProgramModel programModel : programModelList) {
                programModel.setNamesArray(I18N.getAllNames(programModel.getName(), deviceLanguageIndexes, languageSize));
            }
            boolean sizeOverflow = false;
            long dataSize = programModelList.stream().mapToLong(ProgramModelService::getBinSize).sum();
            if (dataSize > 25580) {
                sizeOverflow = true;
            }
            if (sizeOverflow) {
                YesNoDialog yesNoDialog = new YesNoDialog(I18N.createStringBinding("save_to_device", true),
                        I18N.createStringBinding("complex_max_size_for_saving_warning_message", true));
                yesNoDialog.getRoot().setStyle("-fx-pref-width: 795px;-fx-pref-height: 240px;-fx-max-width: 795px;-fx-max-height: 240px;-fx-min-width: 795px;-fx-min-height: 240px;");
                yesNoDialog.showAndWait();
                if (yesNoDialog.isResult()) {
                    try {
                        if (HostAnswers.IsResultOk(this.comPortDevice.writeProgramModelListToDeviceSessionSweeper(sessionId, programModelList))) {
                            this.snackBarService.getInformationSnackBar(I18N.get("session_was_saved_successfully_message", false, sessionId));
                            System.out.printf("Time for saving is %d%n", System.currentTimeMillis() - startTime);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        System.out.println("writeSessionToDevice exception " + exception);
                        this.snackBarService.getInformationSnackBar("writeSessionToDevice exception " + exception);
                    }
                }
            } else {
                try {
                    if (HostAnswers.IsResultOk(this.comPortDevice.writeProgramModelListToDeviceSessionSweeper(sessionId, programModelList))) {
                        this.snackBarService.getInformationSnackBar(I18N.get("session_was_saved_successfully_message", false, sessionId));
                        System.out.printf("Time for saving is %d%n", System.currentTimeMillis() - startTime);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    System.out.println("writeSessionToDevice exception " + exception);
                    this.snackBarService.getInformationSnackBar("writeSessionToDevice exception " + exception);
                }
            }
        }
    }

    /**
     * Deletes complexes from the serial device and, when a mounted address exists, their files as
     * well. errorMessage keeps only the latest failure, so with two failures only the second is
     * shown, and any failure replaces the success message with a warning.
     */
    public void deleteSelectedComplexesFromDevice(List<ComplexModel> complexModelList, boolean removeAll) {
        String errorMessage = "";
        if (this.getComPortDevice() != null) {
            // removeAll clears all stored complexes at once; session complexes are then deleted
            // one by one as files by their names.
            if (removeAll) {
                try {
                    this.getComPortDevice().deleteAllComplexes();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    errorMessage = "Delete all complex exception: " + exception.getMessage();
                    System.out.println(errorMessage);
                }
                for (ComplexModel complexModel : complexModelList) {
                    if (complexModel.isSession()) {
                        try {
                            this.getComPortDevice().deleteFile(complexModel.getName());
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            } else {
                // Becomes true as soon as one non-session complex is processed, even if its delete
                // fails, so the device's complex list file is then rewritten with the given list.
                boolean isUpdateComplexList = false;
                for (BaseItem<?> item : complexModelList) {
                    if (((ComplexModel) item).isSession()) {
                        try {
                            this.getComPortDevice().deleteFile(item.getName());
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        try {
                            isUpdateComplexList = true;
                            this.getComPortDevice().deleteAllProgramsByComplexId(item.getId());
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            errorMessage = "deleteAllProgramsByComplexId " + item.getId() + " exception " + exception.getMessage();
                            System.out.println(errorMessage);
                        }
                    }
                }
                if (isUpdateComplexList) {
                    try {
                        this.getComPortDevice().updateComplexListFileData(complexModelList);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        errorMessage = "updateComplexListFileData exception " + exception.getMessage();
                        System.out.println(errorMessage);
                    }
                }
            }
        }
        if (!this.getZ4ConnectedDeviceAddress().isEmpty()) {
            for (ComplexModel item : complexModelList) {
                // Each complex's own file path is used here, not the device address.
                File file = new File(item.getFilePath());
                if (file.exists()) {
                    if (file.delete()) {
                        System.out.println("File was deleted successfully");
                    } else {
                        errorMessage = "File wasn't deleted";
                        System.out.println(errorMessage);
                    }
                } else {
                    errorMessage = "File wasn't exist";
                    System.out.println(errorMessage);
                }
            }
        }
        if (errorMessage.isEmpty()) {
            this.getSnackBarService().getInformationSnackBar(I18N.get("selected_complexes_were_deleted", false, complexModelList.size()));
        } else {
            this.getSnackBarService().getWarningSnackBar(errorMessage);
        }
    }

    /**
     * May be null. The poll task replaces it on the executor thread whenever the port is missing
     * or closed.
     */
    public ComPortDevice getComPortDevice() {
        return comPortDevice;
    }

    public ScheduledFuture<?> getScheduledFuture() {
        return scheduledFuture;
    }

    public ScheduledExecutorService getScheduledExecutorService() {
        return scheduledExecutorService;
    }

    public SnackBarService getSnackBarService() {
        return snackBarService;
    }

    /**
     * Plain read of the flag that the poll task sets on every run that finds no mounted address.
     */
    public boolean isCheckDeviceConnectionProperty() {
        return checkDeviceConnectionProperty.get();
    }

    public SimpleBooleanProperty checkDeviceConnectionProperty() {
        return checkDeviceConnectionProperty;
    }
}
