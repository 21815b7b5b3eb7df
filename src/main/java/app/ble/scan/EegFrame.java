/*
 * Copies one EEG frame from a JNA EEGData structure into Java fields: sequence number, sample rate
 * and samples read from native memory.
 */
package app.ble.scan;

import com.sun.jna.Pointer;

import tech.brainco.clearjna.bridge.EEGData;

public final class EegFrame {
    private final int sequenceNumber;
    private final float sampleRate;
    private final float[] eegData;

    public EegFrame(EEGData.ByReference reference) {
        this.sequenceNumber = reference.sequence_num;
        this.sampleRate = reference.sample_rate;
        // A size of zero or less, or a null pointer, gives an empty array, so getEegData never
        // returns null.
        if (reference.eeg_size > 0 && reference.eeg_data != null) {
            this.eegData = reference.eeg_data.getFloatArray(0L, Math.max(0, reference.eeg_size));
        } else {
            this.eegData = new float[0];
        }
    }

    public float[] getEegData() {
        return this.eegData;
    }

    public float getSampleRate() {
        return this.sampleRate;
    }
}
