package app.state;

// Smallest stand-in for a library class under a short name (a media3 listener-event target holding
// a mode): the real class is not public or hides these members, so only what
// app/ble/scan/PacketWriteCallback uses is declared.
public class StateHolder {
    public boolean modeOneSeen;
    public int mode;
}
