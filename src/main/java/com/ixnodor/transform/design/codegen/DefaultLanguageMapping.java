package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.PropertyCollection;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.Referencing;

import java.io.Serializable;
import java.util.Map;

/**
 * This class is used to store bindings of platform dependent references to platform names.
 * It is a store of static references of a cartridge.
 */
public class DefaultLanguageMapping implements PropertyCollection, LanguageMapping, Serializable
{
	
	/**
	 * Default constructor. Intialize member.
	 * 
	 */	
	public DefaultLanguageMapping()
	{
		// The TreeMap keeps references sorted by name. getReferences and getBindings therefore
		// list entries in the same order, and getAsProperties relies on this.
		languageBindings = new java.util.TreeMap();
	}
	
	/**
	 * Copy constructor. Intialize member and add existing languageBinding.
	 * 
	 */	
	public DefaultLanguageMapping(DefaultLanguageMapping defaultLanguageMapping)
	{
		// A new map is created, but the binding values are shared with the source mapping.
		languageBindings = new java.util.TreeMap(defaultLanguageMapping.languageBindings);
	}
	

	/**
	 * Populate all references of current cartridge. This method calls populateDefaultReferences(IDesignElement...) method with
	 * the given wellKnownBindings.
	 * 
	 */
	public void populateDefaultReferences(Cartridge cartridge, Map wellKnownBindings)
	{
		// Bindings are built into a fresh map, then swapped in. Lookups during the walk therefore
		// still see the previous bindings, and references no longer present are dropped.
		Map languageBindings = new java.util.TreeMap();
		populateDefaultReferences(cartridge,languageBindings,wellKnownBindings);
		this.languageBindings = languageBindings;
	}

	/**
	 * Loop through all of the contained references(children) of current cartridge
	 * and create default binding for each referencing (String) referenced. Find first
	 * already bound static references or wellknownBinding(as possible), 
	 * and bind itself using the reference name as key.
	 * 
	 */
	public void populateDefaultReferences(IDesignElement designElement, Map languageBindings, Map wellKnownBindings)
	{
		if (designElement instanceof Referencing)
		{
			String[] refs = ((Referencing)designElement).getPlatformReferences();
			for (int i = 0; i < refs.length; ++i)
			{
				// Precedence: an existing binding first, then a well-known binding, then the
				// reference name itself.
				Object binding = this.getLanguageBinding(refs[i]);
				if (binding == null)
				{
					binding = getWellKnownBinding(refs[i],wellKnownBindings);
					if (binding == null)
					{
                        binding = refs[i];
					}
				}
				languageBindings.put(refs[i],binding);
			}
		}
		for (int i = 0; i < designElement.getChildCount(); ++i)
		{
			IDesignElement child = designElement.getChild(i);
			// Children of a References element are not walked.
			if (!(child instanceof References))
				populateDefaultReferences(child,languageBindings,wellKnownBindings);
		}
 	}
	
	/**
	 * Set a new language binding with refName as key and languageMapping as value.
	 * 
	 */
	public void setLanguageBinding(String refName, Object languageMapping)
	{
		languageBindings.put(refName,languageMapping);
	}

	/**
	 * Return all the refName as a String array.
	 * 
	 */
	public String[] getReferences()
	{
		return (String[])languageBindings.keySet().toArray(new String[languageBindings.size()]);
	}
	
	/**
	 * Return all the languageBindings as a String array.
	 * 
	 */
	public String[] getBindings()
	{
		// Every value must be a String, or this toArray call throws ArrayStoreException.
		return (String[])languageBindings.values().toArray(new String[languageBindings.size()]);
	}	

	/**
	 * Return the language binding for the refName key.
	 * 
	 */
	public Object getLanguageBinding(String refName)
	{
		return languageBindings.get(refName);
	}

	/**
	 * Return the language bindings in a String form.
	 * 
	 */
	public String toString()
	{
		return languageBindings.toString();
	}	

	/**
	 * Return the wellknown binding for name from wellKnownBindings.
	 * 
	 */
	protected String getWellKnownBinding(String name, Map wellKnownBindings)
	{
		return (String)wellKnownBindings.get(name);		
	}
	
	public Map getAsProperties()
	{
		Map propertiesMap = new java.util.HashMap();
		String[] ref = getReferences();
		String[] bind = getBindings();
		for (int i = 0; i < ref.length; i++)
		{
			propertiesMap.put(ref[i], bind[i]);						
		}		
		return propertiesMap;
	} 
	public void setAsProperties(Map toSet)
	{
		// All existing bindings are replaced. With natural ordering, a null key in the map throws.
		this.languageBindings.clear();
		this.languageBindings.putAll(toSet);
	}

	Map languageBindings; // name to language-specific pair
	/**
	 * Kept fixed so serialized mappings remain compatible across builds.
	 */
	private static final long serialVersionUID= -7754924792442204624L;
}
