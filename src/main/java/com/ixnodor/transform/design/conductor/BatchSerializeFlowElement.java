/*
 * Validates a Batch Serialize element. The named message must be a batched IMessage, the input
 * variable must match the message's normalized format, and the output variable must be of raw
 * message type. Transform context properties are also checked.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.BatchExternalMessage;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ValidationMessageListener;

/**
 * <p>Title: BatchSerializeFlowElement</p>
 * <p>Description: Used to serialize a batched message. </p>
 */
public class BatchSerializeFlowElement extends SerializeFlowElement implements ScopedFlowElement {
    public BatchSerializeFlowElement() {
        super("Batch Serialize");
    }

    public Class getServiceType() {
        // BatchExternalMessage is the service type looked up for this element.
        return BatchExternalMessage.class;
    }
    
    private String scopeActivityName;
    
    public String getScopeActivityName () {
    	return scopeActivityName;
    }
    
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        ProcessMessageFlowModel model = messageFlow.getModel();
        //ensure message type
        IMessage message = (IMessage) checkServiceElement(messageFlow, getMessageName(),
                IMessage.class, "Message", listener);
        // The variable checks run only when the message lookup succeeds, but the transform context
        // properties are validated either way.
        if (message != null) {
            ensureBatchedMessage(message, this, listener);
            //input variable
            checkVariableType(getInputVariableName(), true,
                              message.getMessageStructure().getNormalizedFormat(), false,
                              model, INPUT, listener);

            //output variable
            DesignerType[] requiredTypes = new DesignerType[]{
                    DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE};
            // The output must hold DESIGNER_RAW_MESSAGE_TYPE, the only entry in requiredTypes.
            checkVariableType(getOutputVariableName(), false, requiredTypes, model, OUTPUT,
                              listener);
        }
        super.validateTransformContextProperties(messageFlow, listener);
    }

}
