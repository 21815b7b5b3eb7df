/*
 * The default listener that ClearDevice.listener holds until the app sets its own.
 */
package app.ble.scan;

import app.callback.JsonUtils;

public final class EmptyDeviceListener extends JsonUtils {
    public EmptyDeviceListener() {
        super(0);
    }
}
