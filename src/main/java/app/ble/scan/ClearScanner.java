/*
 * Keeps the scan state shared by the scanner callback, the results timer and the main thread in
 * static fields: the latest ScanResult per address, first- and last-seen times, the listener, the
 * running flag and the timer. ScanResultCallback fills the maps, and every second the
 * ClearScanTask timer posts a DeviceFoundTask to the main thread, which prunes and reads them.
 * reset clears all of it and cancels the timer. stateReceiver ends a running scan when Bluetooth
 * goes off.
 */
package app.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import app.tagged.ControllerHolder;
import app.tagged.TaggedValue;
import sync.ScanLock;
import util.ErrorLogger;

public abstract class ClearScanner {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because ScanResultCallback and DeviceFoundTask read it without taking the
     * ClearScanner.class lock.
     */
    public static volatile boolean scanning = false;
    public static ControllerHolder listener;
    public static final ConcurrentHashMap<String, ScanResult> devicesByAddress = new ConcurrentHashMap<>();
    /**
     * Times are SystemClock.elapsedRealtime milliseconds. firstSeen holds back results within 400
     * ms of the first sighting, and lastSeen lets DeviceFoundTask drop addresses unseen for over
     * 1500 ms.
     */
    public static final ConcurrentHashMap<String, Long> firstSeen = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Long> lastSeen = new ConcurrentHashMap<>();
    public static Timer scanTimer;
    public static Context context;
    /**
     * Compared through ErrorLogger.levelOf in log; the value 6 turns all logging off.
     */
    public static int logLevel = 3;
    public static final ScanLock lock = new ScanLock(1);
    public static final ScanResultCallback scanCallback = new ScanResultCallback();
    /**
     * Registered once by app.clear.BleDeviceManager: when Bluetooth goes off, a
     * running scan ends with an error to its listener and every link is reset.
     */
    public static final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // The ERROR default for a missing extra is neither state, so such intents are ignored
            // too.
            if (state != BluetoothAdapter.STATE_OFF && state != BluetoothAdapter.STATE_TURNING_OFF) {
                return;
            }
            log(3, "Bluetooth turned off");
            ControllerHolder holder;
            synchronized (ClearScanner.class) {
                // The listener is captured before reset sets it to null, so the error can still be
                // delivered afterwards.
                holder = scanning ? listener : null;
                if (scanning) {
                    // The scanner forgets the callback, so a scan can start again once it is on.
                    try {
                        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
                    } catch (RuntimeException error) {
                        log(4, "stopScan failed: " + error.getMessage());
                    }
                }
                reset();
            }
            // Called after the synchronized block, so the listener runs without holding
            // ClearScanner.class.
            if (holder != null) {
                holder.notifyError(new TaggedValue(-65, "蓝牙已关闭"));
            }
            for (Object value : ClearDevice.instances.values()) {
                ClearDevice device = (ClearDevice) value;
                // Devices in state 3 are left as they are.
                if (device.state != 3) {
                    device.resetState();
                    if (device.bleConnection != null) {
                        device.bleConnection.resetCharacteristics();
                    }
                }
            }
        }
    };

    public static void log(int level, String message) {
        // Drops a message when levelOf ranks it below logLevel.
        if (ErrorLogger.levelOf(level) < ErrorLogger.levelOf(logLevel) || logLevel == 6) {
            return;
        }

        int priority = ErrorLogger.priorityOf(level);
        // Priorities 2, 3 and 4 map to info, warn and error; any other value goes to debug.
        if (priority == 2) {
            Log.i("ClearSDK", message);
        } else if (priority == 3) {
            Log.w("ClearSDK", message);
        } else if (priority == 4) {
            Log.e("ClearSDK", message);
        } else {
            Log.d("ClearSDK", message);
        }
    }

    /**
     * Uses the same class monitor as stateReceiver, so a reset cannot interleave with the
     * receiver's stop and reset.
     */
    public static synchronized void reset() {
        scanning = false;
        listener = null;
        devicesByAddress.clear();
        firstSeen.clear();
        lastSeen.clear();
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    /**
     * Cancels any earlier timer so that only one schedule posts results. The daemon timer first
     * fires after 1 s and then once every second.
     */
    public static void startScanTimer() {
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        scanTimer = new Timer("ClearScanResults", true);
        scanTimer.schedule(new ClearScanTask(), 1000, 1000);
    }
}
