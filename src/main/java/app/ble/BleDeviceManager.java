/*
 * Manages Bluetooth LE scanning and one device connection at a time, keeping all state in public
 * fields that other classes read and callbacks update. Scans are limited to five starts per 30
 * second window, stopped by a 60 second timer, and run through the shared ClearScanner, whose
 * results come back to a ControllerHolder listener. connect either ignores a duplicate, parks the
 * target in pendingDevice while the current device disconnects, or calls startConnection, which
 * resets per-connection state and bumps deviceSession so isCurrentSession can reject callbacks
 * from older attempts. Auto scans and reconnect scans look for the last paired MAC unless the user
 * disconnected.
 */
package app.ble;

import app.ble.scan.ClearBleConnection;
import app.ble.scan.ClearDevice;
import app.ble.scan.ClearScanner;
import app.ble.scan.DeviceInfoUpdater;
import app.ble.scan.EmptyDeviceListener;

import app.clear.SessionDataDispatcher;
import app.clear.SessionStateDispatcher;

import app.config.ConfigResult;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import util.ErrorLogger;
import app.sorting.SignalComparator;

import app.tagged.ControllerHolder;
import app.tagged.TaggedValue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import no.nordicsemi.android.ble.DisconnectRequest;

import tech.brainco.clearsdk.ClearNative;

public final class BleDeviceManager {

    private static final String TAG = "BleDeviceManager";

    /**
     * Delay after which the posted ScanTimeoutTask fires for a scan started by requestScan.
     */
    private static final long SCAN_TIMEOUT_MS = 60000L;

    private static final long AUTO_SCAN_TIMEOUT_MS = 60000L;

    /**
     * Together with the window below: five starts within 30 seconds are allowed, and a sixth start
     * inside the same window is rejected.
     */
    private static final int MAX_SCANS_PER_WINDOW = 5;

    private static final long SCAN_RATE_WINDOW_MS = 30000L;

    public final DefaultPacketList scanCache = new DefaultPacketList();
    public final Context appContext;
    /**
     * Every timer here is posted on and removed from this main-thread handler, so cancelling needs
     * the same task object that was posted.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The manager's own scan flag; it is separate from ClearScanner.scanning, which guards the
     * shared scanner.
     */
    public final AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Cleared at the start of each scan; getCandidateDevices works on a copy.
     */
    public final ArrayList foundDevices = new ArrayList<>();

    // -1 初始，0 连接中，1 已连接，2 断开中，3 已断开
    public int connectState = -1;
    /**
     * Each method copies this into a local before the null check, so the field is read only once
     * per notification.
     */
    public SessionStateDispatcher listener = null;
    public String statusText;
    public boolean sdkInitialized;
    /**
     * Blocks launchAutoScan and startReconnectScan until startConnection clears it.
     */
    public boolean userDisconnected = false;
    public boolean connectPending = false;
    public boolean streaming = false;
    public int batteryLevel = -1;
    public ConfigResult configResult = null;
    public SessionDataDispatcher contactListener = null;
    /**
     * These readings go back to 0 or -1 at the start of every connection attempt.
     */
    public volatile Integer contactState = 0;
    public volatile float attention = -1f;
    public volatile float meditation = -1f;

    /**
     * Holds the autoScan flag of the last accepted scan request; it is cleared when a scan stops
     * or a request is rate-limited.
     */
    public final AtomicBoolean scanRestartPending = new AtomicBoolean(false);
    public String pairedMac = null;
    public int retryCount = 0;
    public boolean autoScanRequested = false;
    public DelayedTask reconnectTask = null;
    public TimedTask autoScanTimeout = null;
    public ScanTimeoutTask scanStopTask = null;
    public DelayedTask connectTimeout = null;
    /**
     * Incremented on every scan start and every stop; each ScanTimeoutTask is built with the value
     * current when it was posted.
     */
    public long scanSession = 0L;

    /**
     * Incremented for each new connection and on local teardown; isCurrentSession pairs it with
     * the device reference.
     */
    public volatile long deviceSession = 0L;
    /**
     * Device to connect once the current device has finished disconnecting; startConnection and
     * disconnectByUser clear it.
     */
    public ClearDevice pendingDevice = null;
    public boolean pendingReconnect = false;
    public boolean retryOnFailure = false;
    public boolean reachedPairing = false;
    /**
     * Lets physicalDisconnect run at most once until disconnect or startConnection clears it.
     */
    public boolean physicalDisconnectStarted = false;
    /**
     * Start times in milliseconds, read and written only inside synchronized (this).
     */
    public final ArrayList scanTimestamps = new ArrayList<>();
    public volatile ClearDevice device = null;
    public boolean autoScanActive = false;
    public boolean autoScanRetried = false;

    public BleDeviceManager(Context context) {
        // The application context is kept so the long-lived manager does not hold on to an
        // Activity or other short-lived context.
        appContext = context.getApplicationContext();
    }

    /**
     * Acts only if target is still the current device of the same session and connectState is 1
     * (connected). It sends the packed config command with value 3 through a PairCallback, and any
     * exception clears streaming while keeping the link.
     */
    public static void startStreamAfterPair(long session, BleDeviceManager manager, ClearDevice target) {
        if (manager.isCurrentSession(target, session) && manager.connectState == 1) {
            try {
                Log.i(TAG, "Starting EEG stream after pairing");
                PairCallback callback = new PairCallback(manager, target, session, 1);
                // A false result from ensureReady aborts here without sending anything.
                if (!target.ensureReady(callback)) {
                    return;
                }
                // The message id is packed into the command and passed again to sendCommand, which
                // lets the callback be matched to this request.
                int msgId = ClearNative.cl_gen_msg_id();
                PointerByReference dataOut = new PointerByReference();
                int command = ClearNative.sys_config_pack(dataOut, 3, msgId);
                target.sendCommand(dataOut, command, msgId, callback);
                return;
            } catch (Throwable error) {
                Log.e(TAG, "Start streams after pair failed", error);
                manager.setStreaming(false);
                manager.handleStreamFailure("脑电数据流启动异常: " + error.getMessage());
                return;
            }
        }
        Log.w(TAG, "Skip starting EEG stream because device is not connected");
    }

    public final void requestScan(boolean autoScan) {
        // Calls from other threads are re-posted to the main looper with the same autoScan flag.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new DeferredAction(this, autoScan, 0));
            return;
        }
        // A scan that is already running is not counted against the rate limit.
        if (scanning.get()) return;

        boolean allowed;
        synchronized (this) {
            long now = System.currentTimeMillis();
            // Walking backwards keeps index removal from skipping entries. With starts at 0 and
            // 5000 ms and now at 31000, only the 0 entry is older than 30000 ms and is dropped.
            for (int i = scanTimestamps.size() - 1; i >= 0; i--) {
                if (now - ((Long) scanTimestamps.get(i)).longValue() > SCAN_RATE_WINDOW_MS) {
                    scanTimestamps.remove(i);
                }
            }
            // The current time is recorded only when the start is allowed, so rejected attempts
            // never extend the blocked period.
            allowed = scanTimestamps.size() < MAX_SCANS_PER_WINDOW;
            if (allowed) {
                scanTimestamps.add(Long.valueOf(now));
            }
        }
        // A rejected start also ends any active auto scan and its timeout, because that scan
        // cannot begin.
        if (!allowed) {
            scanRestartPending.set(false);
            autoScanActive = false;
            if (autoScanTimeout != null) {
                mainHandler.removeCallbacks(autoScanTimeout);
                autoScanTimeout = null;
            }
            Log.w(TAG, "扫描过于频繁，请稍后再试");
            SessionStateDispatcher listener = this.listener;
            if (listener != null) {
                listener.onErrorReported("扫描过于频繁，请稍后再试");
            }
            return;
        }

        scanRestartPending.set(autoScan);
        // Listeners hear about the change only on a real false-to-true transition.
        if (!scanning.getAndSet(true)) {
            SessionStateDispatcher listener = this.listener;
            if (listener != null) listener.onScanningChanged(true);
        }
        foundDevices.clear();
        Log.i(TAG, "Start scanning devices");
        // A new session number and a fresh stop timer replace any earlier one, so an older timeout
        // is removed rather than left to fire.
        long session = ++scanSession;
        if (scanStopTask != null) {
            mainHandler.removeCallbacks(scanStopTask);
            scanStopTask = null;
        }
        scanStopTask = new ScanTimeoutTask(this, session);
        mainHandler.postDelayed(scanStopTask, SCAN_TIMEOUT_MS);

        // The static filter list is copied under the scanner lock below, so the scan gets a stable
        // list; null becomes an empty list.
        List packets = DefaultPacketList.packets;
        ControllerHolder startScan = new ControllerHolder(16, this);
        ScanSettings config = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // Both start and stop lock on ClearScanner.class, so the shared scanner flag and maps
        // change together.
        synchronized (ClearScanner.class) {
            if (ClearScanner.scanning) {
                return;
            } else {
                ClearScanner.listener = startScan;
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                // Without an adapter the error goes to the scan listener, and
                // ClearScanner.scanning stays false.
                if (defaultAdapter == null) {
                    startScan.notifyError(new TaggedValue(-65, 3));
                    return;
                } else {
                    // The flag is set and the device maps are cleared before starting, so the
                    // results of this scan begin from empty.
                    ClearScanner.scanning = true;
                    ClearScanner.devicesByAddress.clear();
                    ClearScanner.firstSeen.clear();
                    ClearScanner.lastSeen.clear();
                    List packetSnapshot = packets == null ? Collections.emptyList() : new ArrayList<>(packets);
                    try {
                        BluetoothLeScannerCompat.getScanner().startScan(packetSnapshot, config, ClearScanner.scanCallback);
                        ClearScanner.startScanTimer();
                        ClearScanner.log(3, "startScan, sdk=" + ClearNative.cl_get_sdk_version());
                    } catch (SecurityException error) {
                        ClearScanner.reset();
                        startScan.notifyError(new TaggedValue(-128, error.getMessage()));
                    } catch (RuntimeException error) {
                        ClearScanner.reset();
                        startScan.notifyError(new TaggedValue(-64, error.getMessage()));
                    }
                    return;
                }
            }
        }
    }

    public final void stopScan() {
        // Calls from other threads are re-posted to the main thread as TimedTask mode 0.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new TimedTask(this, 0));
            return;
        }
        // The session number goes up even when no scan is running, so any pending timeout belongs
        // to an older session.
        scanSession++;
        if (scanStopTask != null) {
            mainHandler.removeCallbacks(scanStopTask);
            scanStopTask = null;
        }
        // The shared scanner is stopped only if this manager started a scan; a failing stopScan is
        // logged and the scanner state is reset anyway.
        if (scanning.get()) {
            Log.i(TAG, "Stop scanning");
            synchronized (ClearScanner.class) {
                if (!ClearScanner.scanning) {
                    // 已经停止。
                } else {
                    try {
                        BluetoothLeScannerCompat.getScanner().stopScan(ClearScanner.scanCallback);
                    } catch (RuntimeException error) {
                        ClearScanner.log(4, "stopScan failed: " + error.getMessage());
                    }
                    ClearScanner.reset();
                    ClearScanner.log(3, "stopScan");
                }
            }
        }
        if (scanning.getAndSet(false)) {
            SessionStateDispatcher listener = this.listener;
            if (listener != null) listener.onScanningChanged(false);
        }
        // Stopping a scan also drops any pending restart, auto-scan timeout and reconnect task.
        scanRestartPending.set(false);
        autoScanRequested = false;
        cancelReconnect();
        if (autoScanTimeout != null) {
            mainHandler.removeCallbacks(autoScanTimeout);
            autoScanTimeout = null;
        }
        autoScanActive = false;
    }

    public final void connect(ClearDevice target, boolean autoConnect) {
        try {
            if (target == null) {
                Log.w(TAG, "connect: device is null");
                return;
            }
            // A device counts as the same one by reference or by equal MAC. If it is already
            // connecting or connected, the call only stops scanning.
            if (device != null && isSameDevice(device, target) && (connectState == 0 || connectState == 1)) {
                // 同一设备已在连接中，忽略重复连接。
                Log.i(TAG, "Ignore duplicate connect for active device");
                if (scanning.get()) stopScan();
                return;
            }
            // Another device is active (state 0, 1 or 2). The target is parked, and a disconnect
            // starts unless one is already running. userDisconnected is set so that dropping the
            // old link does not trigger a reconnect scan.
            if (device != null && connectState != 3 && connectState != -1) {
                // 切换设备前先断开当前设备。
                pendingDevice = target;
                pendingReconnect = autoConnect;
                if (connectState != 2) {
                    Log.i(TAG, "Disconnect current device before switching");
                    userDisconnected = true;
                    disconnect();
                }
                return;
            }
            // Reached when no device is set or the state is -1 or 3.
            startConnection(target, autoConnect);
        } catch (Throwable error) {
            Log.e(TAG, "Connect failed", error);
            SessionStateDispatcher listener = this.listener;
            if (listener != null) listener.onErrorReported("连接失败: " + error.getMessage());
        }
    }

    public final void disconnect() {
        try {
            // Runs only for a device that is not already disconnecting or disconnected. The device
            // and session are saved before the state changes, so later steps target this exact
            // attempt.
            if (device != null && connectState != 3 && connectState != 2) {
                ClearDevice currentDevice = device;
                long session = deviceSession;
                boolean needStopStream = streaming;
                cancelConnectTimeout();
                cancelReconnect();
                retryCount = 0;
                autoScanRequested = false;
                physicalDisconnectStarted = false;
                connectState = 2;
                connectPending = false;
                SessionStateDispatcher listener = this.listener;
                if (listener != null) listener.onStateChanged(2);
                // Without an active stream the link is dropped at once; otherwise the packed
                // command with value 4 is sent first through a DisconnectCallback.
                if (!needStopStream) {
                    physicalDisconnect(currentDevice, session);
                    return;
                }
                DisconnectCallback visitor = new DisconnectCallback(session, this, currentDevice);
                // If ensureReady returns false, no command is sent from here.
                if (currentDevice.ensureReady(visitor)) {
                    int msgId = ClearNative.cl_gen_msg_id();
                    PointerByReference dataOut = new PointerByReference();
                    int command = ClearNative.sys_config_pack(dataOut, 4, msgId);
                    currentDevice.sendCommand(dataOut, command, msgId, visitor);
                }
            }
        } catch (Throwable error) {
            Log.e(TAG, "Disconnect failed", error);
            SessionStateDispatcher listener = this.listener;
            if (listener != null) listener.onErrorReported("断开失败: " + error.getMessage());
            ClearDevice currentDevice = device;
            if (currentDevice != null) physicalDisconnect(currentDevice, deviceSession);
        }
    }

    public final void physicalDisconnect(ClearDevice target, long session) {
        // Stale sessions are ignored. The flag is set before the try block, so a throwing attempt
        // is not repeated within the same session.
        if (!isCurrentSession(target, session) || physicalDisconnectStarted) return;
        physicalDisconnectStarted = true;
        try {
            int state = target.state;
            // The device is skipped if its state is already 2 or 3; otherwise it is set to 2
            // before the link is dropped.
            if (state == 3 || state == 2) return;
            target.setState(2);
            ClearBleConnection info = target.bleConnection;
            // Without a BLE connection object only the local device state is reset.
            if (info == null) {
                target.resetState();
                return;
            }
            // Queues the Nordic disconnect request with a DeviceInfoUpdater as its completion
            // callback.
            DisconnectRequest request = info.disconnect();
            DeviceInfoUpdater callback = new DeviceInfoUpdater(info, 0);
            request.done(callback);
            request.enqueue();
        } catch (Throwable error) {
            Log.e(TAG, "Physical disconnect failed", error);
            SessionStateDispatcher listener = this.listener;
            if (listener != null) listener.onErrorReported("断开失败: " + error.getMessage());
        }
    }

    public final boolean isCurrentSession(ClearDevice target, long session) {
        // Both must match: a new connection to the same device object gets a new session, so
        // callbacks from the older attempt return false.
        return device == target && deviceSession == session;
    }

    /**
     * Clears streaming and the connect timeout but leaves connectState alone, so the device stays
     * connected.
     */
    public final void handleStreamFailure(String message) {
        // 停止数据流但保留连接。
        cancelConnectTimeout();
        setStreaming(false);
        SessionStateDispatcher listener = this.listener;
        if (listener != null) {
            listener.onErrorReported(message + "。连接已保留，可断开后重新尝试。");
        }
    }

    /**
     * Unlike handleStreamFailure, this clears connectPending and leaves streaming unchanged.
     */
    public final void keepConnectionWithError(String message) {
        // 保留连接，仅上报错误。
        connectPending = false;
        cancelConnectTimeout();
        SessionStateDispatcher listener = this.listener;
        if (listener != null) {
            listener.onErrorReported(message + "。连接已保留，可断开后重新尝试。");
        }
    }

    public final void setStreaming(boolean value) {
        // Repeated calls with the same value send no notification.
        if (streaming == value) return;
        streaming = value;
        SessionStateDispatcher listener = this.listener;
        if (listener != null) listener.onConnectionChanged(value);
    }

    /**
     * Only the contact listener call is wrapped, so its failure is logged; an exception from the
     * state listener still reaches the caller.
     */
    public static void dispatchContactState(BleDeviceManager manager, int value) {
        manager.contactState = value;
        SessionStateDispatcher listener = manager.listener;
        if (listener != null) listener.onContactStateChanged(value);
        try {
            SessionDataDispatcher contactListener = manager.contactListener;
            if (contactListener != null) contactListener.onContactStateChanged(value);
        } catch (Throwable error) {
            ErrorLogger.logError(error, new StringBuilder("dispatch onContactStateChange failed: "), TAG);
        }
    }

    public final void cancelReconnect() {
        // The field is set to null after removal, so calling this again does nothing.
        if (reconnectTask != null) {
            mainHandler.removeCallbacks(reconnectTask);
            reconnectTask = null;
        }
    }

    public final void cancelConnectTimeout() {
        if (connectTimeout != null) {
            mainHandler.removeCallbacks(connectTimeout);
            connectTimeout = null;
        }
    }

    public final void startConnection(ClearDevice target, boolean autoConnect) {
        // Leftover state from the previous attempt is cleared before the new one starts, so
        // earlier readings, config and pending switches do not carry over.
        if (target == null) return;
        if (scanning.get()) stopScan();
        pendingDevice = null;
        pendingReconnect = false;
        cancelConnectTimeout();
        cancelReconnect();
        userDisconnected = false;
        retryOnFailure = autoConnect;
        reachedPairing = false;
        physicalDisconnectStarted = false;
        connectPending = false;
        setStreaming(false);
        configResult = null;
        batteryLevel = -1;
        contactState = 0;
        attention = -1f;
        meditation = -1f;

        // The device and new session are set before connecting, so the DeviceEventListener events
        // for this attempt pass isCurrentSession.
        device = target;
        long session = ++deviceSession;
        connectState = 0;
        target.listener = new DeviceEventListener(session, this, target);
        SessionStateDispatcher listener = this.listener;
        if (listener != null) {
            // Listeners are first told that the current device is cleared (null, -1), then the
            // connecting state is sent.
            listener.onDeviceChanged(null, -1);
            this.listener.onStateChanged(connectState);
        }

        try {
            Log.i(TAG, "Connecting to device " + getDeviceMac(target));
            target.connect(appContext);
        } catch (Throwable error) {
            // If another attempt has already replaced this one, the failure is ignored.
            if (!isCurrentSession(target, session)) return;
            SessionStateDispatcher l = this.listener;
            if (l != null) l.onErrorReported("连接失败: " + error.getMessage());
            // A manual connect that fails counts as a user disconnect, which blocks reconnect
            // scans. An auto connect does not.
            userDisconnected = !autoConnect;
            // When the device already reports state 3, teardown happens here without a disconnect.
            // The empty listener and new session make any later events from this object ignored.
            if (target.state == 3) {
                target.listener = new EmptyDeviceListener();
                device = null;
                deviceSession++;
                connectState = 3;
                retryOnFailure = false;
                reachedPairing = false;

                SessionStateDispatcher listener2 = this.listener;
                if (listener2 != null) listener2.onStateChanged(3);
                if (autoConnect) startReconnectScan();
            } else {
                disconnect();
            }
        }
    }

    public final ArrayList getCandidateDevices() {
        // Works on a copy, so sorting and adding entries never change foundDevices.
        ArrayList result = new ArrayList<>(foundDevices);
        try {
            // An active device missing from the scan results is added, so it stays selectable.
            if (device != null && (connectState == 1
                    || connectState == 0
                    || connectState == 2)) {
                boolean contains = false;
                try {
                    Iterator iterator = result.iterator();
                    while (iterator.hasNext()) {
                        if (isSameDevice((ClearDevice) iterator.next(), device)) {
                            contains = true;
                            break;
                        }
                    }
                } catch (Throwable ignored) {
                }
                // 当前设备不在扫描结果中时补入列表。
                if (!contains) result.add(device);
            }
            // Errors during the check or the sort are swallowed, so callers always get a list,
            // possibly unsorted.
            Collections.sort(result, new SignalComparator(1, this));
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static boolean isSameDevice(ClearDevice first, ClearDevice second) {
        if (first == null || second == null) return false;
        if (first == second) return true;
        String mac1 = getDeviceMac(first);
        String mac2 = getDeviceMac(second);
        // Two distinct objects that both lack an address are never treated as the same device.
        return mac1 != null && mac2 != null && mac1.equals(mac2);
    }

    public static String getDeviceMac(ClearDevice target) {
        if (target == null) return null;
        try {
            BluetoothDevice bluetoothDevice = target.bluetoothDevice;
            String mac = bluetoothDevice == null ? "" : bluetoothDevice.getAddress();
            // A missing adapter device or an empty address is returned as null, which isSameDevice
            // treats as no MAC.
            return mac == null || mac.isEmpty() ? null : mac;
        } catch (Throwable error) {
            ErrorLogger.logError(error, new StringBuilder("getDeviceMac failed: "), TAG);
            return null;
        }
    }

    public final void launchAutoScan() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 切回主线程执行。
            mainHandler.post(new TimedTask(this, 1));
            return;
        }
        // Guards run in this order: user disconnect, no stored MAC, an active connection, then an
        // auto scan already running.
        if (userDisconnected) {
            Log.i(TAG, "Skip launch auto connect after user disconnect");
            return;
        }

        String mac = DevicePrefs.getLastMac(appContext);
        if (mac == null) {
            Log.i(TAG, "No paired device MAC found, skip auto scan");
            return;
        }

        try {
            pairedMac = mac;
            if (device != null && (connectState == 0 ||
                    connectState == 1 ||
                    connectState == 2)) {
                // 已有连接或连接中时不再发起扫描。
                Log.i(TAG, "Launch auto connect is already active");
                return;
            }
            if (autoScanActive) {
                Log.i(TAG, "Launch auto connect is already active");
                return;
            }

            autoScanActive = true;
            autoScanRetried = false;
            if (autoScanTimeout != null) {
                mainHandler.removeCallbacks(autoScanTimeout);
                autoScanTimeout = null;
            }
            // Posts TimedTask mode 2 after 60 seconds. If a scan is already running, it is marked
            // for restart instead of starting a second scan.
            autoScanTimeout = new TimedTask(this, 2);
            mainHandler.postDelayed(autoScanTimeout, AUTO_SCAN_TIMEOUT_MS);
            if (scanning.get()) {
                scanRestartPending.set(true);
            } else {
                requestScan(true);
            }
            Log.i(TAG, "Started auto scan for paired device: " + mac);
        } catch (Throwable error) {
            Log.e(TAG, "startLaunchAutoScan failed", error);
            SessionStateDispatcher listener = this.listener;
            if (listener != null) listener.onErrorReported("自动扫描启动失败: " + error.getMessage());
        }
    }

    public final void disconnectByUser() {
        // Re-posted as TimedTask mode 3.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new TimedTask(this, 3));
            return;
        }
        // Dropping the pending device means a switch in progress is not resumed after this
        // disconnect.
        pendingDevice = null;
        pendingReconnect = false;
        userDisconnected = true;
        stopScan();
        disconnect();
    }

    public final void startReconnectScan() {
        if (userDisconnected) return;
        // The MAC comes from the stored preference first, then from the current device. The scan
        // runs in auto mode only when a MAC was found.
        if (pairedMac == null) pairedMac = DevicePrefs.getLastMac(appContext);
        if (pairedMac == null && device != null) pairedMac = getDeviceMac(device);
        autoScanRequested = true;
        if (pairedMac != null) scanRestartPending.set(true);
        if (!scanning.get()) requestScan(pairedMac != null);
    }
}
