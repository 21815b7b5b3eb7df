/*
 * Handles taps on the player activity's controls, with one listener class serving every button and
 * kind choosing the action. Each branch reads and writes the activity's public state (player,
 * controlsLocked, ended, positionMs, playbackRate, resizeMode) and then calls back into it. Most
 * branches end with updateControls. Playback actions act on the live ExoPlayer when one exists and
 * otherwise fall back to requestPlayback.
 */
package app.player;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

public final class ControlClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch: 0 is play/pause, 1, 4 and 6 close the activity, 2 toggles the
     * lock, 3 retries from the saved position, 5 restarts, 7 moves to the next playback rate, and
     * any other value switches the resize mode.
     */
    public final int kind;
    public final NativeHlsPlayerActivity activity;

    public ControlClickListener(NativeHlsPlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int clickKind = this.kind;
        NativeHlsPlayerActivity nativeHlsPlayerActivity = this.activity;
        switch (clickKind) {
            case 0: {
                ExoPlayer player = nativeHlsPlayerActivity.player;
                if (player != null) {
                    if (player.isPlaying()) {
                        // Pausing only clears playWhenReady, so the player keeps its current
                        // position.
                        nativeHlsPlayerActivity.player.setPlayWhenReady(false);
                        return;
                    }
                    // Resuming hides the retry layout (GONE), so the replay prompt shown when
                    // playback ends does not stay on screen once play starts again.
                    nativeHlsPlayerActivity.retryLayout.setVisibility(8);
                    nativeHlsPlayerActivity.updateControls();
                    nativeHlsPlayerActivity.player.setPlayWhenReady(true);
                    return;
                }
                return;
            }
            case 1: {
                nativeHlsPlayerActivity.finish();
                return;
            }
            case 2:
                nativeHlsPlayerActivity.controlsLocked = !nativeHlsPlayerActivity.controlsLocked;
                nativeHlsPlayerActivity.updateControls();
                return;
            case 3:
                // Retry requests playback from the last stored positionMs with autoplay on, rather
                // than from zero.
                nativeHlsPlayerActivity.requestPlayback(nativeHlsPlayerActivity.positionMs, true);
                return;
            case 4: {
                nativeHlsPlayerActivity.finish();
                return;
            }
            case 5: {
                // Restart from the beginning. The saved position is cleared first so a reload does
                // not resume at the old spot, and the end of this play reports "ended" again.
                nativeHlsPlayerActivity.controlsLocked = false;
                nativeHlsPlayerActivity.ended = false;
                nativeHlsPlayerActivity.updateControls();
                nativeHlsPlayerActivity.retryLayout.setVisibility(8);
                nativeHlsPlayerActivity.updateControls();
                nativeHlsPlayerActivity.clearSavedPosition();
                ExoPlayer player = nativeHlsPlayerActivity.player;
                // Without a player there is nothing to seek, so the position is zeroed and a fresh
                // playback is requested from 0.
                if (player == null) {
                    nativeHlsPlayerActivity.positionMs = 0L;
                    nativeHlsPlayerActivity.requestPlayback(0L, true);
                    return;
                }
                // With a live player the restart is a seek to 0 plus play, and the current media
                // item stays in place.
                player.seekTo(0L);
                nativeHlsPlayerActivity.player.setPlayWhenReady(true);
                Handler handler = nativeHlsPlayerActivity.handler;
                PeriodicTask progressTicker = nativeHlsPlayerActivity.progressTicker;
                handler.removeCallbacks(progressTicker);
                // The progress ticker restarts after one second; any pending tick is cancelled first.
                handler.postDelayed(progressTicker, 1000L);
                nativeHlsPlayerActivity.scheduleRefresh();
                return;
            }
            case 6: {
                nativeHlsPlayerActivity.finish();
                return;
            }
            case 7: {
                float[] rates = NativeHlsPlayerActivity.PLAYBACK_RATES;
                // Pick the first rate above the current one, wrapping around to the first entry
                int index = 0;
                float rate;
                while (true) {
                    // The loop scans five rates. If none of them exceeds the current rate plus
                    // 0.01, the choice wraps to rates[0].
                    if (index >= 5) {
                        rate = rates[0];
                        break;
                    }
                    rate = rates[index];
                    // The 0.01 margin stops a rate equal to the current one, up to float rounding,
                    // from being chosen again, so each tap moves on.
                    if (rate > nativeHlsPlayerActivity.playbackRate + 0.01F) {
                        break;
                    }
                    index++;
                }
                nativeHlsPlayerActivity.setPlaybackRate(rate, true);
                return;
            }
            default: {
                // Switch to the other resize mode, falling back to "fit"
                int index = 0;
                String mode;
                while (true) {
                    String[] modes = NativeHlsPlayerActivity.RESIZE_MODES;
                    // Two modes are scanned. A resizeMode that matches neither, null included,
                    // falls back to fit.
                    if (index >= 2) {
                        mode = "fit";
                        break;
                    }
                    if (TextUtils.equals(nativeHlsPlayerActivity.resizeMode, modes[index])) {
                        // (index + 1) % 2 picks the other entry: a match at 0 gives modes[1], and
                        // a match at 1 gives modes[0].
                        mode = modes[(index + 1) % 2];
                        break;
                    }
                    index++;
                }
                nativeHlsPlayerActivity.setResizeMode(mode, true);
                return;
            }
        }
    }
}
