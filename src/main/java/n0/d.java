package n0;

// Smallest stand-in for a library class under a short name (media3 DefaultAnalyticsCollector): the
// real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public abstract class d {
    public Queue k;

    public abstract a_2 K(w0.C_2 mediaPeriodId);

    public abstract a_2 M();

    public abstract void N(a_2 eventTime, int eventFlag, Object event);

    public static class Queue {
        public Object e;
    }
}
