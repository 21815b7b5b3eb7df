package app.analytics;

// Smallest stand-in for a library class under a short name (media3 AnalyticsListener.EventTime):
// the real class is not public or hides these members, so only what app/ble/DelayedTask and
// DeferredAction uses is declared.
public class EventTime {
}
