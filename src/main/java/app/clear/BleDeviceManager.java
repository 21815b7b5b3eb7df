package app.clear;

import E0.C_2;
import E0.I_2;
import E0.q_2;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Spatializer;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

import app.ble.BleDeviceController;

import app.ble.scan.BluetoothStateWatcher;

import i0.t_2;
import i0.v_2;

import java.util.concurrent.CopyOnWriteArraySet;

import m0.y_2;

import o0.u_2;

import tech.brainco.clearsdk.ClearNative;

import z0.l_2;

/**
 * Field types depend on the constructor used, and each method casts them to what its own
 * constructor stored. Calling a method on an instance built another way throws ClassCastException.
 */
public final class BleDeviceManager implements q_2 {

    /**
     * Volatile so the double-checked creation in ClearDeviceSession never sees a half-built
     * manager.
     */
    public static volatile BleDeviceManager instance;

    public final Object controller;
    public final Object stateObservers;
    public final Object dataObservers;
    public boolean initialized;

    public BleDeviceManager() {
        controller = new float[16];
        stateObservers = new float[16];
        dataObservers = new D0.f_2(6, false);
    }

    public BleDeviceManager(q_2 output, b1.h factory) {
        this.controller = output;
        this.stateObservers = factory;
        dataObservers = new SparseArray<>();
    }

    public BleDeviceManager(NativeHlsPlayerActivity activity, Looper playbackLooper, Looper eventLooper, y_2 eventListener, t_2 clock) {
        controller = activity.getApplicationContext();
        dataObservers = clock.a(playbackLooper, null);
        stateObservers = new m0.a_2(this, clock.a(eventLooper, null), eventListener);
    }

    /**
     * Copy-on-write sets let sessions add or remove observers while callbacks are being delivered.
     * initialized is false only when SDK setup throws; the exception message is then kept in
     * lastMessage.
     */
    public BleDeviceManager(Context context) {
        stateObservers = new CopyOnWriteArraySet<>();
        dataObservers = new CopyOnWriteArraySet<>();
        this.controller = new BleDeviceController(context);
        ((BleDeviceController) this.controller).listener = new SessionStateDispatcher(1, this);
        ((BleDeviceController) this.controller).contactListener = new SessionDataDispatcher(1, this);
        boolean sdkReady = ((BleDeviceController) this.controller).initialized;
        boolean success = true;
        // When the controller already reports the SDK as ready, setup is skipped and success stays
        // true.
        if (!sdkReady) {
            try {
                BluetoothStateWatcher.logLevel = 5;
                ClearNative.cl_set_log_level(B.b_2.g(5));
                Context controllerContext = ((BleDeviceController) this.controller).context;
                // 全局只注册一次蓝牙开关状态广播
                synchronized (BluetoothStateWatcher.class) {
                    if (BluetoothStateWatcher.appContext == null) {
                        Context applicationContext = controllerContext.getApplicationContext();
                        A.f_2.h(applicationContext, BluetoothStateWatcher.stateReceiver,
                                new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), 4);
                        BluetoothStateWatcher.appContext = applicationContext;
                    }
                }
                ((BleDeviceController) this.controller).lastMessage = null;
                ((BleDeviceController) this.controller).initialized = true;
                Log.i("BleDeviceManager", "ClearSDK initialized and BLE state receiver registered");
            } catch (Throwable e) {
                Log.e("BleDeviceManager", "ClearSDK init failed", e);
                ((BleDeviceController) this.controller).lastMessage = e.getMessage();
                success = false;
            }
        }
        initialized = success;
    }

    public BleDeviceManager(Context context, z0.q_2 stateListener, Boolean disabled) {
        AudioManager audioManager;
        if (context == null) {
            audioManager = null;
        } else {
            audioManager = g0.b_2.t(context);
        }
        // Without an AudioManager, or with disabled set to true, all fields stay null and
        // initialized is false.
        if (audioManager != null && (disabled == null || !disabled)) {
            Spatializer spatializer = audioManager.getSpatializer();
            controller = spatializer;
            initialized = spatializer.getImmersiveAudioLevel() != 0;
            l_2 changeListener = new l_2(stateListener);
            dataObservers = changeListener;
            Looper looper = Looper.myLooper();
            i0.a_2.k(looper);
            Handler handler = new Handler(looper);
            stateObservers = handler;
            spatializer.addOnSpatializerStateChangedListener(new u_2(handler), changeListener);
            return;
        }
        controller = null;
        initialized = false;
        stateObservers = null;
        dataObservers = null;
    }

    // 根据源矩阵第三列的 x/z 分量构造绕 Y 轴的旋转矩阵
    public static void computeRotationMatrix(float[] R, float[] gravity) {
        Matrix.setIdentityM(R, 0);

        float g_z = gravity[10];
        float g_x = gravity[8];
        float normsqrt = (float) Math.sqrt(g_x * g_x + g_z * g_z);

        float cos = R[0] = gravity[10] / normsqrt;
        float sin = gravity[8];
        R[2] = sin / normsqrt;
        R[8] = -sin / normsqrt;
        R[10] = cos;
    }

    /**
     * The cast runs before the flag check. The flag makes a second call a no-op, so the task is
     * posted only once.
     */
    public void release() {
        v_2 handlerWrapper = (v_2) this.dataObservers;
        if (!initialized) {
            return;
        }
        handlerWrapper.c(new A.a_2(22, this));
        initialized = false;
    }

    /**
     * Forwards first; then, if initialized, marks i_2 on every cached track.
     */
    @Override
    public void c() {
        SparseArray tracks = (SparseArray) this.dataObservers;
        ((q_2) this.controller).c();
        if (initialized) {
            for (int index = 0; index < tracks.size(); index++) {
                ((b1.l_2) tracks.valueAt(index)).i_2 = true;
            }
        }
    }

    @Override
    public void g(C_2 c_) {
        ((q_2) controller).g(c_);
    }

    /**
     * Types other than 3 pass straight through and set initialized. Type 3 is wrapped once per id
     * and cached, so a repeated id returns the same wrapper.
     */
    @Override
    public I_2 n(int id, int type) {
        SparseArray tracks = (SparseArray) this.dataObservers;
        q_2 output = (q_2) this.controller;
        if (type != 3) {
            initialized = true;
            return output.n(id, type);
        }
        b1.l_2 existing = (b1.l_2) tracks.get(id);
        if (existing != null) {
            return existing;
        }
        b1.l_2 created = new b1.l_2(output.n(id, type), (b1.h) stateObservers);
        tracks.put(id, created);
        return created;
    }
}
