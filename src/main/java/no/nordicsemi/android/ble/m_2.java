package no.nordicsemi.android.ble;

// Smallest stand-in for an R8-renamed library class (Nordic ble's package-private callback
// runnable): the real class is not public or hides these members, so only what
// app/ble/scan/PacketWriteCallback and app/tasks/TaskRunnable uses is declared.
public interface m_2 {
    void c(Object target);
}
