/*
 * Holds one identity change as a Thrift struct. The static block registers serializer factories
 * per scheme class and the per-field metadata with Thrift. The overrides expose the four fields by
 * enum to StructBase. The three strings count as set when non-null. ts is a primitive long, so its
 * presence is kept in bit 0 of issetBitfield, which setFieldValue updates along with the value.
 */
package app.identity;

import app.analytics.SerializerFactory;
import app.analytics.StructBase;
import app.analytics.StructSerializer;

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
 * One identity change (IdJournal): domain and new_id required (validate), old_id optional, ts
 * required (isset bit 0, checked when read).
 */
public final class Chunk extends StructBase<Chunk, IdChangeField> {
    public static final TStruct STRUCT_DESC = new TStruct("IdJournal");
    /**
     * In Thrift's TType, 11 is STRING and 10 (used for ts) is I64. The shorts are wire field ids 1
     * to 4 and must stay stable for old data to decode.
     */
    public static final TField DOMAIN_FIELD = new TField("domain", (byte) 11, (short) 1);
    public static final TField OLD_ID_FIELD = new TField("old_id", (byte) 11, (short) 2);
    public static final TField NEW_ID_FIELD = new TField("new_id", (byte) 11, (short) 3);
    public static final TField TS_FIELD = new TField("ts", (byte) 10, (short) 4);
    /**
     * Maps each scheme class to the SerializerFactory that schemes() hands out; keyed by
     * StructSerializer and TupleScheme.
     */
    public static final HashMap metaDataMap = new HashMap();
    public String domain;
    public String oldId;
    public String newId;
    public long ts;
    public byte issetBitfield;

    static {
        metaDataMap.put(StructSerializer.class, new SerializerFactory(4));
        metaDataMap.put(TupleScheme.class, new SerializerFactory(5));
        EnumMap<IdChangeField, FieldMetaData> map = new EnumMap<>(IdChangeField.class);
        map.put(IdChangeField.DOMAIN, new FieldMetaData("domain", TFieldRequirementType.REQUIRED, new FieldValueMetaData((byte) 11)));
        map.put(IdChangeField.OLD_ID, new FieldMetaData("old_id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData((byte) 11)));
        map.put(IdChangeField.NEW_ID, new FieldMetaData("new_id", TFieldRequirementType.REQUIRED, new FieldValueMetaData((byte) 11)));
        map.put(IdChangeField.TS, new FieldMetaData("ts", TFieldRequirementType.REQUIRED, new FieldValueMetaData((byte) 10)));
        // Registers the field metadata globally for Chunk.class, wrapped unmodifiable so later
        // lookups cannot alter it.
        FieldMetaData.addStructMetaDataMap(Chunk.class, Collections.unmodifiableMap(map));
    }

    /**
     * Checks only domain and new_id. ts is required too, but its bit is not tested here, and
     * old_id may be null.
     */
    public void validate() throws TProtocolException {
        if (domain == null) {
            throw new TProtocolException("Required field 'domain' was not present! Struct: " + this);
        }
        if (newId == null) {
            throw new TProtocolException("Required field 'new_id' was not present! Struct: " + this);
        }
    }

    @Override
    protected Map schemes() {
        return metaDataMap;
    }

    @Override
    protected IdChangeField[] fields() {
        return IdChangeField.values();
    }

    @Override
    public boolean isSet(IdChangeField f) {
        // getFieldValue boxes ts and never returns null for it, so only the bit can tell whether
        // ts was set.
        return f == IdChangeField.TS ? EncodingUtils.testBit(issetBitfield, 0) : getFieldValue(f) != null;
    }

    @Override
    public Object getFieldValue(IdChangeField f) {
        switch (f) {
            case DOMAIN: return domain;
            case OLD_ID: return oldId;
            case NEW_ID: return newId;
            // Reached only for TS, the last constant; the long is returned boxed as a Long.
            default: return ts;
        }
    }

    @Override
    public void setFieldValue(IdChangeField f, Object value) {
        switch (f) {
            case DOMAIN: domain = (String) value; break;
            case OLD_ID: oldId = (String) value; break;
            case NEW_ID: newId = (String) value; break;
            default:
                // A null clears the field. For example, setFieldValue(TS, 5L) gives ts=5 with bit
                // 0 on, and a later setFieldValue(TS, null) gives ts=0 with bit 0 off. The value
                // must be a Long: an Integer throws ClassCastException.
                ts = value == null ? 0L : (Long) value;
                issetBitfield = EncodingUtils.setBit(issetBitfield, 0, value != null);
                break;
        }
    }
}
