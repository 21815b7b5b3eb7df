package clear;

/**
 * Options of the device-manager session that MainActivity builds for ClearDeviceSession. The text
 * of the dialog's extra action is the only option the app sets (it leaves it unset).
 */
public final class ClearConfig {
    public String extraActionText;

    public ClearConfig() {
    }

    /** Copies the builder's values, so later changes to the builder do not reach the session. */
    public ClearConfig(ClearConfig builder) {
        this.extraActionText = builder.extraActionText;
    }
}
