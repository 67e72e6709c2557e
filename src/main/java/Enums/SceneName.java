/*
 * Application scenes, each with a display name and a number; the numbers follow declaration order
 * from 0 to 7, so they equal ordinal().
 */
package Enums;

public enum SceneName {

    StartScene("Start scene", 0),
    CreateProgram("Create program", 1),
    UserPrograms("User programs", 2),
    BaseDirectory("Base directory", 3),
    /**
     * This name and the USB one have no spaces, unlike the others.
     */
    SDCardDirectory("SDCardDirectory", 4),

    USBDeviceDirectory("USBDeviceDirectory", 5),
    Archive("Archive", 6),

    Settings("Settings", 7);

    private int sceneNumber = 0;
    private String name = "";

    SceneName(String name, int sceneNumber) {
        this.name = name;
        this.sceneNumber = sceneNumber;
    }

    public int getSceneNumber() {
        return sceneNumber;
    }

    public String getName() {
        return name;
    }
}
