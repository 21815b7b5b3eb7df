/*
 * Runs one of two activity jobs, chosen by kind. Kind 0 is a one-second progress ticker: while a
 * player exists it updates progress, saves the position, emits a progress event and reposts
 * itself. Once the player is gone it stops by not reposting. Any other kind calls refreshPlayInfo
 * once.
 */
package app.player;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

public final class PeriodicTask implements Runnable {
    public final int kind;
    public final NativeHlsPlayerActivity activity;

    public PeriodicTask(NativeHlsPlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeHlsPlayerActivity nativeHlsPlayerActivity = this.activity;
        switch (this.kind) {
            case 0:
                if (nativeHlsPlayerActivity.player != null) {
                    nativeHlsPlayerActivity.updateProgress();
                    nativeHlsPlayerActivity.savePosition(false);
                    nativeHlsPlayerActivity.emitEvent(0, "progress", null);
                    nativeHlsPlayerActivity.handler.postDelayed(this, 1000L);
                    return;
                }
                return;
            default:
                nativeHlsPlayerActivity.refreshPlayInfo();
                return;
        }
    }
}
