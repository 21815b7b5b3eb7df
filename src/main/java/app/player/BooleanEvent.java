package app.player;

// Smallest stand-in for a library class under a short name (media3 listener event carrying a
// boolean): the real class is not public or hides these members, so only what app/ble/DelayedTask
// and DeferredAction uses is declared.
public class BooleanEvent {
    public final int kind;
    public final boolean value;

    public BooleanEvent(int kind, boolean value) {
        this.kind = kind;
        this.value = value;
    }
}
