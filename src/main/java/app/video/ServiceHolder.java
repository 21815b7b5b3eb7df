package app.video;

// Smallest stand-in for a library class under a short name (media3 renderer EventDispatcher: its
// listener): the real class is not public or hides these members, so only what app/ble/DelayedTask
// and DeferredAction uses is declared.
import app.player.PlayerState;

public class ServiceHolder {
    public PlayerState listener;
}
