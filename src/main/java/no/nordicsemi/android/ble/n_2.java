package no.nordicsemi.android.ble;

// Smallest stand-in for a library class under a short name (Nordic ble's package-private
// BleManagerHandler.Loggable): the real class is not public or hides these members, so only what
// app/ble/scan/PacketWriteCallback uses is declared.
public interface n_2 {
    String d();
}
