package device;

/**
 * Two strings about the headband: built as (address, name) for the device it describes and as
 * (code, message) for an error report. The same values are read under both pairs of names.
 */
public final class DeviceEvent {
    public final String mac;
    public final String name;
    public final String code;
    public final String message;

    public DeviceEvent(String first, String second) {
        this.mac = first;
        this.name = second;
        this.code = first;
        this.message = second;
    }
}
