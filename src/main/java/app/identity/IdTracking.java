package app.identity;

import app.analytics.FieldCodecBase;
import app.analytics.FieldHeader;
import app.analytics.MetaData;
import app.analytics.ProtocolException;
import app.analytics.SerializerFactory;
import app.analytics.Struct;
import app.analytics.StructSerializer;
import app.buffer.Encoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;

public final class IdTracking
	implements Struct, Serializable, Cloneable
{
	public static final FieldHeader SNAPSHOTS_FIELD_DESC;
	public static final FieldHeader JOURNALS_FIELD_DESC;
	public static final FieldHeader CHECKSUM_FIELD_DESC;
	public static final HashMap metaDataMap;
	public HashMap snapshots;
	public ArrayList journals;
	public String checksum;

	public IdTracking()
	{
		// unused reads of the field enum; they only make sure it is initialized
		TrackingField firstField = TrackingField.SNAPSHOTS;
		TrackingField secondField = TrackingField.SNAPSHOTS;
	}

	/**
	 * Depends on the StructSerializer entry put into metaDataMap by the static block. A serializer
	 * is obtained from create() on every call.
	 */
	public final void write(Encoder encoder)
		throws ProtocolException
	{
		((SerializerFactory)metaDataMap.get(StructSerializer.class)).create().write(encoder, this);
	}

	/**
	 * snapshots is always printed, even when null. journals and checksum appear only when
	 * non-null. Example: only snapshots set to an empty map gives "IdTracking(snapshots:{})".
	 */
	public final String toString()
	{
		StringBuilder stringbuilder = new StringBuilder("IdTracking(");
		stringbuilder.append("snapshots:");
		if (snapshots == null)
			stringbuilder.append("null");
		else
			stringbuilder.append(snapshots);
		if (journals != null)
		{
			stringbuilder.append(", ").append("journals:");
			if (journals == null)
				stringbuilder.append("null");
			else
				stringbuilder.append(journals);
		}
		if (checksum != null)
		{
			stringbuilder.append(", ").append("checksum:");
			if (checksum == null)
				stringbuilder.append("null");
			else
				stringbuilder.append(checksum);
		}
		stringbuilder.append(")");
		return stringbuilder.toString();
	}

	static 
	{
		// Field numbers 1 to 3 follow the TrackingField declaration order. Here SNAPSHOTS is held
		// as a HashMap and JOURNALS as an ArrayList.
		SNAPSHOTS_FIELD_DESC = new FieldHeader("snapshots", (byte)13, (short)1);
		JOURNALS_FIELD_DESC = new FieldHeader("journals", (byte)15, (short)2);
		CHECKSUM_FIELD_DESC = new FieldHeader("checksum", (byte)11, (short)3);
		// serializer factories keyed by scheme class, then per-field metadata registration
		metaDataMap = new HashMap();
		metaDataMap.put(StructSerializer.class, new SerializerFactory(8));
		metaDataMap.put(FieldCodecBase.class, new SerializerFactory(9));
		// The EnumMap iterates in TrackingField order. It is wrapped unmodifiable before
		// registration, so the registered metadata cannot be changed through this wrapper.
		EnumMap enummap = new EnumMap(TrackingField.class);
		enummap.put(TrackingField.SNAPSHOTS, new MetaData());
		enummap.put(TrackingField.JOURNALS, new MetaData());
		enummap.put(TrackingField.CHECKSUM, new MetaData());
		MetaData.register(app.identity.IdTracking.class, Collections.unmodifiableMap(enummap));
	}
}
