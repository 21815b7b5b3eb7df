/*
 * Stand-in for the vendor's Clear headband SDK (tech.brainco.clearsdk.ClearNative, a JNA binding of
 * a native .so), because the vendor SDK cannot be had. Plain Java over JNA types with only the
 * members the app calls; it loads no vendor library. It does the SDK's work itself:
 *  - packs commands into bytes: [0xA5, cmd, msgId lo, msgId hi, payload length, payload...]
 *    (cmd 1 pair, 2 validate pairing, each with the 16-char device id; 3 start stream, 4 stop);
 *  - decodes what the headband notifies: frames [0x5A, type, length lo, length hi, payload...],
 *    little endian, possibly split over several notifications: type 1 config response
 *    (msgId u16, n u8, n int32 error codes), 2 error (int32), 3 contact state (u8),
 *    4 EEG data (int32 sequence, float rate, u16 n, n floats), 5 EEG stats (6 floats:
 *    delta, theta, alpha, low beta, high beta, gamma), 6 attention (float), 7 meditation (float);
 *  - calls the callbacks registered for the device, on the thread that passes the data in.
 * The headband stand-in (stubs/host/standin/Headband) speaks the same format.
 */
package tech.brainco.clearsdk;

import com.sun.jna.Callback;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import tech.brainco.clearjna.bridge.ConfigResp;
import tech.brainco.clearjna.bridge.EEGData;
import tech.brainco.clearjna.bridge.EEGStats;
import tech.brainco.clearjna.bridge.OnAttentionCallback;
import tech.brainco.clearjna.bridge.OnConfigResponseCallback;
import tech.brainco.clearjna.bridge.OnContactStateChangeCallback;
import tech.brainco.clearjna.bridge.OnEEGDataCallback;
import tech.brainco.clearjna.bridge.OnEEGStatsCallback;
import tech.brainco.clearjna.bridge.OnErrorCallback;
import tech.brainco.clearjna.bridge.OnMeditationCallback;

public final class ClearNative {
    public static final int CMD_PAIR = 1;
    public static final int CMD_VALIDATE_PAIR = 2;
    public static final int CMD_START_STREAM = 3;
    public static final int CMD_STOP_STREAM = 4;
    public static final int FRAME_CONFIG_RESP = 1;
    public static final int FRAME_ERROR = 2;
    public static final int FRAME_CONTACT = 3;
    public static final int FRAME_EEG = 4;
    public static final int FRAME_STATS = 5;
    public static final int FRAME_ATTENTION = 6;
    public static final int FRAME_MEDITATION = 7;

    private static final AtomicInteger msgIds = new AtomicInteger();
    private static final Map<Long, Device> devices = new ConcurrentHashMap<>();

    private ClearNative() {
    }

    /** One native device: its address, registered callbacks and the bytes not yet decoded. */
    private static final class Device {
        final String mac;
        final Map<String, Callback> callbacks = new ConcurrentHashMap<>();
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        Device(String mac) {
            this.mac = mac;
        }
    }

    private static Device device(Pointer handle) {
        Device device = handle == null ? null : devices.get(Pointer.nativeValue(handle));
        if (device == null) {
            throw new IllegalArgumentException("Unknown Clear device handle");
        }
        return device;
    }

    public static Pointer cl_create_device(String mac) {
        if (mac == null) {
            return null;
        }
        Memory handle = new Memory(8);
        handle.clear();
        devices.put(Pointer.nativeValue(handle), new Device(mac));
        return handle;
    }

    private static void register(Pointer handle, String name, Callback callback) {
        if (callback == null) {
            device(handle).callbacks.remove(name);
        } else {
            device(handle).callbacks.put(name, callback);
        }
    }

    public static void cl_set_sys_config_resp_callback(Pointer handle, OnConfigResponseCallback callback) {
        register(handle, "sys", callback);
    }

    public static void cl_set_afe_config_resp_callback(Pointer handle, OnConfigResponseCallback callback) {
        register(handle, "afe", callback);
    }

    public static void cl_set_error_callback(Pointer handle, OnErrorCallback callback) {
        register(handle, "error", callback);
    }

    public static void cl_set_contact_state_change_callback(Pointer handle, OnContactStateChangeCallback callback) {
        register(handle, "contact", callback);
    }

    public static void cl_set_eeg_data_callback(Pointer handle, OnEEGDataCallback callback) {
        register(handle, "eeg", callback);
    }

    public static void cl_set_eeg_stats_callback(Pointer handle, OnEEGStatsCallback callback) {
        register(handle, "stats", callback);
    }

    public static void cl_set_attention_callback(Pointer handle, OnAttentionCallback callback) {
        register(handle, "attention", callback);
    }

    public static void cl_set_meditation_callback(Pointer handle, OnMeditationCallback callback) {
        register(handle, "meditation", callback);
    }

    /** Drops any partly received frame. */
    public static void cl_reset_device_state(Pointer handle) {
        Device device = device(handle);
        synchronized (device) {
            device.pending.reset();
        }
    }

    /** The stand-in writes no log of its own, so the level has nothing to filter. */
    public static void cl_set_log_level(int level) {
    }

    public static String cl_get_sdk_version() {
        return "clear-standin-1.0";
    }

    public static int cl_gen_msg_id() {
        return msgIds.updateAndGet(id -> id >= 0xFFFF ? 1 : id + 1);
    }

    public static String cl_err_code_to_msg(int code) {
        switch (code) {
            case 1:
                return "Device internal error";
            case 2:
                return "Electrode contact lost";
            default:
                return "Clear error " + code;
        }
    }

    public static String sys_config_err_code_to_msg(int code) {
        switch (code) {
            case 3:
                return "Device is not in pairing mode";
            case 4:
                return "Pairing info is invalid";
            case 5:
                return "Unsupported command";
            default:
                return "Config error " + code;
        }
    }

    private static int pack(PointerByReference out, int cmd, int msgId, byte[] payload) {
        byte[] bytes = new byte[5 + payload.length];
        bytes[0] = (byte) 0xA5;
        bytes[1] = (byte) cmd;
        bytes[2] = (byte) msgId;
        bytes[3] = (byte) (msgId >> 8);
        bytes[4] = (byte) payload.length;
        System.arraycopy(payload, 0, bytes, 5, payload.length);
        Memory memory = new Memory(bytes.length);
        memory.write(0, bytes, 0, bytes.length);
        out.setValue(memory);
        return bytes.length;
    }

    /** cmd 3 starts the EEG stream, 4 stops it. Returns the packed length. */
    public static int sys_config_pack(PointerByReference out, int cmd, int msgId) {
        return pack(out, cmd, msgId, new byte[0]);
    }

    public static int sys_config_pair_pack(PointerByReference out, String deviceId, int msgId) {
        return pack(out, CMD_PAIR, msgId, deviceId.getBytes(StandardCharsets.US_ASCII));
    }

    public static int sys_config_validate_pair_info_pack(PointerByReference out, String deviceId, int msgId) {
        return pack(out, CMD_VALIDATE_PAIR, msgId, deviceId.getBytes(StandardCharsets.US_ASCII));
    }

    /** Takes one notification; every complete frame is decoded and its callback called. */
    public static void cl_did_receive_data(Pointer handle, byte[] data, int length) {
        Device device = device(handle);
        java.util.List<ByteBuffer> frames = new java.util.ArrayList<>();
        java.util.List<Integer> types = new java.util.ArrayList<>();
        synchronized (device) {
            device.pending.write(data, 0, length);
            byte[] buffered = device.pending.toByteArray();
            ByteBuffer in = ByteBuffer.wrap(buffered).order(ByteOrder.LITTLE_ENDIAN);
            while (in.remaining() >= 4) {
                int start = in.position();
                if ((in.get() & 0xFF) != 0x5A) {
                    continue;
                }
                int type = in.get() & 0xFF;
                int size = in.getShort() & 0xFFFF;
                if (in.remaining() < size) {
                    in.position(start);
                    break;
                }
                byte[] payload = new byte[size];
                in.get(payload);
                types.add(type);
                frames.add(ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
            }
            device.pending.reset();
            device.pending.write(buffered, in.position(), buffered.length - in.position());
        }
        // Callbacks run outside the lock, in arrival order.
        for (int i = 0; i < frames.size(); i++) {
            dispatch(device, types.get(i), frames.get(i));
        }
    }

    private static void dispatch(Device device, int type, ByteBuffer frame) {
        Callback callback;
        switch (type) {
            case FRAME_CONFIG_RESP: {
                int msgId = frame.getShort() & 0xFFFF;
                int count = frame.get() & 0xFF;
                ConfigResp.ByReference response = new ConfigResp.ByReference();
                response.n_errors = count;
                if (count > 0) {
                    Memory errors = new Memory(4L * count);
                    for (int i = 0; i < count; i++) {
                        errors.setInt(4L * i, frame.getInt());
                    }
                    response.errors = errors;
                }
                response.write();
                callback = device.callbacks.get("sys");
                if (callback != null) {
                    ((OnConfigResponseCallback) callback).invoke(device.mac, msgId, response);
                }
                return;
            }
            case FRAME_ERROR:
                callback = device.callbacks.get("error");
                if (callback != null) {
                    ((OnErrorCallback) callback).invoke(device.mac, frame.getInt());
                }
                return;
            case FRAME_CONTACT:
                callback = device.callbacks.get("contact");
                if (callback != null) {
                    ((OnContactStateChangeCallback) callback).invoke(device.mac, frame.get() & 0xFF);
                }
                return;
            case FRAME_EEG: {
                EEGData.ByReference eeg = new EEGData.ByReference();
                eeg.sequence_num = frame.getInt();
                eeg.sample_rate = frame.getFloat();
                eeg.eeg_size = frame.getShort() & 0xFFFF;
                if (eeg.eeg_size > 0) {
                    Memory samples = new Memory(4L * eeg.eeg_size);
                    for (int i = 0; i < eeg.eeg_size; i++) {
                        samples.setFloat(4L * i, frame.getFloat());
                    }
                    eeg.eeg_data = samples;
                }
                eeg.write();
                callback = device.callbacks.get("eeg");
                if (callback != null) {
                    ((OnEEGDataCallback) callback).invoke(device.mac, eeg);
                }
                return;
            }
            case FRAME_STATS: {
                EEGStats.ByReference stats = new EEGStats.ByReference();
                stats.delta = frame.getFloat();
                stats.theta = frame.getFloat();
                stats.alpha = frame.getFloat();
                stats.lowBeta = frame.getFloat();
                stats.highBeta = frame.getFloat();
                stats.gamma = frame.getFloat();
                stats.write();
                callback = device.callbacks.get("stats");
                if (callback != null) {
                    ((OnEEGStatsCallback) callback).invoke(device.mac, stats);
                }
                return;
            }
            case FRAME_ATTENTION:
                callback = device.callbacks.get("attention");
                if (callback != null) {
                    ((OnAttentionCallback) callback).invoke(device.mac, frame.getFloat());
                }
                return;
            case FRAME_MEDITATION:
                callback = device.callbacks.get("meditation");
                if (callback != null) {
                    ((OnMeditationCallback) callback).invoke(device.mac, frame.getFloat());
                }
                return;
            default:
                // Unknown frame types are skipped.
        }
    }
}
