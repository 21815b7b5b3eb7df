/*
 * Handles clicks on the connect dialog's buttons, choosing the behavior from the action code given
 * at construction. Every branch reaches the device session through the dialog's controller and
 * does nothing when that controller is null. Action 1 disconnects the shown device, and any code
 * other than 0, 1 or 2 toggles scanning. That toggle stops a running scan, or else marks the
 * session as waiting for the user and either readies Bluetooth or reports an initialization error.
 */
package app.bluetooth.dialog;

import app.ble.BleDeviceManager;
import app.clear.ClearDeviceSession;
import device.DeviceEvent;

import android.view.View;

import java.util.Objects;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final BluetoothConnectDialog owner;

    public ActionClickListener(BluetoothConnectDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        switch(action) {
        case 0:
            if(owner.controller != null) {
                Objects.requireNonNull(((ClearDeviceSession) owner.controller.target).listener);
            }
            return;

        case 1:
            // Disconnects only when the dialog is showing a device, so a click with no device is a
            // no-op.
            if(owner.controller != null && owner.device != null) {
                ((ClearDeviceSession) owner.controller.target).bleState.disconnectByUser();
            }
            return;

        case 2:
            if(owner.controller != null) {
                Objects.requireNonNull(((ClearDeviceSession) owner.controller.target).listener);
            }
            return;

        default:
            if(owner.controller != null) {
                ClearDeviceSession session = (ClearDeviceSession) owner.controller.target;
                BleDeviceManager manager = session.bleState;
                // While scanning this stops: state 1, request cleared, manager stopped,
                // then listeners notified.
                if(owner.scanning) {
                    session.state = 1;
                    session.awaitingUserAction = false;
                    manager.stopScan();
                    session.updateDialogState();
                }
                else {
                    // Set before the disposed check, so a disposed session still records the
                    // request even though nothing else happens.
                    session.awaitingUserAction = true;
                    if(!session.disposed) {
                        // With Bluetooth LE support the session moves to state 2 and prepares
                        // itself; without it the scan cannot start and the listener gets
                        // INITIALIZATION_FAILED instead.
                        if(session.bleSupported) {
                            session.state = 2;
                            session.ensureReady();
                        }
                        else {
                            // Report the manager's error, or a default one when it has none
                            String error = manager.statusText;
                            // trim() makes a whitespace-only status such as "  " count as missing,
                            // so it also gets the default message.
                            String message = error == null || error.trim().isEmpty()
                                    ? "Clear SDK \u5c1a\u672a\u521d\u59cb\u5316" : error;
                            session.listener.reportDeviceError(new DeviceEvent("INITIALIZATION_FAILED", message));
                        }
                    }
                }
            }
        }
    }
}
