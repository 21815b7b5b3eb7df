/*
 * Stand-in for the BrainCo Clear EEG headband, because a real Bluetooth LE device cannot be had in a
 * host run. It plays the band under Robolectric's Bluetooth shadows (ShadowBluetoothAdapter,
 * ShadowBluetoothLeScanner's scan callbacks, ShadowBluetoothDevice's GATT interceptor,
 * ShadowBluetoothGatt): it advertises manufacturer id 0x5242 with [battery, pairing flag], offers
 * the vendor service (write 4de55ac0-0002-..., notify 4de55ac0-0003-...), battery 180F/2A19 and
 * device information 180A, answers the commands the Clear SDK stand-in packs
 * ([0xA5, cmd, msgId lo, msgId hi, length, payload]: 1 pair, 2 validate pairing, 3 start stream,
 * 4 stop stream) and notifies frames the SDK stand-in decodes ([0x5A, type, length lo, length hi,
 * payload], little endian: 1 config response, 3 contact state, 4 EEG data, 5 band powers,
 * 6 attention, 7 meditation). Everything runs on the main looper, so time moves with
 * ShadowLooper.idleFor.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Headband {
    public static final UUID SERVICE = UUID.fromString("4de55ac0-0001-ae0d-bf63-0242ac133002");
    public static final UUID WRITE = UUID.fromString("4de55ac0-0002-ae0d-bf63-0242ac133002");
    public static final UUID NOTIFY = UUID.fromString("4de55ac0-0003-ae0d-bf63-0242ac133002");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL_MS = 300;
    private static final long EEG_INTERVAL_MS = 100;
    private static final float SAMPLE_RATE = 250f;

    public final String mac;
    public final BluetoothDevice device;
    /** Battery percent advertised and read; the pairing flag of the advertisement. */
    public volatile int battery = 87;
    public volatile boolean pairingMode = false;
    /** Device id stored by the last successful pair command (null: never paired). */
    public volatile String pairedId;
    /** 1 good contact, 2 poor contact; sent when the stream starts and on change. */
    public volatile int contact = 1;
    public volatile boolean streaming;
    public volatile boolean advertising = true;
    /** Commands received, as [cmd] in arrival order (for runs and tests to inspect). */
    public final List<Integer> commands = new ArrayList<>();
    public int connects;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream commandBuffer = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private int mtu = 23;
    private int sequence;
    private long ticks;
    private boolean stopped;
    private boolean linkLoss;

    private Headband(String mac) {
        this.mac = mac;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /**
     * Turns the shadow adapter on and starts advertising the band with this MAC, repeated every
     * 300 ms to every running scan; a GATT connection to it is answered by this object.
     */
    public static Headband install(Context context, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        Headband band = new Headband(mac);
        shadowOf(band.device).setName("Clear-" + mac.substring(mac.length() - 5).replace(":", ""));
        shadowOf(band.device).setGattConnectionInterceptor(band::onNewGattConnection);
        band.handler.post(band.advertiser);
        return band;
    }

    /** Stops advertising and streaming; an open link is dropped. */
    public void stop() {
        stopped = true;
        advertising = false;
        handler.removeCallbacksAndMessages(null);
        if (gatt != null && shadowOf(gatt).isConnected()) {
            dropLink();
        }
    }

    /** The link is lost (out of range): the app sees a disconnection it did not ask for. */
    public void dropLink() {
        streaming = false;
        if (gatt != null) {
            linkLoss = true;
            shadowOf(gatt).notifyDisconnection(mac);
            linkLoss = false;
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    // ---- advertising

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            if (advertising && !isConnected()) {
                advertiseOnce();
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    private void advertiseOnce() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        byte[] name = ("Clear").getBytes(StandardCharsets.US_ASCII);
        ByteBuffer ad = ByteBuffer.allocate(3 + 2 + name.length + 6);
        ad.put(new byte[]{2, 0x01, 0x06});
        ad.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        ad.put(new byte[]{5, (byte) 0xFF, 0x42, 0x52, (byte) battery, (byte) (pairingMode ? 1 : 0)});
        ScanRecord record = ScanRecord.parseFromBytes(ad.array());
        ScanResult result = new ScanResult(device, record, -55, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    // ---- GATT server side

    private void onNewGattConnection(BluetoothGatt newGatt) {
        connects++;
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        mtu = 23;
        commandBuffer.reset();
        BluetoothGattService clear = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = notifying(NOTIFY, 0);
        clear.addCharacteristic(write);
        clear.addCharacteristic(notify);
        BluetoothGattService batteryService = new BluetoothGattService(uuid16(0x180F), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = notifying(uuid16(0x2A19), BluetoothGattCharacteristic.PROPERTY_READ);
        level.setValue(new byte[]{(byte) battery});
        batteryService.addCharacteristic(level);
        BluetoothGattService info = new BluetoothGattService(uuid16(0x180A), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(0x2A29, "BrainCo"));
        info.addCharacteristic(readable(0x2A24, "CLEAR-1"));
        info.addCharacteristic(readable(0x2A25, "SN" + mac.replace(":", "")));
        info.addCharacteristic(readable(0x2A27, "1.2"));
        info.addCharacteristic(readable(0x2A26, "3.4.5"));
        shadowOf(newGatt).addDiscoverableService(clear);
        shadowOf(newGatt).addDiscoverableService(batteryService);
        shadowOf(newGatt).addDiscoverableService(info);
        shadowOf(newGatt).allowCharacteristicNotification(notify);
        shadowOf(newGatt).allowCharacteristicNotification(level);
        shadowOf(newGatt).setGattCallback(new Air());
        // The link comes up a moment later, as over the air.
        handler.postDelayed(() -> shadowOf(newGatt).notifyConnection(mac), 50);
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid, int extra) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | extra, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private static BluetoothGattCharacteristic readable(int id, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid16(id),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value.getBytes(StandardCharsets.UTF_8));
        return c;
    }

    /**
     * Sits between the GATT shadow and the app's callback: every event reaches the app
     * asynchronously on the main looper, and what the app writes reaches the band.
     */
    private final class Air extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            int reported = linkLoss ? 8 : status;
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                streaming = false;
            }
            handler.post(() -> app.onConnectionStateChange(g, reported, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            mtu = newMtu;
            handler.post(() -> app.onMtuChanged(g, newMtu, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            handler.post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue();
            handler.post(() -> {
                app.onCharacteristicWrite(g, c, status);
                if (WRITE.equals(c.getUuid()) && written != null) {
                    receive(written);
                }
            });
        }
    }

    // ---- band behaviour

    private void receive(byte[] chunk) {
        commandBuffer.write(chunk, 0, chunk.length);
        byte[] all = commandBuffer.toByteArray();
        int at = 0;
        while (all.length - at >= 5) {
            if ((all[at] & 0xFF) != 0xA5) {
                at++;
                continue;
            }
            int size = all[at + 4] & 0xFF;
            if (all.length - at < 5 + size) {
                break;
            }
            int cmd = all[at + 1] & 0xFF;
            int msgId = (all[at + 2] & 0xFF) | (all[at + 3] & 0xFF) << 8;
            String payload = new String(all, at + 5, size, StandardCharsets.US_ASCII);
            at += 5 + size;
            command(cmd, msgId, payload);
        }
        commandBuffer.reset();
        commandBuffer.write(all, at, all.length - at);
    }

    private void command(int cmd, int msgId, String payload) {
        commands.add(cmd);
        int error = 0;
        switch (cmd) {
            case 1:
                if (pairingMode) {
                    pairedId = payload;
                    pairingMode = false;
                } else {
                    error = 3;
                }
                break;
            case 2:
                if (pairedId == null || !pairedId.equals(payload)) {
                    error = 4;
                }
                break;
            case 3:
                streaming = true;
                break;
            case 4:
                streaming = false;
                break;
            default:
                error = 5;
        }
        ByteBuffer answer = frame(1, error == 0 ? 3 : 7);
        answer.putShort((short) msgId).put((byte) (error == 0 ? 0 : 1));
        if (error != 0) {
            answer.putInt(error);
        }
        send(answer);
        if (cmd == 3 && error == 0) {
            send(frame(3, 1).put((byte) contact));
            handler.removeCallbacks(streamer);
            handler.postDelayed(streamer, EEG_INTERVAL_MS);
        }
    }

    private final Runnable streamer = new Runnable() {
        @Override
        public void run() {
            if (!streaming || !isConnected()) {
                return;
            }
            int samples = (int) (SAMPLE_RATE * EEG_INTERVAL_MS / 1000);
            ByteBuffer eeg = frame(4, 10 + 4 * samples);
            eeg.putInt(sequence++).putFloat(SAMPLE_RATE).putShort((short) samples);
            for (int i = 0; i < samples; i++) {
                eeg.putFloat((float) (20 * Math.sin(2 * Math.PI * 10 * (ticks * samples + i) / SAMPLE_RATE)));
            }
            send(eeg);
            ticks++;
            if (ticks % 10 == 0) {
                ByteBuffer stats = frame(5, 24);
                stats.putFloat(0.30f).putFloat(0.20f).putFloat(0.25f).putFloat(0.12f).putFloat(0.08f).putFloat(0.05f);
                send(stats);
                send(frame(6, 4).putFloat(60 + ticks / 10 % 20));
                send(frame(7, 4).putFloat(45 + ticks / 10 % 10));
            }
            handler.postDelayed(this, EEG_INTERVAL_MS);
        }
    };

    private static ByteBuffer frame(int type, int length) {
        ByteBuffer b = ByteBuffer.allocate(4 + length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x5A).put((byte) type).putShort((short) length);
        return b;
    }

    /** Notifies the frame in pieces of at most MTU - 3 bytes. */
    private void send(ByteBuffer frame) {
        byte[] bytes = frame.array();
        int size = Math.max(20, mtu - 3);
        for (int at = 0; at < bytes.length; at += size) {
            byte[] piece = java.util.Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + size));
            if (gatt != null && app != null && isConnected()) {
                app.onCharacteristicChanged(gatt, notify, piece);
            }
        }
    }
}
