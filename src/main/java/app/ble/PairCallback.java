/*
 * Handles replies to the pair and start-stream commands for one connection, and ignores them
 * unless the session is current and state is still 1. A successful pair records the device MAC in
 * prefs and on the manager, then starts the stream; a failed pair reports an error but keeps the
 * connection. A successful stream start cancels the connect timeout and marks streaming; a failed
 * one marks it off and hands the message to handleStreamFailure.
 */
package app.ble;

import app.ble.scan.ClearDevice;
import app.ble.scan.ResultCallback;
import app.tagged.TaggedValue;

import android.util.Log;

/**
 * methodId 0 handles the pair result and any other value the start-stream result. In both, a null
 * TaggedValue means success, and count and value carry the error code and message.
 */
public final class PairCallback implements ResultCallback {

    public final long session;
    public final BleDeviceManager manager;
    public final ClearDevice device;

    public PairCallback(BleDeviceManager manager, ClearDevice listener, long session, int methodId) {
        this.methodId = methodId;
        this.manager = manager;
        this.device = listener;
        this.session = session;
    }

    public final int methodId;

    @Override
    public final void onResult(final TaggedValue taggedValue) {
        switch (methodId) {
            case 0: {
                BleDeviceManager manager = this.manager;
                ClearDevice listener = this.device;
                long session = this.session;
                if (manager.isCurrentSession(listener, session) && manager.connectState == 1) {
                    // Cleared on both outcomes so a later status 1 can start pairing again.
                    manager.connectPending = false;
                    if (taggedValue == null) {
                        try {
                            // Failures to persist or read the MAC are swallowed, so they never
                            // stop the stream from starting.
                            DevicePrefs.saveLastMac(manager.appContext, BleDeviceManager.getDeviceMac(listener));
                            manager.pairedMac = BleDeviceManager.getDeviceMac(listener);
                        } catch (Throwable th) { }
                        BleDeviceManager.startStreamAfterPair(session, manager, listener);
                    } else {
                        String headerString = (String) taggedValue.value;
                        Log.w("BleDeviceManager", "Pair failed: " + headerString);
                        manager.keepConnectionWithError("设备配对失败: " + headerString);
                    }
                }
                return;
            }

            default: {
                ClearDevice listener2 = this.device;
                long session2 = this.session;
                BleDeviceManager manager2 = this.manager;
                if (manager2.isCurrentSession(listener2, session2) && manager2.connectState == 1) {
                    if (taggedValue != null) {
                        String message = (String) taggedValue.value;
                        StringBuilder sb = new StringBuilder();
                        sb.append("Start EEG stream failed: code=");
                        sb.append(taggedValue.count);
                        sb.append(", msg=");
                        sb.append(message);
                        Log.e("BleDeviceManager", sb.toString());
                        manager2.setStreaming(false);
                        manager2.handleStreamFailure("脑电数据流启动失败: " + message);
                    } else {
                        // The timeout is cancelled before streaming is set, so the 25 s connect
                        // timeout cannot report an error for a working stream.
                        manager2.cancelConnectTimeout();
                        manager2.setStreaming(true);
                    }
                }
                return;
            }
        }
    }
}
