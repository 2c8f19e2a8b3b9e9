package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** FieldRenderer Properties. These are the super class
 * for specific renderer properties. If this class has been used
 * it simply means that no properties are defined for this renderer
 */
public class FieldRendererProperties implements Serializable {
    List customAttributes = new ArrayList();


    private static final long serialVersionUID = 8506978077146188871L;

	public FieldRendererProperties() {
	}


	/**
	 * Does nothing. Subclasses call it first from their own diff, then compare their own fields.
	 */
	public void diff(FieldRendererProperties with, Object location1, Object location2, DiffMessageListener listener)
	{

	}

	public void validate(UIDataField fld, ValidationMessageListener listener)
	{

	}


    /**
     * Returns the live list, so a caller's edits change these properties.
     */
    public List getCustomAttributes() {
        return customAttributes;
    }
}
