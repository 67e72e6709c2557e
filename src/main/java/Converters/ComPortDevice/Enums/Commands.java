/*
 * Byte codes for commands, held as constants; the values run without gaps from 0x00 to 0x1F and
 * then jump to 0x22, so 0x20 and 0x21 have no name here.
 */
package Converters.ComPortDevice.Enums;

/**
 * A plain holder class rather than an enum, so codes travel as raw bytes and are compared as byte
 * values.
 */
public class Commands {
    /**
     * Zero matches the default of PackCommand.command and PackData.commandCode, so a newly built
     * object carries this code until a setter changes it.
     */
    public static final byte COM_NO = 0x00;                // = 0x00
    public static final byte COM_GET_DEV_INFO = 0x01;      // = 0x01
    public static final byte COM_GET_TEST_BYTE = 0x02;     // = 0x02
    public static final byte COM_VISIBLE_ICONS = 0x03;     // = 0x03
    public static final byte COM_GET_ID_CPU = 0x04;        // = 0x04
    public static final byte COM_GET_SIGNATURE = 0x05;     // = 0x05
    public static final byte COM_USER_NAME = 0x06;         // = 0x06
    public static final byte COM_CHECK_READY = 0x07;       // = 0x07
    public static final byte COM_GET_LANG_INDEX = 0x08;    // = 0x08
    public static final byte COM_LANG_IN_DEV = 0x09;       // = 0x09
    public static final byte COM_DATE_TIME = 0x0A;         // = 0x0A
    public static final byte COM_CLEAR_MYPRG = 0x0B;       // = 0x0B
    public static final byte COM_GET_LIST_COMPLEX = 0x0C;  // = 0x0C
    public static final byte COM_WR_LIST_COMPLEX = 0x0D;   // = 0x0D
    public static final byte COM_CLEAR_COMPLEXES = 0x0E;   // = 0x0E
    public static final byte COM_WR_FILE_PROGRAM = 0x0F;   // = 0x0F
    public static final byte COM_GET_FILE_PROGRAM = 0x10;  // = 0x10
    public static final byte COM_DELETE_COMPLEX_FILE = 0x11;  // = 0x11
    public static final byte COM_WRITE_PROTECT_FILE = 0x12;   // = 0x12
    public static final byte COM_WRITE_FLASH = 0x13;          // = 0x13
    public static final byte COM_ERASE_FLASH = 0x14;          // = 0x14
    public static final byte COM_DEVICE_RESTART = 0x15;       // = 0x15    перезагрузка устройства
    public static final byte COM_GET_TYPE_APP = 0x16;         // = 0x16
    public static final byte COM_UPDATE_CONFIG = 0x17;        // = 0x17
    public static final byte COM_BOOTLOADER_VERSION = 0x18;   // = 0x18
    public static final byte COM_GET_TYPE_VERSION = 0x19;     // = 0x19
    public static final byte COM_READ_FILE_SESSION = 0x1A;    // = 0x1A
    public static final byte COM_WRITE_FILE_SESSION = 0x1B;   // = 0x1B
    public static final byte COM_MAKE_FOLDER = 0x1C;          // = 0x1C
    public static final byte COM_WRITE_FILE = 0x1D;           // = 0x1D
    public static final byte COM_CHECK_FILE_FOLDER = 0x1E;    // = 0x1E
    public static final byte COM_DELETE_FILE = 0x1F;          // = 0x1F
    /**
     * A new code must take an unused value; reusing an existing one would make two constants
     * compare equal.
     */
    public static final byte COM_GET_ADD_INFO = 0x22;         // = 0x22
}
