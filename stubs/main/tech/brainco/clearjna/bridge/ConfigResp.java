/*
 * Stand-in for the vendor's JNA binding of the Clear headband SDK (tech.brainco.clearjna.bridge),
 * because the vendor library cannot be had. Only the members the app calls; used by the
 * ClearNative stand-in.
 */
package tech.brainco.clearjna.bridge;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** A config response: n_errors int32 codes at errors (0 = OK). */
@Structure.FieldOrder({"n_errors", "errors"})
public class ConfigResp extends Structure {
    public int n_errors;
    public Pointer errors;

    public static class ByReference extends ConfigResp implements Structure.ByReference {
    }
}
