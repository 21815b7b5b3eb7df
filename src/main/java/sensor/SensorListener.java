package sensor;

import app.ble.scan.EegBandPowers;
import app.ble.scan.EegFrame;

/** Receives the headband's data: wear state, raw EEG frames and the computed values. */
public interface SensorListener {
    void onWearStateChanged(int wearState);

    void writeEeg(EegFrame frame);

    void writeAttention(float value);

    void writeMeditation(float value);

    void writeBrainwave(EegBandPowers powers);
}
