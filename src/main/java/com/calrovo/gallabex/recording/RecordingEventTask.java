/*
 * Runs one deferred manager action chosen by an int code. Code 0 sets abortFlag and stops the
 * recording with reason "timeout". Code 1 resumes a recording paused for lost contact once contact
 * is reported again. Code 2, and any other code such as 3, stops with reason "size_limit".
 */
package com.calrovo.gallabex.recording;

import android.util.Log;

public final class RecordingEventTask implements Runnable {
    public final int action;
    public final RecordingManager manager;

    public RecordingEventTask(RecordingManager manager, int action) {
        this.action = action;
        this.manager = manager;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                RecordingManager autoStopManager = manager;
                Log.w("RecordingManager", "Auto stop triggered due to timeout (10 min)");
                // This locks the manager object itself, not stateLock, so it does not exclude the
                // CSV write tasks.
                synchronized (autoStopManager) {
                    autoStopManager.abortFlag.set(true);
                }
                // abortFlag is set before stopRecording is called.
                autoStopManager.stopRecording(null, autoStopManager.fileName, "timeout");
                break;
            case 1:
                RecordingManager resumeManager = manager;
                synchronized (resumeManager) {
                    // The pending resume reference is cleared first, whether or not the resume
                    // below goes ahead.
                    resumeManager.resumeTask = null;
                    int currentState = resumeManager.state;
                    // Resuming needs all three conditions: state 3, wearState 1, and a pause
                    // reason of exactly "NO_CONTACT"; a pause for any other reason stays paused.
                    String pauseReason = resumeManager.pauseReason;
                    // state 3 is paused; resuming switches back to state 2 (recording)
                    if (currentState == 3
                            && resumeManager.wearState == 1
                            && "NO_CONTACT".equals(pauseReason)) {
                        long now = System.currentTimeMillis();
                        // The same timestamp closes the pause and appears in the log.
                        resumeManager.endPause(now, "contact_stable");
                        resumeManager.setState(2);
                        Log.i("RecordingManager", "Recording resumed after stable contact: resumedAt=" + now);
                    }
                }
                break;
            case 2:
                RecordingManager sizeStopManager = manager;
                sizeStopManager.stopRecording(null, sizeStopManager.fileName, "size_limit");
                break;
            // This branch catches action 3 posted by the EEG writer and treats it as a size-limit
            // stop.
            default:
                RecordingManager fallbackManager = manager;
                fallbackManager.stopRecording(null, fallbackManager.fileName, "size_limit");
                break;
        }
    }
}
