package app.text;

/** String outline the compiler made from the dialog's counter texts. */
public final class TextFormat {
    private TextFormat() {
    }

    /** prefix + n + suffix. */
    public static String concat(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }
}
