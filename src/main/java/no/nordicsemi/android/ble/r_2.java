package no.nordicsemi.android.ble;

// Smallest stand-in for a library class under a short name (Nordic ble BleManager with its MTU
// callback): the real class is not public or hides these members, so only what
// app/tasks/TaskRunnable and ActionRunnable uses is declared.
public class r_2 {
    public Object l;
}
