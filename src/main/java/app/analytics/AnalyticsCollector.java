package app.analytics;

// Smallest stand-in for an R8-renamed library class (media3 DefaultAnalyticsCollector): the real
// class is not public or hides these members, so only what app/ble/DelayedTask and DeferredAction
// uses is declared.
public abstract class AnalyticsCollector {
    public abstract EventTime createEventTime();

    public abstract void sendEvent(EventTime eventTime, int eventFlag, Object event);
}
