/*
 * Keeps the application's current locale in a JavaFX property and copies every change into the JVM
 * default locale. Strings are looked up in the "bundles.strings" resource bundle for that locale
 * and formatted with the given arguments. String bindings depend on the property, so they
 * recompute when setLocale is called. getAllNames switches the shared locale to each supported one
 * in turn and then restores it, which notifies listeners and bindings on every switch.
 */
package Helpers;

import Converters.ComPortDevice.Enums.Languages;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public final class I18N {
    /**
     * Starts from getDefaultLocale; the listener keeps Locale.getDefault in step with every later
     * change.
     */
    private static final ObjectProperty<Locale> locale;

    static {
        locale = new SimpleObjectProperty<>(getDefaultLocale());
        locale.addListener((observable, oldValue, newValue) -> Locale.setDefault(newValue));
    }

    /**
     * A new map is built on each call; its integer keys are the indexes that getAllNames(name,
     * languageIndex, arraySize) writes into.
     */
    public static HashMap<Integer, Locale> getSupportedLocales() {
        return new HashMap<>() {{
            put(1, new Locale("uk", "Ua"));
            put(2, new Locale("pl", "Pl"));
            put(4, new Locale("en", "En"));
            put(8, new Locale("cz", "Cz"));
            put(0, new Locale("ru", "Ru"));
        }};
    }

    /**
     * Compares only the language code, so a system locale of pl_PL picks the pl/Pl entry;
     * unmatched languages fall back to English.
     */
    public static Locale getDefaultLocale() {
        Locale sysDefault = Locale.getDefault();
        System.out.println("Current locale is " + sysDefault.getLanguage());
        for (Locale locale : getSupportedLocales().values())
            if (locale.getLanguage().equals(sysDefault.getLanguage()))
                return locale;
        return new Locale("en", "En");
    }

    public static Locale getLocale() {
        return locale.get();
    }

    /**
     * get returns the key itself when the bundle lacks it, so this branch runs only for an empty
     * name or an empty translation; every slot then holds name. Otherwise each supported locale's
     * text goes to the slot Languages gives for it, and slots with no locale stay "".
     */
    public static String[] getAllNames(String name) {
        String[] allNames = new String[15];
        Arrays.fill(allNames, "");
        if (I18N.get(name, false).isEmpty())
            Arrays.fill(allNames, name);
        else {
            Locale currentLocale = I18N.getLocale();
            for (Locale l : I18N.getSupportedLocales().values()) {
                I18N.setLocale(l);
                allNames[Languages.getLanguageIndex(l)] = I18N.get(name, false);
            }
            I18N.setLocale(currentLocale);
        }
        return allNames;
    }
    /**
     * Only indexes listed in languageIndex are filled. In the fallback branch indexes at or beyond
     * arraySize are skipped; in the translation branch only indexes that are keys of
     * getSupportedLocales are looked up.
     */
    public static String[] getAllNames(String name, List<Integer> languageIndex, int arraySize) {
        String[] allNames = new String[arraySize];
        Arrays.fill(allNames, "");
        if (I18N.get(name, false).isEmpty())
            for (int index : languageIndex) {
                if (index < arraySize)
                    allNames[index] = name;
            }
        else {
            Locale currentLocale = I18N.getLocale();
            for (int index : languageIndex) {
                if (I18N.getSupportedLocales().containsKey(index)) {
                    final Locale locale = I18N.getSupportedLocales().get(index);
                    I18N.setLocale(locale);
                    allNames[index] = I18N.get(name, false);
                }
            }
            I18N.setLocale(currentLocale);
        }
        return allNames;
    }

    public static void setLocale(Locale newLocale) {
        localeProperty().set(newLocale);
        Locale.setDefault(newLocale);
    }

    public static ObjectProperty<Locale> localeProperty() {
        return locale;
    }

    /**
     * The bundle is resolved again on each call for the current locale. A missing key yields the
     * key itself, capitalization comes before formatting, and a formatting failure keeps the
     * unformatted text.
     */
    public static String get(final String key, boolean capitalize, final Object... args) {
        final ResourceBundle bundle = ResourceBundle.getBundle("bundles.strings", getLocale());
        String resultString = bundle.containsKey(key) ? bundle.getString(key) : key;
        if (capitalize)
            resultString = StaticHelpers.capitalize(resultString);
        try {
            resultString = String.format(resultString, args);
        } catch (Exception ex) {
            System.out.println("Get string error " + ex.getMessage());
        }
        return StaticHelpers.replaceNonPrintable(resultString);
    }

    public static StringBinding createStringBinding(final String key, boolean capitalize, final Object... args) {
        // Passing locale as the dependency makes the binding recompute whenever setLocale changes
        // it.
        return Bindings.createStringBinding(() -> get(key, capitalize, args), locale);
    }

    public static StringBinding createStringBinding(Callable<String> func) {
        return Bindings.createStringBinding(func, locale);
    }
}
