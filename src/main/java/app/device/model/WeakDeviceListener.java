/*
 * Holds a scan callback only through a weak reference, so registering this wrapper with the
 * scanner does not by itself keep the real callback reachable. Once the callback has been
 * collected, results and failures are silently dropped.
 */
package app.device.model;

import java.lang.ref.WeakReference;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Forwards each callback to the wrapped listener while it is still reachable.
 */
public final class WeakDeviceListener extends ScanCallback {

    public final WeakReference<ScanCallback> listenerRef;

    public WeakDeviceListener(ScanCallback listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> devices) {
        // The reference is read once into a local, so the null check and the call use the same
        // object even if it is cleared in between.
        ScanCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onBatchScanResults(devices);
        }
    }

    @Override
    public final void onScanFailed(int state) {
        ScanCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onScanFailed(state);
        }
    }

    @Override
    public final void onScanResult(int messageId, ScanResult payload) {
        ScanCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onScanResult(messageId, payload);
        }
    }
}
