/*
 * Output side of an ASCII delimited message. It builds output mapping rules from this message's
 * fields format to the internal message's normalized format, creating them on the first request
 * and reusing them afterwards. The internal message, display name and children come from
 * InputOutputFormatSupport, with a fixed count of three children.
 */
package com.ixnodor.transform.design.ascii;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputOutputFormatSupport;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.OutputMappingRules;

@SuppressWarnings("serial")
public class ASCIIDelimitedOutputFormat extends ASCIIDelimitedExternalMessage implements OutputFormat {
    private MappingRules mappingRules;

	public MappingRules getMappingRules() {
		// Created on the first call and cached; later changes to the fields format or the internal
		// message do not rebuild it.
		if (mappingRules == null) {
			mappingRules = new OutputMappingRules("Mapping Rules", 
					getFieldsFormat(), getInternalMessage().getNormalizedFormat());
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
	 * Fixed at three, so callers walk getChild with indexes 0 to 2.
	 */
	public int getChildCount() {
		return 3;
	}
	
	public IDesignElement getChild(int index) {
		return InputOutputFormatSupport.getChild(this,index);
	}

	private static final long serialVersionUID = -8087810102704668734L;
}
