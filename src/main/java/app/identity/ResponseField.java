package app.identity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public enum ResponseField
{
	RESP_CODE("resp_code"), MSG("msg"), IMPRINT("imprint");

	public final String wireName;
	public static final HashMap byWireName;

	static
	{
		byWireName = new HashMap();
		EnumSet enumset = EnumSet.allOf(ResponseField.class);
		ResponseField responsefield;
		// The put runs in the update clause after next() assigns the constant, so every constant
		// gets mapped by wire name.
		for (Iterator iterator = enumset.iterator(); iterator.hasNext(); byWireName.put(responsefield.wireName, responsefield))
		{
			responsefield = (ResponseField)iterator.next();
		}

	}
	private ResponseField(String s)
	{
		wireName = s;
	}
}
