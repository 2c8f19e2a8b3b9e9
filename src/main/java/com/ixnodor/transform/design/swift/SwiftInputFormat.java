/*
 * Input side of a SWIFT external message: it maps the fields format onto the internal message's
 * normalized format. Display name, internal message and child lookup are handed to
 * InputOutputFormatSupport.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.InputMappingRules;
import com.ixnodor.transform.design.InputOutputFormatSupport;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRules;

public class SwiftInputFormat extends SwiftExternalMessage implements InputFormat {
	
	private MappingRules mappingRules;
	static final long serialVersionUID = 8420336089328836113L;

	public MappingRules getMappingRules() {
		// Built on the first request from the current fields format and normalized format, then
		// cached and returned on every later call.
		if (mappingRules == null) {
			mappingRules = new InputMappingRules("Mapping Rules", getFieldsFormat(), getInternalMessage().getNormalizedFormat()); 
		}
		return mappingRules;
	}
	
	public InternalMessage getInternalMessage() {
		return InputOutputFormatSupport.getInternalMessage(this);
	}
	
	public String getDisplayName() {
		return InputOutputFormatSupport.getDisplayName(this);
	}
	
    /**
     * Always reports three children; getChild passes the index on to InputOutputFormatSupport.
     */
    public int getChildCount() {
		return 3;
	}	
	
	public IDesignElement getChild(int index) {
		return InputOutputFormatSupport.getChild(this, index);
	}
}
