/*
 * An error raised while checking mappings that carries the data field it concerns, so a caller can
 * attach the error to that field.
 */
package com.ixnodor.transform.design;

public class MappingException extends DesignerException
{	
	DataField fld;
	public MappingException(String message,DataField fld)
	{
		super(message);
		this.fld=fld;
	}
	public DataField getField()
	{
		return fld;
	}
	public void setField(DataField fld)
	{
		this.fld=fld;
	}
		
}
