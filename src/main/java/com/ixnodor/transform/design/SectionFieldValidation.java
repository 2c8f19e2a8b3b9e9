/*
 * A field validation that reports the designer section type for the field it is built with.
 */
package com.ixnodor.transform.design;

public class SectionFieldValidation extends FieldValidation
{

	public SectionFieldValidation(DataField fld)
	{
		super(fld);
	}

	public DesignerType getType(){
		return DataTypeConstants.DESIGNER_SECTION_TYPE;
	}

	private static final long serialVersionUID = -4149014568537425311L;
}
