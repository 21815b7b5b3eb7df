/*
 * Builds a one-element list, once at class load, holding a single scan filter on manufacturer ID
 * 0x5242, with its data given as an empty array.
 */
package app.ble;

import no.nordicsemi.android.support.v18.scanner.ScanFilter;

import java.util.Collections;
import java.util.List;

public final class DefaultPacketList {

    public static final List packets;

    static {
        byte[] defaultPayload = new byte[0];
        ScanFilter pkt = new ScanFilter.Builder().setManufacturerData(
                0x5242,
                defaultPayload
        ).build();
        packets = Collections.singletonList(pkt);
    }
}
