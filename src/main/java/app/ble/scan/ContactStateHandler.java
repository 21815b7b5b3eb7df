/*
 * Forwards each contact state change from the native SDK to the current listener of the owning
 * ClearDevice, passing the integer state unchanged.
 */
package app.ble.scan;

import tech.brainco.clearjna.bridge.OnContactStateChangeCallback;

public final class ContactStateHandler implements OnContactStateChangeCallback {
    public final ClearDevice device;

    public ContactStateHandler(ClearDevice device) {
        this.device = device;
    }

    @Override
    public final void invoke(String source, int state) {
        device.listener.onContactStateChanged(state);
    }
}
