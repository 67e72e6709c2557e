/*
 * Holds language byte codes, reads zero-terminated UTF-8 names out of a byte array, and maps a
 * Locale to a language index.
 */
package Converters.ComPortDevice.Enums;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class Languages {

    public static byte RUSSIA = 0x00;
    public static byte UKRAINE = 0x01;
    public static byte POLISH = 0x02;
    public static byte BULGARIA = 0x03;
    public static byte ENGLISH = 0x04;
    public static byte DEUTSCH = 0x05;
    public static byte ITALY = 0x06;
    public static byte TURKISH = 0x07;
    public static byte CZECH = 0x08;
    public static byte SLOVAK = 0x09;
    public static byte GREEK = 0x0A;
    public static byte ROMANIAN = 0x0B;

    /**
     * Counts bytes from offset up to the first zero or the end of the array, e.g. 'A','B',0,'C' at
     * offset 0 gives "AB"; an offset equal to the length gives "", and a larger one throws.
     */
    public static String readName(byte[] byteArray, char offset) {
        int nameLength = 0;
        for (int i = offset; i < byteArray.length; i++) {
            if (byteArray[i] == 0x00)
                break;
            nameLength ++;
        }
        return new String(Arrays.copyOfRange(byteArray, offset, offset + nameLength), StandardCharsets.UTF_8);
    }
    public static char getLanguageIndex(Locale systemLocale) {
        // Locale upper-cases the country, so this matches ru_RU; equals also compares variant and
        // script, so ru_RU with a variant does not match and falls through.
        if (systemLocale.equals(new Locale("ru", "Ru"))) {
            return 0x00;
        } else if (systemLocale.equals(new Locale("uk", "Ua"))) {
            return 0x01;
        } else if (systemLocale.equals(new Locale("pl", "Pl"))) {
            return 0x02;
        } else if (systemLocale.equals(new Locale("bg", "Bg"))) {
            return 0x03;
        } else if (systemLocale.equals(new Locale("en", "En"))) {
            // Matches only the country code "EN", so en_US or en_GB reaches the last branch.
            return 0x04;
        } else if (systemLocale.equals(new Locale("cz", "Cz"))) {
            return 0x08;
        } else if (systemLocale.equals(new Locale("ro", "Ro"))) {
            return 0x0B;
        } else if (systemLocale.equals(new Locale("hu", "Hu"))) {
            return 0x0C;            // венгерский
        } else {
            return 0x0D;            // язык не распознан
        }
    }
}
