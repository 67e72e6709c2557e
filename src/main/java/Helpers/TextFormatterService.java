/*
 * Builds JavaFX TextFormatter objects for text fields that take decimals, decimal ranges, decimal
 * lists, integers, percentages and clock times. Most methods pair a regex filter with a
 * StringConverter. The filter sees the whole field text an edit would produce and rejects the edit
 * by returning null. The converter turns committed text into the formatter's value and back, often
 * clamping or wrapping numbers that are out of range. Each call compiles its own pattern and
 * returns a new formatter, so each field gets its own instance. getDurationTextFormatter picks
 * between the time builder and the integer builder according to a scale string.
 */
package Helpers;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;

public class TextFormatterService {

    /**
     * Matches an optional integer part without leading zeros (or a single 0), then an optional
     * point with zero to two digits; both parts are optional, so the empty string matches.
     */
    static Pattern doubleWith2numberAfterPointPattern = Pattern.compile("(([1-9][0-9]*)|0)?(\\.\\d{0,2})?");

    /**
     * Matches a value like "12.5" or a range like "12.5-40.25": each side has one to six integer
     * digits, a point and one or two decimals.
     */
    static Pattern doubleRangePattern = Pattern.compile("^\\d{1,6}+(\\.\\d{1,2})(-\\d{1,6}+(\\.\\d{1,2}))?");

    /**
     * Метод задает фильтр для ввода действительных чисел в различном формате
     */
    public static TextFormatter<Double> getDoubleRangeTextFormatter(double maxValue, int maxNumberAfterPoint) {

        // The integer part holds up to six digits, and the point is followed by up to
        // maxNumberAfterPoint digits, so partial input passes while typing; maxValue
        // plays no part in the pattern.
        Pattern validEditingState =
                Pattern.compile("^\\d{0,6}(\\.\\d{0," + maxNumberAfterPoint + "})?(-\\d{0,6}(\\.\\d{0,2})?)?");

        UnaryOperator<TextFormatter.Change> filter = c -> {
            String text = c.getControlNewText();
            if (validEditingState.matcher(text).matches()) {
                return c;
            } else {
                return null;
            }
        };

        StringConverter<Double> converter = new StringConverter<Double>() {

            @Override
            public Double fromString(String s) {
                // The empty field and a lone separator commit as 0.0; other text is parsed and
                // capped, so with maxValue 50 the text "72.5" commits as 50.0.
                if (s.isEmpty() || "-".equals(s) || ".".equals(s) || "-.".equals(s)) {
                    return 0.0;
                } else {
                    double currentValue = Double.parseDouble(s);
                    return Math.min(currentValue, maxValue);
                }
            }

            @Override
            public String toString(Double d) {
                return d.toString();
            }
        };

        // Starts at 0.0, which the converter shows as "0.0".
        return new TextFormatter<>(converter, 0d, filter);
    }

    /**
     * Метод задает фильтр для ввода действительных чисел
     */
    public static TextFormatter<Double> getDoubleTextFormatter(double maxValue, int maxNumberAfterPoint) {

        // The digit limit is the length of maxValue's decimal text, point and decimals included:
        // maxValue 100.0 prints as "100.0", so five integer digits pass and the converter caps the
        // value later.
        Pattern validEditingState =
                Pattern.compile("^$|^\\d{0," + String.valueOf(maxValue).length() + "}?(\\.\\d{0," + maxNumberAfterPoint + "})?");

        UnaryOperator<TextFormatter.Change> filter = c -> {
            String text = c.getControlNewText();
            if (validEditingState.matcher(text).matches()) {
                return c;
            } else {
                return null;
            }
        };

        StringConverter<Double> converter = new StringConverter<Double>() {

            @Override
            public Double fromString(String s) {
                if (s.isEmpty() || "-".equals(s) || ".".equals(s) || "-.".equals(s)) {
                    return 0.0;
                } else {
                    double currentValue = Double.parseDouble(s);
                    return Math.min(currentValue, maxValue);
                }
            }

            @Override
            public String toString(Double d) {
                // Clamps on display as well, so a value set from code above maxValue is shown as
                // maxValue.
                if (d > maxValue)
                    d = maxValue;
                return d.toString();
            }
        };

        // The start value is 100.0, so with maxValue 50 the field shows "50.0" while the
        // formatter's value stays 100.0 until the text is committed.
        return new TextFormatter<>(converter, 100d, filter);
    }

    public static TextFormatter<Double> getDoubleListTextFormatter() {

        // Accepts comma-separated items, each a number of up to seven integer digits and two
        // decimals, optionally followed by a dash and a second number; stray commas are allowed,
        // so partial input like "1.5," or "3-" passes.
        Pattern validEditingState = Pattern.compile("^(?:\\d{0,7}+(?:\\.\\d{0,2},?)?((?:-(?:\\d{0,7}+(?:\\.\\d{0,2},?)?|,))?)|,)?((?:,(?:\\d{0,7}+(?:\\.\\d{0,2},?)?((?:-(?:\\d{0,7}+(?:\\.\\d{0,2},?)?|,))?)|,))?)*$");

        UnaryOperator<TextFormatter.Change> filter = c -> {
            System.out.println("Filter -  ");
            // The cleanup only shapes the text being matched; an accepted change is returned
            // untouched, so typed letters and spaces stay in the field.
            String text = c.getControlNewText().replaceAll("\\p{C}", "");
            // " do " becomes a dash before letters and spaces are stripped, so "10 do 20" is
            // matched as "10-20"; stripping letters first would merge the two numbers into "1020".
            text = text.replaceAll(" do ", "-");
            text = text.replaceAll("[a-zA-Z]", "");
            text = text.trim();
            text = text.replaceAll("\\s", "");

            if (validEditingState.matcher(text).matches()) {
                return c;
            } else {
                System.err.println("Validation error - " + text);
                return null;
            }
        };

        // There is no converter, so the formatter holds no typed value and callers read the field
        // text.
        return new TextFormatter<>(filter);
    }

    public static TextFormatter<LocalTime> getLocalTimeFormatter() {
        return new TextFormatter<>(new StringConverter<LocalTime>() {

            @Override
            public String toString(LocalTime object) {
                if (object == null) {
                    return "00:00:00";
                }
                return object.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
            }

            @Override
            public LocalTime fromString(String string) {
                if (string == null || string.isEmpty()) {
                    // Null or empty text gives midnight; other text must be exactly two-digit
                    // HH:mm:ss, or LocalTime.parse throws DateTimeParseException.
                    return LocalTime.parse("00:00:00", DateTimeFormatter.ofPattern("HH:mm:ss"));
                }
                return LocalTime.parse(string, DateTimeFormatter.ofPattern("HH:mm:ss"));
            }

        });
    }

    /**
     * The pattern has no hour, so LocalTime could not be resolved; the defaulted hour 0 makes
     * "05:30" parse as 00:05:30.
     */
    private static final DateTimeFormatter SHORT_TIME_PARSER = new DateTimeFormatterBuilder().appendPattern("mm:ss")
            .parseDefaulting(ChronoField.HOUR_OF_DAY, 0).toFormatter();

    public static TextFormatter<LocalTime> getShortLocalTimeFormatter() {
        return new TextFormatter<>(new StringConverter<LocalTime>() {

            @Override
            public String toString(LocalTime object) {
                if (object == null) {
                    return "00:00";
                }
                // Only minutes and seconds are printed, so 01:05:30 is shown as "05:30".
                return object.format(DateTimeFormatter.ofPattern("mm:ss"));
            }

            @Override
            public LocalTime fromString(String string) {
                if (string == null || string.isEmpty()) {
                    return LocalTime.parse("00:00", SHORT_TIME_PARSER);
                }
                return LocalTime.parse(string, SHORT_TIME_PARSER);
            }

        });
    }

    /**
     * The duration filter that matches a time scale button's text: hh:mm:ss, or whole seconds up
     * to a day.
     */
    public static TextFormatter<?> getDurationTextFormatter(String timeScale) {
        // Any scale other than "hh:mm:ss" gives a whole-seconds field capped at 86400, allowing
        // five typed digits.
        return timeScale.equals("hh:mm:ss") ? getTimeTextFormatter() : getIntTextFormatter(86400);
    }

    /**
     * Метод задает фильтр для ввода времени в формате hh:mm:ss
     */
    public static TextFormatter<String> getTimeTextFormatter() {

        // Up to three colon-separated parts of at most two digits each, so "1:", "::" and "" pass
        // while typing.
        Pattern validEditingState = Pattern.compile("^\\d{0,2}?(:\\d{0,2})?(:\\d{0,2})?");

        UnaryOperator<TextFormatter.Change> filter = c -> {
            String text = c.getControlNewText();
            if (validEditingState.matcher(text).matches()) {
                return c;
            } else {
                return null;
            }
        };

        StringConverter<String> converter = new StringConverter<String>() {

            @Override
            public String toString(String s) {
                return s;
            }

            @Override
            public String fromString(String s) {
                if (s.isEmpty()) {
                    return "00:00:00";
                } else if (s.contains(":")) {

                    // Trailing empty parts are kept, so "12:30:" gives three elements with empty
                    // seconds; "12:30" is read the same way, as hours and minutes.
                    String[] tempString = s.split(":", -1);
                    if (tempString.length == 2) tempString = new String[] {tempString[0], tempString[1], ""};

                    String hourValue = "00";
                    String minuteValue = "00";
                    String secondValue = "00";

                    // Only a three-part split is read; any other count leaves the result at
                    // "00:00:00".
                    if (tempString.length == 3) {

                        if (tempString[0].isEmpty()) {
                            hourValue = "00";
                        } else {
                            // Hours wrap modulo 24, but minutes and seconds above 59 reset to 00,
                            // so "25:75:5" becomes "01:00:05".
                            hourValue = String.valueOf(Integer.parseInt(tempString[0]) % 24);
                        }
                        if (hourValue.length() == 1) {
                            hourValue = "0" + hourValue;
                        }

                        if (tempString[1].isEmpty() || Integer.parseInt(tempString[1]) > 59) {
                            minuteValue = "00";
                        } else {
                            minuteValue = String.valueOf(Integer.parseInt(tempString[1]));
                        }
                        if (minuteValue.length() == 1) {
                            minuteValue = "0" + minuteValue;
                        }

                        if (tempString[2].isEmpty() || Integer.parseInt(tempString[2]) > 59) {
                            secondValue = "00";
                        } else {
                            secondValue = String.valueOf(Integer.parseInt(tempString[2]));
                        }
                        if (secondValue.length() == 1) {
                            secondValue = "0" + secondValue;
                        }

                    }
                    return hourValue + ":" + minuteValue + ":" + secondValue;
                } else {
                    // A bare number is taken as minutes modulo 60, so "75" becomes "00:15:00".
                    String tempValue = String.valueOf(Integer.parseInt(s) % 60);
                    if (tempValue.length() == 1) {
                        tempValue = "0" + tempValue;
                    }
                    return "00:" + tempValue + ":00";
                }
            }
        };

        return new TextFormatter<>(converter, "00:00:00", filter);
    }

    /**
     * Метод задает фильтр для ввода времени в формате mm:ss
     */
    public static TextFormatter<String> getShortTimeTextFormatter() {

        // At most two digits, then an optional colon with up to two more.
        Pattern validEditingState = Pattern.compile("^\\d{0,2}?(:\\d{0,2})?");

        UnaryOperator<TextFormatter.Change> filter = c -> {
            String text = c.getControlNewText();
            if (validEditingState.matcher(text).matches()) {
                return c;
            } else {
                return null;
            }
        };

        StringConverter<String> converter = new StringConverter<String>() {

            @Override
            public String toString(String s) {
                return s;
            }

            @Override
            public String fromString(String s) {
                if (s.isEmpty()) {
                    return "00:00";
                } else if (s.contains(":")) {

                    // keep trailing empty parts so "12:" yields an empty seconds part
                    String[] tempString = s.split(":", -1);

                    String minuteValue = "";
                    String secondValue = "";

                    if (tempString[0].isEmpty()) {
                        minuteValue = "00";
                    } else {
                        // Unlike the hh:mm:ss converter, both parts wrap modulo 60, so "75:90"
                        // becomes "15:30".
                        minuteValue = String.valueOf(Integer.parseInt(tempString[0]) % 60);
                    }
                    if (minuteValue.length() == 1) {
                        minuteValue = "0" + minuteValue;
                    }

                    if (tempString[1].isEmpty()) {
                        secondValue = "00";
                    } else {
                        secondValue = String.valueOf(Integer.parseInt(tempString[1]) % 60);
                    }
                    if (secondValue.length() == 1) {
                        secondValue = "0" + secondValue;
                    }

                    return minuteValue + ":" + secondValue;
                } else {
                    // A bare number is taken as minutes, so "7" becomes "07:00".
                    String tempValue = String.valueOf(Integer.parseInt(s) % 60);
                    if (tempValue.length() == 1) {
                        tempValue = "0" + tempValue;
                    }
                    return tempValue + ":00";
                }
            }
        };

        return new TextFormatter<>(converter, "00:00", filter);
    }

    public static TextFormatter<Integer> getIntTextFormatter(int maxValue) {

        // fieldSize is the digit count of maxValue; for 86400 it is 5, so up to 99999 can be typed
        // and the converter caps it; any value below 10, negatives included, allows one digit.
        int fieldSize = String.valueOf(maxValue).length();

        if (maxValue < 100 && maxValue >= 10) {
            fieldSize = 2;
        }

        if (maxValue < 10) {
            fieldSize = 1;
        }

        Pattern validEditingState = Pattern.compile("\\d{0," + fieldSize + "}");

        UnaryOperator<TextFormatter.Change> filter = c -> {
            String text = c.getControlNewText();
            if (validEditingState.matcher(text).matches()) {
                return c;
            } else {
                return null;
            }
        };

        StringConverter<Integer> converter = new StringConverter<Integer>() {

            @Override
            public Integer fromString(String s) {
                // The empty field commits as 0; otherwise the value is capped, so with maxValue
                // 86400 the text "99999" commits as 86400.
                if (s.isEmpty()) {
                    return 0;
                } else {
                    int currentValue = Integer.parseInt(s);
                    return Math.min(currentValue, maxValue);
                }
            }

            @Override
            public String toString(Integer i) {
                return i.toString();
            }
        };

        return new TextFormatter<>(converter, 0, filter);
    }

    /**
     * Метод задает фильтр для ввода процента в группе элементов
     */
    public static TextFormatter<Integer> getIntPercentTextFormatter() {

        // The filter removes every "%" before matching, so the displayed "42%" still passes with
        // at most two digits.
        Pattern validEditingState = Pattern.compile("\\d{0,2}");

        UnaryOperator<TextFormatter.Change> filter = c -> {
            String text = c.getControlNewText();
            if (validEditingState.matcher(text.replace("%", "")).matches()) {
                return c;
            } else {
                return null;
            }
        };

        StringConverter<Integer> converter = new StringConverter<Integer>() {

            @Override
            public Integer fromString(String s) {
                if (s.isEmpty()) {
                    return 0;
                } else {
                    // The percent sign is dropped before parsing, so "42%" commits as 42.
                    int currentValue = Integer.parseInt(s.replace("%", ""));
                    return Math.min(currentValue, 99);
                }
            }

            @Override
            public String toString(Integer i) {
                // Appends "%" so a committed 42 is shown as "42%".
                return i + "%";
            }
        };

        return new TextFormatter<>(converter, 0, filter);
    }

}
