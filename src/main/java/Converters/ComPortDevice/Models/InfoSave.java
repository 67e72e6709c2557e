/*
 * Holds the 11-byte settings block at bytes 6 to 16 of a program list file and writes it back in
 * the same field order. The order is three single-byte types, a 2-byte fullTime, two single-byte
 * times and two 2-byte reserved values. ProgramListFileData fills it through the setters while
 * parsing.
 */
package Converters.ComPortDevice.Models;

import Helpers.JavaBinConverter;

import java.util.ArrayList;
import java.util.List;

public class InfoSave {
    byte typeMode = 0;
    byte typeCatalog = 0;
    byte typePrg = 0;
    char fullTime = 0;
    byte timePol = 0;
    byte timeFreqSw = 0;
    char res1 = 0;
    char res2 = 0;
    /**
     * Sum of the field widths, 1+1+1+2+1+1+2+2 = 11, which the 23-byte program file head counts
     * on.
     */
    public static byte Size = 11;

    public byte getTypeMode() {
        return typeMode;
    }

    public void setTypeMode(byte typeMode) {
        this.typeMode = typeMode;
    }

    public byte getTypeCatalog() {
        return typeCatalog;
    }

    public void setTypeCatalog(byte typeCatalog) {
        this.typeCatalog = typeCatalog;
    }

    public byte getTypePrg() {
        return typePrg;
    }

    public void setTypePrg(byte typePrg) {
        this.typePrg = typePrg;
    }

    /**
     * Returns the unsigned 16-bit value widened to long, so the result is always 0 to 65535.
     */
    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(char fullTime) {
        this.fullTime = fullTime;
    }

    /**
     * Uses the same widening as getFullTime, while getRes1 keeps the char type.
     */
    public long getRes2() {
        return res2;
    }

    public void setRes2(char res2) {
        this.res2 = res2;
    }

    public char getRes1() {
        return res1;
    }

    public void setRes1(char res1) {
        this.res1 = res1;
    }

    public byte getTimePol() {
        return timePol;
    }

    public void setTimePol(byte timePol) {
        this.timePol = timePol;
    }

    public byte getTimeFreqSw() {
        return timeFreqSw;
    }

    public void setTimeFreqSw(byte timeFreqSw) {
        this.timeFreqSw = timeFreqSw;
    }

    public byte[] getBytes() {
        List<Byte> bytes = new ArrayList<>();
        bytes.add(typeMode);
        bytes.add(typeCatalog);
        bytes.add(typePrg);
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromCharToBytes(fullTime));
        bytes.add(timePol);
        bytes.add(timeFreqSw);
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromCharToBytes(res1));
        JavaBinConverter.addByteArrayToList(bytes, JavaBinConverter.fromCharToBytes(res2));
        return JavaBinConverter.byteListToArray(bytes);
    }
}
