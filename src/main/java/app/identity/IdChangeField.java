/*
 * Maps the four change-record fields to wire names and to Thrift field ids 1 through 4. When the
 * class loads, it fills byWireName so that a wire name read from input finds its constant.
 */
package app.identity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.thrift.TFieldIdEnum;

public enum IdChangeField implements TFieldIdEnum
{
	DOMAIN("domain"), OLD_ID("old_id"), NEW_ID("new_id"), TS("ts");

	public final String wireName;
	public static final HashMap byWireName;

	static
	{
		byWireName = new HashMap();
		EnumSet enumset = EnumSet.allOf(IdChangeField.class);
		IdChangeField idchangefield;
		// The update clause runs after the body, so each constant is fetched first and then stored
		// under its wire name. A repeated name would overwrite the earlier entry.
		for (Iterator iterator = enumset.iterator(); iterator.hasNext(); byWireName.put(idchangefield.wireName, idchangefield))
		{
			idchangefield = (IdChangeField)iterator.next();
		}

	}
	private IdChangeField(String s)
	{
		wireName = s;
	}

	// Field ids are 1..n in declaration order.
	public short getThriftFieldId()
	{
		// Example: TS has ordinal 3, so its id is 4.
		return (short)(ordinal() + 1);
	}

	public String getFieldName()
	{
		return wireName;
	}
}
