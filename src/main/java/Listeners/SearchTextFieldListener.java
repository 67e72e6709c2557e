/*
 * Reacts to every text change of a program field. Any open result menu is closed. For non-empty
 * text, the main controller reached through the dialog runs a new search, and ContextMenuService
 * builds a fresh menu with the matches. Only one menu exists at a time; it is held in contextMenu
 * between calls.
 */
package Listeners;

import Controllers.MainController;

import Data.Models.BaseItem;

import Dialogs.CompilingProgramsDialog;

import Helpers.ContextMenuService;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;

/**
 * Searches programs while the user types into a program field of the compiling dialog and shows
 * the matches in a menu under the field; picking one selects that program.
 */
public class SearchTextFieldListener implements ChangeListener<String> {
    private final TextField textField;
    private final CompilingProgramsDialog compilingProgramsDialog;
    private ContextMenu contextMenu = null;

    public SearchTextFieldListener(TextField textField, CompilingProgramsDialog compilingProgramsDialog) {
        this.textField = textField;
        this.compilingProgramsDialog = compilingProgramsDialog;
    }

    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // The previous menu is closed first so stale matches never stay open after a keystroke;
        // cleared text leaves no menu at all.
        if (contextMenu != null) {
            contextMenu.hide();
            contextMenu = null;
        }
        if (newValue == null || newValue.isEmpty()) {
            return;
        }
        MainController mainController = compilingProgramsDialog.getUserComplexListController().getMainController();
        // The results are copied into a new list that belongs only to the menu.
        List<BaseItem<?>> programs = new ArrayList<>(mainController.searchForFullBaseItems(newValue, false));
        contextMenu = new ContextMenuService(mainController).creatSearchProgramListMenu(textField, programs, newValue, compilingProgramsDialog);
        ContextMenuService.showContextMenu(textField, contextMenu);
    }
}
