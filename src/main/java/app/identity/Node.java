/*
 * Holds the server's response as a Thrift struct. The static block registers serializer factories
 * per scheme class and field metadata, and the overrides expose the fields to StructBase by enum.
 * msg and imprint count as present when non-null. resp_code is a primitive int, so its presence
 * lives in bit 0 of issetBitfield.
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
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.TupleScheme;

/**
 * The server's response: resp_code is required (isset bit 0), msg and the imprint Section optional.
 */
public final class Node extends StructBase<Node, ResponseField> {
    public static final TStruct STRUCT_DESC = new TStruct("Response");
    /**
     * In Thrift's TType, 8 is I32, 11 is STRING and 12 is STRUCT; the nested struct type is
     * Section, per the metadata below.
     */
    public static final TField RESP_CODE_FIELD = new TField("resp_code", (byte) 8, (short) 1);
    public static final TField MESSAGE_FIELD = new TField("msg", (byte) 11, (short) 2);
    public static final TField SECTION_FIELD = new TField("imprint", (byte) 12, (short) 3);
    public static final HashMap metaDataMap = new HashMap();
    public int respCode;
    public String message;
    public Section section;
    public byte issetBitfield;

    static {
        // The scheme-class keys are what schemes() returns to the base for choosing a serializer.
        metaDataMap.put(StructSerializer.class, new SerializerFactory(2));
        metaDataMap.put(TupleScheme.class, new SerializerFactory(3));
        EnumMap<ResponseField, FieldMetaData> map = new EnumMap<>(ResponseField.class);
        map.put(ResponseField.RESP_CODE, new FieldMetaData("resp_code", TFieldRequirementType.REQUIRED, new FieldValueMetaData((byte) 8)));
        map.put(ResponseField.MSG, new FieldMetaData("msg", TFieldRequirementType.OPTIONAL, new FieldValueMetaData((byte) 11)));
        map.put(ResponseField.IMPRINT, new FieldMetaData("imprint", TFieldRequirementType.OPTIONAL, new StructMetaData((byte) 12, Section.class)));
        // Unmodifiable, so lookups of Node's field metadata cannot change it.
        FieldMetaData.addStructMetaDataMap(Node.class, Collections.unmodifiableMap(map));
    }

    @Override
    protected Map schemes() {
        return metaDataMap;
    }

    @Override
    protected ResponseField[] fields() {
        return ResponseField.values();
    }

    @Override
    public boolean isSet(ResponseField f) {
        // A resp_code of 0 may be a real value or unset; only the bit tells the two apart.
        return f == ResponseField.RESP_CODE ? EncodingUtils.testBit(issetBitfield, 0) : getFieldValue(f) != null;
    }

    @Override
    public Object getFieldValue(ResponseField f) {
        switch (f) {
            // Boxed to an Integer, so this branch never returns null.
            case RESP_CODE: return respCode;
            case MSG: return message;
            default: return section;
        }
    }

    @Override
    public void setFieldValue(ResponseField f, Object value) {
        switch (f) {
            case RESP_CODE:
                // Expects an Integer, and any other boxed type throws ClassCastException. For
                // example, null yields respCode=0 with bit 0 cleared, while 200 yields 200 with
                // the bit set.
                respCode = value == null ? 0 : (Integer) value;
                issetBitfield = EncodingUtils.setBit(issetBitfield, 0, value != null);
                break;
            case MSG: message = (String) value; break;
            // Reached only for IMPRINT; the cast requires a Section or null.
            default: section = (Section) value; break;
        }
    }
}
