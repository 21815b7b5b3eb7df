/*
 * Gson-mapped message with a "type" tag and an untyped "data" payload; only the type can be read
 * back.
 */
package app.signal;

import com.google.gson.annotations.SerializedName;

public class SignalMessage {
    @SerializedName("data")
    private Object data;
    @SerializedName("type")
    private SignalType type;

    public SignalMessage(SignalType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public final SignalType getType() {
        return this.type;
    }
}
