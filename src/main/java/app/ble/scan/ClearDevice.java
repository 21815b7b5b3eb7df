/*
 * Represents one scanned headset and ties together its native SDK device handle, its BLE
 * connection and the app listener. connect creates the native handle, registers seven callback
 * handlers that push SDK events to listener, and then enqueues a BLE connect. Bytes that arrive
 * over the link go to the native side through NativeDataHandler, and commands built natively go
 * out through sendCommand. Each pending command is kept by message id until it is answered, times
 * out or is flushed by resetState. The state field decides what connect and ensureReady do, and
 * setState reports every change to the listener.
 */
package app.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import no.nordicsemi.android.ble.WriteRequest;

import tech.brainco.clearsdk.ClearNative;

import util.ErrorLogger;
import app.config.ConfigResult;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import app.callback.JsonUtils;
import app.tagged.TaggedValue;
import app.tasks.ActionRunnable;

public final class ClearDevice {
    public static final ConcurrentHashMap instances = new ConcurrentHashMap();
    /**
     * Maps a message id to the ResultCallback waiting for it; sendCommand adds entries, and
     * resetState answers every entry with a failure and then empties the map.
     */
    public final ConcurrentHashMap pendingCommands = new ConcurrentHashMap();
    /**
     * Runs on the main looper; command timeouts and config responses are posted here, so they
     * reach the listener on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BluetoothDevice bluetoothDevice;
    public ScanRecord scanRecord;
    /**
     * Starts at 3, the same value resetState sets. connect proceeds only from states other than 0
     * and 1, and ensureReady accepts only 1.
     */
    public int state = 3;
    public String serialNo = "";
    public String modelName = "";
    public String hwVersion = "";
    public String fwVersion = "";
    public String bootVersion = "";
    /**
     * Starts as an EmptyDeviceListener, so callbacks that arrive before the app sets its own
     * listener have a target.
     */
    public JsonUtils listener = new EmptyDeviceListener();
    public Context context;
    /**
     * The native handle from cl_create_device; connect creates it only while it is null and reuses
     * it on later connects.
     */
    public Pointer nativeDevice;
    public ConfigResponseHandler configCallback;
    public ErrorHandler errorCallback;
    public ContactStateHandler contactCallback;
    public EegDataHandler eegCallback;
    public EegStatsHandler eegStatsCallback;
    public AttentionHandler attentionCallback;
    public MeditationHandler meditationCallback;
    public ClearBleConnection bleConnection;

    /**
     * Keeps the BLE device and scan record; isInNormalMode and isInPairingMode read the
     * manufacturer data from scanRecord again each time.
     */
    public ClearDevice(ScanResult scanResult) {
        bluetoothDevice = scanResult.getDevice();
        ScanRecord record = scanResult.getScanRecord();
        scanRecord = record;
        byte[] bytes = null;
        if (record != null) {
            SparseArray manufacturerData = record.getManufacturerSpecificData();
            if (manufacturerData != null) {
                bytes = (byte[]) manufacturerData.get(21058);
            }
        }
        if (bytes != null && bytes.length >= 2) {
            byte firstByte = bytes[0];
        }
    }

    /**
     * Guard for sending commands. It returns true only in state 1; otherwise it answers the
     * callback at once with TaggedValue(-160, 3) and returns false, and the caller must not send.
     */
    public final boolean ensureReady(ResultCallback callback) {
        if (state == 1) {
            return true;
        }
        callback.onResult(new TaggedValue(-160, 3));
        return false;
    }

    /**
     * Does nothing while state is 0 or 1. From any other state it registers new native callbacks
     * and starts a fresh BLE connect with retries.
     */
    public final void connect(Context context) {
        int currentState = state;
        if (currentState != 0) {
            if (currentState != 1) {
                // The application context is stored rather than the caller's, so the device does
                // not hold on to an Activity.
                this.context = context.getApplicationContext();
                if (nativeDevice == null) {
                    BluetoothDevice device = bluetoothDevice;
                    // The native device is keyed by the MAC address, or by an empty string when no
                    // BluetoothDevice is known.
                    nativeDevice = ClearNative.cl_create_device(device == null ? "" : device.getAddress());
                }
                Pointer nativeHandle = nativeDevice;
                if (nativeHandle == null) {
                    throw new IllegalStateException("Clear native device creation failed");
                }
                // New handler objects are made on every connect and kept in fields; JNA callbacks
                // must stay strongly referenced, or they can be garbage collected while native
                // code still calls them.
                ConfigResponseHandler configHandler = configCallback = new ConfigResponseHandler(this);
                errorCallback = new ErrorHandler(this);
                contactCallback = new ContactStateHandler(this);
                eegCallback = new EegDataHandler(this);
                eegStatsCallback = new EegStatsHandler(this);
                attentionCallback = new AttentionHandler(this);
                meditationCallback = new MeditationHandler(this);
                // One ConfigResponseHandler serves both the system and the AFE config responses.
                ClearNative.cl_set_sys_config_resp_callback(nativeHandle, configHandler);
                ClearNative.cl_set_afe_config_resp_callback(nativeDevice, configCallback);
                ClearNative.cl_set_error_callback(nativeDevice, errorCallback);
                ClearNative.cl_set_contact_state_change_callback(nativeDevice, contactCallback);
                ClearNative.cl_set_eeg_data_callback(nativeDevice, eegCallback);
                ClearNative.cl_set_eeg_stats_callback(nativeDevice, eegStatsCallback);
                ClearNative.cl_set_attention_callback(nativeDevice, attentionCallback);
                ClearNative.cl_set_meditation_callback(nativeDevice, meditationCallback);
                // The BLE connection is created once and reused on reconnects.
                if (bleConnection == null) {
                    bleConnection = new ClearBleConnection(this.context, this, bluetoothDevice);
                }
                // State 0 is set before the request is enqueued, so a second connect call during
                // the attempt returns early.
                setState(0);
                ClearBleConnection connection = bleConnection;
                BluetoothDevice target = connection.bluetoothDevice;
                no.nordicsemi.android.ble.ConnectRequest request = connection.connect(target);
                // Retries up to 2 more times, 1000 ms apart, before the request fails.
                request.retry(2, 1000);
                request.enqueue();
            }
        }
    }

    /**
     * Returns the Android ID, or the MAC address without colons when there is no context or no ID.
     * For example, a MAC of AA:BB:CC:DD:EE:FF gives AABBCCDDEEFF0000 after padding.
     */
    public final String getDeviceId() {
        Context appContext = context;
        String deviceId;
        if (appContext == null) {
            deviceId = null;
        } else {
            deviceId = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
        }
        if (deviceId == null) {
            BluetoothDevice device = bluetoothDevice;
            deviceId = (device == null ? "" : device.getAddress()).replace(":", "");
        }
        // Pads the id with zeros to at least 16 characters.
        StringBuilder builder = new StringBuilder(deviceId);
        while (builder.length() < 16) {
            builder.append('0');
        }
        return builder.toString();
    }

    /**
     * Resets the native state, sets state 3, then answers every pending command with
     * TaggedValue(-160, 3) and empties the map. A failure in native code is logged and does not
     * stop the remaining steps.
     */
    public final void resetState() {
        try {
            Pointer nativeHandle = nativeDevice;
            if (nativeHandle != null) {
                ClearNative.cl_reset_device_state(nativeHandle);
            }
        } catch (Throwable error) {
            ErrorLogger.logError(error, new StringBuilder("Reset native state failed: "), "ClearDevice");
        }
        setState(3);
        ConcurrentHashMap commands = pendingCommands;
        for (ResultCallback callback : (Collection<ResultCallback>) commands.values()) {
            callback.onResult(new TaggedValue(-160, 3));
        }
        commands.clear();
    }

    // Reads the pairing flag: the second byte of the manufacturer data stored under id 21058.
    public final boolean isInNormalMode() {
        ScanRecord record = scanRecord;
        byte[] bytes = null;
        if (record != null) {
            SparseArray manufacturerData = record.getManufacturerSpecificData();
            if (manufacturerData != null) {
                bytes = (byte[]) manufacturerData.get(21058);
            }
        }
        // A flag byte of 0 means normal mode. If the data is missing or shorter than 2 bytes, both
        // mode checks return false.
        return bytes != null && bytes.length >= 2 && bytes[1] == 0;
    }

    // Reads the pairing flag: the second byte of the manufacturer data stored under id 21058.
    public final boolean isInPairingMode() {
        ScanRecord record = scanRecord;
        byte[] bytes = null;
        if (record != null) {
            SparseArray manufacturerData = record.getManufacturerSpecificData();
            if (manufacturerData != null) {
                bytes = (byte[]) manufacturerData.get(21058);
            }
        }
        // A flag byte of 1 means pairing mode; any value other than 0 or 1 makes both checks
        // return false.
        return bytes != null && bytes.length >= 2 && bytes[1] == 1;
    }

    /**
     * Called after each info string arrives, so the listener receives the fields known so far,
     * with empty strings for the rest.
     */
    public final void sendDeviceInfo() {
        listener.onDeviceInfo(new ConfigResult(serialNo, modelName, hwVersion, fwVersion, bootVersion));
    }

    /**
     * Takes length bytes that the native SDK wrote into reference, registers callback under msgId,
     * arms a 10 s timeout and queues the write. It returns false and answers with -1 only when
     * nothing can be sent: length is 0 or less, the pointer is null, or there is no connection.
     */
    public final boolean sendCommand(PointerByReference reference, int length, int msgId, ResultCallback callback) {
        Pointer value = reference.getValue();
        if (length > 0 && value != null && bleConnection != null) {
            // The callback is registered before the write, so a reply that arrives quickly still
            // finds it.
            pendingCommands.put(msgId, callback);
            // The pending command times out after 10 seconds.
            ActionRunnable timeout = new ActionRunnable(msgId, 3, this);
            handler.postDelayed(timeout, 10000L);
            // Copies the bytes out of native memory before the write is queued, because the queued
            // request runs later.
            byte[] data = value.getByteArray(0L, length);
            Log.i("ClearDevice", "Send command, msgId=" + msgId + ", bytes=" + length);
            ClearBleConnection connection = bleConnection;
            BluetoothGattCharacteristic writeChar = connection.writeCharacteristic;
            ClearBleConnection bleDevice = connection;
            if (writeChar != null && data != null && data.length != 0) {
                // Payloads longer than MTU - 3 (at least 20) are written in split packets.
                int max = Math.max(20, bleDevice.getMtu() - 3);
                // With an MTU of 23 the limit is 20 bytes, and with 247 it is 244, so a 100-byte
                // command is split only in the first case.
                if (data.length > max) {
                    BluetoothGattCharacteristic characteristic = connection.writeCharacteristic;
                    WriteRequest write = bleDevice.writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    // split() lets the BLE library cut the payload into MTU-sized chunks and write
                    // them one after another.
                    write.split();
                    // Modes 0 and 1 make PacketWriteCallback log success and failure of a split
                    // write; modes 2 and 3 below log a plain write.
                    write.done(new PacketWriteCallback(msgId, 0));
                    write.fail(new PacketWriteCallback(msgId, 1));
                    write.enqueue();
                    return true;
                }
                BluetoothGattCharacteristic characteristic = connection.writeCharacteristic;
                WriteRequest write = bleDevice.writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                write.done(new PacketWriteCallback(msgId, 2));
                write.fail(new PacketWriteCallback(msgId, 3));
                write.enqueue();
                return true;
            }
            // The pending entry and its timeout stay in place, so the callback is answered later
            // by the timeout or by resetState, and true is still returned.
            Log.w("ClearBleManager", "Skip write, characteristic unavailable, msgId=" + msgId);
            return true;
        }
        callback.onResult(new TaggedValue(-1, "Unable to build Clear command"));
        return false;
    }

    /**
     * The listener is notified only on a real change; setting the current state again does
     * nothing.
     */
    public final void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        listener.onStateChanged(newState);
    }
}
