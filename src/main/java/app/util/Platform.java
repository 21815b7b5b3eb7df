package app.util;

// Smallest stand-in for a library class under a short name (media3 Util: a static field read for
// its class initialisation): the real class is not public or hides these members, so only what
// app/ble/DelayedTask and DeferredAction uses is declared.
public final class Platform {
    public static String info;

    private Platform() {}
}
