/*
 * Looks up four keys in Registry by short name once, when the class loads, and keeps them as
 * constants.
 */
package app.analytics;

import java.util.HashMap;
import java.util.Objects;

public abstract class ConfigKeys {

    public static final String zcKey;
    public static final String zfKey;
    public static final String prKey;
    public static final String piSwKey;

    static {
        HashMap entries = Registry.entries;
        // Class loading fails with NullPointerException if RegistryHolder.instance is not yet set.
        Objects.requireNonNull(RegistryHolder.instance);
        zcKey = Registry.find("zc");
        zfKey = Registry.find("zf");
        prKey = Registry.find("pr");
        piSwKey = Registry.find("pi_sw");
    }
}
