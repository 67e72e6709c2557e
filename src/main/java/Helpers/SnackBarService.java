/*
 * Builds and shows snackbar notifications in one JFXSnackbar attached to the given pane. Two
 * getCanceledSnackBar variants show a five-second countdown with a cancel button and run a
 * supplied action only if the countdown ends without a cancel. The other methods show information,
 * warning or linked-item messages near the bottom of the pane. Countdown ticks run on a
 * single-thread scheduler, but every UI change and counter update goes to the JavaFX thread
 * through Platform.runLater.
 */
package Helpers;

import Controls.JFXSnackbar;

import Enums.ItemType;

import Interfaces.ChangeItemType;
import Interfaces.Deleted;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.Duration;

import sample.Main;

public class SnackBarService {
    /**
     * One snackbar serves the whole service; each show method reuses it and changes its width and
     * position.
     */
    private final JFXSnackbar jfxSnackbar;
    private final Pane rootPane;
    /**
     * Distance in pixels from the pane's bottom edge to the snackbar's top, applied as layoutY =
     * pane height - 65.
     */
    private final int VerticalSnackBarOffset = 65;
    /**
     * Scheduler of the most recent countdown; it stays null until the first getCanceledSnackBar
     * call.
     */
    private  ScheduledExecutorService executorService = null;
    public SnackBarService(Pane pane) {
        jfxSnackbar = new JFXSnackbar(pane);
        rootPane = pane;
        jfxSnackbar.getStylesheets().add(
                getClass().getResource("/styles/snack_bar_style.css").toExternalForm());
    }
    /**
     * Builds the countdown layout. Both getCanceledSnackBar variants take the count label at index
     * 0 and the action button as the last child, so adding or reordering children here breaks
     * them.
     */
    private HBox getRootHBox(String informationText) {
        HBox rootBox = new HBox();
        Label informationLabel = new Label(informationText);
        // Placeholder text, replaced by "5" on the first tick, which runs at once.
        Label countLabel = new Label("start");
        countLabel.getStyleClass().add("snack_bar_label");
        Button actionButton = new Button();
        actionButton.getStyleClass().add("flat_button_style");
        actionButton.setStyle("-fx-text-fill: #3FA2F7");
        rootBox.getStyleClass().add("snack_bar_pane");
        informationLabel.getStyleClass().add("snack_bar_label");
        ImageView informationImageView = new ImageView(new Image("/assets/icons/information_ico.png"));
        Region region = new Region();
        HBox.setMargin(countLabel, new Insets(0, 0, 0, 15));
        HBox.setMargin(informationImageView, new Insets(0, 0, 0, 15));
        HBox.setMargin(informationLabel, new Insets(0, 0, 0, 15));
        // The growing empty region pushes the action button to the right edge.
        HBox.setHgrow(region, Priority.ALWAYS);
        HBox.setMargin(actionButton, new Insets(0, 15, 0, 0));
        rootBox.getChildren().addAll(countLabel, informationImageView, informationLabel, region, actionButton);
        return rootBox;
    }
    /**
     * Applies itemType through changeItemType once the countdown ends, unless cancel is pressed
     * first.
     */
    public void getCanceledSnackBar(String informationText, ChangeItemType changeItemType, ItemType itemType) {
        HBox rootBox = getRootHBox(informationText);
        Button cancelButton = (Button) rootBox.getChildren().get(rootBox.getChildren().size() - 1);
        cancelButton.textProperty().bind(I18N.createStringBinding("cancel", false));
        Label countLabel = (Label) rootBox.getChildren().get(0);
        executorService = Executors.newSingleThreadScheduledExecutor();
        // A one-element array lets the lambda change the counter, which a captured local variable
        // cannot allow; only the FX thread touches it.
        Integer[] secondsToWait = new Integer[] {5};
        // counts down once per second; the change is applied when the countdown ends without cancel
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Platform.runLater(() -> {
                    if(countLabel != null) countLabel.setText(String.valueOf(secondsToWait[0]));
                    secondsToWait[0]--;
                    // Ticks at 0 to 5 seconds show 5, 4, 3, 2, 1 and 0. The sixth tick takes the
                    // counter from 0 to -1 and applies the change, about five seconds after the
                    // start.
                    if(secondsToWait[0] == -1) {
                        changeItemType.changeItemType(itemType);
                        // Stops further ticks, so the change runs only once.
                        shutdownExecutor();
                        jfxSnackbar.close();
                    }
                });
            }
        };
        cancelButton.setOnAction(actionEvent -> {
            // shutdownExecutor acts on the executorService field, so it stops whichever scheduler
            // the latest countdown call stored there.
            shutdownExecutor();
            jfxSnackbar.close();
        });
        // The display time matches the five-second countdown.
        JFXSnackbar.SnackbarEvent snackEvent = new JFXSnackbar.SnackbarEvent(rootBox, Duration.seconds(5), null);
        jfxSnackbar.enqueue(snackEvent);
        // An initial delay of 0 shows the first number at once.
        executorService.scheduleAtFixedRate(task, 0, 1, TimeUnit.SECONDS);
    }
    /**
     * Runs the same countdown as the other variant but calls deletedTask.delete() at the end, and
     * sizes the snackbar to half the screen width.
     */
    public void getCanceledSnackBar(String informationText, Deleted deletedTask) {
        HBox rootBox = getRootHBox(informationText);
        Button cancelButton = (Button) rootBox.getChildren().get(rootBox.getChildren().size() - 1);
        cancelButton.textProperty().bind(I18N.createStringBinding("cancel", false));
        Label countLabel = (Label) rootBox.getChildren().get(0);
        // Kept in a local as well as the field, so the tick and cancel button of this snackbar
        // stop their own scheduler even after a later call replaces the field.
        ScheduledExecutorService countdownExecutor = Executors.newSingleThreadScheduledExecutor();
        executorService = countdownExecutor;
        Integer[] secondsToWait = new Integer[] {5};
        Runnable task = () -> Platform.runLater(() -> {
            if(countLabel != null) countLabel.setText(String.valueOf(secondsToWait[0]));
            secondsToWait[0]--;
            if(secondsToWait[0] == -1) {
                deletedTask.delete();
                // This check runs on the FX thread, so shutdownNow only cancels the pending future
                // ticks.
                countdownExecutor.shutdownNow();
                jfxSnackbar.close();
            }
        });
        cancelButton.setOnAction(actionEvent -> {
            countdownExecutor.shutdownNow();
            jfxSnackbar.close();
        });
        JFXSnackbar.SnackbarEvent snackEvent = new JFXSnackbar.SnackbarEvent(rootBox, Duration.seconds(5), null);
        jfxSnackbar.setPrefWidth(Main.getScreenBounds().getWidth() / 2);
        jfxSnackbar.enqueue(snackEvent);
        countdownExecutor.scheduleAtFixedRate(task, 0, 1, TimeUnit.SECONDS);
    }
    /**
     * Closes any shown snackbar before building this one.
     */
    public void getInformationSnackBar(String informationText) {
        HBox rootBox = new HBox();
        Label informationLabel = new Label(informationText);
        jfxSnackbar.close();
        Button actionButton = new Button();
        actionButton.getStyleClass().add("close_button");
        actionButton.setOnAction(event -> jfxSnackbar.close());
        rootBox.getStyleClass().add("snack_bar_pane");
        informationLabel.getStyleClass().add("snack_bar_label");
        ImageView informationImageView = new ImageView(new Image("/assets/icons/information_ico.png"));
        Region region = new Region();
        HBox.setMargin(informationImageView, new Insets(0, 0, 0, 26));
        HBox.setMargin(informationLabel, new Insets(0, 0, 0, 16));
        HBox.setHgrow(region, Priority.ALWAYS);
        HBox.setMargin(actionButton, new Insets(0, 15, 0, 0));
        rootBox.getChildren().addAll(informationImageView, informationLabel, region, actionButton);
        JFXSnackbar.SnackbarEvent snackEvent = new JFXSnackbar.SnackbarEvent(rootBox, Duration.seconds(5), null);
        // Insets the snackbar 22 pixels from both sides: x is 22 and the width is the pane width
        // minus 44, so a pane 800 wide gives 756.
        jfxSnackbar.setLayoutX(22);
        jfxSnackbar.setPrefWidth(rootPane.getWidth() - 44);
        // The position comes from the pane size at call time and is not bound, so a later resize
        // does not move it.
        jfxSnackbar.setLayoutY(rootPane.getHeight() - VerticalSnackBarOffset);
        jfxSnackbar.fireEvent(snackEvent);
    }
    /**
     * Unlike the information variants, it does not close the current snackbar first. It stays for
     * three seconds and uses 25-pixel side insets, so the width is the pane width minus 50.
     */
    public void getWarningSnackBar(String warningText) {
        HBox rootBox = new HBox();
        Label warningLabel = new Label(warningText);
        Button actionButton = new Button();
        actionButton.getStyleClass().add("close_button");
        actionButton.setOnAction(event -> jfxSnackbar.close());
        rootBox.getStyleClass().add("snack_bar_pane");
        warningLabel.getStyleClass().add("snack_bar_label");
        ImageView warningImageView = new ImageView(new Image("/assets/icons/warning_icon.png"));
        Region region = new Region();
        HBox.setMargin(warningImageView, new Insets(0, 0, 0, 26));
        HBox.setMargin(warningLabel, new Insets(0, 0, 0, 16));
        HBox.setHgrow(region, Priority.ALWAYS);
        HBox.setMargin(actionButton, new Insets(0, 15, 0, 0));
        rootBox.getChildren().addAll(warningImageView, warningLabel, region, actionButton);
        System.out.println("Snackbar parent width - " + jfxSnackbar.getPopupContainer().getWidth());
        System.out.println("Snackbar parent height - " + jfxSnackbar.getPopupContainer().getHeight());
        JFXSnackbar.SnackbarEvent snackEvent = new JFXSnackbar.SnackbarEvent(rootBox, Duration.seconds(3), null);
        jfxSnackbar.setLayoutX(25);
        jfxSnackbar.setPrefWidth(rootPane.getWidth() - 50);
        jfxSnackbar.setLayoutY(rootPane.getHeight() - VerticalSnackBarOffset);
        jfxSnackbar.fireEvent(snackEvent);
    }
    /**
     * The item name is a hyperlink that closes the snackbar and then runs function.
     */
    public void getAddItemLinkedInformationSnackBar(String informationText, String itemName, Runnable function) {
        HBox rootBox = new HBox();
        Label informationLabel = new Label(informationText);
        jfxSnackbar.close();
        Hyperlink itemNameHyperLink = new Hyperlink(itemName);
        itemNameHyperLink.getStyleClass().add("snack_bar_add_label");
        itemNameHyperLink.setOnAction(event -> {
            jfxSnackbar.close();
            function.run();
        });
        Button actionButton = new Button();
        actionButton.getStyleClass().add("close_button");
        actionButton.setOnAction(event -> jfxSnackbar.close());
        rootBox.getStyleClass().add("snack_bar_pane");
        informationLabel.getStyleClass().add("snack_bar_label");
        ImageView informationImageView = new ImageView(new Image("/assets/icons/information_ico.png"));
        Region region = new Region();
        HBox.setMargin(informationImageView, new Insets(0, 0, 0, 26));
        HBox.setMargin(informationLabel, new Insets(0, 0, 0, 16));
        HBox.setMargin(itemNameHyperLink, new Insets(0, 0, 0, 4));
        HBox.setHgrow(region, Priority.ALWAYS);
        HBox.setMargin(actionButton, new Insets(0, 15, 0, 0));
        rootBox.getChildren().addAll(informationImageView, informationLabel, itemNameHyperLink, region, actionButton);
        JFXSnackbar.SnackbarEvent snackEvent = new JFXSnackbar.SnackbarEvent(rootBox, Duration.seconds(5), null);
        jfxSnackbar.setLayoutX(22);
        jfxSnackbar.setPrefWidth(rootPane.getWidth() - 44);
        System.out.println("Snack bar root panel height - " + rootPane.getHeight());
        jfxSnackbar.setLayoutY(rootPane.getHeight() - VerticalSnackBarOffset);
        jfxSnackbar.fireEvent(snackEvent);
    }
    /**
     * Stops the scheduler gracefully. It returns when there is none or it is already shut down;
     * otherwise it waits up to five seconds for queued ticks and then calls shutdownNow if the
     * scheduler has not terminated, including after an interrupt.
     */
    private void shutdownExecutor() {
        if(executorService == null) return;
        if(executorService.isShutdown()) return;
        try {
            System.out.println("attempt to shutdown executor");
            executorService.shutdown();
            executorService.awaitTermination(5, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            System.err.println("tasks interrupted");
        }
        finally {
            if (!executorService.isTerminated()) {
                System.err.println("cancel non-finished tasks");
                executorService.shutdownNow();
                System.out.println("shutdown finished");
            }
        }
    }
    /**
     * Gives access to the single shared snackbar instance.
     */
    public JFXSnackbar getJfxSnackbar() {
        return jfxSnackbar;
    }
}
