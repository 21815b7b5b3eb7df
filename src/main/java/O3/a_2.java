package O3;

// Smallest stand-in for a library class under a short name (scanner-compat ScanCallbackWrapper):
// the real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
import java.util.List;

public abstract class a_2 {
    public Object f;
    public n_2 g;
    public no.nordicsemi.android.support.v18.scanner.ScanCallback h;
    public Object i;

    public abstract void b(List<no.nordicsemi.android.support.v18.scanner.ScanResult> results);
}
