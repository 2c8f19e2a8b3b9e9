/*
 * Validates a parse step: the named message must resolve to an IMessage, and only then the input
 * variable is required to be of a raw type and the output variable to match the message's
 * normalized format, as a collection exactly when the message is batched. Transform context
 * properties are validated whether or not the message resolves.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ValidationMessageListener;

/**
 * Representation of the parse message flow element.
 */
public class ParseFlowElement extends MessageFlowElement {

    public ParseFlowElement() {
        super("Parse");
        setSupportsExceptionCascading(true);
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        ProcessMessageFlowModel model = messageFlow.getModel();
        IMessage message = (IMessage) checkServiceElement(messageFlow, getMessageName(), IMessage.class, "Message",
                listener);

        if (message != null) {
            // Batched messages get a warning before the variable checks run.
            checkBatchedMessageAndWarn(message, listener);

            // Validate the inputVariableName is of Raw data type
            DesignerType[] requiredTypes = ServiceFlowElementHelper.RAW_TYPES;
            checkVariableType(getInputVariableName(), true, requiredTypes, model, INPUT, listener);

            // Validate the outputVariableName is one of the specified message types
            boolean outputCollection = message.isBatchedMessage();
            checkVariableType(getOutputVariableName(), false, message.getMessageStructure().getNormalizedFormat(),
                    outputCollection, model, OUTPUT, listener);
        }
        super.validateTransformContextProperties(messageFlow, listener);
    }
}
