/*
 * Runnable wrapper that applies one fixed playback rate to the activity, passing true as
 * setPlaybackRate's second argument.
 */
package app.player;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

public final class PlaybackRateTask implements Runnable {
    public final NativeHlsPlayerActivity activity;
    public final float rate;

    public PlaybackRateTask(NativeHlsPlayerActivity activity, float rate) {
        this.activity = activity;
        this.rate = rate;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.setPlaybackRate(this.rate, true);
    }
}
