package O3;

// Smallest stand-in for an R8-renamed library class (scanner-compat ScanCallbackWrapperLollipop
// native callback): the real class is not public or hides these members, so only what
// app/tasks/TaskRunnable and ActionRunnable uses is declared.
public class c_2 {
    public long a;
    public a_2 b;
}
