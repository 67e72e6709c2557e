package Helpers;

import Converters.ComPortDevice.Enums.Languages;

import Data.Helpers.FrequencyModelService;
import Data.Models.BaseItem;
import Data.Models.FrequencyModel;
import Data.Models.ProgramModel;

import Enums.ItemType;

import com.fazecast.jSerialComm.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javafx.scene.control.Tooltip;

import sample.Main;

public class StaticHelpers {

    // ---------------------------------------------------------------- time

    /**
     * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05".
     */
    public static String longFormatTime(long seconds) {
        // Hours are not wrapped at a day: 90000 gives "25:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * Seconds as "mm:ss", e.g. 125 gives "02:05".
     */
    public static String shortFormatTime(int seconds) {
        // Minutes are not wrapped into hours: 3725 gives "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String fullFormatTime(int seconds) {
        return longFormatTime(seconds);
    }

    /**
     * "hh:mm:ss" to seconds. Text without three numbers, as while a time is being typed ("",
     * "1:", "00:05"), throws, so the editor's duration listeners act only on a whole time and do
     * not rewrite the field under the caret.
     */
    public static int stringTimeToSecLong(String time) {
        // Split without a limit drops trailing empty parts, so "1:" has one part. It throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException. Parts after
        // the third are ignored.
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /**
     * "mm:ss" to seconds. Partial text is accepted: missing or empty parts count as 0. Never
     * throws.
     */
    public static int stringTimeToSecShort(String time) {
        // Only two parts are weighted: "5:" gives 300, and "1:02:03" gives 62 because the third
        // part is ignored.
        return partsToSeconds(time, 60, 1);
    }

    /**
     * Accepts both "hh:mm:ss" and "mm:ss": each part is folded in as t = t * 60 + part.
     */
    public static int timeToSec(String time) {
        // "01:02:05" gives 3725 and "02:05" gives 125. Null gives 0.
        int result = 0;
        for (String part : splitTime(time)) {
            result = result * 60 + parseTimePart(part);
        }
        return result;
    }

    private static int partsToSeconds(String time, int... weights) {
        String[] parts = splitTime(time);
        int result = 0;
        for (int i = 0; i < parts.length && i < weights.length; i++) {
            result += parseTimePart(parts[i]) * weights[i];
        }
        return result;
    }

    private static String[] splitTime(String time) {
        // The limit -1 keeps trailing empty parts, so "5:" has two parts and the empty one counts
        // as 0.
        return time == null ? new String[0] : time.trim().split(":", -1);
    }

    private static int parseTimePart(String part) {
        try {
            return part.isBlank() ? 0 : Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- numbers

    /**
     * Rounds half up, e.g. round(12.345, 2) gives 12.35.
     */
    public static double round(double value, int places) {
        // BigDecimal.valueOf throws on NaN and infinity, so those are returned unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // valueOf goes through Double.toString, so 12.345 rounds as written to 12.35, not from its
        // binary value. Negative places round left of the point: round(1234, -2) gives 1200.0.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Text form of round(double, int); unreadable text is returned unchanged.
     */
    public static String round(String value, int places) {
        try {
            // A comma counts as the decimal separator: "12,345" gives "12.35". Null text comes
            // back as null.
            return String.valueOf(round(Double.parseDouble(value.replace(",", ".")), places));
        } catch (RuntimeException e) {
            return value;
        }
    }

    /**
     * The given percent of a value: calculatePercent(100, 10) gives 10.
     */
    public static double calculatePercent(double value, double percent) {
        return value * percent / 100;
    }

    /**
     * Progress in percent with one decimal, e.g. "12.3", for done units and the size of one
     * percent.
     */
    public static String calculatePercentString(double done, double onePercent) {
        // Also avoids dividing by zero. 37 done with 3 per percent gives "12.3". Locale.ROOT keeps
        // the dot in every default locale.
        if (onePercent <= 0) {
            return "0.0";
        }
        return String.format(Locale.ROOT, "%.1f", done / onePercent);
    }

    /**
     * Sliding range label "start - finish" for channel 1, 2 or 3, two decimals with a dot. The
     * shift is the percent of the value with a floor of 0.01; in range mode a range value moves
     * the finish by its own percent, as the three-channel device encoder does. Empty for no
     * percent or a zero value.
     */
    public static String calculateFrequencyModelPercentStringValue(FrequencyModel frequencyModel, Integer percent, short channel, boolean rangeMode) {
        if (frequencyModel == null || percent == null || percent == 0) {
            return "";
        }
        try {
            double value;
            double rangeValue;
            if (channel == 1) {
                value = FrequencyModelService.getFirstChannelDoubleValue(frequencyModel);
                rangeValue = FrequencyModelService.getFirstChannelRangeValue(frequencyModel);
            } else if (channel == 2) {
                value = FrequencyModelService.getSecondChannelDoubleValue(frequencyModel);
                rangeValue = FrequencyModelService.getSecondChannelRangeValue(frequencyModel);
            } else {
                value = FrequencyModelService.getThirdChannelDoubleValue(frequencyModel);
                rangeValue = FrequencyModelService.getThirdChannelRangeValue(frequencyModel);
            }
            if (value <= 0) {
                return "";
            }
            // Value 10 at 5 % gives "9.50 - 10.50". Value 0.1 at 5 % would shift by only 0.005, so
            // it is raised to 0.01 and gives "0.09 - 0.11".
            double startValue = value - Math.max(calculatePercent(value, percent), 0.01);
            double finishValue = value + Math.max(calculatePercent(value, percent), 0.01);
            // A negative range value keeps the symmetric finish. Range 20 at 5 % with value 10
            // gives "9.50 - 21.00".
            if (rangeMode && rangeValue >= 0) {
                finishValue = rangeValue + Math.max(calculatePercent(rangeValue, percent), 0.01);
            }
            return String.format(Locale.ROOT, "%.2f - %.2f", startValue, finishValue);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Sweep speed |finish - start| / seconds; 0 when seconds is not positive.
     */
    public static double getStepValueForRange(double start, double finish, int seconds) {
        if (seconds <= 0) {
            return 0;
        }
        // The direction does not matter: 10 to 20 over 5 s gives 2.0 either way.
        return Math.abs(finish - start) / seconds;
    }

    // ---------------------------------------------------------------- text

    /**
     * Accepts a bundle key, keys joined by "/" or finished text; parts that are no key stay as
     * they are.
     */
    public static Tooltip getToolTip(String text) {
        List<String> parts = new ArrayList<>();
        // The limit -1 keeps empty parts, so every "/" survives the rejoin, including doubled and
        // trailing ones.
        for (String part : text.split("/", -1)) {
            parts.add(I18N.get(part, false));
        }
        // Only the first character of the whole joined text is capitalized.
        return new Tooltip(capitalize(String.join("/", parts)));
    }

    /**
     * Latin letters and their Polish variants, used to repeat a search with the diacritic letter.
     */
    public static HashMap<String, String[]> getPolishLetterMap() {
        // A new map is built on each call, so callers may change it. "z" is the only letter with
        // two variants.
        HashMap<String, String[]> map = new HashMap<>();
        map.put("a", new String[]{"ą"});
        map.put("c", new String[]{"ć"});
        map.put("e", new String[]{"ę"});
        map.put("l", new String[]{"ł"});
        map.put("n", new String[]{"ń"});
        map.put("o", new String[]{"ó"});
        map.put("s", new String[]{"ś"});
        map.put("z", new String[]{"ź", "ż"});
        return map;
    }

    public static String bytesToHex(byte[] bytes) {
        // Upper case with no separators: bytes 0x0A, 0xFF give "0AFF".
        return bytes == null ? "" : HexFormat.of().withUpperCase().formatHex(bytes);
    }

    /**
     * Bundle key for the count: the key itself for one, "many_" + key otherwise.
     */
    public static String getQuantityString(String key, int quantity) {
        // Zero and negative counts also take the "many_" key.
        return quantity == 1 ? key : "many_" + key;
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            // Null becomes "" and empty text stays as it is.
            return text == null ? "" : text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Capitalizes every word separated by whitespace.
     */
    public static String capitalizeAll(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            // The rest of each word is not lowered: "hELLO world" gives "HELLO World". Runs of
            // whitespace are kept.
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * Capitalizes every part between delimiters; a trailing delimiter is dropped.
     */
    public static String capitalizeAll(String text, String delimiter) {
        if (text == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        // Pattern.quote makes delimiters like "." or "|" literal. Split drops trailing empty
        // parts, so "a/b/" gives "A/B", while a leading one stays: "/a" gives "/A".
        for (String part : text.split(Pattern.quote(delimiter))) {
            parts.add(capitalize(part));
        }
        return String.join(delimiter, parts);
    }

    /**
     * Removes invisible control and format characters; line breaks and tabs are kept.
     */
    public static String replaceNonPrintable(String text) {
        // Control, format, private-use and unassigned characters are removed, except the three in
        // the exclusion.
        return text == null ? "" : text.replaceAll("[\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}&&[^\\n\\r\\t]]", "");
    }

    /**
     * The extension without the dot, "" when there is none.
     */
    public static String getFilenameExtension(File file) {
        String name = file.getName();
        int dotIndex = name.lastIndexOf('.');
        // A name that starts with its only dot, such as ".profile", has no extension. "a.tar.gz"
        // gives "gz" and "name." gives "".
        return dotIndex > 0 ? name.substring(dotIndex + 1) : "";
    }

    // ---------------------------------------------------------------- processes, files, ports

    public static String readStringFromURL(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            // Trimmed, so a trailing newline in the response is dropped.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    /**
     * Runs the command (split on spaces) and returns its standard output, or "" on failure.
     */
    public static String startProcess(String command) {
        try {
            // Splitting on single spaces means no argument can contain a space, and double spaces
            // produce empty arguments.
            return runProcess(Arrays.asList(command.split(" ")), null);
        } catch (IOException e) {
            System.out.println("Start process exception - " + e.getMessage());
            return "";
        }
    }

    /**
     * Runs the command through "sudo -S" with the password written to its input and returns the
     * standard output.
     */
    public static String getProcessByRoot(String command, String password) throws IOException {
        // -S reads the password from standard input, and the empty -p prompt prints nothing.
        List<String> commandList = new ArrayList<>(Arrays.asList("sudo", "-S", "-p", ""));
        commandList.addAll(Arrays.asList(command.split(" ")));
        // The newline ends the password line that sudo waits for.
        return runProcess(commandList, password + "\n");
    }

    private static String runProcess(List<String> command, String input) throws IOException {
        // Error output is discarded so a full error pipe cannot stall the child while only
        // standard output is read.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Input is closed before the output is read, so the child sees end of input instead of
        // waiting for more.
        try (OutputStream out = process.getOutputStream()) {
            if (input != null) {
                out.write(input.getBytes(StandardCharsets.UTF_8));
            }
        }
        String output;
        try (InputStream in = process.getInputStream()) {
            // Blocks until the child closes its output. The exit code is not checked, so a failing
            // command returns whatever it printed.
            output = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The output already read is still returned.
            Thread.currentThread().interrupt();
        }
        return output;
    }

    /**
     * True while the system still lists a serial port with this name.
     */
    public static boolean checkComPort(String systemPortName) {
        return Arrays.stream(SerialPort.getCommPorts()).anyMatch(port -> port.getSystemPortName().equals(systemPortName));
    }

    /**
     * Copies a classpath resource into the directory under its file name. An existing file is
     * kept unless overwrite is set.
     */
    public static void ExportResource(String resourceName, Path directory, boolean overwrite) throws IOException {
        // Class.getResourceAsStream resolves names without a leading slash against the package, so
        // one is added to read from the classpath root.
        String resourcePath = resourceName.startsWith("/") ? resourceName : "/" + resourceName;
        // Only the file name is kept: "a/b.txt" lands directly in the directory as "b.txt".
        Path target = directory.resolve(Paths.get(resourceName).getFileName().toString());
        if (Files.exists(target) && !overwrite) {
            return;
        }
        try (InputStream in = StaticHelpers.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                throw new IOException("Resource not found: " + resourcePath);
            }
            // REPLACE_EXISTING lets overwrite work. Without it, copying onto an existing file
            // throws.
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Folder of the running jar (or the classes folder when run from a build); the working
     * directory if it cannot be found.
     */
    public static File getApplicationDirectory() {
        try {
            // toURI decodes escapes such as %20, so folders with spaces resolve.
            File location = new File(StaticHelpers.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // A jar gives its folder, and a classes directory is returned as it is.
            return location.isFile() ? location.getParentFile() : location;
        } catch (Exception e) {
            return new File(System.getProperty("user.dir"));
        }
    }

    public static void writeBytes(File file, byte[] bytes) throws IOException {
        Files.write(file.toPath(), bytes);
    }

    // ---------------------------------------------------------------- models

    /**
     * Sets the locale name, parent name and search path of the item and, recursively, of its
     * complexes and programs. The item's parent name is its type label, as in
     * BaseItem.updateSearchItem, and each child's parent name is its parent's search path.
     */
    public static void updateItemsLocale(BaseItem<?> baseItem) {
        updateItemLocale(baseItem, I18N.get(baseItem.getItemType().getName(), true));
    }

    private static void updateItemLocale(BaseItem<?> baseItem, String parentName) {
        // Frequency models are leaves and keep their names unchanged.
        if (baseItem instanceof FrequencyModel) {
            return;
        }
        baseItem.setLocaleName(getItemLocaleName(baseItem));
        baseItem.setParentName(parentName);
        baseItem.setItemSearchPathProperty(parentName + "/" + baseItem.getLocaleName());
        for (BaseItem<?> child : baseItem.getChildList()) {
            // Paths nest, so a program under a complex gets "type label/complex/program".
            updateItemLocale(child, baseItem.getItemSearchPathProperty());
        }
    }

    /**
     * The same for one program; the parent's search path (or else the parent name already set)
     * is the start of its search path.
     */
    public static void updateProgramModelLocale(ProgramModel programModel) {
        BaseItem<?> parent = programModel.getParentItem();
        // The parent's search path is expected to be non-null. Only an empty one falls back to the
        // stored parent name.
        updateItemLocale(programModel, parent != null && !parent.getItemSearchPathProperty().isEmpty() ? parent.getItemSearchPathProperty() : programModel.getParentName());
    }

    /**
     * The name for the current language from the names array, or else the translation of the
     * name (the name itself when it is no bundle key).
     */
    private static String getItemLocaleName(BaseItem<?> baseItem) {
        String[] names = baseItem.getNamesArray();
        int index = Languages.getLanguageIndex(I18N.getLocale());
        // An index past the array end, or an empty entry, falls back to the translated name.
        if (names != null && index < names.length && names[index] != null && !names[index].isEmpty()) {
            return names[index];
        }
        return I18N.get(baseItem.getName(), false);
    }

    public static void setBaseItemType(BaseItem<?> baseItem, ItemType itemType) {
        baseItem.setItemType(itemType);
    }

    // ---------------------------------------------------------------- update locations

    /**
     * HTTP address of the application jar on the update server.
     */
    public static String getUpdateURL() {
        // No slash is added between server and path, so one of the two config values has to supply
        // it.
        return "http://" + Main.getConfigPropertiesService().getServerUrl() + getUpdateSoftwareServerURL() + AppLoaderServerService.APP_FILE_NAME;
    }

    /**
     * FTP directory of the application update, ending with "/".
     */
    public static String getUpdateSoftwareServerURL() {
        String path = Main.getConfigPropertiesService().getUpdatePath();
        // An empty update path gives "/".
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * FTP directory of the system files for the named device, ending with "/".
     */
    public static String getUpdateDeviceFilesServerURL(String deviceName) {
        return getUpdateSoftwareServerURL() + deviceName + "/";
    }
}
