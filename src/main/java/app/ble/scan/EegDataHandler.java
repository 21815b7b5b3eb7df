/*
 * Wraps each native EEG data struct in an EegFrame and hands it to the owning ClearDevice's
 * listener; the source string is not used.
 */
package app.ble.scan;

import tech.brainco.clearjna.bridge.EEGData;
import tech.brainco.clearjna.bridge.OnEEGDataCallback;

public final class EegDataHandler implements OnEEGDataCallback {
    public final ClearDevice device;

    public EegDataHandler(ClearDevice device) {
        this.device = device;
    }

    @Override
    public final void invoke(String source, EEGData.ByReference reference) {
        device.listener.onEegData(new EegFrame(reference));
    }
}
