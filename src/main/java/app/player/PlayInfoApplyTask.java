/*
 * Applies a fetched PlayInfo to the activity and starts a new player from the requested position
 * with the requested autoplay setting. The requestId check drops results that belong to an older
 * request or arrive while the activity is finishing.
 */
package app.player;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

public final class PlayInfoApplyTask implements Runnable {
    public final NativeHlsPlayerActivity activity;
    public final int requestId;
    public final PlayInfo result;
    public final long startPosition;
    public final boolean autoplay;

    public PlayInfoApplyTask(NativeHlsPlayerActivity activity, int requestId, PlayInfo result, long startPosition, boolean autoplay) {
        this.activity = activity;
        this.requestId = requestId;
        this.result = result;
        this.startPosition = startPosition;
        this.autoplay = autoplay;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeHlsPlayerActivity nativeHlsPlayerActivity = this.activity;
        if (this.requestId != nativeHlsPlayerActivity.requestId || nativeHlsPlayerActivity.isFinishing()) {
            return;
        }
        nativeHlsPlayerActivity.loadInProgress = false;
        nativeHlsPlayerActivity.applyPlayInfo(this.result);
        // The old player is released before startPlayer, so the new player replaces it rather than
        // running alongside it.
        nativeHlsPlayerActivity.releasePlayer();
        nativeHlsPlayerActivity.startPlayer(this.startPosition, this.autoplay);
    }
}
