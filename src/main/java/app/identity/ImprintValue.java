/*
 * Holds an imprint record made of an optional value string, a timestamp and a guid string. It
 * plugs into the StructBase machinery through field-enum accessors and a static block that
 * registers Thrift metadata and serializer factories. The two strings count as set when they are
 * non-null. The primitive ts uses bit 0 of issetBitfield, which setFieldValue keeps in step.
 * toString prints value only when it is present, but always prints ts and guid.
 */
package app.identity;

import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.meta_data.FieldMetaData;
import app.analytics.SerializerFactory;
import app.analytics.StructBase;
import app.analytics.StructSerializer;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TStruct;

public final class ImprintValue
	extends StructBase<ImprintValue, ImprintField> implements Serializable, Cloneable
{
	public static final TStruct STRUCT_DESC = new TStruct("ImprintValue");
	public static final TField VALUE_FIELD_DESC;
	public static final TField TS_FIELD_DESC;
	public static final TField GUID_FIELD_DESC;
	public static final HashMap metaDataMap;
	public String value;
	public long ts;
	/**
	 * Only bit 0 is used, for ts. An object from the implicit default constructor starts with this
	 * bit cleared.
	 */
	public byte issetBitfield;
	public String guid;

	public final boolean hasValue()
	{
		return value != null;
	}

	public final String toString()
	{
		StringBuilder stringbuilder = new StringBuilder("ImprintValue(");
		// flag stays true until value is printed, so the separator before ts is added only when
		// value came first. For example, value null, ts 5 and guid null gives ImprintValue(ts:5,
		// guid:null).
		boolean flag = true;
		if (hasValue())
		{
			stringbuilder.append("value:");
			if (value == null)
				stringbuilder.append("null");
			else
				stringbuilder.append(value);
			flag = false;
		}
		if (!flag)
			stringbuilder.append(", ");
		stringbuilder.append("ts:").append(ts);
		stringbuilder.append(", ").append("guid:");
		if (guid == null)
			stringbuilder.append("null");
		else
			stringbuilder.append(guid);
		stringbuilder.append(")");
		return stringbuilder.toString();
	}

	static 
	{
		VALUE_FIELD_DESC = new TField("value", (byte)11, (short)1);
		TS_FIELD_DESC = new TField("ts", (byte)10, (short)2);
		GUID_FIELD_DESC = new TField("guid", (byte)11, (short)3);
		// serializer factories keyed by scheme class, then per-field metadata registration
		metaDataMap = new HashMap();
		metaDataMap.put(StructSerializer.class, new SerializerFactory(12));
		metaDataMap.put(TupleScheme.class, new SerializerFactory(13));
		EnumMap enummap = new EnumMap(ImprintField.class);
		// All three fields are optional in the metadata. The type bytes 11 and 10 are Thrift's
		// string and i64 codes.
		enummap.put(ImprintField.VALUE, new FieldMetaData("value", TFieldRequirementType.OPTIONAL, new FieldValueMetaData((byte)11)));
		enummap.put(ImprintField.TS, new FieldMetaData("ts", TFieldRequirementType.OPTIONAL, new FieldValueMetaData((byte)10)));
		enummap.put(ImprintField.GUID, new FieldMetaData("guid", TFieldRequirementType.OPTIONAL, new FieldValueMetaData((byte)11)));
		FieldMetaData.addStructMetaDataMap(app.identity.ImprintValue.class, Collections.unmodifiableMap(enummap));
	}

	protected Map schemes()
	{
		return metaDataMap;
	}

	protected ImprintField[] fields()
	{
		return ImprintField.values();
	}

	// Isset bit 0 is ts.
	public boolean isSet(ImprintField f)
	{
		// For TS, a 0 stored by a null set reads as unset, while an explicit Long 0 reads as set.
		return f == ImprintField.TS ? EncodingUtils.testBit(issetBitfield, 0) : getFieldValue(f) != null;
	}

	public Object getFieldValue(ImprintField f)
	{
		if (f == ImprintField.VALUE)
			return value;
		// Any field other than VALUE and TS returns guid. ts comes back boxed as a Long even when
		// it is unset.
		return f == ImprintField.TS ? (Object)ts : (Object)guid;
	}

	public void setFieldValue(ImprintField f, Object v)
	{
		if (f == ImprintField.VALUE)
			value = (String)v;
		else if (f == ImprintField.GUID)
			guid = (String)v;
		else
		{
			// A null value resets ts to 0 and clears bit 0. A value that is not a Long throws
			// ClassCastException before the bit changes.
			ts = v == null ? 0L : (Long)v;
			issetBitfield = EncodingUtils.setBit(issetBitfield, 0, v != null);
		}
	}
}
