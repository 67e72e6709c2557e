/*
 * Represents one 10-byte frequency record: a 2-byte little-endian duration, then start and finish
 * values, each stored in 4 bytes through JavaBinConverter. The constructors that take a model or
 * separate values apply one finish rule: -1 means no finish and becomes 0, and 0 becomes 100. The
 * byte, copy and (duration, start, finish) constructors store values as given. getBytes writes the
 * fields in the order the byte constructor reads them.
 */
package Converters.ComPortDevice.Models;

import Data.Helpers.FrequencyModelService;
import Data.Models.FrequencyModel;

import Helpers.JavaBinConverter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrequencyItemData {
    char duration = 0;
    double startValue = 0;
    double finishValue = 0;
    /**
     * Record length in bytes: 2 for duration plus 4 each for start and finish.
     */
    private final static byte Size = 10;

    public FrequencyItemData() {
    }

    public FrequencyItemData(FrequencyModel frequencyModel) {
        startValue = FrequencyModelService.getFirstChannelDoubleValue(frequencyModel);
        finishValue = 0;
        // Same finish rule as the value constructors, with the range read from the model's first
        // channel.
        if (FrequencyModelService.getFirstChannelRangeValue(frequencyModel) != -1) {
            finishValue = FrequencyModelService.getFirstChannelRangeValue(frequencyModel);
            if (finishValue == 0) {
                finishValue = 100;
            }
        }
        duration = (char)frequencyModel.getFirstChannelDuration();
    }

    /**
     * Example: (5.0, 0, 60) stores finish 100, (5.0, -1, 60) stores 0, and (5.0, 7.5, 60) stores
     * 7.5. The cast keeps the low 16 bits of the duration, so 70000 becomes 4464.
     */
    public FrequencyItemData(double startValue_, double finishValue_, int duration_) {
        startValue = startValue_;
        finishValue = 0;
        if (finishValue_ != -1) {
            finishValue = finishValue_;
            if (finishValue == 0) {
                finishValue = 100;
            }
        }
        duration = (char)duration_;
    }

    public FrequencyItemData(double startValue_, double finishValue_, int duration_, byte slideEnabled) {
        startValue = startValue_;
        finishValue = 0;
        if (finishValue_ != -1) {
            finishValue = finishValue_;
            if (finishValue == 0) {
                finishValue = 100;
            }
        }
        duration = (char)duration_;
    }

    public FrequencyItemData(FrequencyItemData copyTarget) {
        startValue = copyTarget.getStartValue();
        finishValue = copyTarget.getFinishValue();
        duration = copyTarget.getDuration();
    }

    /**
     * Stores all three values unchanged, with no finish rule, unlike the other value constructors.
     */
    public FrequencyItemData(char duration_, double startValue_, double finishValue_) {
        duration = duration_;
        startValue = startValue_;
        finishValue = finishValue_;
    }

    /**
     * Any length other than 10 throws before reading, so callers must pass exactly one record.
     */
    public FrequencyItemData(byte[] data) throws Exception {
        if (data.length != Size) {
            throw new Exception("The array length must be 10");
        }
        duration = ByteBuffer.wrap(data, 0,2).order(ByteOrder.LITTLE_ENDIAN).getChar();
        startValue = JavaBinConverter.from4BytesToDouble(Arrays.copyOfRange(data, 2, 6));
        finishValue = JavaBinConverter.from4BytesToDouble(Arrays.copyOfRange(data, 6, 10));
    }

    public byte[] getBytes() {
        List<Byte> bytes = new ArrayList<>();
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromCharToBytes(duration));
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromDoubleTo4Bytes(startValue));
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromDoubleTo4Bytes(finishValue));
        return JavaBinConverter.byteListToArray(bytes);
    }

    public char getDuration() {
        return duration;
    }

    public double getStartValue() {
        return startValue;
    }

    public double getFinishValue() {
        return finishValue;
    }

    public static byte getSize() {
        return Size;
    }

    public void setDuration(char duration) {
        this.duration = duration;
    }

    public void setStartValue(double startValue) {
        this.startValue = startValue;
    }

    public void setFinishValue(double finishValue) {
        this.finishValue = finishValue;
    }
}
