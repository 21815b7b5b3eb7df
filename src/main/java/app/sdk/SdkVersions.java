package app.sdk;

/**
 * Version strings of the optional SDK modules, set by a module when it is present; an empty
 * string means the module is absent.
 */
public final class SdkVersions {
    public static String aVersion = "";
    public static String gVersion = "";
    public static String pVersion = "";
    public static String sVersion = "";
    public static String cVersion = "";
    public static String nVersion = "";
    public static String mVersion = "";
    public static String uVersion = "";
    public static String vVersion = "";
    public static String zVersion = "";
    public static String lVersion = "";
    public static String tVersion = "";
    public static String rVersion = "";

    private SdkVersions() {
    }
}
