/*
 * Holds the latest device and connection state as JSON text, along with contact state and a
 * data-ready flag. The fields are volatile, so readers on other threads see the newest values. The
 * two static builders turn a DeviceSnapshot into the JSON texts, and each returns a fixed fallback
 * string if building fails.
 */
package app.eeg;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import app.config.ConfigResult;
import device.DeviceEvent;
import device.DeviceSnapshot;

public final class StatusSnapshot {
    /**
     * Volatile makes each field's latest value visible to other threads, but several fields are
     * not updated together as one unit.
     */
    public volatile String deviceJson;
    public volatile String stateJson;
    public volatile Integer contactState;
    public volatile boolean dataReady;

    /**
     * A null snapshot throws inside the try and yields the short fallback with state -1.
     */
    public static String toStateJson(DeviceSnapshot snapshot) {
        try {
            int physicalState = snapshot.physicalState;
            boolean streamsActive = snapshot.streamsActive;
            // A connection without active streams is still reported as connecting
            int state = physicalState;
            // For example, physicalState 1 with streams off reports state 0 "CONNECTING", while
            // physicalStateName stays "CONNECTED".
            if (state == 1 && !streamsActive) state = 0;

            JSONObject json = new JSONObject();
            json.put("state", state);
            // Codes 0 to 3 get names, and any other value becomes "UNKNOWN".
            json.put("stateName", state == 0 ? "CONNECTING" : state == 1 ? "CONNECTED" : state == 2 ? "DISCONNECTING" : state == 3 ? "DISCONNECTED" : "UNKNOWN");
            json.put("physicalState", physicalState);
            json.put("physicalStateName", physicalState == 0 ? "CONNECTING" : physicalState == 1 ? "CONNECTED" : physicalState == 2 ? "DISCONNECTING" : physicalState == 3 ? "DISCONNECTED" : "UNKNOWN");
            json.put("streamsActive", streamsActive);
            json.put("dataReady", physicalState == 1 && streamsActive);
            return json.toString();
        } catch (Throwable ignored) {
            return "{\"state\":-1,\"stateName\":\"UNKNOWN\"}";
        }
    }

    @NonNull
    public static String toDeviceJson(DeviceSnapshot snapshot) {
        try {
            // A null snapshot gives connectivity -1 with every flag false.
            int connectivity = snapshot != null ? snapshot.physicalState : -1;
            boolean streamsActive = snapshot != null && snapshot.streamsActive;
            boolean connected = connectivity == 1;
            boolean dataReady = connected && streamsActive;

            JSONObject json = new JSONObject();
            json.put("connected", connected);
            json.put("connectivity", connectivity);
            json.put("streamsActive", streamsActive);
            json.put("dataReady", dataReady);

            DeviceEvent event = snapshot != null ? snapshot.event : null;
            String name = event != null ? event.name : null;
            // JSONObject.NULL keeps the key as a JSON null, whereas put with a plain null would
            // drop the key.
            json.put("name", name != null ? name : JSONObject.NULL);
            String mac = event != null ? event.mac : null;
            json.put("mac", mac != null ? mac : JSONObject.NULL);

            ConfigResult config = snapshot != null ? snapshot.config : null;
            String firmware = config != null ? config.firmwareRevision : null;
            json.put("firmwareRevision", firmware != null ? firmware : JSONObject.NULL);
            String model = config != null ? config.modelNumber : null;
            json.put("modelNumber", model != null ? model : JSONObject.NULL);
            json.put("batteryLevel", snapshot != null ? snapshot.batteryLevel : -1);

            return json.toString();
        } catch (Throwable ignored) {
            // The fallback has the same keys and values as the output for a null snapshot.
            return "{\"connected\":false,\"connectivity\":-1,\"streamsActive\":false,\"dataReady\":false,\"name\":null,\"mac\":null,\"firmwareRevision\":null,\"modelNumber\":null,\"batteryLevel\":-1}";
        }
    }
}
