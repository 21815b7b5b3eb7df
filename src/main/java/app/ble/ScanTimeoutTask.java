package app.ble;

import android.util.Log;

public final class ScanTimeoutTask implements Runnable {

    public final BleDeviceManager scanCallback;

    public ScanTimeoutTask(BleDeviceManager callback, long taskId) {
        this.scanCallback = callback;
        this.taskId = taskId;
    }

    public final long taskId;

    @Override
    public final void run() {
        long j = taskId;
        BleDeviceManager manager = scanCallback;
        // taskId must match the current scanSession, so a timeout posted for an earlier scan does
        // nothing once a newer scan has begun.
        if (j == manager.scanSession && manager.scanning.get()) {
            Log.w("BleDeviceManager", "Scan safety timeout reached, forcing stop");
            manager.stopScan();
        }
    }
}
