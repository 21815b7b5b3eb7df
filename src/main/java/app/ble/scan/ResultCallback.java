/*
 * Receives the one TaggedValue answer for a ClearDevice command, which is either its result or a
 * failure value.
 */
package app.ble.scan;

import app.tagged.TaggedValue;

public interface ResultCallback {
    void onResult(TaggedValue result);
}
