/*
 * Handles data from GATT notifications and reads for one ClearGattManager and picks its action by
 * mode. Mode 0 passes raw vendor bytes to the native parser of the owning device; every other mode
 * reads a battery level and reports it to the device listener.
 */
package app.ble.scan;

import java.util.UUID;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;
import tech.brainco.clearsdk.ClearNative;

public final class NativeDataHandler implements DataReceivedCallback {
    public final int mode;
    public final ClearGattManager owner;

    public NativeDataHandler(ClearGattManager owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(android.bluetooth.BluetoothDevice bluetoothDevice, Data event) {
        int mode = this.mode;
        ClearGattManager owner = this.owner;
        switch (mode) {
            case 0: {
                owner.getClass();
                byte[] data = event.getValue();
                // Null or empty packets are dropped before they reach native code, which is given
                // the explicit length.
                if (data != null && data.length > 0) {
                    ClearNative.cl_did_receive_data(owner.connection.device.nativeDevice, data, data.length);
                }
                return;
            }
            case 1: {
                ClearBleConnection connection = owner.connection;
                UUID uuid = ClearBleConnection.CLEAR_SERVICE_UUID;
                // The level is the first byte read as unsigned 8-bit, 0 to 255. getIntValue
                // returns null for an empty packet, and then nothing is reported.
                Integer level = event.getIntValue(Data.FORMAT_UINT8, 0);
                if (level != null) {
                    connection.device.listener.onBatteryLevel(level);
                }
                return;
            }
            default: {
                ClearBleConnection connection = owner.connection;
                UUID uuid = ClearBleConnection.CLEAR_SERVICE_UUID;
                Integer level = event.getIntValue(Data.FORMAT_UINT8, 0);
                if (level != null) {
                    connection.device.listener.onBatteryLevel(level);
                }
                return;
            }
        }
    }
}
