/*
 * Models one fixed-size command record of a sweeper program: a command-type byte, a byte of packed
 * ByteOptions, then the encoded FrequencyItemData. getBytes writes those three parts in that
 * order, and the byte-array constructor reads them back in the same order. The other constructors
 * build a record from frequency values or copy an existing one.
 */
package Converters.ComPortDevice.Models.Sweeper_CT;

import Converters.ComPortDevice.Models.FrequencyItemData;

import Data.Models.FrequencyModel;

import Helpers.JavaBinConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandItemData
{
    byte commandType = 0;
    ByteOptions byteOptions = new ByteOptions();
    FrequencyItemData frequencyItemData = new FrequencyItemData();

    /**
     * Record length that ProgramListFileDataSweeper steps by when it walks a command list,
     * including the terminating record it skips past.
     */
    public static final int SIZE = 12;

    public CommandItemData()
    {

    }

    /**
     * bytes[0] and bytes[1] are read outside the try, so an array shorter than two bytes throws to
     * the caller. A failure while decoding the rest is only printed, and the record keeps its
     * default FrequencyItemData.
     */
    public CommandItemData(byte[] bytes)
    {
        commandType = bytes[0];
        byteOptions = new ByteOptions(bytes[1]);

        try
        {
            byte[] freqArray = Arrays.copyOfRange(bytes, 2, bytes.length);
            frequencyItemData = new FrequencyItemData(freqArray);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public CommandItemData(FrequencyModel frequencyModel)
    {
        frequencyItemData = new FrequencyItemData(frequencyModel);
    }

    /**
     * commandType stays 0 here, and the list parser treats a record with command type 0 as the end
     * of a list.
     */
    public CommandItemData(double start, double finish, int duration)
    {
        frequencyItemData = new FrequencyItemData(start, finish, duration);
    }

    /**
     * The command byte is passed to FrequencyItemData, not stored in commandType, which stays 0.
     */
    public CommandItemData(double start, double finish, int duration, byte command)
    {
        frequencyItemData = new FrequencyItemData(start, finish, duration, command);
    }

    /**
     * Copies the frequency data and options into new objects, so later changes to the copy leave
     * the source record unchanged.
     */
    public CommandItemData(CommandItemData commandItemData)
    {
        frequencyItemData = new FrequencyItemData(commandItemData.getFrequencyItemData());
        commandType = commandItemData.getCommandType();
        byteOptions = new ByteOptions(commandItemData.byteOptions);
    }

    /**
     * Keeps the given ByteOptions and FrequencyItemData objects themselves, so later changes to
     * them show up in this record.
     */
    public CommandItemData(byte command, ByteOptions byteOptions, FrequencyItemData frequencyItemData)
    {
        this.commandType = command;
        this.byteOptions = byteOptions;
        this.frequencyItemData = frequencyItemData;
    }

    public byte[] getBytes()
    {
        List<Byte> bytes = new ArrayList<>();

        bytes.add(commandType);
        bytes.add(byteOptions.getValue());

        JavaBinConverter.addByteArrayToList(bytes, frequencyItemData.getBytes());

        return JavaBinConverter.byteListToArray(bytes);
    }

    public double getStartValue()
    {
        return frequencyItemData.getStartValue();
    }

    public double getFinishValue()
    {
        return frequencyItemData.getFinishValue();
    }

    public int getDuration()
    {
        return frequencyItemData.getDuration();
    }

    public byte getCommandType()
    {
        return commandType;
    }

    public void setCommandType(byte commandType)
    {
        this.commandType = commandType;
    }

    public ByteOptions getByteOptions()
    {
        return byteOptions;
    }

    public void setByteOptions(ByteOptions byteOptions)
    {
        this.byteOptions = byteOptions;
    }

    public FrequencyItemData getFrequencyItemData()
    {
        return frequencyItemData;
    }

    public void setFrequencyItemData(FrequencyItemData frequencyItemData)
    {
        this.frequencyItemData = frequencyItemData;
    }

    @Override
    public String toString()
    {
        return "Start frequency: " + frequencyItemData.getStartValue() + "Finish frequency: " + frequencyItemData.getFinishValue() + "Duration: " + frequencyItemData.getDuration();
    }
}
