/*
 * Runnable that chooses its action by methodId. With id 0 it asks a BleDeviceManager to request a
 * scan and passes the flag through. With any other id it treats the target as a ServiceHolder and
 * sets the player's toggle state to the flag.
 */
package app.ble;

import app.player.BooleanEvent;
import app.player.PlayerCore;
import app.player.PlayerState;
import app.util.Platform;
import app.video.ServiceHolder;

public final class DeferredAction implements Runnable {
    public final boolean withDelay;
    public final Object manager;

    public DeferredAction(Object manager, boolean withDelay, int methodId) {
        this.methodId = methodId;
        this.manager = manager;
        this.withDelay = withDelay;
    }

    public final int methodId;

    @Override
    public final void run() {
        switch (methodId) {
            case 0:
                ((BleDeviceManager) manager).requestScan(withDelay);
                return;

            default: {
                PlayerState componentListener = ((ServiceHolder) manager).listener;
                String info = Platform.info;
                PlayerCore player = componentListener.player;
                // Listeners get event 23 only when the value actually changes, so running the same
                // action twice sends no duplicate event.
                if (player.toggleState != withDelay) {
                    player.toggleState = withDelay;
                    player.listeners.send(23, new BooleanEvent(1, withDelay));
                }
                return;
            }
        }
    }
}
