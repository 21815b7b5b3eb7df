package app.config;

/**
 * The headband's device information (serial number, model, hardware, firmware and boot versions),
 * reported by ClearDevice. StatusSnapshot reads the model as modelNumber and the firmware as
 * firmwareRevision.
 */
public final class ConfigResult {
    public final String serialNo;
    public final String modelName;
    public final String hwVersion;
    public final String fwVersion;
    public final String bootVersion;
    public final String modelNumber;
    public final String firmwareRevision;

    public ConfigResult(String serialNo, String modelName, String hwVersion, String fwVersion, String bootVersion) {
        this.serialNo = serialNo;
        this.modelName = modelName;
        this.hwVersion = hwVersion;
        this.fwVersion = fwVersion;
        this.bootVersion = bootVersion;
        this.modelNumber = modelName;
        this.firmwareRevision = fwVersion;
    }
}
