/*
 * Stores a device information string read over GATT into the ClearDevice field chosen by kind,
 * then sends the full info set to the listener again. As a completion callback it also resets the
 * device when the link is gone.
 */
package app.ble.scan;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;

public final class DeviceInfoUpdater implements SuccessCallback, DataReceivedCallback {
    public final int kind;
    public final ClearBleConnection owner;

    public DeviceInfoUpdater(ClearBleConnection owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onDataReceived(android.bluetooth.BluetoothDevice bluetoothDevice, Data reader) {
        // Kinds 1 to 4 set serial, model, hardware and firmware; any other kind, including 5, sets
        // bootVersion.
        switch (kind) {
            case 1:
                ClearDevice device = owner.device;
                // A null string is stored as an empty string, so the info fields never become null
                // here.
                String value = reader.getStringValue(0);
                device.getClass();
                device.serialNo = value == null ? "" : value;
                device.sendDeviceInfo();
                return;
            case 2:
                ClearDevice device2 = owner.device;
                String value2 = reader.getStringValue(0);
                device2.getClass();
                device2.modelName = value2 == null ? "" : value2;
                device2.sendDeviceInfo();
                return;
            case 3:
                ClearDevice device3 = owner.device;
                String value3 = reader.getStringValue(0);
                device3.getClass();
                device3.hwVersion = value3 == null ? "" : value3;
                device3.sendDeviceInfo();
                return;
            case 4:
                ClearDevice device4 = owner.device;
                String value4 = reader.getStringValue(0);
                device4.getClass();
                device4.fwVersion = value4 == null ? "" : value4;
                device4.sendDeviceInfo();
                return;
            default:
                ClearDevice device5 = owner.device;
                String value5 = reader.getStringValue(0);
                device5.getClass();
                device5.bootVersion = value5 == null ? "" : value5;
                device5.sendDeviceInfo();
                return;
        }
    }

    /**
     * When a request completes after the link has dropped, resetState fails the pending commands
     * and the stale handles are cleared. The state check keeps a device that was already reset
     * from being reset a second time.
     */
    @Override
    public void onRequestCompleted(android.bluetooth.BluetoothDevice bluetoothDevice) {
        ClearBleConnection owner = this.owner;
        ClearDevice device = owner.device;
        // The reset is skipped when the device is already in state 3 or the owner is connected.
        if (device.state != 3) {
            if (!owner.isConnected()) {
                device.resetState();
                owner.resetCharacteristics();
            }
        }
    }
}
