package app.ble.scan;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * The GATT setup of one ClearBleConnection, which hands its BleManager steps here.
 * Keeps a back reference to its ClearBleConnection, even though the field is named device.
 */
public final class ClearGattManager {
    public final ClearBleConnection device;

    public ClearGattManager(ClearBleConnection connection) {
        device = connection;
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
        device.writeCharacteristic = clear.getCharacteristic(ClearBleConnection.CLEAR_WRITE_UUID);
        device.notifyCharacteristic = clear.getCharacteristic(ClearBleConnection.CLEAR_NOTIFY_UUID);
        BluetoothGattService battery = gatt.getService(ClearBleConnection.BATTERY_SERVICE_UUID);
        if (battery != null) {
            device.batteryLevelCharacteristic = battery.getCharacteristic(ClearBleConnection.BATTERY_LEVEL_UUID);
        }
        BluetoothGattService info = gatt.getService(ClearBleConnection.DEVICE_INFO_SERVICE_UUID);
        if (info != null) {
            device.manufacturerCharacteristic = info.getCharacteristic(ClearBleConnection.MANUFACTURER_NAME_UUID);
            device.modelCharacteristic = info.getCharacteristic(ClearBleConnection.MODEL_NUMBER_UUID);
            device.serialCharacteristic = info.getCharacteristic(ClearBleConnection.SERIAL_NUMBER_UUID);
            device.hardwareCharacteristic = info.getCharacteristic(ClearBleConnection.HARDWARE_REVISION_UUID);
            device.firmwareCharacteristic = info.getCharacteristic(ClearBleConnection.FIRMWARE_REVISION_UUID);
        }
        return device.writeCharacteristic != null && device.notifyCharacteristic != null;
    }

    /**
     * Runs before the device counts as ready: a larger MTU, the vendor notifications into the SDK,
     * the battery level, and the device information strings.
     */
    public void initialize() {
        device.requestMtu(247).enqueue();
        device.setNotificationCallback(device.notifyCharacteristic).with(new NativeDataHandler(this, 0));
        device.enableNotifications(device.notifyCharacteristic).enqueue();
        BluetoothGattCharacteristic battery = device.batteryLevelCharacteristic;
        if (battery != null) {
            device.readCharacteristic(battery).with(new NativeDataHandler(this, 1)).enqueue();
            device.setNotificationCallback(battery).with(new NativeDataHandler(this, 2));
            device.enableNotifications(battery).enqueue();
        }
        readInfo(device.serialCharacteristic, 1);
        readInfo(device.modelCharacteristic, 2);
        readInfo(device.hardwareCharacteristic, 3);
        readInfo(device.firmwareCharacteristic, 4);
        readInfo(device.manufacturerCharacteristic, 5);
    }

    private void readInfo(BluetoothGattCharacteristic characteristic, int kind) {
        if (characteristic != null) {
            device.readCharacteristic(characteristic).with(new DeviceInfoUpdater(device, kind)).enqueue();
        }
    }

    public void onServicesInvalidated() {
        device.resetCharacteristics();
    }
}
