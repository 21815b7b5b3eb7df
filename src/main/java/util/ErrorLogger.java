package util;

import android.util.Log;

/**
 * Log helpers that the compiler outlined from several call sites. Callers reach the same outline
 * under more than one name; each such alias calls the one method that does the work.
 */
public final class ErrorLogger {
    private ErrorLogger() {}

    /** Logs a warning whose text is the given prefix followed by the throwable's message. */
    public static void logWithMessage(Throwable t, StringBuilder sb, String tag) {
        Log.w(tag, sb.append(t.getMessage()).toString(), t);
    }

    /** Same as logWithMessage. */
    public static void logError(Throwable t, StringBuilder sb, String tag) {
        logWithMessage(t, sb, tag);
    }

    /** Starts a message as prefix + n + suffix, for callers that append more. */
    public static StringBuilder buildMessage(int n, String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(n).append(suffix);
    }

    /** prefix + n + suffix, as a String. */
    public static String formatUnknown(int n, String prefix, String suffix) {
        return buildMessage(n, prefix, suffix).toString();
    }

    /** prefix + code. */
    public static String describe(int code, String prefix) {
        return prefix + code;
    }

    /** The page URL: the base (which ends in "wsPort=") followed by the port. */
    public static String buildUrl(int port, String base) {
        return describe(port, base);
    }

    /** a + b + c. */
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** Same as concat. */
    public static String startMessage(String first, String second, String third) {
        return concat(first, second, third);
    }

    /** Name of a WebSocket close code given as NanoWSD CloseCode ordinal + 1 (0 = none). */
    public static String closeCodeName(int code) {
        return code <= 0 ? "null" : fi.iki.elonen.NanoWSD.WebSocketFrame.CloseCode.values()[code - 1].name();
    }

    /** Wire value (1000..1015) of a close code given as CloseCode ordinal + 1. */
    public static int closeCodeValue(int code) {
        return fi.iki.elonen.NanoWSD.WebSocketFrame.CloseCode.values()[code - 1].getValue();
    }

    /**
     * Order of a Clear SDK log level: 0 verbose, 1 debug, 2 info, 3 warning, 4 error, 5 fatal,
     * 6 off. Values outside are clamped.
     */
    public static int levelOf(int level) {
        return Math.max(0, Math.min(6, level));
    }

    /** The android.util.Log-like priority ClearScanner logs a level with: 2 info, 3 warn, 4 error, 1 debug. */
    public static int priorityOf(int level) {
        int order = levelOf(level);
        if (order >= 2 && order <= 4) {
            return order;
        }
        return order == 5 ? 4 : 1;
    }
}
