/*
 * Builds a lookup table from SignalType ordinals to switch case numbers: DEVICE_INFO 1,
 * CONNECTIVITY 2, CONTACT_STATE 3. Every other constant maps to 0.
 */
package app.eeg;

import app.signal.SignalType;

// Case indices for switches over SignalType
public abstract class MessageTypeMapping {
    public static final int[] $SwitchMap$app$signal$SignalType = new int[SignalType.values().length];

    static {
        // Each entry has its own guard, so the table still loads if one of these constants is
        // absent from the enum at run time.
        try {
            $SwitchMap$app$signal$SignalType[SignalType.DEVICE_INFO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$signal$SignalType[SignalType.CONNECTIVITY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$signal$SignalType[SignalType.CONTACT_STATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
