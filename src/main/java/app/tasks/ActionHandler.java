package app.tasks;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import no.nordicsemi.android.ble.observer.ConnectionObserver;

import app.ble.scan.ClearBleConnection;
import app.ble.scan.ClearDevice;

/**
 * Connection observer of one ClearBleConnection (kind 12): moves the ClearDevice through its
 * states. Connecting is 0; ready (services found and set up) is 1, which lets pairing and the
 * stream start; disconnecting is 2; a failed connect or a dropped link resets the device to 3
 * and forgets the characteristics.
 */
public final class ActionHandler implements ConnectionObserver {
    public final ClearBleConnection connection;
    public final ClearDevice device;
    public final int kind;
    public final boolean flag;

    public ActionHandler(ClearBleConnection connection, ClearDevice device, int kind, boolean flag) {
        this.connection = connection;
        this.device = device;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {
        device.setState(0);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
        Log.i("ClearBleManager", "GATT connected, discovering services");
    }

    @Override
    public void onDeviceFailedToConnect(BluetoothDevice bluetoothDevice, int reason) {
        Log.w("ClearBleManager", "Connect failed, reason=" + reason);
        device.resetState();
        connection.resetCharacteristics();
    }

    @Override
    public void onDeviceReady(BluetoothDevice bluetoothDevice) {
        device.setState(1);
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice bluetoothDevice) {
        device.setState(2);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice, int reason) {
        Log.i("ClearBleManager", "Disconnected, reason=" + reason);
        device.resetState();
        connection.resetCharacteristics();
    }
}
