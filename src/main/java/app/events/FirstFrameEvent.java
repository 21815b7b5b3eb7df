package app.events;

// Smallest stand-in for a library class under a short name (media3 rendered-first-frame analytics
// event): the real class is not public or hides these members, so only what app/ble/DelayedTask and
// DeferredAction uses is declared.
import app.analytics.EventTime;

public class FirstFrameEvent {
    public final EventTime eventTime;
    public final Object output;
    public final long renderTimeMs;

    public FirstFrameEvent(EventTime eventTime, Object output, long renderTimeMs) {
        this.eventTime = eventTime;
        this.output = output;
        this.renderTimeMs = renderTimeMs;
    }
}
