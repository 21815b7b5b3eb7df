/*
 * Forwards each meditation value from the native SDK callback to the current listener of the
 * owning ClearDevice, ignoring the source string.
 */
package app.ble.scan;

import tech.brainco.clearjna.bridge.OnMeditationCallback;

public final class MeditationHandler implements OnMeditationCallback {
    public final ClearDevice device;

    public MeditationHandler(ClearDevice device) {
        this.device = device;
    }

    @Override
    public final void invoke(String source, float meditation) {
        device.listener.onMeditation(meditation);
    }
}
