/*
 * Holds the application-wide state in static fields that start fills in order, and other classes
 * read them through the static getters. The service, model and controller getters return null
 * until start has set them. After the window is shown, two daemon tasks load the frequencies of
 * every program: one for the catalogue tree and one for the user complexes. The window can
 * therefore appear before loading ends, and code that reads a program's child list early may find
 * it not yet filled.
 */
package sample;

import Controllers.MainController;
import Data.Entities.Group;
import Data.Models.BaseItem;
import Data.Models.FrequencyModel;
import Data.Models.GroupModel;
import Data.Models.ProgramModel;
import Data.Services.ComplexService;
import Data.Services.FrequencyService;
import Data.Services.GroupService;
import Data.Services.ProgramService;
import Enums.CompanyType;
import Enums.DeviceType;
import Helpers.ConfigPropertiesService;
import Helpers.I18N;
import Helpers.StaticHelpers;
import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import net.samuelcampos.usbdrivedetector.utils.OSType;
import net.samuelcampos.usbdrivedetector.utils.OSUtils;

/**
 * Starts the program: data folder and config, both databases, then the main window.
 */
public class Main extends Application {

    private static Stage primaryStage;
    private static Parent mainParent;
    /**
     * volatile so that a change made on one thread is seen by the others; SWEEPER_CT holds until
     * setDeviceType is called.
     */
    private static volatile DeviceType deviceType = DeviceType.SWEEPER_CT;
    private static CompanyType companyType;
    private static ConfigPropertiesService configPropertiesService;
    private static ComplexService userComplexService;
    private static ProgramService userProgramService;
    private static FrequencyService userFrequencyService;
    private static GroupModel userGroupModel;
    private static ComplexService mainDbComplexService;
    private static FrequencyService mainDbFrequencyService;
    private static GroupModel mainDbDeviceGroup;
    private static MainController mainController;
    /**
     * Set and cleared only by the two key filters registered in start.
     */
    private static boolean mKeyActive = false;

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) throws Exception {
        primaryStage = stage;
        File dataFolder = getDataFolderPath();
        // mkdirs creates the folder and any missing parents; nothing happens when it already
        // exists.
        dataFolder.mkdirs();
        configPropertiesService = new ConfigPropertiesService(new File(dataFolder, "config.property"));
        companyType = configPropertiesService.getCompanyType();

        // The user database is created at first start with its one group, the parent of every user complex.
        String userDbPath = new File(dataFolder, "user.db").getAbsolutePath();
        GroupService userGroupService = new GroupService(userDbPath);
        userComplexService = new ComplexService(userDbPath);
        userProgramService = new ProgramService(userDbPath);
        userFrequencyService = new FrequencyService(userDbPath);
        if (userGroupService.getAll().isEmpty()) {
            Group group = new Group();
            group.setName("user");
            userGroupService.save(group);
        }
        // The first stored group is used; the check above makes sure at least one exists.
        userGroupModel = new GroupModel(userGroupService.getAll().get(0));
        // Copied so the list given to the controller and to the loading task is separate from the
        // group model's own list.
        List<BaseItem<?>> userComplexList = new ArrayList<>(userGroupModel.getChildList());

        // The catalogue ships with the program and is put into the data folder at first start.
        File mainDbFile = new File(dataFolder, "main.db");
        if (!mainDbFile.exists()) {
            // ExportResource throws when the resource is missing, and that ends start.
            StaticHelpers.ExportResource("database/main.db", dataFolder.toPath(), false);
        }
        String mainDbPath = mainDbFile.getAbsolutePath();
        mainDbComplexService = new ComplexService(mainDbPath);
        mainDbFrequencyService = new FrequencyService(mainDbPath);
        List<BaseItem<?>> dataBaseItemList = new ArrayList<>();
        for (Group group : new GroupService(mainDbPath).getAll()) {
            dataBaseItemList.add(new GroupModel(group));
        }
        // Sorted by id so the group with the highest id is last; that last group is taken as the
        // device group.
        dataBaseItemList.sort(Comparator.comparingInt(BaseItem::getId));
        mainDbDeviceGroup = (GroupModel) dataBaseItemList.get(dataBaseItemList.size() - 1);

        // The bundle follows I18N's current locale, so the FXML texts appear in the language
        // already chosen.
        FXMLLoader loader = new FXMLLoader(Main.class.getResource("/fxml/main_scene.fxml"),
                ResourceBundle.getBundle(getResourceName(), I18N.getLocale()));
        mainParent = loader.load();
        mainController = loader.getController();
        // Both lists go to the controller before any frequencies are loaded; the tasks at the end
        // fill the same program objects later.
        mainController.setUserFullComplexList(userComplexList);
        mainController.setDataBaseItemList(dataBaseItemList);

        Scene scene;
        if (OSUtils.getOsType() == OSType.WINDOWS) {
            // The custom title bar exists only on Windows, so the window there has no decorations
            // and is dragged by that top panel.
            BorderlessScene borderlessScene = new BorderlessScene(stage, StageStyle.TRANSPARENT, mainParent);
            borderlessScene.removeDefaultCSS();
            borderlessScene.setMoveControl(mainController.getMainScene().getTop());
            scene = borderlessScene;
        } else {
            scene = new Scene(mainParent);
        }
        // The M key held down while an action starts is read through isMKeyActive.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.M) {
                mKeyActive = true;
            }
        });
        scene.addEventFilter(KeyEvent.KEY_RELEASED, event -> {
            if (event.getCode() == KeyCode.M) {
                mKeyActive = false;
            }
        });
        stage.setScene(scene);
        stage.setTitle(configPropertiesService.getApplicationName());
        Rectangle2D bounds = getScreenBounds();
        // Starts at 1280 by 800 at most and shrinks to the visible area of the primary screen;
        // e.g. a visible area of 1366 by 728 gives 1280 by 728.
        stage.setWidth(Math.min(1280, bounds.getWidth()));
        stage.setHeight(Math.min(800, bounds.getHeight()));
        // Closing the window goes through the controller's shutdown path.
        stage.setOnCloseRequest(event -> mainController.closeApplication());
        stage.show();

        // Started after show, so the window is usable while frequencies load; the two tasks run in
        // parallel.
        startTask(getFillProgramsChildListTask(dataBaseItemList, true));
        startTask(getFillProgramsChildListTask(userComplexList, false));
    }

    private static void startTask(Task<Void> task) {
        Thread thread = new Thread(task);
        // Daemon threads do not keep the JVM alive, so exiting does not wait for unfinished
        // loading.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Loads the frequencies of every program below the given items (groups, complexes or programs), from
     * the catalogue when isMainDataBase is true, else from the user database.
     */
    public static Task<Void> getFillProgramsChildListTask(List<BaseItem<?>> baseItemList, boolean isMainDataBase) {
        // The service is chosen when the task is created, so start must already have set it.
        FrequencyService frequencyService = isMainDataBase ? mainDbFrequencyService : userFrequencyService;
        // The input list is copied here, and each child list is copied again before it is walked,
        // so changes to those lists while the task runs do not disturb the loop.
        List<BaseItem<?>> items = new ArrayList<>(baseItemList);
        return new Task<>() {
            @Override
            protected Void call() {
                fill(items);
                return null;
            }

            private void fill(List<? extends BaseItem<?>> list) {
                for (BaseItem<?> item : new ArrayList<>(list)) {
                    // Recursion stops at programs: their children are frequency models read by
                    // program id, and they replace any earlier child list. Groups and complexes
                    // are walked further down.
                    if (item instanceof ProgramModel) {
                        ProgramModel programModel = (ProgramModel) item;
                        List<FrequencyModel> frequencyModelList = new ArrayList<>();
                        frequencyService.getAll(programModel.getId()).forEach(frequency -> frequencyModelList.add(new FrequencyModel(frequency)));
                        // Sorted so the list follows each frequency's order number, not the order
                        // the database returns.
                        frequencyModelList.sort(Comparator.comparingInt(FrequencyModel::getOrderNumber));
                        programModel.setChildList(frequencyModelList);
                    } else {
                        fill(item.getChildList());
                    }
                }
            }
        };
    }

    public static File getDataFolderPath() {
        // A dot folder in the user's home directory that holds config.property, user.db and
        // main.db.
        return new File(System.getProperty("user.home"), ".frequency_programs");
    }

    public static String getResourceName() {
        return "bundles.strings";
    }

    public static MainController getMainController() {
        return mainController;
    }

    public static Stage getPrimaryStage() {
        return primaryStage;
    }

    public static Parent getMainParent() {
        return mainParent;
    }

    public static DeviceType getDeviceType() {
        return deviceType;
    }

    public static void setDeviceType(DeviceType deviceType) {
        Main.deviceType = deviceType;
    }

    public static CompanyType getCompanyType() {
        return companyType;
    }

    public static ConfigPropertiesService getConfigPropertiesService() {
        return configPropertiesService;
    }

    public static ComplexService getUserComplexService() {
        return userComplexService;
    }

    public static ProgramService getUserProgramService() {
        return userProgramService;
    }

    public static GroupModel getUserGroupModel() {
        return userGroupModel;
    }

    public static ComplexService getMainDbComplexService() {
        return mainDbComplexService;
    }

    public static GroupModel getMainDbDeviceGroup() {
        return mainDbDeviceGroup;
    }

    public static boolean isMKeyActive() {
        return mKeyActive;
    }

    public static Rectangle2D getScreenBounds() {
        return Screen.getPrimary().getVisualBounds();
    }

    /**
     * Ends the program once the window closes; the packaged Windows launcher also needs the process ended.
     */
    public static void closeWindowsApplicationProcess() {
        Platform.exit();
        // On other systems only the FX runtime is stopped, and the JVM ends once no non-daemon
        // threads remain.
        if (OSUtils.getOsType() == OSType.WINDOWS) {
            System.exit(0);
        }
    }
}
