package f0;

// Smallest stand-in for a library class under a short name (media3 Timeline.Period): the real class
// is not public or hides these members, so only what app/tasks/TaskRunnable and ActionRunnable uses
// is declared.
public class P_2 {
    public long e;
}
