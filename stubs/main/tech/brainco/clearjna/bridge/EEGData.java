/*
 * Stand-in for the vendor's JNA binding of the Clear headband SDK (tech.brainco.clearjna.bridge),
 * because the vendor library cannot be had. Only the members the app calls; used by the
 * ClearNative stand-in.
 */
package tech.brainco.clearjna.bridge;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** One EEG frame: eeg_size float samples (one channel) at eeg_data. */
@Structure.FieldOrder({"sequence_num", "sample_rate", "eeg_size", "eeg_data"})
public class EEGData extends Structure {
    public int sequence_num;
    public float sample_rate;
    public int eeg_size;
    public Pointer eeg_data;

    public static class ByReference extends EEGData implements Structure.ByReference {
    }
}
