/*
 * Static helpers that turn numbers, characters and strings into byte arrays and back, and write
 * bytes to a file. Most numeric encodings are little-endian; toUnsignedInt and charToByteArray put
 * the high byte first. fromDoubleTo4Bytes and from4BytesToDouble share a four-byte layout: a
 * hundredths byte followed by the low three little-endian bytes of the integer part.
 */
package Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JavaBinConverter {
    /**
     * Index 0 receives the most significant bit, so 0x05 gives false five times, then true, false,
     * true.
     */
    public static boolean[] getBooleanArray(byte b) {
        boolean[] array = new boolean[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (b & 1) == 1;
            b >>= 1;
        }
        return array;
    }

    /**
     * Reverses the bit order and returns the result in 0..255: the lowest bit becomes bit 7, so
     * 0x01 gives 128 and 0x06 gives 96.
     */
    public static short getReorderByteToShort(byte b) {
        short result = 0;
        Integer.toBinaryString(b);
        for (int i = 7; i > -1; i--) {
            if ((b & 1) == 1)
                result += Math.pow(2, i);
            b >>= 1;
        }
        return result;
    }

    /**
     * Returns the low 32 bits in little-endian order, so 1 gives 1, 0, 0, 0; higher bits are
     * dropped.
     */
    public static byte[] fromUnsignedIntToBytes(long value) {
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putLong(value);
        return Arrays.copyOfRange(bytes, 0, 4);
    }

    public static byte[] fromDoubleToBytes(double value) {
        byte[] bytes = new byte[8];
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array();
    }

    /**
     * Reads big-endian after four leading zero bytes, so a four-byte input 0, 0, 1, 0 gives 256.
     * Shorter input is shifted left (a single byte 1 gives 16777216), and more than four bytes
     * overflows the buffer.
     */
    public static long toUnsignedInt(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(8).put(new byte[]{0, 0, 0, 0}).put(bytes);
        buffer.position(0);
        return buffer.getLong();
    }

    /**
     * Low byte first, the same order as charToByteList; charToByteArray puts the high byte first.
     */
    public static byte[] fromCharToBytes(char value) {
        byte[] bytes = new byte[2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putChar(value).array();
        return bytes;
    }

    public static byte[] charToByteArray(char c) {
        byte[] result = new byte[2];
        result[0] = (byte) (c >> 8);
        result[1] = (byte) (c);
        return result;
    }

    public static List<Byte> charToByteList(char c) {
        List<Byte> result = new ArrayList<>();
        result.add((byte) c);
        result.add((byte) (c >> 8));
        return result;
    }

    /**
     * A null array is ignored; any existing file is overwritten, and write errors are only
     * printed.
     */
    public static void writeBytes(File aFile, byte[] theBytes) {
        if (theBytes == null)
            return;
        FileOutputStream fileStream = null;
        try {
            fileStream = new FileOutputStream(aFile);
            fileStream.write(theBytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileStream != null)
                    fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void addByteArrayToList(List<Byte> byteList, byte[] bytes) {
        for (byte b : bytes)
            byteList.add(b);
    }

    public static byte[] byteListToArray(List<Byte> byteList) {
        byte[] bytes = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); i++) {
            bytes[i] = byteList.get(i);
        }
        StaticHelpers.bytesToHex(bytes);
        return bytes;
    }

    /**
     * Rounds to hundredths and keeps the last two digits, so 12.345 gives 35 and -1.25 gives -25.
     */
    public static byte getDigitalAfterDot(double number) {
        return (byte) (Math.round(number * 100) % 100);
    }

    /**
     * Example: 1000.25 has integer part 1000 = 0x03E8, giving 25, 0xE8, 0x03, 0. Integer bits
     * above the low 24 are dropped.
     */
    public static byte[] fromDoubleTo4Bytes(double value) {
        final byte[] intBytes = new byte[4];
        ByteBuffer.wrap(intBytes).order(ByteOrder.LITTLE_ENDIAN).putInt((int) value);
        byte[] resultBytes = {0, intBytes[0], intBytes[1], intBytes[2]};
        resultBytes[0] = getDigitalAfterDot(value);
        return resultBytes;
    }

    /**
     * Writing and reading in the same byte order gives back the sign-extended byte, so -1 returns
     * -1.
     */
    public static short byteToLittleEndian(byte byteValue) {
        final short buffer = byteValue;
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort(buffer);
        byteBuffer.flip();
        return byteBuffer.getShort();
    }

    /**
     * Rebuilds the number as text: bytes 1 to 3 as a little-endian integer, then bytes[0] as two
     * hundredths digits, so 25, 0xE8, 0x03 gives 1000.25 and a first byte of 5 gives 1000.05. Text
     * that fails to parse yields -100.
     */
    public static double from4BytesToDouble(byte[] bytes) {
        final byte[] intBytes = new byte[]{bytes[1], bytes[2], bytes[3], 0};
        int value = ByteBuffer.wrap(intBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
        String result = value + ".";
        if (bytes[0] < 10)
            result += "0" + bytes[0];
        else
            result += bytes[0];
        double doubleValue = 0;
        try {
            doubleValue = Double.parseDouble(result);
        } catch (Exception e) {
            doubleValue = -100;
            System.out.println(e.getMessage());
        }
        return doubleValue;
    }

    /**
     * The result length is the UTF-8 byte length plus one, so "abc" becomes four bytes ending in
     * 0; non-ASCII characters take several bytes.
     */
    public static byte[] stringToBytesWithZero(String text) {
        byte[] nameBytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] resultNameBytes = new byte[nameBytes.length + 1];
        System.arraycopy(nameBytes, 0, resultNameBytes, 0, nameBytes.length);
        resultNameBytes[resultNameBytes.length - 1] = 0;
        return resultNameBytes;
    }
}
