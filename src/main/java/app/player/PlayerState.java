package app.player;

// Smallest stand-in for a library class under a short name (media3 ExoPlayerImpl.ComponentListener:
// its player): the real class is not public or hides these members, so only what
// app/ble/DelayedTask and DeferredAction uses is declared.
public class PlayerState {
    public PlayerCore player;
}
