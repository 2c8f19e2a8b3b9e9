/*
 * Builds, once per instance, a sorted lookup from every canonical name, display name and alias of
 * the JVM's available charsets to its Charset. It then answers lookups, lists every key and
 * formats a key together with its display name. The constructor fills the map, and every other
 * method reads it.
 */
package com.ixnodor.transform.io;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class loads the character sets available in the JVM.  It can return a Charset
 * for a given name or display name.
 * 
 */
public class CharsetManager
{
	/**
	 * A TreeMap, so keys come back in String order. One charset sits under several keys, so
	 * getAllNames returns more entries than there are charsets.
	 */
	Map allMap;
	
	public CharsetManager()
	{
		prepare();
	}
	
	public Charset getCharSet(String name)
	{
		// Returns null for a name that is not a key; matching is exact and case-sensitive because
		// keys are compared with String ordering.
		return (Charset) allMap.get(name);
	}
	
	public String[] getAllNames()
	{
		Set set = allMap.keySet();
		return (String[]) set.toArray(new String[set.size()]);
	}
	
	/**
	 * If a character set's display name is different from its name, return it in the
	 * form 'name (display name)'.
	 * @param value
	 * @return
	 */
	public String getViewName(String value)
	{
		// An unknown value makes getCharSet return null, so the calls below throw
		// NullPointerException.
		Charset charSet = getCharSet(value);
		String name = charSet.name();
		String disp = charSet.displayName();
		String display = value;
		// The passed key, not the canonical name, is compared with the display name, so an alias
		// comes back as "alias (display name)".
		if(!value.equals(disp)){
			display = value + " (" + disp + ")";
		}
		return display;
	}
	
	private Map prepare()
	{
		allMap = new TreeMap();
		
		SortedMap charSets = Charset.availableCharsets();
		Iterator iterator = charSets.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry entry =(Map.Entry) iterator.next();
	    	String key = (String) entry.getKey();
	    	Charset value = (Charset) entry.getValue();
	    	String name = value.name();
	    	// Canonical name, display name and aliases all map to the same Charset; when two puts
	    	// share a key, the later one wins.
	    	allMap.put(name, value);
	    	allMap.put(value.displayName(), value);
	    	
	    	Set aliases = value.aliases();
	    	Iterator stringIterator = aliases.iterator();
	    	while( stringIterator.hasNext() ){
	    		String alias = (String) stringIterator.next();
	    		allMap.put(alias, value);
	    	}
	    }
		return allMap;
	}

	
	private void printEncoders()
	{
		Iterator iterator = Charset.availableCharsets().values().iterator();
		while(iterator.hasNext()){
			Charset charset = (Charset) iterator.next();
			System.out.println(charset.name() + charset.aliases());
		}
	}

}
