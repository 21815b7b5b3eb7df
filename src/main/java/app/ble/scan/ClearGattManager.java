package app.ble.scan;

/**
 * Keeps a back reference to its ClearBleConnection, even though the field is named device.
 */
public final class ClearGattManager extends no.nordicsemi.android.ble.o_2 {
    public final ClearBleConnection device;

    public ClearGattManager(ClearBleConnection connection) {
        super();
        device = connection;
    }
}
