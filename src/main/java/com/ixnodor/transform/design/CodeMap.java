package com.ixnodor.transform.design;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values are strings.
 */
public abstract class CodeMap extends AbstractMap
{
	/** A standard key. Specified as "name" */
	public static final String NAME = "name";

	/** A standard key. Specified as "value" */
	public static final String VALUE = "value";

	/** A standard key. Specified as "description" */
	public static final String DESCRIPTION = "description";

	/** A standard key. Specified as "detailed-name" */
	public static final String DETAILED_NAME = "detailed-name";

	/**
	 * Any subclass of CodeMap should implement getValue to return the 
	 * value for the specified key.
	 */
	public abstract Object getValue(Object key);

	/**
	 * Any subclass of CodeMap should implement putValue to set the 
	 * value for the specified key.
	 */
	public abstract void putValue(Object key, Object value);

	/** @see AbstractMap#get */
	public final Object get(Object key)
	{
		return getValue(key);
	}

	/** @see AbstractMap#put */
	public final Object put(Object key, Object value)
	{
		// The old value is cast to String, so getValue must return a String or null. Any other
		// type throws ClassCastException before putValue runs.
		String old = (String) getValue(key);
		putValue(key, value);
		return old;
	}

	/** @see AbstractMap#entrySet */
	public Set entrySet()
	{
		// Always exactly the four standard keys, in a fresh set on each call. Values are read live
		// through get, so later changes show. Other keys that getValue answers never appear when
		// iterating.
		return new HashSet(Arrays.asList(new CodeEntry[] {
			new CodeEntry(NAME), 
			new CodeEntry(VALUE), 
			new CodeEntry(DESCRIPTION), 
			new CodeEntry(DETAILED_NAME)}));
	}

	class CodeEntry implements Map.Entry
	{
		String key;

		CodeEntry(String key)
		{
			this.key = key;
		}

		public Object getKey()
		{
			return key;
		}

		/**
		 * Not part of Map.Entry and does nothing; the key is fixed at construction.
		 */
		public void setKey(String key)
		{			
		}

		public Object getValue()
		{
			return get(key);
		}

		public Object setValue(Object value)
		{
			return put(key,value);
		}

	}
}
