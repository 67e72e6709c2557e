/*
 * Parses and rebuilds a program list file. It starts with a 23-byte head: fullSize, a 2-byte
 * signature, the InfoSave block, the last file number and the item count. ProgramItemBody blocks
 * follow. Each block is read like a complex list item, then its frequency records are read from
 * the block's freqOffset, and the blocks are chained by each item's size field. Parsing failures
 * are caught inside the constructor, so a caller gets a partly filled object and no exception, and
 * must check the item list.
 */
package Converters.ComPortDevice.Models;

import Converters.ComPortDevice.Enums.Languages;

import Helpers.JavaBinConverter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgramListFileData {
    FileHead fileHead = new FileHead();
    long fullSize = 0;
    byte[] signatureArray = new byte[]{49, 48};
    InfoSave infoSave = new InfoSave();
    List<ProgramItemBody> items = new ArrayList<>();
    /**
     * 4 fullSize + 2 signature + 11 InfoSave + 4 numLastFile + 2 countItems = 23 bytes before the
     * first item.
     */
    public static byte ProgramFileHeadSize = 23;

    public ProgramListFileData() {
    }

    public ProgramListFileData(byte[] fileData, int arrayLength) {
        char itemCount = 0;
        // Получаем массив байт первых 4 элементов и конвертируем в int а затем в long так как со знаком
        // Указание порядка обязательно чтобы он не менялся в системе
        try {
            // An array shorter than 23 bytes throws partway through the head; fields set before
            // the failing read keep their new values, and the rest keep their defaults.
            fullSize = ByteBuffer.wrap(fileData, 0,4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            signatureArray[0] = fileData[4];
            signatureArray[1] = fileData[5];
            infoSave.setTypeMode(fileData[6]);
            infoSave.setTypeCatalog(fileData[7]);
            infoSave.setTypePrg(fileData[8]);
            infoSave.setFullTime(ByteBuffer.wrap(fileData, 9,2).order(ByteOrder.LITTLE_ENDIAN).getChar());
            infoSave.setTimePol(fileData[11]);
            infoSave.setTimeFreqSw(fileData[12]);
            infoSave.setRes1(ByteBuffer.wrap(fileData, 13,2).order(ByteOrder.LITTLE_ENDIAN).getChar());
            infoSave.setRes2(ByteBuffer.wrap(fileData, 15,2).order(ByteOrder.LITTLE_ENDIAN).getChar());

            long numLastFile = ByteBuffer.wrap(fileData, 17,4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            char countItems = ByteBuffer.wrap(fileData, 21,2).order(ByteOrder.LITTLE_ENDIAN).getChar();
            fileHead = new FileHead(numLastFile, countItems);
            int startPosition = ProgramFileHeadSize;
            long previousItemSize = 0;

            int itemBlockStartPosition = 0;
            while (itemCount < countItems) {
                long blockStart = startPosition + previousItemSize;
                // Only the fixed part is checked here, so later reads in the block can still fail
                // and end parsing through the catch below.
                if (blockStart < 0 || blockStart + ComplexItemBody.getMainItemSize(arrayLength) > fileData.length) {
                    break;
                }
                itemBlockStartPosition = (int)blockStart;
                ProgramItemBody programItemBody = new ProgramItemBody(Arrays.copyOfRange(
                        fileData, itemBlockStartPosition, itemBlockStartPosition + ComplexItemBody.getMainItemSize(arrayLength)),
                        arrayLength);
                for (int i = 0; i < programItemBody.names.length; i++) {
                    if (programItemBody.getNamesOffsets()[i] == 0) {
                        programItemBody.names[i] = "";
                    } else {
                        programItemBody.names[i] = Languages.readName(
                                fileData, (char)(programItemBody.getNamesOffsets()[i] + itemBlockStartPosition));
                    }
                    System.out.println(programItemBody.names[i]);
                }

                // after reading the names, read frequency list
                int currentItemReadPosition = itemBlockStartPosition + programItemBody.getFreqOffset();
                // The marker is printed but not compared, so any value is accepted.
                char frequencyMarker =  ByteBuffer.wrap(fileData, currentItemReadPosition,2).order(ByteOrder.LITTLE_ENDIAN).getChar();
                System.out.println("Frequency marker is " + frequencyMarker);
                currentItemReadPosition += 2;
                // Records follow the marker back to back: with a block at 23 and freqOffset 60,
                // the marker is at 83-84 and the first record at 85-94.
                for (int i = 1; i <= programItemBody.countFreq; i++) {
                    FrequencyItemData frequencyItemData =
                            new FrequencyItemData(Arrays.copyOfRange(fileData, currentItemReadPosition, currentItemReadPosition + FrequencyItemData.getSize()));
                    programItemBody.frequencyItemDataList.add(frequencyItemData);
                    currentItemReadPosition += FrequencyItemData.getSize();
                }
                // drop the last read frequency item
                programItemBody.frequencyItemDataList.remove(programItemBody.countFreq - 1);
                items.add(programItemBody);
                // The item is added before this check, so a non-positive size keeps the item but
                // ends the walk.
                if (programItemBody.getSize() <= 0) {
                    break;
                }
                previousItemSize += programItemBody.getSize();
                itemCount++;
            }

        } catch (Exception ex) {
            // Items read before the failure stay in the list, and itemCount shows how many passed
            // the size check.
            System.out.println("Item count - " + (int) itemCount + " message: " + ex.getMessage());
        }


    }

    /**
     * Each item writes its size plus 2 for the frequency marker, so serializing twice gives the
     * same result.
     */
    public byte[] getBytes() {
        List<Byte> bytes = new ArrayList<>();
        // fullSize and countItems are written as stored, not recomputed from the items, so they
        // must be updated when items are added or removed.
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromUnsignedIntToBytes(fullSize));
        JavaBinConverter.addByteArrayToList(bytes, signatureArray);
        JavaBinConverter.addByteArrayToList(bytes, infoSave.getBytes());
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromUnsignedIntToBytes(fileHead.numLastFile));
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromCharToBytes(fileHead.countItems));

        for (ProgramItemBody programItemBody : items) {
            byte[] byteTest = programItemBody.getBytes();
            JavaBinConverter.addByteArrayToList(bytes, byteTest);
        }
        return JavaBinConverter.byteListToArray(bytes);
    }


    public FileHead getFileHead() {
        return fileHead;
    }

    /**
     * Replaces the head object, unlike ComplexListFileData, which copies the values into its own
     * head.
     */
    public void setFileHead(FileHead fileHead) {
        this.fileHead = fileHead;
    }

    public long getFullSize() {
        return fullSize;
    }

    public void setFullSize(long fullSize) {
        this.fullSize = fullSize;
    }

    public byte[] getSignatureArray() {
        return signatureArray;
    }

    /**
     * Arrays of any length other than 2 are ignored without error, and the previous signature is
     * kept.
     */
    public void setSignatureArray(byte[] signatureArray) {
        if (signatureArray.length == 2) {
            this.signatureArray = signatureArray;
        }
    }

    public InfoSave getInfoSave() {
        return infoSave;
    }

    public void setInfoSave(InfoSave infoSave) {
        this.infoSave = infoSave;
    }

    public List<ProgramItemBody> getItems() {
        return items;
    }

    public void setItems(List<ProgramItemBody> items) {
        this.items = items;
    }
}
