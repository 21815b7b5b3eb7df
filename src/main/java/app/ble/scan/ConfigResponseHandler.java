/*
 * Turns a native config response into a TaggedValue and posts it, with the request id, as a
 * UiEventTask on the device's main-thread handler. A null result means success: no errors are
 * listed, or the first listed error code is 0. A null response, or errors without details, gives a
 * -1 result.
 */
package app.ble.scan;

import com.sun.jna.Pointer;

import tech.brainco.clearjna.bridge.ConfigResp;
import tech.brainco.clearjna.bridge.OnConfigResponseCallback;
import tech.brainco.clearsdk.ClearNative;

import app.tagged.TaggedValue;
import app.player.UiEventTask;

public final class ConfigResponseHandler implements OnConfigResponseCallback {
    public final ClearDevice device;

    public ConfigResponseHandler(ClearDevice device) {
        this.device = device;
    }

    @Override
    public final void invoke(String source, int requestId, ConfigResp.ByReference reference) {
        TaggedValue result;
        if (reference == null) {
            result = new TaggedValue(-1, "Empty Clear response");
        } else {
            // read() copies the native struct into the Java fields; without it, n_errors and
            // errors would not reflect the response.
            reference.read();
            int n_errors = reference.n_errors;
            String message = null;
            if (n_errors > 0) {
                Pointer errors = reference.errors;
                if (errors == null) {
                    result = new TaggedValue(-1, "Clear response contains no error details");
                } else {
                    // Only the first error code is read; the rest are ignored.
                    int errorCode = errors.getInt(0L);
                    if (errorCode != 0) {
                        try {
                            message = ClearNative.sys_config_err_code_to_msg(errorCode);
                        } catch (Throwable e) {
                            // The message stays null when the native lookup fails.
                        }
                        result = new TaggedValue(errorCode, message);
                    } else {
                        result = null;
                    }
                }
            } else {
                result = null;
            }
        }
        ClearDevice device = this.device;
        // Posting moves delivery onto the main looper and keeps the order of responses.
        device.handler.post(new UiEventTask(requestId, 2, device, result));
    }
}
