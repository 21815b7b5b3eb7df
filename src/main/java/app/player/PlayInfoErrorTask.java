/*
 * Reports a failed play-info fetch to the activity as an error. A result for a request other than
 * the current requestId, or one that arrives while the activity is finishing, is dropped.
 * Otherwise the loading flag is cleared and showError receives a status, a code and the exception
 * message. The fetch task posts this with kind 0.
 */
package app.player;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

public final class PlayInfoErrorTask implements Runnable {
    public final int kind;
    public final NativeHlsPlayerActivity activity;
    public final int requestId;
    public final Throwable error;

    public PlayInfoErrorTask(NativeHlsPlayerActivity activity, int requestId, Throwable error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requestId = requestId;
        this.error = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                NativeHlsPlayerActivity nativeHlsPlayerActivity = this.activity;
                int currentId = nativeHlsPlayerActivity.requestId;
                // A mismatched id marks a stale request, and its failure is ignored.
                if (this.requestId != currentId || nativeHlsPlayerActivity.isFinishing()) {
                    return;
                }
                nativeHlsPlayerActivity.loadInProgress = false;
                Throwable failure = this.error;
                String message = failure.getMessage();
                // Generic failures report status 0 and code PLAY_INFO_FAILED. A PlayInfoException
                // supplies its own code and status instead, so PlayInfoException(404, code, msg)
                // yields status 404.
                int status = 0;
                String code = "PLAY_INFO_FAILED";
                if (failure instanceof PlayInfoException) {
                    PlayInfoException playInfoException = (PlayInfoException) failure;
                    code = playInfoException.errorCode;
                    status = playInfoException.errorStatus;
                }
                // The message may be null for an exception built without one, and it is passed on
                // as is.
                nativeHlsPlayerActivity.showError(status, code, message, true);
                return;
            }
            default: {
                // Any other kind runs the same steps as kind 0.
                NativeHlsPlayerActivity nativeHlsPlayerActivity = this.activity;
                int currentId = nativeHlsPlayerActivity.requestId;
                if (this.requestId != currentId || nativeHlsPlayerActivity.isFinishing()) {
                    return;
                }
                nativeHlsPlayerActivity.loadInProgress = false;
                Throwable failure = this.error;
                String message = failure.getMessage();
                int status = 0;
                String code = "PLAY_INFO_FAILED";
                if (failure instanceof PlayInfoException) {
                    PlayInfoException playInfoException = (PlayInfoException) failure;
                    code = playInfoException.errorCode;
                    status = playInfoException.errorStatus;
                }
                nativeHlsPlayerActivity.showError(status, code, message, true);
                return;
            }
        }
    }
}
