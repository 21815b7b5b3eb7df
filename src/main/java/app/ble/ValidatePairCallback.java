/*
 * Handles the reply to validating stored pair info, acting only while the session is current and
 * state is 1. On success it records the MAC and starts the stream, like PairCallback. On failure,
 * code 4 wipes the stored MAC and disconnects, a first pairing disconnects with a hint to enter
 * pairing mode, and any other failure keeps the connection with an error.
 */
package app.ble;

import android.content.Context;
import android.util.Log;

import app.ble.scan.ClearDevice;
import app.ble.scan.ResultCallback;
import app.clear.SessionStateDispatcher;
import app.tagged.TaggedValue;

/**
 * Result of validating stored pair info. firstPairing is true when no MAC was stored or the stored
 * one differs from this device's.
 */
public final class ValidatePairCallback implements ResultCallback {

    public final long session;
    public final BleDeviceManager manager;
    public final ClearDevice device;
    public final boolean firstPairing;

    public ValidatePairCallback(BleDeviceManager manager, ClearDevice listener, long session, boolean firstPairing) {
        this.manager = manager;
        this.device = listener;
        this.session = session;
        this.firstPairing = firstPairing;
    }

    @Override
    public final void onResult(TaggedValue taggedValue) {
        {
            BleDeviceManager manager = this.manager;
            Context appContext = manager.appContext;
            ClearDevice listener = this.device;
            long session = this.session;
            if (manager.isCurrentSession(listener, session) && manager.connectState == 1) {
                // Cleared on every outcome, since this reply ends the in-flight pairing command.
                manager.connectPending = false;
                if (taggedValue == null) {
                    // A failure to save the MAC is swallowed, so the stream still starts.
                    try {
                        DevicePrefs.saveLastMac(appContext, BleDeviceManager.getDeviceMac(listener));
                        manager.pairedMac = BleDeviceManager.getDeviceMac(listener);
                    } catch (Throwable th) { }
                    BleDeviceManager.startStreamAfterPair(session, manager, listener);
                } else {
                    String message = (String) taggedValue.value;
                    int order = taggedValue.count;
                    StringBuilder sb = new StringBuilder();
                    sb.append("Validate pair info failed: code=");
                    sb.append(order);
                    sb.append(", ");
                    sb.append(message);
                    Log.w("BleDeviceManager", sb.toString());
                    // Code 4 is the only code that removes the saved "last_mac" entry and clears
                    // pairedMac, so the next attempt counts as a first pairing.
                    if (order == 4) {
                        Log.i("BleDeviceManager"
                                , "Pair info invalidated (code=4), clearing local record");
                        // Without a context the prefs cannot be reached, so only the in-memory
                        // pairedMac is cleared.
                        if (appContext != null) {
                            try {
                                DevicePrefs.prefs(appContext).edit().remove("last_mac").apply();
                            } catch (Throwable th) { }
                        }
                        try {
                            manager.pairedMac = null;
                            // Setting userDisconnected makes the coming status 3 skip the
                            // reconnect scan. Clearing pendingDevice stops it from starting a
                            // queued connection, so the disconnect is final.
                            manager.userDisconnected = true;
                            manager.cancelConnectTimeout();
                            manager.cancelReconnect();
                            manager.retryCount = 0;
                            manager.autoScanRequested = false;
                            manager.pendingDevice = null;
                            // Teardown errors are swallowed, so the user still gets the error
                            // message below.
                            manager.disconnect();
                        } catch (Throwable th) { }
                        SessionStateDispatcher dispatcher1 = manager.listener;
                        if (dispatcher1 != null) {
                            dispatcher1.onErrorReported("设备配对信息已失效，请长按电源键3秒重新进入配对模式后再连接。");
                        }
                    } else if (firstPairing) {
                        Log.i("BleDeviceManager", "First pairing attempt failed - device not in pairing mode");
                        try {
                            manager.userDisconnected = true;
                            manager.cancelConnectTimeout();
                            manager.cancelReconnect();
                            manager.retryCount = 0;
                            manager.autoScanRequested = false;
                            manager.pendingDevice = null;
                            manager.disconnect();
                        } catch (Throwable th2) { }
                        SessionStateDispatcher dispatcher2 = manager.listener;
                        if (dispatcher2 != null) {
                            dispatcher2.onErrorReported("设备未处于配对模式。请长按设备电源键3秒进入配对模式后重新连接。");
                        }
                    } else {
                        // Any other failure on a known device keeps the link up and only reports
                        // the error.
                        manager.keepConnectionWithError("设备验证失败: " + message);
                    }
                }
            }
        }
    }
}
