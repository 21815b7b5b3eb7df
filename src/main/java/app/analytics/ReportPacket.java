/*
 * Holds one report envelope as a Thrift struct with ten fields and plugs it into StructBase, which
 * does all reading, writing, copying and comparing through the accessors here. The four int fields
 * keep their presence in issetBitfield, while the string and binary fields count as present when
 * non-null. bit(), isSet and setFieldValue must therefore agree on which fields have bits.
 * validate checks only the six non-int required fields.
 */
package app.analytics;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.TupleScheme;

/**
 * The report envelope. serial_num, ts_secs and length are required ints (isset bits 0 to 2, checked
 * when read); the six strings and entity are required too (checked by validate); codex is
 * optional (bit 3).
 */
public final class ReportPacket extends StructBase<ReportPacket, FieldKey> {
    /**
     * Type code 11 is Thrift's string/binary type and 8 its 32-bit int. The short is the field id
     * that readers match on, so ids 1 to 10 must keep their meaning.
     */
    public static final TStruct STRUCT_DESC = new TStruct("Envelope");
    public static final TField VERSION_FIELD = new TField("version", (byte) 11, (short) 1);
    public static final TField ADDRESS_FIELD = new TField("address", (byte) 11, (short) 2);
    public static final TField SIGNATURE_FIELD = new TField("signature", (byte) 11, (short) 3);
    public static final TField SERIAL_NUM_FIELD = new TField("serial_num", (byte) 8, (short) 4);
    public static final TField TS_SECS_FIELD = new TField("ts_secs", (byte) 8, (short) 5);
    public static final TField LENGTH_FIELD = new TField("length", (byte) 8, (short) 6);
    public static final TField ENTITY_FIELD = new TField("entity", (byte) 11, (short) 7);
    public static final TField GUID_FIELD = new TField("guid", (byte) 11, (short) 8);
    public static final TField CHECKSUM_FIELD = new TField("checksum", (byte) 11, (short) 9);
    public static final TField CODEX_FIELD = new TField("codex", (byte) 8, (short) 10);
    /**
     * Scheme factories keyed by scheme class. StructBase.scheme looks up exactly
     * StructSerializer.class or TupleScheme.class here, so both keys must be present before any
     * read or write.
     */
    public static final HashMap metaDataMap = new HashMap();
    public String version;
    public String address;
    public String signature;
    public int serialNum;
    public int tsSecs;
    public int length;
    public ByteBuffer entity;
    public String guid;
    public String checksum;
    public int codex;
    /**
     * One presence bit per int field, numbered by bit(). An unset int still reads as 0, so only
     * this byte tells unset apart from a real zero.
     */
    public byte issetBitfield;

    static {
        metaDataMap.put(StructSerializer.class, new SerializerFactory(0));
        metaDataMap.put(TupleScheme.class, new SerializerFactory(1));
        // Registers per-field metadata with Thrift's global registry. Codex is the only field
        // marked optional, and entity's value metadata carries the binary flag so it is treated as
        // bytes rather than text.
        EnumMap<FieldKey, FieldMetaData> map = new EnumMap<>(FieldKey.class);
        byte req = TFieldRequirementType.REQUIRED;
        map.put(FieldKey.VERSION, new FieldMetaData("version", req, new FieldValueMetaData((byte) 11)));
        map.put(FieldKey.ADDRESS, new FieldMetaData("address", req, new FieldValueMetaData((byte) 11)));
        map.put(FieldKey.SIGNATURE, new FieldMetaData("signature", req, new FieldValueMetaData((byte) 11)));
        map.put(FieldKey.SERIAL_NUM, new FieldMetaData("serial_num", req, new FieldValueMetaData((byte) 8)));
        map.put(FieldKey.TS_SECS, new FieldMetaData("ts_secs", req, new FieldValueMetaData((byte) 8)));
        map.put(FieldKey.LENGTH, new FieldMetaData("length", req, new FieldValueMetaData((byte) 8)));
        map.put(FieldKey.ENTITY, new FieldMetaData("entity", req, new FieldValueMetaData((byte) 11, true)));
        map.put(FieldKey.GUID, new FieldMetaData("guid", req, new FieldValueMetaData((byte) 11)));
        map.put(FieldKey.CHECKSUM, new FieldMetaData("checksum", req, new FieldValueMetaData((byte) 11)));
        map.put(FieldKey.CODEX, new FieldMetaData("codex", TFieldRequirementType.OPTIONAL, new FieldValueMetaData((byte) 8)));
        FieldMetaData.addStructMetaDataMap(ReportPacket.class, Collections.unmodifiableMap(map));
    }

    /** The required non-int fields must be present; the ints are checked against their bits on read. */
    public void validate() throws TProtocolException {
        // The two arrays are parallel: required[i] is reported under keys[i], so they must be
        // reordered together. Example: a null guid throws naming the guid key.
        Object[] required = {version, address, signature, entity, guid, checksum};
        FieldKey[] keys = {FieldKey.VERSION, FieldKey.ADDRESS, FieldKey.SIGNATURE, FieldKey.ENTITY, FieldKey.GUID, FieldKey.CHECKSUM};
        for (int i = 0; i < required.length; i++) {
            if (required[i] == null) {
                throw new TProtocolException("Required field '" + keys[i].key + "' was not present! Struct: " + this);
            }
        }
    }

    @Override
    protected Map schemes() {
        return metaDataMap;
    }

    @Override
    protected FieldKey[] fields() {
        // The enum's declaration order is the order StructBase uses for compareTo, equals,
        // hashCode, toString and deepCopy.
        return FieldKey.values();
    }

    // Bit of each int field: serial_num 0, ts_secs 1, length 2, codex 3.
    private static int bit(FieldKey f) {
        switch (f) {
            case SERIAL_NUM: return 0;
            case TS_SECS: return 1;
            case LENGTH: return 2;
            case CODEX: return 3;
            // Non-int fields have no bit; -1 sends isSet to the null check and makes setFieldValue
            // leave the bitfield alone.
            default: return -1;
        }
    }

    @Override
    public boolean isSet(FieldKey f) {
        int bit = bit(f);
        // Example: after setFieldValue(SERIAL_NUM, 5), bit 0 is on. With bit 0 off the field is
        // unset even though getFieldValue still returns a boxed 0, never null.
        return bit >= 0 ? EncodingUtils.testBit(issetBitfield, bit) : getFieldValue(f) != null;
    }

    @Override
    public Object getFieldValue(FieldKey f) {
        switch (f) {
            case VERSION: return version;
            case ADDRESS: return address;
            case SIGNATURE: return signature;
            case SERIAL_NUM: return serialNum;
            case TS_SECS: return tsSecs;
            case LENGTH: return length;
            case ENTITY: return entity;
            case GUID: return guid;
            case CHECKSUM: return checksum;
            // CODEX falls to this default branch.
            default: return codex;
        }
    }

    @Override
    public void setFieldValue(FieldKey f, Object value) {
        int bit = bit(f);
        if (bit >= 0) {
            // A null value clears the bit, which is how StructBase.clear() unsets every int field.
            issetBitfield = EncodingUtils.setBit(issetBitfield, bit, value != null);
        }
        // An int field takes the boxed value, or 0 when value is null or not an Integer. Example:
        // clear() leaves length at 0 with bit 2 off.
        int n = value instanceof Integer ? (Integer) value : 0;
        switch (f) {
            case VERSION: version = (String) value; break;
            case ADDRESS: address = (String) value; break;
            case SIGNATURE: signature = (String) value; break;
            case SERIAL_NUM: serialNum = n; break;
            case TS_SECS: tsSecs = n; break;
            case LENGTH: length = n; break;
            case ENTITY: entity = (ByteBuffer) value; break;
            case GUID: guid = (String) value; break;
            case CHECKSUM: checksum = (String) value; break;
            default: codex = n; break;
        }
    }
}
