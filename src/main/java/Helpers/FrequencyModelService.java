/*
 * Turns a semicolon-separated text of frequency values into ordered FrequencyModel entries and
 * shares a fixed total duration of 900 among them. It also derives new ComplexModel lists from
 * trees of ComplexModel, ProgramModel and FrequencyModel. FrequencyListFromText builds the entries
 * and then hands them to calculateFrequencyDuration. checkComplexForPartner keeps only frequencies
 * that pass a third-channel test and drops programs and complexes left empty.
 * getNewAlgorithmComplexModelList uses HasTwoChannels to choose which programs get fixed durations
 * and alternating polarity and output-type values.
 */
package Helpers;

import Data.Models.ComplexModel;
import Data.Models.FrequencyModel;
import Data.Models.ProgramModel;

import java.util.ArrayList;
import java.util.List;

public class FrequencyModelService {

    public static List<FrequencyModel> FrequencyListFromText(String text) {
        List<FrequencyModel> frequencyModelList = new ArrayList<>();
        // Total duration shared out among all parsed entries by calculateFrequencyDuration.
        int programDuration = 900;
        // Quotes are stripped before splitting, so "7.83";"10" gives the two pieces 7.83 and 10.
        text = text.replace("\"", "");
        String[] frequenciesStrings = text.split(";");

        int orderNumber = 0;
        for (String frequency : frequenciesStrings) {
            // Blank pieces, such as the one between ";;", are skipped without using up an order
            // number, so order numbers run 0, 1, 2 and so on with no gaps.
            if (frequency.isEmpty() || frequency.isBlank())
                continue;
            FrequencyModel frequencyModel = new FrequencyModel();
            // The same text is used as the value of both channels.
            frequencyModel.setFirstChannelValue(frequency);
            frequencyModel.setSecondChannelValue(frequency);
            frequencyModel.setOrderNumber(orderNumber);
            frequencyModelList.add(frequencyModel);
            orderNumber++;
        }
        calculateFrequencyDuration(frequencyModelList, programDuration);
        return frequencyModelList;

    }

    /**
     * Uses integer division; any remainder goes to the last entry. With 900 over 7 entries,
     * timeForFreq is 128 and lastDuration is 900 - 6*128 = 132. With 900 over 4 entries, each gets
     * 225. In the uneven branch only entries whose first-channel duration is still 0 are assigned,
     * while the even branch overwrites every entry. An empty list is left unchanged.
     */
    static void calculateFrequencyDuration(List<FrequencyModel> frequencyList, int programDuration) {
        if (frequencyList.isEmpty())
            return;
        int timeForFreq = programDuration / frequencyList.size();
        if (programDuration % frequencyList.size() != 0) {
            int lastDuration = programDuration - (frequencyList.size() - 1) * timeForFreq;
            for (int i = 0; i < frequencyList.size(); i++) {
                if (frequencyList.get(i).getFirstChannelDuration() == 0) {
                    if (i == frequencyList.size() - 1) {
                        frequencyList.get(i).setSecondChannelDuration(lastDuration);
                        frequencyList.get(i).setFirstChannelDuration(lastDuration);
                    }
                    else {
                        frequencyList.get(i).setSecondChannelDuration(timeForFreq);
                        frequencyList.get(i).setFirstChannelDuration(timeForFreq);
                    }
                }
            }
        }
        else {
            frequencyList.forEach(item -> {
                item.setFirstChannelDuration(timeForFreq);
                item.setSecondChannelDuration(timeForFreq);
            });
        }
    }

    /**
     * Keeps a frequency only when its third-channel output type is not 5 and its third-channel
     * numeric value is below 100000; kept entries are added through the FrequencyModel copy
     * constructor. Programs with no kept frequencies are dropped, and so are complexes with no
     * kept programs, so the result can be shorter than the input or empty.
     */
    public static List<ComplexModel> checkComplexForPartner(List<ComplexModel> complexModelList) {
        List<ComplexModel> complexModelListResult = new ArrayList<>();
        for (ComplexModel complexModel : complexModelList) {
            ComplexModel tempComplexModel = new ComplexModel(complexModel, false);
            // The child list is emptied so that only filtered entries go into it; the loop below
            // reads from the source complexModel instead.
            tempComplexModel.getChildList().clear();
            for (ProgramModel programModel : complexModel.getChildList()) {
                ProgramModel tempProgramModel = new ProgramModel(programModel, false);
                tempProgramModel.getChildList().clear();
                for (FrequencyModel frequencyModel : programModel.getChildList()) {
                    if (frequencyModel.getOutputTypeThirdChannelValue() != 5) {
                        if (Data.Helpers.FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) < 100000)
                            tempProgramModel.getChildList().add(new FrequencyModel(frequencyModel));
                    }
                }
                if (tempProgramModel.getChildList().size() > 0)
                    tempComplexModel.getChildList().add(tempProgramModel);
            }
            if (tempComplexModel.getChildList().size() > 0)
                complexModelListResult.add(tempComplexModel);
        }
        return complexModelListResult;
    }


    /**
     * Every complex goes into the result. Inside each one, programs that pass HasTwoChannels get
     * duration 3 on all three channels for every frequency. Even positions (0, 2, …) get polarity
     * 0 and second-channel output type 5; odd positions get polarity 3 and output type 0. Programs
     * that fail the check are left as they are.
     */
    public static List<ComplexModel> getNewAlgorithmComplexModelList(List<ComplexModel> complexModelList) {
        List<ComplexModel> complexModelListResult = new ArrayList<>();
        for (ComplexModel complexModel : complexModelList) {
            ComplexModel tempComplexModel = new ComplexModel(complexModel, false);
            for (ProgramModel programModel : tempComplexModel.getChildList()) {
                if (HasTwoChannels(programModel)) {
                    for (int i = 0; i < programModel.getChildList().size(); i++) {
                        programModel.getChildList().get(i).setFirstChannelDuration(3);
                        programModel.getChildList().get(i).setSecondChannelDuration(3);
                        programModel.getChildList().get(i).setThirdChannelDuration(3);
                        if (i % 2 == 0) {
                            programModel.getChildList().get(i).setPolarityValue(0);
                            programModel.getChildList().get(i).setOutputTypeSecondChannelValue(5);
                        }
                        else {
                            programModel.getChildList().get(i).setOutputTypeSecondChannelValue(0);
                            programModel.getChildList().get(i).setPolarityValue(3);
                        }
                    }
                }
            }
            complexModelListResult.add(tempComplexModel);
        }
        return complexModelListResult;
    }

    /**
     * Returns false as soon as any frequency has a zero first- or second-channel value or
     * duration, polarity 3, or second-channel output type 5; otherwise true, including for a
     * program with no frequencies.
     */
    private static boolean HasTwoChannels(ProgramModel programModel) {
        boolean checkFlag = true;
        for (FrequencyModel frequencyModel : programModel.getChildList()) {
            if (Data.Helpers.FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) == 0
                    || frequencyModel.getFirstChannelDuration() == 0
                    || frequencyModel.getSecondChannelDuration() == 0
                    || Data.Helpers.FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) == 0
                    || frequencyModel.getPolarityValue() == 3
                    || frequencyModel.getOutputTypeSecondChannelValue() == 5) {
                return false;
            }
        }
        return checkFlag;
    }
}
