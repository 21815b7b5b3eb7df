/*
 * Fetches play info for the activity's video using its auth header name and token, then hands the
 * outcome to the UI thread. Success goes to PlayInfoApplyTask, and any Throwable goes to
 * PlayInfoErrorTask with kind 0.
 */
package app.player;

import app.api.PlayInfoClient;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

public final class PlayInfoFetchTask implements Runnable {
    public final NativeHlsPlayerActivity activity;
    public final int requestId;
    public final long startPosition;
    public final boolean autoplay;

    public PlayInfoFetchTask(NativeHlsPlayerActivity activity, int requestId, long startPosition, boolean autoplay) {
        this.activity = activity;
        this.requestId = requestId;
        this.startPosition = startPosition;
        this.autoplay = autoplay;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeHlsPlayerActivity nativeHlsPlayerActivity = this.activity;
        // The id, position and autoplay flag are fixed when the task is created, so the follow-up
        // tasks can check the id against the activity's current requestId.
        int id = this.requestId;
        long position = this.startPosition;
        boolean play = this.autoplay;
        try {
            PlayInfo fetch = PlayInfoClient.fetch(nativeHlsPlayerActivity.authHeaderName, nativeHlsPlayerActivity.authToken, nativeHlsPlayerActivity.videoId);
            nativeHlsPlayerActivity.runOnUiThread(new PlayInfoApplyTask(nativeHlsPlayerActivity, id, fetch, position, play));
        } catch (Throwable error) {
            nativeHlsPlayerActivity.runOnUiThread(new PlayInfoErrorTask(nativeHlsPlayerActivity, id, error, 0));
        }
    }
}
