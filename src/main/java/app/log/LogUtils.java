package app.log;

import android.util.Log;

/** Log outline used by DeviceEventListener. */
public final class LogUtils {
    private LogUtils() {
    }

    /** Logs prefix + the throwable's message, with the throwable, as a warning under tag. */
    public static void logError(Throwable error, StringBuilder prefix, String tag) {
        Log.w(tag, prefix.append(error.getMessage()).toString(), error);
    }
}
