package app.events;

// Smallest stand-in for a library class under a short name (an unidentified library event bridge):
// the real class is not public or hides these members, so only what app/player/UiEventTask uses is
// declared.
public class EventBridge {
    public Dispatcher dispatcher;

    public interface Dispatcher {
        void post(int id, Object event);
    }
}
