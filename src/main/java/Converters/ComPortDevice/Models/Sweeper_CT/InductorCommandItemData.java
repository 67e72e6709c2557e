/*
 * Encodes one three-byte inductor command: a 16-bit time value followed by a pause byte.
 */
package Converters.ComPortDevice.Models.Sweeper_CT;

import Helpers.JavaBinConverter;

import java.util.ArrayList;
import java.util.List;

public class InductorCommandItemData
{
    /**
     * char serves as an unsigned 16-bit value from 0 to 65535, which getBytes writes as two bytes.
     */
    char inductorTime = 0;
    boolean pause = false;

    /**
     * 2 bytes of time plus 1 pause byte gives 3.
     */
    public static final byte SIZE = 3;

    public InductorCommandItemData(char inductorValue, boolean pause)
    {
        inductorTime = inductorValue;
        this.pause = pause;
    }

    /**
     * Both fields are primitives, so the copy is independent of the source.
     */
    public InductorCommandItemData(InductorCommandItemData commandItemData)
    {
        inductorTime = commandItemData.getInductorTime();
        pause = commandItemData.isPause();
    }

    public char getInductorTime()
    {
        return inductorTime;
    }

    public void setInductorTime(char inductorTime)
    {
        this.inductorTime = inductorTime;
    }

    public boolean isPause()
    {
        return pause;
    }

    public void setPause(boolean pause)
    {
        this.pause = pause;
    }

    public byte[] getBytes()
    {
        List<Byte> bytes = new ArrayList<>();

        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromCharToBytes(inductorTime));

        // pause becomes a single byte: 0x01 for true and 0x00 for false.
        if (pause)
        {
            bytes.add((byte) 0x01);
        } else
        {
            bytes.add((byte) 0x00);
        }

        return JavaBinConverter.byteListToArray(bytes);
    }
}
