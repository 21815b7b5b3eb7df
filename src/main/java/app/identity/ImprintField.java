/*
 * Names the three imprint fields and gives each a wire name and a Thrift field id from its
 * declaration position. When the class loads, it builds byWireName for lookup by wire name.
 */
package app.identity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.thrift.TFieldIdEnum;

public enum ImprintField implements TFieldIdEnum
{
	VALUE("value"), TS("ts"), GUID("guid");

	public final String wireName;
	public static final HashMap byWireName;

	static
	{
		byWireName = new HashMap();
		EnumSet enumset = EnumSet.allOf(ImprintField.class);
		ImprintField imprintfield;
		// The body fetches each constant first, and the update clause then stores it under its
		// wire name.
		for (Iterator iterator = enumset.iterator(); iterator.hasNext(); byWireName.put(imprintfield.wireName, imprintfield))
		{
			imprintfield = (ImprintField)iterator.next();
		}

	}
	private ImprintField(String s)
	{
		wireName = s;
	}

	// Field ids are 1..n in declaration order.
	public short getThriftFieldId()
	{
		// Example: GUID has ordinal 2, so its id is 3.
		return (short)(ordinal() + 1);
	}

	public String getFieldName()
	{
		return wireName;
	}
}
