package app.listeners;

// Smallest stand-in for an R8-renamed library class (media3 listener event): the real class is not
// public or hides these members, so only what app/ble/DelayedTask and DeferredAction uses is
// declared.
public class ListenerEvent {
    public final int kind;

    public ListenerEvent(int kind) {
        this.kind = kind;
    }
}
