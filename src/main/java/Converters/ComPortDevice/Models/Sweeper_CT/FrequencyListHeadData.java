/*
 * Builds the 14-byte head of a program's frequency block: the two-byte MARKER followed by one
 * four-byte unsigned offset per channel. The parser in ProgramListFileDataSweeper reads the same
 * layout, marker then three offsets, and treats only a positive offset as a present channel.
 */
package Converters.ComPortDevice.Models.Sweeper_CT;

import Helpers.JavaBinConverter;

import java.util.ArrayList;
import java.util.List;

public class FrequencyListHeadData
{
    public static final char MARKER = 0x1357;
    /**
     * The offsets are held in long so they can carry the full unsigned 32-bit range that getBytes
     * writes.
     */
    long channel1_offset = 0;
    long channel2_offset = 0;
    long channel3_offset = 0;

    /**
     * 2 bytes of marker plus 3 × 4 bytes of offsets gives 14.
     */
    public static final int SIZE = 14;

    public FrequencyListHeadData()
    {

    }

    public FrequencyListHeadData(long channel1, long channel2, long channel3)
    {
        this.channel1_offset = channel1;
        this.channel2_offset = channel2;
        this.channel3_offset = channel3;
    }

    /**
     * The marker comes first, then the offsets for channels 1, 2 and 3 in that order.
     */
    public byte[] getBytes()
    {
        List<Byte> listHead = new ArrayList<>();

        JavaBinConverter.addByteArrayToList(listHead, JavaBinConverter.fromCharToBytes(MARKER));
        JavaBinConverter.addByteArrayToList(listHead, JavaBinConverter.fromUnsignedIntToBytes(channel1_offset));
        JavaBinConverter.addByteArrayToList(listHead, JavaBinConverter.fromUnsignedIntToBytes(channel2_offset));
        JavaBinConverter.addByteArrayToList(listHead, JavaBinConverter.fromUnsignedIntToBytes(channel3_offset));

        return JavaBinConverter.byteListToArray(listHead);
    }

    public long getChannel1_offset()
    {
        return channel1_offset;
    }

    public void setChannel1_offset(long channel1_Offset)
    {
        this.channel1_offset = channel1_Offset;
    }

    public long getChannel2_offset()
    {
        return channel2_offset;
    }

    public void setChannel2_offset(long channel2_offset)
    {
        this.channel2_offset = channel2_offset;
    }

    public long getChannel3_offset()
    {
        return channel3_offset;
    }

    public void setChannel3_offset(long channel3_offset)
    {
        this.channel3_offset = channel3_offset;
    }
}
