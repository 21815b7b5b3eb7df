/*
 * Runs one of eight actions on a target object, chosen by a kind code and given a single int
 * value. The general constructor takes all three. The other two constructors fix kind at 6 or 7.
 * run() casts target to whatever type that kind expects and passes value on as a font failure
 * reason, a scan error code, a pending-command key, a sheet state, a progress amount, an MTU or an
 * array index. Any kind other than 0 to 7 takes the default branch, which queues a TaskRunnable of
 * kind 16.
 */
package app.tasks;

import C0.J_2;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import app.api.PlayInfoClient;
import app.ble.scan.ClearDevice;
import app.ble.scan.ResultCallback;
import app.ble.scan.PacketWriteCallback;
import app.player.PlayInfo;
import app.player.PlayInfoErrorTask;
import app.player.UiEventTask;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

import i0.v_2;

import m0.H_2;
import m0.y_2;

import no.nordicsemi.android.ble.r_2;

// 按 kind 分派执行、携带一个 int 参数的任务
public final class ActionRunnable implements Runnable {

    public final int kind;

    public final Object target;

    public final int value;

    /**
     * Parameters come in the order value, kind, target, which differs from the field order;
     * swapping the two ints still compiles but runs the wrong case.
     */
    public ActionRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /**
     * Fixes kind at 6; run() uses index to pick an element of holder.h, so it must lie within that
     * array's bounds.
     */
    public ActionRunnable(H_2 holder, int index,
                          boolean arg) {
        this.kind = 6;
        this.target = holder;
        this.value = index;
    }

    /**
     * Fixes kind at 7; value holds the MTU, which run() only writes to the log.
     */
    public ActionRunnable(r_2 manager, BluetoothDevice device, int mtu) {
        this.kind = 7;
        this.target = manager;
        this.value = mtu;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((androidx.core.content.res.ResourcesCompat.FontCallback) target).onFontRetrievalFailed(value);
                break;
            case 1: {
                NativeHlsPlayerActivity activity = (NativeHlsPlayerActivity) target;
                // The fetch runs on whatever thread runs this task. Both success and any Throwable
                // are sent back through runOnUiThread, and value travels along to the UI-side
                // task.
                try {
                    PlayInfo info = PlayInfoClient.fetch(
                            activity.authHeaderName,
                            activity.authToken,
                            activity.videoId);
                    activity.runOnUiThread(new UiEventTask(value, 0, activity, info));
                } catch (Throwable e) {
                    activity.runOnUiThread(new PlayInfoErrorTask(activity, value, e, 1));
                }
                break;
            }
            case 2: {
                O3.c_2 handler = (O3.c_2) target;
                O3.a_2 scanBle = handler.b;
                O3.n_2 scanConfig = scanBle.g;
                no.nordicsemi.android.support.v18.scanner.ScanCallback scanCallback = scanBle.h;
                // q is cleared first, so this path runs once until q is set again; otherwise value
                // goes to scanCallback.onScanFailed.
                if (scanConfig.q && scanConfig.k != 1) {
                    scanConfig.q = false;
                    O3.b_2 right = O3.b_2.v();
                    try {
                        right.Y(scanCallback);
                    } catch (Exception e1) {
                        // Ignore
                    }
                    try {
                        right.X(
                                scanBle.f, scanConfig, scanCallback, scanBle.i);
                    } catch (Exception e1) {
                        // Ignore
                    }
                } else {
                    scanCallback.onScanFailed(value);
                }
                break;
            }
            case 3: {
                // Removing by value means a command that is already gone yields null and nothing
                // is delivered, so each pending command is completed at most once through this
                // path.
                ResultCallback cb = (ResultCallback) ((ClearDevice) target).pendingCommands.remove(Integer.valueOf(value));
                if (cb != null) {
                    cb.onResult(new app.tagged.TaggedValue(-1001, 3));
                }
                break;
            }
            case 4: {
                SideSheetBehavior behavior = (SideSheetBehavior) target;
                // Settles the sheet (once laid out) to the state value.
                behavior.setState(value);
                break;
            }
            case 5:
                ((ProgressDialog) target).setProgress(value);
                break;
            case 6: {
                H_2 holder = (H_2) target;
                n0.d analytics = holder.D;
                int audioTrack = ((m0.e_2) holder.h[value]
                        .e).i;
                analytics.N(
                        analytics.M(), 1033, new l1.c_2(21));
                break;
            }
            case 7:
                // The log line is written only when field l is set; the catch keeps any failure
                // while logging from escaping run().
                if (((r_2) target).l != null) {
                    try {
                        Log.i("ClearBleManager", "MTU negotiated=" + value);
                    } catch (Throwable throwable) {
                        Log.e("w", "Exception in Value callback", throwable);
                    }
                }
                break;
            default: {
                // Every kind not listed above ends up here and needs a J_2 target. It increments
                // counter a, queues a kind-16 TaskRunnable that applies PacketWriteCallback(value,
                // 6) to the queue's state, and then calls n(value).
                y_2 engine = ((J_2) target).b;
                i0.c_2 eventQueue = engine.h.F;
                PacketWriteCallback event =
                        new PacketWriteCallback(value, 6);
                // checkState throws IllegalStateException unless the calling thread's looper is
                // the one behind eventQueue.c, so this branch has to run on that thread.
                androidx.media3.common.util.Assertions.checkState(Looper.myLooper() == ((v_2) eventQueue.c).a.getLooper());
                eventQueue.a++;
                eventQueue.i(new TaskRunnable(16, eventQueue, event));
                Integer previousState = (Integer) eventQueue.e;
                eventQueue.n(value);
                break;
            }
        }
    }
}
