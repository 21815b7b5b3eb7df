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

public final class IdSnapshot
	implements Struct, Serializable, Cloneable
{
	public static final FieldHeader IDENTITY_FIELD_DESC;
	public static final FieldHeader TS_FIELD_DESC;
	public static final FieldHeader VERSION_FIELD_DESC;
	public static final HashMap metaDataMap;
	public String identity;
	public long ts;
	public int version;
	public byte issetBitfield;

	/**
	 * Every flag in issetBitfield starts cleared. An unset ts or version is still printed by
	 * toString, as 0.
	 */
	public IdSnapshot()
	{
		issetBitfield = 0;
	}

	/**
	 * A null identity prints as the text "null". ts and version are always printed because they
	 * are primitives.
	 */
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
		// Field numbers 1 to 3 follow the IdentityField declaration order, and the names match its
		// wire names.
		IDENTITY_FIELD_DESC = new FieldHeader("identity", (byte)11, (short)1);
		TS_FIELD_DESC = new FieldHeader("ts", (byte)10, (short)2);
		VERSION_FIELD_DESC = new FieldHeader("version", (byte)8, (short)3);
		// serializer factories keyed by scheme class, then per-field metadata registration
		metaDataMap = new HashMap();
		metaDataMap.put(StructSerializer.class, new SerializerFactory(6));
		metaDataMap.put(FieldCodecBase.class, new SerializerFactory(7));
		// The EnumMap iterates in IdentityField order. It is wrapped unmodifiable before
		// registration, so the registered metadata cannot be changed through this wrapper.
		EnumMap enummap = new EnumMap(IdentityField.class);
		enummap.put(IdentityField.IDENTITY, new MetaData());
		enummap.put(IdentityField.TS, new MetaData());
		enummap.put(IdentityField.VERSION, new MetaData());
		MetaData.register(app.identity.IdSnapshot.class, Collections.unmodifiableMap(enummap));
	}
}
