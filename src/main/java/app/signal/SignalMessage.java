package app.signal;

import w2.b_2;

/**
 * Stores the type and payload as given. The payload is untyped and has no getter.
 */
public class SignalMessage {
    @b_2("data")
    private Object data;
    @b_2("type")
    private SignalType type;

    public SignalMessage(SignalType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public final SignalType getType() {
        return this.type;
    }
}
