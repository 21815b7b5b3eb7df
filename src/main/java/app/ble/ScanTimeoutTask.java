package app.ble;

import android.util.Log;

public final class ScanTimeoutTask implements Runnable {

    public final BleDeviceManager owner;

    public ScanTimeoutTask(BleDeviceManager owner, long taskId) {
        this.owner = owner;
        this.taskId = taskId;
    }

    public final long taskId;

    @Override
    public final void run() {
        long session = taskId;
        BleDeviceManager manager = owner;
        // taskId must match the current scanSession, so a timeout posted for an earlier scan does
        // nothing once a newer scan has begun.
        if (session == manager.scanSession && manager.scanning.get()) {
            Log.w("BleDeviceManager", "Scan safety timeout reached, forcing stop");
            manager.stopScan();
        }
    }
}
