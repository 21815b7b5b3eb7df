/*
 * Message kinds for SignalMessage; each constant's SerializedName equals its own name, so Gson
 * writes and reads the names as they are.
 */
package app.signal;

import com.google.gson.annotations.SerializedName;

public enum SignalType {
    @SerializedName("ATTENTION")
    ATTENTION,
    @SerializedName("MEDITATION")
    MEDITATION,
    @SerializedName("EEG")
    EEG,
    @SerializedName("BRAINWAVE")
    BRAINWAVE,
    @SerializedName("CONTACT_STATE")
    CONTACT_STATE,
    @SerializedName("CONNECTIVITY")
    CONNECTIVITY,
    @SerializedName("DEVICE_INFO")
    DEVICE_INFO,
    @SerializedName("BLE_ERROR")
    BLE_ERROR,
    @SerializedName("SEI")
    SEI
}
