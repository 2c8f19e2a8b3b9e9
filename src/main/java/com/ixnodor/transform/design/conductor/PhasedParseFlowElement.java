/*
 * Declares the phased parse step as a structured parse over an IMessage service that reports an
 * independent record object; the no-argument constructor passes a null model.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.IMessage;

/** 
 * Represents the phased parse message flow element.
 */
public class PhasedParseFlowElement extends StructuredParseFlowElement {

	public PhasedParseFlowElement() {
		this(null);
	}
    public PhasedParseFlowElement(MessageFlowModel model) {
    	super("Phased Parse", model);
    }

    
	public Class getServiceType() {
    	return IMessage.class;
    }
	
    public boolean hasIndependentRecordObject() {
    	return true;
    }
}
