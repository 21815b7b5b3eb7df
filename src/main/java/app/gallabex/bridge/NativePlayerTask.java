package app.gallabex.bridge;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The thread waiting on doneLatch is always released, and `started` is true only if startActivity
 * returned normally.
 */
public final class NativePlayerTask implements Runnable {
    public final AtomicBoolean started;
    public final float playbackRate;
    public final boolean autoPlay;
    public final String userAgent;
    public final String subtitleUrl;
    public final String coverUrl;
    public final String accessToken;
    public final String referer;
    public final DeviceEventHandler manager;
    public final String url;
    public final String cookie;
    public final CountDownLatch doneLatch;
    public final String title;

    public NativePlayerTask(DeviceEventHandler managerRef, String urlStr, String refererStr, String cookieStr,
            String agentStr, String titleStr, float rate, boolean autoPlayFlag, String subStr,
            String coverStr, String tokenStr, AtomicBoolean startedFlag, CountDownLatch latch) {
        this.manager = managerRef;
        this.url = urlStr;
        this.referer = refererStr;
        this.cookie = cookieStr;
        this.userAgent = agentStr;
        this.title = titleStr;
        this.playbackRate = rate;
        this.autoPlay = autoPlayFlag;
        this.subtitleUrl = subStr;
        this.coverUrl = coverStr;
        this.accessToken = tokenStr;
        this.started = startedFlag;
        this.doneLatch = latch;
    }

    @Override
    public final void run() {
        DeviceEventHandler mgr = this.manager;
        String portalUrl = this.url;
        String refererVal = this.referer;
        String cookieVal = this.cookie;
        String uaVal = this.userAgent;
        String titleStr = this.title;
        float rateF = this.playbackRate;
        boolean autoPlayVal = this.autoPlay;
        String subUrl = this.subtitleUrl;
        String coverUrl = this.coverUrl;
        String token = this.accessToken;
        AtomicBoolean flag = this.started;
        CountDownLatch done = this.doneLatch;
        // Throws at once if the manager is null.
        mgr.getClass();
        Context ctx = mgr.activity;
        try {
            NativeHlsPlayerActivity.postToActive("");
            Intent intent = NativeHlsPlayerActivity.createIntent(ctx, portalUrl, refererVal, cookieVal, uaVal, titleStr, rateF, autoPlayVal, subUrl, coverUrl, token);
            ctx.startActivity(intent);
            flag.set(true);
        } catch (Throwable e) {
            Log.w("MainActivity", "Open native HLS player failed", e);
        } finally {
            // Counted down in finally so the waiter never blocks after a failure.
            done.countDown();
        }
    }
}
