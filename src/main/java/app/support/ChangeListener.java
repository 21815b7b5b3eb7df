package app.support;

// Smallest stand-in for an R8-renamed library class (a media3 change listener passed to a listener-
// event constructor): the real class is not public or hides these members, so only what
// app/ble/scan/PacketWriteCallback uses is declared.
public interface ChangeListener {
}
