package app.ble.scan;

import java.util.TimerTask;

/**
 * Run this task on Timer thread.
 */
public final class ClearScanTask extends TimerTask {
    public ClearScanTask () {
    }

    @Override
    public final void run () {
        // Hands each timer tick to the main thread, where DeviceFoundTask must run.
        ClearScanner.mainHandler.post(new DeviceFoundTask(0));
    }
}
