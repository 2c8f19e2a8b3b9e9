/*
 * Represents an element whose load failed. It keeps the raw data string and appends " - load
 * failed" to the name. It has no children, so getChild returns null, and validate and init0 do
 * nothing.
 */
package com.ixnodor.transform.design;

public class UnresolvedElement extends DesignElement
{
	private static final long serialVersionUID = 1L;
	private String data;
	
	public UnresolvedElement( String name, String data )
	{
		super( name + " - load failed" );
		this.data = data;
	}
	
	public String getData()
	{
		return data;
	}

	public void validate(ValidationMessageListener listener)
	{
	}

	public void init0()
	{			
	}
	
	public int getChildCount()
	{
		return 0;
	}

	public IDesignElement getChild( int index )
	{
		return null;
	}
}
