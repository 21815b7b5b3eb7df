/*
 * Forwards each attention value from the native SDK callback to the current listener of the owning
 * ClearDevice, ignoring the source string.
 */
package app.ble.scan;

import tech.brainco.clearjna.bridge.OnAttentionCallback;

public final class AttentionHandler implements OnAttentionCallback {
    public final ClearDevice device;

    public AttentionHandler(ClearDevice device) {
        this.device = device;
    }

    @Override
    public final void invoke(String source, float attention) {
        device.listener.onAttention(attention);
    }
}
