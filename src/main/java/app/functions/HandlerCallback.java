package app.functions;

// Smallest stand-in for a library class under a short name (Nordic ble's package-private
// BleManagerHandler.ConnectionObserverRunnable): the real class is not public or hides these
// members, so only what app/ble/scan/PacketWriteCallback uses is declared.
import app.tasks.ActionHandler;

public interface HandlerCallback {
    void invoke(ActionHandler target);
}
