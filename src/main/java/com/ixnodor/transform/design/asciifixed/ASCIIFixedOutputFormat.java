/*
 * Output-side message format for fixed-width ASCII data: it supplies mapping rules, internal
 * message, display name and children, delegating most of this to InputOutputFormatSupport. The
 * mapping rules are built on first request from this format's fields format and the internal
 * message's normalized format, then reused.
 */
package com.ixnodor.transform.design.asciifixed;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputOutputFormatSupport;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.OutputMappingRules;

public class ASCIIFixedOutputFormat extends ASCIIFixedExternalMessage implements OutputFormat {

	public MappingRules getMappingRules(){
		// Created once and cached, so edits to the returned rules persist across calls and the
		// rules are not rebuilt if the internal message later changes.
		if (mappingRules == null){
			mappingRules = new OutputMappingRules("Mapping Rules", getFieldsFormat(),getInternalMessage().getNormalizedFormat());
		}
		return mappingRules; 
	}
	public InternalMessage getInternalMessage(){
		return InputOutputFormatSupport.getInternalMessage(this);
	}

	public String getDisplayName(){
		return InputOutputFormatSupport.getDisplayName(this);
	}


	/**
	 * Always three children, each resolved by index through InputOutputFormatSupport.getChild.
	 */
	public int getChildCount() {
		return 3;
	}


	public IDesignElement getChild(int index) {
		return InputOutputFormatSupport.getChild(this, index);
	}



	/*************************
	 * Private members
	 * **********************/
	
	private MappingRules mappingRules;
	
	private static final long serialVersionUID = -8087810102704668734L;
}
