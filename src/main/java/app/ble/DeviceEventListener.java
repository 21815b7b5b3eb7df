/*
 * Per-connection receiver of device callbacks, bound to one manager, device and session number.
 * Every callback first calls isCurrentSession, so events from a connection that has since been
 * torn down are ignored. Data callbacks store values on the manager and forward them to
 * contactListener, logging any exception the dispatcher throws. onStateChanged drives the
 * connection state machine. Status 1 stops scans, arms a 25 s connect timeout and sends a pair or
 * validate command. Status 3 tears down the connection and starts a queued connection, a reconnect
 * scan, or nothing.
 */
package app.ble;

import app.ble.scan.ClearDevice;
import app.ble.scan.EegBandPowers;
import app.ble.scan.EegFrame;
import app.ble.scan.EmptyDeviceListener;
import app.ble.scan.ResultCallback;
import app.callback.JsonUtils;
import app.clear.SessionDataDispatcher;
import app.clear.SessionStateDispatcher;
import app.config.ConfigResult;
import app.log.LogUtils;
import app.tagged.TaggedValue;

import android.util.Log;

import com.sun.jna.ptr.PointerByReference;

import tech.brainco.clearsdk.ClearNative;

public final class DeviceEventListener extends JsonUtils {

    public final BleDeviceManager manager;
    public final ClearDevice device;
    /**
     * Session number captured when this listener was created; every callback passes it to
     * isCurrentSession together with the device.
     */
    public final long session;

    public DeviceEventListener(long session, BleDeviceManager wrapper, ClearDevice device) {
        super(0);
        this.manager = wrapper;
        this.device = device;
        this.session = session;
    }

    /**
     * The value is stored on the manager before dispatch, so it is kept even when no dispatcher is
     * set or the dispatcher throws.
     */
    @Override
    public final void onAttention(float value) {
        BleDeviceManager wrapper = this.manager;
        ClearDevice listener = this.device;
        long session = this.session;
        if (wrapper.isCurrentSession(listener, session)) {
            wrapper.attention = value;
            try {
                SessionDataDispatcher dispatcher = wrapper.contactListener;
                if (dispatcher != null) {
                    dispatcher.onAttentionChanged(value);
                }
            } catch (Throwable th) {
                LogUtils.logError(th, new StringBuilder("dispatch onAttention failed: "), "BleDeviceManager");
            }
        }
    }

    @Override
    public final void onBatteryLevel(int battery) {
        BleDeviceManager wrapper = this.manager;
        ClearDevice listener = this.device;
        long session = this.session;
        if (wrapper.isCurrentSession(listener, session)) {
            Log.i("BleDeviceManager", "Battery: " + battery);
            // The battery level is reported together with the current configResult. onDeviceInfo
            // reports it again with a new config.
            wrapper.batteryLevel = battery;
            SessionStateDispatcher dispatcher = wrapper.listener;
            if (dispatcher != null) {
                dispatcher.onDeviceChanged(wrapper.configResult, battery);
            }
        }
    }

    /**
     * Band powers are forwarded but not stored on the manager, unlike attention and meditation.
     */
    @Override
    public final void onEegStats(EegBandPowers eegBandPowers) {
        BleDeviceManager wrapper = this.manager;
        ClearDevice listener = this.device;
        long session = this.session;
        if (wrapper.isCurrentSession(listener, session)) {
            try {
                SessionDataDispatcher dispatcher = wrapper.contactListener;
                if (dispatcher != null) {
                    dispatcher.onBrainwaveChanged(eegBandPowers);
                }
            } catch (Throwable th) {
                LogUtils.logError(th, new StringBuilder("dispatch onBrainWave failed: "), "BleDeviceManager");
            }
        }
    }

    /**
     * Handles status 0 to 3; any other status is only logged.
     */
    @Override
    public final void onStateChanged(int status) {
        BleDeviceManager wrapper = this.manager;
        ClearDevice listener = this.device;
        long session = this.session;
        if (wrapper.isCurrentSession(listener, session)) {
            StringBuilder sb = new StringBuilder();
            sb.append("Connectivity=");
            sb.append(status);

            Log.i("BleDeviceManager", sb.toString());
            switch (status) {
                case 0:
                    int i = wrapper.connectState;
                    // State 0 is applied only from states 1 or 3. From 0 there is nothing to
                    // change, and state 2 is the pending disconnect that status 1 also refuses to
                    // override.
                    if (i != 2 && i != 0) {
                        wrapper.connectState = 0;
                        SessionStateDispatcher dispatcher = wrapper.listener;
                        if (dispatcher != null) {
                            dispatcher.onStateChanged(0);
                            break;
                        }
                    }
                    break;

                case 1:
                    int i2 = wrapper.connectState;
                    if (i2 != 2) {
                        // A repeated status 1 while already connecting is dropped here, so pairing
                        // is never started twice for one connection.
                        if (i2 == 1) {
                            break;
                        } else {
                            wrapper.connectState = 1;
                            // reachedPairing marks that this device got as far as pairing. On
                            // status 3 it enables the reconnect scan and saves pairedMac.
                            wrapper.reachedPairing = true;
                            // The connection succeeded, so the auto scan, its timeout, any
                            // scheduled reconnect and the retry counters are all cleared before
                            // listeners hear state 1.
                            if (wrapper.scanning.get()) {
                                wrapper.stopScan();
                            }
                            wrapper.autoScanActive = false;
                            wrapper.autoScanRetried = false;
                            if (wrapper.autoScanTimeout != null) {
                                wrapper.mainHandler.removeCallbacks(wrapper.autoScanTimeout);
                                wrapper.autoScanTimeout = null;
                            }
                            wrapper.cancelReconnect();
                            wrapper.retryCount = 0;
                            wrapper.autoScanRequested = false;
                            SessionStateDispatcher dispatcher2 = wrapper.listener;
                            if (dispatcher2 != null) {
                                dispatcher2.onStateChanged(wrapper.connectState);
                            }
                            BleDeviceManager wrapper4 = this.manager;
                            ClearDevice listener2 = this.device;
                            long session2 = this.session;
                            // Any earlier timeout is cancelled first, so at most one is pending.
                            // The new one (DelayedTask id 1) fires after 25000 ms = 25 s unless
                            // status 2, status 3 or a stream start cancels it.
                            wrapper4.cancelConnectTimeout();
                            DelayedTask delayedTask = new DelayedTask(wrapper4, listener2, session2, 1);
                            wrapper4.connectTimeout = delayedTask;
                            wrapper4.mainHandler.postDelayed(delayedTask, 25000L);
                            BleDeviceManager manager2 = this.manager;
                            ClearDevice listener3 = this.device;
                            long method2 = this.session;
                            // The listener call above runs code outside this class, so session and
                            // state are checked again before pairing starts.
                            if (!manager2.isCurrentSession(listener3, method2) || manager2.connectState != 1) {
                                Log.w("BleDeviceManager", "No current device to pair");
                                return;
                            }
                            if (manager2.connectPending) {
                                Log.i("BleDeviceManager", "Pairing already in progress");
                                return;
                            }
                            // connectPending blocks a second pair command while one is in flight.
                            // The result callbacks, the unknown-mode branch and the catch below
                            // clear it.
                            manager2.connectPending = true;
                            try {
                                // In pairing mode the device gets a pair command. In normal mode
                                // stored pair info is validated, with firstPairing true when no
                                // MAC is stored or the stored one belongs to another device.
                                if (listener3.isInPairingMode()) {
                                    Log.i("BleDeviceManager", "Device in pairing mode, invoking pair()");
                                    ResultCallback callback = new PairCallback(manager2, listener3, method2, 0);
                                    if (listener3.ensureReady(callback)) {
                                        // The generated message id is used both to pack the frame
                                        // and in sendCommand together with the callback that
                                        // handles the reply.
                                        int msgId = ClearNative.cl_gen_msg_id();
                                        PointerByReference frameBuffer = new PointerByReference();
                                        listener3.sendCommand(frameBuffer,
                                                ClearNative.sys_config_pair_pack(frameBuffer, listener3.getDeviceId(), msgId),
                                                msgId, callback);
                                        return;
                                    }
                                    return;
                                } else if (listener3.isInNormalMode()) {
                                    Log.i("BleDeviceManager", "Device in normal mode, validating pair info");
                                    String lastMac = DevicePrefs.getLastMac(manager2.appContext);
                                    String deviceMac = BleDeviceManager.getDeviceMac(listener3);
                                    // Example: no stored MAC gives true; a stored MAC equal to
                                    // this device's gives false; a different stored MAC gives
                                    // true. A null device MAC with a stored MAC also gives true.
                                    boolean firstPairing = lastMac == null || !lastMac.equals(deviceMac);
                                    ResultCallback validateCallback = new ValidatePairCallback(manager2, listener3, method2, firstPairing);
                                    if (listener3.ensureReady(validateCallback)) {
                                        int messageId = ClearNative.cl_gen_msg_id();
                                        PointerByReference out3 = new PointerByReference();
                                        listener3.sendCommand(out3,
                                                ClearNative.sys_config_validate_pair_info_pack(out3, listener3.getDeviceId(),
                                                        messageId), messageId, validateCallback);
                                        return;
                                    }
                                    return;
                                } else {
                                    // The flag is cleared here because no command was sent and no
                                    // callback will clear it.
                                    manager2.connectPending = false;
                                    Log.w("BleDeviceManager", "Unknown device mode for pairing");
                                    manager2.keepConnectionWithError("无法识别设备当前模式，请重新扫描后再试");
                                    return;
                                }
                            } catch (Throwable th2) {
                                Log.e("BleDeviceManager", "pairDevice error", th2);
                                // The error goes out only if this connection is still current, so
                                // an exception on a stale connection stays silent apart from the
                                // log.
                                if (manager2.isCurrentSession(listener3, method2)) {
                                    manager2.connectPending = false;
                                    manager2.keepConnectionWithError("设备配对异常: " + th2.getMessage());
                                    return;
                                }
                                return;
                            }
                        }
                    } else {
                        Log.i("BleDeviceManager", "Ignore connected callback while disconnect is pending");
                        break;
                    }

                case 2:
                    int i3 = wrapper.connectState;
                    // Applies state 2 once. Cancelling the connect timeout stops it from reporting
                    // a timeout during the disconnect.
                    if (i3 != 2) {
                        wrapper.connectState = 2;
                        wrapper.cancelConnectTimeout();
                        SessionStateDispatcher dispatcher3 = wrapper.listener;
                        if (dispatcher3 != null) {
                            dispatcher3.onStateChanged(wrapper.connectState);
                            break;
                        }
                    }
                    break;

                case 3:
                    // The reconnect scan runs only if the user did not disconnect, the auto scan
                    // was not already retried, and either pairing was reached or retryOnFailure is
                    // set. Example: reachedPairing true with both other flags false gives true; a
                    // user disconnect gives false whatever the rest.
                    boolean userDisconnected = wrapper.userDisconnected;
                    boolean shouldReconnect = wrapper.autoScanRetried;
                    if (!userDisconnected && !shouldReconnect && (wrapper.reachedPairing || wrapper.retryOnFailure)) {
                        shouldReconnect = true;
                    } else {
                        shouldReconnect = false;
                    }
                    // The queued device and its flag are read and then cleared before teardown, so
                    // a queued connection is started at most once.
                    ClearDevice pendingDevice = wrapper.pendingDevice;
                    boolean pendingReconnect = wrapper.pendingReconnect;
                    wrapper.pendingDevice = null;
                    wrapper.pendingReconnect = false;
                    wrapper.cancelConnectTimeout();
                    wrapper.connectPending = false;
                    boolean wasStreaming = wrapper.streaming;
                    wrapper.streaming = false;
                    wrapper.physicalDisconnectStarted = false;
                    // The device object gets an empty listener, so it stops calling back into this
                    // manager.
                    device.listener = new EmptyDeviceListener();
                    wrapper.device = null;
                    // The device is cleared and the session counter raised before any listener
                    // call, so callbacks created for this connection no longer match the current
                    // session.
                    wrapper.deviceSession++;
                    wrapper.connectState = 3;
                    BleDeviceManager.dispatchContactState(wrapper, 0);
                    // pairedMac is taken before reachedPairing is reset below; a connection that
                    // never reached pairing leaves the previous pairedMac in place.
                    if (wrapper.reachedPairing) {
                        wrapper.pairedMac = BleDeviceManager.getDeviceMac(device);
                    }
                    wrapper.reachedPairing = false;
                    wrapper.retryOnFailure = false;
                    // Uses the value saved before streaming was cleared, so
                    // onConnectionChanged(false) fires only when a stream had actually been
                    // running.
                    if (wasStreaming) {
                        SessionStateDispatcher dispatcher4 = wrapper.listener;
                        if (dispatcher4 != null) {
                            dispatcher4.onConnectionChanged(false);
                        }
                    }
                    SessionStateDispatcher dispatcher5 = wrapper.listener;
                    if (dispatcher5 != null) {
                        dispatcher5.onStateChanged(wrapper.connectState);
                    }
                    // A queued connection takes priority over a reconnect scan. With neither, the
                    // scheduled reconnect and retry state are cleared.
                    if (pendingDevice != null) {
                        ClearDevice finalPendingDevice = pendingDevice;
                        boolean finalServiceEnabled = pendingReconnect;
                        // The queued device is connected with the reconnect flag it was queued
                        // with.
                        wrapper.startConnection(finalPendingDevice, finalServiceEnabled);
                        break;
                    } else if (shouldReconnect) {
                        wrapper.startReconnectScan();
                        break;
                    } else {
                        // With no follow-up, the scheduled reconnect and retry state are cleared
                        // so nothing reconnects on its own.
                        wrapper.cancelReconnect();
                        wrapper.retryCount = 0;
                        wrapper.autoScanRequested = false;
                        break;
                    }
            }
            return;
        }
        return;
    }

    /**
     * Stale sessions return before logging, unlike the other callbacks, which log inside the
     * session check.
     */
    @Override
    public final void onContactStateChanged(int state) {
        BleDeviceManager wrapper = this.manager;
        ClearDevice listener = this.device;
        long session = this.session;
        if (!wrapper.isCurrentSession(listener, session)) {
            return;
        }
        Log.i("BleDeviceManager", "ContactState=" + state);
        BleDeviceManager.dispatchContactState(wrapper, state);
    }

    @Override
    public final void onDeviceInfo(ConfigResult configResult) {
        BleDeviceManager wrapper = this.manager;
        ClearDevice listener = this.device;
        long session = this.session;
        if (wrapper.isCurrentSession(listener, session)) {
            StringBuilder sb = new StringBuilder();
            sb.append("DeviceInfo ready: ");
            sb.append(configResult);

            Log.i("BleDeviceManager", sb.toString());
            // The config is stored first, so onBatteryLevel can report it later; it is dispatched
            // with the last stored battery level.
            wrapper.configResult = configResult;
            SessionStateDispatcher dispatcher = wrapper.listener;
            if (dispatcher != null) {
                dispatcher.onDeviceChanged(wrapper.configResult, wrapper.batteryLevel);
            }
        }
    }

    @Override
    public final void onEegData(EegFrame eegFrame) {
        BleDeviceManager wrapper = this.manager;
        ClearDevice listener = this.device;
        long session = this.session;
        if (wrapper.isCurrentSession(listener, session)) {
            try {
                SessionDataDispatcher dispatcher = wrapper.contactListener;
                if (dispatcher != null) {
                    dispatcher.onEegData(eegFrame);
                }
            } catch (Throwable th) {
                LogUtils.logError(th, new StringBuilder("dispatch onEEGData failed: "), "BleDeviceManager");
            }
        }
    }

    @Override
    public final void onError(TaggedValue taggedValue) {
        // The value is cast to String before the session check, so the cast happens even for a
        // stale connection's error.
        String str = (String) taggedValue.value;
        BleDeviceManager wrapper = this.manager;
        ClearDevice listener = this.device;
        long session = this.session;
        if (wrapper.isCurrentSession(listener, session)) {
            StringBuilder sb = new StringBuilder();
            sb.append("Device error: ");
            sb.append(str);
            Log.e("BleDeviceManager", sb.toString());
            SessionStateDispatcher dispatcher = wrapper.listener;
            if (dispatcher != null) {
                dispatcher.onErrorReported("设备错误: " + str);
            }
        }
    }

    @Override
    public final void onMeditation(float value) {
        BleDeviceManager wrapper = this.manager;
        ClearDevice listener = this.device;
        long session = this.session;
        if (wrapper.isCurrentSession(listener, session)) {
            // Stored before dispatch, matching onAttention.
            wrapper.meditation = value;
            try {
                SessionDataDispatcher dispatcher = wrapper.contactListener;
                if (dispatcher != null) {
                    dispatcher.onMeditationChanged(value);
                }
            } catch (Throwable th) {
                LogUtils.logError(th, new StringBuilder("dispatch onMeditation failed: "), "BleDeviceManager");
            }
        }
    }
}
