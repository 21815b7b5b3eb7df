/*
 * Stand-in for the vendor's JNA binding of the Clear headband SDK (tech.brainco.clearjna.bridge),
 * because the vendor library cannot be had. Only the members the app calls; used by the
 * ClearNative stand-in.
 */
package tech.brainco.clearjna.bridge;

import com.sun.jna.Callback;

/** meditation 0-100. */
public interface OnMeditationCallback extends Callback {
    void invoke(String device, float meditation);
}
