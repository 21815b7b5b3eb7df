package no.nordicsemi.android.ble;

// Smallest stand-in for an R8-renamed library class (Nordic ble BleManager with its MTU callback):
// the real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public class r_2 {
    public Object l;
}
