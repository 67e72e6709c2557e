/*
 * Pairs a Locale with its language's own name, matched from the locale's language code at
 * construction and returned by both getLocaleName and toString.
 */
package Helpers;

import java.util.Locale;

public class LocaleLanguage {
    final Locale locale;
    String LocaleName;
    public LocaleLanguage(Locale locale) {
        this.locale = locale;
        checkLocaleName(this.locale);
    }
    public Locale getLocale() {
        return locale;
    }
    public String getLocaleName() {
        return LocaleName;
    }
    @Override
    public String toString() {
        return LocaleName;
    }

    /**
     * Only the seven listed codes set a name; for any other code LocaleName stays null, and so do
     * getLocaleName and toString.
     */
    private void checkLocaleName(Locale locale) {
        switch (locale.getLanguage()) {
            case "uk" : LocaleName = "Українська";
                break;
            case "ru" : LocaleName = "Русский";
                break;
            case "bg" : LocaleName = "Български";
                break;
            case "en" : LocaleName = "English";
                break;
            case "pl" : LocaleName = "Polski";
                break;
            case "ro" : LocaleName = "Română";
                break;
            case "cz" : LocaleName = "Čeština";
                break;
        }
    }
}
