/*
 * Runs one of thirty actions on a target object and one argument, chosen by a kind code, after
 * casting both to the types that kind expects. The actions cover player video size and surface
 * changes, decoder-counter analytics events, HTTP preloading to a file, WebSocket broadcasts, BLE
 * scan-result forwarding with throttling, a main-thread BLE connect, network-type detection,
 * playlist timeline updates and media-metrics reporting. Kind 16 is the task that ActionRunnable's
 * default branch queues. Kind 12 may repost a copy of itself to the main thread. Any kind outside
 * 0 to 28 falls to the default branch.
 */
package app.tasks;

import C0.J_2;

import androidx.activity.OnBackPressedDispatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.media3.ui.PlayerView;

import app.ble.BleDeviceManager;
import app.ble.scan.ClearDevice;
import app.ble.scan.PacketWriteCallback;
import app.gallabex.bridge.AnalyticsEventTask;
import app.gallabex.bridge.DeviceEventHandler;
import app.eeg.EegWebSocketManager;
import app.eeg.WebSocketServer;
import app.eeg.WebSocketSession;
import app.signal.SignalMessage;
import util.ErrorLogger;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

import androidx.media3.common.Timeline;
import androidx.media3.common.VideoSize;

import g.z_2;

import i0.v_2;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import m0.A_2;
import m0.B_2;
import m0.Z_2;
import m0.e0_2;
import m0.x_2;
import m0.y_2;

import androidx.media3.exoplayer.source.MediaSource;

// 按 kind 分派执行的任务
public final class TaskRunnable implements Runnable {

    public final int kind;

    public final Object target;

    public final Object arg;

    /**
     * Values are stored uncast. A target or arg of the wrong type for its kind only fails with
     * ClassCastException when run() executes.
     */
    public TaskRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((androidx.core.content.res.ResourcesCompat.FontCallback) target).onFontRetrieved(
                        (android.graphics.Typeface) arg);
                break;
            case 1: {
                C.i holder = (C.i) target;
                VideoSize videoSize = (VideoSize) arg;
                ((C0.d) holder.j).g.a(videoSize);
                break;
            }
            case 2: {
                J_2 holder = (J_2) target;
                VideoSize videoSize = (VideoSize) arg;
                y_2 engine = holder.b;
                B_2 player = engine.h;
                // The size is stored on the player before listeners are notified, so anything
                // reading i0_3 during that dispatch sees the new value.
                player.i0_3 = videoSize;
                player.m.e(25, new x_2(videoSize));
                break;
            }
            case 3: {
                J_2 holder = (J_2) target;
                androidx.media3.exoplayer.DecoderCounters counters = (androidx.media3.exoplayer.DecoderCounters) arg;
                // 仅获取并释放锁
                synchronized (counters) {}
                // The empty synchronized block waits until any thread holding counters lets go of
                // it, so the event below is recorded only after that.
                y_2 engine = holder.b;
                n0.d analytics = engine.h.s;
                // The event time is built from the media period id held in analytics.k.e, and that
                // time is also passed into the event task.
                androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime = analytics.K((MediaSource.MediaPeriodId) analytics.k.e);
                analytics.N(eventTime, 1020, new AnalyticsEventTask(eventTime, counters, 18));
                break;
            }
            case 4: {
                D0.l_2 holder = (D0.l_2) target;
                android.graphics.SurfaceTexture newTexture = (android.graphics.SurfaceTexture) arg;
                // The old texture and surface are captured before the fields are overwritten so
                // they can still be released once every player has the new surface.
                android.graphics.SurfaceTexture oldOut = holder.n;
                android.view.Surface oldSurface = holder.o;
                android.view.Surface newSurface = new android.view.Surface(newTexture);
                holder.n = newTexture;
                holder.o = newSurface;
                // 绑定到所有播放器
                for (y_2 player : (CopyOnWriteArrayList<y_2>) holder.h) {
                    player.h.u0(newSurface);
                }
                // 自动释放旧资源
                if (oldOut != null) oldOut.release();
                if (oldSurface != null) oldSurface.release();
                break;
            }
            case 5: {
                DeviceEventHandler handler = (DeviceEventHandler) target;
                String deviceName = (String) arg;
                android.app.Activity activity = handler.activity;
                // The toast is shown only while the activity is neither finishing nor destroyed;
                // otherwise the connection notice is dropped silently.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    android.widget.Toast.makeText(
                            activity,
                            "设备 " + deviceName
                                    + " 已连接，脑电数据已就绪",
                            android.widget.Toast.LENGTH_SHORT
                    ).show();
                }
                break;
            }
            case 6: {
                String srcUrl = (String) target;
                File targetFile = (File) arg;
                // In this kind target is the source URL and arg is the destination file. The
                // download goes to a .tmp sibling and replaces the target only after the copy has
                // finished.
                android.util.Log.d("ResourceCacheManager", "Preloading: " + srcUrl);
                java.net.HttpURLConnection connection = null;
                try {
                    connection = (java.net.HttpURLConnection)
                            new java.net.URL(srcUrl).openConnection();
                    // Connecting may take at most 10 s, and each read may wait at most 60 s.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(60000);
                    // Any status other than 200 leaves through break. break inside try still runs
                    // the finally block, so the connection is disconnected on that path too.
                    if (connection.getResponseCode()
                            != java.net.HttpURLConnection.HTTP_OK) {
                        break;
                    }
                    File targetDir = targetFile.getParentFile();
                    if (targetDir != null && !targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    File tmpFile = new File(targetDir,
                            targetFile.getName() + ".tmp");
                    try (java.io.InputStream is =
                                  connection.getInputStream();
                         java.io.FileOutputStream fos =
                                 new java.io.FileOutputStream(tmpFile)) {
                        // The body is copied in chunks of at most 16 KiB until read returns -1 at
                        // end of stream.
                        byte[] buffer = new byte[16384];
                        int read;
                        while ((read = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, read);
                        }
                        fos.flush();
                    }
                    // 先写临时文件，再替换目标文件
                    if (targetFile.exists()) targetFile.delete();
                    tmpFile.renameTo(targetFile);
                    android.util.Log.d("ResourceCacheManager",
                            "Preload done: " + srcUrl);
                } catch (java.io.IOException e) {
                    android.util.Log.w("ResourceCacheManager",
                            "Preload failed: " + srcUrl, e);
                } finally {
                    if (connection != null) connection.disconnect();
                }
                break;
            }
            case 7: {
                NativeHlsPlayerActivity activity =
                        (NativeHlsPlayerActivity) target;
                String mode = (String) arg;
                activity.setResizeMode(mode, true);
                break;
            }
            case 8: {
                EegWebSocketManager manager = (EegWebSocketManager) target;
                String payload = (String) arg;
                try {
                    WebSocketServer server = manager.server;
                    // Nothing is sent when there is no server, no session or an empty payload. A
                    // null payload throws at isEmpty() and is logged by the outer catch.
                    if (server == null || server.sessions.isEmpty()) {
                        break;
                    }
                    if (payload.isEmpty()) {
                        break;
                    }
                    for (Object item : server.sessions) {
                        WebSocketSession session = (WebSocketSession) item;
                        // Each session has its own try, so a failed send is logged and the loop
                        // goes on to the remaining sessions.
                        try {
                            // Only sessions whose state equals 3 (OPEN) receive the payload.
                            if (session.state == 3) {
                                session.send(payload);
                            }
                        } catch (Throwable throwable) {
                            ErrorLogger.logWithMessage(
                                    throwable, new StringBuilder("Broadcast raw event failed: "), "EEGWebSocketServer"
                            );
                        }
                    }
                } catch (Throwable throwable) {
                    ErrorLogger.logWithMessage(
                            throwable, new StringBuilder("Broadcast raw event failed: "), "EEGWebSocketManager"
                    );
                }
                break;
            }
            case 9: {
                EegWebSocketManager manager = (EegWebSocketManager) target;
                SignalMessage message = (SignalMessage) arg;
                try {
                    WebSocketServer server = manager.server;
                    // The broadcast is skipped when there is no server or no session. Any
                    // Throwable from broadcastSignal is logged, not rethrown.
                    if (server != null && !server.sessions.isEmpty()) {
                        server.broadcastSignal(message);
                    }
                } catch (Throwable throwable) {
                    ErrorLogger.logWithMessage(
                            throwable, new StringBuilder("Broadcast EEG failed: "), "EEGWebSocketManager"
                    );
                }
                break;
            }
            case 10: {
                A0.q_2 holder = (A0.q_2) target;
                no.nordicsemi.android.support.v18.scanner.ScanResult result = (no.nordicsemi.android.support.v18.scanner.ScanResult) arg;
                ((O3.a_2) holder.i).h.onScanResult(4, result);
                break;
            }
            case 11: {
                O3.c_2 handler = (O3.c_2) target;
                java.util.List<android.bluetooth.le.ScanResult> results =
                        (java.util.List<android.bluetooth.le.ScanResult>) arg;
                long elapsedNow = android.os.SystemClock.elapsedRealtime();
                long usedTime = handler.a;
                O3.a_2 worker = handler.b;
                // A batch is accepted only if the last accepted time handler.a is no later than
                // now minus g.l plus 5. For example, with g.l = 1000 and a = 10000, now = 10990
                // gives 9995 and the batch is dropped, while now = 10996 gives 10001 and it is
                // accepted, setting a to 10996.
                long timeLimit = elapsedNow - worker.g.l + 5L;
                if (usedTime <= timeLimit) {
                    handler.a = elapsedNow;
                    O3.f_2 client = (O3.f_2) O3.b_2.v();
                    java.util.ArrayList<no.nordicsemi.android.support.v18.scanner.ScanResult> rawDevices =
                            new java.util.ArrayList<>();
                    for (android.bluetooth.le.ScanResult item : results) {
                        // Each platform ScanResult is converted by client.d0 into the
                        // support-library type before the whole list goes to worker.b.
                        rawDevices.add(client.d0(item));
                    }
                    worker.b(rawDevices);
                }
                break;
            }
            case 12: {
                BleDeviceManager manager = (BleDeviceManager) target;
                ClearDevice device = (ClearDevice) arg;
                {
                    // connect must run on the main looper; off it, an identical task is
                    // posted, and that copy reaches the else branch.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // 切换到主线程再执行
                        manager.mainHandler.post(new TaskRunnable(12, manager, device));
                    } else {
                        manager.connect(device, false);
                    }
                }
                break;
            }
            case 13: {
                androidx.activity.ComponentActivity holder = (androidx.activity.ComponentActivity) target;
                OnBackPressedDispatcher runnable = (OnBackPressedDispatcher) arg;
                // This kind only registers an observer built from the dispatcher and the activity
                // on the activity's lifecycle; it runs no back-press logic itself.
                holder.getLifecycle().addObserver(new a.e_2(runnable, holder));
                break;
            }
            case 14: {
                g.o_2 holder = (g.o_2) target;
                Runnable work = (Runnable) arg;
                // The finally block makes holder.a() run even when work throws, and the exception
                // still propagates out of run().
                try {
                    work.run();
                } finally {
                    holder.a();
                }
                break;
            }
            case 15: {
                android.content.Context context =
                        (android.content.Context) target;
                androidx.media3.common.util.ConditionVariable callback = (androidx.media3.common.util.ConditionVariable) arg;
                android.media.AudioManager audioManager = (android.media.AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
                // The static field is filled before callback.open() is invoked.
                g0.b_2.h = audioManager;
                callback.open();
                break;
            }
            case 16: {
                i0.c_2 controller = (i0.c_2) target;
                PacketWriteCallback update = (PacketWriteCallback) arg;
                // The new state is computed from the current f_3 and stored before the event is
                // built. If the handler's looper thread is no longer alive, the state is still
                // updated but no event is dispatched.
                Object state = controller.f_3 = update.apply(controller.f_3);
                i0.b_2 event = new i0.b_2(controller, state, 1);
                v_2 handler = (v_2) controller.c;
                if (handler.a.getLooper().getThread().isAlive()) {
                    handler.c(event);
                }
                break;
            }
            case 17: {
                i0.q_2 listener = (i0.q_2) target;
                Context context = (Context) arg;
                // 注册网络变化广播接收器
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // The receiver is created and registered here but not stored in any field
                // reachable from this code.
                BroadcastReceiver receiver = new z_2(1, listener);
                context.registerReceiver(receiver, filter);
                break;
            }
            case 18: {
                z_2 context = (z_2) target;
                Context ctx = (Context) arg;
                i0.q_2 listener = (i0.q_2) context.b;
                // 将当前活动网络映射为网络类型代码
                int networkType = 0;
                ConnectivityManager cm = (ConnectivityManager)
                        ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    try {
                        NetworkInfo info = cm.getActiveNetworkInfo();
                        if (info == null || !info.isConnected()) {
                            networkType = 1;
                        } else {
                            switch (info.getType()) {
                                case ConnectivityManager.TYPE_MOBILE:
                                case ConnectivityManager.TYPE_MOBILE_DUN:
                                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                                    // getSubtype returns a TelephonyManager network-type constant.
                                    // Subtype 20 gives 9 only from API 29 on, and 0 on older
                                    // releases.
                                    switch (info.getSubtype()) {
                                        case 1:
                                        case 2:
                                            networkType = 3;
                                            break;
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 14:
                                        case 15:
                                        case 17:
                                            networkType = 4;
                                            break;
                                        case 13:
                                            networkType = 5;
                                            break;
                                        case 18:
                                            networkType = 2;
                                            break;
                                        case 20:
                                            networkType = Build.VERSION.SDK_INT >= 29 ? 9 : 0;
                                            break;
                                        default:
                                            networkType = 6;
                                            break;
                                    }
                                    break;
                                case ConnectivityManager.TYPE_WIFI:
                                    networkType = 2;
                                    break;
                                case ConnectivityManager.TYPE_WIMAX:
                                    networkType = 5;
                                    break;
                                case ConnectivityManager.TYPE_ETHERNET:
                                    networkType = 7;
                                    break;
                                default:
                                    networkType = 8;
                                    break;
                            }
                        }
                    } catch (SecurityException e) {
                        networkType = 0;
                    }
                }
                // On API 31 and above, code 5 is not reported directly. A telephony callback is
                // registered on executor listener.a and then unregistered, and listener.c(5) is
                // called here only if that throws a RuntimeException.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && networkType == 5) {
                    try {
                        TelephonyManager telephony = (TelephonyManager)
                                ctx.getSystemService(Context.TELEPHONY_SERVICE);
                        i0.o_2 callback = new i0.o_2(listener);
                        telephony.registerTelephonyCallback(
                                listener.a, callback);
                        telephony.unregisterTelephonyCallback(callback);
                    } catch (RuntimeException e) {
                        listener.c(5);
                    }
                } else {
                    listener.c(networkType);
                }
                break;
            }
            case 19: {
                B_2 player = (B_2) target;
                l1.x_2 result = (l1.x_2) arg;
                player.I -= result.c;
                if (result.d) {
                    player.J = result.e;
                    player.K = true;
                }
                if (player.I == 0) {
                    Timeline newTimeline = ((Z_2) result.f).a;
                    // Going from a non-empty to an empty timeline resets l0 to -1 and m0_3 to 0.
                    if (!player.k0.a.isEmpty() && newTimeline.isEmpty()) {
                        player.l0 = -1;
                        player.m0_3 = 0L;
                    }
                    if (!newTimeline.isEmpty()) {
                        java.util.List playlistTimelines =
                                java.util.Arrays.asList(((e0_2) newTimeline).h);
                        // The number of child timelines must equal player.p.size(), otherwise
                        // checkState throws. The i-th timeline is then stored in the i-th entry of
                        // p.
                        androidx.media3.common.util.Assertions.checkState(playlistTimelines.size()
                                == player.p.size());
                        for (int i = 0; i < playlistTimelines.size(); i++) {
                            ((A_2) player.p.get(i)).b = (Timeline) playlistTimelines.get(i);
                        }
                    }
                    boolean discontinuity = false;
                    // This value is Long.MIN_VALUE + 1, the media3 unset time, and it stays so
                    // unless a discontinuity with a changed media item is found below.
                    long discontinuityPositionMs = -9223372036854775807L;
                    if (player.K) {
                        // A change counts as a discontinuity when the period id differs from k0.b
                        // or when position d differs from k0.s.
                        boolean mediaItemChanged = !((Z_2) result.f).b.equals(
                                player.k0.b
                        ) || ((Z_2) result.f).d
                                != player.k0.s;
                        discontinuity = mediaItemChanged;
                        if (mediaItemChanged) {
                            // With an empty timeline, or when b.isAd() holds, d is used as-is;
                            // otherwise the period offset is added, e.g. d = 2000 and
                            // period.positionInWindowUs = 500 give 2500.
                            if (newTimeline.isEmpty()
                                    || ((Z_2) result.f).b.isAd()) {
                                discontinuityPositionMs =
                                        ((Z_2) result.f).d;
                            } else {
                                Z_2 info = (Z_2) result.f;
                                MediaSource.MediaPeriodId mediaPeriod = info.b;
                                long position = info.d;
                                Timeline.Period period = player.o;
                                newTimeline.getPeriodByUid(mediaPeriod.periodUid, period);
                                discontinuityPositionMs = position
                                        + period.positionInWindowUs;
                            }
                        }
                    }
                    // K is cleared whether or not a discontinuity was found, so the next batch
                    // starts without one.
                    player.K = false;
                    player.x0((Z_2) result.f,
                            1,
                            discontinuity, player.J,
                            discontinuityPositionMs, -1, false);
                }
                break;
            }
            case 20: {
                n0.i session = (n0.i) target;
                android.media.metrics.TrackChangeEvent event =
                        (android.media.metrics.TrackChangeEvent) arg;
                // Kinds 20 to 24 pass the android.media.metrics object unchanged to the matching
                // report method of session.d; these metrics types exist only from API 31 on.
                session.d.reportTrackChangeEvent(event);
                break;
            }
            case 21: {
                n0.i session = (n0.i) target;
                android.media.metrics.NetworkEvent event =
                        (android.media.metrics.NetworkEvent) arg;
                session.d.reportNetworkEvent(event);
                break;
            }
            case 22: {
                n0.i session = (n0.i) target;
                android.media.metrics.PlaybackErrorEvent event =
                        (android.media.metrics.PlaybackErrorEvent) arg;
                session.d.reportPlaybackErrorEvent(event);
                break;
            }
            case 23: {
                n0.i session = (n0.i) target;
                android.media.metrics.PlaybackMetrics metrics =
                        (android.media.metrics.PlaybackMetrics) arg;
                session.d.reportPlaybackMetrics(metrics);
                break;
            }
            case 24: {
                n0.i session = (n0.i) target;
                android.media.metrics.PlaybackStateEvent event =
                        (android.media.metrics.PlaybackStateEvent) arg;
                session.d.reportPlaybackStateEvent(event);
                break;
            }
            case 25:
                ((no.nordicsemi.android.ble.m_2) target).c((C.i) arg);
                break;
            case 26: {
                J_2 holder = (J_2) target;
                androidx.media3.exoplayer.DecoderCounters lock = (androidx.media3.exoplayer.DecoderCounters) arg;
                // 仅获取并释放锁
                synchronized (lock) {
                }
                y_2 engine = holder.b;
                n0.d analytics = engine.h.s;
                analytics.N(analytics.K((MediaSource.MediaPeriodId) analytics.k.e), 1013, new n0.c_2(10));
                break;
            }
            case 27: {
                c1.i view = (c1.i) target;
                androidx.media3.exoplayer.audio.AudioSink.AudioTrackConfig callback = (androidx.media3.exoplayer.audio.AudioSink.AudioTrackConfig) arg;
                J_2 dispatcher = ((o0.y_2) view.h).L0;
                Handler mainHandler = dispatcher.a;
                // When the dispatcher has no handler, the audio track config is not forwarded.
                if (mainHandler != null) {
                    mainHandler.post(new o0.g_2(dispatcher, callback, 9));
                }
                break;
            }
            case 28:
                ((android.widget.ImageView) ((PlayerView) target).findViewById(com.calrovo.gallabex.R.id.exo_image)).setImageBitmap((android.graphics.Bitmap) arg);
                break;
            // Every kind from 29 on, and any negative kind, reaches this branch. The loader is
            // found by the request's URI m in the map at buffer.h.i.k, and d(true) is then called
            // on it.
            default: {
                q0.q_2 callback = (q0.q_2) target;
                q0.j_2 rq = (q0.j_2) arg;
                c1.i buffer = callback.j;
                Uri taskUri = rq.m;
                r0.c_2 loaderTask = (r0.c_2) ((q0.k_2) buffer.h).i
                        .k.get(taskUri);
                loaderTask.d(true);
                break;
            }
        }
    }
}
