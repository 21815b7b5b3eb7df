package app.signal;

import w2.b_2;

/**
 * Each annotation string equals its constant's name. Renaming a constant leaves its annotated
 * string unchanged.
 */
public enum SignalType {
    @b_2("ATTENTION")
    ATTENTION,
    @b_2("MEDITATION")
    MEDITATION,
    @b_2("EEG")
    EEG,
    @b_2("BRAINWAVE")
    BRAINWAVE,
    @b_2("CONTACT_STATE")
    CONTACT_STATE,
    @b_2("CONNECTIVITY")
    CONNECTIVITY,
    @b_2("DEVICE_INFO")
    DEVICE_INFO,
    @b_2("BLE_ERROR")
    BLE_ERROR,
    @b_2("SEI")
    SEI
}
