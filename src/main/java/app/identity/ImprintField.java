package app.identity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public enum ImprintField
{
	VALUE("value"), TS("ts"), GUID("guid");

	public final String wireName;
	public static final HashMap byWireName;

	static
	{
		byWireName = new HashMap();
		EnumSet enumset = EnumSet.allOf(ImprintField.class);
		ImprintField imprintfield;
		// The put runs in the update clause after next() assigns the constant, so each constant is
		// mapped by wire name.
		for (Iterator iterator = enumset.iterator(); iterator.hasNext(); byWireName.put(imprintfield.wireName, imprintfield))
		{
			imprintfield = (ImprintField)iterator.next();
		}

	}
	private ImprintField(String s)
	{
		wireName = s;
	}
}
