package O3;

// Smallest stand-in for a library class under a short name (scanner-compat
// BluetoothLeScannerImplLollipop): the real class is not public or hides these members, so only
// what app/tasks/TaskRunnable and ActionRunnable uses is declared.
public abstract class f_2 extends b_2 {
    public abstract no.nordicsemi.android.support.v18.scanner.ScanResult d0(android.bluetooth.le.ScanResult result);
}
