package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;

/**
 * 
 * Marks where a field group section ends
 *
 */
public class UIFieldGroupEnd extends DataField { 

	/**
	 * Constructor
	 * @param name 
	 */
	public UIFieldGroupEnd(String name) {
		// Holds only its name and the field-group-end type, with no settings of its own.
		super(name,UIType.WEBFORM_FIELD_GROUP_END_TYPE);
	}

}
