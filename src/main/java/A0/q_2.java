package A0;

// Smallest stand-in for a library class under a short name (scanner-compat handler holder of a
// ScanCallbackWrapper): the real class is not public or hides these members, so only what
// app/tasks/TaskRunnable and ActionRunnable uses is declared.
public class q_2 {
    public Object i;
}
