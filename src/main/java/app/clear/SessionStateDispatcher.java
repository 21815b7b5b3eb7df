/*
 * Carries device-state events (connection, device configuration, scan results, errors, contact
 * state, status and scanning) from the device hub to ClearDeviceSession instances. Session-side
 * handlers skip disposed sessions, call runOnMainThread for most events and mostly report by
 * rebuilding the whole device state for the session's listener. Scan results and errors also
 * update the connect dialog when it is showing. The hub side logs and swallows any observer
 * failure so delivery to the others continues.
 */
package app.clear;

import app.bluetooth.dialog.BluetoothConnectDialog;
import app.ble.scan.ClearDevice;
import app.gallabex.bridge.DeviceEventHandler;
import app.config.ConfigResult;
import device.DeviceEvent;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Kind 0 forwards device-state events to one ClearDeviceSession. Any other kind treats the target
 * as the hub and fans each event out to every registered state observer, including kind-0
 * dispatchers.
 */
public final class SessionStateDispatcher {
    /**
     * Only 0 picks the session path; any other value picks the hub path, and target has to match
     * that choice or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public SessionStateDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public final void onConnectionChanged(boolean z) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                // runOnMainThread is called before buildState, the same order used in the device,
                // contact state and status handlers; keep it first when editing.
                ClearDeviceSession.runOnMainThread(clearDeviceSession);
                // The listener gets a freshly built full state, not the changed value. Device,
                // contact state and status changes do the same.
                clearDeviceSession.listener.onDeviceInfoChanged(ClearDeviceSession.buildState(clearDeviceSession));
                return;
            default:
                // The observer set is a CopyOnWriteArraySet, so the loop walks a snapshot:
                // observers added or removed while events go out are not touched by this round,
                // and no ConcurrentModificationException can occur.
                for (SessionStateDispatcher stateObserver : (CopyOnWriteArraySet<SessionStateDispatcher>) ((BleDeviceManager) this.target).stateObservers) {
                    try {
                        stateObserver.onConnectionChanged(z);
                    } catch (Throwable th) {
                        // Catching Throwable per observer keeps one failure from stopping delivery
                        // to the rest; the error is only logged.
                        Log.w("ClearDeviceSession", "State observer failed", th);
                    }
                }
                return;
        }
    }

    public final void onDeviceChanged(ConfigResult configResult, int i) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                ClearDeviceSession.runOnMainThread(clearDeviceSession);
                clearDeviceSession.listener.onDeviceInfoChanged(ClearDeviceSession.buildState(clearDeviceSession));
                return;
            default:
                for (SessionStateDispatcher stateObserver : (CopyOnWriteArraySet<SessionStateDispatcher>) ((BleDeviceManager) this.target).stateObservers) {
                    try {
                        stateObserver.onDeviceChanged(configResult, i);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "State observer failed", th);
                    }
                }
                return;
        }
    }

    /**
     * The hub path forwards this same list object to every observer, so all of them see one shared
     * list.
     */
    public final void onDevicesFound(ArrayList arrayList) {
        String str;
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                // The found list goes to the connect dialog only while it is showing; a dismissed
                // or absent dialog is left alone, but the mapping below runs either way.
                BluetoothConnectDialog bluetoothConnectDialog = clearDeviceSession.dialog;
                if (bluetoothConnectDialog != null && bluetoothConnectDialog.isShowing()) {
                    BluetoothConnectDialog bluetoothConnectDialog2 = ((ClearDeviceSession) this.target).dialog;
                    // The dialog now holds the caller's list object itself, not a copy, and its
                    // adapter and then its UI are redrawn.
                    bluetoothConnectDialog2.devices = arrayList;
                    bluetoothConnectDialog2.adapter.notifyDataSetChanged();
                    bluetoothConnectDialog2.refreshUi();
                }
                DeviceEventHandler deviceEventHandler = clearDeviceSession.listener;
                ArrayList arrayList3 = new ArrayList();
                // The session's current device address marks the connected entry: it is an empty
                // string when that device has no BluetoothDevice, and null when there is no device
                // or reading the address throws.
                ClearDevice clearDevice = clearDeviceSession.bleState.device;
                if (clearDevice != null) {
                    try {
                        BluetoothDevice bluetoothDevice = clearDevice.bluetoothDevice;
                        str = bluetoothDevice == null ? "" : bluetoothDevice.getAddress();
                    } catch (Throwable unused) {
                        str = null;
                    }
                } else {
                    str = null;
                }
                // Each element is cast to ClearDevice and converted by deviceInfo; null results
                // are dropped, so three found devices with one unconvertible give two events.
                for (Object clearDevice2 : arrayList) {
                    DeviceEvent deviceEvent = ClearDeviceSession.deviceInfo((ClearDevice) clearDevice2, str);
                    if (deviceEvent != null) {
                        arrayList3.add(deviceEvent);
                    }
                }
                Collections.unmodifiableList(arrayList3);
                deviceEventHandler.getClass();
                return;
            default:
                for (SessionStateDispatcher stateObserver : (CopyOnWriteArraySet<SessionStateDispatcher>) ((BleDeviceManager) this.target).stateObservers) {
                    try {
                        stateObserver.onDevicesFound(arrayList);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "State observer failed", th);
                    }
                }
                return;
        }
    }

    public final void onErrorReported(String str) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                BluetoothConnectDialog bluetoothConnectDialog = clearDeviceSession.dialog;
                if (bluetoothConnectDialog != null && bluetoothConnectDialog.isShowing()) {
                    TextView textView = ((ClearDeviceSession) this.target).dialog.errorText;
                    // A null message shows fixed fallback text in the dialog, while the listener
                    // below still gets the raw value, null included.
                    textView.setText(str == null ? "设备操作失败，请重试" : str);
                    // 0 is View.VISIBLE, so the error line appears.
                    textView.setVisibility(0);
                }
                // The error goes to the listener as a BLE_ERROR event even when no dialog is
                // showing.
                clearDeviceSession.listener.reportDeviceError(new DeviceEvent("BLE_ERROR", str));
                return;
            default:
                for (SessionStateDispatcher stateObserver : (CopyOnWriteArraySet<SessionStateDispatcher>) ((BleDeviceManager) this.target).stateObservers) {
                    try {
                        stateObserver.onErrorReported(str);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "State observer failed", th);
                    }
                }
                return;
        }
    }

    public final void onContactStateChanged(int i) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                ClearDeviceSession.runOnMainThread(clearDeviceSession);
                clearDeviceSession.listener.onDeviceInfoChanged(ClearDeviceSession.buildState(clearDeviceSession));
                return;
            default:
                for (SessionStateDispatcher stateObserver : (CopyOnWriteArraySet<SessionStateDispatcher>) ((BleDeviceManager) this.target).stateObservers) {
                    try {
                        stateObserver.onContactStateChanged(i);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "State observer failed", th);
                    }
                }
                return;
        }
    }

    public final void onStateChanged(int i) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                ClearDeviceSession.runOnMainThread(clearDeviceSession);
                clearDeviceSession.listener.onDeviceInfoChanged(ClearDeviceSession.buildState(clearDeviceSession));
                return;
            default:
                for (SessionStateDispatcher stateObserver : (CopyOnWriteArraySet<SessionStateDispatcher>) ((BleDeviceManager) this.target).stateObservers) {
                    try {
                        stateObserver.onStateChanged(i);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "State observer failed", th);
                    }
                }
                return;
        }
    }

    public final void onScanningChanged(boolean z) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                // Scanning changes only refresh the dialog; unlike the full-state handlers, this
                // path does not call runOnMainThread first.
                clearDeviceSession.updateDialogState();
                clearDeviceSession.listener.getClass();
                return;
            default:
                for (SessionStateDispatcher stateObserver : (CopyOnWriteArraySet<SessionStateDispatcher>) ((BleDeviceManager) this.target).stateObservers) {
                    try {
                        stateObserver.onScanningChanged(z);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "State observer failed", th);
                    }
                }
                return;
        }
    }
}
