package app.ble;

import app.ble.scan.ClearDevice;
import app.ble.scan.ResultCallback;
import app.tagged.TaggedValue;

import android.util.Log;

/**
 * Result of stopping the EEG stream before disconnecting. A null result means success.
 */
public final class DisconnectCallback implements ResultCallback {

    public final BleDeviceManager playerControl;
    public final ClearDevice scanCallback;

    public DisconnectCallback(long s, BleDeviceManager deviceSession, ClearDevice callback) {
        this.playerControl = deviceSession;
        this.scanCallback = callback;
        this.mediaItemIndex = s;
    }

    public final long mediaItemIndex;

    @Override
    public final void onResult(TaggedValue taggedValue) {
        BleDeviceManager playerControl = this.playerControl;
        ClearDevice scanCallback = this.scanCallback;
        long j = this.mediaItemIndex;
        // Ignored unless the same device session is current and connectState is still 2.
        if (playerControl.isCurrentSession(scanCallback, j) && playerControl.connectState == 2) {
            if (taggedValue != null) {
                String str = (String) taggedValue.value;
                Log.w("BleDeviceManager", "Stop EEG stream before disconnect failed: " + str);
            } else {
                playerControl.setStreaming(false);
            }
            // The physical disconnect runs whether the stream stop succeeded or failed.
            playerControl.physicalDisconnect(scanCallback, j);
        }
    }
}
