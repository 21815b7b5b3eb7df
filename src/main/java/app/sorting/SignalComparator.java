/*
 * Sorts ClearDevice entries for display. The manager's current device comes first, then the rest
 * by Bluetooth name, then by MAC text. A missing name or MAC counts as an empty string, and a name
 * that cannot be read counts as missing.
 */
package app.sorting;

import java.util.Comparator;

import android.bluetooth.BluetoothDevice;

import app.ble.BleDeviceManager;
import app.ble.scan.ClearDevice;

/**
 * Order of the device list (kind 1): the controller's current device first, then by name, then
 * by address. The scan keeps no signal strength to sort by.
 */
public final class SignalComparator implements Comparator<Object> {
    public final int kind;
    public final BleDeviceManager manager;

    public SignalComparator(int kind, BleDeviceManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public int compare(Object first, Object second) {
        ClearDevice a = (ClearDevice) first;
        ClearDevice b = (ClearDevice) second;
        // The current device is read again on every comparison, so if the manager switches devices
        // during a sort, the comparisons disagree with each other.
        ClearDevice current = manager.device;
        boolean aCurrent = BleDeviceManager.isSameDevice(a, current);
        boolean bCurrent = BleDeviceManager.isSameDevice(b, current);
        // This decides only when exactly one side is current: a current and b not returns -1, so a
        // goes first. If both or neither match, the name decides.
        if (aCurrent != bCurrent) {
            return aCurrent ? -1 : 1;
        }
        // String.compareTo is case-sensitive and compares UTF-16 code units, so "Zed" sorts before
        // "apple" because 'Z' is 90 and 'a' is 97.
        int byName = key(name(a)).compareTo(key(name(b)));
        if (byName != 0) {
            return byName;
        }
        // Equal names fall back to the MAC. Entries that match on both compare as 0.
        return key(BleDeviceManager.getDeviceMac(a)).compareTo(key(BleDeviceManager.getDeviceMac(b)));
    }

    private static String name(ClearDevice device) {
        try {
            BluetoothDevice bluetoothDevice = device == null ? null : device.bluetoothDevice;
            return bluetoothDevice == null ? null : bluetoothDevice.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String key(String value) {
        // Null becomes "", which sorts before any non-empty string, so nameless devices lead
        // within their group.
        return value == null ? "" : value;
    }
}
