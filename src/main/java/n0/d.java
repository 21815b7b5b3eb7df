package n0;

// Smallest stand-in for a library class under a short name (media3 DefaultAnalyticsCollector): the
// real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public abstract class d {
    public Queue k;

    public abstract androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime K(androidx.media3.exoplayer.source.MediaSource.MediaPeriodId mediaPeriodId);

    public abstract androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime M();

    public abstract void N(androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime, int eventFlag, Object event);

    public static class Queue {
        public Object e;
    }
}
