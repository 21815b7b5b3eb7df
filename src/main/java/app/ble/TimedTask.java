/*
 * Runnable that chooses a manager action by methodId. Id 0 stops the scan, 1 launches the auto
 * scan, 2 ends an auto scan that ran too long, and any other id disconnects as if the user had
 * asked.
 */
package app.ble;

import android.util.Log;

public final class TimedTask implements Runnable {

    public final BleDeviceManager manager;

    public TimedTask(BleDeviceManager manager, int methodId) {
        this.methodId = methodId;
        this.manager = manager;
    }

    public final int methodId;

    @Override
    public final void run() {
        switch (methodId) {
            case 0:
                this.manager.stopScan();
                return;

            case 1:
                this.manager.launchAutoScan();
                return;

            case 2: {
                BleDeviceManager manager = this.manager;
                try {
                    if (manager.scanning.get()) {
                        manager.stopScan();
                        Log.i("BleDeviceManager", "Launch auto scan timeout, stopped scanning");
                    }
                    manager.autoScanActive = false;
                    // autoScanRetried set to true makes a later status 3 skip the reconnect scan
                    // in DeviceEventListener.
                    manager.autoScanRetried = true;
                } catch (Throwable th) { }
                return;
            }

            default:
                this.manager.disconnectByUser();
                return;
        }
    }
}
