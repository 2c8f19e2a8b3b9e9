/*
 * Answers JAXP namespace lookups from a fixed prefix-to-URI map. The constructor copies that map
 * and builds the inverse URI-to-prefix map, so getPrefix and getPrefixes give at most one prefix
 * per URI.
 */
package com.ixnodor.transform.design.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * Simple Implementation of NamespaceContext based on java.util.HashMap
 */
public class NamespaceContextMapImpl implements NamespaceContext {

	Map prefixMapping;
	Map nsMapping;
	public NamespaceContextMapImpl(Map prefixMapping) {

		// Copies the caller's map so that later changes to it do not reach this context.
		prefixMapping = new HashMap(prefixMapping);
		
		this.prefixMapping = prefixMapping;
		
		// When two prefixes share one URI, the inverse map keeps whichever entry the HashMap
		// iteration visits last.
		nsMapping = new HashMap();
		Iterator iterator = prefixMapping.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			nsMapping.put(value, key);
		}
	}
	
	/**
	 * A null prefix and an empty prefix are both treated as the default namespace and looked up
	 * under either key.
	 */
	public String getNamespaceURI(String prefix) {
		String string = (String)prefixMapping.get(prefix);
		if(string == null)
		{
			if(prefix == null)
			{
				string = (String)prefixMapping.get("");
			}
			else if(prefix.length() == 0)
			{
				string = (String)prefixMapping.get(null);
			}
		}
		return string;
	}

	
	public String getPrefix(String ns) {
		return (String)nsMapping.get(ns);
	}

	
	public Iterator getPrefixes(String nsUri) {
        String prefix = (String) nsMapping.get(nsUri);
        if (prefix != null) {
            return Collections.singletonList(prefix).iterator();
        } else {
            // A URI with no mapped prefix yields an empty iterator rather than null.
            return Collections.EMPTY_LIST.iterator();
        }
	}
	
	public String toString()
	{
		return prefixMapping.toString();
	}

}
