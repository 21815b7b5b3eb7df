/*
 * Holds a tracking record: a required map of snapshots, an optional list of journal chunks and an
 * optional checksum string. The static block registers Thrift metadata naming IdSnapshot as the
 * map's value struct and Chunk as the list's element struct. write() fetches the factory stored
 * under StructSerializer.class, creates a serializer from it and passes this object to that
 * serializer. Every field's presence is simply a non-null reference. setFieldValue stores shallow
 * copies of incoming collections, so later changes to the caller's map or list do not reach this
 * object.
 */
package app.identity;

import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.TException;
import app.analytics.SerializerFactory;
import app.analytics.StructBase;
import app.analytics.StructSerializer;
import org.apache.thrift.protocol.TProtocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TStruct;

public final class IdTracking
	extends StructBase<IdTracking, TrackingField> implements Serializable, Cloneable
{
	public static final TStruct STRUCT_DESC = new TStruct("IdTracking");
	public static final TField SNAPSHOTS_FIELD_DESC;
	public static final TField JOURNALS_FIELD_DESC;
	public static final TField CHECKSUM_FIELD_DESC;
	public static final HashMap metaDataMap;
	/**
	 * The registered metadata gives string keys and IdSnapshot values, but the raw type does not
	 * enforce this.
	 */
	public HashMap snapshots;
	public ArrayList journals;
	public String checksum;

	public IdTracking()
	{
		// unused reads of the field enum; they only make sure it is initialized
		TrackingField firstField = TrackingField.SNAPSHOTS;
		TrackingField secondField = TrackingField.SNAPSHOTS;
	}

	public final void write(TProtocol encoder)
		throws TException
	{
		((SerializerFactory)metaDataMap.get(StructSerializer.class)).create().write(encoder, this);
	}

	public final String toString()
	{
		StringBuilder stringbuilder = new StringBuilder("IdTracking(");
		stringbuilder.append("snapshots:");
		if (snapshots == null)
			stringbuilder.append("null");
		else
			stringbuilder.append(snapshots);
		// Optional fields print only when non-null, while snapshots always prints. For example, an
		// object holding only snapshots prints as IdTracking(snapshots:{...}).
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
		// Type bytes use Thrift codes: 13 is map, 15 is list and 11 is string.
		SNAPSHOTS_FIELD_DESC = new TField("snapshots", (byte)13, (short)1);
		JOURNALS_FIELD_DESC = new TField("journals", (byte)15, (short)2);
		CHECKSUM_FIELD_DESC = new TField("checksum", (byte)11, (short)3);
		// serializer factories keyed by scheme class, then per-field metadata registration
		metaDataMap = new HashMap();
		metaDataMap.put(StructSerializer.class, new SerializerFactory(8));
		metaDataMap.put(TupleScheme.class, new SerializerFactory(9));
		EnumMap enummap = new EnumMap(TrackingField.class);
		// Snapshots is required, while journals and checksum are optional; this matches toString,
		// which omits only the last two when they are null.
		enummap.put(TrackingField.SNAPSHOTS, new FieldMetaData("snapshots", TFieldRequirementType.REQUIRED, new MapMetaData((byte)13, new FieldValueMetaData((byte)11), new StructMetaData((byte)12, IdSnapshot.class))));
		enummap.put(TrackingField.JOURNALS, new FieldMetaData("journals", TFieldRequirementType.OPTIONAL, new ListMetaData((byte)15, new StructMetaData((byte)12, Chunk.class))));
		enummap.put(TrackingField.CHECKSUM, new FieldMetaData("checksum", TFieldRequirementType.OPTIONAL, new FieldValueMetaData((byte)11)));
		FieldMetaData.addStructMetaDataMap(app.identity.IdTracking.class, Collections.unmodifiableMap(enummap));
	}

	protected Map schemes()
	{
		return metaDataMap;
	}

	protected TrackingField[] fields()
	{
		return TrackingField.values();
	}

	public boolean isSet(TrackingField f)
	{
		// All three fields are references, so no isset bits are needed and presence is a null
		// check through getFieldValue.
		return getFieldValue(f) != null;
	}

	public Object getFieldValue(TrackingField f)
	{
		if (f == TrackingField.SNAPSHOTS)
			return snapshots;
		// Any field that is neither SNAPSHOTS nor JOURNALS returns checksum.
		return f == TrackingField.JOURNALS ? (Object)journals : (Object)checksum;
	}

	public void setFieldValue(TrackingField f, Object value)
	{
		// Copying means a later change to the caller's collection leaves this object unchanged. A
		// value of the wrong collection type throws ClassCastException.
		if (f == TrackingField.SNAPSHOTS)
			snapshots = value == null ? null : new HashMap((Map)value);
		else if (f == TrackingField.JOURNALS)
			journals = value == null ? null : new ArrayList((java.util.List)value);
		else
			checksum = (String)value;
	}
}
