/*
 * A mapping step whose input and output variables are type-checked against the normalized format
 * of the "TransformException" service element, not against the mapping's own source and
 * destination formats. It also stores two boolean flags that are exposed through getters and
 * setters.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.exception.ExceptionFormat;

public class MapExceptionFlowElement extends MapFlowElement {
	
	boolean sourceToDestination;
	boolean appendToDestination;
	
	public MapExceptionFlowElement() {
		super("Map Exception");
	}

	public boolean isSourceToDestination() {
		return sourceToDestination;
	}

	public void setSourceToDestination(boolean sourceToDestination) {
		this.sourceToDestination = sourceToDestination;
	}

	public boolean isAppendToDestination() {
		return appendToDestination;
	}

	public void setAppendToDestination(boolean appendToDestination) {
		this.appendToDestination = appendToDestination;
	}
	
	/**
	 * This replaces the parent's validation without calling it, so only the mapping lookup and the
	 * two variable types are checked.
	 */
	public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
		ProcessMessageFlowModel model = messageFlow.getModel();
		
		MessageMapping messageMapping = (MessageMapping)checkServiceElement(messageFlow, this.getMessageMappingName(), MessageMapping.class, MAPPING_NAME, listener);
		if (messageMapping != null) {
			InternalMessage exceptionMessage = (InternalMessage) messageFlow.getServiceElement("TransformException");
			// If no "TransformException" element exists, getNormalizedFormat is called on null and
			// throws NullPointerException; the cast also assumes that the format is an
			// ExceptionFormat.
			ExceptionFormat exceptionFormat = (ExceptionFormat) exceptionMessage.getNormalizedFormat();
			
			checkVariableType(this.getInputVariableName(), true, exceptionFormat, false, model, INPUT, listener);
			checkVariableType(this.getOutputVariableName(), false, exceptionFormat, false, model, OUTPUT, listener);
		}
	}	
	
}
