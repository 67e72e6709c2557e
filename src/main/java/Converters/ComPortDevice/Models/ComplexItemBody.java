/*
 * Parses and rebuilds one fixed-layout item: an 18-byte little-endian header (size, numberFile,
 * modeSave, fullTime, countFreq, generatorType, freqOffset), then one 2-byte name offset per name
 * slot, then the names as zero-terminated UTF-8. The byte constructor fills only the header and
 * the offsets. The names stay null until a list reader resolves each offset against the whole file
 * and stores the text. When building an item from scratch, set the names first, then call
 * checkNamesOffsets so the offsets match the layout getBytes writes.
 */
package Converters.ComPortDevice.Models;

import Helpers.JavaBinConverter;
import Helpers.StaticHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ComplexItemBody {
    /**
     * Byte position of the first name offset, equal to the header length that getMainItemSize
     * adds.
     */
    public static final char FirstNamesOffset = 18;
    /**
     * Read as a signed 32-bit int and widened, so stored values of 2^31 or more come back
     * negative; the list readers stop on a size of zero or less.
     */
    protected long size = 0;
    long numberFile = 0;
    byte modeSave = 0;
    long fullTime = 0;
    char countFreq = 0;
    byte generatorType = 3;
    char freqOffset = 0;
    /**
     * One unsigned 16-bit offset per name, relative to the start of this item's block; 0 marks an
     * empty name.
     */
    char[] namesOffsets = new char[15];
    String[] names = new String[15];

    /**
     * blockData must hold at least getMainItemSize(arrayLength) bytes, or ByteBuffer.wrap throws
     * IndexOutOfBoundsException; arrayLength sets the size of both the offset array and the name
     * array.
     */
    public ComplexItemBody(byte[] blockData, int arrayLength) {
        String hexString = StaticHelpers.bytesToHex(blockData);
        namesOffsets = new char[arrayLength];
        names = new String[arrayLength];
        // Получаем массив байт первых 4 элемента и конвертируем в int а затем в long так как со знаком
        // Указание порядка обязательно чтобы он не менялся в системе
        size = ByteBuffer.wrap(blockData, 0,4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        numberFile = ByteBuffer.wrap(blockData, 4,4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        modeSave = blockData[8];
        fullTime = ByteBuffer.wrap(blockData, 9,4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        countFreq = ByteBuffer.wrap(blockData, 13,2).order(ByteOrder.LITTLE_ENDIAN).getChar();
        generatorType = blockData[15];
        freqOffset = ByteBuffer.wrap(blockData, 16,2).order(ByteOrder.LITTLE_ENDIAN).getChar();

        // Offset i sits at byte 18 + 2*i, so slot 2 is at bytes 22-23.
        for (byte i = 0; i < namesOffsets.length; i++) {
            namesOffsets[i] = ByteBuffer.wrap(blockData, 18+(i*2),2).order(ByteOrder.LITTLE_ENDIAN).getChar();
        }
    }

    public byte[] getBytes() {
        List<Byte> bytes = new ArrayList<>();
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromUnsignedIntToBytes(size));
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromUnsignedIntToBytes(numberFile));
        bytes.add(modeSave);
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromUnsignedIntToBytes(fullTime));
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromCharToBytes(countFreq));
        bytes.add(generatorType);
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromCharToBytes(freqOffset));

        for (char nOffset:namesOffsets) {
            JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromCharToBytes(nOffset));
        }
        // Empty names are skipped with no terminator, matching the 0 offset that checkNamesOffsets
        // gives them; every entry must be non-null when this runs.
        for (String name : names) {
            if (name.equals("")) {
                continue;
            }
            JavaBinConverter.addByteArrayToList(bytes, name.getBytes(StandardCharsets.UTF_8));
            bytes.add((byte)0);
        }

        byte[] result = JavaBinConverter.byteListToArray(bytes);
        String test = StaticHelpers.bytesToHex(result);
        return result;
    }

    public ComplexItemBody() {
    }

    /**
     * Recomputes the offsets from the current names, starting right after the header and offset
     * table. With 15 slots the first non-empty name gets 48; if it is "ab" (2 UTF-8 bytes), the
     * next non-empty name gets 48 + 2 + 1 = 51, where the 1 is the zero terminator. freqOffset and
     * size are not updated here.
     */
    public void checkNamesOffsets() {
        char currentNameOffset = (char)getMainItemSize(names.length);
        namesOffsets = new char[names.length];
        for (int i = 0; i < names.length; i++) {
            String currentName = names[i];
            if (currentName.isEmpty()) {
                namesOffsets[i] = 0;
                continue;
            }
            namesOffsets[i] = currentNameOffset;
            int currentNameLength = currentName.getBytes(StandardCharsets.UTF_8).length;
            currentNameOffset += currentNameLength + 1;
        }
    }

    public void setNameArrayLength (int length) {
        names = new String[length];
        namesOffsets = new char[length];
    }

    /**
     * Length of the header plus the offset table: 15 slots give 15*2 + 18 = 48 bytes.
     */
    public static int getMainItemSize (int arrayLength) {
        return (arrayLength * 2) + 18;
    }

    public long getSize() {
        return size;
    }

    public long getNumberFile() {
        return numberFile;
    }

    public byte getModeSave() {
        return modeSave;
    }

    public long getFullTime() {
        return fullTime;
    }

    public char getCountFreq() {
        return countFreq;
    }

    public char getFreqOffset() {
        return freqOffset;
    }

    public char[] getNamesOffsets() {
        return namesOffsets;
    }

    public String[] getNames() {
        return names;
    }

    public static char getFirstNamesOffset() {
        return FirstNamesOffset;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setNumberFile(long numberFile) {
        this.numberFile = numberFile;
    }

    public void setModeSave(byte modeSave) {
        this.modeSave = modeSave;
    }

    public void setFullTime(long fullTime) {
        this.fullTime = fullTime;
    }

    public void setCountFreq(char countFreq) {
        this.countFreq = countFreq;
    }

    public void setFreqOffset(char freqOffset) {
        this.freqOffset = freqOffset;
    }

    public void setNamesOffsets(char[] namesOffsets) {
        this.namesOffsets = namesOffsets;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public byte getGeneratorType() {
        return generatorType;
    }

    public void setGeneratorType(byte generatorType) {
        this.generatorType = generatorType;
    }
}
