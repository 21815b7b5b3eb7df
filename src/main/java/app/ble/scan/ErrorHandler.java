/*
 * Converts a native error code into a TaggedValue with the SDK's message for it and forwards the
 * result to the device listener.
 */
package app.ble.scan;

import tech.brainco.clearjna.bridge.OnErrorCallback;
import tech.brainco.clearsdk.ClearNative;

import app.callback.JsonUtils;
import app.tagged.TaggedValue;

public final class ErrorHandler implements OnErrorCallback {
    public final ClearDevice device;

    public ErrorHandler(ClearDevice device) {
        this.device = device;
    }

    @Override
    public final void invoke(String source, int code) {
        JsonUtils listener = device.listener;
        String message = null;
        try {
            // Any Throwable from the lookup is caught, so the error still reaches the listener,
            // carrying only its code.
            message = ClearNative.cl_err_code_to_msg(code);
        } catch (Throwable e) {
            // The message stays null when the native lookup fails.
        }
        listener.onError(new TaggedValue(code, message));
    }
}
