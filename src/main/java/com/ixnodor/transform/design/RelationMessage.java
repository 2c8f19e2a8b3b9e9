/*
 * Describes a relation between two design elements. The first element and location go to
 * DesignerMessage, while the second element, its location (turned into a string) and a dependency
 * name are held here. isLocation and getLocation treat the two locations as one, preferring the
 * first.
 */
package com.ixnodor.transform.design;

public class RelationMessage extends DesignerMessage
{
	RelationType diffType;
	final DesignerElementReference elm2;
	
	String location2;	
	private String dependencyName;

	public RelationMessage(
		RelationType diffType,
		IDesignElement elm1,
		IDesignElement elm2,
		String property,
		Object location1, 
		Object location2,
		String dependencyName )
	{
		super( elm1, null, null, location1, property );
		this.diffType = diffType;
		this.elm2 = new DesignerElementReference( elm2 );
		// Only the second location is stored as a String; the first is handed to the superclass as
		// given.
		this.location2 = locationToString( location2 );
		this.dependencyName = dependencyName;
	}
	
	public RelationType getDiffType()
	{
		return diffType;
	}

	public boolean isLocation( Object location )
	{
		// Matches if the location equals either side of the relation.
		if ( isLocationEquals( getLocation(), location ) || isLocationEquals( location2, location ) )
			return true;
		return false;
	}
	
	public DesignerElementReference getDesignElementReference( boolean source )
	{
		return source ? getDesignElementReference1() : getDesignElementReference2();
	}
	
	public DesignerElementReference getDesignElementReference1()
	{
		return getDesignElementReference();
	}
	public DesignerElementReference getDesignElementReference2()
	{
		return elm2;
	}

	public Object getLocation()
	{
		// Falls back to location2 when the superclass location is null, so a message with only a
		// second location still reports one. getLocation1 gives the first location without this
		// fallback.
		return super.getLocation() != null ? super.getLocation() : location2;
	}

	public Object getLocation1()
	{
		return super.getLocation();
	}	
	
	public Object getLocation2()
	{
		return location2;
	}
	
	/**
	 * @return the dependency name
	 */
	public String getDependencyName() 
	{
		return dependencyName;
	}
}
