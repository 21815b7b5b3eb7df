package app.util;

// Smallest stand-in for a library class under a short name (media3 ListenerSet.ListenerHolder, a
// private class): the real class is not public or hides these members, so only what
// app/player/UiEventTask uses is declared.
public class Subscription {
    public Object listener;
    public Flags progress;
    public boolean notified;
    public boolean cancelled;

    public interface Flags {
        void report(int flag);
    }
}
