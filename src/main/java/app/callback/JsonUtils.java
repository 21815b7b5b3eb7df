package app.callback;

import app.ble.scan.EegBandPowers;
import app.ble.scan.EegFrame;
import app.config.ConfigResult;
import app.tagged.TaggedValue;

/**
 * Base of the listeners a ClearDevice reports to. Every event is ignored unless a subclass
 * overrides it (EmptyDeviceListener overrides none; DeviceEventListener all).
 */
public abstract class JsonUtils {
    public final int kind;

    public JsonUtils(int kind) {
        this.kind = kind;
    }

    /** Device state: 0 connecting, 1 ready, 2 disconnecting, 3 disconnected. */
    public void onStateChanged(int state) {
    }

    public void onBatteryLevel(int level) {
    }

    public void onDeviceInfo(ConfigResult info) {
    }

    /** 1 good contact, 2 poor contact. */
    public void onContactStateChanged(int state) {
    }

    public void onAttention(float value) {
    }

    public void onMeditation(float value) {
    }

    public void onEegData(EegFrame frame) {
    }

    public void onEegStats(EegBandPowers powers) {
    }

    public void onError(TaggedValue error) {
    }
}
