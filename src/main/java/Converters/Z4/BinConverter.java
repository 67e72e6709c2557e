package Converters.Z4;

import Converters.ComPortDevice.Data.ComPortDataConverter;
import Converters.ComPortDevice.Enums.DeviceSignature;
import Converters.ComPortDevice.Models.FileHead;
import Converters.ComPortDevice.Models.Sweeper_CT.ProgramItemBodySweeper;
import Converters.ComPortDevice.Models.Sweeper_CT.ProgramListFileDataSweeper;

import Data.Models.ComplexModel;
import Data.Models.ProgramModel;

import Enums.DeviceType;

import Helpers.JavaBinConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sample.Main;

/**
 * Builds the generator's image of a complex for a file on the USB drive device.
 */
public class BinConverter {
    private static final int FIRMWARE_VERSION = 140;
    private static final int NAMES_COUNT = 15;

    /**
     * The complex's programs as a program list file of the current device type, in the layout the
     * serial device path writes (ProgramListFileDataSweeper: 23-byte head, then one program item
     * per program). The model is not changed; programs without a names array get the locale name
     * in every language.
     *
     * Finding the JSON that is appended after these bytes: the first 4 bytes are a little-endian
     * unsigned int (the head's fullSize) equal to the length of this binary part, so the JSON
     * starts at that offset.
     *
     * @return a mutable list, or null when the complex cannot be converted.
     */
    public List<Byte> convertToBin(ComplexModel complexModel) {
        try {
            DeviceType deviceType = Main.getDeviceType();
            String deviceName = deviceType.name();
            // A negative complex id is written as file number 0. The head and every item carry
            // this same number.
            long numberFile = Math.max(complexModel.getId(), 0);
            ProgramListFileDataSweeper programListFileData = new ProgramListFileDataSweeper();
            long fullTime = 0;
            for (ProgramModel programModel : complexModel.getChildList()) {
                // All changes below go to this copy, not to the caller's program.
                ProgramModel copy = new ProgramModel(programModel, false);
                if (copy.getNamesArray() == null) {
                    String[] names = new String[NAMES_COUNT];
                    Arrays.fill(names, programModel.getLocaleName());
                    copy.setNamesArray(names);
                }
                // The program pause is played after its last frequency, as in the serial writer.
                if (copy.getPauseValue() > 0 && !copy.getChildList().isEmpty()) {
                    copy.getChildList().get(copy.getChildList().size() - 1).setPauseValue(copy.getPauseValue());
                }
                ProgramItemBodySweeper programItemBody = ComPortDataConverter.programModelToBodyItemSweeper(copy, deviceName, FIRMWARE_VERSION);
                programItemBody.setNumberFile(numberFile);
                programItemBody.setGeneratorType(copy.getGeneratorType());
                programListFileData.getItems().add(programItemBody);
                // The total is summed as a long so it cannot overflow before the cap below.
                fullTime += programItemBody.getFullTime();
            }
            switch (deviceType) {
                case PARTNER_CT:
                    programListFileData.setSignatureArray(DeviceSignature.SIGN_PARTNER_CT);
                    break;
                case SWEEPER_CT_2:
                    programListFileData.setSignatureArray(DeviceSignature.SIGN_SWEEPER_CT_200);
                    break;
                default:
                    programListFileData.setSignatureArray(DeviceSignature.SIGN_SWEEPER_CT);
                    // The one-patient flag is set only with the default signature, never for
                    // PARTNER_CT or SWEEPER_CT_2.
                    if (complexModel.isForOnePatient()) {
                        programListFileData.getInfoSave().setTimeFreqSw((byte) 1);
                    }
            }
            // The item count is stored as a 16-bit value.
            programListFileData.setFileHead(new FileHead(numberFile, (char) programListFileData.getItems().size()));
            // The field holds 16 bits, so a larger total is capped rather than wrapped: 70000
            // becomes 65535.
            programListFileData.getInfoSave().setFullTime((char) Math.min(fullTime, Character.MAX_VALUE));
            programListFileData.getInfoSave().setTimePol(complexModel.getPolarityPercentTime());
            byte[] bytes = programListFileData.getBytes();
            // This runs after getBytes() because the total length is known only then. It
            // overwrites the head's fullSize in place: a 23-byte head plus 177 bytes of items
            // writes 200.
            System.arraycopy(JavaBinConverter.fromUnsignedIntToBytes(bytes.length), 0, bytes, 0, 4);
            List<Byte> result = new ArrayList<>(bytes.length);
            JavaBinConverter.addByteArrayToList(result, bytes);
            return result;
        } catch (Exception exception) {
            // Any failure ends in null, so callers must check for it before writing the file.
            System.out.println("Cannot convert complex to bin: " + exception);
            return null;
        }
    }
}
