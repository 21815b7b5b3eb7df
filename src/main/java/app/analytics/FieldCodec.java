/*
 * Acts as a Thrift tuple scheme whose kind, fixed when it is built, chooses the payload type that
 * read and write expect. Each branch casts the payload first and then looks at the encoder. Only
 * kinds 4, 5 and the default branch of write touch the payload's fields, and every path of both
 * methods ends in an exception.
 */
package app.analytics;

import org.apache.thrift.protocol.TProtocol;
import app.identity.Chunk;
import app.identity.ImprintValue;
import app.identity.IdSnapshot;
import app.identity.IdTracking;
import app.identity.Node;
import app.identity.Section;
import java.util.BitSet;
import java.util.Objects;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.scheme.TupleScheme;

public final class FieldCodec
        extends TupleScheme {

    /**
     * Kinds 0 to 5 map to ReportPacket, Node, Chunk, IdSnapshot, IdTracking and Section, and any
     * other number maps to ImprintValue.
     */
    public final int kind;

    /**
     * The kind is not range-checked, so a negative or large number uses the default branch.
     */
    public FieldCodec(int kind) {
        super();
        this.kind = kind;
    }

    // Every kind rejects the encoder: null gives a NullPointerException, anything else a ClassCastException.
    @Override
    public final void read(TProtocol encoder, TBase payload) {
        switch (kind) {
            case 0 -> {
                // The cast runs before the encoder check, so a payload of the wrong type gives
                // ClassCastException even when the encoder is null. For example, kind 0 with a
                // Node payload fails here.
                var p = (ReportPacket) payload;
                Objects.requireNonNull(encoder);
                throw new ClassCastException();
            }
            case 1 -> {
                var p = (Node) payload;
                Objects.requireNonNull(encoder);
                throw new ClassCastException();
            }
            case 2 -> {
                var p = (Chunk) payload;
                Objects.requireNonNull(encoder);
                throw new ClassCastException();
            }
            case 3 -> {
                var p = (IdSnapshot) payload;
                Objects.requireNonNull(encoder);
                throw new ClassCastException();
            }
            case 4 -> {
                var p = (IdTracking) payload;
                Objects.requireNonNull(encoder);
                throw new ClassCastException();
            }
            case 5 -> {
                var p = (Section) payload;
                Objects.requireNonNull(encoder);
                throw new ClassCastException();
            }
            default -> {
                var p = (ImprintValue) payload;
                Objects.requireNonNull(encoder);
                throw new ClassCastException();
            }
        }
    }

    @Override
    public final void write(TProtocol encoder, TBase payload) {
        // Kinds 0 to 3 behave as they do in read, and only kinds 4 and 5 and the default branch
        // read the payload's contents.
        switch (kind) {
            case 0 -> {
                var p = (ReportPacket) payload;
                Objects.requireNonNull(encoder);
                throw new ClassCastException();
            }
            case 1 -> {
                var p = (Node) payload;
                Objects.requireNonNull(encoder);
                throw new ClassCastException();
            }
            case 2 -> {
                var p = (Chunk) payload;
                Objects.requireNonNull(encoder);
                throw new ClassCastException();
            }
            case 3 -> {
                var p = (IdSnapshot) payload;
                Objects.requireNonNull(encoder);
                throw new ClassCastException();
            }
            case 4 -> {
                var p = (IdTracking) payload;
                // A null encoder reads p.snapshots, so a null payload fails here with
                // NullPointerException. Otherwise "throw null" also raises NullPointerException.
                if (encoder == null) {
                    p.snapshots.size();
                    throw null;
                }
                throw new ClassCastException();
            }
            case 5 -> {
                var p = (Section) payload;
                // This follows the same pattern as kind 4 but reads p.properties, so a null
                // payload or null properties fails with NullPointerException.
                if (encoder == null) {
                    p.properties.size();
                    throw null;
                }
                throw new ClassCastException();
            }
            default -> {
                var p = (ImprintValue) payload;
                // A non-null encoder throws before any field of the payload is read. With a null
                // encoder, a null payload fails at hasValue.
                if (encoder != null) {
                    throw new ClassCastException();
                }
                // The bits record which fields are present: 0 for a value, 1 for bit 0 of
                // issetBitfield, 2 for a non-null guid. For example, a value with no guid gives {0}.
                // The set is not kept.
                BitSet set = new BitSet();
                if (p.hasValue()) {
                    set.set(0);
                }
                if (EncodingUtils.testBit(p.issetBitfield, 0)) {
                    set.set(1);
                }
                if (p.guid != null) {
                    set.set(2);
                }
                // This is reached only with a null encoder, so the bits above are computed but
                // never written.
                throw null;
            }
        }
    }
}
