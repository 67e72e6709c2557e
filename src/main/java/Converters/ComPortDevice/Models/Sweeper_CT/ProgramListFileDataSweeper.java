/*
 * Parses a sweeper program list file from one byte buffer and writes it back out. The constructor
 * decodes a 23-byte head (total size, two signature bytes, InfoSave fields, FileHead) and then
 * countItems programs laid out back to back. It follows each program through its names and its
 * frequency block into up to three channel command lists, which fillCommandList builds. getBytes
 * writes the head fields and each program's own bytes in the same order. The device name and
 * firmware version decide how many names a program has and whether a third channel is read.
 */
package Converters.ComPortDevice.Models.Sweeper_CT;

import Converters.ComPortDevice.Enums.Languages;
import Converters.ComPortDevice.Models.ComplexItemBody;
import Converters.ComPortDevice.Models.FileHead;
import Converters.ComPortDevice.Models.InfoSave;

import Helpers.JavaBinConverter;
import Helpers.StaticHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgramListFileDataSweeper
{
    FileHead fileHead = new FileHead();
    long fullSize = 0;
    byte[] signatureArray = {0x31, 0x31};
    InfoSave infoSave = new InfoSave();
    List<ProgramItemBodySweeper> items = new ArrayList<>();

    /**
     * Length of the head that the constructor decodes from bytes 0 to 22; the first program starts
     * right after it.
     */
    public static byte ProgramFileHeadSize = 23;

    public ProgramListFileDataSweeper ()
    {

    }

    /**
     * Any exception stops parsing: the error is printed and thrown on to the caller as an
     * IllegalArgumentException.
     */
    public ProgramListFileDataSweeper(byte[] mainFileData, String deviceName, int fwVersion)
    {
        char n = 0;

        System.out.println("Device name - " + deviceName + "  Fw version - " + fwVersion + " Buffer size - " + mainFileData.length);
        try
        {
            // Head layout, with every multi-byte field little-endian: bytes 0–3 hold the total
            // size, 4–5 the signature, 6–16 the InfoSave fields, 17–20 the last file number and
            // 21–22 the item count.
            fullSize = ByteBuffer.wrap(mainFileData, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();

            signatureArray[0] = mainFileData[4];
            signatureArray[1] = mainFileData[5];

            //infoSave
            infoSave.setTypeMode(mainFileData[6]);
            infoSave.setTypeCatalog(mainFileData[7]);
            infoSave.setTypePrg(mainFileData[8]);
            char fullTime = ByteBuffer.wrap(mainFileData, 9, 2).order(ByteOrder.LITTLE_ENDIAN).getChar();
            infoSave.setFullTime(fullTime);
            infoSave.setTimePol(mainFileData[11]);
            infoSave.setTimeFreqSw(mainFileData[12]);

            char res1 = ByteBuffer.wrap(mainFileData, 13, 2).order(ByteOrder.LITTLE_ENDIAN).getChar();
            infoSave.setRes1(res1);

            char res2 = ByteBuffer.wrap(mainFileData, 15, 2).order(ByteOrder.LITTLE_ENDIAN).getChar();
            infoSave.setRes2(res2);
            //End infoSave

            //File head
            long numLastFile = ByteBuffer.wrap(mainFileData, 17, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            char countItems = ByteBuffer.wrap(mainFileData, 21, 2).order(ByteOrder.LITTLE_ENDIAN).getChar();

            fileHead = new FileHead(numLastFile, countItems);
            //End of fileHead

            int currentProgramOffset = ProgramFileHeadSize;
            // Sum of the sizes of the programs already read, so program k starts at 23 plus the
            // sizes of programs 0 to k−1.
            long programOffset = 0;

            // Names per program: 20 for SWEEPER_CT_3, otherwise 15. This count sets how many bytes
            // ComplexItemBody.getMainItemSize says to copy for the program body.
            int namesCount = 15;
            if(deviceName.equals("SWEEPER_CT_3")) namesCount = 20;

            while (n < countItems)
            {
                int programStartPosition = (int) (currentProgramOffset + programOffset);
                // Arrays.copyOfRange pads with zeros when the range runs past the buffer end, and
                // throws if the start itself lies beyond the end.
                byte[] programArray = Arrays.copyOfRange(mainFileData, programStartPosition, programStartPosition + ComplexItemBody.getMainItemSize(namesCount));

                ProgramItemBodySweeper programItemBody = new ProgramItemBodySweeper(programArray, namesCount);

                for(int i=0; i<programItemBody.getNames().length; i++)
                {
                    // A name offset of 0 means no name. Other offsets are relative to the program
                    // start, and their sum is narrowed to char, so it wraps above 65535.
                    if(programItemBody.getNamesOffsets()[i] == 0)
                    {
                        programItemBody.getNames()[i] = "";
                    }else
                    {
                        programItemBody.getNames()[i] = Languages.readName(mainFileData, (char) (programItemBody.getNamesOffsets()[i] + programStartPosition));
                    }

                    System.out.println(programItemBody.getNames()[i]);
                }

                // The frequency block sits at freqOffset from the program start: a two-byte
                // marker, which is only logged, then three four-byte channel offsets, the layout
                // that FrequencyListHeadData writes.
                int itemPositionHelper = programStartPosition + programItemBody.getFreqOffset();
                char freqMarker = ByteBuffer.wrap(mainFileData, itemPositionHelper, 2).order(ByteOrder.LITTLE_ENDIAN).getChar();
                System.out.println("Frequency marker is " + freqMarker);

                itemPositionHelper+=2;
                long freq1Offset = ByteBuffer.wrap(mainFileData, itemPositionHelper, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                itemPositionHelper+=4;

                long freq2Offset = ByteBuffer.wrap(mainFileData, itemPositionHelper, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                itemPositionHelper+=4;

                long freq3Offset = ByteBuffer.wrap(mainFileData, itemPositionHelper, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                itemPositionHelper+=4;

                // The offsets only mark a channel as present, and since getInt is signed, only a
                // positive value counts. The lists themselves are read one after another right
                // behind the block head. 2 bytes are skipped before each list, and the position
                // then moves past its records plus one terminating record; for example, 3 commands
                // advance the position by 2 + 4 × 12 = 50 bytes.
                if (freq1Offset > 0)
                {
                    itemPositionHelper += 2;

                    List<CommandItemData> commandItemDataList = fillCommandList(mainFileData, itemPositionHelper);

                    programItemBody.channel1CommandsList.addAll(commandItemDataList);
                    itemPositionHelper += (commandItemDataList.size() + 1) * CommandItemData.SIZE;
                }

                if (freq2Offset > 0)
                {
                    itemPositionHelper += 2;

                    List<CommandItemData> commandItemDataList = fillCommandList(mainFileData, itemPositionHelper);

                    programItemBody.channel2CommandsList.addAll(commandItemDataList);
                    itemPositionHelper += (commandItemDataList.size() + 1) * CommandItemData.SIZE;
                }

                // A third channel is read only for SWEEPER_CT_2, SWEEPER_CT_3, or SWEEPER_CT with
                // firmware above 139. Otherwise its offset is ignored and no bytes are consumed
                // for it.
                if (((deviceName.equals("SWEEPER_CT_2") || deviceName.equals("SWEEPER_CT_3")) || (deviceName.equals("SWEEPER_CT") && fwVersion > 139)) && freq3Offset > 0)
                {
                    itemPositionHelper += 2;

                    List<CommandItemData> commandItemDataList = fillCommandList(mainFileData, itemPositionHelper);

                    programItemBody.channel3CommandsList.addAll(commandItemDataList);
                    itemPositionHelper += (commandItemDataList.size() + 1) * CommandItemData.SIZE;
                }

                items.add(programItemBody);
                programOffset+= programItemBody.getSize();

                ++n;
            }
        }
        catch (Exception ex)
        {
            // n is the index of the program that failed, which equals the number of programs read
            // in full.
            System.out.println("Item count - " + (int) n + " message: " + ex.getMessage());
            throw new IllegalArgumentException("Program list file unreadable at item " + (int) n, ex);
        }
    }

    /**
     * Reads consecutive 12-byte command records from startPosition until one ends the list, and
     * returns the records read before it, leaving out the record that ended it.
     */
    private List<CommandItemData> fillCommandList(byte[] bytes, int startPosition)
    {
        List<CommandItemData> commandItemDataList = new ArrayList<>();

        boolean itemsIsEnd = false;

        while (true)
        {
            if (itemsIsEnd == true)
            {
                break;
            }

            byte[] itemBody = Arrays.copyOfRange(bytes, startPosition, startPosition + CommandItemData.SIZE);

            boolean hasData = false;
            for (byte b : itemBody)
            {
                // Bytes are signed, so only values 1 to 127 count as data. A record made of zeros
                // and bytes 0x80 to 0xFF counts as empty and ends the list.
                if (b > 0)
                {
                    hasData = true;
                    break;
                }
            }

            if (hasData)
            {
                CommandItemData commandItemData = new CommandItemData(itemBody);

                // A record that has data but command type 0 also ends the list and is not added.
                if (commandItemData.getCommandType() == 0)
                {
                    break;
                }

                commandItemDataList.add(commandItemData);
            } else
            {
                itemsIsEnd = true;
            }

            // A record that runs past the buffer end is zero-padded by copyOfRange and so ends the
            // list, while a start beyond the end throws.
            startPosition += CommandItemData.SIZE;
        }

        return commandItemDataList;
    }

    public byte[] getBytes()
    {
        List<Byte> bytes = new ArrayList<>();

        // fullSize and the item count are written as stored, not recomputed from items, so a
        // caller that changes items must keep them in step.
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromUnsignedIntToBytes(fullSize));
        JavaBinConverter.addByteArrayToList(bytes, signatureArray);
        JavaBinConverter.addByteArrayToList(bytes, infoSave.getBytes());
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromUnsignedIntToBytes(fileHead.getNumLastFile()));
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromCharToBytes(fileHead.getCountItems()));

        for (ProgramItemBodySweeper body : items)
        {
            byte[] programBytes = body.getBytes();

            String str = "Program bytes: " + StaticHelpers.bytesToHex(programBytes);

            System.out.println(str);

            JavaBinConverter.addByteArrayToList(bytes, programBytes);
        }

        return JavaBinConverter.byteListToArray(bytes);
    }

    public FileHead getFileHead()
    {
        return fileHead;
    }

    public void setFileHead(FileHead fileHead)
    {
        this.fileHead = fileHead;
    }

    public long getFullSize()
    {
        return fullSize;
    }

    public void setFullSize(long value)
    {
        this.fullSize = value;
    }

    public byte[] getSignatureArray()
    {
        return signatureArray;
    }

    public void setSignatureArray(byte[] arr)
    {
        // An array of any other length is ignored and the old signature is kept; a null array
        // throws on reading its length.
        if (arr.length == 2) this.signatureArray = arr;
    }

    public InfoSave getInfoSave()
    {
        return infoSave;
    }

    public void setInfoSave(InfoSave infoSave)
    {
        this.infoSave = infoSave;
    }

    public List<ProgramItemBodySweeper> getItems()
    {
        return items;
    }

    public void setItems(List<ProgramItemBodySweeper> items)
    {
        this.items = items;
    }
}
