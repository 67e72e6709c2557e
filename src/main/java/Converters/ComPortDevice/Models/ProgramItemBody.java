/*
 * Extends the list item with frequency records written after the names. The output is the
 * inherited fixed part and names, then a fixed 2-byte marker, then 10 bytes for each record. The
 * reader finds the marker at the block start plus freqOffset, so that offset must point just past
 * the last name for a written item to read back.
 */
package Converters.ComPortDevice.Models;

import Helpers.JavaBinConverter;

import java.util.ArrayList;
import java.util.List;

public class ProgramItemBody extends ComplexItemBody {
    List<FrequencyItemData> frequencyItemDataList = new ArrayList<>();

    public ProgramItemBody(byte[] bytes, int arrayLength) {
        super(bytes, arrayLength);
    }

    public ProgramItemBody() {
    }

    @Override
    public byte[] getBytes() {
        List<Byte> bytes = new ArrayList<>();
        // Adds 2 to size only while writing the fixed part, then restores it, so repeated
        // calls write the same size.
        size += 2;
        JavaBinConverter.addByteArrayToList(bytes, super.getBytes());
        size -= 2;
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromCharToBytes((char)0x1357));
        for (FrequencyItemData frequencyItem : frequencyItemDataList) {
            JavaBinConverter.addByteArrayToList(bytes, frequencyItem.getBytes());
        }
        return JavaBinConverter.byteListToArray(bytes);
    }

    public List<FrequencyItemData> getFrequencyItemDataList() {
        return frequencyItemDataList;
    }
}
