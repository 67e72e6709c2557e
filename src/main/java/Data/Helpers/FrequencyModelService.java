/*
 * Turns a FrequencyModel's three text channel values into numbers: a single number, the two ends
 * of a "start-finish" range, or a per-step slide for the first and second channels. Each channel
 * value is read as text and tested for a dash, which marks a range. An empty value reads as -1
 * from the plain getters. A non-range value reads as -1 from the range getters and as 0 from the
 * slide getters. Every method is static and only reads the model.
 */
package Data.Helpers;

import Data.Models.FrequencyModel;

import Helpers.StaticHelpers;

public class FrequencyModelService {
    /**
     * Returns the second channel as a number; for a range it returns the start, so "100-200" gives
     * 100.0 and "" gives -1. Text that is neither empty nor numeric makes Double.parseDouble throw
     * NumberFormatException.
     */
    public static double getSecondChannelDoubleValue(FrequencyModel frequencyModel) {
        if (frequencyModel.getSecondChannelValue().isEmpty()) {
            return -1;
        }
        if (frequencyModel.getSecondChannelValue().contains("-")) {
            return Double.parseDouble(frequencyModel.getSecondChannelValue().split("-")[0]);
        }
        return Double.parseDouble(frequencyModel.getSecondChannelValue());
    }

    /**
     * True when any of the three channel values holds a dash, so one range channel marks the whole
     * row as a range.
     */
    public static boolean isRangeFrequency(FrequencyModel frequencyModel) {
        return frequencyModel.getFirstChannelValue().contains("-") || frequencyModel.getSecondChannelValue().contains("-") || frequencyModel.getThirdChannelValue().contains("-");
    }

    public static double getFirstChannelDoubleValue(FrequencyModel frequencyModel) {
        if (frequencyModel.getFirstChannelValue().isEmpty()) {
            return -1;
        }

        if (frequencyModel.getFirstChannelValue().contains("-")) {
            return Double.parseDouble(frequencyModel.getFirstChannelValue().split("-")[0]);
        }
        return Double.parseDouble(frequencyModel.getFirstChannelValue());
    }

    public static double getThirdChannelDoubleValue(FrequencyModel frequencyModel) {
        if (frequencyModel.getThirdChannelValue().isEmpty()) {
            return -1;
        }
        if (frequencyModel.getThirdChannelValue().contains("-")) {
            return Double.parseDouble(frequencyModel.getThirdChannelValue().split("-")[0]);
        }
        return Double.parseDouble(frequencyModel.getThirdChannelValue());
    }

    /**
     * Returns the finish of a second-channel range, e.g. "100-200" gives 200.0, or -1 when the
     * value has no dash. The value needs digits after the dash: "100-" splits to a single element,
     * and reading index 1 then throws.
     */
    public static double getSecondChannelRangeValue(FrequencyModel frequencyModel) {
        if (!frequencyModel.getSecondChannelValue().contains("-"))
            return -1;
        String[] frequencyRange = frequencyModel.getSecondChannelValue().split("-");
        return Double.parseDouble(frequencyRange[1]);
    }

    public static double getFirstChannelRangeValue(FrequencyModel frequencyModel) {
        if (!frequencyModel.getFirstChannelValue().contains("-"))
            return -1;
        String[] frequencyRange = frequencyModel.getFirstChannelValue().split("-");
        return Double.parseDouble(frequencyRange[1]);
    }

    public static double getThirdChannelRangeValue(FrequencyModel frequencyModel) {
        if (!frequencyModel.getThirdChannelValue().contains("-"))
            return -1;
        String[] frequencyRange = frequencyModel.getThirdChannelValue().split("-");
        return Double.parseDouble(frequencyRange[1]);
    }

    /**
     * Works only on a second-channel range with a positive duration: it parses start and finish
     * and passes them with that duration to StaticHelpers.getStepValueForRange. Any other case
     * returns 0.
     */
    public static double getSecondChannelSlideValue(FrequencyModel frequencyModel) {
        if (frequencyModel.getSecondChannelValue().contains("-") && frequencyModel.getSecondChannelDuration() > 0) {
            String[] frequencyRange = frequencyModel.getSecondChannelValue().split("-");
            double startFreqValue = 0;
            double finishFreqValue = 0;
            try {
                startFreqValue = Double.parseDouble(frequencyRange[0]);
                finishFreqValue = Double.parseDouble(frequencyRange[1]);
            } catch (NumberFormatException ex) {
                System.out.println("NumberFormatEx:" + ex.getMessage());
                System.out.println("Program id - " + frequencyModel.getParentId());
            }
            return StaticHelpers.getStepValueForRange(startFreqValue, finishFreqValue, frequencyModel.getSecondChannelDuration());
        }
        return 0;
    }

    /**
     * Follows the same steps as the second-channel version, using the first channel's value and
     * duration; the numbers go through Float.parseFloat and are then widened to double.
     */
    public static double getFirstChannelSlideValue(FrequencyModel frequencyModel) {
        if (frequencyModel.getFirstChannelValue().contains("-") && frequencyModel.getFirstChannelDuration() > 0) {
            String[] frequencyRange = frequencyModel.getFirstChannelValue().split("-");
            double startFreqValue = 0;
            double finishFreqValue = 0;
            try {
                startFreqValue = Float.parseFloat(frequencyRange[0]);
                finishFreqValue = Float.parseFloat(frequencyRange[1]);
            } catch (NumberFormatException ex) {
                System.out.println("NumberFormatEx:" + ex.getMessage());
                System.out.println("Program id - " + frequencyModel.getParentId());
            }
            return StaticHelpers.getStepValueForRange(startFreqValue, finishFreqValue, frequencyModel.getFirstChannelDuration());
        }
        return 0;
    }

}
