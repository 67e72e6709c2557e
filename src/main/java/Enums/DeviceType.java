/*
 * Device models with display names; toString swaps one label for another while the running
 * branding is TaltaRen.
 */
package Enums;

import sample.Main;

public enum  DeviceType {
    PARTNER_CT("PARTNER CT"),
    SWEEPER_CT("SWEEPER CT"),
    SWEEPER_CT_2("SWEEPER CT2")
    ;

    private final String name;

    DeviceType(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
        if (Main.getCompanyType() == CompanyType.TaltaRen) {
            // This is an exact match, so "SWEEPER CT2" always keeps its own name.
            if (name.equals("SWEEPER CT")) {
                return "Spark DUO";
            }
        }
        return name;
    }
}
