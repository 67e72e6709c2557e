package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Controls.NavigationSlideMenu;
import Helpers.I18N;
import javafx.scene.control.Label;
import org.junit.jupiter.api.Test;

class MainStartTest extends MainTestBase {

    @Test
    void startShowsStartScreenAndNavigationMenu() {
        Label title = lookup("#title_label").queryAs(Label.class);
        assertEquals(I18N.get("lf_start_screen_title", false), title.getText());
        assertTrue(lookup(node -> node instanceof NavigationSlideMenu).tryQuery().isPresent());
        Label copyright = lookup("#copy_right_label").queryAs(Label.class);
        assertTrue(copyright.getText().contains(Main.getConfigPropertiesService().getCopyrightString()));
    }
}
