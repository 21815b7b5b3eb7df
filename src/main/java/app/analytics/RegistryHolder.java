/*
 * Holds one Registry, created when this class is first loaded.
 */
package app.analytics;

/**
 * The shared Registry.
 */
public final class RegistryHolder {
    public static final Registry instance = new Registry();

    private RegistryHolder() {
    }
}
