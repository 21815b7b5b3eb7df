package i0;

// Smallest stand-in for a library class under a short name (media3 BackgroundThreadStateHandler):
// the real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public abstract class c_2 {
    public int a;
    public Object c;
    public Object e;
    public Object f_3;

    public abstract void i(Runnable runnable);

    public abstract void n(Object state);
}
