package f0;

// Smallest stand-in for a library class under a short name (media3 Timeline): the real class is not
// public or hides these members, so only what app/tasks/TaskRunnable and ActionRunnable uses is
// declared.
public abstract class S_2 {
    public abstract boolean p();

    public abstract Object g(Object periodUid, P_2 period);
}
