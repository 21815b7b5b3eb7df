package app.tagged;

import app.ble.BleDeviceManager;
import app.clear.SessionStateDispatcher;

/**
 * Holds one object for a caller. Kind 16: the device controller of a running scan (read as
 * manager; scan errors are reported through notifyError). Kind 12: the ClearDeviceSession the
 * device dialog reports taps to (read as target or session).
 */
public final class ControllerHolder {
    public final int kind;
    public final Object target;
    public final Object manager;
    public final Object session;

    public ControllerHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.manager = target;
        this.session = target;
    }

    /** A failed scan: the controller stops counting as scanning and its listener hears why. */
    public final void notifyError(TaggedValue error) {
        BleDeviceManager controller = (BleDeviceManager) manager;
        String message = error == null ? null : (String) error.value;
        SessionStateDispatcher listener = controller.listener;
        if (controller.scanning.getAndSet(false) && listener != null) {
            listener.onScanningChanged(false);
        }
        if (listener != null) {
            listener.onErrorReported(message);
        }
    }
}
