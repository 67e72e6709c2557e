/*
 * Drives the settings screen in the running program and checks three effects. Picking a device
 * type changes how many grouped columns the frequency editor table has. Picking a language swaps
 * the navigation buttons' texts to that language's bundle, and every bundle must carry the English
 * keys. Each tutorial button loads its page into the shared web view. Each change goes through
 * onFx, and each value is read back through onFx before it is compared.
 */
package settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Enums.DeviceType;
import Helpers.I18N;
import Helpers.LocaleLanguage;
import Helpers.StaticHelpers;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.web.WebView;
import org.junit.jupiter.api.Test;
import sample.Main;

/** Device type, language and tutorials; no update server runs here. */
class SettingsSceneTest extends SettingsTestBase {

    @Test
    void deviceTypeSwitchesTheEditorBetweenOneTwoAndThreeChannels() throws Exception {
        showSettings();
        ComboBox<String> deviceTypes = lookup("#device_type_combo_box").queryComboBox();
        TableView<?> table = mainController().getCreateNewProgramSceneController().getFrequency_model_table_view();
        // Only parent columns, those with sub-columns of their own, are counted: SWEEPER_CT_2 must
        // give 3 groups, SWEEPER_CT 2 and PARTNER_CT none. Map.of has no fixed iteration order, so
        // each entry must hold whichever device type came before it.
        for (Map.Entry<DeviceType, Long> expected : Map.of(DeviceType.SWEEPER_CT_2, 3L, DeviceType.PARTNER_CT, 0L, DeviceType.SWEEPER_CT, 2L).entrySet()) {
            onFx(() -> deviceTypes.setValue(expected.getKey().toString()));
            // Main's device type must already have changed by the time the onFx call that set the
            // combo's value returns.
            assertEquals(expected.getKey(), Main.getDeviceType());
            assertEquals(expected.getValue(), onFx(() -> table.getColumns().stream().filter(column -> !column.getColumns().isEmpty()).count()));
        }
    }

    @Test
    void eachLanguageHasItsBundleAndChangesTheBoundTexts() throws Exception {
        showSettings();
        ComboBox<LocaleLanguage> languages = lookup("#language_combo_box").queryComboBox();
        Button settingsEntry = mainController().getNavigationSlideMenu().getSettingsButton().getMenuButton();
        Button createEntry = mainController().getNavigationSlideMenu().getCreateProgramButton();
        Properties english = bundle("");
        // The items are copied first so the loop walks a fixed list, even if a selection change
        // touches the combo's items.
        for (LocaleLanguage language : List.copyOf(languages.getItems())) {
            onFx(() -> languages.setValue(language));
            String code = language.getLocale().getLanguage();
            // The English bundle is the file without a suffix, and the others add "_" and the
            // language code. For example, "de" loads /bundles/strings_de.properties.
            Properties bundle = code.equals("en") ? english : bundle("_" + code);
            // Every bundle must have exactly the English key set. The code is passed as the
            // message, so a failure names the language.
            assertEquals(english.keySet(), bundle.keySet(), code);
            // The button shows the bundle value after StaticHelpers.capitalize, not the raw value.
            assertEquals(StaticHelpers.capitalize(bundle.getProperty("settings")), settingsEntry.getText(), code);
            assertEquals(StaticHelpers.capitalize(bundle.getProperty("create")), createEntry.getText(), code);
        }
        // Sets the fifth supported locale again after the loop, so the tests that follow run under
        // that locale and not under the last one chosen here.
        onFx(() -> I18N.setLocale(I18N.getSupportedLocales().get(4)));
    }

    @Test
    void tutorialButtonsLoadTheirVideoPages() throws Exception {
        // This test doesn't open settings first. It fires the button found by its text "Tutorial".
        onFx(() -> lookup("Tutorial").queryButton().fire());
        WebView webView = lookup("#web_view").queryAs(WebView.class);
        List<String> pages = List.of("https://www.youtube.com/embed/_6dtiED_tYU", "https://www.youtube.com/embed/PLuiixfwAG8",
                "https://www.youtube.com/embed/k2_pWg3Htao", "https://www.youtube.com/embed/cVyYHC4QzCo?list=RD3CxtK7-XtE0");
        // The button ids are numbered from 1, so page index 0 belongs to #video_1_button.
        for (int i = 0; i < pages.size(); i++) {
            Button video = lookup("#video_" + (i + 1) + "_button").queryButton();
            onFx(video::fire);
            // The location must match the page exactly, including any query string.
            assertEquals(pages.get(i), onFx(() -> webView.getEngine().getLocation()));
        }
    }

    /**
     * Reading through a UTF-8 reader keeps non-ASCII texts intact. Properties.load on a bare
     * stream would read ISO-8859-1. A missing bundle fails with a NullPointerException, because
     * the stream is null.
     */
    private static Properties bundle(String suffix) throws Exception {
        Properties properties = new Properties();
        properties.load(new InputStreamReader(SettingsSceneTest.class.getResourceAsStream("/bundles/strings" + suffix + ".properties"), StandardCharsets.UTF_8));
        return properties;
    }
}
