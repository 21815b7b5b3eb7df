package device;

import app.config.ConfigResult;

/**
 * The headband's state at one moment, built by ClearDeviceSession.buildState and read by
 * StatusSnapshot and DeviceEventHandler.
 */
public final class DeviceSnapshot {
    public final DeviceEvent event;
    public final int physicalState;
    public final boolean streamsActive;
    public final ConfigResult config;
    public final int batteryLevel;
    public final Integer contactState;

    public DeviceSnapshot(DeviceEvent event, int connectState, boolean streaming, ConfigResult config, int battery, Integer contactState) {
        this.event = event;
        this.physicalState = connectState;
        this.streamsActive = streaming;
        this.config = config;
        this.batteryLevel = battery;
        this.contactState = contactState;
    }
}
