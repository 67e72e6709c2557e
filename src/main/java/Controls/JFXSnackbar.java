package Controls;

import java.util.ArrayDeque;
import java.util.Queue;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.css.PseudoClass;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

/**
 * A snack bar shown over the given container. Events are shown one at a time in the order they
 * were queued; each one closes itself when its timeout runs out. The snack bar is placed
 * unmanaged, so the container's layout ignores it; callers set its position and width, and one
 * without a position is placed at the bottom centre of the container.
 */
public class JFXSnackbar extends StackPane {
    private final Pane popupContainer;
    private final Queue<SnackbarEvent> eventQueue = new ArrayDeque<>();
    /**
     * One timer serves all events, and playFromStart restarts it for each one.
     */
    private final PauseTransition timeoutTimer = new PauseTransition();
    private SnackbarEvent currentEvent;

    public JFXSnackbar(Pane container) {
        this.popupContainer = container;
        setManaged(false);
        timeoutTimer.setOnFinished(event -> close());
        // Node.fireEvent cannot be overridden, so fired snackbar events arrive here.
        addEventHandler(SnackbarEvent.SNACKBAR, this::enqueue);
    }

    public Pane getPopupContainer() {
        return popupContainer;
    }

    /**
     * Shows the event at once when nothing is showing, otherwise after the ones before it. Callers
     * on other threads are served on the FX thread, as JFoenix's snack bar does.
     */
    public void enqueue(SnackbarEvent event) {
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(() -> enqueue(event));
            return;
        }
        eventQueue.add(event);
        // The next event is shown only when idle. Otherwise it waits for close().
        if (currentEvent == null) showNext();
    }

    /**
     * Closes the snackbar showing now, if any, and shows the next queued one.
     */
    public void close() {
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(this::close);
            return;
        }
        // The timer is stopped so that an early close does not fire a second close on the next
        // event.
        timeoutTimer.stop();
        currentEvent = null;
        getChildren().clear();
        // The snack bar is removed from the container, and showNext adds it back only if another
        // event is queued.
        popupContainer.getChildren().remove(this);
        showNext();
    }

    private void showNext() {
        currentEvent = eventQueue.poll();
        if (currentEvent == null) return;
        getChildren().setAll(currentEvent.content);
        if (!popupContainer.getChildren().contains(this)) popupContainer.getChildren().add(this);
        toFront();
        // CSS and autosize run first, so the width and height used for centring are current.
        applyCss();
        autosize();
        // A layoutY of 0 counts as "not placed yet". Once placed, later events keep that position,
        // and a caller placing it at y 0 is moved to the bottom.
        if (getLayoutY() == 0) {
            setLayoutX((popupContainer.getWidth() - getWidth()) / 2);
            setLayoutY(popupContainer.getHeight() - getHeight());
        }
        // A null or indefinite timeout keeps the event shown until close() is called.
        if (currentEvent.timeout != null && !currentEvent.timeout.isIndefinite()) {
            timeoutTimer.setDuration(currentEvent.timeout);
            timeoutTimer.playFromStart();
        }
    }

    /**
     * Asks a snackbar to show the content for the given time; the pseudo class argument is not
     * used.
     */
    public static class SnackbarEvent extends Event {
        public static final EventType<SnackbarEvent> SNACKBAR = new EventType<>(Event.ANY, "SNACKBAR");
        private final Node content;
        private final Duration timeout;

        public SnackbarEvent(Node content, Duration timeout, PseudoClass pseudoClass) {
            super(SNACKBAR);
            this.content = content;
            this.timeout = timeout;
        }
    }
}
