/*
 * Device kinds shown in the interface, each with a display name, an image resource path and a
 * generator type number.
 */
package Enums;

public enum DeviceType1 {
    Sweeper("Sweeper Plus", "/assets/images/sweeper.png", 2),
    Sunline("BRT Assistant", "/assets/images/brt_assistant.png", 2),
    Parnter ("Partner Plus","/assets/images/partner.png", 1);


    private String name;

    private String imageLocation;

    /**
     * The 0 initializer is always overwritten by the constructor; the constants pass 1 or 2.
     */
    private int generatorType = 0;


    DeviceType1(String name, String imageLocation, int generatorType) {
        this.name = name;
        this.imageLocation = imageLocation;
        this.generatorType = generatorType;
    }

    public String getName() {
        return name;
    }

    public String getImageLocation() {
        return imageLocation;
    }

    public int getGeneratorType() {
        return generatorType;
    }
}
