/*
 * Handles the result of stopping the EEG stream before a disconnect. It acts only while the
 * session is current and state is 2. A failure is only logged, a null result marks streaming off,
 * and in both cases the physical disconnect still follows.
 */
package app.ble;

import app.ble.scan.ClearDevice;
import app.ble.scan.ResultCallback;
import app.tagged.TaggedValue;

import android.util.Log;

public final class DisconnectCallback implements ResultCallback {

    public final BleDeviceManager manager;
    public final ClearDevice device;

    public DisconnectCallback(long session, BleDeviceManager manager, ClearDevice device) {
        this.manager = manager;
        this.device = device;
        this.session = session;
    }

    public final long session;

    @Override
    public final void onResult(TaggedValue taggedValue) {
        BleDeviceManager manager = this.manager;
        ClearDevice device = this.device;
        long session = this.session;
        if (manager.isCurrentSession(device, session) && manager.connectState == 2) {
            if (taggedValue != null) {
                String str = (String) taggedValue.value;
                Log.w("BleDeviceManager", "Stop EEG stream before disconnect failed: " + str);
            } else {
                manager.setStreaming(false);
            }
            // Reached on failure as well, so a stream that fails to stop never blocks the
            // disconnect.
            manager.physicalDisconnect(device, session);
        }
    }
}
