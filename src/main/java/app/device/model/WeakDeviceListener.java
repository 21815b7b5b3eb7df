package app.device.model;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Forwards each callback to the wrapped listener while it is still reachable.
 */
public final class WeakDeviceListener extends DeviceListener {

    /**
     * Held weakly so this forwarder does not keep the listener alive. Once the listener is
     * collected, every callback is silently dropped.
     */
    public final WeakReference<DeviceListener> listenerRef;

    public WeakDeviceListener(DeviceListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public final void onScanResults(ArrayList devices) {
        // Read the referent once into a local so it cannot be cleared between the null check and
        // the call.
        DeviceListener listener = listenerRef.get();
        if (listener != null) {
            listener.onScanResults(devices);
        }
    }

    @Override
    public final void onStateChanged(int state) {
        DeviceListener listener = listenerRef.get();
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public final void onDataReceived(int messageId, DeviceMessage payload) {
        DeviceListener listener = listenerRef.get();
        if (listener != null) {
            listener.onDataReceived(messageId, payload);
        }
    }
}
