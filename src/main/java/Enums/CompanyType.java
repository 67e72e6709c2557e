/*
 * Lists the supported company brandings, each with a display name and two logo resource paths;
 * getFileName derives a lowercase, underscore-joined form of the display name.
 */
package Enums;

public enum CompanyType {
    /**
     * The first and third constants use the same pair of logo paths.
     */
    TaltaRen               ("Olvia Nova",     "/assets/icons/olvia_nova_logo.png", "/assets/icons/olvia_nova_lf4_logo.png"),
    EnsoElectronics         ("Enso Electronics", "/assets/icons/enso_electronics_logo.png", "/assets/icons/enso_electronics_lf4_logo.png"),
    OlviaInf                ("Olvia Inf",      "/assets/icons/olvia_nova_logo.png", "/assets/icons/olvia_nova_lf4_logo.png")
    ;

    private final String name;
    private final String logoPath;
    private final String lfLogoPath;

    CompanyType(String name, String logoPath, String lfLogoPath) {
        this.name = name;
        this.logoPath = logoPath;
        this.lfLogoPath = lfLogoPath;
    }

    /**
     * Lowercases the name and turns each space into an underscore, so "Ab Cd" becomes "ab_cd".
     */
    public String getFileName() {
        return name.toLowerCase().replace(" ", "_");
    }

    public String getLogoPath() {
        return logoPath;
    }

    public String getLfLogoPath() {
        return lfLogoPath;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return "KEY_PLACEHOLDER";
    }
}
