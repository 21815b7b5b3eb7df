package app.text;

import util.ErrorLogger;

/** String outline the compiler made from the dialog's counter texts; the same as ErrorLogger.formatUnknown. */
public final class TextFormat {
    private TextFormat() {
    }

    /** prefix + n + suffix. */
    public static String concat(int n, String prefix, String suffix) {
        return ErrorLogger.formatUnknown(n, prefix, suffix);
    }
}
