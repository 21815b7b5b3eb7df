package app.gallabex.bridge;

// Smallest stand-in for a merged media3 analytics listener event (the decoder-counters event that
// TaskRunnable kind 3 sends through the analytics collector): only its constructor is used.
public final class AnalyticsEventTask {
    public final androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime;
    public final androidx.media3.exoplayer.DecoderCounters counters;
    public final int kind;

    public AnalyticsEventTask(androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime, androidx.media3.exoplayer.DecoderCounters counters, int kind) {
        this.eventTime = eventTime;
        this.counters = counters;
        this.kind = kind;
    }
}
