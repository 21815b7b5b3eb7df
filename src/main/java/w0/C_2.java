package w0;

// Smallest stand-in for a library class under a short name (media3 MediaPeriodId): the real class
// is not public or hides these members, so only what app/tasks/TaskRunnable and ActionRunnable uses
// is declared.
public abstract class C_2 {
    public Object a;

    public abstract boolean b();
}
