/*
 * Data field carrying only a name and the FieldGroupEnd designer type.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;

public class UIFieldGroupEnd extends DataField
{

	public UIFieldGroupEnd(String name)
	{
		super(name, UIType.WEBFORM_FIELD_GROUP_END_TYPE);
	}
}
