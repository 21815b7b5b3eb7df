/*
 * Holds the imprint as a Thrift struct: a name-to-ImprintValue map, an int version and a checksum
 * string. The static block registers scheme factories and field metadata, and the accessor
 * overrides let StructBase read and write fields by enum. property and checksum count as present
 * when non-null. version is a primitive int, so its presence is kept in bit 0 of issetBitfield.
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
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.TupleScheme;

/**
 * The imprint: property (name to ImprintValue) and checksum required (validate), version required
 * (isset bit 0, checked when read).
 */
public final class Section extends StructBase<Section, PropertyField> {
    public static final TStruct STRUCT_DESC = new TStruct("Imprint");
    /**
     * In Thrift's TType, 13 is MAP, 8 is I32 and 11 is STRING; the map's key and value types are
     * given in the metadata below.
     */
    public static final TField PROPERTIES_FIELD = new TField("property", (byte) 13, (short) 1);
    public static final TField VERSION_FIELD = new TField("version", (byte) 8, (short) 2);
    public static final TField CHECKSUM_FIELD = new TField("checksum", (byte) 11, (short) 3);
    public static final HashMap metaDataMap = new HashMap();
    /**
     * Raw HashMap with String keys and ImprintValue values, as described by the MapMetaData.
     */
    public HashMap properties;
    public int version;
    public String checksum;
    public byte issetBitfield;

    static {
        metaDataMap.put(StructSerializer.class, new SerializerFactory(10));
        metaDataMap.put(TupleScheme.class, new SerializerFactory(11));
        EnumMap<PropertyField, FieldMetaData> map = new EnumMap<>(PropertyField.class);
        // Describes the map as string keys (11) to ImprintValue structs (12), which tells generic
        // Thrift tooling how to walk the entries.
        map.put(PropertyField.PROPERTY, new FieldMetaData("property", TFieldRequirementType.REQUIRED, new MapMetaData((byte) 13,
                new FieldValueMetaData((byte) 11), new StructMetaData((byte) 12, ImprintValue.class))));
        map.put(PropertyField.VERSION, new FieldMetaData("version", TFieldRequirementType.REQUIRED, new FieldValueMetaData((byte) 8)));
        map.put(PropertyField.CHECKSUM, new FieldMetaData("checksum", TFieldRequirementType.REQUIRED, new FieldValueMetaData((byte) 11)));
        // Registered unmodifiable against Section.class for metadata lookups.
        FieldMetaData.addStructMetaDataMap(Section.class, Collections.unmodifiableMap(map));
    }

    /**
     * Checks only property and checksum. A missing version is not caught here, because 0 cannot be
     * told from unset without the bit.
     */
    public void validate() throws TProtocolException {
        if (properties == null) {
            throw new TProtocolException("Required field 'property' was not present! Struct: " + this);
        }
        if (checksum == null) {
            throw new TProtocolException("Required field 'checksum' was not present! Struct: " + this);
        }
    }

    @Override
    protected Map schemes() {
        return metaDataMap;
    }

    @Override
    protected PropertyField[] fields() {
        return PropertyField.values();
    }

    @Override
    public boolean isSet(PropertyField f) {
        // version needs the bit; property and checksum are judged by non-null alone.
        return f == PropertyField.VERSION ? EncodingUtils.testBit(issetBitfield, 0) : getFieldValue(f) != null;
    }

    @Override
    public Object getFieldValue(PropertyField f) {
        switch (f) {
            case PROPERTY: return properties;
            case VERSION: return version;
            default: return checksum;
        }
    }

    @Override
    public void setFieldValue(PropertyField f, Object value) {
        switch (f) {
            // Copies the caller's map into a new HashMap, so later puts into the caller's map do
            // not reach this struct. The copy is shallow, so the ImprintValue objects are shared.
            // A null clears the field.
            case PROPERTY: properties = value == null ? null : new HashMap((Map) value); break;
            case VERSION:
                // Expects an Integer. For example, 3 gives version=3 with bit 0 set; null gives 0
                // with the bit cleared.
                version = value == null ? 0 : (Integer) value;
                issetBitfield = EncodingUtils.setBit(issetBitfield, 0, value != null);
                break;
            // Reached only for CHECKSUM; a null clears it.
            default: checksum = (String) value; break;
        }
    }
}
