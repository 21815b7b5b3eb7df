package O3;

// Smallest stand-in for a library class under a short name (scanner-compat
// ScanCallbackWrapperLollipop native callback): the real class is not public or hides these
// members, so only what app/tasks/TaskRunnable and ActionRunnable uses is declared.
public class c_2 {
    public long a;
    public a_2 b;
}
