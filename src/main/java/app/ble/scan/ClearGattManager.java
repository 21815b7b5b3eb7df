/*
 * Runs discovery and post-connect setup for a ClearBleConnection and stores the characteristics it
 * finds in that connection's public fields. isRequiredServiceSupported must run before initialize,
 * because initialize reads those fields; onServicesInvalidated clears them again. Notification
 * data is routed through NativeDataHandler, and info strings through DeviceInfoUpdater.
 */
package app.ble.scan;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * The GATT setup of one ClearBleConnection, which hands its BleManager steps here.
 * Keeps a back reference to its ClearBleConnection.
 */
public final class ClearGattManager {
    public final ClearBleConnection connection;

    public ClearGattManager(ClearBleConnection connection) {
        this.connection = connection;
    }

    /**
     * The vendor service with its write and notify characteristics is required; the battery and
     * device information services are used when present.
     */
    public boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        BluetoothGattService clear = gatt.getService(ClearBleConnection.CLEAR_SERVICE_UUID);
        if (clear == null) {
            return false;
        }
        // Either characteristic can come back null if the service lacks it, and the check at the
        // end then rejects the device.
        connection.writeCharacteristic = clear.getCharacteristic(ClearBleConnection.CLEAR_WRITE_UUID);
        connection.notifyCharacteristic = clear.getCharacteristic(ClearBleConnection.CLEAR_NOTIFY_UUID);
        BluetoothGattService battery = gatt.getService(ClearBleConnection.BATTERY_SERVICE_UUID);
        if (battery != null) {
            connection.batteryLevelCharacteristic = battery.getCharacteristic(ClearBleConnection.BATTERY_LEVEL_UUID);
        }
        BluetoothGattService info = gatt.getService(ClearBleConnection.DEVICE_INFO_SERVICE_UUID);
        if (info != null) {
            connection.manufacturerCharacteristic = info.getCharacteristic(ClearBleConnection.MANUFACTURER_NAME_UUID);
            connection.modelCharacteristic = info.getCharacteristic(ClearBleConnection.MODEL_NUMBER_UUID);
            connection.serialCharacteristic = info.getCharacteristic(ClearBleConnection.SERIAL_NUMBER_UUID);
            connection.hardwareCharacteristic = info.getCharacteristic(ClearBleConnection.HARDWARE_REVISION_UUID);
            connection.firmwareCharacteristic = info.getCharacteristic(ClearBleConnection.FIRMWARE_REVISION_UUID);
        }
        // The battery and info characteristics may stay null; only the two vendor ones decide
        // support.
        return connection.writeCharacteristic != null && connection.notifyCharacteristic != null;
    }

    /**
     * Runs before the device counts as ready: a larger MTU, the vendor notifications into the SDK,
     * the battery level, and the device information strings.
     */
    public void initialize() {
        // Asks for 247 bytes. sendCommand uses the negotiated MTU minus 3 as its single-write
        // limit, so a smaller grant only means more splitting.
        connection.requestMtu(247).enqueue();
        // The callback is set before notifications are enabled, so the first notification already
        // reaches the native parser.
        connection.setNotificationCallback(connection.notifyCharacteristic).with(new NativeDataHandler(this, 0));
        connection.enableNotifications(connection.notifyCharacteristic).enqueue();
        BluetoothGattCharacteristic battery = connection.batteryLevelCharacteristic;
        if (battery != null) {
            // Mode 1 handles the initial read and mode 2 the later notifications; both report the
            // level in the same way.
            connection.readCharacteristic(battery).with(new NativeDataHandler(this, 1)).enqueue();
            connection.setNotificationCallback(battery).with(new NativeDataHandler(this, 2));
            connection.enableNotifications(battery).enqueue();
        }
        // Kinds 1 to 4 set serial, model, hardware and firmware; kind 5, the manufacturer read,
        // falls to the default branch of DeviceInfoUpdater, which sets bootVersion.
        readInfo(connection.serialCharacteristic, 1);
        readInfo(connection.modelCharacteristic, 2);
        readInfo(connection.hardwareCharacteristic, 3);
        readInfo(connection.firmwareCharacteristic, 4);
        readInfo(connection.manufacturerCharacteristic, 5);
    }

    /**
     * Characteristics that are absent are skipped, so a device without the info service just
     * reports fewer fields.
     */
    private void readInfo(BluetoothGattCharacteristic characteristic, int kind) {
        if (characteristic != null) {
            connection.readCharacteristic(characteristic).with(new DeviceInfoUpdater(connection, kind)).enqueue();
        }
    }

    /**
     * Clears the handles through resetCharacteristics, so stale ones from the old link are not
     * used.
     */
    public void onServicesInvalidated() {
        connection.resetCharacteristics();
    }
}
