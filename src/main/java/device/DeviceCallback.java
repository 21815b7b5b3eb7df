package device;

import app.ble.scan.EegBandPowers;
import app.ble.scan.EegFrame;

/**
 * The headband's data as one session's result handler receives it (DeviceEventHandler): contact
 * state, raw EEG frames, band powers, meditation and attention.
 */
public interface DeviceCallback {
    void onContactStateChanged(int signalStatus);

    void onEegData(EegFrame frame);

    void onBrainwaveChanged(EegBandPowers powers);

    void onMeditationChanged(float value);

    void onAttentionChanged(float value);
}
