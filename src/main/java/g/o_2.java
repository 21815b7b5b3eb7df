package g;

// Smallest stand-in for a library class under a short name (appcompat SerialExecutor): the real
// class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public abstract class o_2 {
    public abstract void a();
}
