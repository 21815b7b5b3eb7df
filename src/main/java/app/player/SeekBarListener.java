/*
 * Listens to two seek bars in the player activity, chosen by kind: 0 is the position bar, and any
 * other kind is the volume bar. While the user drags the position bar, seeking is set and only the
 * time label follows the thumb. The actual seek happens once on release, after which the position
 * is captured and saved. Volume changes apply at once as a fraction.
 */
package app.player;

import android.widget.SeekBar;

import androidx.media3.exoplayer.ExoPlayer;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final NativeHlsPlayerActivity activity;

    public SeekBarListener(NativeHlsPlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    private final void onTrackingStartIgnored(SeekBar seekBar) {}

    private final void onTrackingStopIgnored(SeekBar seekBar) {}

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int listenerKind = this.kind;
        NativeHlsPlayerActivity nativeHlsPlayerActivity = this.activity;
        switch (listenerKind) {
            case 0:
                if (fromUser) {
                    ExoPlayer player = nativeHlsPlayerActivity.player;
                    if (player == null) {
                        return;
                    }
                    long duration = player.getDuration();
                    // A duration of 0 or below, such as an unknown length, leaves the label
                    // unchanged.
                    if (duration <= 0) {
                        return;
                    }
                    // Multiplying before dividing keeps precision in long math: a duration of
                    // 120000 ms with progress 250 of max 1000 gives 30000 ms.
                    nativeHlsPlayerActivity.positionText.setText(NativeHlsPlayerActivity.formatTime((duration * progress) / seekBar.getMax()));
                    return;
                }
                return;
            default:
                if (fromUser) {
                    // Progress is read as a percentage, so 40 becomes 0.4.
                    nativeHlsPlayerActivity.setVolume(progress / 100.0f, true);
                    return;
                }
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
                this.activity.seeking = true;
                return;
            default:
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
                NativeHlsPlayerActivity nativeHlsPlayerActivity = this.activity;
                ExoPlayer player = nativeHlsPlayerActivity.player;
                if (player != null) {
                    long duration = player.getDuration();
                    if (duration > 0) {
                        nativeHlsPlayerActivity.player.seekTo((duration * seekBar.getProgress()) / seekBar.getMax());
                    }
                }
                // Capture and save run even with no player or an unknown duration. seeking is
                // cleared last, so the flag stays up until the new position is stored.
                nativeHlsPlayerActivity.capturePosition();
                nativeHlsPlayerActivity.savePosition(true);
                nativeHlsPlayerActivity.seeking = false;
                return;
            default:
                return;
        }
    }
}
