/*
 * Copies the six band power fields of each native stats struct into a new EegBandPowers object and
 * passes it to the owning device's listener.
 */
package app.ble.scan;

import tech.brainco.clearjna.bridge.EEGStats;
import tech.brainco.clearjna.bridge.OnEEGStatsCallback;

public final class EegStatsHandler implements OnEEGStatsCallback {
    public final ClearDevice device;

    public EegStatsHandler(ClearDevice device) {
        this.device = device;
    }

    @Override
    public final void invoke(String source, EEGStats.ByReference reference) {
        device.listener.onEegStats(new EegBandPowers(reference.delta, reference.theta, reference.alpha, reference.lowBeta, reference.highBeta, reference.gamma));
    }
}
