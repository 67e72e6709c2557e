// Stand-in for the FX-BorderlessScene library's BorderlessScene, which can't be had here: a Scene
// for a window without system decorations that the user drags by a chosen node; with snapping on,
// a dragged window is kept on the visible part of its screen.
package com.goxr3plus.fxborderlessscene.borderless;

import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class BorderlessScene extends Scene {
    private final Stage stage;
    private boolean snapEnabled = false;
    private double dragOffsetX;
    private double dragOffsetY;

    public BorderlessScene(Stage stage, StageStyle stageStyle, Parent root) {
        super(root);
        this.stage = stage;
        // The style can only be set before the stage is first shown.
        if (stage.getStyle() != stageStyle && !stage.isShowing()) stage.initStyle(stageStyle);
    }

    public BorderlessScene(Stage stage, StageStyle stageStyle, Parent root, double minWidth, double minHeight) {
        this(stage, stageStyle, root);
        stage.setMinWidth(minWidth);
        stage.setMinHeight(minHeight);
    }

    /**
     * Dragging the node moves the window. Handlers are added, so the node's own mouse handlers
     * stay in place.
     */
    public void setMoveControl(Node node) {
        node.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            dragOffsetX = event.getScreenX() - stage.getX();
            dragOffsetY = event.getScreenY() - stage.getY();
        });
        node.addEventHandler(MouseEvent.MOUSE_DRAGGED, event -> {
            if (stage.isMaximized()) return;
            stage.setX(event.getScreenX() - dragOffsetX);
            stage.setY(event.getScreenY() - dragOffsetY);
        });
        node.addEventHandler(MouseEvent.MOUSE_RELEASED, event -> {
            if (snapEnabled) snapToScreen(event.getScreenX(), event.getScreenY());
        });
    }

    public void setResizable(boolean resizable) {
        stage.setResizable(resizable);
    }

    /**
     * The library drops its own stylesheet here so that only the caller's stylesheets apply; this
     * stand-in adds no stylesheet of its own, so there is nothing to remove.
     */
    public void removeDefaultCSS() {
        // Intentionally nothing to do: no default stylesheet was added (see above).
    }

    public void setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
    }

    /**
     * Moves the window back inside the visual bounds of the screen under the pointer.
     */
    private void snapToScreen(double screenX, double screenY) {
        Rectangle2D bounds = Screen.getScreensForRectangle(screenX, screenY, 1, 1).stream()
                .findFirst().orElse(Screen.getPrimary()).getVisualBounds();
        double x = Math.min(stage.getX(), bounds.getMaxX() - stage.getWidth());
        double y = Math.min(stage.getY(), bounds.getMaxY() - stage.getHeight());
        stage.setX(Math.max(x, bounds.getMinX()));
        stage.setY(Math.max(y, bounds.getMinY()));
    }
}
