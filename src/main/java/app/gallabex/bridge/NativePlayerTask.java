/*
 * Opens the native HLS player activity with the given playback settings and reports the outcome
 * through shared objects. The creating thread can wait on `doneLatch` and then read `started`.
 * `started` becomes true only if startActivity returned without throwing.
 */
package app.gallabex.bridge;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NativePlayerTask implements Runnable {
    /**
     * Shared with the waiting thread; it stays false when the launch fails.
     */
    public final AtomicBoolean started;
    public final float playbackRate;
    public final boolean autoPlay;
    public final String title;
    public final String resizeMode;
    public final String authHeaderName;
    public final String authToken;
    public final String videoId;
    public final DeviceEventHandler handler;
    public final String sessionId;
    public final String stepId;
    /**
     * Counted down exactly once per run, whether or not the launch succeeded.
     */
    public final CountDownLatch doneLatch;
    public final String coverUrl;

    public NativePlayerTask(DeviceEventHandler handler, String sessionId, String videoId, String stepId,
            String title, String coverUrl, float rate, boolean autoPlayFlag, String resizeMode,
            String authHeaderName, String authToken, AtomicBoolean startedFlag, CountDownLatch latch) {
        this.handler = handler;
        this.sessionId = sessionId;
        this.videoId = videoId;
        this.stepId = stepId;
        this.title = title;
        this.coverUrl = coverUrl;
        this.playbackRate = rate;
        this.autoPlay = autoPlayFlag;
        this.resizeMode = resizeMode;
        this.authHeaderName = authHeaderName;
        this.authToken = authToken;
        this.started = startedFlag;
        this.doneLatch = latch;
    }

    @Override
    public final void run() {
        // Throws at once if the handler is null.
        handler.getClass();
        Context ctx = handler.activity;
        try {
            NativeHlsPlayerActivity.postToActive("");
            Intent intent = NativeHlsPlayerActivity.createIntent(ctx, sessionId, videoId, stepId, title, coverUrl, playbackRate, autoPlay, resizeMode, authHeaderName, authToken);
            ctx.startActivity(intent);
            started.set(true);
        } catch (Throwable e) {
            // Any launch failure is logged and swallowed, so the caller learns of it only through
            // `started`.
            Log.w("MainActivity", "Open native HLS player failed", e);
        } finally {
            // Counting down in finally releases the waiter even after an exception.
            doneLatch.countDown();
        }
    }
}
