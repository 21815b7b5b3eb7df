/*
 * Builds the device list on the main thread once per timer tick (kind 0), using what the scan
 * callback collected. First it drops addresses unseen for over 1500 ms. It maps each remaining
 * ScanResult to a cached ClearDevice from ClearDevice.instances, then replaces the listener
 * manager's foundDevices with that list, deduplicated by MAC. While a scan restart is pending and
 * the paired device shows up in normal mode, it either stops the scan, schedules a backoff
 * reconnect or connects at once. It then reports the candidate devices to the session listener.
 */
package app.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import app.tagged.ControllerHolder;
import app.ble.BleDeviceManager;
import app.ble.DelayedTask;
import no.nordicsemi.android.ble.TimeoutableRequest;
import app.clear.SessionStateDispatcher;
import util.ErrorLogger;

/**
 * Run this task on main thread.
 */
public final class DeviceFoundTask implements Runnable {
    /**
     * Selects the branch in run. Only 0 does work; any other value leaves run without action.
     */
    public final int kind;

    public DeviceFoundTask (int i) {
        this.kind = i;
    }

    /**
     * Builds a kind-1 task, which run returns from at once.
     */
    public DeviceFoundTask (TimeoutableRequest source, BluetoothDevice device) {
        this.kind = 1;
    }

    @Override
    public final void run () {
        switch (this.kind) {
            case 0:
                // A reset between posting and running clears both fields, and the tick is then
                // skipped.
                if (ClearScanner.scanning && ClearScanner.listener != null) {
                    long now = SystemClock.elapsedRealtime();

                    for (Map.Entry<String, Long> entry : ClearScanner.lastSeen.entrySet()) {
                        // For example, at now = 10000 an entry last seen at 8400 (1600 ms) is
                        // removed, while one at 8600 (1400 ms) is kept. ConcurrentHashMap allows
                        // removal during iteration.
                        if (now - entry.getValue() > 1500) {
                            ClearScanner.devicesByAddress.remove(entry.getKey());
                            ClearScanner.lastSeen.remove(entry.getKey());
                        }
                    }

                    final ArrayList<ClearDevice> devices = new ArrayList<>();
                    for (final ScanResult scanResult : ClearScanner.devicesByAddress.values()) {
                        final ConcurrentHashMap instances = ClearDevice.instances;
                        final String address = scanResult.getDevice().getAddress();
                        // Reuses one ClearDevice per address across ticks and creates and caches
                        // one only on first sight.
                        ClearDevice clearDevice = (ClearDevice) instances.get(address);
                        if (clearDevice == null) {
                            clearDevice = new ClearDevice(scanResult);
                            instances.put(address, clearDevice);
                        } else {
                            // Refreshes the cached device with the newest BluetoothDevice and scan
                            // record.
                            clearDevice.bluetoothDevice = scanResult.getDevice();
                            final ScanRecord scanRecord = scanResult.getScanRecord();
                            clearDevice.scanRecord = scanRecord;
                            byte[] first_frag_data = null;
                            // A null scan record leaves first_frag_data null, so the length check
                            // below skips it.
                            final SparseArray manufacturerData = scanRecord == null ? null : scanRecord.getManufacturerSpecificData();
                            if (manufacturerData != null) {
                                // manufacturer-specific data keyed by company id
                                first_frag_data = (byte[]) manufacturerData.get(21058);
                            }
                            if (first_frag_data != null && first_frag_data.length >= 2) {
                                final byte batteryLevel = first_frag_data[0];
                            }
                        }
                        devices.add(clearDevice);
                    }
                    final ControllerHolder controllerHolder = ClearScanner.listener;
                    final int size = devices.size();
                    Locale US = Locale.US;
                    Log.i("BleDeviceManager", "onFoundDevices found " + size + " devices");
                    ((BleDeviceManager) controllerHolder.manager).foundDevices.clear();
                    if (!devices.isEmpty()) {
                        ((BleDeviceManager) controllerHolder.manager).foundDevices.addAll(devices);
                    }
                    final BleDeviceManager manager = (BleDeviceManager) controllerHolder.manager;
                    final ArrayList<ClearDevice> foundDevices = manager.foundDevices;
                    // Keeps the first device for each MAC, in list order, and keeps every device
                    // whose MAC is null. For example, [A(m1), B(null), C(m1)] becomes [A, B]. On
                    // any throwable the error is logged and foundDevices stays as it was filled
                    // above.
                    try {
                        final ArrayList<ClearDevice> unique = new ArrayList<ClearDevice>();
                        for (final ClearDevice device2 : foundDevices) {
                            final String deviceMac = BleDeviceManager.getDeviceMac(device2);
                            if (deviceMac == null) {
                                unique.add(device2);
                            } else {
                                boolean b = false;
                                for (final ClearDevice device3 : unique) {
                                    if (deviceMac.equals(BleDeviceManager.getDeviceMac(device3))) {
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b) {
                                    unique.add(device2);
                                }
                            }
                        }
                        foundDevices.clear();
                        foundDevices.addAll(unique);
                    }
                    catch (final Throwable t) {
                        ErrorLogger.logError(t, new StringBuilder("deduplicateFoundDevicesByMac error: "), "BleDeviceManager");
                    }
                    restartCheck: {
                        // The labeled block lets each outcome of the restart handling jump
                        // straight to the candidate report.
                        if (((BleDeviceManager) controllerHolder.manager).scanRestartPending.get()) {
                            final BleDeviceManager manager2 = (BleDeviceManager) controllerHolder.manager;
                            if (manager2.pairedMac != null) {
                                final Iterator<ClearDevice> iterator3 = manager2.foundDevices.iterator();
                                ClearDevice pairedDevice = null;
                                while (iterator3.hasNext()) {
                                    final ClearDevice clearDevice2 = iterator3.next();
                                    final String deviceMac2 = BleDeviceManager.getDeviceMac(clearDevice2);
                                    // A null MAC never equals pairedMac, so such devices are
                                    // skipped.
                                    if (!((BleDeviceManager) controllerHolder.manager).pairedMac.equals(deviceMac2)) {
                                        continue;
                                    }
                                    boolean inNormalMode;
                                    if (clearDevice2 != null) {
                                        // An exception here counts as not in normal mode, and the
                                        // search moves on to the next device.
                                        try {
                                            inNormalMode = clearDevice2.isInNormalMode();
                                        }
                                        catch (final Throwable t2) {
                                            ErrorLogger.logError(t2, new StringBuilder("isInNormalMode failed: "), "BleDeviceManager");
                                            inNormalMode = false;
                                        }
                                    } else {
                                        inNormalMode = false;
                                    }
                                    if (!inNormalMode) {
                                        continue;
                                    }
                                    pairedDevice = clearDevice2;
                                    break;
                                }
                                // The pending flag is cleared only when the paired device is found
                                // in normal mode. Otherwise it stays set and the next tick tries
                                // again.
                                if (pairedDevice != null) {
                                    ((BleDeviceManager) controllerHolder.manager).scanRestartPending.set(false);
                                    boolean stopping = false;
                                    // When the manager already holds this device with connectState
                                    // 0 or 1, the scan is just stopped and no new connect is made.
                                    if (((BleDeviceManager) controllerHolder.manager).device != null
                                            && BleDeviceManager.isSameDevice(((BleDeviceManager) controllerHolder.manager).device, pairedDevice)) {
                                        final int connectState = ((BleDeviceManager) controllerHolder.manager).connectState;
                                        if (connectState == 1 || connectState == 0) {
                                            stopping = true;
                                        }
                                    }
                                    if (stopping) {
                                        ((BleDeviceManager) controllerHolder.manager).stopScan();
                                        break restartCheck;
                                    }
                                    final BleDeviceManager manager3 = (BleDeviceManager) controllerHolder.manager;
                                    // With auto scan requested, a delayed reconnect is scheduled.
                                    // Otherwise the code falls through to an immediate connect.
                                    if (manager3.autoScanRequested) {
                                        final Handler mainHandler = manager3.mainHandler;
                                        // After a user disconnect nothing is scheduled, and the
                                        // pending flag is already cleared.
                                        if (manager3.userDisconnected) {
                                            break restartCheck;
                                        }
                                        final int retryCount = manager3.retryCount;
                                        // From the fifth retry on, auto scan is turned off, the
                                        // reconnect is cancelled, scanning stops and the listener
                                        // gets an error message.
                                        if (retryCount >= 5) {
                                            manager3.autoScanRequested = false;
                                            manager3.cancelReconnect();
                                            manager3.stopScan();
                                            final SessionStateDispatcher listener2 = manager3.listener;
                                            if (listener2 != null) {
                                                listener2.onErrorReported("自动重连失败，已停止重试。请检查设备是否已开机并靠近手机。");
                                            }
                                            break restartCheck;
                                        }
                                        // exponential backoff, capped at 30 seconds
                                        long delayMillis = 1500L * (1L << Math.max(0, retryCount));
                                        // Worked values: retryCount 0 gives 1500 ms, 1 gives 3000,
                                        // 2 gives 6000, 3 gives 12000 and 4 gives 24000. A
                                        // negative count is treated as 0.
                                        if (delayMillis > 30000L) {
                                            delayMillis = 30000L;
                                        }
                                        final DelayedTask reconnectTask = manager3.reconnectTask;
                                        // Removes a reconnect that is still queued, so only one
                                        // stays posted.
                                        if (reconnectTask != null) {
                                            mainHandler.removeCallbacks(reconnectTask);
                                            manager3.reconnectTask = null;
                                        }
                                        // The new task is stored in the manager so a later tick
                                        // can remove it before posting again.
                                        mainHandler.postDelayed(manager3.reconnectTask = new DelayedTask(delayMillis, manager3, pairedDevice), delayMillis);
                                        break restartCheck;
                                    }
                                    manager3.connect(pairedDevice, true);
                                }
                            }
                        }
                    }
                    // Reached on every tick that passed the first check, whatever the restart
                    // handling did.
                    final BleDeviceManager manager4 = (BleDeviceManager) controllerHolder.manager;
                    final SessionStateDispatcher listener3 = manager4.listener;
                    if (listener3 != null) {
                        listener3.onDevicesFound(manager4.getCandidateDevices());
                    }
                }
            // Case 0 falls through to here and returns.
            case 1:
                return;
        }
    }
}
