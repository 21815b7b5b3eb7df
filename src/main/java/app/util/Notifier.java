package app.util;

// Smallest stand-in for an R8-renamed library class (media3 ListenerSet.Event): the real class is
// not public or hides these members, so only what app/player/UiEventTask uses is declared.
public interface Notifier {
    void send(Object listener);
}
