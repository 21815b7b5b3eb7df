package app.util;

/**
 * Help-link text for the analytics SDK's diagnostic messages, by document id ("66946", "67310",
 * ...). The base is the system property gallabex.helpUrl when set.
 */
public final class ListUtil {
    private ListUtil() {
    }

    public static String lookup(String docId) {
        return System.getProperty("gallabex.helpUrl", "https://developer.umeng.com/docs/") + docId;
    }
}
