/*
 * Holds one identity snapshot: a required identity string, a timestamp and a version, exposed to
 * the shared StructBase machinery through field-enum accessors. The static block builds wire
 * descriptors, registers per-field metadata with Thrift, and fills the serializer-factory map that
 * schemes() hands to the base class. The string counts as present when it is non-null. The two
 * primitives carry separate isset bits in issetBitfield, which setFieldValue keeps in step with
 * each write.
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

public final class IdSnapshot
	extends StructBase<IdSnapshot, IdentityField> implements Serializable, Cloneable
{
	public static final TStruct STRUCT_DESC = new TStruct("IdSnapshot");
	public static final TField IDENTITY_FIELD_DESC;
	public static final TField TS_FIELD_DESC;
	public static final TField VERSION_FIELD_DESC;
	public static final HashMap metaDataMap;
	public String identity;
	public long ts;
	public int version;
	/**
	 * Bit 0 records whether ts was set and bit 1 whether version was set. A fresh object has both
	 * bits cleared, so its zero values read as unset.
	 */
	public byte issetBitfield;

	public IdSnapshot()
	{
		issetBitfield = 0;
	}

	public final String toString()
	{
		StringBuilder stringbuilder = new StringBuilder("IdSnapshot(");
		stringbuilder.append("identity:");
		if (identity == null)
			stringbuilder.append("null");
		else
			stringbuilder.append(identity);
		stringbuilder.append(", ").append("ts:").append(ts);
		stringbuilder.append(", ").append("version:").append(version);
		stringbuilder.append(")");
		return stringbuilder.toString();
	}

	static 
	{
		// The type bytes are Thrift's type codes: 11 is string, 10 is i64 and 8 is i32, matching
		// the Java field types. Ids 1 to 3 match the ordinal-based ids of IdentityField.
		IDENTITY_FIELD_DESC = new TField("identity", (byte)11, (short)1);
		TS_FIELD_DESC = new TField("ts", (byte)10, (short)2);
		VERSION_FIELD_DESC = new TField("version", (byte)8, (short)3);
		// serializer factories keyed by scheme class, then per-field metadata registration
		metaDataMap = new HashMap();
		metaDataMap.put(StructSerializer.class, new SerializerFactory(6));
		metaDataMap.put(TupleScheme.class, new SerializerFactory(7));
		EnumMap enummap = new EnumMap(IdentityField.class);
		enummap.put(IdentityField.IDENTITY, new FieldMetaData("identity", TFieldRequirementType.REQUIRED, new FieldValueMetaData((byte)11)));
		enummap.put(IdentityField.TS, new FieldMetaData("ts", TFieldRequirementType.REQUIRED, new FieldValueMetaData((byte)10)));
		enummap.put(IdentityField.VERSION, new FieldMetaData("version", TFieldRequirementType.REQUIRED, new FieldValueMetaData((byte)8)));
		// The map is wrapped unmodifiable before registration, so this metadata cannot be altered
		// after class loading.
		FieldMetaData.addStructMetaDataMap(app.identity.IdSnapshot.class, Collections.unmodifiableMap(enummap));
	}

	protected Map schemes()
	{
		return metaDataMap;
	}

	protected IdentityField[] fields()
	{
		return IdentityField.values();
	}

	// Isset bits: ts 0, version 1.
	public boolean isSet(IdentityField f)
	{
		if (f == IdentityField.IDENTITY)
			return identity != null;
		// Any field other than IDENTITY and TS falls to bit 1, which is how VERSION is read. A
		// null f also reads bit 1.
		return EncodingUtils.testBit(issetBitfield, f == IdentityField.TS ? 0 : 1);
	}

	public Object getFieldValue(IdentityField f)
	{
		if (f == IdentityField.IDENTITY)
			return identity;
		// Primitives come back boxed, so an unset ts still returns Long 0 rather than null. Only
		// isSet can tell an unset field from a real zero.
		return f == IdentityField.TS ? (Object)ts : (Object)version;
	}

	public void setFieldValue(IdentityField f, Object value)
	{
		if (f == IdentityField.IDENTITY)
		{
			identity = (String)value;
		} else if (f == IdentityField.TS)
		{
			// A null value resets the field to zero and clears its bit. A value that is not a Long
			// throws ClassCastException before the bit changes.
			ts = value == null ? 0L : (Long)value;
			issetBitfield = EncodingUtils.setBit(issetBitfield, 0, value != null);
		} else
		{
			version = value == null ? 0 : (Integer)value;
			issetBitfield = EncodingUtils.setBit(issetBitfield, 1, value != null);
		}
	}
}
