/*
 * Turns a list of FrequencyModel entries into per-channel lists of CommandItemData, plus a list of
 * InductorCommandItemData, and writes them out as a byte body made of a header of channel offsets
 * followed by each channel's section. Each add method fills the shared lists under its own rules
 * for command types and pauses, then stores the total run time through setFullTime. The add
 * methods append to the lists and do not empty them first, except that the three-channel variants
 * clear the inductor list. calculateFullSize and getBytes use the same layout: a 2-byte marker, 12
 * bytes per command and one closing zero command per non-empty channel. getBytes also changes the
 * lists, because it sets drawFinish on the last command of each channel.
 */
package Converters.ComPortDevice.Models.Sweeper_CT;

import Converters.ComPortDevice.Models.ComplexItemBody;
import Converters.ComPortDevice.Models.FrequencyItemData;

import Data.Helpers.FrequencyModelService;
import Data.Models.FrequencyModel;

import Helpers.BaseItemsManager;
import Helpers.JavaBinConverter;
import Helpers.StaticHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the commands for up to three output channels and the inductor entries, and lays them out
 * after the bytes written by ComplexItemBody.
 */
public class ProgramItemBodySweeper extends ComplexItemBody {

    /**
     * Channel 1 commands, filled from the first-channel fields of each model (polarity, first
     * value, slide, pause).
     */
    List<CommandItemData> channel1CommandsList = new ArrayList();
    /**
     * Channel 2 commands. addFrequencies also routes electrode-type second-channel output and
     * pauses here, and addFrequenciesPartner writes third-channel values here.
     */
    List<CommandItemData> channel2CommandsList = new ArrayList();
    /**
     * Filled only by addFrequenciesOld and cleared by both three-channel methods. getBytes writes
     * it last, after a marker, and closes it with three zero bytes.
     */
    List<InductorCommandItemData> channel3InductorCommandsList = new ArrayList();
    /**
     * Channel 3 commands: inductor-type output from addFrequencies, or the third-channel fields in
     * the three-channel methods.
     */
    List<CommandItemData> channel3CommandsList = new ArrayList();

    /**
     * Builds the body from raw bytes, which ComplexItemBody reads using nameArrayLength. The field
     * initializers run after super, so all four lists start out empty.
     */
    public ProgramItemBodySweeper(byte[] bytes, int nameArrayLength) {
        super(bytes, nameArrayLength);
    }

    /**
     * Creates an empty body to be filled by one of the add methods before calculateFullSize and
     * getBytes are called.
     */
    public ProgramItemBodySweeper() {

    }

    /**
     * Two-channel layout in which the second channel's output type decides where each command
     * goes: electrodes to channel 2, inductor to channel 3, or both. A first pass finds the last
     * model that still uses each target, so later pauses are only added while more output follows
     * on that channel.
     */
    public void addFrequencies(List<FrequencyModel> frequencyModelList) {
        //Метод добавления частот в список
        int secondChannelInductorLastPackage = -1;
        // Both indices stay at -1 when no model matches, so every later "i < last" test fails and
        // no padding is written to that channel.
        int secondChannelElectrodesLastPackage = -1;
        int firstChannelLastPackage = -1;
        //Поиск необходимых элементов с итерацией в цикле
        for(int i=0; i<frequencyModelList.size(); i++)
        {
            // Output types 1, 2, 3 and 4 count as inductor use, and 0, 2 and 4 count as electrode
            // use, so types 2 and 4 move both indices. For example, types [0, 3, 0] give an
            // inductor index of 1 and an electrode index of 2.
            if(frequencyModelList.get(i).getOutputTypeSecondChannelValue() == 3 || frequencyModelList.get(i).getOutputTypeSecondChannelValue() == 1
            || frequencyModelList.get(i).getOutputTypeSecondChannelValue() == 2 || frequencyModelList.get(i).getOutputTypeSecondChannelValue() == 4)
            {
                secondChannelInductorLastPackage = i;
            }

            if(frequencyModelList.get(i).getOutputTypeSecondChannelValue() == 0 || frequencyModelList.get(i).getOutputTypeSecondChannelValue() == 2
            || frequencyModelList.get(i).getOutputTypeSecondChannelValue() == 4)
            {
                secondChannelElectrodesLastPackage = i;
            }

            // Polarity 3 counts as off. Trailing off models produce no channel-1 commands, while
            // off models before the last active one still produce pauses.
            if(frequencyModelList.get(i).getPolarityValue() != 3)
                firstChannelLastPackage = i;
        }

        for (int i=0; i<frequencyModelList.size(); i++)
        {
            // The highest second-channel value from this model to the end of the list. Once every
            // remaining value is 0 or below, the second-channel block is skipped for the rest of
            // the loop. The sublist always holds at least the current model.
            double maxInductorValue = frequencyModelList.subList(i, frequencyModelList.size()).stream().mapToDouble(FrequencyModelService::getSecondChannelDoubleValue).max().orElse(0);
            FrequencyModel frequencyModel = frequencyModelList.get(i);
            // Models after the last non-off polarity, and models with no first-channel duration,
            // add nothing to channel 1.
            if(firstChannelLastPackage >= i && frequencyModel.getFirstChannelDuration() > 0)
            {
                double rangeValue = FrequencyModelService.getFirstChannelRangeValue(frequencyModel);
                double freqValue = FrequencyModelService.getFirstChannelDoubleValue(frequencyModel);
                boolean slideFlag = false;

                // With a slide, the range becomes base plus slide and the start becomes base minus
                // slide, replacing the range from FrequencyModelService. For example, base 10 with
                // slide 2 gives 8 to 12.
                if(frequencyModel.getSlideValue() > 0)
                {
                    freqValue = freqValue - frequencyModel.getSlideValue();
                    rangeValue = FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) + frequencyModel.getSlideValue();
                    slideFlag = true;
                }

                CommandItemData commandItemData = new CommandItemData(freqValue,
                        rangeValue,
                        frequencyModel.getFirstChannelDuration());
                // Polarity 0, 1 and 2 map to types 2, 3 and 4. The test below uses the unslid base
                // value, so a start pushed to 0 by the slide still counts as output.
                byte currentCommandType = (byte)(frequencyModel.getPolarityValue() + 2);
                //Выключенная полярность или нулевая частота выводятся как пауза
                if(frequencyModel.getPolarityValue() == 3 || FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) == 0.0) {
                    currentCommandType = 11;
                    commandItemData.byteOptions.setPause(true);
                }

                commandItemData.setCommandType(currentCommandType);
                commandItemData.byteOptions.setModulation(frequencyModel.getModulationValue());
                commandItemData.byteOptions.setSlide(slideFlag);
                channel1CommandsList.add(commandItemData);

                // When the second channel runs longer, channel 1 is padded with a type-12 pause
                // for the difference so both channels stay in step. For example, first 5 and
                // second 8 give a pause of 3. The last active channel-1 model gets no padding.
                if(frequencyModel.getSecondChannelDuration() > frequencyModel.getFirstChannelDuration() && i != firstChannelLastPackage)
                {
                    CommandItemData pauseCommandItem = new CommandItemData();
                    pauseCommandItem.setFrequencyItemData(new FrequencyItemData(0.0, -1.0,
                            frequencyModel.getSecondChannelDuration() - frequencyModel.getFirstChannelDuration()));
                    pauseCommandItem.setCommandType((byte) 12);
                    pauseCommandItem.getByteOptions().setPause(true);
                    channel1CommandsList.add(pauseCommandItem);
                }

                // The model's own pause follows its command as a separate type-11 pause of that
                // length.
                if(frequencyModel.getPauseValue() > 0)
                {
                    CommandItemData pauseCommandItemData = new CommandItemData(0.0, -1.0, frequencyModel.getPauseValue());
                    pauseCommandItemData.commandType = 11;
                    pauseCommandItemData.byteOptions.setPause(true);
                    channel1CommandsList.add(pauseCommandItemData);
                }
            }
            // Runs only while some later model still has a positive second-channel value and this
            // model has a second-channel duration.
            if(maxInductorValue > 0 && frequencyModel.getSecondChannelDuration() > 0)
            {
                double rangeValue = FrequencyModelService.getSecondChannelRangeValue(frequencyModel);
                double freqValue = FrequencyModelService.getSecondChannelDoubleValue(frequencyModel);
                boolean slideFlag = false;

                // Same additive slide as channel 1, using the second-channel slide value.
                if(frequencyModel.getSlideSecondValue() > 0)
                {
                    freqValue = freqValue - frequencyModel.getSlideSecondValue();
                    rangeValue = FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) + frequencyModel.getSlideSecondValue();
                    slideFlag = true;
                }

                CommandItemData commandItemData = new CommandItemData(freqValue,
                        rangeValue,
                        frequencyModel.getSecondChannelDuration());
                byte commandType = 0;
                // Maps output type 0 to 5, 1 to 6 and 2 to 7, with the external-inductor flag set
                // for 1 and 2. Type 3 maps to 6 and type 4 to 7 without that flag. Any other type
                // maps to 8.
                switch (frequencyModel.getOutputTypeSecondChannelValue())
                {
                    case 0:  commandType=5;
                        break;
                    case 1:  commandType=6;
                        commandItemData.byteOptions.setInductorExternal(true);
                        break;
                    case 2:{
                        commandType=7;
                        commandItemData.byteOptions.setInductorExternal(true);
                        break;
                    }
                    case 3:{
                        commandType=6;
                    } break;
                    case 4:{
                        commandType=7;
                        commandItemData.byteOptions.setInductorExternal(false);
                    } break;
                    default: commandType=8; break;
                }

                // A start of 0 with the -1 "no range" marker is forced to type 8 whatever the
                // output type. A slide that lowers the start to 0 sets the range to base plus
                // slide, so it does not hit this case.
                if(freqValue == 0.0 && rangeValue == -1)
                    commandType = 8;
                commandItemData.setCommandType(commandType);
                commandItemData.byteOptions.setSlide2(slideFlag);
                commandItemData.byteOptions.setModulation(frequencyModel.getModulationValue());

                // Type-8 commands are pauses. Unless modulation is on, their start and finish are
                // set to 0.
                if(commandItemData.getCommandType() == 8)
                {
                    commandItemData.byteOptions.setPause(true);
                    if(!commandItemData.getByteOptions().isModulation())
                    {
                        commandItemData.getFrequencyItemData().setStartValue(0.0);
                        commandItemData.getFrequencyItemData().setFinishValue(0.0);
                    }
                }

                // Electrode output goes only to channel 2. If inductor output comes later, channel
                // 3 gets a type-6 pause of the same duration so its timeline does not shift.
                if(commandItemData.getCommandType() == 5)
                {
                    channel2CommandsList.add(new CommandItemData(commandItemData));
                    if(i < secondChannelInductorLastPackage) {
                        CommandItemData pauseCommandItem = new CommandItemData(0.0, -1.0,
                                frequencyModel.getSecondChannelDuration());
                        pauseCommandItem.byteOptions.setPause(true);
                        pauseCommandItem.setCommandType((byte) 6);
                        channel3CommandsList.add(new CommandItemData(pauseCommandItem));
                    }
                }
                // A type-8 pause is copied into a channel only when that channel has output later
                // in the list, so neither channel ends with trailing pauses.
                if(commandItemData.getCommandType() == 8) {
                    if(i < secondChannelElectrodesLastPackage)
                    channel2CommandsList.add(new CommandItemData(commandItemData));
                    if(i < secondChannelInductorLastPackage)
                    channel3CommandsList.add(new CommandItemData(commandItemData));
                }
                // Inductor output goes to channel 3 as this same object. Channel 2 gets a type-8
                // pause while the index is at or before its last electrode model.
                if(commandItemData.getCommandType() == 6) {
                    channel3CommandsList.add(commandItemData);
                    if(i <= secondChannelElectrodesLastPackage) {
                        CommandItemData pauseCommandItem = new CommandItemData(0.0, -1.0,
                                frequencyModel.getSecondChannelDuration());
                        pauseCommandItem.byteOptions.setPause(true);
                        pauseCommandItem.setCommandType((byte) 8);
                        channel2CommandsList.add(pauseCommandItem);
                    }
                }

                // Combined output (types 2 and 4) sends separate copies of the command to both
                // channels, so later changes to one list do not affect the other.
                if(commandItemData.getCommandType() == 7)
                {
                    channel2CommandsList.add(new CommandItemData(commandItemData));
                    channel3CommandsList.add(new CommandItemData(commandItemData));
                }

                // When channel 1 runs longer, channels 2 and 3 each get a type-12 pause for the
                // difference, but only where that channel still has later output. For example,
                // first 8 and second 5 give 3.
                if(frequencyModel.getFirstChannelDuration() > frequencyModel.getSecondChannelDuration())
                {
                    CommandItemData pauseCommandItem = new CommandItemData();
                    pauseCommandItem.setFrequencyItemData(new FrequencyItemData(0.0, -1.0,
                            frequencyModel.getFirstChannelDuration() - frequencyModel.getSecondChannelDuration()));
                    pauseCommandItem.setCommandType((byte) 12);
                    pauseCommandItem.getByteOptions().setPause(true);
                    if(i < secondChannelElectrodesLastPackage)
                        channel2CommandsList.add(new CommandItemData(pauseCommandItem));
                    if(i < secondChannelInductorLastPackage)
                        channel3CommandsList.add(new CommandItemData(pauseCommandItem));
                }

                // The model's pause reaches channel 2 only, as a type-7 pause. Channel 3 gets no
                // matching entry here.
                if(frequencyModel.getPauseValue() > 0)
                {
                    CommandItemData pauseCommandItemData = new CommandItemData(0.0, -1.0, frequencyModel.getPauseValue());
                    pauseCommandItemData.commandType = 7;
                    pauseCommandItemData.byteOptions.setPause(true);
                    channel2CommandsList.add(pauseCommandItemData);
                }
            }
        }
        
        // Stores the longest of the three channels' summed durations as the full time.
        long fullTime = calculateFullTimeThreeChannels();
        setFullTime(fullTime);
    }

    /**
     * Three-channel layout in which each channel is built only from its own model fields. Output
     * type 5 marks a closed second or third channel, and polarity 3 marks channel 1 as off.
     * Trailing models where a channel is closed or off add nothing to that channel.
     */
    public void addFrequenciesThreeChannels(List<FrequencyModel> frequencyModelList)
    {
        int secondChannelLastPackage = -1;
        int thirdChannelLastPackage = -1;
        int firstChannelLastPackage = -1;
        //Поиск необходимых элементов с итерацией в цикле
        for(int i=0; i<frequencyModelList.size(); i++)
        {
            // The last model whose second and third channels are not closed. Closed models before
            // these indices still produce pause commands.
            if(frequencyModelList.get(i).getOutputTypeSecondChannelValue() != 5)
            {
                secondChannelLastPackage = i;
            }
            if(frequencyModelList.get(i).getOutputTypeThirdChannelValue() != 5)
            {
                thirdChannelLastPackage = i;
            }

            if(frequencyModelList.get(i).getPolarityValue() != 3)
                firstChannelLastPackage = i;
        }

        for (int i=0; i<frequencyModelList.size(); i++)
        {
            FrequencyModel frequencyModel = frequencyModelList.get(i);
            if(firstChannelLastPackage >= i && frequencyModel.getFirstChannelDuration() > 0)
            {
                double rangeValue = FrequencyModelService.getFirstChannelRangeValue(frequencyModel);
                double freqValue = FrequencyModelService.getFirstChannelDoubleValue(frequencyModel);
                boolean slideFlag = false;
                byte slideValue = 0;
                Integer currentSlideValue = frequencyModel.getSlideValue();

                // The slide here is relative rather than additive. The step comes from
                // StaticHelpers.calculatePercent on the value and is raised to at least 0.01. The
                // start is lowered by that step. When a real range exists it is raised by its own
                // step and slideFlag is set. When there is no range (-1) the range becomes start
                // plus step and slideFlag stays false.
                if(currentSlideValue > 0)
                {
                    double slideFreqStep, slideStep;
                    slideFreqStep = StaticHelpers.calculatePercent(freqValue, currentSlideValue);
                    if(slideFreqStep < 0.01)
                        slideFreqStep = 0.01;
                    if(rangeValue == -1) {
                        // String.format uses the default locale, which may write a comma as the
                        // decimal separator. Double.parseDouble accepts only a dot, so the comma
                        // is replaced before parsing the 2-decimal value.
                        rangeValue = Double.parseDouble(String.format("%.2f", freqValue + slideFreqStep).replace(",", "."));
                    }
                    else
                    {
                        slideStep = StaticHelpers.calculatePercent(rangeValue, currentSlideValue);
                        if(slideStep < 0.01)
                            slideStep = 0.01;

                        rangeValue = Double.parseDouble(String.format("%.2f", rangeValue + slideStep).replace(",", "."));
                        slideFlag = true;
                    }
                    freqValue = Double.parseDouble(String.format("%.2f", freqValue - slideFreqStep).replace(",", "."));
                    // The slide value is narrowed to a byte, so values above 127 wrap around.
                    slideValue = currentSlideValue.byteValue();
                }

                CommandItemData commandItemData = new CommandItemData(freqValue,
                        rangeValue,
                        frequencyModel.getFirstChannelDuration(), slideValue);
                // Polarity 0 to 2 gives types 2 to 4. Polarity 3 becomes a type-11 pause and
                // polarity 5 a type-12 pause.
                byte currentCommandType = (byte)(frequencyModel.getPolarityValue() + 2);
                if(frequencyModel.getPolarityValue() == 3) {
                    currentCommandType = 11;
                    commandItemData.getByteOptions().setPause(true);
                }

                if(frequencyModel.getPolarityValue() == 5)
                {
                    currentCommandType = 12;
                    commandItemData.getByteOptions().setPause(true);
                }

                commandItemData.setCommandType(currentCommandType);
                commandItemData.byteOptions.setModulation(frequencyModel.getModulationValue());
                commandItemData.byteOptions.setSlide(slideFlag);
                channel1CommandsList.add(commandItemData);

                // The model's pause follows as a separate pause command of type 2.
                if(frequencyModel.getPauseValue() > 0)
                {
                    CommandItemData pauseCommandItemData = new CommandItemData(0.0, -1.0, frequencyModel.getPauseValue());
                    pauseCommandItemData.commandType = 2;
                    pauseCommandItemData.byteOptions.setPause(true);
                    channel1CommandsList.add(pauseCommandItemData);
                }
            }
            // Second channel: active output is type 5.
            if(secondChannelLastPackage >= i && frequencyModel.getSecondChannelDuration() > 0)
            {
                double rangeValue = FrequencyModelService.getSecondChannelRangeValue(frequencyModel);
                double freqValue = FrequencyModelService.getSecondChannelDoubleValue(frequencyModel);
                boolean slideFlag = false;
                byte slideValue = 0;
                Integer currentSlideValue = frequencyModel.getSlideSecondValue();

                if(currentSlideValue > 0)
                {
                    double slideFreqStep, slideStep;
                    slideFreqStep = StaticHelpers.calculatePercent(freqValue, currentSlideValue);
                    if(slideFreqStep < 0.01)
                        slideFreqStep = 0.01;
                    if(rangeValue == -1) {
                        rangeValue = Double.parseDouble(String.format("%.2f", freqValue + slideFreqStep).replace(",", "."));
                    }
                    else
                    {
                        slideStep = StaticHelpers.calculatePercent(rangeValue, currentSlideValue);
                        if(slideStep < 0.01)
                            slideStep = 0.01;

                        rangeValue = Double.parseDouble(String.format("%.2f", rangeValue + slideStep).replace(",", "."));
                        slideFlag = true;
                    }
                    freqValue = Double.parseDouble(String.format("%.2f", freqValue - slideFreqStep).replace(",", "."));
                    slideValue = currentSlideValue.byteValue();
                }

                CommandItemData commandItemData = new CommandItemData(freqValue,
                        rangeValue,
                        frequencyModel.getSecondChannelDuration(), slideValue);
                byte commandType = 5;

                // Both checks test the same closed case, and the later one runs last, so a closed
                // second channel ends up as a type-12 pause.
                if(frequencyModel.getOutputTypeSecondChannelValue() == 5)
                {
                    commandType = 8;
                    commandItemData.byteOptions.setPause(true);
                }

                if(frequencyModel.getOutputTypeSecondChannelValue() == 5)
                {
                    commandType = 12;
                    commandItemData.byteOptions.setPause(true);
                }

                commandItemData.setCommandType(commandType);
                commandItemData.byteOptions.setSlide2(slideFlag);
                commandItemData.byteOptions.setModulation(frequencyModel.getModulationValue());

                channel2CommandsList.add(commandItemData);
            }

            // Third channel: active output is type 9, and output type 1 additionally sets the
            // external-inductor flag.
            if(thirdChannelLastPackage >= i && frequencyModel.getThirdChannelDuration() > 0)
            {
                double rangeValue = FrequencyModelService.getThirdChannelRangeValue(frequencyModel);
                double freqValue = FrequencyModelService.getThirdChannelDoubleValue(frequencyModel);
                boolean slideFlag = false;
                byte slideValue = 0;
                Integer currentSlideValue = frequencyModel.getSlideThirdValue();

                if(currentSlideValue > 0)
                {
                    double slideFreqStep, slideStep;
                    slideFreqStep = StaticHelpers.calculatePercent(freqValue, currentSlideValue);
                    if(slideFreqStep < 0.01)
                        slideFreqStep = 0.01;
                    if(rangeValue == -1) {
                        rangeValue = Double.parseDouble(String.format("%.2f", freqValue + slideFreqStep).replace(",", "."));
                    }
                    else
                    {
                        slideStep = StaticHelpers.calculatePercent(rangeValue, currentSlideValue);
                        if(slideStep < 0.01)
                            slideStep = 0.01;

                        rangeValue = Double.parseDouble(String.format("%.2f", rangeValue + slideStep).replace(",", "."));
                        slideFlag = true;
                    }
                    freqValue = Double.parseDouble(String.format("%.2f", freqValue - slideFreqStep).replace(",", "."));
                    slideValue = currentSlideValue.byteValue();
                }

                CommandItemData commandItemData = new CommandItemData(freqValue,
                        rangeValue,
                        frequencyModel.getThirdChannelDuration(), slideValue);
                commandItemData.setCommandType((byte) 9);
                // A closed third channel or a value of zero gives a type-10 pause.
                if(frequencyModel.getOutputTypeThirdChannelValue() == 5 || FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) == 0.0)
                {
                    // This test uses the unslid value, so a start that reaches 0 only through the
                    // slide is still type 9.
                    commandItemData.setCommandType((byte) 10);
                    commandItemData.getByteOptions().setPause(true);
                }

                commandItemData.byteOptions.setSlide3(slideFlag);

                if(frequencyModel.getOutputTypeThirdChannelValue() == 1)
                {
                    commandItemData.byteOptions.setInductorExternal(true);
                }
                channel3CommandsList.add(commandItemData);
            }
        }

        // Empties the inductor list so that entries left by an earlier addFrequenciesOld call are
        // not written by getBytes and calculateFullSize.
        channel3InductorCommandsList.clear();
        
        // Writes the three channel lists to standard output.
        System.out.println("First channel: " + channel1CommandsList +
                "\nChannel 2: " + channel2CommandsList + "\nChannel 3: " + channel3CommandsList);

        // Full time is the longest of the three channel sums.
        long fullTime = calculateFullTimeThreeChannels();
        setFullTime(fullTime);
    }

    /**
     * Same three-channel structure and slide rounding as addFrequenciesThreeChannels, but with a
     * different set of command types and no separate pause commands. The list is first replaced by
     * the result of BaseItemsManager.checkFrequencyListByDifferentDurationThreeChannels, and both
     * passes use that result.
     */
    public void addFrequenciesThreeChannels_3_0(List<FrequencyModel> frequencyModelList)
    {
        frequencyModelList = BaseItemsManager.checkFrequencyListByDifferentDurationThreeChannels(frequencyModelList);

        int secondChannelLastPackage = -1;
        int thirdChannelLastPackage = -1;
        int firstChannelLastPackage = -1;
        //Поиск необходимых элементов с итерацией в цикле
        for(int i=0; i<frequencyModelList.size(); i++)
        {
            if(frequencyModelList.get(i).getOutputTypeSecondChannelValue() != 5)
            {
                secondChannelLastPackage = i;
            }
            if(frequencyModelList.get(i).getOutputTypeThirdChannelValue() != 5)
            {
                thirdChannelLastPackage = i;
            }

            if(frequencyModelList.get(i).getPolarityValue() != 3)
                firstChannelLastPackage = i;
        }

        for (int i=0; i<frequencyModelList.size(); i++)
        {
            FrequencyModel frequencyModel = frequencyModelList.get(i);
            if(firstChannelLastPackage >= i && frequencyModel.getFirstChannelDuration() > 0)
            {
                double rangeValue = FrequencyModelService.getFirstChannelRangeValue(frequencyModel);
                double freqValue = FrequencyModelService.getFirstChannelDoubleValue(frequencyModel);
                boolean slideFlag = false;
                byte slideValue = 0;
                Integer currentSlideValue = frequencyModel.getSlideValue();

                if(currentSlideValue > 0)
                {
                    double slideFreqStep, slideStep;
                    slideFreqStep = StaticHelpers.calculatePercent(freqValue, currentSlideValue);
                    if(slideFreqStep < 0.01)
                        slideFreqStep = 0.01;
                    if(rangeValue == -1) {
                        rangeValue = Double.parseDouble(String.format("%.2f", freqValue + slideFreqStep).replace(",", "."));
                    }
                    else
                    {
                        slideStep = StaticHelpers.calculatePercent(rangeValue, currentSlideValue);
                        if(slideStep < 0.01)
                            slideStep = 0.01;

                        rangeValue = Double.parseDouble(String.format("%.2f", rangeValue + slideStep).replace(",", "."));
                        slideFlag = true;
                    }
                    freqValue = Double.parseDouble(String.format("%.2f", freqValue - slideFreqStep).replace(",", "."));
                    slideValue = currentSlideValue.byteValue();
                }

                CommandItemData commandItemData = new CommandItemData(freqValue,
                        rangeValue,
                        frequencyModel.getFirstChannelDuration(), slideValue);
                // Polarity 0, 1 and 2 map to types 4, 5 and 6. Off (3) and 5 both become a type-2
                // pause.
                byte currentCommandType = (byte)(frequencyModel.getPolarityValue() + 4);
                if(frequencyModel.getPolarityValue() == 3 || frequencyModel.getPolarityValue() == 5) {
                    currentCommandType = 2;
                    commandItemData.getByteOptions().setPause(true);
                }

                commandItemData.setCommandType(currentCommandType);
                commandItemData.byteOptions.setModulation(frequencyModel.getModulationValue());
                commandItemData.byteOptions.setSlide(slideFlag);
                channel1CommandsList.add(commandItemData);
            }
            if(secondChannelLastPackage >= i && frequencyModel.getSecondChannelDuration() > 0)
            {
                double rangeValue = FrequencyModelService.getSecondChannelRangeValue(frequencyModel);
                double freqValue = FrequencyModelService.getSecondChannelDoubleValue(frequencyModel);
                boolean slideFlag = false;
                byte slideValue = 0;
                Integer currentSlideValue = frequencyModel.getSlideSecondValue();

                if(currentSlideValue > 0)
                {
                    double slideFreqStep, slideStep;
                    slideFreqStep = StaticHelpers.calculatePercent(freqValue, currentSlideValue);
                    if(slideFreqStep < 0.01)
                        slideFreqStep = 0.01;
                    if(rangeValue == -1) {
                        rangeValue = Double.parseDouble(String.format("%.2f", freqValue + slideFreqStep).replace(",", "."));
                    }
                    else
                    {
                        slideStep = StaticHelpers.calculatePercent(rangeValue, currentSlideValue);
                        if(slideStep < 0.01)
                            slideStep = 0.01;

                        rangeValue = Double.parseDouble(String.format("%.2f", rangeValue + slideStep).replace(",", "."));
                        slideFlag = true;
                    }
                    freqValue = Double.parseDouble(String.format("%.2f", freqValue - slideFreqStep).replace(",", "."));
                    slideValue = currentSlideValue.byteValue();
                }

                CommandItemData commandItemData = new CommandItemData(freqValue,
                        rangeValue,
                        frequencyModel.getSecondChannelDuration(), slideValue);
                // Second channel: active output is type 7 and closed output is a type-2 pause.
                byte commandType = 7;

                if(frequencyModel.getOutputTypeSecondChannelValue() == 5 || frequencyModel.getOutputTypeSecondChannelValue() == 5)
                {
                    commandType = 2;
                    commandItemData.byteOptions.setPause(true);
                }

                // Modulation replaces the type with 8 even for a closed channel, and the pause
                // flag stays set. The modulation option itself is not set on channel-2 commands in
                // this method.
                if(frequencyModel.getModulationValue())
                {
                    commandType = 8;
                }

                commandItemData.setCommandType(commandType);
                commandItemData.byteOptions.setSlide2(slideFlag);

                channel2CommandsList.add(commandItemData);
            }

            if(thirdChannelLastPackage >= i && frequencyModel.getThirdChannelDuration() > 0)
            {
                double rangeValue = FrequencyModelService.getThirdChannelRangeValue(frequencyModel);
                double freqValue = FrequencyModelService.getThirdChannelDoubleValue(frequencyModel);
                boolean slideFlag = false;
                byte slideValue = 0;
                Integer currentSlideValue = frequencyModel.getSlideThirdValue();

                if(currentSlideValue > 0)
                {
                    double slideFreqStep, slideStep;
                    slideFreqStep = StaticHelpers.calculatePercent(freqValue, currentSlideValue);
                    if(slideFreqStep < 0.01)
                        slideFreqStep = 0.01;
                    if(rangeValue == -1) {
                        rangeValue = Double.parseDouble(String.format("%.2f", freqValue + slideFreqStep).replace(",", "."));
                    }
                    else
                    {
                        slideStep = StaticHelpers.calculatePercent(rangeValue, currentSlideValue);
                        if(slideStep < 0.01)
                            slideStep = 0.01;

                        rangeValue = Double.parseDouble(String.format("%.2f", rangeValue + slideStep).replace(",", "."));
                        slideFlag = true;
                    }
                    freqValue = Double.parseDouble(String.format("%.2f", freqValue - slideFreqStep).replace(",", "."));
                    slideValue = currentSlideValue.byteValue();
                }

                CommandItemData commandItemData = new CommandItemData(freqValue,
                        rangeValue,
                        frequencyModel.getThirdChannelDuration(), slideValue);
                // Third channel: 9 for output, 2 for closed or a zero base value, and 10 for
                // output type 1.
                byte commandType = 9;

                if(frequencyModel.getOutputTypeThirdChannelValue() == 5 || FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) == 0.0 || frequencyModel.getOutputTypeThirdChannelValue() == 5)
                {
                    commandType = 2;
                    commandItemData.getByteOptions().setPause(true);
                }
                commandItemData.byteOptions.setSlide3(slideFlag);

                if(frequencyModel.getOutputTypeThirdChannelValue() == 1)
                {
                    commandItemData.byteOptions.setInductorExternal(true);
                    // Output type 1 overrides the pause type with 10 even when the base value is
                    // zero, and the pause flag set above is kept.
                    commandType = 10;
                }
                commandItemData.setCommandType(commandType);
                channel3CommandsList.add(commandItemData);
            }
        }

        channel3InductorCommandsList.clear();

        System.out.println("First channel: " + channel1CommandsList +
                "\nChannel 2: " + channel2CommandsList + "\nChannel 3: " + channel3CommandsList);

        long fullTime = calculateFullTimeThreeChannels();
        setFullTime(fullTime);
    }

    /**
     * Two-channel layout in which every second-channel command goes to channel 2, and a parallel
     * inductor list records each step's duration along with a true/false value. Models are first
     * passed through BaseItemsManager.checkFrequencyListByDifferentDuration. The channel blocks
     * are gated only by whether any later model has a positive value.
     */
    public void addFrequenciesOld(List<FrequencyModel> frequencyModelList) {
        //Метод добавления частот в список
        //Проверка на частоты, где разные длительность каналов
        frequencyModelList = BaseItemsManager.checkFrequencyListByDifferentDuration(frequencyModelList);
        int secondChannelInductorLastPackage = -1;
        int secondChannelElectrodesLastPackage = -1;
        int firstChannelLastPackage = -1;
        //Поиск необходимых элементов с итерацией в цикле
        for(int i=0; i<frequencyModelList.size(); i++)
        {
            if(frequencyModelList.get(i).getOutputTypeSecondChannelValue() == 3 || frequencyModelList.get(i).getOutputTypeSecondChannelValue() == 1)
            {
                secondChannelInductorLastPackage = i;
            }

            if(frequencyModelList.get(i).getOutputTypeSecondChannelValue() == 0)
            {
                secondChannelElectrodesLastPackage = i;
            }

            if(frequencyModelList.get(i).getPolarityValue() != 3)
                firstChannelLastPackage = i;
        }

        for (int i=0; i<frequencyModelList.size(); i++)
        {
            // Highest first- and second-channel values from this model to the end of the list. A
            // channel's block stops once all its remaining values are 0 or below, so trailing zero
            // entries are dropped.
            double maxElectrodeValue = frequencyModelList.subList(i, frequencyModelList.size()).stream().mapToDouble(FrequencyModelService::getFirstChannelDoubleValue).max().orElse(0);
            double maxInductorValue = frequencyModelList.subList(i, frequencyModelList.size()).stream().mapToDouble(FrequencyModelService::getSecondChannelDoubleValue).max().orElse(0);
            FrequencyModel frequencyModel = frequencyModelList.get(i);
            if(maxElectrodeValue > 0 && frequencyModel.getFirstChannelDuration() > 0)
            {
                double rangeValue = FrequencyModelService.getFirstChannelRangeValue(frequencyModel);
                double freqValue = FrequencyModelService.getFirstChannelDoubleValue(frequencyModel);
                boolean slideFlag = false;

                if(frequencyModel.getSlideValue() > 0) {
                    freqValue -= frequencyModel.getSlideValue();
                    rangeValue = FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) + frequencyModel.getSlideValue();
                    slideFlag = true;
                }

                CommandItemData commandItemData = new CommandItemData(freqValue,
                        rangeValue,
                        frequencyModel.getFirstChannelDuration());
                // Polarity 0 to 2 gives types 2 to 4, and off gives a type-11 pause. The zero test
                // below uses the slid start, so base 2 with slide 2 gives start 0 and is flagged
                // as a pause.
                byte currentCommandType = (byte)(frequencyModel.getPolarityValue() + 2);
                if(frequencyModel.getPolarityValue() == 3){
                    currentCommandType = 11;
                    commandItemData.byteOptions.setPause(true);
                }

                commandItemData.setCommandType(currentCommandType);
                commandItemData.byteOptions.setModulation(frequencyModel.getModulationValue());
                commandItemData.byteOptions.setSlide(slideFlag);
                //For old frequency list need draw pause by 0kHz
                if(freqValue == 0.0)
                    commandItemData.getByteOptions().setPause(true);
                channel1CommandsList.add(commandItemData);
                // The model's pause follows as a separate type-2 pause.
                if(frequencyModel.getPauseValue() > 0)
                {
                    CommandItemData pauseCommandItemData = new CommandItemData(0.0, -1.0, frequencyModel.getPauseValue());
                    pauseCommandItemData.commandType = 2;
                    pauseCommandItemData.byteOptions.setPause(true);
                    channel1CommandsList.add(pauseCommandItemData);
                }
            }
            if(maxInductorValue > 0 && frequencyModel.getSecondChannelDuration() > 0)
            {
                double rangeValue = FrequencyModelService.getSecondChannelRangeValue(frequencyModel);
                double freqValue = FrequencyModelService.getSecondChannelDoubleValue(frequencyModel);
                boolean slideFlag = false;

                // Same additive slide as addFrequencies: base minus slide up to base plus slide.
                if(frequencyModel.getSlideSecondValue() > 0)
                {
                    freqValue = freqValue - frequencyModel.getSlideSecondValue();
                    rangeValue = FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) + frequencyModel.getSlideSecondValue();
                    slideFlag = true;
                }

                CommandItemData commandItemData = new CommandItemData(freqValue,
                        rangeValue,
                        frequencyModel.getSecondChannelDuration());
                byte commandType = 0;
                // Same output-type mapping as addFrequencies, but there is no start-0/range-(-1)
                // override afterwards.
                switch (frequencyModel.getOutputTypeSecondChannelValue())
                {
                    case 0:  commandType=5;
                        break;
                    case 1:  commandType=6;
                        commandItemData.byteOptions.setInductorExternal(true);
                        break;
                    case 2:{
                        commandType=7;
                        commandItemData.byteOptions.setInductorExternal(true);
                        break;
                    }
                    case 3:{
                        commandType=6;
                    } break;
                    case 4:{
                        commandType=7;
                        commandItemData.byteOptions.setInductorExternal(false);
                    } break;
                    default: commandType=8; break;
                }

                commandItemData.setCommandType(commandType);
                commandItemData.byteOptions.setSlide2(slideFlag);
                commandItemData.byteOptions.setModulation(frequencyModel.getModulationValue());

                // Electrode output adds an inductor entry with the duration and true. The cast to
                // char keeps only the low 16 bits, so durations above 65535 wrap.
                if(commandItemData.getCommandType() == 5){
                    channel3InductorCommandsList.add(new InductorCommandItemData((char)frequencyModel.getSecondChannelDuration(), true));
                }

                // The command is added before the pause flag for type 6 is set below. Because it
                // is the same object, the flag still shows in the list.
                channel2CommandsList.add(commandItemData);

                // Inductor output (6) and combined output (7) add entries with false, and type 6
                // is also marked as a pause on channel 2.
                if(commandItemData.getCommandType() == 6 || commandItemData.getCommandType() == 7) {
                    if(commandItemData.getCommandType() == 6)
                        commandItemData.byteOptions.setPause(true);
                    channel3InductorCommandsList.add(new InductorCommandItemData((char) frequencyModel.getSecondChannelDuration(), false));
                }

                // Other output types become a type-8 pause, with start and finish set to 0 unless
                // modulation is on, and a true inductor entry.
                if(commandItemData.getCommandType() == 8)
                {
                    commandItemData.byteOptions.setPause(true);
                    if(!commandItemData.getByteOptions().isModulation())
                    {
                        commandItemData.getFrequencyItemData().setStartValue(0.0);
                        commandItemData.getFrequencyItemData().setFinishValue(0.0);
                    }
                    channel3InductorCommandsList.add(new InductorCommandItemData((char)frequencyModel.getSecondChannelDuration(), true));
                }

                // The model's pause adds a type-7 pause to channel 2 and a true inductor entry of
                // the same length, so the two lists cover the same time.
                if(frequencyModel.getPauseValue() > 0)
                {
                    CommandItemData pauseCommandItemData = new CommandItemData(0.0, -1.0, frequencyModel.getPauseValue());
                    pauseCommandItemData.commandType = 7;
                    pauseCommandItemData.byteOptions.setPause(true);
                    channel2CommandsList.add(pauseCommandItemData);
                    channel3InductorCommandsList.add(new InductorCommandItemData((char)frequencyModel.getPauseValue(), true));
                }

            }
        }

        // Only channels 1 and 2 count here. The inductor list adds nothing to the full time.
        long fullTime = calculateFullTime();
        setFullTime(fullTime);
    }

    /**
     * Merges each run of pause commands into one type-8 pause placed before the next non-pause
     * command, and copies the non-pause commands. For example, pauses of 3 and 4 followed by an
     * output give [pause 7, output]. Pauses after the last non-pause command are not emitted.
     */
    private List<CommandItemData> compressCommandItemsList(List<CommandItemData> commandItemDataList) {
        List<CommandItemData> resultCommandItemDataList = new ArrayList<>();
        int pauseTime = 0;

        for (CommandItemData currentItemData : commandItemDataList) {
            if(currentItemData.getByteOptions().isPause())
            {
                pauseTime += currentItemData.frequencyItemData.getDuration();
                continue;
            }

            if(pauseTime > 0)
            {
                CommandItemData commandItemData = new CommandItemData();
                commandItemData.setCommandType((byte) 8);
                commandItemData.setFrequencyItemData(new FrequencyItemData(0.0, -1.0, pauseTime));
                commandItemData.getByteOptions().setPause(true);
                resultCommandItemDataList.add(commandItemData);
                pauseTime = 0;
            }

            resultCommandItemDataList.add(new CommandItemData(currentItemData));
        }

        return resultCommandItemDataList;
    }

    /**
     * Writes each model's third-channel values into channel 2 as type 6, using the additive slide
     * and the external flag for output type 1. Models with no third-channel duration are skipped,
     * and channels 1 and 3 are left untouched.
     */
    public void addFrequenciesPartner(List<FrequencyModel> frequencyModelList) {
        for (FrequencyModel frequencyModel :frequencyModelList)
        {
            if(frequencyModel.getThirdChannelDuration() > 0)
            {
                double rangeValue = FrequencyModelService.getThirdChannelRangeValue(frequencyModel);
                double freqValue = FrequencyModelService.getThirdChannelDoubleValue(frequencyModel);
                boolean slideFlag = false;

                if(frequencyModel.getSlideThirdValue() > 0)
                {
                    freqValue = freqValue - frequencyModel.getSlideThirdValue();
                    rangeValue = FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) + frequencyModel.getSlideThirdValue();
                    slideFlag = true;
                }

                CommandItemData commandItemData = new CommandItemData(freqValue,
                        rangeValue,
                        frequencyModel.getThirdChannelDuration());
                commandItemData.setCommandType((byte) 6);
                commandItemData.byteOptions.setSlide3(slideFlag);
                if(frequencyModel.getOutputTypeThirdChannelValue() == 1)
                    commandItemData.byteOptions.setInductorExternal(true);
                channel2CommandsList.add(commandItemData);
            }
        }

        long fullTime = calculateFullTime();
        setFullTime(fullTime);
    }

    /**
     * Total byte size: name offset plus header, then for each non-empty channel a 2-byte marker
     * and 12 bytes per command, including one extra closing command. For example, 4 channel-1
     * commands add 2 + 5 × 12 = 62. This must agree with the layout getBytes writes.
     */
    public void calculateFullSize(char nameOffset) {
        long size = nameOffset + FrequencyListHeadData.SIZE;

        if(channel1CommandsList.size() > 0)
            size += ((channel1CommandsList.size() + 1) * 12L) + 2;

        if(channel2CommandsList.size() > 0)
            size += ((channel2CommandsList.size() + 1) * 12L) + 2;

        if(channel3CommandsList.size() > 0)
            size += ((channel3CommandsList.size() + 1) * 12L) + 2;

        // The inductor section is counted at 3 bytes per entry. The count used is taken from
        // channel2CommandsList.
        if(channel3InductorCommandsList.size() > 0)
            size += ((channel2CommandsList.size() + 1) * 3L) + 2;

        setSize(size);
    }

    /**
     * Layout: the superclass bytes, then the offsets header, then the channel 1, 2 and 3 sections
     * and the inductor section, each written only when its list is non-empty. Each channel section
     * is a marker, its commands and a zero command. Offsets count from the start of the header, so
     * the first present channel begins at FrequencyListHeadData.SIZE.
     */
    @Override
    public byte[] getBytes() {
        List<Byte> byteList = new ArrayList<>();

        // Marks the last command of each channel with drawFinish. This changes the stored
        // commands, so the flag stays set after the call.
        if(channel1CommandsList.size() > 0)
        channel1CommandsList.get(channel1CommandsList.size() - 1).byteOptions.setDrawFinish(true);
        if(channel2CommandsList.size() > 0)
        channel2CommandsList.get(channel2CommandsList.size() - 1).byteOptions.setDrawFinish(true);
        if(channel3CommandsList.size() > 0)
            channel3CommandsList.get(channel3CommandsList.size() - 1).byteOptions.setDrawFinish(true);

        JavaBinConverter.addByteArrayToList(byteList, super.getBytes());

        FrequencyListHeadData frequencyListHeadData = new FrequencyListHeadData();
        long currentOffset = 0;

        //добавление оффсета, где начинается сам список команд, если список команд есть!
        if(channel1CommandsList.size() > 0)
            frequencyListHeadData.setChannel1_offset(FrequencyListHeadData.SIZE);

        // Where the section after channel 1 would start. For example, 3 channel-1 commands give
        // SIZE + 2 + 4 × 12 = SIZE + 50. When channel 1 is empty the offset stays 0.
        currentOffset = frequencyListHeadData.getChannel1_offset();
        if(currentOffset > 0)
            currentOffset += 2 + ((channel1CommandsList.size() + 1) * 12L);

        if(channel2CommandsList.size() > 0)
        {
            // With no channel-1 section, channel 2 starts right after the header.
            if(currentOffset == 0)
                frequencyListHeadData.setChannel2_offset(FrequencyListHeadData.SIZE);
            else frequencyListHeadData.setChannel2_offset(currentOffset);
        }

        // When channel 2 is empty, currentOffset keeps the value from channel 1, so channel 3
        // follows whichever section was written last.
        if(frequencyListHeadData.getChannel2_offset() > 0)
            currentOffset = frequencyListHeadData.getChannel2_offset() + 2 + ((channel2CommandsList.size() + 1) * 12L);

        // One offset covers both the channel-3 list and the inductor list. If both are present,
        // the inductor section follows channel 3 directly and has no offset of its own.
        if(channel3InductorCommandsList.size() > 0 || channel3CommandsList.size() > 0)
        {
            if(currentOffset == 0)
                frequencyListHeadData.setChannel3_offset(FrequencyListHeadData.SIZE);
            else
            {
                frequencyListHeadData.setChannel3_offset(currentOffset);
            }
        }
        JavaBinConverter.addByteArrayToList(byteList, frequencyListHeadData.getBytes());

        //заголовок списка команд
        if(channel1CommandsList.size() > 0)
        JavaBinConverter.addByteArrayToList(byteList, JavaBinConverter.fromCharToBytes(FrequencyListHeadData.MARKER));

        for (CommandItemData commandItemData : channel1CommandsList
        ) {
            JavaBinConverter.addByteArrayToList(byteList, commandItemData.getBytes());
        }

        // A default command closes each channel section. This same object is reused for channel 2.
        CommandItemData zeroCommand = new CommandItemData();
        if(channel1CommandsList.size() > 0)
        JavaBinConverter.addByteArrayToList(byteList, zeroCommand.getBytes());

        if(channel2CommandsList.size() > 0)
        JavaBinConverter.addByteArrayToList(byteList, JavaBinConverter.fromCharToBytes(FrequencyListHeadData.MARKER));

        for (CommandItemData commandItemData : channel2CommandsList
        ) {
            JavaBinConverter.addByteArrayToList(byteList, commandItemData.getBytes());
        }

        // If channel 2 holds only pauses, its closing command gets drawFinish, because no output
        // command in the list carries that flag.
        if(channel2CommandsList.size() > 0) {
            if(channel2CommandsList.stream().anyMatch(item -> !item.getByteOptions().isPause()))
            JavaBinConverter.addByteArrayToList(byteList, zeroCommand.getBytes());
            //Если весь список команд состоит из пауз, то нужно отдать признак завершения вывода!
            else {
                zeroCommand.getByteOptions().setDrawFinish(true);
                JavaBinConverter.addByteArrayToList(byteList, zeroCommand.getBytes());
            }
        }
        
        if(channel3CommandsList.size() > 0)
            JavaBinConverter.addByteArrayToList(byteList, JavaBinConverter.fromCharToBytes(FrequencyListHeadData.MARKER));

        for (CommandItemData commandItemData : channel3CommandsList
        ) {
            JavaBinConverter.addByteArrayToList(byteList, commandItemData.getBytes());
        }
        if(channel3CommandsList.size() > 0) {
            // A new zero command is used here so that drawFinish, which may have been set for
            // channel 2, does not end up on channel 3's closing command.
            zeroCommand = new CommandItemData();
            JavaBinConverter.addByteArrayToList(byteList, zeroCommand.getBytes());
        }

        if(channel3InductorCommandsList.size() > 0)
        JavaBinConverter.addByteArrayToList(byteList, JavaBinConverter.fromCharToBytes(FrequencyListHeadData.MARKER));

        for (InductorCommandItemData commandItemData : channel3InductorCommandsList
        ) {
            JavaBinConverter.addByteArrayToList(byteList, commandItemData.getBytes());
        }

        // Three zero bytes close the inductor section, matching the 3-byte entries counted in
        // calculateFullSize.
        if(channel3InductorCommandsList.size() > 0)
            JavaBinConverter.addByteArrayToList(byteList, new byte[]{0, 0, 0});

        return JavaBinConverter.byteListToArray(byteList);
    }

    /**
     * Merges neighbouring commands by adding a command's duration into the last kept entry. A
     * command is kept as a new entry when its start differs and either its finish also differs, or
     * both finishes are 0. For example, 5→10 d3 followed by 5→10 d4 gives one entry with d7.
     * Durations are added as char and wrap past 65535.
     */
    public List<CommandItemData> checkChannelCommands(List<CommandItemData> channelCommandsList) {
            List<CommandItemData> resultCommandList = new ArrayList<>();
            CommandItemData tempCommandItemData = null;
            CommandItemData bufferCommandItemData = null;

            for (int i=0; i<channelCommandsList.size(); i++)
            {
                tempCommandItemData = new CommandItemData(channelCommandsList.get(i));
                if(i == 0)
                {
                    // The buffer is the same object that sits in the result list, so later
                    // duration updates change the result in place.
                    bufferCommandItemData = new CommandItemData(tempCommandItemData);
                    resultCommandList.add(bufferCommandItemData);
                    continue;
                }

                if((tempCommandItemData.getFrequencyItemData().getStartValue() != bufferCommandItemData.getStartValue()
                        && tempCommandItemData.getFrequencyItemData().getFinishValue() == bufferCommandItemData.getFinishValue()
                        && bufferCommandItemData.getFinishValue() == 0.0) ||

                        (tempCommandItemData.getFrequencyItemData().getStartValue() != bufferCommandItemData.getStartValue()
                        && tempCommandItemData.getFrequencyItemData().getFinishValue() != bufferCommandItemData.getFinishValue()))
                {
                    resultCommandList.add(tempCommandItemData);
                    bufferCommandItemData = tempCommandItemData;
                } else {
                    bufferCommandItemData.getFrequencyItemData().setDuration((char)(bufferCommandItemData.getFrequencyItemData().getDuration() + tempCommandItemData.getDuration()));
                }
            }

        return resultCommandList;
    }

    /**
     * Merges inductor entries by pause state. A run of entries matching the last kept state is
     * added onto the next entry whose state differs, and any leftover goes onto the final kept
     * entry. For example, P3, P4, N5 gives P3, N9, and P3, P4 gives P7. The total time stays the
     * same.
     */
    public List<InductorCommandItemData> checkChannelInductorCommands(List<InductorCommandItemData> channelCommandsList) {
        List<InductorCommandItemData> resultCommandList = new ArrayList<>();
        InductorCommandItemData tempCommandItemData = null;
        boolean isPreviousPause = false;
        char previousTime = 0;

        for (int i=0; i<channelCommandsList.size(); i++)
        {
            tempCommandItemData = new InductorCommandItemData(channelCommandsList.get(i));
            if(i == 0)
            {
                isPreviousPause = tempCommandItemData.isPause();
                resultCommandList.add(tempCommandItemData);
                continue;
            }

            if(isPreviousPause == tempCommandItemData.isPause())
            {
                previousTime += tempCommandItemData.getInductorTime();
            } else {
                tempCommandItemData.setInductorTime((char) (tempCommandItemData.getInductorTime() + previousTime));
                isPreviousPause = tempCommandItemData.isPause();
                previousTime = 0;
                resultCommandList.add(tempCommandItemData);
            }

            if(i == channelCommandsList.size() - 1) {
                resultCommandList.get(resultCommandList.size() - 1).setInductorTime((char) (resultCommandList.get(resultCommandList.size() - 1).getInductorTime() + previousTime));
            }
        }

        return resultCommandList;
    }

    /**
     * The largest command count among channels 1 to 3. Inductor entries and the closing commands
     * are not counted.
     */
    public int getFrequencyCount()
    {
        int channel1_size = channel1CommandsList.size();
        int channel2_size = channel2CommandsList.size();
        int channel3_size = channel3CommandsList.size();

        int tempTimeValue = Math.max(channel1_size, channel2_size);
        return Math.max(tempTimeValue, channel3_size);
    }

    /**
     * The longer of the duration sums of channels 1 and 2. This is used by addFrequenciesOld and
     * addFrequenciesPartner, which fill only those two channels.
     */
    public long calculateFullTime()
    {
        long channel1_time = channel1CommandsList.stream().mapToLong(item -> item.frequencyItemData.getDuration()).sum();
        long channel2_time = channel2CommandsList.stream().mapToLong(item -> item.frequencyItemData.getDuration()).sum();

        return Math.max(channel1_time, channel2_time);
    }

    /**
     * The longest duration sum over channels 1 to 3. Each sum is taken as a long, so large totals
     * do not overflow.
     */
    public long calculateFullTimeThreeChannels()
    {
        long channel1_time = channel1CommandsList.stream().mapToLong(item -> item.frequencyItemData.getDuration()).sum();
        long channel2_time = channel2CommandsList.stream().mapToLong(item -> item.frequencyItemData.getDuration()).sum();
        long channel3_time = channel3CommandsList.stream().mapToLong(item -> item.frequencyItemData.getDuration()).sum();
        long tempTimeValue = Math.max(channel1_time, channel2_time);

        return Math.max(tempTimeValue, channel3_time);
    }

    /**
     * Returns the live list, so changes made by a caller show up in calculateFullSize and
     * getBytes.
     */
    public List<CommandItemData> getChannel1CommandsList() {
        return channel1CommandsList;
    }

    public List<CommandItemData> getChannel2CommandsList() {
        return channel2CommandsList;
    }

    public List<CommandItemData> getChannel3CommandsList() {
        return channel3CommandsList;
    }

    public List<InductorCommandItemData> getChannel3InductorCommandsList() {
        return channel3InductorCommandsList;
    }
}
