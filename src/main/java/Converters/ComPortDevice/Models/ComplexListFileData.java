/*
 * Reads a file made of a 6-byte head (last file number and item count) followed by back-to-back
 * ComplexItemBody blocks, and writes it back in the same order. Each block starts where the
 * previous one's size field says it ends. Name offsets inside a block are resolved against the
 * whole file. getBytes writes the stored head count as kept, not recounted from the items.
 */
package Converters.ComPortDevice.Models;

import Converters.ComPortDevice.Enums.Languages;

import Helpers.JavaBinConverter;
import Helpers.StaticHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComplexListFileData {
    FileHead fileHead = new FileHead();
    List<ComplexItemBody> items = new ArrayList<>();

    public ComplexListFileData(byte[] fileData, int arrayLength) {
        String hexString = StaticHelpers.bytesToHex(fileData);
        // Получаем массив байт первых 4 элементов и конвертируем в int а затем в long так как со знаком
        // Указание порядка обязательно чтобы он не менялся в системе
        long numLastFile = ByteBuffer.wrap(fileData, 0,4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        char countItems = ByteBuffer.wrap(fileData, 4,2).order(ByteOrder.LITTLE_ENDIAN).getChar();
        fileHead = new FileHead(numLastFile, countItems);
        int startPosition = FileHead.HeadSize;
        // Running sum of item sizes: the first block starts at byte 6, and an item of size 100
        // puts the next block at 106.
        long previousItemSize = 0;

        char itemCount = 0;
        int itemBlockStartPosition = 0;
        while (itemCount < countItems) {
            long blockStart = startPosition + previousItemSize;
            // Stops before reading when the fixed part of the next block would run past the array,
            // so a truncated file yields fewer items rather than a failed block copy.
            if (blockStart < 0 || blockStart + ComplexItemBody.getMainItemSize(arrayLength) > fileData.length) {
                break;
            }
            itemBlockStartPosition = (int)blockStart;
            ComplexItemBody complexItemBody = new ComplexItemBody(Arrays.copyOfRange(
                    fileData, itemBlockStartPosition, itemBlockStartPosition + ComplexItemBody.getMainItemSize(arrayLength)),
                    arrayLength);
            for (int i = 0; i < complexItemBody.names.length; i++) {
                if (complexItemBody.getNamesOffsets()[i] == 0) {
                    complexItemBody.names[i] = "";
                } else {
                    // Offsets are block-relative, so the block start is added; the sum is cast to
                    // char and wraps above 65535.
                    complexItemBody.names[i] = Languages.readName(
                            fileData, (char)(complexItemBody.getNamesOffsets()[i] + itemBlockStartPosition));
                }
                System.out.println(complexItemBody.names[i]);
            }
            items.add(complexItemBody);
            // The item is kept even when its size is zero or negative, but walking on would stay
            // at the same position or go backwards, so reading ends here.
            if (complexItemBody.getSize() <= 0) {
                break;
            }
            previousItemSize += complexItemBody.getSize();
            itemCount++;
        }
        System.out.println("");
    }

    public ComplexListFileData() {
    }

    public FileHead getFileHead() {
        return fileHead;
    }

    /**
     * Copies the values into the existing head instead of keeping the passed object.
     */
    public void setFileHead(FileHead fileHead) {
        this.fileHead.numLastFile = fileHead.getNumLastFile();
        this.fileHead.countItems = fileHead.getCountItems();
    }

    public List<ComplexItemBody> getItems() {
        return items;
    }

    public byte[] getBytes() {
        List<Byte> bytes = new ArrayList<>();
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromUnsignedIntToBytes(fileHead.numLastFile));
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromCharToBytes(fileHead.countItems));

        for (ComplexItemBody item : items) {
            JavaBinConverter.addByteArrayToList(bytes, item.getBytes());
        }
        return JavaBinConverter.byteListToArray(bytes);
    }
}
