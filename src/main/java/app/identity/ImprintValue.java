package app.identity;

import app.analytics.FieldCodecBase;
import app.analytics.FieldHeader;
import app.analytics.MetaData;
import app.analytics.SerializerFactory;
import app.analytics.Struct;
import app.analytics.StructSerializer;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;

public final class ImprintValue
	implements Struct, Serializable, Cloneable
{
	public static final FieldHeader VALUE_FIELD_DESC;
	public static final FieldHeader TS_FIELD_DESC;
	public static final FieldHeader GUID_FIELD_DESC;
	public static final HashMap metaDataMap;
	public String value;
	public long ts;
	/**
	 * There is no explicit constructor, so this starts at 0 with every flag cleared.
	 */
	public byte issetBitfield;
	public String guid;

	/**
	 * Only value has a presence check. ts is a primitive, and guid is printed even when null.
	 */
	public final boolean hasValue()
	{
		return value != null;
	}

	/**
	 * A null value is left out entirely, and flag decides whether a separator precedes ts.
	 * Example: value null, ts 5, guid null gives "ImprintValue(ts:5, guid:null)".
	 */
	public final String toString()
	{
		StringBuilder stringbuilder = new StringBuilder("ImprintValue(");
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
		// Field numbers 1 to 3 follow the ImprintField declaration order, and the names match its
		// wire names.
		VALUE_FIELD_DESC = new FieldHeader("value", (byte)11, (short)1);
		TS_FIELD_DESC = new FieldHeader("ts", (byte)10, (short)2);
		GUID_FIELD_DESC = new FieldHeader("guid", (byte)11, (short)3);
		// serializer factories keyed by scheme class, then per-field metadata registration
		metaDataMap = new HashMap();
		metaDataMap.put(StructSerializer.class, new SerializerFactory(12));
		metaDataMap.put(FieldCodecBase.class, new SerializerFactory(13));
		EnumMap enummap = new EnumMap(ImprintField.class);
		enummap.put(ImprintField.VALUE, new MetaData());
		enummap.put(ImprintField.TS, new MetaData());
		enummap.put(ImprintField.GUID, new MetaData());
		MetaData.register(app.identity.ImprintValue.class, Collections.unmodifiableMap(enummap));
	}
}
