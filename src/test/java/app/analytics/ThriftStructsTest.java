/*
 * Exercises the analytics Thrift structs over TCompactProtocol on an in-memory buffer, writing and
 * reading them through the schemes that SerializerFactory creates for a kind number. It covers
 * round trips of ImprintValue, of IdTracking with nested snapshots and a change list, and of
 * ReportPacket with its binary entity and deepCopy. It also covers refusal of structs that lack a
 * required field, on read and on write, the skipping of unknown or mistyped fields, and the depth
 * limit of StructSerializer.skipFieldWithDepth. Each test writes and then reads on the same
 * protocol object, whose memory buffer hands back the bytes written to it.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.identity.Chunk;
import app.identity.IdChangeField;
import app.identity.IdSnapshot;
import app.identity.IdTracking;
import app.identity.IdentityField;
import app.identity.ImprintField;
import app.identity.ImprintValue;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;

/** The Thrift structs over the compact protocol, through SerializerFactory's schemes. */
public class ThriftStructsTest {

    private static TProtocol buffer() throws TException {
        return new TCompactProtocol(new TMemoryBuffer(512));
    }

    /**
     * Separate scheme instances do the writing and the reading, so only the bytes in the buffer
     * link the two. The kinds used in this class are 12 for ImprintValue, 8 for IdTracking, 6 for
     * IdSnapshot and 0 for ReportPacket.
     */
    private static <T extends TBase> T roundTrip(int kind, TBase in, T out) throws TException {
        TProtocol p = buffer();
        new SerializerFactory(kind).create().write(p, in);
        new SerializerFactory(kind).create().read(p, out);
        return out;
    }

    /**
     * id may be passed as null to build the snapshot that the write test expects to be refused.
     */
    private static IdSnapshot snapshot(String id, long ts, int version) {
        IdSnapshot s = new IdSnapshot();
        s.identity = id;
        s.setFieldValue(IdentityField.TS, ts);
        s.setFieldValue(IdentityField.VERSION, version);
        return s;
    }

    /**
     * Fills every field the envelope tests compare, including the serial number and checksum that
     * the refusal test shows are required; CODEX is set to 2 so the round trip checks a
     * non-default codex.
     */
    private static ReportPacket envelope() {
        ReportPacket e = new ReportPacket();
        e.version = "1.0";
        e.address = "addr";
        e.signature = "sig";
        e.setFieldValue(FieldKey.SERIAL_NUM, 7);
        e.setFieldValue(FieldKey.TS_SECS, 1700000000);
        e.setFieldValue(FieldKey.LENGTH, 3);
        e.entity = ByteBuffer.wrap(new byte[] {1, 2, 3});
        e.guid = "guid-1";
        e.checksum = "abc";
        e.setFieldValue(FieldKey.CODEX, 2);
        return e;
    }

    @Test
    public void structsRoundTripOverCompactProtocol() throws TException {
        ImprintValue value = new ImprintValue();
        value.value = "on";
        value.setFieldValue(ImprintField.TS, 42L);
        value.guid = "g";
        assertEquals(value, roundTrip(12, value, new ImprintValue()));

        IdTracking tracking = new IdTracking();
        tracking.snapshots = new HashMap();
        tracking.snapshots.put("imei", snapshot("id-1", 10L, 1));
        tracking.snapshots.put("mac", snapshot("id-2", 11L, 2));
        Chunk change = new Chunk();
        change.domain = "imei";
        change.newId = "id-1";
        change.setFieldValue(IdChangeField.TS, 9L);
        tracking.journals = new ArrayList();
        tracking.journals.add(change);
        TProtocol p = buffer();
        // The struct is written with its own write method but read back through the kind-8 scheme,
        // so the test also checks that both paths use the same encoding.
        tracking.write(p);
        IdTracking back = new IdTracking();
        new SerializerFactory(8).create().read(p, back);
        assertEquals(tracking, back);
        // Map values come back as IdSnapshot instances under the same keys, here "mac" mapping to
        // id-2.
        assertEquals("id-2", ((IdSnapshot) back.snapshots.get("mac")).identity);

        ReportPacket sent = envelope();
        ReportPacket got = roundTrip(0, sent, new ReportPacket());
        assertEquals(sent, got);
        assertEquals(2, got.codex);
        ReportPacket copy = got.deepCopy();
        assertEquals(got, copy);
        // deepCopy must give the copy its own entity ByteBuffer instead of sharing one, while
        // equals still holds.
        assertNotSame(got.entity, copy.entity);
    }

    @Test
    public void missingRequiredFieldIsRefused() throws TException {
        // On reading: an envelope without serial_num.
        TProtocol p = buffer();
        // A hand-written Envelope carrying only field 1 (version) and then the stop marker;
        // reading it must fail because serial_num is required.
        p.writeStructBegin(new TStruct("Envelope"));
        p.writeFieldBegin(new TField("version", TType.STRING, (short) 1));
        p.writeString("1.0");
        p.writeFieldStop();
        p.writeStructEnd();
        TProtocolException read = assertThrows(TProtocolException.class,
                () -> new SerializerFactory(0).create().read(p, new ReportPacket()));
        assertTrue(read.getMessage(), read.getMessage().contains("'serial_num'"));

        // On writing: nothing is written for an envelope without its checksum, or a snapshot without identity.
        ReportPacket e = envelope();
        e.checksum = null;
        TMemoryBuffer out = new TMemoryBuffer(64);
        // Validation runs before anything is written, so the buffer stays empty when the null
        // checksum is refused.
        assertThrows(TProtocolException.class, () -> e.write(new TCompactProtocol(out)));
        assertEquals(0, out.length());
        assertThrows(TProtocolException.class,
                () -> new SerializerFactory(6).create().write(buffer(), snapshot(null, 1L, 1)));
    }

    @Test
    public void unknownAndMistypedFieldsAreSkipped() throws TException {
        TProtocol p = buffer();
        p.writeStructBegin(new TStruct("ImprintValue"));
        // Field 9 is unknown to ImprintValue. Its nested struct, inner i32 included, has to be
        // skipped as a whole so the fields after it are read in step.
        p.writeFieldBegin(new TField("future", TType.STRUCT, (short) 9));
        p.writeStructBegin(new TStruct("Nested"));
        p.writeFieldBegin(new TField("n", TType.I32, (short) 1));
        p.writeI32(5);
        p.writeFieldStop();
        p.writeStructEnd();
        // Field 2 is ts but is written as a string; the mistyped field is skipped rather than
        // parsed, so ts stays unset. The fields also arrive out of id order, which the reader
        // accepts.
        p.writeFieldBegin(new TField("ts", TType.STRING, (short) 2));
        p.writeString("not a number");
        p.writeFieldBegin(new TField("value", TType.STRING, (short) 1));
        p.writeString("kept");
        p.writeFieldStop();
        p.writeStructEnd();
        ImprintValue v = new ImprintValue();
        v.read(p);
        assertEquals("kept", v.value);
        assertEquals(false, v.isSet(ImprintField.TS));
        assertNull(v.guid);
    }

    @Test
    public void skippingStopsAtTheDepthLimit() throws TException {
        TProtocol p = buffer();
        for (int i = 0; i < 3; i++) {
            p.writeStructBegin(new TStruct("S"));
            p.writeFieldBegin(new TField("s", TType.STRUCT, (short) 1));
        }
        // Three nested struct headers are written and never closed. With a limit of 2, the skip
        // fails on depth before it can run out of bytes.
        TException e = assertThrows(TException.class, () -> StructSerializer.skipFieldWithDepth(p, TType.STRUCT, 2));
        assertEquals("Maximum skip depth exceeded", e.getMessage());
    }
}
