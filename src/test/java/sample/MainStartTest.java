/*
 * Checks the screen the program opens on and how a disabled entry in the navigation menu looks
 * after the slide menu is collapsed and expanded again.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Controls.NavigationSlideMenu;
import Helpers.I18N;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import org.junit.jupiter.api.Test;

class MainStartTest extends MainTestBase {

    @Test
    void startShowsStartScreenAndNavigationMenu() {
        Label title = lookup("#title_label").queryAs(Label.class);
        // The expected title is the localized start-screen string.
        assertEquals(I18N.get("lf_start_screen_title", false), title.getText());
        assertTrue(lookup(node -> node instanceof NavigationSlideMenu).tryQuery().isPresent());
        Label copyright = lookup("#copy_right_label").queryAs(Label.class);
        assertTrue(copyright.getText().contains(Main.getConfigPropertiesService().getCopyrightString()));
    }

    @Test
    void aDisabledMenuEntryLooksDisabledAfterTheMenuCollapsesAndExpands() throws Exception {
        // The first click collapses the menu and the second expands it again.
        clickOn(".slide_menu_button");
        clickOn(".slide_menu_button");
        Button usbEntry = mainController().getNavigationSlideMenu().getUsbDeviceButton().getMenuButton();
        assertTrue(usbEntry.isDisabled());
        // The opacity is read on the FX thread, and a disabled entry is expected to have 0.4.
        assertEquals(0.4, onFx(usbEntry::getOpacity));
    }
}
