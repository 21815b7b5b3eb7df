/*
 * Names the three fields of IdTracking and gives each a wire name and a Thrift field id from its
 * declaration position. When the class loads, it fills byWireName so that a wire name finds its
 * constant.
 */
package app.identity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.thrift.TFieldIdEnum;

public enum TrackingField implements TFieldIdEnum
{
	SNAPSHOTS("snapshots"), JOURNALS("journals"), CHECKSUM("checksum");

	public final String wireName;
	public static final HashMap byWireName;

	static
	{
		byWireName = new HashMap();
		EnumSet enumset = EnumSet.allOf(TrackingField.class);
		TrackingField trackingfield;
		// The body fetches each constant first, and the update clause then stores it. A duplicate
		// wire name would replace the earlier entry.
		for (Iterator iterator = enumset.iterator(); iterator.hasNext(); byWireName.put(trackingfield.wireName, trackingfield))
		{
			trackingfield = (TrackingField)iterator.next();
		}

	}
	private TrackingField(String s)
	{
		wireName = s;
	}

	// Field ids are 1..n in declaration order.
	public short getThriftFieldId()
	{
		// Example: JOURNALS has ordinal 1, so its id is 2, matching the field descriptor in
		// IdTracking.
		return (short)(ordinal() + 1);
	}

	public String getFieldName()
	{
		return wireName;
	}
}
