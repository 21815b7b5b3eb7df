package app.clear;

import app.ble.scan.EegBandPowers;
import app.ble.scan.EegFrame;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This splits data events the same way as SessionStateDispatcher. Kind 0 feeds one session's
 * result handler; any other kind fans out to the hub's data observers.
 */
public final class SessionDataDispatcher {
    public final int kind;
    public final Object target;

    public SessionDataDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public final void onCountChanged(int i) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                // Events are dropped after dispose. Count, data point and packet go to the handler
                // directly, while progress and sample call runOnMainThread first.
                if (clearDeviceSession.disposed) {
                    return;
                }
                clearDeviceSession.resultHandler.onContactStateChanged(i);
                return;
            default:
                // Snapshot iteration lets observers change during dispatch. A failing observer is
                // logged and the rest still receive the event.
                for (SessionDataDispatcher dataObserver : (CopyOnWriteArraySet<SessionDataDispatcher>) ((BleDeviceManager) this.target).dataObservers) {
                    try {
                        dataObserver.onCountChanged(i);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "Data observer failed", th);
                    }
                }
                return;
        }
    }

    public final void onDataPointReceived(EegFrame eegFrame) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                clearDeviceSession.resultHandler.onEegData(eegFrame);
                return;
            default:
                for (SessionDataDispatcher dataObserver : (CopyOnWriteArraySet<SessionDataDispatcher>) ((BleDeviceManager) this.target).dataObservers) {
                    try {
                        dataObserver.onDataPointReceived(eegFrame);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "Data observer failed", th);
                    }
                }
                return;
        }
    }

    public final void onPacketReceived(EegBandPowers eegBandPowers) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                clearDeviceSession.resultHandler.onBrainwaveChanged(eegBandPowers);
                return;
            default:
                for (SessionDataDispatcher dataObserver : (CopyOnWriteArraySet<SessionDataDispatcher>) ((BleDeviceManager) this.target).dataObservers) {
                    try {
                        dataObserver.onPacketReceived(eegBandPowers);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "Data observer failed", th);
                    }
                }
                return;
        }
    }

    public final void onProgressUpdated(float f) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                if (clearDeviceSession.disposed) {
                    return;
                }
                // runOnMainThread runs before the handler here, as it does for samples below. Keep
                // that order when moving these calls.
                ClearDeviceSession.runOnMainThread(clearDeviceSession);
                clearDeviceSession.resultHandler.onMeditationChanged(f);
                return;
            default:
                for (SessionDataDispatcher dataObserver : (CopyOnWriteArraySet<SessionDataDispatcher>) ((BleDeviceManager) this.target).dataObservers) {
                    try {
                        dataObserver.onProgressUpdated(f);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "Data observer failed", th);
                    }
                }
                return;
        }
    }

    public final void onSampleReceived(float f) {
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
                for (SessionDataDispatcher dataObserver : (CopyOnWriteArraySet<SessionDataDispatcher>) ((BleDeviceManager) this.target).dataObservers) {
                    try {
                        dataObserver.onSampleReceived(f);
                    } catch (Throwable th) {
                        Log.w("ClearDeviceSession", "Data observer failed", th);
                    }
                }
                return;
        }
    }
}
