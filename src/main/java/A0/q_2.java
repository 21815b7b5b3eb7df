package A0;

// Smallest stand-in for an R8-renamed library class (scanner-compat handler holder of a
// ScanCallbackWrapper): the real class is not public or hides these members, so only what
// app/tasks/TaskRunnable and ActionRunnable uses is declared.
public class q_2 {
    public Object i;
}
