/*
 * Starts a connection to one listed device when its row button is clicked, always running the
 * connect on the main thread.
 */
package app.bluetooth.dialog;

import app.ble.BleDeviceManager;
import app.ble.scan.ClearDevice;
import app.clear.ClearDeviceSession;
import app.tasks.TaskRunnable;

import android.os.Looper;
import android.view.View;

public final class DeviceClickListener implements View.OnClickListener {

    public final DeviceListAdapter adapter;
    public final ClearDevice device;

    public DeviceClickListener(DeviceListAdapter adapter, ClearDevice device) {
        this.adapter = adapter;
        this.device = device;
    }

    @Override
    public final void onClick(View v) {
        if(adapter.owner.controller != null) {
            BleDeviceManager manager = ((ClearDeviceSession) adapter.owner.controller.target).bleState;
            Looper looper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();
            // Off the main thread, hand the connect over to the manager's handler
            if(looper != mainLooper) {
                manager.mainHandler.post(new TaskRunnable(12, manager, device));
                return;
            }
            manager.connect(device, false);
        }
    }
}
