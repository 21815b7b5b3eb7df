package app.analytics;

import java.util.HashMap;

/**
 * Config keys by short name (zc, zf, pr, pi_sw); a name with no registered key resolves to itself.
 */
public final class Registry {
    public static final HashMap entries = new HashMap();

    public static String find(String name) {
        Object key = entries.get(name);
        return key != null ? (String) key : name;
    }
}
