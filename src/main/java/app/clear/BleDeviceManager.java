/*
 * Holds three untyped fields whose contents depend on which constructor built the instance, and
 * each method casts them back to the types that constructor stored. The Context constructor
 * creates an app.ble.BleDeviceManager controller and two copy-on-write observer sets, and does the
 * process-wide ClearSDK log setup and Bluetooth state receiver registration once; the static
 * instance keeps this form for sessions to share. The ExtractorOutput constructor forwards
 * extractor calls and wraps type-3 tracks per id, the Looper constructor keeps a context, handler
 * and receiver for release(), and the audio constructor listens for Spatializer changes. Call a
 * method only on an instance from its matching constructor, because its casts assume those types.
 */
package app.clear;

import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.ExtractorOutput;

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

import app.ble.scan.ClearScanner;

import androidx.media3.common.util.Clock;
import androidx.media3.common.util.HandlerWrapper;

import java.util.concurrent.CopyOnWriteArraySet;

import m0.y_2;

import tech.brainco.clearsdk.ClearNative;

import z0.l_2;

public final class BleDeviceManager implements ExtractorOutput {

    /**
     * Volatile so that the double-checked locking in ClearDeviceSession sees a fully built
     * manager; it stays null until the first session creates one.
     */
    public static volatile BleDeviceManager instance;

    /**
     * Holds a float[16], a wrapped ExtractorOutput, an application Context, an
     * app.ble.BleDeviceManager or a Spatializer (possibly null), depending on the constructor.
     */
    public final Object controller;
    public final Object stateObservers;
    public final Object dataObservers;
    /**
     * Its meaning follows the constructor: SDK setup succeeded, immersive audio level is non-zero,
     * or a non-type-3 track has been requested through track().
     */
    public boolean initialized;

    /**
     * Two 4x4 float matrices and a timed queue; initialized stays false.
     */
    public BleDeviceManager() {
        controller = new float[16];
        stateObservers = new float[16];
        dataObservers = new androidx.media3.common.util.TimedValueQueue<>();
    }

    /**
     * Keeps the wrapped output and subtitle parser factory; the SparseArray caches one subtitle
     * track wrapper per track id.
     */
    public BleDeviceManager(ExtractorOutput output, androidx.media3.extractor.text.SubtitleParser.Factory factory) {
        this.controller = output;
        this.stateObservers = factory;
        dataObservers = new SparseArray<>();
    }

    /**
     * The handler is built on the playback looper and later runs the receiver unregistration in
     * release(); the receiver object gets its own handler on the event looper. initialized is not
     * set here.
     */
    public BleDeviceManager(NativeHlsPlayerActivity activity, Looper playbackLooper, Looper eventLooper, y_2 eventListener, Clock clock) {
        controller = activity.getApplicationContext();
        dataObservers = clock.createHandler(playbackLooper, null);
        stateObservers = new m0.a_2(this, clock.createHandler(eventLooper, null), eventListener);
    }

    /**
     * Copy-on-write sets let sessions add or remove observers while callbacks are being delivered.
     * initialized is false only when SDK setup throws; the exception message is then kept in
     * the controller's statusText.
     */
    public BleDeviceManager(Context context) {
        stateObservers = new CopyOnWriteArraySet<>();
        dataObservers = new CopyOnWriteArraySet<>();
        // The observer sets are assigned before the dispatchers are attached, so they already
        // exist when this instance is handed to them.
        this.controller = new app.ble.BleDeviceManager(context);
        ((app.ble.BleDeviceManager) this.controller).listener = new SessionStateDispatcher(1, this);
        ((app.ble.BleDeviceManager) this.controller).contactListener = new SessionDataDispatcher(1, this);
        // When the controller already reports the SDK as initialized, setup is skipped and success
        // stays true.
        boolean sdkReady = ((app.ble.BleDeviceManager) this.controller).sdkInitialized;
        boolean success = true;
        if (!sdkReady) {
            try {
                // The same level 5 goes to the scanner and, converted through levelOf, to the
                // native library.
                ClearScanner.logLevel = 5;
                ClearNative.cl_set_log_level(util.ErrorLogger.levelOf(5));
                Context controllerContext = ((app.ble.BleDeviceManager) this.controller).appContext;
                // 全局只注册一次蓝牙开关状态广播
                synchronized (ClearScanner.class) {
                    // ClearScanner.context doubles as the "receiver registered" flag; holding the
                    // class lock makes check and set atomic across managers, and the application
                    // context keeps the receiver independent of any activity.
                    if (ClearScanner.context == null) {
                        Context applicationContext = controllerContext.getApplicationContext();
                        androidx.core.content.ContextCompat.registerReceiver(applicationContext, ClearScanner.stateReceiver,
                                new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), 4);
                        ClearScanner.context = applicationContext;
                    }
                }
                ((app.ble.BleDeviceManager) this.controller).statusText = null;
                ((app.ble.BleDeviceManager) this.controller).sdkInitialized = true;
                Log.i("BleDeviceManager", "ClearSDK initialized and BLE state receiver registered");
            } catch (Throwable e) {
                Log.e("BleDeviceManager", "ClearSDK init failed", e);
                ((app.ble.BleDeviceManager) this.controller).statusText = e.getMessage();
                success = false;
            }
        }
        // True when setup was skipped or completed, false only after a caught Throwable.
        initialized = success;
    }

    /**
     * Attaches only when a context yields an AudioManager and disabled is null or false; otherwise
     * every field is null and initialized is false.
     */
    public BleDeviceManager(Context context, androidx.media3.exoplayer.trackselection.DefaultTrackSelector stateListener, Boolean disabled) {
        AudioManager audioManager;
        if (context == null) {
            audioManager = null;
        } else {
            audioManager = g0.b_2.t(context);
        }
        if (audioManager != null && (disabled == null || !disabled)) {
            Spatializer spatializer = audioManager.getSpatializer();
            controller = spatializer;
            // initialized reflects whether the immersive audio level is non-zero at construction
            // time.
            initialized = spatializer.getImmersiveAudioLevel() != 0;
            l_2 changeListener = new l_2(stateListener);
            dataObservers = changeListener;
            Looper looper = Looper.myLooper();
            // Throws when the calling thread has no Looper, because the state-change callbacks are
            // posted to a Handler on that thread.
            androidx.media3.common.util.Assertions.checkStateNotNull(looper);
            Handler handler = new Handler(looper);
            stateObservers = handler;
            spatializer.addOnSpatializerStateChangedListener(handler::post, changeListener);
            return;
        }
        controller = null;
        initialized = false;
        stateObservers = null;
        dataObservers = null;
    }

    // 根据源矩阵第三列的 x/z 分量构造绕 Y 轴的旋转矩阵
    public static void computeRotationMatrix(float[] R, float[] gravity) {
        // Starts from identity so the Y row and column and the translation entries stay untouched.
        Matrix.setIdentityM(R, 0);

        float g_z = gravity[10];
        float g_x = gravity[8];
        // Uses entries 8 and 10, the x and z of the third column in column-major order; with x = 3
        // and z = 4 the norm is 5, giving cos 0.8 and sin 0.6. If both are zero the divisions
        // produce NaN.
        float normsqrt = (float) Math.sqrt(g_x * g_x + g_z * g_z);

        // Column-major placement: cos at [0] and [10], +sin at [2], -sin at [8], which is a
        // rotation about the Y axis.
        float cos = R[0] = gravity[10] / normsqrt;
        float sin = gravity[8];
        R[2] = sin / normsqrt;
        R[8] = -sin / normsqrt;
        R[10] = cos;
    }

    public void release() {
        // Casts to HandlerWrapper, so only the Looper constructor's instances can be released.
        HandlerWrapper handlerWrapper = (HandlerWrapper) this.dataObservers;
        if (!initialized) {
            return;
        }
        // Unregistration runs on the playback handler; initialized is cleared at once, so a second
        // call returns early.
        handlerWrapper.post(() -> ((Context) controller).unregisterReceiver((m0.a_2) stateObservers));
        initialized = false;
    }

    @Override
    public void endTracks() {
        // Forwards endTracks first; then, only if a non-subtitle track was requested, sets i_2 on
        // every cached subtitle wrapper.
        SparseArray tracks = (SparseArray) this.dataObservers;
        ((ExtractorOutput) this.controller).endTracks();
        if (initialized) {
            for (int index = 0; index < tracks.size(); index++) {
                ((b1.l_2) tracks.valueAt(index)).i_2 = true;
            }
        }
    }

    /**
     * Passes the seek map straight through to the wrapped output.
     */
    @Override
    public void seekMap(SeekMap c_) {
        ((ExtractorOutput) controller).seekMap(c_);
    }

    /**
     * Non-type-3 tracks go straight to the wrapped output and set initialized; a type-3 track is
     * wrapped once per id, so track(5, 3) called twice returns the same wrapper and calls the
     * output's track only once.
     */
    @Override
    public TrackOutput track(int id, int type) {
        SparseArray tracks = (SparseArray) this.dataObservers;
        ExtractorOutput output = (ExtractorOutput) this.controller;
        if (type != 3) {
            initialized = true;
            return output.track(id, type);
        }
        b1.l_2 existing = (b1.l_2) tracks.get(id);
        if (existing != null) {
            return existing;
        }
        b1.l_2 created = new b1.l_2(output.track(id, type), (androidx.media3.extractor.text.SubtitleParser.Factory) stateObservers);
        tracks.put(id, created);
        return created;
    }
}
