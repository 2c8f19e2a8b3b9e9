/*
 * Describes a flow step that serializes a message variable into raw output and checks how it is
 * configured. validate first resolves the configured message name. Only when that name resolves
 * does it require the input variable to hold the message's normalized format, as a collection when
 * the message is batched, and the output variable to accept one of the raw types. Transform
 * context properties are checked whether or not the message resolved.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ValidationMessageListener;

public class SerializeFlowElement extends MessageFlowElement { 
	/**
	 * Defaults to false; it is only stored and returned in this class.
	 */
	boolean appendOutput;
    
	public SerializeFlowElement() {
        this("Serialize");
	}
    
    public SerializeFlowElement(String name) {
        super(name);
        // The no-argument constructor delegates here, so every instance supports exception
        // cascading.
        setSupportsExceptionCascading(true);
    }
    
    public boolean isAppendOutput() {
        return appendOutput;
    }

    public void setAppendOutput(boolean b) {
        appendOutput = b;
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        ProcessMessageFlowModel model = messageFlow.getModel();
        IMessage message = (IMessage) checkServiceElement(messageFlow, 
                                                          getMessageName(),
                                                          IMessage.class,
                                                          "Message",
                                                          listener);
        // When the message name cannot be resolved, there is no format to compare against, so both
        // variable type checks are skipped.
        if (message != null) {
            checkBatchedMessageAndWarn(message, listener);
            // A batched message makes the input a collection of the normalized format rather than
            // a single value.
            boolean inputCollection = message.isBatchedMessage();
            checkVariableType(getInputVariableName(), 
                              true, 
                              message.getMessageStructure().getNormalizedFormat(),
                              inputCollection,
                              model, 
                              INPUT, 
                              listener);
            // The output may be a raw message, a string or a binary value; any one of the three is
            // enough.
            DesignerType[] requiredTypes = ServiceFlowElementHelper.RAW_TYPES;
            checkVariableType(getOutputVariableName(), 
                              false, 
                              requiredTypes, 
                              model, 
                              OUTPUT, 
                              listener);
        }
        // Runs even when the message lookup failed, so property errors are still reported
        // alongside the message error.
        super.validateTransformContextProperties(messageFlow, listener);
    }
}
