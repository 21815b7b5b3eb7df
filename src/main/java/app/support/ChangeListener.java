package app.support;

// Smallest stand-in for a library class under a short name (a media3 change listener passed to a
// listener- event constructor): the real class is not public or hides these members, so only what
// app/ble/scan/PacketWriteCallback uses is declared.
public interface ChangeListener {
}
