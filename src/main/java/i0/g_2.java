package i0;

// Smallest stand-in for a library class under a short name (media3 ListenerSet.Event under its
// obfuscated method name): the real class is not public or hides these members, so only what
// app/gallabex/bridge/CallbackAdapter uses is declared.
public interface g_2 {
    void c(Object listener);
}
