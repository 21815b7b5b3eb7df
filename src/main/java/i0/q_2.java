package i0;

// Smallest stand-in for a library class under a short name (media3 NetworkTypeObserver): the real
// class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public abstract class q_2 {
    public java.util.concurrent.Executor a;

    public abstract void c(int networkType);
}
