package O3;

// Smallest stand-in for a library class under a short name (scanner-compat
// BluetoothLeScannerCompat): the real class is not public or hides these members, so only what
// app/tasks/TaskRunnable and ActionRunnable uses is declared.
public abstract class b_2 {
    /** The scanner instance registered by the platform implementation. */
    public static b_2 a;

    /** The registered scanner (getScanner()). */
    public static b_2 v() {
        return a;
    }

    public abstract void X(Object filters, n_2 settings, no.nordicsemi.android.support.v18.scanner.ScanCallback callback, Object handler);

    public abstract void Y(no.nordicsemi.android.support.v18.scanner.ScanCallback callback);
}
