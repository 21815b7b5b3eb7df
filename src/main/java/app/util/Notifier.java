package app.util;

// Smallest stand-in for a library class under a short name (media3 ListenerSet.Event): the real
// class is not public or hides these members, so only what app/player/UiEventTask uses is declared.
public interface Notifier {
    void send(Object listener);
}
