/*
 * Stand-in for the vendor's JNA binding of the Clear headband SDK (tech.brainco.clearjna.bridge),
 * because the vendor library cannot be had. Only the members the app calls; used by the
 * ClearNative stand-in.
 */
package tech.brainco.clearjna.bridge;

import com.sun.jna.Structure;

/** Band powers of the last window. */
@Structure.FieldOrder({"delta", "theta", "alpha", "lowBeta", "highBeta", "gamma"})
public class EEGStats extends Structure {
    public float delta;
    public float theta;
    public float alpha;
    public float lowBeta;
    public float highBeta;
    public float gamma;

    public static class ByReference extends EEGStats implements Structure.ByReference {
    }
}
