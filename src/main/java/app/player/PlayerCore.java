package app.player;

// Smallest stand-in for a library class under a short name (media3 ExoPlayerImpl: analytics,
// listeners and render state): the real class is not public or hides these members, so only what
// app/ble/DelayedTask and DeferredAction uses is declared.
import app.analytics.AnalyticsCollector;

public class PlayerCore {
    public AnalyticsCollector analytics;
    public Listeners listeners;
    public Object renderTarget;
    public boolean toggleState;

    public interface Listeners {
        void send(int eventFlag, Object event);
    }
}
