/*
 * Kinds of program-list entries, each with a text key and a number; getItemById maps a number back
 * to its constant.
 */
package Enums;

public enum ItemType {
    Base_Directory("base_directory", 0),
    UserProgram("my_programs", 1),
    SdDirectory("SD_directory", 2),
    FromArchive("archive", 3),
    DeletedProgram("deleted_program", 4),
    UsbDevice("usb_device", 5);

    private int typeNumber = 0;
    private String name = "";

    ItemType(String name, int typeNumber) {
        this.name = name;
        this.typeNumber = typeNumber;
    }

    public int getTypeNumber() {
        return typeNumber;
    }

    public String getName() {
        return name;
    }

    /**
     * Numbers 0 to 5 return the constant carrying that number. Any other value, such as 9 or -1,
     * falls back to UserProgram instead of failing, so an unknown id can't be told apart from 1.
     */
    public static ItemType getItemById(int itemNumber) {
        if (itemNumber == 0) {
            return Base_Directory;
        }
        else if (itemNumber == 1) {
            return UserProgram;
        }
        else if (itemNumber == 2) {
            return SdDirectory;
        }
        else if (itemNumber == 3) {
            return FromArchive;
        }
        else if (itemNumber == 4) {
            return DeletedProgram;
        }
        else if (itemNumber == 5) {
            return UsbDevice;
        }
        return UserProgram;
    }
}
