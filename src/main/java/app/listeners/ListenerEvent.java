package app.listeners;

// Smallest stand-in for a library class under a short name (media3 listener event): the real class
// is not public or hides these members, so only what app/ble/DelayedTask and DeferredAction uses is
// declared.
public class ListenerEvent {
    public final int kind;

    public ListenerEvent(int kind) {
        this.kind = kind;
    }
}
