/*
 * Wraps one BLE link to a headset as a BleManager subclass and hands the discovery, setup and
 * invalidation steps to a ClearGattManager. That manager fills the public characteristic fields
 * below. The constructor registers an ActionHandler as connection observer and creates the gatt
 * manager, so both exist before ClearDevice.connect enqueues the connect request. ClearDevice and
 * ClearGattManager read these fields directly, and resetCharacteristics empties them whenever
 * services go away.
 */
package app.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

import app.tasks.ActionHandler;

import no.nordicsemi.android.ble.MtuRequest;
import no.nordicsemi.android.ble.ReadRequest;
import no.nordicsemi.android.ble.ValueChangedCallback;
import no.nordicsemi.android.ble.WriteRequest;

public final class ClearBleConnection extends no.nordicsemi.android.ble.BleManager {
    /**
     * The vendor service with its write and notify characteristics; ClearGattManager accepts a
     * device only when both characteristics are found in this service.
     */
    public static final UUID CLEAR_SERVICE_UUID = UUID.fromString("4de55ac0-0001-ae0d-bf63-0242ac133002");
    public static final UUID CLEAR_WRITE_UUID = UUID.fromString("4de55ac0-0002-ae0d-bf63-0242ac133002");
    public static final UUID CLEAR_NOTIFY_UUID = UUID.fromString("4de55ac0-0003-ae0d-bf63-0242ac133002");
    /**
     * The standard Bluetooth battery service and its level characteristic; they are optional, and
     * are read and subscribed only when present.
     */
    public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * The standard device information service; each of its five string characteristics is read
     * once during setup when the device has it.
     */
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MANUFACTURER_NAME_UUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_NUMBER_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_NUMBER_UUID = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID HARDWARE_REVISION_UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final BluetoothDevice bluetoothDevice;
    public final ClearDevice device;
    /**
     * Set during discovery and nulled by resetCharacteristics. While writeCharacteristic is null,
     * sendCommand logs and skips the write instead of queuing it.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic batteryLevelCharacteristic;
    public BluetoothGattCharacteristic firmwareCharacteristic;
    public BluetoothGattCharacteristic hardwareCharacteristic;
    public BluetoothGattCharacteristic serialCharacteristic;
    public BluetoothGattCharacteristic modelCharacteristic;
    public BluetoothGattCharacteristic manufacturerCharacteristic;
    /**
     * Receives the three BleManager lifecycle steps below and holds a back reference to this
     * connection.
     */
    public ClearGattManager gattManager;

    public ClearBleConnection(Context context, ClearDevice device, BluetoothDevice bluetoothDevice) {
        super(context);
        this.device = device;
        this.bluetoothDevice = bluetoothDevice;
        // The observer is registered before any connect request exists, so it sees every
        // connection event of this manager.
        setConnectionObserver(new ActionHandler(this, device, 12, false));
        gattManager = new ClearGattManager(this);
    }

    // Only messages with priority 3 or higher are logged.
    public final void log(int level, String message) {
        if (level >= 3) {
            Log.d("ClearBleManager", message);
        }
    }

    /**
     * Called on service invalidation and by DeviceInfoUpdater after a lost link; until discovery
     * fills the fields again, writes are skipped and notification setup has nothing to target.
     */
    public final void resetCharacteristics() {
        batteryLevelCharacteristic = null;
        manufacturerCharacteristic = null;
        modelCharacteristic = null;
        serialCharacteristic = null;
        firmwareCharacteristic = null;
        hardwareCharacteristic = null;
        notifyCharacteristic = null;
        writeCharacteristic = null;
    }

    @Override
    protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        // Returning false makes BleManager treat the device as unsupported; true needs both vendor
        // characteristics.
        return gattManager.isRequiredServiceSupported(gatt);
    }

    @Override
    protected void initialize() {
        // BleManager calls this only after isRequiredServiceSupported returned true, so the
        // characteristic fields are already filled.
        gattManager.initialize();
    }

    @Override
    protected void onServicesInvalidated() {
        // Runs when the link drops or services change, so handles from the old link are not
        // reused.
        gattManager.onServicesInvalidated();
    }

    // BleManager keeps these protected; ClearGattManager and ClearDevice call them.
    @Override
    public int getMtu() {
        // sendCommand uses this value to decide whether a command must be split.
        return super.getMtu();
    }

    @Override
    public MtuRequest requestMtu(int mtu) {
        // ClearGattManager.initialize asks for 247 here.
        return super.requestMtu(mtu);
    }

    @Override
    public ValueChangedCallback setNotificationCallback(BluetoothGattCharacteristic characteristic) {
        return super.setNotificationCallback(characteristic);
    }

    @Override
    public WriteRequest enableNotifications(BluetoothGattCharacteristic characteristic) {
        return super.enableNotifications(characteristic);
    }

    @Override
    public ReadRequest readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return super.readCharacteristic(characteristic);
    }

    @Override
    public WriteRequest writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data, int writeType) {
        // Both write paths in sendCommand pass WRITE_TYPE_DEFAULT, which is a write with response.
        return super.writeCharacteristic(characteristic, data, writeType);
    }
}
