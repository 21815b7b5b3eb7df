/*
 * Receives device callbacks and fans each signal out to the activity's recording manager and to
 * the bridge. EEG frames are also fed to the SEI processor, and the resulting score is posted.
 * Contact and device-info changes update the shared EegWebSocketManager snapshot and broadcast it.
 * Readiness changes reset the SEI processor, and the change to ready runs a UI task carrying the
 * device name. `requestStoragePermission` blocks its caller on the activity's lock until the UI
 * thread's answer arrives or a timeout passes.
 */
package app.gallabex.bridge;

import app.tasks.TaskRunnable;

import app.webview.UiCallback;

import app.ble.scan.EegBandPowers;
import app.ble.scan.EegFrame;

import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.calrovo.gallabex.MainActivity;

import org.json.JSONObject;

import app.signal.SignalType;
import app.eeg.EegWebSocketManager;
import app.eeg.StatusSnapshot;

import engagement.ParticipationScore;
import engagement.EogBaselineProcessor;

import device.DeviceCallback;
import device.DeviceEvent;
import device.DeviceSnapshot;

public final class DeviceEventHandler implements DeviceCallback, UiCallback {
    public final MainActivity activity;

    public DeviceEventHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMeditationChanged(float value) {
        activity.recordingManager.writeMeditation(value);
        // The recording gets the raw float, but the bridge gets Math.round of it. For example,
        // 42.5 is posted as 43.
        MainActivity.postBridgeEvent(activity, SignalType.MEDITATION, Math.round(value));
    }

    @Override
    public void onBrainwaveChanged(EegBandPowers powers) {
        activity.recordingManager.writeBrainwave(powers);
        MainActivity.postBridgeEvent(activity, SignalType.BRAINWAVE, powers);
    }

    @Override
    public void onAttentionChanged(float value) {
        activity.recordingManager.writeAttention(value);
        MainActivity.postBridgeEvent(activity, SignalType.ATTENTION, Math.round(value));

    }

    @Override
    public void onEegData(EegFrame frame) {
        activity.recordingManager.writeEeg(frame);
        MainActivity.postBridgeEvent(activity, SignalType.EEG, frame);
        try {
            EogBaselineProcessor processor = activity.seiProcessor;
            // A null result means no score this time. The warning branch then checks whether the
            // processor has disabled itself.
            ParticipationScore sei = processor.pushSamples(
                frame.getEegData(),
                frame.getSampleRate());
            if (sei != null) {
                MainActivity.postBridgeEvent(activity, SignalType.SEI, sei);
            } else if (!activity.seiRateWarned) {
                EogBaselineProcessor p = activity.seiProcessor;
                boolean disabled;
                // The status is read under the processor's own lock.
                synchronized (p) { disabled = "UNSUPPORTED_SAMPLE_RATE".equals(p.status); }
                if (disabled) {
                    activity.seiRateWarned = true;
                    Log.w("MainActivity", "SEI disabled for unsupported sample rate: " + frame.getSampleRate() + " Hz");
                }
            }
        } catch (Throwable e) {
            util.ErrorLogger.logWithMessage(e, new StringBuilder("SEI process failed: "), "MainActivity");
        }
    }

    @Override
    public void onContactStateChanged(int signalStatus) {
        activity.recordingManager.onWearStateChanged(signalStatus);
        EegWebSocketManager.getInstance(activity.getApplicationContext()).snapshot.contactState = signalStatus;
        MainActivity.postBridgeEvent(activity, SignalType.CONTACT_STATE, signalStatus);
    }

    public boolean requestStoragePermission() {
        MainActivity host = activity;
        // Returns true without prompting on API 29 and later, or when the permission is already
        // granted (0 is PERMISSION_GRANTED).
        if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(host, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            return true;
        }
        synchronized (host.storagePermissionLock) {
            // Clearing the result first keeps an answer from an earlier request from being
            // returned.
            host.storagePermissionResult = null;
        }
        // This must not be called on the UI thread. The posted request could not run until the
        // wait ended, so the call would always time out after 15 seconds.
        host.runOnUiThread(() -> ActivityCompat.requestPermissions(host, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101));
        synchronized (host.storagePermissionLock) {
            // Wait up to 15 seconds for the permission answer from the UI thread
            long deadline = System.currentTimeMillis() + 15000L;
            while (true) {
                Boolean result = host.storagePermissionResult;
                if (result != null) {
                    return result;
                }
                // The remaining time is recomputed after every wake-up, so early wake-ups never
                // stretch the total wait past the deadline.
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0L) {
                    return false;
                }
                try {
                    host.storagePermissionLock.wait(remaining);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and treats the interruption as a denial.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    public void reportDeviceError(DeviceEvent event) {
        String code = event.code;
        String message = event.message;
        activity.initErrorMessage = message;
        Log.w("MainActivity", "Clear device error [" + code + "]: " + message);
        String errorMessage = message;
        EegWebSocketManager ws = EegWebSocketManager.getInstance(activity.getApplicationContext());
        ws.getClass();
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("message", errorMessage);
            // The payload is a JSON object with "code" and "message". A failure while building or
            // sending it is logged, not thrown.
            ws.broadcastSnapshot(SignalType.BLE_ERROR, json.toString());
        } catch (Throwable e) {
            Log.w("EEGWebSocketManager", "Build device error failed", e);
        }
    }

    public void onDeviceInfoChanged(DeviceSnapshot snapshot) {
        EegWebSocketManager ws = EegWebSocketManager.getInstance(activity.getApplicationContext());
        // All four fields change under the snapshot lock, so a reader holding that lock sees one
        // consistent set.
        synchronized (ws.snapshot) {
            ws.snapshot.deviceJson = StatusSnapshot.toDeviceJson(snapshot);
            ws.snapshot.stateJson = StatusSnapshot.toStateJson(snapshot);
            ws.snapshot.dataReady = (snapshot.physicalState == 1) && snapshot.streamsActive;
            // A null contact state is stored as 0.
            ws.snapshot.contactState = (snapshot.contactState != null) ? snapshot.contactState.intValue() : 0;
        }
        ws.broadcastSnapshot(SignalType.DEVICE_INFO, ws.snapshot.deviceJson);
        ws.broadcastSnapshot(SignalType.CONNECTIVITY, ws.snapshot.stateJson);
        boolean ready = (snapshot.physicalState == 1) && snapshot.streamsActive;
        // A change in either direction resets the SEI processor and re-arms the sample-rate
        // warning.
        if (ready != activity.deviceReady) {
            EogBaselineProcessor p = activity.seiProcessor;
            synchronized (p) { p.reset("RESET"); }
            activity.seiRateWarned = false;
        }
        // Runs only on the change to ready. A non-blank device name is used; otherwise the default
        // label is used.
        if (ready && !activity.deviceReady) {
            String msg = (snapshot.event != null) ? snapshot.event.name : null;
            String deviceName = ((msg != null) && !msg.trim().isEmpty()) ? msg : "脑电设备";
            activity.runOnUiThread(new TaskRunnable(5, this, deviceName));
        }
        // Updated last, so the comparisons above see the previous readiness.
        activity.deviceReady = ready;
    }
}
