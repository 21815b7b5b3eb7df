package app.gallabex.bridge;

// Smallest stand-in for a merged media3 analytics listener event (the decoder-counters event that
// TaskRunnable kind 3 sends through the analytics collector): only its constructor is used.
public final class AnalyticsEventTask {
    public final n0.a_2 eventTime;
    public final m0.f_2 counters;
    public final int kind;

    public AnalyticsEventTask(n0.a_2 eventTime, m0.f_2 counters, int kind) {
        this.eventTime = eventTime;
        this.counters = counters;
        this.kind = kind;
    }
}
