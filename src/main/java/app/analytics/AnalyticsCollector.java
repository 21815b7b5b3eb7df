package app.analytics;

// Smallest stand-in for a library class under a short name (media3 DefaultAnalyticsCollector): the
// real class is not public or hides these members, so only what app/ble/DelayedTask and
// DeferredAction uses is declared.
public abstract class AnalyticsCollector {
    public abstract EventTime createEventTime();

    public abstract void sendEvent(EventTime eventTime, int eventFlag, Object event);
}
