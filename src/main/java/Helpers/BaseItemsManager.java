package Helpers;

import Data.Models.FrequencyModel;
import Data.Models.ProgramModel;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * List transforms for writing programs to the generator and reading them back. A row plays each
 * channel for its own duration and the shorter channels stay silent until the longest one ends.
 * The device keeps one command list per channel and pairs them again by position, so a row whose
 * channel durations differ is written as several rows of equal durations ("segments"): the
 * channels that are still playing carry on (a sweep "start-finish" is cut at the segment
 * boundary), the ones that have ended are switched off. The reverse joins such segments again.
 * No method changes its input list or rows.
 */
public class BaseItemsManager {

    private static final int[] CHANNELS = {0, 1, 2};

    /**
     * Проверка частот, где разные длительности каналов: rows whose channel durations differ become
     * segments of equal durations. The third channel is cut as well (the two-channel writer does
     * not read it), so that the reverse gets the same rows back.
     */
    public static List<FrequencyModel> checkFrequencyListByDifferentDuration(List<FrequencyModel> frequencyModelList) {
        return splitRows(frequencyModelList);
    }

    /**
     * The same for the three-channel writer.
     */
    public static List<FrequencyModel> checkFrequencyListByDifferentDurationThreeChannels(List<FrequencyModel> frequencyModelList) {
        // This matches the two-channel method because splitRows always cuts all three channels.
        return splitRows(frequencyModelList);
    }

    /**
     * Undoes the two methods above on a list read back from the device: a row is joined into the
     * row before it when it is a later segment of it (see joinRows). Returns a new list of copies.
     */
    public static List<FrequencyModel> checkFrequencyListByDifferentDurationReverse(List<FrequencyModel> frequencyModelList) {
        List<FrequencyModel> result = new ArrayList<>();
        for (FrequencyModel frequencyModel : frequencyModelList) {
            // Only the last result row is a join target, so a run of segments is folded into it
            // one after another.
            FrequencyModel last = result.isEmpty() ? null : result.get(result.size() - 1);
            if (last == null || !joinRows(last, frequencyModel)) {
                // Copies are added so that joining changes the copy, not the input row.
                result.add(new FrequencyModel(frequencyModel));
            }
        }
        return result;
    }

    /**
     * A new program whose row i takes channel 1 (value, duration, polarity, modulation, slide)
     * from row i of the electrodes program, and channels 2 and 3 (values, durations, output
     * types, slides) and the pause from row i of the inductor program. A channel without a row
     * is switched off with duration 0. Either program may be null.
     */
    public static ProgramModel compilingProgramModels(ProgramModel electrodesProgram, ProgramModel inductorProgram) {
        // A null program counts as one with no rows.
        List<FrequencyModel> electrodes = electrodesProgram == null ? List.of() : electrodesProgram.getChildList();
        List<FrequencyModel> inductor = inductorProgram == null ? List.of() : inductorProgram.getChildList();
        ProgramModel programModel = new ProgramModel();
        for (int i = 0; i < Math.max(electrodes.size(), inductor.size()); i++) {
            FrequencyModel row;
            if (i < inductor.size()) {
                // The inductor row is the base, so channels 2 and 3, the pause and every other
                // field come from it. Channel 1 is then overwritten.
                row = new FrequencyModel(inductor.get(i));
            } else {
                row = new FrequencyModel();
                setOff(row, 1, 0);
                setOff(row, 2, 0);
            }
            if (i < electrodes.size()) {
                FrequencyModel electrode = electrodes.get(i);
                row.setFirstChannelValue(electrode.getFirstChannelValue());
                row.setFirstChannelDuration(electrode.getFirstChannelDuration());
                row.setPolarityValue(electrode.getPolarityValue());
                row.setModulationValue(electrode.getModulationValue());
                row.setSlideValue(electrode.getSlideValue());
                // The electrode pause is used only when there is no inductor row to supply one.
                if (i >= inductor.size()) {
                    row.setPauseValue(electrode.getPauseValue());
                }
            } else {
                setOff(row, 0, 0);
            }
            // The ids copied from the source row are replaced, so the new row belongs to neither
            // source program.
            row.setId(-1);
            row.setParentId(-1);
            row.setOrderNumber(i);
            programModel.addChild(row);
        }
        return programModel;
    }

    // ---------------------------------------------------------------- split

    private static List<FrequencyModel> splitRows(List<FrequencyModel> frequencyModelList) {
        List<FrequencyModel> result = new ArrayList<>();
        for (FrequencyModel frequencyModel : frequencyModelList) {
            // The distinct positive channel durations, sorted, are the segment ends. For example,
            // durations 30, 20, 0 give ends {20, 30}: a segment of 20 with both channels, then one
            // of 10 with the first channel alone.
            TreeSet<Integer> ends = new TreeSet<>();
            for (int channel : CHANNELS) {
                if (getDuration(frequencyModel, channel) > 0) {
                    ends.add(getDuration(frequencyModel, channel));
                }
            }
            // A row is copied unchanged when all its durations are equal or only one channel
            // plays. Zero durations never split a row.
            if (ends.size() < 2) {
                result.add(new FrequencyModel(frequencyModel));
                continue;
            }
            int start = 0;
            for (int end : ends) {
                FrequencyModel segment = new FrequencyModel(frequencyModel);
                for (int channel : CHANNELS) {
                    int duration = getDuration(frequencyModel, channel);
                    // A channel with duration 0 keeps its copied settings and duration 0 in every
                    // segment.
                    if (duration == 0) {
                        continue;
                    }
                    // The channel plays through this segment, so it gets the slice of its value
                    // between start and end. For example, "10-40" over 30 with ends {20, 30} gives
                    // "10.0-30.0", then "30.0-40.0".
                    if (duration >= end) {
                        setValue(segment, channel, sliceValue(getValue(frequencyModel, channel), (double) start / duration, (double) end / duration));
                        setDuration(segment, channel, end - start);
                    } else {
                        // This channel has already ended. It is switched off for the segment's
                        // length so all durations in the segment stay equal.
                        setOff(segment, channel, end - start);
                    }
                }
                // The row pause follows the row, so it goes to the last segment.
                segment.setPauseValue(end == ends.last() ? frequencyModel.getPauseValue() : 0);
                result.add(segment);
                start = end;
            }
        }
        return result;
    }

    /**
     * The part of a value between two fractions of its duration: a single value stays as it is,
     * a sweep "s-f" is cut, e.g. "10-40" from 0 to 2/3 gives "10-30".
     */
    private static String sliceValue(String value, double from, double to) {
        double[] range = parseRange(value);
        // Unreadable values are kept unchanged.
        if (range == null || range.length == 1) {
            return value;
        }
        // The numbers come back in Double form, such as "10.0-30.0"; parseRange reads that form.
        return (range[0] + (range[1] - range[0]) * from) + "-" + (range[0] + (range[1] - range[0]) * to);
    }

    // ---------------------------------------------------------------- join

    /**
     * Joins the row into the previous result row when it is a later segment of it: every channel
     * of the row that plays goes on from a channel that played to the end of the previous row,
     * with the same settings and value (a sweep starting where the previous one ended), and at
     * least one channel that played to that end stops there. A row in which no channel plays
     * continues only a silence that lasted to the end of the previous row. Returns false and
     * changes nothing otherwise.
     */
    private static boolean joinRows(FrequencyModel previous, FrequencyModel row) {
        // A row followed by a real pause ends there. Rows with different modulation are never
        // joined.
        if (realPause(previous) != 0 || previous.getModulationValue() != row.getModulationValue()) {
            return false;
        }
        int previousLength = getLength(previous);
        int rowLength = getLength(row);
        boolean ended = false;
        boolean playing = false;
        boolean silenceGoesOn = false;
        String[] joinedValues = new String[CHANNELS.length];
        for (int channel : CHANNELS) {
            int duration = getDuration(row, channel);
            int previousDuration = getDuration(previous, channel);
            boolean previousPlays = previousDuration > 0 && !isOff(previous, channel);
            // Segments have equal durations. A channel whose nonzero duration differs from the row
            // length marks a row that was never split.
            if (duration > 0 && duration != rowLength) {
                return false;
            }
            if (duration > 0 && !isOff(row, channel)) {
                joinedValues[channel] = joinValues(getValue(previous, channel), getValue(row, channel));
                // A playing channel must continue one that played to the end of the previous row,
                // with the same settings and a value that joins.
                if (!previousPlays || previousDuration != previousLength || !sameSettings(previous, row, channel) || joinedValues[channel] == null) {
                    return false;
                }
                playing = true;
            } else if (previousDuration == previousLength) {
                if (previousPlays) {
                    ended = true;
                } else if (duration > 0 && isOff(previous, channel)) {
                    silenceGoesOn = true;
                }
            }
        }
        // Without a channel that ends here, the row stays separate even if every channel matches.
        // So two identical consecutive rows are not joined.
        if (rowLength == 0 || !ended || (!playing && !silenceGoesOn)) {
            return false;
        }
        for (int channel : CHANNELS) {
            int duration = getDuration(row, channel);
            int previousDuration = getDuration(previous, channel);
            if (joinedValues[channel] != null) {
                setValue(previous, channel, joinedValues[channel]);
                setDuration(previous, channel, previousDuration + duration);
            } else if (!playing && duration > 0 && previousDuration == previousLength && isOff(previous, channel)) {
                setDuration(previous, channel, previousDuration + duration);
            }
        }
        // The pause belongs after the last segment, so the joined row takes this row's pause.
        previous.setPauseValue(realPause(row));
        return true;
    }

    /**
     * The device reader gives a switched-off first channel a pause equal to its duration; that is
     * no pause of the row.
     */
    private static int realPause(FrequencyModel frequencyModel) {
        if (isOff(frequencyModel, 0) && frequencyModel.getPauseValue() == frequencyModel.getFirstChannelDuration()) {
            return 0;
        }
        return frequencyModel.getPauseValue();
    }

    /**
     * Equal single values, or a sweep going on where the previous one ended; null otherwise.
     */
    private static String joinValues(String previousValue, String value) {
        double[] previous = parseRange(previousValue);
        double[] next = parseRange(value);
        if (previous == null || next == null || previous.length != next.length) {
            return null;
        }
        if (previous.length == 1) {
            // Single values join only when equal, and the earlier text is kept.
            return previous[0] == next[0] ? previousValue : null;
        }
        // Sweeps join only when the previous end equals the next start exactly: "10.0-30.0" and
        // "30.0-40.0" give "10.0-40.0".
        return previous[1] == next[0] ? previous[0] + "-" + next[1] : null;
    }

    private static double[] parseRange(String value) {
        try {
            // A leading minus leaves an empty first part that fails to parse, so such a value
            // counts as unreadable. A null value is caught the same way.
            String[] parts = value.split("-");
            if (parts.length == 1) {
                return new double[]{Double.parseDouble(parts[0])};
            }
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean sameSettings(FrequencyModel a, FrequencyModel b, int channel) {
        switch (channel) {
            case 0:
                return a.getPolarityValue().equals(b.getPolarityValue()) && a.getSlideValue().equals(b.getSlideValue());
            case 1:
                return a.getOutputTypeSecondChannelValue() == b.getOutputTypeSecondChannelValue() && a.getSlideSecondValue().equals(b.getSlideSecondValue());
            default:
                return a.getOutputTypeThirdChannelValue() == b.getOutputTypeThirdChannelValue() && a.getSlideThirdValue().equals(b.getSlideThirdValue());
        }
    }

    // ---------------------------------------------------------------- channel access (0, 1, 2)

    private static int getLength(FrequencyModel frequencyModel) {
        int length = 0;
        for (int channel : CHANNELS) {
            // A row's length is its longest channel duration.
            length = Math.max(length, getDuration(frequencyModel, channel));
        }
        return length;
    }

    private static int getDuration(FrequencyModel frequencyModel, int channel) {
        switch (channel) {
            case 0:
                return frequencyModel.getFirstChannelDuration();
            case 1:
                return frequencyModel.getSecondChannelDuration();
            default:
                return frequencyModel.getThirdChannelDuration();
        }
    }

    private static void setDuration(FrequencyModel frequencyModel, int channel, int duration) {
        switch (channel) {
            case 0:
                frequencyModel.setFirstChannelDuration(duration);
                break;
            case 1:
                frequencyModel.setSecondChannelDuration(duration);
                break;
            default:
                frequencyModel.setThirdChannelDuration(duration);
        }
    }

    private static String getValue(FrequencyModel frequencyModel, int channel) {
        switch (channel) {
            case 0:
                return frequencyModel.getFirstChannelValue();
            case 1:
                return frequencyModel.getSecondChannelValue();
            default:
                return frequencyModel.getThirdChannelValue();
        }
    }

    private static void setValue(FrequencyModel frequencyModel, int channel, String value) {
        switch (channel) {
            case 0:
                frequencyModel.setFirstChannelValue(value);
                break;
            case 1:
                frequencyModel.setSecondChannelValue(value);
                break;
            default:
                frequencyModel.setThirdChannelValue(value);
        }
    }

    /**
     * Polarity 3 (or 5) switches the first channel off, output type 5 the second or third.
     */
    private static boolean isOff(FrequencyModel frequencyModel, int channel) {
        switch (channel) {
            case 0:
                return frequencyModel.getPolarityValue() == 3 || frequencyModel.getPolarityValue() == 5;
            case 1:
                return frequencyModel.getOutputTypeSecondChannelValue() == 5;
            default:
                return frequencyModel.getOutputTypeThirdChannelValue() == 5;
        }
    }

    private static void setOff(FrequencyModel frequencyModel, int channel, int duration) {
        setValue(frequencyModel, channel, "0.0");
        setDuration(frequencyModel, channel, duration);
        switch (channel) {
            case 0:
                // Polarity 3 is the marker isOff reads for a switched-off first channel.
                frequencyModel.setPolarityValue(3);
                frequencyModel.setSlideValue(0);
                break;
            case 1:
                frequencyModel.setOutputTypeSecondChannelValue(5);
                frequencyModel.setSlideSecondValue(0);
                break;
            default:
                frequencyModel.setOutputTypeThirdChannelValue(5);
                frequencyModel.setSlideThirdValue(0);
        }
    }
}
