package g;

// Smallest stand-in for an R8-renamed library class (appcompat SerialExecutor): the real class is
// not public or hides these members, so only what app/tasks/TaskRunnable and ActionRunnable uses is
// declared.
public abstract class o_2 {
    public abstract void a();
}
