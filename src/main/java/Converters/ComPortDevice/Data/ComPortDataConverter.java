package Converters.ComPortDevice.Data;

import Converters.ComPortDevice.Enums.Languages;
import Converters.ComPortDevice.Models.ComplexItemBody;
import Converters.ComPortDevice.Models.FrequencyItemData;
import Converters.ComPortDevice.Models.ProgramItemBody;
import Converters.ComPortDevice.Models.Sweeper_CT.CommandItemData;
import Converters.ComPortDevice.Models.Sweeper_CT.ProgramItemBodySweeper;

import Data.Helpers.FrequencyModelService;
import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.FrequencyModel;
import Data.Models.ProgramModel;

import Helpers.BaseItemsManager;
import Helpers.I18N;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The conversion class. Converts Models to their corresponding Item or group
 * of Items to their corresponding Models.
 */
public class ComPortDataConverter {

    public static final double MinFrequencyValue = 100.0;

    /**
     * Creates the byte array that can be send to the device.
     *
     * @param commandByte The byte representation of the command.
     * @param data        The byte array of data that needs to be send to the device.
     * @param parameters  The optional command code and two additional bytes; used only when exactly three are given.
     * @return The finished byte array to be send to the device.
     */
    public static byte[] getByteArrayByCommand(byte commandByte, byte[] data, byte[] parameters) {
        // Create the result array size 20 + data array length
        byte[] bytesArray = new byte[20 + data.length];

        // Layout: byte 0 is zero, byte 1 is the command, bytes 2 and 3 hold the marker, 4 and 5
        // the length, 6 to 15 the data info, 16 to 19 the header CRC, and data starts at 20.
        bytesArray[0] = 0;
        bytesArray[1] = commandByte;
        // Add the marker number to the array
        System.arraycopy(PackCommand.marker, 0, bytesArray, 2, PackCommand.marker.length);
        // Add the length of whole package
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The total package length is written little-endian into bytes 4 and 5. For example, 30
        // data bytes give a length of 50, written as 0x32 0x00. The char cast keeps only the low
        // 16 bits.
        System.arraycopy(byteBuffer.putChar((char) bytesArray.length).array(), 0, bytesArray, 4, 2);
        // Add the data info
        PackData packData = new PackData();
        packData.setBufferLength((char) data.length);
        // Parameters are applied only when exactly three are given. Otherwise the data info keeps
        // its own defaults for these fields.
        if (parameters != null && parameters.length == 3){
            packData.setCommandCode(parameters[0]);
            packData.setDopDt(parameters[1]);
            packData.setDopDt2(parameters[2]);
        }
        // The data CRC goes inside the data info, so the header CRC below also covers it.
        packData.setBufferCrc(calculateCrc(data));
        // Exactly 10 bytes of data info fill bytes 6 to 15. The header CRC slot starts right
        // after.
        System.arraycopy(packData.getBytes(), 0, bytesArray, 6, 10);
        // Add the header CRC (the data part is still empty at this point)
        int crc = calculateCrc(bytesArray);
        byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        System.arraycopy(byteBuffer.putInt(crc).array(), 0, bytesArray, 16, 4);
        // Add the sending data
        System.arraycopy(data, 0, bytesArray, 20, data.length);
        return bytesArray;
    }

    /**
     * Calculate the CRC code from the sending array to send to the device.
     *
     * @param bytes The result array of bytes.
     * @return The value of CRC to be send to the device.
     */
    private static int calculateCrc(byte[] bytes) {
        // The checksum is a plain sum of unsigned bytes in an int. The same routine serves both
        // the data CRC and the header CRC.
        int crc = 0;
        for (byte aByte : bytes) {
            // Masking makes each signed byte count as 0 to 255. For example, byte -1 adds 255
            // rather than -1.
            int uByte = aByte & 0xFF;
            crc += uByte;
        }
        return crc;
    }

    /**
     * Converts the Program model to the item body that can be sent to the device.
     *
     * @param programModel The program model that user created.
     * @param deviceName   The name of the connected device.
     * @param fwVersion    The firmware version of the connected device.
     * @return The item body that can be send to the device.
     */
    public static ProgramItemBodySweeper programModelToBodyItemSweeper(ProgramModel programModel, String deviceName, int fwVersion) {
        ProgramItemBodySweeper programItemBody = new ProgramItemBodySweeper();
        programItemBody.setNameArrayLength(programModel.getNamesArray().length);
        // Name strings are stored right after the fixed main part, whose size depends on the
        // number of names.
        char currentNameOffset = (char) ProgramItemBody.getMainItemSize(programModel.getNamesArray().length);
        currentNameOffset = fillNamesArray(programItemBody, programModel.getNamesArray(), currentNameOffset);

        // Device names must match exactly. An unrecognised name adds no frequencies, so the
        // frequency count stays at whatever the body starts with.
        if (deviceName.equals("SWEEPER_CT")) {
            // Firmware below 140 uses the older frequency layout.
            if (fwVersion < 140) {
                programItemBody.addFrequenciesOld(programModel.getChildList());
            } else {
                programItemBody.addFrequencies(programModel.getChildList());
            }
        }
        if (deviceName.equals("PARTNER_CT")) {
            programItemBody.addFrequenciesPartner(programModel.getChildList());
        }
        if (deviceName.equals("SWEEPER_CT_2")) {
            programItemBody.addFrequenciesThreeChannels(programModel.getChildList());
        }
        if (deviceName.equals("SWEEPER_CT_3")) {
            programItemBody.addFrequenciesThreeChannels_3_0(programModel.getChildList());
        }

        // The frequency section begins where the names end, so this offset must come from
        // fillNamesArray.
        programItemBody.setFreqOffset(currentNameOffset);
        programItemBody.setCountFreq((char) programItemBody.getFrequencyCount());
        // The full size is derived from the same name offset plus the frequencies added above.
        programItemBody.calculateFullSize(currentNameOffset);
        return programItemBody;
    }

    /**
     * Converts the Complex model to the item body that can be sent to the device.
     *
     * @param complexModel The complex model that user created.
     * @return The item body that can be send to the device.
     */
    public static ComplexItemBody complexModelToBodyItem(ComplexModel complexModel) {
        ComplexItemBody complexItemBody = new ComplexItemBody();
        complexItemBody.setNameArrayLength(complexModel.getNamesArray().length);
        char currentNameOffset = (char) ComplexItemBody.getMainItemSize(complexModel.getNamesArray().length);
        currentNameOffset = fillNamesArray(complexItemBody, complexModel.getNamesArray(), currentNameOffset);

        // A complex body has no frequency section, so its size is just the end of the names.
        complexItemBody.setSize(currentNameOffset);
        return complexItemBody;
    }

    /**
     * In the short and full item body all names of programs and sessions are stored.
     * Also the offsets of every name are stored.
     * This method fill the arrays.
     *
     * @param itemBody            The item body that has the 'getNames' and 'getNamesOffset' method.
     *                            To fill the 'names' and 'namesOffsets' arrays.
     * @param names               The names array from the model.
     * @param currentNameOffset   The current name offset.
     * @return The offset right after the last stored name.
     */
    private static char fillNamesArray(ComplexItemBody itemBody, String[] names, char currentNameOffset) {
        for (int i = 0; i < names.length; i++) {
            String currentName = names[i];
            // An empty name gets offset 0 and takes no bytes, so the next name starts at the same
            // offset.
            if (currentName.isEmpty()) {
                itemBody.getNamesOffsets()[i] = 0;
            } else {
                itemBody.getNamesOffsets()[i] = currentNameOffset;
                int currentNameLength = currentName.getBytes(StandardCharsets.UTF_8).length;
                // The advance is the UTF-8 byte length plus one terminator byte, not the character
                // count. For example, offset 40 with name "abc" gives 44, and each two-byte UTF-8
                // character counts as 2. The char sum wraps above 65535.
                currentNameOffset += currentNameLength + 1;
            }
            itemBody.getNames()[i] = currentName;
        }

        return currentNameOffset;
    }

    /**
     * Creates the frequency item data for the Frequency model.
     * The values are computed but not stored in the returned item data.
     *
     * @param frequencyModel The Frequency model that user created.
     * @return The frequency item data.
     */
    private static FrequencyItemData frequencyModelToBodyItem(FrequencyModel frequencyModel) {
        FrequencyItemData frequencyItemData = new FrequencyItemData();

        double startValue = 0, finishValue = 0;
        long duration = frequencyModel.getMainDuration();

        if (frequencyModel.getFirstChannelValue().equals(frequencyModel.getSecondChannelValue())) {
            startValue = FrequencyModelService.getSecondChannelDoubleValue(frequencyModel);
            finishValue = FrequencyModelService.getSecondChannelRangeValue(frequencyModel);
        }

        return frequencyItemData;
    }

    /**
     * Converts the frequency item data from the device to the Frequency model.
     *
     * @param frequencyItemData The frequency item data from the device.
     * @return The frequency model.
     */
    private static FrequencyModel frequencyBodyItemToModel(FrequencyItemData frequencyItemData) {
        // The frequency text is either "start" or "start-finish".
        String fValue = String.valueOf(frequencyItemData.getStartValue());

        if (frequencyItemData.getFinishValue() > 0) {
            // A finish equal to MinFrequencyValue is written as "-0.0". For example, start 500 and
            // finish 100 give "500.0-0.0".
            if (frequencyItemData.getFinishValue() == MinFrequencyValue) {
                fValue += "-0.0";
            } else {
                fValue += "-" + String.valueOf(frequencyItemData.getFinishValue());
            }
        }

        // Durations read here are divided by 1000 before use. commandItemDataToModel uses them as
        // they come.
        FrequencyModel frequencyModel = new FrequencyModel(
                fValue, fValue, fValue,
                frequencyItemData.getDuration() / 1000, frequencyItemData.getDuration() / 1000,
                frequencyItemData.getDuration() / 1000);

        // Bodies in this format carry no output type or polarity, so fixed values 4 and 0 are set.
        frequencyModel.setOutputTypeThirdChannelValue(4);
        frequencyModel.setPolarityValue(0);

        return frequencyModel;
    }

    /**
     * Converts the command item data from the device to the Frequency model.
     *
     * @param commandItemData The command item data from the device.
     * @param channelNumber   The channel the command belongs to.
     * @return The frequency model, or null for a pause command on the second or third channel.
     */
    private static FrequencyModel commandItemDataToModel(CommandItemData commandItemData, byte channelNumber) {
        // This is the only case that returns null, so callers that dereference the result must
        // check for it.
        if ((channelNumber == 2 ||
                channelNumber == 3) &&
                commandItemData.getCommandType() == 7 &&
                commandItemData.getByteOptions().isPause()) {
            return null;
        }

        FrequencyItemData frequencyItemData = commandItemData.getFrequencyItemData();
        String fValue = String.valueOf(frequencyItemData.getStartValue());

        // Equal start and finish values give a single value with no range.
        if (frequencyItemData.getFinishValue() > 0 &&
                frequencyItemData.getStartValue() != frequencyItemData.getFinishValue()) {
            if (frequencyItemData.getFinishValue() == MinFrequencyValue) {
                fValue += "-0.0";
            } else {
                fValue += "-" + frequencyItemData.getFinishValue();
            }
        }

        FrequencyModel frequencyModel = new FrequencyModel(
                fValue, fValue, fValue,
                frequencyItemData.getDuration(), frequencyItemData.getDuration(),
                frequencyItemData.getDuration());

        // The command type selects either a polarity or an output type. Unlisted types leave the
        // model defaults.
        switch (commandItemData.getCommandType()) {
            case 2:
                frequencyModel.setPolarityValue(0);
                break;
            case 3:
                frequencyModel.setPolarityValue(1);
                break;
            case 4:
                frequencyModel.setPolarityValue(2);
                break;
            case 5:
                frequencyModel.setOutputTypeSecondChannelValue(0);
                break;
            case 6:
                // For types 6 and 9, an external inductor selects output type 1 and an internal
                // one selects 3. The channel number decides which channel receives it.
                byte outPutType = 0;
                if (commandItemData.getByteOptions().isInductorExternal()) {
                    outPutType = 1;
                } else {
                    outPutType = 3;
                }

                if (channelNumber == 2) {
                    frequencyModel.setOutputTypeSecondChannelValue(outPutType);
                }
                if (channelNumber == 3) {
                    frequencyModel.setOutputTypeThirdChannelValue(outPutType);
                }

                break;
            case 7:
                // Type 7 sets only the second channel's output type: 2 for an external inductor, 4
                // otherwise.
                if (commandItemData.getByteOptions().isInductorExternal()) {
                    frequencyModel.setOutputTypeSecondChannelValue(2);
                } else {
                    frequencyModel.setOutputTypeSecondChannelValue(4);
                }
                break;
            case 8:
                frequencyModel.setOutputTypeSecondChannelValue(5);
                break;
            case 9:
                // Types 9 and 10 also copy the value and duration into the third channel.
                frequencyModel.setThirdChannelValue(fValue);
                frequencyModel.setThirdChannelDuration(frequencyItemData.getDuration());
                if (commandItemData.getByteOptions().isInductorExternal()) {
                    frequencyModel.setOutputTypeThirdChannelValue(1);
                } else {
                    frequencyModel.setOutputTypeThirdChannelValue(3);
                }
                break;
            case 10:
                frequencyModel.setThirdChannelValue(fValue);
                frequencyModel.setThirdChannelDuration(frequencyItemData.getDuration());
                frequencyModel.setOutputTypeThirdChannelValue(5);
                break;
            case 11:
                frequencyModel.setPolarityValue(3);
                break;
            case 12:
                frequencyModel.setOutputTypeSecondChannelValue(5);
                break;
            default:
                break;
        }

        // Динамическое Есть настройка
        if (commandItemData.getByteOptions().isModulation()) {
            frequencyModel.setModulationValue(true);
        }
        // Есть пауза
        if (commandItemData.getByteOptions().isPause()) {
            // A pause takes the whole first channel duration as its length.
            frequencyModel.setPauseValue(frequencyModel.getFirstChannelDuration());
        }

        return frequencyModel;
    }

    /**
     * Converts the the result frequency item data body item from the device to the Program model.
     *
     * @param programItemBody The frequency item data body item from the device.
     * @return The program model.
     */
    private static ProgramModel programBodyItemToModelSweeper(ProgramItemBodySweeper programItemBody) {
        ProgramModel programModel = new ProgramModel("");
        programModel.setNamesArray(programItemBody.getNames());
        // Set the localized name
        programModel.setName(programModel.getNamesArray()[Languages.getLanguageIndex(I18N.getLocale())]);

        List<FrequencyModel> channel1FrequencyList = new ArrayList<>();
        List<FrequencyModel> channel2FrequencyList = new ArrayList<>();

        FrequencyModel tempFrequency;
        for (CommandItemData commandItem : programItemBody.getChannel1CommandsList()) {
            tempFrequency = commandItemDataToModel(commandItem, (byte) 1);
            if (tempFrequency != null || tempFrequency.getOutputTypeSecondChannelValue() == 5) {
                channel1FrequencyList.add(tempFrequency);
            }
        }
        for (CommandItemData commandItem : programItemBody.getChannel2CommandsList()) {
            tempFrequency = commandItemDataToModel(commandItem, (byte) 2);
            if (tempFrequency != null) {
                channel2FrequencyList.add(tempFrequency);
            }
        }

        // Rows pair the i-th entry of each channel. When one list is shorter, the later rows keep
        // that channel's defaults.
        int maxArraySize = Math.max(channel1FrequencyList.size(), channel2FrequencyList.size());
        for (int i = 0; i < maxArraySize; i++) {
            FrequencyModel frequencyModel = new FrequencyModel();
            if (i < channel1FrequencyList.size()) {
                frequencyModel.setFirstChannelValue(channel1FrequencyList.get(i).getFirstChannelValue());
                frequencyModel.setFirstChannelDuration(channel1FrequencyList.get(i).getFirstChannelDuration());
                frequencyModel.setPolarityValue(channel1FrequencyList.get(i).getPolarityValue());
                frequencyModel.setModulationValue(channel1FrequencyList.get(i).getModulationValue());
                frequencyModel.setSlideValue(channel1FrequencyList.get(i).getSlideValue());
                frequencyModel.setPauseValue(channel1FrequencyList.get(i).getPauseValue());
            }

            if (i < channel2FrequencyList.size()) {
                frequencyModel.setSecondChannelValue(channel2FrequencyList.get(i).getSecondChannelValue());
                frequencyModel.setSecondChannelDuration(channel2FrequencyList.get(i).getSecondChannelDuration());
                frequencyModel.setOutputTypeSecondChannelValue(channel2FrequencyList.get(i).getOutputTypeSecondChannelValue());
                frequencyModel.setSlideSecondValue(channel2FrequencyList.get(i).getSlideValue());
            }

            // A row that has a pause and a nonzero frequency gets polarity 3.
            if (frequencyModel.getPauseValue() > 0 &&
                    (FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) > 0 || FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) > 0)) {
                frequencyModel.setPolarityValue(3);
            }
            // A row with zero frequency and zero duration on the first channel also gets polarity
            // 3.
            if (FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) == 0.0 && frequencyModel.getFirstChannelDuration() == 0) {
                frequencyModel.setPolarityValue(3);
            }

            // паузу одну обработать надо.
            if (frequencyModel.getPauseValue() > 0 &&
                    FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) == 0.0 && FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) == 0.0) {
                // A pause-only row, with both frequencies zero, is not added. Its pause moves to
                // the last added row instead, and when no row was added yet it is dropped.
                if (!programModel.getChildList().isEmpty()) {
                    programModel.getChildList().get(programModel.getChildList().size() - 1).setPauseValue(frequencyModel.getPauseValue());
                }
            } else {
                programModel.getChildList().add(frequencyModel);
            }
        }
        // The merged list goes through the shared duration check before it is stored.
        programModel.setChildList(BaseItemsManager.checkFrequencyListByDifferentDurationReverse(programModel.getChildList()));
        return programModel;
    }

    /**
     * Converts the the result frequency item data body item from the device to the Program model.
     * Two channels in Models
     *
     * @param programItemBody The frequency item data body item from the device.
     * @return The program model.
     */
    private static ProgramModel programBodyItemToModelSweeperTwoChannels(ProgramItemBodySweeper programItemBody) {
        ProgramModel programModel = new ProgramModel("");
        programModel.setNamesArray(programItemBody.getNames());
        // Set the localized name
        programModel.setName(programModel.getNamesArray()[Languages.getLanguageIndex(I18N.getLocale())]);

        List<FrequencyModel> channel1FrequencyList = new ArrayList<>();
        List<FrequencyModel> channel2FrequencyList = new ArrayList<>();
        List<FrequencyModel> channel3FrequencyList = new ArrayList<>();

        FrequencyModel frequencyModel;
        for (CommandItemData commandItem : programItemBody.getChannel1CommandsList()) {
            frequencyModel = commandItemDataToModel(commandItem, (byte) 1);
            // Entries with polarity 5 are left out of channel 1.
            if (frequencyModel != null && frequencyModel.getPolarityValue() != 5) {
                channel1FrequencyList.add(frequencyModel);
            }
        }
        for (CommandItemData commandItem : programItemBody.getChannel2CommandsList()) {
            frequencyModel = commandItemDataToModel(commandItem, (byte) 2);
            if (frequencyModel != null && frequencyModel.getOutputTypeSecondChannelValue() != 5) {
                channel2FrequencyList.add(frequencyModel);
            }
        }

        for (CommandItemData commandItem : programItemBody.getChannel3CommandsList()) {
            // Channel 3 commands are read here as channel 2, so their values land in the second
            // channel fields.
            frequencyModel = commandItemDataToModel(commandItem, (byte) 2);
            if (frequencyModel != null && frequencyModel.getOutputTypeSecondChannelValue() != 5) {
                channel3FrequencyList.add(frequencyModel);
            }
        }

        int tempMax = Math.max(channel1FrequencyList.size(), channel2FrequencyList.size());
        int maxArraySize = Math.max(tempMax, channel3FrequencyList.size());
        for (int i = 0; i < maxArraySize; i++) {
            frequencyModel = new FrequencyModel();
            if (i < channel1FrequencyList.size()) {
                frequencyModel.setFirstChannelValue(channel1FrequencyList.get(i).getFirstChannelValue());
                frequencyModel.setFirstChannelDuration(channel1FrequencyList.get(i).getFirstChannelDuration());
                frequencyModel.setPolarityValue(channel1FrequencyList.get(i).getPolarityValue());
                frequencyModel.setModulationValue(channel1FrequencyList.get(i).getModulationValue());
                frequencyModel.setSlideValue(channel1FrequencyList.get(i).getSlideValue());
                frequencyModel.setPauseValue(channel1FrequencyList.get(i).getPauseValue());
            }

            if (i < channel2FrequencyList.size()) {
                frequencyModel.setSecondChannelValue(channel2FrequencyList.get(i).getSecondChannelValue());
                frequencyModel.setSecondChannelDuration(channel2FrequencyList.get(i).getSecondChannelDuration());
                frequencyModel.setOutputTypeSecondChannelValue(channel2FrequencyList.get(i).getOutputTypeSecondChannelValue());
                frequencyModel.setSlideSecondValue(channel2FrequencyList.get(i).getSlideValue());
            }

            // A channel 3 entry with no pause overwrites the second channel values taken from
            // channel 2 for the same row.
            if (i < channel3FrequencyList.size() && channel3FrequencyList.get(i).getPauseValue() == 0) {
                frequencyModel.setSecondChannelValue(channel3FrequencyList.get(i).getSecondChannelValue());
                frequencyModel.setSecondChannelDuration(channel3FrequencyList.get(i).getSecondChannelDuration());
                frequencyModel.setOutputTypeSecondChannelValue(channel3FrequencyList.get(i).getOutputTypeSecondChannelValue());
                frequencyModel.setSlideSecondValue(channel3FrequencyList.get(i).getSlideValue());
            }

            if (frequencyModel.getPauseValue() > 0 &&
                    (FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) > 0 || FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) > 0)) {
                frequencyModel.setPolarityValue(3);
            }
            if (FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) == 0.0 && frequencyModel.getFirstChannelDuration() == 0) {
                frequencyModel.setPolarityValue(3);
            }

            // паузу одну обработать надо.
            if (frequencyModel.getPauseValue() > 0 &&
                    FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) == 0.0 && FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) == 0.0) {
                if (!programModel.getChildList().isEmpty()) {
                    programModel.getChildList().get(programModel.getChildList().size() - 1).setPauseValue(frequencyModel.getPauseValue());
                }
            } else {
                programModel.getChildList().add(frequencyModel);
            }
        }
        programModel.setChildList(BaseItemsManager.checkFrequencyListByDifferentDurationReverse(programModel.getChildList()));
        return programModel;
    }

    /**
     * Converts the the result frequency item data body item from the device to the Program model.
     * Partner convert
     *
     * @param programItemBody The frequency item data body item from the device.
     * @return The program model.
     */
    private static ProgramModel programBodyItemToModelPartnerOneChannel(ProgramItemBodySweeper programItemBody) {
        ProgramModel programModel = new ProgramModel("");
        programModel.setNamesArray(programItemBody.getNames());
        // Set the localized name
        programModel.setName(programModel.getNamesArray()[Languages.getLanguageIndex(I18N.getLocale())]);

        List<FrequencyModel> channelFrequencyList = new ArrayList<>();
        // This format keeps its commands in the channel 2 list, converted as channel 3.
        for (CommandItemData commandItem : programItemBody.getChannel2CommandsList()) {
            FrequencyModel tempFrequency = commandItemDataToModel(commandItem, (byte) 3);
            if (tempFrequency != null) {
                channelFrequencyList.add(tempFrequency);
            }
        }

        FrequencyModel frequencyModel;
        for (int i = 0; i < channelFrequencyList.size(); i++) {
            frequencyModel = new FrequencyModel();
            frequencyModel.setFirstChannelValue(channelFrequencyList.get(i).getFirstChannelValue());
            frequencyModel.setFirstChannelDuration(channelFrequencyList.get(i).getFirstChannelDuration());
            // The first channel value and duration are copied into the second channel, so both
            // show the same frequency.
            frequencyModel.setSecondChannelValue(channelFrequencyList.get(i).getFirstChannelValue());
            frequencyModel.setSecondChannelDuration(channelFrequencyList.get(i).getFirstChannelDuration());
            frequencyModel.setThirdChannelValue(channelFrequencyList.get(i).getThirdChannelValue());
            frequencyModel.setThirdChannelDuration(channelFrequencyList.get(i).getThirdChannelDuration());
            frequencyModel.setOutputTypeThirdChannelValue(channelFrequencyList.get(i).getOutputTypeThirdChannelValue());
            frequencyModel.setOutputTypeSecondChannelValue(channelFrequencyList.get(i).getOutputTypeSecondChannelValue());
            frequencyModel.setSlideThirdValue(channelFrequencyList.get(i).getSlideThirdValue());
            frequencyModel.setSlideSecondValue(channelFrequencyList.get(i).getSlideSecondValue());
            frequencyModel.setSlideValue(channelFrequencyList.get(i).getSlideValue());
            frequencyModel.setPauseValue(channelFrequencyList.get(i).getPauseValue());

            // Every converted command becomes a row here, with no pause merging and no duration check.
            programModel.getChildList().add(frequencyModel);
        }

        return programModel;
    }

    /**
     * Converts the the result frequency item data body item from the device to the Program model.
     *
     * @param programItemBody The frequency item data body item from the device.
     * @return The program model.
     */
    private static ProgramModel programBodyItemToModelSweeperThreeChannels(ProgramItemBodySweeper programItemBody) {
        ProgramModel programModel = new ProgramModel("");
        programModel.setNamesArray(programItemBody.getNames());
        // Set the localized name
        programModel.setName(programModel.getNamesArray()[Languages.getLanguageIndex(I18N.getLocale())]);

        List<FrequencyModel> channel1FrequencyList = new ArrayList<>();
        List<FrequencyModel> channel2FrequencyList = new ArrayList<>();
        List<FrequencyModel> channel3FrequencyList = new ArrayList<>();

        FrequencyModel tempFrequency;
        for (CommandItemData commandItem : programItemBody.getChannel1CommandsList()) {
            tempFrequency = commandItemDataToModel(commandItem, (byte) 1);
            if (tempFrequency != null && tempFrequency.getPolarityValue() != 5) {
                channel1FrequencyList.add(tempFrequency);
            }
        }
        for (CommandItemData commandItem : programItemBody.getChannel2CommandsList()) {
            tempFrequency = commandItemDataToModel(commandItem, (byte) 2);
            if (tempFrequency != null) {
                channel2FrequencyList.add(tempFrequency);
            }
        }
        for (CommandItemData commandItem : programItemBody.getChannel3CommandsList()) {
            tempFrequency = commandItemDataToModel(commandItem, (byte) 3);
            if (tempFrequency != null && tempFrequency.getOutputTypeThirdChannelValue() != 5) {
                channel3FrequencyList.add(tempFrequency);
            }
        }

        int tempMax = Math.max(channel1FrequencyList.size(), channel2FrequencyList.size());
        int maxArraySize = Math.max(tempMax, channel3FrequencyList.size());
        for (int i = 0; i < maxArraySize; i++) {
            FrequencyModel frequencyModel = new FrequencyModel();
            if (i < channel1FrequencyList.size()) {
                frequencyModel.setFirstChannelValue(channel1FrequencyList.get(i).getFirstChannelValue());
                frequencyModel.setFirstChannelDuration(channel1FrequencyList.get(i).getFirstChannelDuration());
                frequencyModel.setPolarityValue(channel1FrequencyList.get(i).getPolarityValue());
                frequencyModel.setModulationValue(channel1FrequencyList.get(i).getModulationValue());
                frequencyModel.setSlideValue(channel1FrequencyList.get(i).getSlideValue());
                frequencyModel.setPauseValue(channel1FrequencyList.get(i).getPauseValue());
            }

            if (i < channel2FrequencyList.size()) {
                frequencyModel.setSecondChannelValue(channel2FrequencyList.get(i).getSecondChannelValue());
                frequencyModel.setSecondChannelDuration(channel2FrequencyList.get(i).getSecondChannelDuration());
                frequencyModel.setOutputTypeSecondChannelValue(channel2FrequencyList.get(i).getOutputTypeSecondChannelValue());
                frequencyModel.setSlideSecondValue(channel2FrequencyList.get(i).getSlideSecondValue());
            }

            if (i < channel3FrequencyList.size()) {
                frequencyModel.setThirdChannelValue(channel3FrequencyList.get(i).getThirdChannelValue());
                frequencyModel.setThirdChannelDuration(channel3FrequencyList.get(i).getThirdChannelDuration());
                frequencyModel.setOutputTypeThirdChannelValue(channel3FrequencyList.get(i).getOutputTypeThirdChannelValue());
                frequencyModel.setSlideThirdValue(channel3FrequencyList.get(i).getSlideThirdValue());
            }

            if (frequencyModel.getPauseValue() > 0 &&
                    (FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) > 0 || FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) > 0)) {
                frequencyModel.setPolarityValue(3);
            }

            // This path adds every row, pause-only rows included.
            programModel.getChildList().add(frequencyModel);
        }
        programModel.setChildList(BaseItemsManager.checkFrequencyListByDifferentDurationReverse(programModel.getChildList()));
        return programModel;
    }


    /**
     * Converts the the result frequency item data body item from the device to the Program model.
     *
     * @param programItemBody The frequency item data body item from the device.
     * @return The program model.
     */
    private static ProgramModel programBodyItemSessionToModelSweeper(ProgramItemBodySweeper programItemBody) {
        ProgramModel programModel = new ProgramModel("");
        programModel.setNamesArray(programItemBody.getNames());
        // Set the localized name
        programModel.setName(programModel.getNamesArray()[Languages.getLanguageIndex(I18N.getLocale())]);

        List<FrequencyModel> channel1FrequencyList = new ArrayList<>();
        List<FrequencyModel> channel2FrequencyList = new ArrayList<>();
        for (CommandItemData commandItem : programItemBody.getChannel1CommandsList()) {
            channel1FrequencyList.add(commandItemDataToModel(commandItem, (byte) 1));
        }
        for (CommandItemData commandItem : programItemBody.getChannel2CommandsList()) {
            FrequencyModel tempFrequency = commandItemDataToModel(commandItem, (byte) 2);
            if (tempFrequency != null) {
                channel2FrequencyList.add(tempFrequency);
            }
        }

        int maxArraySize = Math.max(channel1FrequencyList.size(), channel2FrequencyList.size());
        for (int i = 0; i < maxArraySize; i++) {
            FrequencyModel frequencyModel = new FrequencyModel();
            if (i < channel1FrequencyList.size()) {
                frequencyModel.setFirstChannelValue(channel1FrequencyList.get(i).getFirstChannelValue());
                frequencyModel.setFirstChannelDuration(channel1FrequencyList.get(i).getFirstChannelDuration());
                frequencyModel.setPolarityValue(channel1FrequencyList.get(i).getPolarityValue());
                frequencyModel.setModulationValue(channel1FrequencyList.get(i).getModulationValue());
                frequencyModel.setSlideValue(channel1FrequencyList.get(i).getSlideValue());
                frequencyModel.setPauseValue(channel1FrequencyList.get(i).getPauseValue());
            }

            if (i < channel2FrequencyList.size()) {
                frequencyModel.setSecondChannelValue(channel2FrequencyList.get(i).getSecondChannelValue());
                frequencyModel.setSecondChannelDuration(channel2FrequencyList.get(i).getSecondChannelDuration());
                // Only the third channel output type is copied here. The second channel's slide
                // goes into the first slide field.
                frequencyModel.setOutputTypeThirdChannelValue(channel2FrequencyList.get(i).getOutputTypeThirdChannelValue());
                frequencyModel.setSlideValue(channel2FrequencyList.get(i).getSlideValue());
            }

            if (frequencyModel.getPauseValue() > 0 &&
                    (FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) > 0 || FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) > 0)) {
                // A pause is cleared on rows that also carry a frequency, so only pause-only rows
                // reach the merge below.
                frequencyModel.setPauseValue(0);
            }
            // паузу одну обработать надо.
            if (frequencyModel.getPauseValue() > 0 &&
                    FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) == 0.0 && FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) == 0.0) {
                if (!programModel.getChildList().isEmpty()) {
                    programModel.getChildList().get(programModel.getChildList().size() - 1).setPauseValue(frequencyModel.getPauseValue());
                }
            } else {
                programModel.getChildList().add(frequencyModel);
            }
        }
        programModel.setChildList(BaseItemsManager.checkFrequencyListByDifferentDurationReverse(programModel.getChildList()));
        return programModel;
    }

    /**
     * Converts the the result program item body item from the device to the Program model.
     *
     * @param programItemBody The program item body item from the device.
     * @return The program model.
     */
    private static ProgramModel programBodyItemToModel(ProgramItemBody programItemBody) {
        ProgramModel programModel = new ProgramModel("");
        programModel.setNamesArray(programItemBody.getNames());
        // Set the localized name
        programModel.setName(programModel.getNamesArray()[Languages.getLanguageIndex(I18N.getLocale())]);

        for (FrequencyItemData frequency : programItemBody.getFrequencyItemDataList()) {
            programModel.getChildList().add(frequencyBodyItemToModel(frequency));
        }

        return programModel;
    }

    /**
     * Converts the the result list of program item bodies from the device to the list of Program models.
     *
     * @param programItemBodyList The list of program item body items from the device.
     * @return The list of program models.
     */
    public static List<ProgramModel> programBodyItemListToModel(List<ProgramItemBody> programItemBodyList) {
        List<ProgramModel> programModelList = new ArrayList<>();

        // IDs follow list order starting at 0. A short counter wraps after 32767 items.
        short counter = 0;
        for (ProgramItemBody itemBody : programItemBodyList) {
            ProgramModel programModel = programBodyItemToModel(itemBody);
            programModel.setId(counter);
            counter++;
            programModelList.add(programModel);
        }

        return programModelList;
    }

    /**
     * Converts the the result list of program item bodies from the device to the list of Program models.
     *
     * @param programItemBodyList The list of program item body items from the device.
     * @param deviceName          The name of the connected device.
     * @param fwVersion           The firmware version of the connected device.
     * @return The list of program models.
     */
    public static List<ProgramModel> programBodyItemListToModelSweeper(List<ProgramItemBodySweeper> programItemBodyList, String deviceName, int fwVersion) {
        List<ProgramModel> programModelList = new ArrayList<>();

        for (ProgramItemBodySweeper itemBody : programItemBodyList) {
            // for Three channels
            if (deviceName.equals("SWEEPER_CT_2") || deviceName.equals("SWEEPER_CT_3")) {
                programModelList.add(programBodyItemToModelSweeperThreeChannels(itemBody));
                // for Two channels
            } else if (deviceName.equals("SWEEPER_CT")) {
                if (fwVersion < 140) {
                    programModelList.add(programBodyItemToModelSweeper(itemBody));
                } else {
                    programModelList.add(programBodyItemToModelSweeperTwoChannels(itemBody));
                }

                // Copy the second channel into the third channel
                for (ProgramModel programModel : programModelList) {
                    for (FrequencyModel frequencyModel : programModel.getChildList()) {
                        frequencyModel.setThirdChannelValue(frequencyModel.getSecondChannelValue());
                        frequencyModel.setThirdChannelDuration(frequencyModel.getSecondChannelDuration());
                        // The third channel mirrors the second, with output type 1.
                        frequencyModel.setOutputTypeThirdChannelValue(1);
                    }
                }

            }
            // PARTNER_CT is checked separately. Any other name adds nothing for this body.
            if (deviceName.equals("PARTNER_CT")) {
                programModelList.add(programBodyItemToModelPartnerOneChannel(itemBody));
            }
        }

        return programModelList;
    }

    /**
     * Converts the the complex item body item from the device to the Complex model.
     *
     * @param complexItemBody The complex item body item from the device.
     * @return The complex model.
     */
    public static ComplexModel complexBodyItemToModel(ComplexItemBody complexItemBody) {
        ComplexModel complexModel = new ComplexModel();
        complexModel.setNamesArray(complexItemBody.getNames());

        // Set the localized name
        complexModel.setName(complexModel.getNamesArray()[Languages.getLanguageIndex(I18N.getLocale())]);
        complexModel.setLocaleName(complexModel.getNamesArray()[Languages.getLanguageIndex(I18N.getLocale())]);
        // numberFile serves as both the id and the order number.
        complexModel.setId((int) complexItemBody.getNumberFile());
        complexModel.setFullTime(complexItemBody.getFullTime());
        // The child count comes from the body's frequency count. No children are built here.
        complexModel.setChildCount(complexItemBody.getCountFreq());
        complexModel.setOrderNumber((int) complexItemBody.getNumberFile());

        return complexModel;
    }

    /**
     * Converts the the result list of complex item bodies from the device to the Complex models.
     *
     * @param complexItemBodyList The list of complex item body items from the device.
     * @return The list of complex models.
     */
    public static List<BaseItem<?>> complexBodyItemListToModel(List<ComplexItemBody> complexItemBodyList) {
        List<BaseItem<?>> complexModelsList = new ArrayList<>();

        for (ComplexItemBody itemBody : complexItemBodyList) {
            complexModelsList.add(complexBodyItemToModel(itemBody));
        }

        return complexModelsList;
    }
}
