/*
 * Turns ExoPlayer callbacks into activity UI changes and emitted events. Changes in playing state
 * update the play button and emit play or pause. Errors are mapped to a status and code for
 * showError. State changes drive the loading bar, the retry layout, the ended flag, and the
 * one-second progress ticker and refresh scheduling that ControlClickListener also uses.
 */
package app.player;

import android.os.Handler;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

public final class PlayerEventListener implements Player.Listener {
    public final NativeHlsPlayerActivity activity;

    public PlayerEventListener(NativeHlsPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsPlayingChanged(boolean playWhenReady) {
        NativeHlsPlayerActivity nativeHlsPlayerActivity = this.activity;
        nativeHlsPlayerActivity.updatePlayButton(playWhenReady);
        nativeHlsPlayerActivity.emitEvent(0, playWhenReady ? "play" : "pause", null);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException playbackError) {
        NativeHlsPlayerActivity nativeHlsPlayerActivity = this.activity;
        // Use the status of the first HTTP failure in the cause chain
        int status = 0;
        // Walks the cause chain. The first InvalidResponseCodeException wins, and without one the status
        // stays 0.
        for (Throwable cause = playbackError; cause != null; cause = cause.getCause()) {
            if (cause instanceof InvalidResponseCodeException) {
                status = ((InvalidResponseCodeException) cause).responseCode;
                break;
            }
        }
        // HTTP 401 or 403 maps to AUTH_EXPIRED. Anything else uses PlaybackException's numeric
        // errorCode as a string, so a 404 reports String.valueOf(errorCode), not 404.
        boolean authExpired = status == 401 || status == 403;
        nativeHlsPlayerActivity.showError(status, authExpired ? "AUTH_EXPIRED" : String.valueOf(playbackError.errorCode), playbackError.getMessage(), true);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int playbackState) {
        NativeHlsPlayerActivity nativeHlsPlayerActivity = this.activity;
        PeriodicTask progressTicker = nativeHlsPlayerActivity.progressTicker;
        Handler handler = nativeHlsPlayerActivity.handler;
        // 2 is Player.STATE_BUFFERING, 3 is STATE_READY and 4 is STATE_ENDED. STATE_IDLE (1) takes
        // no action.
        if (playbackState == 2) {
            nativeHlsPlayerActivity.loadingBar.setVisibility(0);
            nativeHlsPlayerActivity.updateControls();
            nativeHlsPlayerActivity.emitEvent(0, "loading", null);
            return;
        }
        if (playbackState != 3) {
            if (playbackState == 4) {
                // The final position is captured before the saved resume point is cleared, so that
                // point does not survive a completed play.
                nativeHlsPlayerActivity.capturePosition();
                nativeHlsPlayerActivity.clearSavedPosition();
                // The ended flag makes the ended event fire once per play, and
                // ControlClickListener's restart resets the flag.
                if (!nativeHlsPlayerActivity.ended) {
                    nativeHlsPlayerActivity.ended = true;
                    nativeHlsPlayerActivity.emitEvent(0, "ended", null);
                }
                // Both the progress ticker and the pending refresh are cancelled at the end, and
                // the retry layout becomes visible for replay.
                handler.removeCallbacks(progressTicker);
                handler.removeCallbacks(nativeHlsPlayerActivity.refreshRunnable);
                nativeHlsPlayerActivity.loadingBar.setVisibility(8);
                nativeHlsPlayerActivity.errorLayout.setVisibility(8);
                nativeHlsPlayerActivity.retryLayout.setVisibility(0);
                nativeHlsPlayerActivity.updateControls();
                return;
            }
            return;
        }
        // The ready state hides the loading bar, emits "ready", restarts the progress ticker and
        // schedules a refresh.
        nativeHlsPlayerActivity.loadingBar.setVisibility(8);
        // prepared is set on every transition into the ready state.
        nativeHlsPlayerActivity.prepared = true;
        nativeHlsPlayerActivity.updateControls();
        nativeHlsPlayerActivity.updateProgress();
        nativeHlsPlayerActivity.emitEvent(0, "ready", null);
        handler.removeCallbacks(progressTicker);
        handler.postDelayed(progressTicker, 1000L);
        nativeHlsPlayerActivity.scheduleRefresh();
    }
}
