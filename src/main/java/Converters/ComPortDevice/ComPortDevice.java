/*
 * Finds the serial port where a device answers a readiness probe, opens it, and sends each request
 * as a frame built by ComPortDataConverter, whose reply is decoded by PackCommand. Each public
 * operation goes through pushCommand, which does one write followed by one blocking read. The
 * constructor reads device information into a static map. Its firmware version, together with the
 * device name derived from the signature, selects name lengths, file layouts and generator bits
 * for the complex and program list files. Slow operations raise the read timeout to MAX_TIME_OUT
 * and later set it back to DEFAULT_TIME_OUT, and large uploads are split into chunks sent from
 * JavaFX Tasks.
 */
package Converters.ComPortDevice;

import Converters.ComPortDevice.Data.ComPortDataConverter;
import Converters.ComPortDevice.Data.PackCommand;
import Converters.ComPortDevice.Enums.Commands;
import Converters.ComPortDevice.Enums.DeviceSignature;
import Converters.ComPortDevice.Enums.HostAnswers;
import Converters.ComPortDevice.Enums.Languages;
import Converters.ComPortDevice.Enums.WriteFlashPosition;
import Converters.ComPortDevice.Models.ComplexItemBody;
import Converters.ComPortDevice.Models.ComplexListFileData;
import Converters.ComPortDevice.Models.FileHead;
import Converters.ComPortDevice.Models.ProgramListFileData;
import Converters.ComPortDevice.Models.Sweeper_CT.ProgramItemBodySweeper;
import Converters.ComPortDevice.Models.Sweeper_CT.ProgramListFileDataSweeper;

import Data.Helpers.FrequencyModelService;
import Data.Helpers.ProgramModelService;
import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.FrequencyModel;
import Data.Models.ProgramModel;

import Helpers.FtpUtil;
import Helpers.I18N;
import Helpers.JavaBinConverter;
import Helpers.StaticHelpers;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.concurrent.Task;

import net.samuelcampos.usbdrivedetector.utils.OSType;
import net.samuelcampos.usbdrivedetector.utils.OSUtils;

import org.apache.commons.net.ftp.FTPFile;

public class ComPortDevice {
    /**
     * Opened in the constructor and used for every instance-level command; on non-Windows systems
     * a disconnect event closes it.
     */
    private final SerialPort serialPort;

    /**
     * Serves as the size of the read buffer for each reply, the size of each data chunk in the SD
     * file uploads, and the upper limit for a program list file built by the write methods.
     */
    public static final int DataBufferSize = 25580;

    /**
     * Read timeout in milliseconds used between operations; methods that raise the timeout set it
     * back to this value.
     */
    public final int DEFAULT_TIME_OUT = 200; //ms

    /**
     * Read timeout in milliseconds used while reading device information and during list and file
     * writes that wait longer for a reply.
     */
    public final int MAX_TIME_OUT = 1000; //ms

    /**
     * Shared by all instances: each constructor replaces it with the answer to the
     * device-information command, and the firmware version is parsed from its SOFT VERSION entry.
     */
    private static HashMap<String, String> deviceInformation = new HashMap<>();

    /**
     * Name resolved from the signature bytes; later methods compare it against device name strings
     * to pick name lengths, generator type and file signature.
     */
    private String deviceSignatureName;

    private final boolean isTestMode = true;

    /**
     * Opens the port and identifies the device, so the object is ready for commands once
     * constructed. The information request runs with the 1000 ms timeout, and getDeviceInformation
     * restores 200 ms in its finally block, so the signature request that follows already uses the
     * shorter value. Any exception from the signature request is wrapped in a RuntimeException and
     * no object is created.
     */
    public ComPortDevice(SerialPort serialPort) {
        this.serialPort = serialPort;
        // The disconnect listener is only registered when the OS is not Windows; on Windows
        // nothing here closes the port when the device goes away.
        if (OSUtils.getOsType()!=OSType.WINDOWS) {
            this.serialPort.addDataListener(new SerialPortDataListener() {
                @Override
                public int getListeningEvents() {
                    return SerialPort.LISTENING_EVENT_PORT_DISCONNECTED;
                }

                @Override
                public void serialEvent(SerialPortEvent event) {
                    try {
                        System.out.println("Received event type: " + event.getEventType());
                        if (event.getEventType() == SerialPort.LISTENING_EVENT_PORT_DISCONNECTED) {
                            System.out.println("Received event type: LISTENING_EVENT_PORT_DISCONNECTED");
                            // After closePort, isComPortOpen reports false, which callers can
                            // check to notice the lost device.
                            serialPort.closePort();
                        } else {
                            System.out.println("Received event type: " + event.getEventType());
                        }
                    }
                    catch (Exception exception) {
                        System.out.println("Com port event exception " + exception);
                    }
                }
            });
        }
        this.serialPort.openPort();
        // Reads block up to MAX_TIME_OUT waiting for data; a write timeout of 0 lets writes block
        // without a limit under jSerialComm.
        this.serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, MAX_TIME_OUT, 0);
        // The result goes into the static map, so a newly constructed instance replaces the
        // information of any earlier one.
        deviceInformation = getDeviceInformation();
        byte[] signatureBytes = new byte[0];
        try {
            signatureBytes = getDeviceSignature();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // DeviceSignature maps the raw signature bytes to the name string checked by the list and
        // program methods.
        setDeviceSignatureName(DeviceSignature.getDeviceName(signatureBytes));
        this.serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, DEFAULT_TIME_OUT, 0);
    }

    public SerialPort getSerialPort() {
        return serialPort;
    }

    public boolean isComPortOpen() {
        return this.serialPort.isOpen();
    }

    /**
     * Sends one frame on the instance port and returns the reply. A single readBytes call waits,
     * under the current read timeout, for data. On success the whole DataBufferSize buffer is
     * returned rather than a copy of numRead bytes, so bytes past the reply are zero. A negative
     * count or any exception gives an empty array, which getDataFromCommand turns into an empty
     * answer.
     */
    private byte[] writeDataToSerialPort(byte[] data) {
        int numWrite = 0;
        byte[] informBytes = new byte[] {};
        try {
            // Pending input and output are dropped first, so bytes left over from an earlier
            // exchange are not read as the answer to this one.
            this.serialPort.flushIOBuffers();
            long startTime = System.currentTimeMillis();
            numWrite = this.serialPort.writeBytes(data, data.length);
            System.out.println("Write to serial port time is " + (System.currentTimeMillis() - startTime));
            startTime = System.currentTimeMillis();
            byte[] readBuffer = new byte[DataBufferSize];
            int numRead = this.serialPort.readBytes(readBuffer, readBuffer.length);
            System.out.println("Read from serial port time is " + (System.currentTimeMillis() - startTime));
            if (numRead < 0) return new byte[0];
            informBytes = readBuffer;
        } catch (Exception e) {
            System.err.println(e.getMessage());
            e.printStackTrace();
        }
        return informBytes;
    }

    /**
     * Used by the static pushCommand, which only checkSerialPortDevice calls, before any
     * ComPortDevice exists. It opens the port, writes, waits 10 ms, reads once, and always closes
     * the port in the finally block. The result is exactly numRead bytes; an exception is printed
     * and gives an empty array.
     */
    private static byte[] writeDataToSerialPort(SerialPort sPort, byte[] data) {
        sPort.openPort();
        int numWrite = 0;
        byte[] informBytes = new byte[] {};
        try {
            System.out.println("Start write ");
            numWrite = sPort.writeBytes(data, data.length);
            System.out.println("Was write " + numWrite);
            Thread.sleep(10);
            byte[] readBuffer = new byte[DataBufferSize];
            int numRead = sPort.readBytes(readBuffer, readBuffer.length);
            System.out.println("Was read " + numRead + " bytes");
            // A count of -1 means the read failed; a zero count gives an empty array through the
            // copy below.
            if (numRead == -1) return new byte[0];
            informBytes = new byte[numRead];

            System.arraycopy(readBuffer, 0, informBytes, 0, informBytes.length);
        } catch (Exception e) {
            System.out.println("Error");
            System.out.println(e.getMessage());
        } finally {
            System.out.println("Close port");
            sPort.closePort();
        }
        return informBytes;
    }

    /**
     * Returns the first port whose reply to COM_GET_TEST_BYTE passes HostAnswers.IsDeviceReady,
     * wrapped in a new ComPortDevice, or null when none answers. Probing goes through the static
     * helpers, which open and close the port around each request; the constructor then opens it
     * again for lasting use.
     */
    public static ComPortDevice checkSerialPortDevice() throws Exception {

        ComPortDevice comPortDevice = null;
        String COM_DESCRIPTION = "STM32 Virtual ComPort";
        // The system property device.port names one port path to probe instead of the listed ports;
        // while that path is missing (device unplugged), no port is listed.
        String devicePortPath = System.getProperty("device.port");
        SerialPort[] portsList = devicePortPath == null ? SerialPort.getCommPorts()
                : new File(devicePortPath).exists() ? new SerialPort[] {SerialPort.getCommPort(devicePortPath)} : new SerialPort[0];
        System.out.println("Start check serial port");
        for (SerialPort serialPort : portsList) {
            // Without the device.port property, only ports whose description equals
            // COM_DESCRIPTION are probed; with the property set, its single port is probed
            // whatever its description.
            if (devicePortPath != null || serialPort.getPortDescription().equals(COM_DESCRIPTION)) {

                byte[] dataBytes = pushCommand(serialPort, Commands.COM_GET_TEST_BYTE, null, null);
                System.out.println(serialPort.getPortDescription() + " - " + new String(dataBytes, StandardCharsets.UTF_8));
                if (HostAnswers.IsDeviceReady(dataBytes)) {
                    System.out.println(serialPort.getSystemPortName()+" is device port");
                    // The constructor's own information and signature reads run here, so a port
                    // that passed the probe can still fail construction with a RuntimeException.
                    comPortDevice = new ComPortDevice(serialPort);
                    System.out.println("Device name is " + comPortDevice.getDeviceName());
                    // Stops at the first ready port; later matching ports are not probed.
                    break;
                }
                System.out.println("========================================================");
            }
        }
        return comPortDevice;
    }

    /**
     * Gives the firmware version as an integer with the dots removed, so "1.4.0" becomes 140. A
     * constructed instance must have filled the static map first: with no SOFT VERSION entry, get
     * returns null and replace throws a NullPointerException.
     */
    public static int getFirmwareVersion() {
        return Integer.parseInt(deviceInformation.get("SOFT VERSION").replace(".", ""));
    }

    /**
     * Returns the static map itself, so changes made through it are seen by every instance.
     */
    public HashMap<String,String> deviceInformation(){
        return deviceInformation;
    }

    public String getDeviceName() {
        return deviceSignatureName;
    }

    /**
     * Replaces the shared static map, which changes firmware parsing for every instance.
     */
    public void setDeviceInformation(HashMap<String, String> deviceInformation) {
        ComPortDevice.deviceInformation = deviceInformation;
    }

    public void setDeviceSignatureName(String deviceSignatureName) {
        this.deviceSignatureName = deviceSignatureName;
        System.out.println("New device name is " + this.deviceSignatureName);
    }

    /**
     * Static counterpart of the instance pushCommand, for a port not yet wrapped. A null port
     * gives an empty answer, null data becomes an empty array, and null parameters become the
     * default triple {1, 0, 0}. Any failure while decoding the reply is printed and reported as an
     * empty array, so callers only ever see an empty or a decoded payload.
     */
    private static byte[] pushCommand(SerialPort serialPort, byte command, byte[] dataBytes, byte[] parameters){
        if (serialPort != null) {
            if (dataBytes == null) dataBytes = new byte[] {};
            if (parameters == null) parameters = new byte[] {1, 0, 0};
            byte[] commandBytes = ComPortDataConverter.getByteArrayByCommand(command, dataBytes, parameters);
            System.out.println("Start write to com port");
            byte[] resultBytes = writeDataToSerialPort(serialPort, commandBytes);
            byte[] unpackedBytes = new byte[0];
            try {
                unpackedBytes = getDataFromCommand(resultBytes);
                return unpackedBytes;
            } catch (Exception exception) {
                System.out.println(exception.getMessage());
                return new byte[] {};
            }
        }
        return new byte[] {};
    }

    /**
     * Extracts the payload of a reply frame. A reply shorter than 20 bytes counts as no answer and
     * gives an empty array without parsing. If PackCommand rejects the bytes, the message is
     * printed and an empty array is returned too, so this method reports failure through an empty
     * result.
     */
    private static byte[] getDataFromCommand(byte[] allBytes) throws Exception{
        if (allBytes.length<20) {
            return new byte[0];
        }
        try {
            PackCommand resultCommand = new PackCommand(allBytes);
            return resultCommand.getData();
        }
        catch (Exception exception) {
            System.out.println(exception.getMessage());
            return new byte[0];
        }
    }

    /**
     * Asks for the device-information record with the longer timeout and decodes it into key/value
     * pairs with HostAnswers.DecodeDeviceInformation. It builds the frame and reads the reply
     * itself rather than through pushCommand, and parses inside the try, so any parse failure
     * prints a trace and gives an empty map. The finally block puts the timeout back to
     * DEFAULT_TIME_OUT on both paths.
     */
    public HashMap<String,String> getDeviceInformation(){

        if (serialPort != null) {
            this.serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, MAX_TIME_OUT, 0);
            byte[] commandBytes = ComPortDataConverter.getByteArrayByCommand(Commands.COM_GET_DEV_INFO,
                    new byte[] {}, new byte[] {1, 0, 0});
            byte[] resultByte = writeDataToSerialPort(commandBytes);
            try {
                PackCommand resultCommand = new PackCommand(resultByte);
                byte[] answer = resultCommand.getData();
                return HostAnswers.DecodeDeviceInformation(answer);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, DEFAULT_TIME_OUT, 0);
            }
        }
        return new HashMap<>();
    }

    /**
     * Follows the same request pattern as getDeviceInformation for COM_GET_ADD_INFO, but returns
     * the raw payload. Null means no port, a failed parse, or an answer that
     * HostAnswers.IsNotSuchCommand recognises, so callers must check for null.
     */
    public byte[] getAdditionalDeviceInformation(){
        if (serialPort != null) {
            this.serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, MAX_TIME_OUT, 0);
            byte[] commandBytes = ComPortDataConverter.getByteArrayByCommand(Commands.COM_GET_ADD_INFO,
                    new byte[] {}, new byte[] {1, 0, 0});
            byte[] resultByte = writeDataToSerialPort(commandBytes);
            try {
                PackCommand resultCommand = new PackCommand(resultByte);
                byte[] answer = resultCommand.getData();
                if (!HostAnswers.IsNotSuchCommand(answer)) return answer;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, DEFAULT_TIME_OUT, 0);
            }
        }
        return null;
    }

    /**
     * Raw payload of the complex list file; the callers below parse it with ComplexListFileData.
     */
    public byte[] getComplexListFileData() throws Exception {
        return pushCommand(Commands.COM_GET_LIST_COMPLEX, null, null);
    }

    /**
     * Sends the parameter triple {0, 0, 0} instead of the default {1, 0, 0}.
     */
    public byte[] getDeviceLanguageList() throws Exception {
        return pushCommand(Commands.COM_LANG_IN_DEV, null, new byte[] {0, 0, 0});
    }

    /**
     * Parses the complex list into BaseItem models; an answer that
     * HostAnswers.IsListOfComplexEmpty recognises gives an empty list without parsing.
     */
    public List<BaseItem<?>> getComplexList() throws Exception {
         byte[] answerBytes = getComplexListFileData();

         if (HostAnswers.IsListOfComplexEmpty(answerBytes)){
             return new ArrayList<>();
         }
         // Each stored name is read as 15 bytes, or as 20 on SWEEPER_CT_3; every method that
         // parses ComplexListFileData repeats the same choice.
         int nameArrayLength = 15;
         if (getDeviceName().equals("SWEEPER_CT_3")) nameArrayLength = 20;
         ComplexListFileData complexListFileData = new ComplexListFileData(answerBytes, nameArrayLength);
        return ComPortDataConverter.complexBodyItemListToModel(complexListFileData.getItems());
    }

    /**
     * The complex id is encoded with JavaBinConverter.fromUnsignedIntToBytes and sent as command
     * data.
     */
    public byte[] getProgramListFileByComplexId(long complexId) throws Exception{
        return pushCommand(Commands.COM_GET_FILE_PROGRAM, JavaBinConverter.fromUnsignedIntToBytes(complexId), null);
    }

    /**
     * The session id travels in the first parameter byte, with no data bytes.
     */
    public byte[] getProgramListFileBySessionId(byte sessionId) throws Exception{
        return pushCommand(Commands.COM_READ_FILE_SESSION, null, new byte[] {sessionId, 0, 0});
    }

    /**
     * Parses the non-Sweeper program list layout, using the same 15 or 20 byte name rule as the
     * complex list.
     */
    public List<ProgramModel> getProgramListByComplexId(long complexId) throws Exception{
        int namesArrayLength = 15;
        if (getDeviceName().equals("SWEEPER_CT_3")) namesArrayLength = 20;
        ProgramListFileData programListFileData = new ProgramListFileData(getProgramListFileByComplexId(complexId), namesArrayLength);
        return ComPortDataConverter.programBodyItemListToModel(programListFileData.getItems());
    }

    /**
     * Reads a complex's program list in the Sweeper layout and returns a map with a single entry.
     * Its key is true when the stored TimeFreqSw flag is 1, the flag
     * writeProgramModelListToDeviceSweeper sets for one-person complexes, and its value is the
     * program list. The firmware version is parsed from the shared map, so a missing SOFT VERSION
     * entry throws before anything is sent.
     */
    public Map<Boolean, List<ProgramModel>> getProgramListByComplexIdSweeper(long complexId) throws Exception{

        System.out.println("Device information " + deviceInformation);
        int fwVersion = Integer.parseInt(deviceInformation.get("SOFT VERSION").replace(".", ""));
        // Refreshes the device name from a new signature request before the name is passed to the
        // parser and the converter.
        setDeviceSignatureName(DeviceSignature.getDeviceName(getDeviceSignature()));
        ProgramListFileDataSweeper programListFileData = new ProgramListFileDataSweeper(getProgramListFileByComplexId(complexId), getDeviceName(), fwVersion);
        Map<Boolean, List<ProgramModel>> listHashMap = new HashMap<>();
        Boolean forOnePerson = false;
        if (programListFileData.getInfoSave().getTimeFreqSw() == 1) forOnePerson = true;
        listHashMap.put(forOnePerson, ComPortDataConverter.programBodyItemListToModelSweeper(programListFileData.getItems(), getDeviceName(), fwVersion));
        return listHashMap;
    }

    /**
     * Returns null when the device answers DEV_NO_FILE for the session, and an empty list when no
     * firmware version is known, because the Sweeper parser needs that version.
     */
    public List<ProgramModel> getProgramListBySessionId(byte sessionId) throws Exception {
        byte[] answerBytes = getProgramListFileBySessionId(sessionId);
        if (HostAnswers.CheckAnswer(HostAnswers.DEV_NO_FILE, answerBytes)) return null;
        if (deviceInformation.containsKey("SOFT VERSION")) {
            int fwVersion = Integer.parseInt(deviceInformation.get("SOFT VERSION").replace(".", ""));
            ProgramListFileDataSweeper programListFileData = new ProgramListFileDataSweeper(answerBytes, getDeviceName(), fwVersion);
            return ComPortDataConverter.programBodyItemListToModelSweeper(programListFileData.getItems(), getDeviceName(), fwVersion);
        }
        else return new ArrayList<>();
    }

    /**
     * Returns true unless the answer matches DEV_NO_FILE; a failed request is printed, and the
     * empty answer it leaves is what gets checked.
     */
    public boolean checkSessionById(byte sessionId){
        byte[] answerBytes = new byte[0];
        try {
            answerBytes = getProgramListFileBySessionId(sessionId);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return !HostAnswers.CheckAnswer(HostAnswers.DEV_NO_FILE, answerBytes);
    }

    /**
     * Returns the signature bytes that DeviceSignature.getDeviceName maps to a device name.
     */
    public byte[] getDeviceSignature() throws Exception {
        return pushCommand(Commands.COM_GET_SIGNATURE, null, null);
    }

    /**
     * Maps a one-byte answer of 10 to 0 and of 20 to 1; any other answer, including an empty one
     * after a failure, gives -1.
     */
    public byte getDeviceAppType(){
        byte[] answerBytes = new byte[0];
        try {
            answerBytes = pushCommand(Commands.COM_GET_TYPE_APP, null, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (answerBytes.length == 1){
            if (answerBytes[0] == 10) return 0;
            if (answerBytes[0] == 20) return 1;
        }
        return -1;
    }

    /**
     * Returns an empty string when there is no answer; otherwise the payload is decoded with the
     * platform default charset.
     */
    public String getBootLoaderVersion(){
        byte[] answerBytes = new byte[0];
        try {
            answerBytes = pushCommand(Commands.COM_BOOTLOADER_VERSION, null, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (answerBytes.length == 0) return "";
        // drop the trailing terminator byte
        return new String(Arrays.copyOfRange(answerBytes, 0, answerBytes.length - 1));
    }

    /**
     * Reads the stored user name by sending the parameters {0, 0, 0}; setDeviceUserName uses the
     * same command with the name as UTF-8 data and the default {1, 0, 0}.
     */
    public byte[] getDeviceUserName() throws Exception{
        return pushCommand(Commands.COM_USER_NAME, null, new byte[]{0, 0, 0});
    }

    public byte[] setDeviceUserName(String name) throws Exception{
        return pushCommand(Commands.COM_USER_NAME, name.getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * Sends the folder path zero-terminated. An empty answer, or one that
     * HostAnswers.IsFolderMakeError recognises, throws, so a true result only means the device
     * accepted the request.
     */
    public boolean createFolderName(String folderName) throws Exception{
       byte[] answerBytes = pushCommand(Commands.COM_MAKE_FOLDER, JavaBinConverter.stringToBytesWithZero(folderName), null);
       if (answerBytes.length == 0 || HostAnswers.IsFolderMakeError(answerBytes)) throw new Exception("Make folder '" + folderName + "' error");
       System.out.println("Make folder " + folderName + " answer " + new String(answerBytes));
       return true;
    }

    /**
     * Follows the same pattern as createFolderName: a zero-terminated name, and an exception on an
     * empty or error answer.
     */
    public boolean deleteFile(String fileName) throws Exception{
        byte[] answerBytes = pushCommand(Commands.COM_DELETE_FILE, JavaBinConverter.stringToBytesWithZero(fileName), null);
        if (answerBytes.length == 0 || HostAnswers.IsFileDeleteError(answerBytes)) throw new Exception("Cannot delete '" + fileName + "' error");
        System.out.println("File '" + fileName + "' was deleted");
        return true;
    }

    /**
     * Sends the name as plain UTF-8 bytes with the default parameters and returns the raw answer
     * without checking it.
     */
    public byte[] writeFileOnSD(String fileName, byte[] parameters) throws Exception {
        return pushCommand(Commands.COM_WRITE_FILE, fileName.getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * Returns the device's answer decoded as a string, or the exception message if sending failed.
     */
    public String eraseDeviceFirmware(){
        String answer = "";
        try {
            answer = new String(pushCommand(Commands.COM_ERASE_FLASH, null, null));
            System.out.println("Firmware was erased");
        } catch (Exception exception) {
            answer = exception.getMessage();
            exception.printStackTrace();
        }
        return answer;
    }

    /**
     * Uploads each map entry as a file on the device inside a JavaFX Task and reports progress as
     * chunks go out. Each file is first opened by a COM_WRITE_FILE request with parameters
     * starting with 1 and the zero-terminated name as data. Its bytes then follow in
     * DataBufferSize chunks with parameters {2, closeFlag, 0}, where closeFlag is 1 only on the
     * last chunk. Files go out in HashMap key order. An exception on the open request returns
     * false, while an error answer throws and fails the Task.
     */
    public Task<Boolean> saveFileOnSDTask(HashMap<String, byte[]> fileList){

        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                long startTime = System.currentTimeMillis();
                long mainBytesLength = 0;
                // The total byte count is used only for the progress bar and the percentage text.
                for (String fileName :
                        fileList.keySet()) {
                    mainBytesLength += fileList.get(fileName).length;
                }
                byte[] answerBytes;

                double percentValue = mainBytesLength / 100.0;
                long mainCounter = 0;
                for (String fileName :
                        fileList.keySet()) {
                    // This buffer is reused for every chunk of the file; Arrays.copyOf trims it to
                    // copyLength before sending.
                    byte[] bufferBytes = new byte[DataBufferSize];
                    int count = 0;
                    byte[] fileBytes = fileList.get(fileName);
                    try {
                        answerBytes = pushCommand(Commands.COM_WRITE_FILE, JavaBinConverter.stringToBytesWithZero(fileName), new byte[] {1, 0, 0});
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        System.out.println("Exception - " + exception.getMessage());
                        return false;
                    }
                    // IsFileMakeError is checked before IsFileNameError, so an answer matching
                    // both reports the make-file error.
                    if (answerBytes.length == 0 || HostAnswers.IsFileMakeError(answerBytes)) {
                        throw new Exception("Make file error");
                    } else {
                        if (HostAnswers.IsFileNameError(answerBytes)) throw new Exception("File name error");
                    }
                    System.out.println("Make file " + fileName + " answer - " + new String(answerBytes) + "  with size - " + fileBytes.length);
                    // The count == 0 test guarantees one chunk even for an empty file, which is
                    // then sent with length 0 and closeFlag 1. For a 60000-byte file the chunks
                    // are 25580 and 25580 bytes with flag 0, then 8840 bytes with flag 1. For
                    // exactly 51160 bytes, the second 25580-byte chunk already carries flag 1 and
                    // the loop ends.
                    while (count == 0 || count * DataBufferSize < fileBytes.length) {
                        int copyLength = DataBufferSize;
                        byte closeFileByte = 0;
                        // The >= test makes a chunk that ends exactly at the end of the file the
                        // closing one, so no empty trailing chunk is sent.
                        if ((count + 1) * DataBufferSize >= fileBytes.length) {
                            copyLength = fileBytes.length - count * DataBufferSize;
                            closeFileByte = 1;
                            System.out.println("Was written - " + (count * DataBufferSize + copyLength));
                        }
                        System.arraycopy(fileBytes, count * DataBufferSize, bufferBytes, 0, copyLength);
                        try {
                            answerBytes = pushCommand(Commands.COM_WRITE_FILE, Arrays.copyOf(bufferBytes, copyLength), new byte[]{2, closeFileByte, 0});
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        if (answerBytes.length == 0 || HostAnswers.IsFileMakeError(answerBytes)) {
                            System.out.println("Make file error: write count number is " + count + " answer - " + new String(answerBytes));
                            throw new Exception("Make file error: write count number is " + count);
                        }
                        System.out.println("Host answer - " + new String(answerBytes));
                        count++;
                        mainCounter += 1L;
                        // Progress is counted in chunks against the total length divided by
                        // DataBufferSize. The percentage text passes chunks times DataBufferSize
                        // as the byte count, so both figures are rounded to whole chunks.
                        updateProgress(mainCounter, mainBytesLength/DataBufferSize);
                        updateMessage(StaticHelpers.calculatePercentString(mainCounter * DataBufferSize, percentValue) + "%");
                    }
                }
                System.out.println("Updating time is " + (System.currentTimeMillis() - startTime));
                return true;
            }
        };
    }



    /**
     * FTP-driven variant. It builds its file list with updateSystemFiles from the server folder
     * chosen for this device name, which also creates the needed folders on the device. It then
     * uploads the files with the same open, chunk and close sequence as the map-based overload,
     * running with the longer read timeout and restoring DEFAULT_TIME_OUT after the last file. An
     * exception on the open request is rethrown, so the Task fails instead of returning false.
     */
    public Task<Boolean> saveFileOnSDTask(FtpUtil ftpUtil){

        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, MAX_TIME_OUT, 0);
                long startTime = System.currentTimeMillis();
                HashMap<String, byte[]> filesPath = new HashMap<>();
                // Folders are created during this call, so they exist before any file under them
                // is opened for writing.
                HashMap<String, byte[]> fileList = updateSystemFiles(filesPath, StaticHelpers.getUpdateDeviceFilesServerURL(getDeviceName()), ftpUtil);
                long mainBytesLength = 0;
                for (String fileName :
                        fileList.keySet()) {
                    mainBytesLength += fileList.get(fileName).length;
                }
                byte[] answerBytes;

                double percentValue = mainBytesLength / 100.0;
                long mainCounter = 0;
                for (String fileName :
                        fileList.keySet()) {
                    int count = 0;
                    byte[] fileBytes = fileList.get(fileName);
                    try {
                        answerBytes = pushCommand(Commands.COM_WRITE_FILE, JavaBinConverter.stringToBytesWithZero(fileName), new byte[] {1, 0, 0});
                    } catch (Exception exception) {
                        System.out.println("Exception - " + exception.getMessage());
                        throw exception;
                    }
                    if (answerBytes.length == 0 || HostAnswers.IsFileMakeError(answerBytes)) {
                        throw new Exception("Make file error");
                    } else {
                        if (HostAnswers.IsFileNameError(answerBytes)) throw new Exception("File name error");
                    }
                    System.out.println("Make file " + fileName + " answer - " + new String(answerBytes) + "  with size - " + fileBytes.length);
                    while (count == 0 || count * DataBufferSize < fileBytes.length) {
                        int copyLength = DataBufferSize;
                        byte closeFileByte = 0;
                        if ((count + 1) * DataBufferSize >= fileBytes.length) {
                            copyLength = fileBytes.length - count * DataBufferSize;
                            closeFileByte = 1;
                            System.out.println("Was written - " + (count * DataBufferSize + copyLength));
                        }
                        // Unlike the other overload, each chunk gets a new array of exactly
                        // copyLength bytes.
                        byte[] bufferBytes = new byte[copyLength];
                        System.arraycopy(fileBytes, count * DataBufferSize, bufferBytes, 0, copyLength);
                        try {
                            answerBytes = pushCommand(Commands.COM_WRITE_FILE, bufferBytes, new byte[]{2, closeFileByte, 0});
                            if (closeFileByte == 1) {
                                System.out.println("Last block was written. Host answer - " + new String(answerBytes));
                                System.out.println("File was closed. Host answer - " + new String(answerBytes));
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        if (answerBytes.length == 0 || HostAnswers.IsFileMakeError(answerBytes)) {
                            System.out.println("Make file error: write count number is " + count + " answer - " + new String(answerBytes));
                            throw new Exception("Make file error: write count number is " + count);
                        }
                        System.out.println("Host answer - " + new String(answerBytes));
                        count++;
                        mainCounter += 1L;
                        updateProgress(mainCounter, mainBytesLength/DataBufferSize);
                        updateMessage(StaticHelpers.calculatePercentString(mainCounter * DataBufferSize, percentValue) + "%");
                    }
                }
                serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, DEFAULT_TIME_OUT, 0);
                System.out.println("Updating time is " + (System.currentTimeMillis() - startTime));
                return true;
            }
        };
    }

    /**
     * Walks the FTP tree under startPath depth-first and collects each file's bytes into
     * filePaths, keyed by its path with the device's server URL prefix removed. Files are added to
     * the map passed in, so the result of the recursive call is not needed. FTP list or read
     * errors become RuntimeExceptions.
     */
    private HashMap<String, byte[]> updateSystemFiles(HashMap<String, byte[]> filePaths, String startPath, FtpUtil ftpUtil){
        FTPFile[] ftpFiles = new FTPFile[0];
        try {
            ftpFiles = ftpUtil.getListFile(startPath);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        for (FTPFile ftpFile :
                ftpFiles) {
            // A directory with no dot in its name is mirrored as a folder on the device before the
            // walk descends into it; a directory whose name contains a dot is skipped.
            if (ftpFile.isDirectory() && !ftpFile.getName().contains(".")){
                String directoryPath = startPath + ftpFile.getName();
                try {
                    // The device folder path is relative: the server URL prefix is stripped, as it
                    // is for file keys.
                    createFolderName(directoryPath.replace(StaticHelpers.getUpdateDeviceFilesServerURL(getDeviceName()), ""));
                }
                catch (Exception exception){
                    System.out.println(exception.getMessage());
                    exception.printStackTrace();
                    // A folder that cannot be created ends this level with an empty map. At the
                    // top level this leaves nothing to upload; in a nested call, the files already
                    // collected stay in filePaths.
                    return new HashMap<>();
                }
                updateSystemFiles(filePaths, directoryPath + "/", ftpUtil);
            }
            if (ftpFile.isFile()) {
                String filePath = startPath + ftpFile.getName();
                byte[] fileBytes = new byte[0];
                try {
                    fileBytes = ftpUtil.readFile(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                // With a server prefix P, the file P + "a/b.bin" is stored under the key
                // "a/b.bin", which becomes its file name on the device.
                filePaths.put(filePath.replace(StaticHelpers.getUpdateDeviceFilesServerURL(getDeviceName()), ""), fileBytes);
            }
        }
        return filePaths;
    }

    /**
     * Writes a firmware image to flash inside a JavaFX Task in 4096-byte blocks. The first block
     * is tagged START_FLASH and the later ones NEXT_FLASH in the first parameter byte. After the
     * last block, a zero-filled 4096-byte block tagged FINISH_FLASH ends the sequence. An empty or
     * flash-error answer throws and fails the Task; the answer to the FINISH_FLASH request is only
     * printed.
     */
    public Task<Boolean> updateDeviceFirmwareTask(byte[] firmwareBytes ){

        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                long startTime = System.currentTimeMillis();
                short bufferSize = 4096;
                byte[] bufferBytes = new byte[bufferSize];
                int count = 0;
                byte[] answerBytes = new byte[] {0};
                double percentValue = firmwareBytes.length / 100.0;
                // For 10000 bytes, the blocks carry 4096, 4096 and 1808 new bytes, followed by the
                // finish request. An empty image sends only the finish request.
                while (count * bufferSize < firmwareBytes.length) {
                    long iterationStartTime = System.currentTimeMillis();
                    int copyLength = bufferSize;
                    // The > test means an image that is an exact multiple of 4096 ends with a full
                    // block.
                    if ((count +1 ) * bufferSize > firmwareBytes.length) {
                        copyLength = firmwareBytes.length - count * bufferSize;
                    }
                    // Each command sends the whole 4096-byte buffer, whatever copyLength is.
                    System.arraycopy(firmwareBytes, count * bufferSize, bufferBytes, 0, copyLength);

                    byte positionByte = WriteFlashPosition.NEXT_FLASH;
                    if (count == 0) positionByte = WriteFlashPosition.START_FLASH;
                    try {
                        answerBytes = pushCommand(Commands.COM_WRITE_FLASH, bufferBytes, new byte[]{positionByte, 0, 0});
                    }
                    catch (Exception exception){
                        exception.printStackTrace();
                    }
                    if (answerBytes.length == 0 || HostAnswers.IsFlashError(answerBytes) || HostAnswers.IsFlashErrorPackType(answerBytes)) throw new Exception("Flash error: write count number is " + count);
                    System.out.println("Host answer - " + new String(answerBytes));
                    System.out.println("Iteration time is " + (System.currentTimeMillis() - iterationStartTime));
                    count++;
                    // The progress total is the image length divided by 4096 in integer division.
                    updateProgress(count, firmwareBytes.length/bufferSize);
                    updateMessage(StaticHelpers.calculatePercentString(count * bufferSize, percentValue) + "%");
                    System.out.println("Was written " + count * bufferSize + " bytes from " + firmwareBytes.length);
                }
                bufferBytes = new byte[bufferSize];
                try {
                    answerBytes = pushCommand(Commands.COM_WRITE_FLASH, bufferBytes, new byte[]{WriteFlashPosition.FINISH_FLASH, 0, 0});
                }
                catch (Exception exception){
                    exception.printStackTrace();
                }
                System.out.println("Host answer - " + new String(answerBytes));
                System.out.println("Updating time is " + (System.currentTimeMillis() - startTime));
                return true;
            }
        };
    }

    /**
     * Synchronous form of updateDeviceFirmwareTask, with the same block sequence and no progress
     * reports. It returns false at the first empty or error answer instead of throwing, and true
     * after the finish request whatever that request's answer.
     */
    public boolean updateDeviceFirmware(byte[] firmwareBytes ){
        short bufferSize = 4096;
        byte[] bufferBytes = new byte[bufferSize];
        int count = 0;
        byte[] answerBytes = new byte[] {0};
        while (count * bufferSize < firmwareBytes.length) {
            int copyLength = bufferSize;
            if ((count +1 ) * bufferSize > firmwareBytes.length) copyLength = firmwareBytes.length - count * bufferSize;
            System.arraycopy(firmwareBytes, count * bufferSize, bufferBytes, 0, copyLength);

            byte positionByte = WriteFlashPosition.NEXT_FLASH;
            if (count == 0) positionByte = WriteFlashPosition.START_FLASH;
            try {
                answerBytes = pushCommand(Commands.COM_WRITE_FLASH, bufferBytes, new byte[]{positionByte, 0, 0});
            }
            catch (Exception exception){
                exception.printStackTrace();
            }
            if (answerBytes.length == 0 || HostAnswers.IsFlashError(answerBytes) || HostAnswers.IsFlashErrorPackType(answerBytes)) return false;
            System.out.println("Host answer - " + new String(answerBytes));
            count++;
            System.out.println("Was written " + count * bufferSize + " bytes from " + firmwareBytes.length);
        }
        bufferBytes = new byte[bufferSize];
        try {
            answerBytes = pushCommand(Commands.COM_WRITE_FLASH, bufferBytes, new byte[]{WriteFlashPosition.FINISH_FLASH, 0, 0});
        }
        catch (Exception exception){
            exception.printStackTrace();
        }
        System.out.println("Host answer - " + new String(answerBytes));
        return true;
    }

    /**
     * Instance request path used by the public command methods. It fills in empty data and the {1,
     * 0, 0} parameters when null is passed, and sends through the flushing writeDataToSerialPort
     * under the current timeout. It returns the decoded payload, or an empty array when there is
     * no port or no valid reply.
     */
    private byte[] pushCommand(byte command, byte[] dataBytes, byte[] parameters) throws Exception {
        if (serialPort != null) {
            if (dataBytes == null) dataBytes = new byte[] {};
            if (parameters == null) parameters = new byte[] {1, 0, 0};
            byte[] commandBytes = ComPortDataConverter.getByteArrayByCommand(command, dataBytes, parameters);
            byte[] resultBytes = writeDataToSerialPort(commandBytes);
            return getDataFromCommand(resultBytes);
        }
        return new byte[] {};
    }

    /**
     * Acts on the device only; the answer is not checked.
     */
    public void deleteAllComplexes() throws Exception{
        pushCommand(Commands.COM_CLEAR_COMPLEXES, null, null);
    }

    /**
     * Acts on the device only; the answer is not checked.
     */
    public void updateConfigFile() throws Exception{
        pushCommand(Commands.COM_UPDATE_CONFIG, null, null);
    }

    /**
     * Sends the complex id as unsigned int data; updateComplexModelInDevice calls this before it
     * writes a new program list under the same id.
     */
    public void deleteAllProgramsByComplexId(long complexId) throws Exception{
        pushCommand(Commands.COM_DELETE_COMPLEX_FILE, JavaBinConverter.fromUnsignedIntToBytes(complexId), null);
    }

    /**
     * Removes from the device's complex list each entry whose file number matches the id of a
     * given model, then writes the shortened list back. It returns false when the list is empty or
     * cannot be read, and otherwise the result of HostAnswers.IsResultOk on the answer to the
     * write. Program files of removed complexes are not sent any command here.
     */
    public boolean updateComplexListFileData(List<ComplexModel> complexModelList) throws Exception{
        ComplexListFileData complexListFileData = null;
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, MAX_TIME_OUT, 0);
        try {
            byte[] answerBytes = getComplexListFileData();
            System.out.println(new String(answerBytes));
            if (HostAnswers.IsListOfComplexEmpty(answerBytes)) return false;
            int nameArrayLength = 15;
            if (getDeviceName().equals("SWEEPER_CT_3")) nameArrayLength = 20;
            complexListFileData = new ComplexListFileData(answerBytes, nameArrayLength);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (complexListFileData == null) return false;
        for (ComplexModel complexModel :
                complexModelList) {
            // Only the first entry with a matching file number is removed for each model.
            Optional<ComplexItemBody> optionalComplexItem = complexListFileData.getItems().stream().filter(item -> item.getNumberFile() == complexModel.getId()).findFirst();
            if (optionalComplexItem.isPresent()){
                complexListFileData.getItems().remove(optionalComplexItem.get());
            }
        }
        // The head's item count is set to the new size before the list is serialised.
        complexListFileData.getFileHead().setCountItems((char) complexListFileData.getItems().size());
        byte[] checkBytes = pushCommand(Commands.COM_WR_LIST_COMPLEX, complexListFileData.getBytes(), null);
        String checkString = new String(checkBytes, StandardCharsets.UTF_8);
        System.out.println(checkString);
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, DEFAULT_TIME_OUT, 0);
        return HostAnswers.IsResultOk(checkBytes);
    }

    /**
     * Rewrites the programs of one existing complex on the device. The matching list entry is
     * found by file number and its old program file is deleted. The model's children are then
     * written as a new program list under the same number, and the entry's program count and full
     * time are updated before the complex list is written back. An empty or unreadable list, or no
     * matching entry, returns without writing anything.
     */
    public void updateComplexModelInDevice(ComplexModel complexModel) throws Exception{
        ComplexListFileData complexListFileData = null;
        try {
            byte[] answerBytes = getComplexListFileData();
            System.out.println(new String(answerBytes));
            if (HostAnswers.IsListOfComplexEmpty(answerBytes)) return;
            int nameArrayLength = 15;
            if (getDeviceName().equals("SWEEPER_CT_3")) nameArrayLength = 20;
            complexListFileData = new ComplexListFileData(answerBytes, nameArrayLength);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (complexListFileData == null) return;
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, MAX_TIME_OUT, 0);
        ComplexItemBody complexItemBody = null;
        // There is no break, so if several entries share the number, the last one is used.
        for (ComplexItemBody complexItem :
                complexListFileData.getItems()) {
            if (complexItem.getNumberFile() == complexModel.getId()) {
                complexItemBody = complexItem;
            }
        }
        if (complexItemBody == null) return;
        deleteAllProgramsByComplexId(complexItemBody.getNumberFile());

        ProgramListFileDataSweeper programListFileData = writeProgramModelListToDeviceSweeper(complexItemBody.getNumberFile(), complexModel.getChildList(), complexModel.isForOnePatient(), complexModel.getPolarityPercentTime());
        // Count and time come from what was actually written, which can be fewer programs than the
        // model holds when the size limit stops the writer.
        complexItemBody.setCountFreq((char) programListFileData.getItems().size());
        long fullTime = programListFileData.getInfoSave().getFullTime();
        complexItemBody.setFullTime(fullTime);
        byte[] checkBytes = pushCommand(Commands.COM_WR_LIST_COMPLEX, complexListFileData.getBytes(), null);
        String checkString = new String(checkBytes, StandardCharsets.UTF_8);
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, DEFAULT_TIME_OUT, 0);
        System.out.println(checkString);
    }

    /**
     * Adds each model as a new entry to the device's complex list and returns the device's answer
     * to writing that list. An empty list on the device starts a fresh ComplexListFileData, while
     * an unreadable one gives an empty array and nothing is written. With withChild, the model's
     * programs are written first and the entry takes the count and time of the written file;
     * otherwise the entry takes them from the model.
     */
    public byte[] writeComplexModelToDevice(List<ComplexModel> complexModelList, boolean withChild) throws Exception{
        ComplexListFileData complexListFileData = null;
        try {
            System.out.println("Get complex list file date");
            byte[] answerBytes = getComplexListFileData();
            System.out.println(new String(answerBytes));
            if (HostAnswers.IsListOfComplexEmpty(answerBytes)) {
                complexListFileData = new ComplexListFileData();
            }
            else {
                int nameArrayLength = 15;
                if (getDeviceName().equals("SWEEPER_CT_3")) nameArrayLength = 20;
                 complexListFileData = new ComplexListFileData(answerBytes, nameArrayLength);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (complexListFileData == null) return new byte[0];
        for (ComplexItemBody complexItemBody :
                complexListFileData.getItems()) {
            // checkNamesOffsets runs on every existing entry before the list is serialised again.
            complexItemBody.checkNamesOffsets();
        }
        long numLastFile = complexListFileData.getFileHead().getNumLastFile();
        // File numbers are assigned from the head's last number, never below 10. For example, a
        // head value of 7 becomes 10, two new models get 10 and 11, and the new head stores 12,
        // the next free number.
        if (numLastFile < 10) numLastFile = 10;
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, MAX_TIME_OUT, 0);
        for (ComplexModel complexModel :
                complexModelList) {
            // Renames clashing names in the model itself before conversion, so a non-empty name
            // never matches another entry in the same language slot, including entries added
            // earlier in this loop.
            checkSameComplexName(complexListFileData, complexModel);
            ComplexItemBody complexItemBody = ComPortDataConverter.complexModelToBodyItem(complexModel);
            complexItemBody.setNumberFile(numLastFile);
            if (withChild) {
                System.out.println("Write program list");
                ProgramListFileDataSweeper programListFileData = writeProgramModelListToDeviceSweeper(numLastFile, complexModel.getChildList(), complexModel.isForOnePatient(), complexModel.getPolarityPercentTime());
                complexItemBody.setCountFreq((char) programListFileData.getItems().size());
                long fullTime = programListFileData.getInfoSave().getFullTime();
                complexItemBody.setFullTime(fullTime);
            }
            else {
                complexItemBody.setCountFreq((char) complexModel.getChildList().size());
                complexItemBody.setFullTime(complexModel.getFullTime());
            }
            complexListFileData.getItems().add(complexItemBody);
            numLastFile++;
        }
        // A new head replaces the old one, holding the next free number and the new item count.
        complexListFileData.setFileHead(new FileHead(numLastFile, (char) complexListFileData.getItems().size()));
        // sort by current language
        int currentLanguageIndex = Languages.getLanguageIndex(I18N.getLocale());
        // The index picks the name slot of the current locale, and Collator orders those names by
        // that locale's rules, so entries are stored sorted in that language.
        complexListFileData.getItems().sort(Comparator.comparing((ComplexItemBody complexItemBody) -> complexItemBody.getNames()[currentLanguageIndex], Collator.getInstance(I18N.getLocale())));
        System.out.println("Write complex file date");
        byte[] checkBytes = pushCommand(Commands.COM_WR_LIST_COMPLEX, complexListFileData.getBytes(), null);
        String checkString = new String(checkBytes, StandardCharsets.UTF_8);
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, DEFAULT_TIME_OUT, 0);
        System.out.println(checkString);
        return checkBytes;
    }

    /**
     * Makes each non-empty name of the model unique within its language slot of the list by adding
     * a counter in parentheses and retrying. For example, if "Name" and "Name(1)" exist, the first
     * pass gives "Name(1)", the second replaces it with "Name(2)", and the third finds no match.
     * The result is written back into the model's names array.
     */
    private void checkSameComplexName(ComplexListFileData complexListFileData, ComplexModel complexModel){
        for (int i = 0; i < complexModel.getNamesArray().length; i++) {
            String currentName = complexModel.getNamesArray()[i];
            if (!currentName.isEmpty()) {
                boolean hasSameName = true;
                byte nameCounter = 1;
                // Each pass rescans all items after a rename, so the final name has been checked
                // against every entry.
                while (hasSameName) {
                    hasSameName = false;
                    for (ComplexItemBody complexFileData :
                            complexListFileData.getItems()) {
                        if (complexFileData.getNames()[i].equals(currentName)) {
                            hasSameName = true;
                            if (nameCounter == 1) currentName = currentName + "("+nameCounter+")";
                            else currentName = currentName.replace("("+(nameCounter-1)+")", "("+nameCounter+")");
                            nameCounter++;
                            break;
                        }
                    }
                }
                complexModel.getNamesArray()[i] = currentName;
            }
        }
    }

    /**
     * Builds the Sweeper program list file for one complex, sends it with COM_WR_FILE_PROGRAM, and
     * returns the built object so callers can read the count and full time that were stored. The
     * firmware version defaults to 140 when the shared map has no usable SOFT VERSION. Programs
     * are added in order until the next one would push the file past DataBufferSize; that program
     * and all after it are left out.
     */
    public ProgramListFileDataSweeper writeProgramModelListToDeviceSweeper(long complexId, List<ProgramModel> programModelList, boolean forOnePerson, byte polarityPercentTime) throws Exception{
        ProgramListFileDataSweeper programListFileData = new ProgramListFileDataSweeper();

        long fullSize = 0;
        char programsCount = 0;
        // fullTime is a char, so the sum of program times is kept modulo 65536.
        char fullTime = 0;

        int fwVersion = 140;
        if (deviceInformation.get("SOFT VERSION") != null) {
            try {
                fwVersion = Integer.parseInt(deviceInformation.get("SOFT VERSION").replace(".", ""));
            }
            catch (Exception exception){
                System.out.println("Get device soft version exception -  " + exception.getMessage());
            }
        }
        System.out.println("Device name - " + getDeviceName() + " soft version - " + fwVersion);
        for (ProgramModel programModel :
                programModelList) {
            if (programModel.getPauseValue() > 0 && programModel.getChildList().size() > 0) {
                // The program's own pause is copied onto its last frequency, which changes the
                // caller's model.
                programModel.getChildList().get(programModel.getChildList().size()-1).setPauseValue(programModel.getPauseValue());
            }
            ProgramItemBodySweeper programItemBody = ComPortDataConverter.programModelToBodyItemSweeper(programModel, getDeviceName(), fwVersion);
            programItemBody.setNumberFile(complexId);
            // The generator type depends on the device: the model's own value for SWEEPER_CT,
            // channel flags from getGeneratorType for SWEEPER_CT_2 and SWEEPER_CT_3, and inductor
            // flags alone for PARTNER_CT.
            if (getDeviceName().equals("SWEEPER_CT")) programItemBody.setGeneratorType(programModel.getGeneratorType());

            if (getDeviceName().equals("SWEEPER_CT_2") || getDeviceName().equals("SWEEPER_CT_3")) programItemBody.setGeneratorType(getGeneratorType(programModel.getChildList()));

            if (getDeviceName().equals("PARTNER_CT")) {
                byte genType = getGeneratorTypeForPartner(programModel.getChildList());
                programItemBody.setGeneratorType(genType);
            }
            // The head size counts toward the limit; break ends the loop, so one large program
            // stops the list even if later ones would fit.
            if (fullSize + programItemBody.getSize() + ProgramListFileData.ProgramFileHeadSize > DataBufferSize) break;
            fullSize += programItemBody.getSize();
            fullTime += programItemBody.getFullTime();
            programListFileData.getItems().add(programItemBody);
            programsCount++;
        }
        // Set first or second signature param for different device
        switch (getDeviceName()){
            case "PARTNER_CT":
                programListFileData.setSignatureArray(DeviceSignature.SIGN_PARTNER_CT);
                break;
            case "SWEEPER_CT_2":
                programListFileData.setSignatureArray(DeviceSignature.SIGN_SWEEPER_CT_200);
                break;
            case "SWEEPER_CT_3":
                programListFileData.setSignatureArray(DeviceSignature.SIGN_SWEEPER_CT_300);
                break;
            // The default branch covers SWEEPER_CT and any other name, and only here is the
            // one-person flag stored; getProgramListByComplexIdSweeper reads it back as its map
            // key.
            default:
                programListFileData.setSignatureArray(DeviceSignature.SIGN_SWEEPER_CT);
                if (forOnePerson) programListFileData.getInfoSave().setTimeFreqSw((byte) 1);
                break;
        }
        // The head records the complex id as its file number, together with the count of programs
        // actually added.
        programListFileData.setFileHead(new FileHead(complexId, programsCount));
        programListFileData.getInfoSave().setFullTime(fullTime);
        programListFileData.getInfoSave().setTimePol(polarityPercentTime);
        // The full size is the size of the items plus the head size.
        programListFileData.setFullSize(fullSize + ProgramListFileData.ProgramFileHeadSize);
        byte[] writeBytes = programListFileData.getBytes();
        System.out.println("Program list file by complex " + complexId + " size is " + writeBytes.length);
        // The device's answer is only printed; an error answer does not throw.
        byte[] answerBytes = pushCommand(Commands.COM_WR_FILE_PROGRAM, writeBytes, null);
        String answerString = new String(answerBytes, StandardCharsets.UTF_8);
        System.out.println(answerString);
        return programListFileData;
    }

    /**
     * Builds a bit mask of the inductors a PARTNER_CT program uses: 0x08 when any frequency drives
     * the third channel with output type 3, and 0x04 when any uses output type 1. A frequency
     * counts only with a positive third-channel value and duration and an output type other than
     * 5. For example, one frequency of type 3 and another of type 1 give 0x0C, and an empty list
     * gives 0.
     */
    public byte getGeneratorTypeForPartner(List<FrequencyModel> frequencyModelList){
        byte inductorExternal = 0x04;
        byte inductorInternal = 0x08;
        boolean inductorExternalFlag = false;
        boolean inductorInternalFlag = false;

        byte resultByte = 0;

        for (FrequencyModel frequencyModel :
                frequencyModelList) {
            if (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) > 0 && frequencyModel.getThirdChannelDuration() > 0 && frequencyModel.getOutputTypeThirdChannelValue() != 5) {
                if (frequencyModel.getOutputTypeThirdChannelValue() == 3) inductorInternalFlag = true;
                if (frequencyModel.getOutputTypeThirdChannelValue() == 1) inductorExternalFlag = true;
            }
            // Scanning stops once both bits are set.
            if (inductorInternalFlag && inductorExternalFlag) break;
        }

        if (inductorInternalFlag) resultByte |= inductorInternal;
        if (inductorExternalFlag) resultByte |= inductorExternal;

        return resultByte;
    }

    /**
     * Extends the same scheme with electrode bits. It sets 0x01 when channel 1 has a positive
     * value and duration and the polarity is not 3, and 0x02 when channel 2 has them with an
     * output type other than 5. The inductor bits 0x08 and 0x04 follow the same rules as in
     * getGeneratorTypeForPartner, so a program using all four gives 0x0F.
     */
    public byte getGeneratorType(List<FrequencyModel> frequencyModelList){
        byte electrodeChannel1 = 0x01;
        byte electrodeChannel2 = 0x02;
        byte inductorExternal = 0x04;
        byte inductorInternal = 0x08;
        boolean electrodeChannel1Flag = false;
        boolean electrodeChannel2Flag = false;
        boolean inductorExternalFlag = false;
        boolean inductorInternalFlag = false;

        byte resultByte = 0;

        for (FrequencyModel frequencyModel :
                frequencyModelList) {
            if (FrequencyModelService.getFirstChannelDoubleValue(frequencyModel) > 0 && frequencyModel.getFirstChannelDuration() > 0 && frequencyModel.getPolarityValue() != 3) electrodeChannel1Flag = true;
            if (FrequencyModelService.getSecondChannelDoubleValue(frequencyModel) > 0 && frequencyModel.getSecondChannelDuration() > 0 && frequencyModel.getOutputTypeSecondChannelValue() != 5) electrodeChannel2Flag = true;
            if (FrequencyModelService.getThirdChannelDoubleValue(frequencyModel) > 0 && frequencyModel.getThirdChannelDuration() > 0 && frequencyModel.getOutputTypeThirdChannelValue() != 5) {
                if (frequencyModel.getOutputTypeThirdChannelValue() == 3) inductorInternalFlag = true;
                if (frequencyModel.getOutputTypeThirdChannelValue() == 1) inductorExternalFlag = true;
            }
            if (electrodeChannel1Flag && electrodeChannel2Flag && inductorInternalFlag && inductorExternalFlag) break;
        }

        if (electrodeChannel1Flag) resultByte |= electrodeChannel1;
        if (electrodeChannel2Flag) resultByte |= electrodeChannel2;
        if (inductorInternalFlag) resultByte |= inductorInternal;
        if (inductorExternalFlag) resultByte |= inductorExternal;

        return resultByte;
    }

    /**
     * Session counterpart of writeProgramModelListToDeviceSweeper. It builds the same Sweeper file
     * with the session id as file number and sends it with COM_WRITE_FILE_SESSION, with the
     * session id also in the first parameter byte. It returns the raw answer.
     */
    public byte[] writeProgramModelListToDeviceSessionSweeper(byte sessionId, List<ProgramModel> programModelList) throws Exception{
        ProgramListFileDataSweeper programListFileData = new ProgramListFileDataSweeper();

        long fullSize = 0;
        char programsCount = 0;
        char fullTime = 0;
        // There is no fallback here: a missing SOFT VERSION entry throws before the timeout is
        // raised or anything is sent.
        int fwVersion = Integer.parseInt(deviceInformation.get("SOFT VERSION").replace(".", ""));
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, MAX_TIME_OUT, 0);
        for (ProgramModel programModel :
                programModelList) {
            if (programModel.getPauseValue() > 0 && programModel.getChildList().size() > 0) {
                programModel.getChildList().get(programModel.getChildList().size()-1).setPauseValue(programModel.getPauseValue());
            }
            ProgramItemBodySweeper programItemBody = ComPortDataConverter.programModelToBodyItemSweeper(programModel, getDeviceName(), fwVersion);
            programItemBody.setNumberFile(sessionId);
            if (getDeviceName().equals("SWEEPER_CT")) programItemBody.setGeneratorType(programModel.getGeneratorType());

            if (getDeviceName().equals("SWEEPER_CT_2") || getDeviceName().equals("SWEEPER_CT_3")) programItemBody.setGeneratorType(getGeneratorType(programModel.getChildList()));
            // PARTNER_CT always gets 0x0C, both inductor bits of getGeneratorTypeForPartner,
            // instead of a value computed from the program.
            if (getDeviceName().equals("PARTNER_CT")) programItemBody.setGeneratorType((byte) 0x0C);
            if (fullSize + programItemBody.getSize() + ProgramListFileData.ProgramFileHeadSize > DataBufferSize) break;
            fullSize += programItemBody.getSize();
            // The full time here comes from ProgramModelService rather than from the built item,
            // and it is also summed into a char.
            fullTime += ProgramModelService.getProgramTimeSec(programModel);
            programListFileData.getItems().add(programItemBody);
            programsCount++;
        }
        // Set first or second signature param for different device
        switch (getDeviceName()){
            case "PARTNER_CT":
                programListFileData.setSignatureArray(DeviceSignature.SIGN_PARTNER_CT);
                break;
            case "SWEEPER_CT":
                programListFileData.setSignatureArray(DeviceSignature.SIGN_SWEEPER_CT);
                break;
            case "SWEEPER_CT_2":
                programListFileData.setSignatureArray(DeviceSignature.SIGN_SWEEPER_CT_200);
                break;
            case "SWEEPER_CT_3":
                programListFileData.setSignatureArray(DeviceSignature.SIGN_SWEEPER_CT_300);
                break;
        }
        programListFileData.setFileHead(new FileHead(sessionId, programsCount));
        programListFileData.getInfoSave().setFullTime(fullTime);
        programListFileData.setFullSize(fullSize + ProgramListFileData.ProgramFileHeadSize);
        byte[] writeBytes = programListFileData.getBytes();
        System.out.println("Program list file by complex " + sessionId + " size is " + writeBytes.length);
        byte[] answerBytes = pushCommand(Commands.COM_WRITE_FILE_SESSION, writeBytes, new byte[]{sessionId, 0, 0});
        String answerString = new String(answerBytes, StandardCharsets.UTF_8);
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, DEFAULT_TIME_OUT, 0);
        System.out.println(answerString);
        return answerBytes;
    }

    /**
     * Returns true when there is no port; otherwise returns the result of closePort.
     */
    public boolean closeSerialPort(){
        if (this.serialPort == null)
        return true;
        else
        return this.serialPort.closePort();
    }
}
