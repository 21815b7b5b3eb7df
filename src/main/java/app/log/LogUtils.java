package app.log;

import util.ErrorLogger;

/** Log outline used by DeviceEventListener; the same as ErrorLogger.logError. */
public final class LogUtils {
    private LogUtils() {
    }

    /** Logs prefix + the throwable's message, with the throwable, as a warning under tag. */
    public static void logError(Throwable error, StringBuilder prefix, String tag) {
        ErrorLogger.logError(error, prefix, tag);
    }
}
