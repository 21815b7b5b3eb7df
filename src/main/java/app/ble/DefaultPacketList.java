package app.ble;

import app.device.model.DeviceDescriptor;

import java.util.Collections;
import java.util.List;

public final class DefaultPacketList {

    public static final List packets;

    static {
        byte[] defaultPayload = new byte[0];
        DeviceDescriptor pkt = new DeviceDescriptor(
                null,
                null,
                null, null, null, null, null,
                0x5242,
                defaultPayload,
                null
        );
        // Built once at class load. The list is immutable and holds a single descriptor with an
        // empty payload.
        packets = Collections.singletonList(pkt);
    }
}
