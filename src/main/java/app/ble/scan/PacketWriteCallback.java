/*
 * One callback class serves several roles, selected by mode, and carries a single integer, msgId.
 * It logs write outcomes for ClearDevice.sendCommand, relays connection events to an
 * ActionHandler, applies the integer to a target object, and builds log lines for GATT status and
 * bond state codes. Each interface method switches on mode, and each of those switches ends in a
 * default branch, so a mode not listed there takes that method's fallback behavior. In the shown
 * callers, sendCommand creates modes 0 to 3 only; the other branches expect the mode values named
 * in their own switches.
 */
package app.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import app.ble.util.CharTable;
import util.ErrorLogger;
import app.functions.HandlerCallback;
import com.google.common.base.Function;
import app.state.StateHolder;
import app.state.StateSource;
import app.support.ChangeListener;
import app.support.IntTarget;
import app.tasks.ActionHandler;

/**
 * Each implemented interface is served by a single method that branches on mode, so one instance
 * can be handed to whichever API needs that callback type.
 */
public final class PacketWriteCallback implements SuccessCallback, FailCallback, HandlerCallback, Function,
        no.nordicsemi.android.ble.m_2, no.nordicsemi.android.ble.n_2 {
    /**
     * Selects the branch in every method; the two-argument and three-argument constructors take it
     * directly, and the four-argument one fixes it at 7.
     */
    public final int mode;
    /**
     * Holds the message id for write logging; in other modes the same integer is the reported
     * event code, the value applied to a target, or the code to format.
     */
    public final int msgId;

    public PacketWriteCallback(int msgId, int mode) {
        this.mode = mode;
        this.msgId = msgId;
    }

    public PacketWriteCallback(BluetoothDevice device, int msgId, int mode) {
        this.mode = mode;
        this.msgId = msgId;
    }

    public PacketWriteCallback(StateSource source, int msgId, ChangeListener callbackA, ChangeListener callbackB) {
        this.mode = 7;
        this.msgId = msgId;
    }

    /**
     * Relays one connection event to the ActionHandler, using msgId as the event code.
     */
    @Override
    public void invoke(ActionHandler target) {
        // Only mode 8 reports msgId as a failed connect; modes 9, 10 and all others report it as
        // the disconnect reason. The device was not kept, so none is passed.
        switch (mode) {
            case 8:
                target.onDeviceFailedToConnect(null, msgId);
                return;
            case 9:
                target.onDeviceDisconnected(null, msgId);
                return;
            case 10:
                target.onDeviceDisconnected(null, msgId);
                return;
            default:
                target.onDeviceDisconnected(null, msgId);
                return;
        }
    }

    /**
     * Returns msgId for any input; the cast still throws ClassCastException if o is neither null
     * nor an Integer.
     */
    @Override
    public Object apply(Object o) {
        Integer integer = (Integer) o;
        return msgId;
    }

    /**
     * Logs a failed write with its GATT status. Mode 1 is the split write from sendCommand, and
     * every other mode is logged as a plain write.
     */
    @Override
    public void onRequestFailed(BluetoothDevice device, int status) {
        switch (mode) {
            case 1:
                Log.w("ClearBleManager", "Write split packet failed, msgId=" + msgId + ", status=" + status);
                return;
            default:
                Log.w("ClearBleManager", "Write packet failed, msgId=" + msgId + ", status=" + status);
                return;
        }
    }

    /**
     * Mode 4 passes msgId to acceptPrimary and mode 5 to acceptSecondary on an IntTarget; any
     * other mode treats o as a StateHolder. The object must match the mode, or the cast throws
     * ClassCastException.
     */
    @Override
    public void c(Object o) {
        switch (mode) {
            case 4: {
                int id = msgId;
                ((IntTarget) o).acceptPrimary(id);
                return;
            }
            case 5: {
                int id = msgId;
                ((IntTarget) o).acceptSecondary(id);
                return;
            }
            default: {
                StateHolder target = (StateHolder) o;
                target.getClass();
                int id = msgId;
                // StateHolder.mode is set to msgId in every case; a value of 1 also sets
                // modeOneSeen, and this branch never clears it.
                if (id == 1) {
                    target.modeOneSeen = true;
                }
                target.mode = id;
                return;
            }
        }
    }

    /**
     * Builds a log line. Mode 11 formats msgId as a GATT status, with the hex code and then its
     * name; every other mode formats it as a bond state change. For example, in mode 11 a code of
     * 133 gives Error (0x85): GATT ERROR.
     */
    @Override
    public String d() {
        int mode = this.mode;
        int code = msgId;
        switch (mode) {
            case 11: {
                StringBuilder builder = new StringBuilder("Error (0x").append(Integer.toHexString(code)).append("): ");
                String text;
                // Four codes outside the contiguous ranges are checked first (34, 257, 58 and 59);
                // the nested switches then cover 1 to 17, 128 to 143 and 253 to 255.
                if (code != 34) {
                    if (code != 257) {
                        if (code != 58) {
                            if (code != 59) {
                                switch (code) {
                                    case 1:
                                        text = "GATT INVALID HANDLE";
                                        break;
                                    case 2:
                                        text = "GATT READ NOT PERMIT";
                                        break;
                                    case 3:
                                        text = "GATT WRITE NOT PERMIT";
                                        break;
                                    case 4:
                                        text = "GATT INVALID PDU";
                                        break;
                                    case 5:
                                        text = "GATT INSUF AUTHENTICATION";
                                        break;
                                    case 6:
                                        text = "GATT REQ NOT SUPPORTED";
                                        break;
                                    case 7:
                                        text = "GATT INVALID OFFSET";
                                        break;
                                    case 8:
                                        text = "GATT INSUF AUTHORIZATION";
                                        break;
                                    case 9:
                                        text = "GATT PREPARE Q FULL";
                                        break;
                                    case 10:
                                        text = "GATT NOT FOUND";
                                        break;
                                    case 11:
                                        text = "GATT NOT LONG";
                                        break;
                                    case 12:
                                        text = "GATT INSUF KEY SIZE";
                                        break;
                                    case 13:
                                        text = "GATT INVALID ATTR LEN";
                                        break;
                                    case 14:
                                        text = "GATT ERR UNLIKELY";
                                        break;
                                    case 15:
                                        text = "GATT INSUF ENCRYPTION";
                                        break;
                                    case 16:
                                        text = "GATT UNSUPPORT GRP TYPE";
                                        break;
                                    case 17:
                                        text = "GATT INSUF RESOURCE";
                                        break;
                                    default:
                                        switch (code) {
                                            case 128:
                                                text = "GATT NO RESOURCES";
                                                break;
                                            case 129:
                                                text = "GATT INTERNAL ERROR";
                                                break;
                                            case 130:
                                                text = "GATT WRONG STATE";
                                                break;
                                            case 131:
                                                text = "GATT DB FULL";
                                                break;
                                            case 132:
                                                text = "GATT BUSY";
                                                break;
                                            case 133:
                                                text = "GATT ERROR";
                                                break;
                                            case 134:
                                                text = "GATT CMD STARTED";
                                                break;
                                            case 135:
                                                text = "GATT ILLEGAL PARAMETER";
                                                break;
                                            case 136:
                                                text = "GATT PENDING";
                                                break;
                                            case 137:
                                                text = "GATT AUTH FAIL";
                                                break;
                                            case 138:
                                                text = "GATT MORE";
                                                break;
                                            case 139:
                                                text = "GATT INVALID CFG";
                                                break;
                                            case 140:
                                                text = "GATT SERVICE STARTED";
                                                break;
                                            case 141:
                                                text = "GATT ENCRYPTED NO MITM";
                                                break;
                                            case 142:
                                                text = "GATT NOT ENCRYPTED";
                                                break;
                                            case 143:
                                                text = "GATT CONGESTED";
                                                break;
                                            default:
                                                switch (code) {
                                                    case 253:
                                                        text = "GATT CCCD CFG ERROR";
                                                        break;
                                                    case 254:
                                                        text = "GATT PROCEDURE IN PROGRESS";
                                                        break;
                                                    case 255:
                                                        text = "GATT VALUE OUT OF RANGE";
                                                        break;
                                                    default:
                                                        // Codes outside every named range are formatted by
                                                        // ErrorLogger.buildMessage.
                                                        text = ErrorLogger.buildMessage(code, "UNKNOWN (", ")").toString();
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                }
                            } else {
                                text = "GATT UNACCEPT CONN INTERVAL";
                            }
                        } else {
                            text = "GATT CONTROLLER BUSY";
                        }
                    } else {
                        text = "TOO MANY OPEN CONNECTIONS";
                    }
                } else {
                    text = "GATT CONN LMP TIMEOUT";
                }
                // The hex code always comes before the name; for example, 257 gives Error (0x101):
                // TOO MANY OPEN CONNECTIONS.
                return builder.append(text).toString();
            }
            default: {
                // The default branch logs a bond state change: 10, 11 and 12 are named after the
                // Android bond constants, and any other value gets the UNKNOWN text. The raw code
                // is added again in parentheses, so 12 ends in BOND_BONDED (12).
                StringBuilder builder = new StringBuilder("[Broadcast] Action received: android.bluetooth.device.action.BOND_STATE_CHANGED, bond state changed to: ");
                char[] alphabet = CharTable.CHARS;
                String text;
                switch (code) {
                    case 10:
                        text = "BOND_NONE";
                        break;
                    case 11:
                        text = "BOND_BONDING";
                        break;
                    case 12:
                        text = "BOND_BONDED";
                        break;
                    default:
                        text = ErrorLogger.buildMessage(code, "UNKNOWN (", ")").toString();
                        break;
                }
                return builder.append(text).append(" (").append(code).append(")").toString();
            }
        }
    }

    /**
     * Logs a successful write. Mode 0 is the split write from sendCommand, and every other mode is
     * logged as a plain write.
     */
    @Override
    public void onRequestCompleted(BluetoothDevice device) {
        switch (mode) {
            case 0:
                Log.i("ClearBleManager", "Write split packet success, msgId=" + msgId);
                return;
            default:
                Log.i("ClearBleManager", "Write packet success, msgId=" + msgId);
                return;
        }
    }
}
