package app.identity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public enum TrackingField
{
	SNAPSHOTS("snapshots"), JOURNALS("journals"), CHECKSUM("checksum");

	public final String wireName;
	public static final HashMap byWireName;

	static
	{
		byWireName = new HashMap();
		EnumSet enumset = EnumSet.allOf(TrackingField.class);
		TrackingField trackingfield;
		// The put runs in the update clause after next() assigns the constant, so every constant
		// gets mapped by wire name.
		for (Iterator iterator = enumset.iterator(); iterator.hasNext(); byWireName.put(trackingfield.wireName, trackingfield))
		{
			trackingfield = (TrackingField)iterator.next();
		}

	}
	private TrackingField(String s)
	{
		wireName = s;
	}
}
