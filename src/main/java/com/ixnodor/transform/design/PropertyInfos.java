/*
 * Collects PropertyInfo objects in insertion order and indexes them by name for lookup that
 * ignores letter case. Both add overloads and the array constructor go through add(info), which
 * updates the list and the map together.
 */
package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PropertyInfos
{
	public PropertyInfos()
	{
		super();
	}

	public PropertyInfos( PropertyInfo[] infos )
	{
		super();
		addAll( infos );
	}
	
	public PropertyInfos add( PropertyInfo info )
	{
		// A repeated name stays twice in the list, but the map keeps only the latest one, so
		// adding "width" and then "WIDTH" makes getProperty("Width") return the second.
		properties.add( info );
		propertyMap.put( info.getName(), info );
		return this;
	}
	
	public PropertyInfos add( PropertyInfo[] infos )
	{
		addAll( infos );
		return this;
	}
	
	public List getProperties()
	{
		// Returns the backing list itself, so changes made through it do not reach propertyMap.
		return properties;
	}
	
	public PropertyInfo getProperty( String name )
	{
		return (PropertyInfo) propertyMap.get( name );
	}
	
	private void addAll( PropertyInfo[] infos )
	{
		for( int i = 0; i < infos.length; i++ )
		{
			PropertyInfo info = infos[i];
			add( info );
		}
	}
	
	private List properties = new ArrayList();
	private Map propertyMap = new TreeMap( String.CASE_INSENSITIVE_ORDER );
}
