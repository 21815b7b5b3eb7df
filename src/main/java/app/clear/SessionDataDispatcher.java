/*
 * Routes decoded EEG readings (contact state, raw frames, band powers, meditation and attention
 * values) from the device manager to sessions. A kind-0 dispatcher wraps one ClearDeviceSession
 * and passes each event to its resultHandler unless the session is disposed. Any other kind wraps
 * a BleDeviceManager and repeats the same call on each dispatcher in its dataObservers set, which
 * can hold kind-0 dispatchers, so one hub event reaches each registered session.
 */
package app.clear;

import app.ble.scan.EegBandPowers;
import app.ble.scan.EegFrame;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

public final class SessionDataDispatcher {
    /**
     * 0 selects the single-session path and every other value the fan-out path; target must match
     * that choice or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public SessionDataDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public final void onContactStateChanged(int i) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                // Events are dropped after dispose. Contact state, EEG data and band powers go to the
                // handler directly, while meditation and attention call runOnMainThread first.
                if (clearDeviceSession.disposed) {
                    return;
                }
                clearDeviceSession.resultHandler.onContactStateChanged(i);
                return;
            default:
                // Iterating a CopyOnWriteArraySet walks a snapshot, so observers added or removed
                // during dispatch neither disturb the loop nor get this event. Each observer is
                // called in its own try block, so a throwing observer is logged and the rest still
                // run.
                for (SessionDataDispatcher dataObserver : (CopyOnWriteArraySet<SessionDataDispatcher>) ((BleDeviceManager) this.target).dataObservers) {
                    try {
                        dataObserver.onContactStateChanged(i);
                    } catch (Throwable th) {
                        // Only the log sees the failure; the caller of this method is not told.
                        Log.w("ClearDeviceSession", "Data observer failed", th);
                    }
                }
                return;
        }
    }

    public final void onEegData(EegFrame eegFrame) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                clearDeviceSession.resultHandler.onEegData(eegFrame);
                return;
            default:
                // The frame object is handed to each observer in turn, so every observer receives
                // the same instance.
                for (SessionDataDispatcher dataObserver : (CopyOnWriteArraySet<SessionDataDispatcher>) ((BleDeviceManager) this.target).dataObservers) {
                    try {
                        dataObserver.onEegData(eegFrame);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "Data observer failed", th);
                    }
                }
                return;
        }
    }

    public final void onBrainwaveChanged(EegBandPowers eegBandPowers) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                clearDeviceSession.resultHandler.onBrainwaveChanged(eegBandPowers);
                return;
            default:
                // Band powers likewise go to every observer as one shared object.
                for (SessionDataDispatcher dataObserver : (CopyOnWriteArraySet<SessionDataDispatcher>) ((BleDeviceManager) this.target).dataObservers) {
                    try {
                        dataObserver.onBrainwaveChanged(eegBandPowers);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "Data observer failed", th);
                    }
                }
                return;
        }
    }

    /**
     * The value is forwarded as given; this class checks no range.
     */
    public final void onMeditationChanged(float f) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                // runOnMainThread runs before the handler here, as it does for attention below. Keep
                // that order when moving these calls.
                ClearDeviceSession.runOnMainThread(clearDeviceSession);
                clearDeviceSession.resultHandler.onMeditationChanged(f);
                return;
            default:
                for (SessionDataDispatcher dataObserver : (CopyOnWriteArraySet<SessionDataDispatcher>) ((BleDeviceManager) this.target).dataObservers) {
                    try {
                        dataObserver.onMeditationChanged(f);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "Data observer failed", th);
                    }
                }
                return;
        }
    }

    public final void onAttentionChanged(float f) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                ClearDeviceSession.runOnMainThread(clearDeviceSession);
                clearDeviceSession.resultHandler.onAttentionChanged(f);
                return;
            default:
                // Attention fans out the same way, and a throwing observer is logged with the
                // ClearDeviceSession tag and the data-observer message.
                for (SessionDataDispatcher dataObserver : (CopyOnWriteArraySet<SessionDataDispatcher>) ((BleDeviceManager) this.target).dataObservers) {
                    try {
                        dataObserver.onAttentionChanged(f);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "Data observer failed", th);
                    }
                }
                return;
        }
    }
}
