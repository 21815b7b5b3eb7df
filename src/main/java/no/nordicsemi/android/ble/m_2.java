package no.nordicsemi.android.ble;

// Smallest stand-in for a library class under a short name (Nordic ble's package-private callback
// runnable): the real class is not public or hides these members, so only what
// app/ble/scan/PacketWriteCallback and app/tasks/TaskRunnable uses is declared.
public interface m_2 {
    void c(Object target);
}
